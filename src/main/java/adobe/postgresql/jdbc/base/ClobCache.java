package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.UtilDebug;

import java.sql.SQLException;

/**
 * Simple read-ahead cache for a Clob.  Data is read from an underlying
 * storage impl as needed.  Each readChars() request to this will read as
 * much as needed from the delegate to satisfy the read.
 *
 * This version caches ranges for reading and marks the cache as invalid
 * whenever a write is done.
 *
 */

public class ClobCache extends ChainedClob {

    //-- Members
    private static String footprint = "$Revision$";
    // Bounds of the cached range as int offsets; -1 when nothing is cached.
    private int windowStart = -1;
    /**
     * windowEnd is inclusive. Both bounds are clob positions used directly as charBuffer indexes;
     * -1 means nothing is cached.
     */
    private int windowEnd = -1;
    private char[] charBuffer = null;

    /**
     * Constructor.
     *
     * @param baseClob
     *      the Clob impl to which this impl object adds
     *      functionality.  Must not be null.
     * @param exceptions The Clob exception generator.
     */
    public ClobCache ( BaseClob baseClob, BaseExceptions exceptions ) {
        super( baseClob, exceptions );
    }

    /**
     * Reads the specified number of characters starting at
     * <code>clobOffset</code> of the Clob, through the cache.
     *
     * @return the number of characters read
     * @throws SQLException thrown if the requested Chars cannot be read
     *      from the Clob for some reason.
     */

    @Override
    public int readChars ( char[ ] buf, int bufOffset, long clobOffset,
                           int numCharsToRead )
        throws SQLException {
        fillCache( clobOffset, numCharsToRead );
        // The buffer index equals the 1-based clob position, so the offset is used directly.
        System.arraycopy( charBuffer, (int) clobOffset, buf, bufOffset,
                          numCharsToRead );
        return numCharsToRead;
    }

    /**
     * Writes to the delegate and invalidates the cache.
     *
     * @return the number of characters written
     * @throws SQLException if there is an error accessing the Clob.
     */

    @Override
    public int writeChars ( long clobOffset, char[ ] buf, int bufOffset,
                            int numCharsToWrite )
        throws SQLException {
        // Invalidate the cache.
        windowStart = -1;
        windowEnd = -1;
        // The buffer is sized from the length, which a write can grow.
        charBuffer = null;
        // Writes go to the wrapped clob, and the cached range is dropped because it may no longer
        // match.
        return clob.writeChars( clobOffset, buf, bufOffset, numCharsToWrite );
    }

    /**
     * Provides direct access to the cache buffer.
     */
    protected char[ ] getCacheChars (  ) {
        return charBuffer;
    }

    /**
     * Performs a read on the delegate if necessary to get the data
     * into the cache.  If the data in the cache is sufficient, no extra
     * delegate reads will be done.
     */
    protected void fillCache ( long clobOffset, int numCharsToRead )
        throws SQLException {
        // bounds check
        UtilDebug.assertTrue(    "clobOffset must be positive",
                        ( clobOffset > 0 ) );
        UtilDebug.assertTrue(    "numCharsToRead must be non-negative",
                        ( numCharsToRead >= 0 ) );

        // Get cache if necessary.
        allocateCache(  );

        // Must keep offsets within the int range.
        if ( ( clobOffset + numCharsToRead ) > ( Integer.MAX_VALUE / 2 ) ) {
            // The limit is half of Integer.MAX_VALUE, checked before the int casts below.
            throw exceptions.createByCode( 6066 );
        }

        int windowOffset = (int) clobOffset;
        // Exclusive end: offset 3 with 4 chars gives 7, covering positions 3..6.
        int requestEnd = (int) ( clobOffset + numCharsToRead );
        int readOffset;
        int readLen;

        // If there is already a cache...
        if ( ( windowStart != -1 ) && ( windowEnd != -1 ) ) {
            // Before
            if ( windowOffset < windowStart ) {
                readOffset = windowOffset;
                readLen = windowStart - windowOffset;

                if ( readLen > 0 ) {
                    // Fills the gap before the window at the matching buffer indexes.
                    clob.readChars( charBuffer, readOffset, readOffset, readLen );
                    windowStart = readOffset;
                }
            }

            // After
            if ( requestEnd > windowEnd ) {
                // Example: with window 1..10, a request for 10 chars at 5 reads 4 chars at 11 and
                // sets windowEnd to 14.
                readOffset = windowEnd + 1;
                readLen = requestEnd - readOffset;

                if ( readLen > 0 ) {
                    clob.readChars( charBuffer, readOffset, readOffset, readLen );
                    windowEnd = requestEnd - 1;
                }
            }
        } else {
            // No Cache
            // Do consistency check.
            UtilDebug.assertTrue(    "Invalid Cache State",
                            ( ( windowStart == -1 ) && ( windowEnd == -1 ) ) );

            readLen = numCharsToRead;

            // A zero-length request leaves the cache empty.
            if ( readLen > 0 ) {
                clob.readChars( charBuffer, (int) clobOffset, (int) clobOffset,
                               readLen );
                windowStart = (int) clobOffset;
                windowEnd = requestEnd - 1;
            }
        }
    }

    /**
     * Lazy allocation on read.
     */
    private void allocateCache (  ) throws SQLException {
        if ( charBuffer == null ) {
            // Get initial size
            int size = 0;

            try {
                // Uses this object's length(), and the buffer is sized once at the first read.
                // Index 0 stays unused so that positions 1..length fit. Any failure is mapped to
                // code 6066.
                size = (int) length(  );
            } catch ( Exception e1 ) {
                throw exceptions.createByCode( 6066 );
            }

            charBuffer = new char[size + 1];
        }
    }

}
