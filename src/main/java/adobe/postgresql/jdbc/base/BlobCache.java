package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.UtilDebug;

import java.sql.SQLException;

/**
 * Simple read-ahead cache for a Blob.  Data is read from an underlying
 * storage impl as needed.  Each readBytes() request to this will read as
 * much as needed from the delegate to satisfy the read.
 *
 * This version caches ranges for reading and marks the cache as invalid
 * whenever a write is done.
 *
 */
public class BlobCache extends BlobDelegate {

    //-- Members
    private static String footprint = "$Revision$";
    // Bounds of the cached range as int offsets; -1 when nothing is cached.
    private int windowStart = -1;
    /**
     * windowEnd is inclusive. Both bounds are blob positions and also buffer indexes; -1 means
     * nothing is cached.
     */
    private int windowEnd = -1;
    private byte[] buffer = null;

    /**
     * Constructor.
     *
     * @param blob
     *      the Blob impl to which this impl object adds
     *      functionality.  Must not be null.
     * @param exceptions The Blob exception generator.
     */
    public BlobCache ( BaseImplBlob blob, BaseExceptions exceptions ) {
        super( blob, exceptions );
    }

    /**
     * Reads the specified number of bytes starting at
     * <code>blobOffset</code> of the Blob, through the cache.
     *
     * @return the number of bytes read
     * @throws SQLException thrown if the requested bytes cannot be read
     *      from the Blob for some reason.
     */

    @Override
    public int readBytes ( byte[ ] buf, int bufOffset, long blobOffset,
                           int numBytesToRead )
        throws SQLException {
        fillCache( blobOffset, numBytesToRead );
        // The buffer index equals the 1-based blob position, so the blob offset is used directly
        // as the source index.
        System.arraycopy( buffer, (int) blobOffset, buf, bufOffset,
                          numBytesToRead );
        return numBytesToRead;
    }

    /**
     * Writes to the delegate and invalidates the cache.
     *
     * @return the number of bytes written
     */

    @Override
    public int writeBytes ( long blobOffset, byte[ ] buf, int bufOffset,
                            int numBytesToWrite )
        throws SQLException {
        // Invalidate the cache.
        windowStart = -1;
        windowEnd = -1;
        // The buffer is sized from the length, which a write can grow.
        buffer = null;
        // A write drops the cached range, since the cached bytes may no longer match the delegate.
        return delegate.writeBytes( blobOffset, buf, bufOffset,
                                    numBytesToWrite );
    }

    /**
     * Provides direct access to the cache buffer.
     */
    protected byte[ ] getCacheBuffer (  ) {
        return buffer;
    }

    /**
     * Performs a read on the delegate if necessary to get the data
     * into the cache.  If the data in the cache is sufficient, no extra
     * delegate reads will be done.
     */
    protected void fillCache ( long blobOffset, int numBytesToRead )
        throws SQLException {
        // bounds check
        UtilDebug.assertTrue(    "blobOffset must be positive",
                        ( blobOffset > 0 ) );
        UtilDebug.assertTrue(    "numBytesToRead must be non-negative",
                        ( numBytesToRead >= 0 ) );

        // Get cache if necessary.
        allocateCache(  );

        // Must keep offsets within the int range.
        if ( ( blobOffset + numBytesToRead ) > Integer.MAX_VALUE ) {
            // Checked before the int casts below so that they cannot overflow.
            throw exceptions.createByCode( 6066 );
        }

        int windowOffset = (int) blobOffset;
        // Exclusive end position: offset 5 with 10 bytes gives 15, covering positions 5..14.
        int requestEnd = (int) ( blobOffset + numBytesToRead );
        int readOffset;
        int readLen;

        // If there is already a cache...
        if ( ( windowStart != -1 ) && ( windowEnd != -1 ) ) {
            // Before
            if ( windowOffset < windowStart ) {
                readOffset = windowOffset;
                // Reads the gap before the window. The bytes land at their own blob position in
                // the buffer.
                readLen = windowStart - windowOffset;

                if ( readLen > 0 ) {
                    delegate.readBytes( buffer, readOffset, readOffset,
                                        readLen );
                    windowStart = readOffset;
                }
            }

            // After
            if ( requestEnd > windowEnd ) {
                // Example: with window 1..10, a request for 10 bytes at 5 reads 4 bytes at 11 and
                // moves windowEnd to 14.
                readOffset = windowEnd + 1;
                readLen = requestEnd - readOffset;

                if ( readLen > 0 ) {
                    delegate.readBytes( buffer, readOffset, readOffset,
                                        readLen );
                    windowEnd = requestEnd - 1;
                }
            }
        } else {
            // No Cache
            // Do consistency check.
            UtilDebug.assertTrue(    "Invalid Cache State",
                            ( ( windowStart == -1 ) && ( windowEnd == -1 ) ) );

            readLen = numBytesToRead;

            // A zero-length request leaves the cache empty.
            if ( readLen > 0 ) {
                delegate.readBytes( buffer, windowOffset, windowOffset, readLen );
                windowStart = (int) windowOffset;
                windowEnd = requestEnd - 1;
            }
        }
    }

    /**
     * Lazy allocation on read.
     */
    private void allocateCache (  ) throws SQLException {
        if ( buffer == null ) {
            // Get initial size
            int size = 0;

            try {
                // The buffer is sized once, from the delegate length at the first read. Any
                // failure to get the length is mapped to code 6066.
                size = (int) delegate.length(  );
            } catch ( Exception e1 ) {
                throw exceptions.createByCode( 6066 );
            }

            // Index 0 stays unused, so positions 1..length fit as indexes.
            buffer = new byte[ size + 1 ];
        }
    }
}
