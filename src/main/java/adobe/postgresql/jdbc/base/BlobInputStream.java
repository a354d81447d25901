package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.UtilDebug;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**

BlobInputStream is an InputStream that is implemented on top of a BaseImplBlob.

*/

public class BlobInputStream extends InputStream {

	private static String footprint = "$Revision$";
	// The current position
	private long position;
	// The mark position
	private long markPosition;
	// The length of the Blob (cached)
	private long length;
	// The BaseImplBlob object for the Blob
	private BaseImplBlob blobImpl;
	// The BaseBlob object for the Blob
	private BaseBlob baseBlob;
	// Whether to close the BaseImplBlob when this stream gets closed.
	public boolean closeUnderlying;
	// The exception object.
	BaseExceptions exceptions;
	
	/**
	
	Constructor.
	
	@param baseBlob the BaseBlob for this
	@param blobImpl the BaseImplBlob derivative for this
	@param exceptions generates standardized error messages
	*/

	public BlobInputStream(BaseBlob baseBlob, BaseImplBlob blobImpl,
		BaseExceptions exceptions)
		throws SQLException {
		UtilDebug.assertTrue("Must supplay a BaseImplBlob derivative", blobImpl != null);
		UtilDebug.assertTrue("Must supply an exception generator", exceptions != null);
		// Positions are 1-based, matching the offset passed to getBytes, so the first byte is at 1
		// and the stream ends once position exceeds length.
		this.position = 1;
		this.markPosition = 0;
		this.baseBlob = baseBlob;
		this.blobImpl = blobImpl;
		// The length is read once here, so bytes added to the blob after construction are never
		// returned by this stream.
		length = blobImpl.length();
		this.exceptions = exceptions;
	}

	/**
	 *  Reads the next byte of  data from the input stream. The value byte is returned as an <code>int</code>
	in the range <code>0</code> to <code>255</code>. If no byte is available because the end of the stream
	has been reached, the value <code>-1</code> is returned.
	 *
	 * @return the next byte of data, or <code>-1</code> if the end of the stream is reached.
	 *      
	 * @exception  IOException  if an I/O error occurs.
	     
	*/
	 
	@Override
	public int read () throws IOException {
		byte [] buff = new byte[1];
		
		// Answer end of stream without asking the blob for bytes past its cached length.
		if (position > length) {
			return -1;
		}
		try {
			if (0 == blobImpl.readBytes(buff, 0, position, 1)) {
				return -1;
			}
			position += 1;

			// Mask to an unsigned value so a stored byte of -1 comes back as 255 and not as the
			// end-of-stream marker.
			return 0xFF & (int)(buff[0]);
		}
		catch (SQLException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 *  Reads a number of bytes from the input stream into a buffer. Returns -1 on EOF.
	The number of bytes read is returned.
	 *
	 * @param b buffer to read the data into.
	 *      
	 * @return the number of bytes read, or <code>-1</code> if the end of the stream is reached.
	 *      */
	@Override
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	/** Reads a number of bytes from the input stream into a buffer. Returns -1 on EOF.
	The number of bytes read is returned.
	 *
	 * @param b buffer to read the data into.
	 * @param offset offset in the buffer to start the read.
	 * @param len max number of bytes to read. 
	 * * @return the number of bytes read, or <code>-1</code> if the end of the stream is reached.
	 *      */
	 @Override
	 public int  read(byte[] b, int offset, int len) throws IOException {
		if (position > length) {
			return -1;
		}
		// Bytes left from the current position through the end, inclusive; with length 10 and
		// position 4 this is 7.
		long remaining = (length - (position - 1));
		// Clamp only when the remainder fits in an int; a larger remainder can never be below len.
		if (remaining < Integer.MAX_VALUE) {
			if (len > remaining) {
				len = (int)remaining;
			}
		}
		try {
			// getBytes may return fewer than len, so the position advances by the count actually
			// read.
			int ret = blobImpl.readBytes(b, offset, position, len);
			if (0 == ret) {
				return -1;
			}
			position += ret;
			return ret;
		}
		catch (SQLException e) {
			// Only the message of the SQLException is kept in the IOException.
			throw new IOException(e.getMessage());
		}
	}

	/** Closes the stream
	*/

	@Override
	public void close() throws IOException {
		try {
			// closeUnderlying is false unless a caller sets it, so by default the blob stays open
			// after this stream closes.
			if (closeUnderlying) {
				blobImpl.close();
			}
		}
		catch (SQLException e) {
			throw new IOException(e.getMessage());
		}
	}

    /** Tells whether this stream supports the mark() and reset() methods.
     * The implementation returns true. */
    @Override
    public boolean markSupported() {
        return true;
    }

    /** Marks the stream at this point */
    @Override
    public void mark(int readlimit) {
		// readlimit is ignored, because reset only moves the position and the bytes are read again
		// from the blob.
		markPosition = position;
    }

    /** Resets the stream to the mark previously set */
    @Override
    public void reset() throws IOException {
		if (-1 == markPosition) {
			throw new IOException();
		}
		position = markPosition;
    }
	

}
