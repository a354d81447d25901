package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.UtilDebug;

import java.sql.SQLException;

/**
 * <code>BaseImplBlob</code> is the abstraction of the storage and access
 * to a blob's data.  This and subclasses of BaseImplBlob are internal
 * interfaces which reduce the number of different conversions needed
 * between the different forms of access and storage and do not directly
 * support the java.sql.Blob interface.
 *
 * Must be subclassed to implement functionality.
 *
 */
public abstract class BaseImplBlob {

    //-- Members
    private static String footprint = "$Revision$";

    /** The exception generator. */
    protected BaseExceptions exceptions;

    /**
     * Constructor.
     *
     * @param exceptions The exception generator.  Must not be null.
     */
    public BaseImplBlob ( BaseExceptions exceptions ) {
        UtilDebug.assertTrue(    "Must supply an exception generator",
                        ( exceptions != null ) );
        this.exceptions = exceptions;
    }

    /**
     * Returns <code>true</code> if this object supports
     * {@link #findBytes}.
     *
     * @return <code>true</code> if searching is supported.
     */

    public boolean supportsSearch (  ) {
        // Callers should test this before calling findBytes, whose default throws.
        return false;
    }

    /**
     * Returns the 1-based position of <code>searchBytes</code> in this
     * Blob, searching from <code>starting</code>.  Not supported by
     * default.
     *
     * @param searchBytes
     *      the byte array containing the pattern for which to search
     * @param starting
     *      the location where to start the search
     * @return the position of the pattern
     * @throws SQLException
     *      if searching is not supported or fails
     */

    public long findBytes ( byte[ ] searchBytes, long starting )
                    throws SQLException {
        // Code 6003 is raised whenever a subclass does not override search.
        throw exceptions.createByCode( 6003 );
    }

    /**
     * Returns the current position; 0 by default.
     */

    public long getPosition (  ) {
        // BlobDelegate forwards this to its delegate; BlobChunker keeps returning 0.
        return 0;
    }

    /**
     * Reads <code>numBytesToRead</code> bytes starting at
     * <code>blobOffset</code> of the Blob into <code>buf</code> at
     * <code>bufOffset</code>.
     *
     * @return the number of bytes read
     * @throws SQLException thrown if the requested bytes cannot be read
     *      from the Blob for some reason.
     */

    public abstract int readBytes ( byte[ ] buf, int bufOffset, long blobOffset,
                                    int numBytesToRead )
        throws SQLException;

    /**
     * Writes <code>numBytesToWrite</code> bytes from <code>buf</code> at
     * <code>bufOffset</code> into the Blob starting at
     * <code>blobOffset</code>.
     *
     * @return the number of bytes written
     * @throws SQLException if there is an error accessing the Blob.
     */

    public abstract int writeBytes ( long blobOffset, byte[ ] buf,
                                     int bufOffset, int numBytesToWrite )
        throws SQLException;

    /**
     * Returns the length of this Blob in bytes.
     *
     * @return the number of bytes in the Blob.
     * @throws SQLException
     *      if there is an error accessing the Blob.
     */

    public abstract long length (  ) throws SQLException;

    /**
     * Truncate the persistent representation of the Blob to the
     * specified length.
     *
     * @param size
     *      the new maximum number of bytes to save in the database
     * @throws SQLException
     *      if there is an error accessing the database
     */

    public abstract void truncate ( long size )
        throws SQLException;

    /**
     * Returns <code>true</code> if this Blob impl is possibly cached.
     *
     * @return <code>true</code> if this Blob impl is possibly cached.
     * Returns <code>false</code> if this Blob is never cached.
     */
    public boolean isCached (  ) {
        // Wrappers derived from BlobDelegate forward this to the impl they wrap.
        return false;
    }

    /**
     * Frees the resources held by this Blob.
     *
     * @throws SQLException thrown if any of the Blob's resources cannot
     *      be freed.
     */

    public abstract void close (  ) throws SQLException;

}
