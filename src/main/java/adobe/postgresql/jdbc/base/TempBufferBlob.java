/*
 * Holds a blob's bytes in a UtilTempBuffer and serves reads, writes, truncation and a byte search
 * directly from it. Blob positions from callers are 1-based and are shifted down by one before
 * each buffer call; a found position is shifted back up. One constructor adopts an existing
 * buffer, the other copies an InputStream into a new ByteArrayBuffer. Buffer and stream failures
 * are rethrown through the exception generator as SQLExceptions.
 */
package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.ByteArrayBuffer;
import adobe.postgresql.util.DataException;
import adobe.postgresql.util.UtilTempBuffer;

import java.io.InputStream;
import java.sql.SQLException;

/**
 * Basic implementation that just delegates to a temporary buffer.
 * Blob positions are 1-based, buffer offsets 0-based.
 *
 */

public class TempBufferBlob extends BaseImplBlob {

    //-- Members
    private static String footprint = "$Revision$";
    /**
     * Sole storage for the blob; every operation below reads or changes it.
     */
    private UtilTempBuffer tempBuffer;

    /**
     * Uses the given buffer as is, without copying.
     */
    public TempBufferBlob ( BaseExceptions exceptions,
                            UtilTempBuffer tempBuffer )
        throws SQLException {
        super( exceptions );
        this.tempBuffer = tempBuffer;
    }

    public TempBufferBlob ( BaseExceptions exceptions, InputStream is )
        throws SQLException {
        super( exceptions );

        try {
            // Initial capacity 2048; the stream is copied in reads of up to 1024 bytes, each
            // written at oldpos, the running total of bytes copied so far.
            this.tempBuffer = new ByteArrayBuffer( 2048 );
            byte[ ] tempbuf = new byte[ 1024 ];
            int amount = is.read( tempbuf );
            long oldpos = 0;

            // read returns -1 only at end of stream, so the loop copies every byte the stream
            // yields; the stream is not closed here.
            while ( amount != -1 ) {
                this.tempBuffer.write( oldpos, tempbuf, 0, amount );
                oldpos += amount;
                amount = is.read( tempbuf );
            }
        } catch ( Exception e ) {
            // Catches any exception, including the IOException from reading the stream, and
            // translates it.
            throw exceptions.translateException( e );
        }
    }

    @Override
    public boolean supportsSearch (  ) {
        return true;
    }

    @Override
    public long findBytes ( byte[ ] searchBytes, long starting )
                    throws SQLException {
        // Plain scan with backtracking: llocstart is the 0-based candidate start, pos the buffer
        // index and lmcur the pattern index. For buffer "abcabd", pattern "abd", starting 1: "ab"
        // matches, "c" fails, candidates 1 and 2 are skipped, 3 matches fully, and 4 is returned.
        // An empty pattern skips the loop and returns starting.
        long len = length(  );
        long pos = starting - 1;
        long llocstart = pos;

        int lenpat = searchBytes.length;
        int lmcur = 0;

        try {
            while ( lmcur < lenpat ) {
                // Reaching the end of the buffer before the whole pattern matches gives -1.
                if ( pos == len ) {
                    return -1;
                }

                if ( searchBytes[ lmcur++ ] != tempBuffer.byteAt( pos++ ) ) {
                    // Mismatch: restart at the next occurrence of the
                    // first pattern byte after the current start.
                    lmcur = 0;
                    llocstart++;
                    pos = llocstart;

                    while ( true ) {
                        if ( pos == len ) {
                            return -1;
                        }

                        // A hit on the first pattern byte leaves lmcur at 1, and the outer loop
                        // resumes matching from the second byte.
                        if ( searchBytes[ lmcur++ ] == tempBuffer.byteAt( pos++ ) ) {
                            break;
                        }

                        llocstart++;
                        pos = llocstart;
                        lmcur = 0;
                    }
                }
            }
        } catch ( Exception e ) {
            throw exceptions.translateException( e );
        }

        // Converts the 0-based match start back to a 1-based blob position.
        return llocstart + 1;
    }

    @Override
    public int readBytes ( byte[ ] buf, int bufOffset, long blobOffset,
                           int numBytesToRead )
        throws SQLException {
        try {
            // Shifts the 1-based blob position to the 0-based buffer offset; the count returned is
            // the one the buffer reports.
            return tempBuffer.read( blobOffset - 1, buf, bufOffset,
                                 numBytesToRead );
        } catch ( DataException e ) {
            throw exceptions.translateException( e );
        }
    }

    @Override
    public int writeBytes ( long blobOffset, byte[ ] buf, int bufOffset,
                            int numBytesToWrite )
        throws SQLException {
        try {
            // Same shift as readBytes, so position 1 writes at buffer offset 0.
            return tempBuffer.write( blobOffset - 1, buf, bufOffset,
                                 numBytesToWrite );
        } catch ( DataException e ) {
            throw exceptions.translateException( e );
        }
    }

    @Override
    public void truncate ( long length )
        throws SQLException {
        try {
            // The length is a count, not a position, so it is passed unshifted.
            tempBuffer.truncate( length );
        } catch ( DataException e ) {
            throw exceptions.translateException( e );
        }
    }

    @Override
    public long length (  ) throws SQLException {
        return tempBuffer.size(  );
    }

    @Override
    public void close (  ) throws SQLException {
        try {
            tempBuffer.release( 1 );
        } catch ( DataException e ) {
            throw exceptions.translateException( e );
        }
    }

}
