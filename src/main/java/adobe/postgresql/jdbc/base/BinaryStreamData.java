/*
 * Holds a single InputStream value for a parameter or column and hands it out in several forms.
 * Setters, loadBinding, readFrom and copyFrom store a stream in the stream field. Getters then
 * return that same stream, sometimes wrapped in a length-limited BinaryStream, an ASCII Reader, a
 * Blob or a Clob. getBytes instead reads the stream to its end and closes it. The stream object
 * itself is shared and never copied, so reading it through one getter affects what the others see.
 * The wrapStreams flag decides whether the binary and character getters add length-limited
 * wrappers.
 */
package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.ByteStreamWrapper;
import adobe.postgresql.util.Encoding;
import adobe.postgresql.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

public class BinaryStreamData extends BaseData
{
	private static String footprint = "$Revision$";

	public BinaryStreamData()
	{
		// Most setters reset sqlType to this same code; setNull instead stores the type it is
		// given.
		sqlType = 14;
	}

	// This is the in-memory value, or null if isNull is true
	protected InputStream stream;

	// When true, returned streams and readers are wrapped in length-limited ones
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
			// A BinaryStreamData source hands over its stream (a batch row copies the value).
			if (source instanceof BinaryStreamData)
				stream = ((BinaryStreamData) source).stream;
			else
				stream = source.getBinaryStream(-1,connection,connection.exceptions);
		}

		sqlType = 14;
	}

	/*
	 * Load the value from the binding for this handle (after execute)
	 */
	@Override
	protected void loadBinding() throws SQLException
	{
		// Any binding that is not an InputStream makes this cast throw ClassCastException; a null
		// binding marks the value null.
		InputStream streamValue = (InputStream) bindValues[0];
		if (streamValue == null)
			isNull = true;
		else
			isNull = false;

		stream = streamValue;
	}

	@Override
	public void setNull(int a_sqlType) throws SQLException
	{
		// Unsupported types are rejected with SQLState HY000 before any state changes.
		if (!supportsType(a_sqlType))
			throw new SQLException(
					"It is a development-time error to specify this type to 'setNull' on this BaseData object.",
					"HY000");
		isNull = true;
		sqlType = a_sqlType;
		stream = null;
		bindingSet = false;
		bindValues = null;
	}

	@Override
	public void clearValue()
	{
		isNull = true;
		stream = null;
		bindingSet = false;
		bindValues = null;
	}

	@Override
	public void setBinaryStream(InputStream value) throws SQLException
	{
		sqlType = 14;
		bindingSet = false;
		bindValues = null;

		if (value == null)
		{
			isNull = true;
			stream = null;
		}
		else
		{
			isNull = false;
			stream = value;
		}
	}

	@Override
	public void setObject(int parameterIndex, Object x) throws SQLException
	{
		if (x == null)
		{
			// A null argument only sets isNull, so the previous stream stays in the field; every
			// getter except the no-argument getBinaryStream checks isNull first and returns null.
			isNull = true;
		}
		else
		{
			this.stream = (InputStream) x;
			isNull = false;
		}
		sqlType = 14;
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

		return stream;
	}

	/*
	 * Return the object's value as an ASCII stream.
	 */
	@Override
	public InputStream getAsciiStream(int length, BaseConnection connection,
			BaseExceptions exceptions) throws SQLException
	{
		if (isNull)
			return null;

		// This always wraps, whatever wrapStreams says; the new ByteStreamWrapper is never null,
		// so the following null test always passes.
		InputStream in = new ByteStreamWrapper(stream);

		if (in != null)
		{
			if (!(in instanceof BinaryStream))
				in = new BinaryStream(in, -1L, connection, exceptions);
			// For length 100 the limit becomes 100, while -1 keeps the limit the BinaryStream was
			// built with.
			if (length != -1)
				((BinaryStream) in).limit = length;
		}
		return in;
	}

	/*
	 * Return the object's value as an ASCII stream.
	 */
	@Override
	public InputStream getAsciiStream(int length,
			BaseConnection connection, BaseExceptions exceptions,
			boolean backCheck) throws SQLException
	{
		if (isNull)
			return null;

		// This works the same as the three-argument overload; backCheck is never read.
		InputStream in = new ByteStreamWrapper(stream);

		if (in != null)
		{
			if (!(in instanceof BinaryStream))
				in = new BinaryStream(in, -1L, connection, exceptions);
			if (length != -1)
				((BinaryStream) in).limit = length;
		}
		return in;
	}

	@Override
	public Blob getBlob(BaseConnection connection, BaseExceptions exceptions)
			throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			// Turning wrapStreams off makes getBinaryStream return the bare stream, so the Blob is not
			// cut by the BinaryStream length limit. If getBinaryStream throws, wrapStreams stays false.
			wrapStreams=false;
			InputStream in = getBinaryStream(-1,connection,exceptions);
			wrapStreams=true;
			TempBufferBlob bs = new TempBufferBlob(exceptions,in);
			return new BaseBlob(bs, connection, exceptions);
		}
		catch (Exception e)
		{
			// Failures that are not SQLExceptions are reported as
			// exceptions.createException(6024).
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
			byte[] bytes = null;

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The stream is read in chunks of up to 1024 bytes; the encoding argument is not used.
			byte[] temp = new byte[1024];
			boolean closed = false;

			while (!closed)
			{
				int l;
				try
				{
					l = stream.read(temp, 0, temp.length);
				}
				catch (IOException e)
				{
					throw exceptions.fromIOException(e);
				}
				// At end of stream the stream is closed, but the field still refers to the closed
				// stream.
				if (l == -1)
				{
					closed = true;
					try
					{
						stream.close();
					}
					catch (IOException e)
					{
						throw exceptions.fromIOException(e);
					}
				}
				else
					baos.write(temp, 0, l);
			}

			bytes = baos.toByteArray();

			// A 3000-byte stream read with length 100 is read in full and then cut to its first
			// 100 bytes; a length of -1 or 3000 and above keeps every byte.
			if (length != -1 && bytes.length > length)
			{
				byte[] b = new byte[length];
				System.arraycopy(bytes, 0, b, 0, length);
				bytes = b;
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

	/*
	 * Return the object's value as a character stream.
	 */
	@Override
	public Reader getCharacterStream(int length, BaseConnection connection,
			BaseExceptions exceptions) throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			Reader reader = null;

			int repeat = -1;

			ByteStreamWrapper bsw = new ByteStreamWrapper(stream);
			if (stream instanceof BinaryStream)
			{
				// The reader's repeat value is twice the BinaryStream's reported length (40
				// becomes 80); an unknown length of -1 stays -1.
				repeat = (int) ((BinaryStream) stream).length();
				if (repeat != -1)
					repeat *= 2;
			}
			// The reader decodes each byte as one US-ASCII character.
			reader = new java.io.InputStreamReader(bsw, java.nio.charset.StandardCharsets.US_ASCII);

			if (reader != null && this.wrapStreams)
			{
				if (!(reader instanceof LimitedLengthReader))
					reader = new LimitedLengthReader(reader, repeat, connection,
							exceptions);
				// The reader's limit is half the requested length, so length 10 allows 5
				// characters; with wrapStreams false no limit is applied.
				if (length != -1)
					((LimitedLengthReader) reader).limit = length / 2;
			}
			return reader;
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
	 * Return the object's value as a character stream.
	 */
	@Override
	public Reader getCharacterStream(int length,
			BaseConnection connection, BaseExceptions exceptions,
			boolean backCheck) throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			Reader reader = null;

			int repeat = -1;

			ByteStreamWrapper bsw = new ByteStreamWrapper(stream);
			if (stream instanceof BinaryStream)
			{
				// Unlike the three-argument overload, the length is used as it is, not doubled;
				// backCheck is never read.
				repeat = (int) ((BinaryStream) stream).length();
			}
			reader = new java.io.InputStreamReader(bsw, java.nio.charset.StandardCharsets.US_ASCII);

			if (reader != null && this.wrapStreams)
			{
				if (!(reader instanceof LimitedLengthReader))
					reader = new LimitedLengthReader(reader, repeat, connection,
							exceptions);
				if (length != -1)
					((LimitedLengthReader) reader).limit = length / 2;
			}
			return reader;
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
	 * Return the object's value as a String. Note that the length parameter is
	 * specified as the number of Java characters that may be returned.
	 */
	@Override
	public String getString(int length, BaseExceptions exceptions)
			throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			byte[] bytes = getBytes(length, exceptions);

			String s = StreamUtil.bytesToString(bytes, bytes.length);

			// Decoded text longer than length is cut to length characters, so length 4 keeps the
			// first 4; -1 keeps all of it.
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

		InputStream in = stream;
		// With wrapStreams false the bare stream is returned and length is ignored; otherwise a
		// stream that is not already a BinaryStream is wrapped with length -1 and given the
		// requested limit.
		if (in != null && this.wrapStreams)
		{
			if (!(in instanceof BinaryStream))
				in = new BinaryStream(in, -1, connection, exceptions);
			if (length != -1)
				((BinaryStream) in).limit = length;
		}

		return in;
	}

	/**
	 * This works the same as the three-argument overload; backChecked is never read.
	 */
	@Override
	public InputStream getBinaryStream(int length,
			BaseConnection connection, BaseExceptions exceptions,
			boolean backChecked) throws SQLException
	{
		if (isNull)
			return null;

		InputStream in = stream;
		if (in != null && this.wrapStreams)
		{
			if (!(in instanceof BinaryStream))
				in = new BinaryStream(in, -1, connection, exceptions);
			if (length != -1)
				((BinaryStream) in).limit = length;
		}

		return in;
	}

	@Override
	public InputStream getBinaryStream() throws SQLException
	{
		// The field is returned directly, with no isNull check and no wrapping.
		return stream;
	}

	@Override
	public Clob getClob(BaseConnection connection, BaseExceptions exceptions)
			throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			// Turns off the character limit so the Clob can hold the full content; as in getBlob,
			// an exception leaves wrapStreams false.
			wrapStreams=false;
			Reader inputStream = getCharacterStream(-1,connection,exceptions);
			wrapStreams=true;
			ClobReader2 cs = new ClobReader2(exceptions, inputStream);
			return new NativeClobWrapper(cs, connection, exceptions);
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
	 * Abort action when an exception occurs in the handle: close stream.
	 */
	@Override
	protected SQLException abort(BaseExceptions exceptions) throws SQLException
	{
		try
		{
			// Close failures are swallowed so that super.abort still runs.
			if (stream != null)
				stream.close();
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
	public void writeTo(BinaryValueSource source) throws SQLException
	{
		// The null flag is written first and the stream only when a value is present; readFrom
		// reads them back in that order.
		source.writeIsNull(isNull);
		if (!isNull)
			source.writeStream(stream, false);
	}

	@Override
	public void readFrom(BinaryValueSink sink) throws SQLException
	{
		isNull = sink.readIsNull();
		if (isNull)
			stream = null;
		else
			stream = sink.readStream();
		// A value read here replaces any pending binding.
		bindingSet = false;
		bindValues = null;
	}
}
