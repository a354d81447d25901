package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.ByteArrayBuffer;
import adobe.postgresql.util.DataException;
import adobe.postgresql.util.Encoding;
import adobe.postgresql.util.StreamUtil;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;

public class BlobData extends BaseData
{
	private static String footprint = "$Revision$";

	public BlobData()
	{
		sqlType = 19;
	}

	public BlobData(BaseConnection connection, int sqlType)
	{
		super(connection, sqlType);
	}

	// The bytes read from the wire by the subclasses; objectValue is null while they are the value
	protected ByteArrayBuffer buffer;

	// True until the first read, and again once the buffer is handed out in a Blob
	protected boolean fresh = true;

	// This is the in-memory value, or null if isNull is true
	protected Object objectValue;

	// When true, returned streams are wrapped in length-limited ones
	private boolean wrapStreams=true;

	@Override
	public void setStreaming(boolean wrapStreams)
	{
		this.wrapStreams=wrapStreams;
	}

	/*
	 * Copy the value from source. The new object is not an exact copy.
	 */
	@Override
	public void copyFrom(BaseData source) throws SQLException
	{
		super.copyFrom(source);

		if (!isNull)
		{
			// A BlobData source shares its objectValue reference, which is not copied; bytes in its
			// buffer come over as a Blob over that buffer.
			if (source instanceof BlobData && ((BlobData) source).buffer == null)
				objectValue = ((BlobData) source).objectValue;
			else
				objectValue = source.getBlob(connection,connection.exceptions);
		}

		sqlType = 19;
	}

	/*
	 * Load the value from the binding for this handle (after execute)
	 */
	@Override
	protected void loadBinding() throws SQLException
	{
		Object binaryValue = bindValues[0];
		if (binaryValue == null)
			isNull = true;
		else
			isNull = false;

		objectValue = binaryValue;
	}

	@Override
	public void setNull(int a_sqlType) throws SQLException
	{
		if (!supportsType(a_sqlType))
			throw new SQLException(
					"It is a development-time error to specify this type to 'setNull' on this BaseData object.",
					"HY000");
		isNull = true;
		sqlType = a_sqlType;
		objectValue = null;
		bindingSet = false;
		bindValues = null;
	}

	@Override
	public void clearValue()
	{
		isNull = true;
		objectValue = null;
		bindingSet = false;
		bindValues = null;
	}

	@Override
	public void setBlob(BaseImplBlob x) throws SQLException
	{
		sqlType = 19;
		bindingSet = false;
		bindValues = null;

		if (x == null)
		{
			isNull = true;
			objectValue = null;
		}
		else
		{
			isNull = false;
			objectValue = x;
		}
	}

	@Override
	public void setObject(int parameterIndex, Object x) throws SQLException
	{
		if (x == null)
		{
			isNull = true;
		}
		else
		{
			this.objectValue = x;
			isNull = false;
		}
		sqlType = 19;
		bindingSet = false;
		bindValues = null;
	}

	/*
	 * Return the value as an Object
	 */
	@Override
	public Object getObject() throws SQLException
	{
		if (isNull)
			return null;

		return objectValue;
	}

	/*
	 * Return the raw value cast to a Blob
	 */
	@Override
	public java.sql.Blob getBlob() throws SQLException
	{
		return (java.sql.Blob) objectValue;
	}

	/*
	 * Return the object's value as a Blob
	 */
	@Override
	public java.sql.Blob getBlob(BaseConnection connection,
			BaseExceptions exceptions) throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			// Bytes read into the buffer are handed out as they are; the next read then takes a
			// new buffer.
			if (objectValue == null && buffer != null)
			{
				buffer.reusable = false;
				fresh = true;
				return new BaseBlob(new TempBufferBlob(exceptions, buffer), connection, exceptions);
			}
			// A BaseImplBlob is replaced by its BaseBlob wrapper the first time, so later calls
			// return the same wrapper.
			if (objectValue instanceof BaseImplBlob)
				objectValue = new BaseBlob((BaseImplBlob) objectValue,
						connection, exceptions);
			return (Blob) objectValue;
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException) e;
			else
				throw exceptions.createException(6024);
		}
	}

	/*
	 * Return the object's value as a byte array.
	 */
	@Override
	public byte[] getBytes(int length, Encoding encoding,
			BaseExceptions exceptions) throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			byte bytes[] = null;

			// A null connection is passed; that is enough only when objectValue is already wrapped
			// or BaseBlob accepts a null connection.
			Blob b = getBlob((BaseConnection) null, exceptions);
			int l = (int) b.length();
			// Only up to length bytes are fetched, starting at Blob position 1.
			if (length >= 0 && l > length)
				l = length;

			bytes = b.getBytes(1, l);
			if (length != -1 && bytes.length > length)
			{
				byte[] c = new byte[length];
				System.arraycopy(bytes, 0, c, 0, length);
				bytes = c;
			}
			return bytes;
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException) e;
			else
				throw exceptions.createException(6024);
		}
	}

	@Override
	public String getString(int length, BaseExceptions exceptions)
			throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			String s = null;

			byte[] bytes = null;

			Blob b = getBlob((BaseConnection) null, exceptions);
			int l = (int) b.length();
			// length counts characters, so at most length/2 bytes are fetched; length 10 reads 5
			// bytes.
			if (length >= 0 && l > length / 2)
				l = length / 2;

			bytes = b.getBytes(1, l);

			s = StreamUtil.bytesToString(bytes, bytes.length);

			if (length != -1 && s.length() > length)
				s = s.substring(0, length);

			return s;
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException) e;
			else
				throw exceptions.createException(6024);
		}
	}

	@Override
	public InputStream getBinaryStream(int length, BaseConnection connection,
			BaseExceptions exceptions) throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			InputStream in = null;

			int repeat = -1;
			Blob b = getBlob(connection, exceptions);
			in = b.getBinaryStream();
			if (in != null && this.wrapStreams)
			{
				if (!(in instanceof BinaryStream))
					in = new BinaryStream(in, repeat, connection, exceptions);
				if (length != -1)
					((BinaryStream) in).limit = length;
			}
			return in;
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException) e;
			else
				throw exceptions.createException(6024);
		}
	}

	@Override
	public InputStream getBinaryStream(int length,
			BaseConnection connection, BaseExceptions exceptions,
			boolean closeUnderlying) throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			InputStream in = null;

			int repeat = -1;
			Blob b = getBlob(connection, exceptions);
			// Only BaseBlob takes the closeUnderlying flag; other Blobs fall back to getBinaryStream.
			if (b instanceof BaseBlob)
				in = ((BaseBlob) b).getStream(closeUnderlying);
			else
				in=b.getBinaryStream();
			if (in != null && this.wrapStreams)
			{
				if (!(in instanceof BinaryStream))
					in = new BinaryStream(in, repeat, connection, exceptions);
				if (length != -1)
					((BinaryStream) in).limit = length;
			}
			return in;
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException) e;
			else
				throw exceptions.createException(6024);
		}
	}

	/*
	 * Abort action when an exception occurs in the handle
	 */
	@Override
	protected SQLException abort(BaseExceptions exceptions) throws SQLException
	{
		try
		{
			// The cast assumes a BaseImplBlob; after getBlob has wrapped it, the cast fails and
			// the exception is swallowed, so close is skipped.
			if (objectValue != null)
				((BaseImplBlob) objectValue).close();
		}
		catch (Exception e)
		{
		}
		return super.abort(exceptions);
	}

	@Override
	public boolean supportsStreams()
	{
		return true;
	}

	@Override
	public void release() throws SQLException
	{
		if (buffer != null)
		{
			try
			{
				if (buffer.reusable)
					buffer.release();
			}
			catch (DataException e)
			{
				throw connection.getExceptions().wrap(e);
			}
			buffer = null;
		}
	}

	@Override
	public void writeTo(BinaryValueSource source) throws SQLException
	{
		source.writeIsNull(isNull);
		if (!isNull)
			source.writeBlob(objectValue instanceof BaseImplBlob ? (BaseImplBlob) objectValue
					: new TempBufferBlob(connection.exceptions, getBinaryStream(-1, connection, connection.exceptions, false)));
	}

	@Override
	public void readFrom(BinaryValueSink sink) throws SQLException
	{
		isNull = sink.readIsNull();
		if (isNull)
			objectValue = null;
		else
			objectValue = sink.readBlob();

		bindingSet = false;
		bindValues = null;
	}
}
