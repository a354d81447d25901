package adobe.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * Passes all received requests on to the delegate clob but breaks
 * each into maximum length reads and writes.
 *
 */
public class ClobChunker extends ChainedClob {
    private static String footprint = "$Revision$";
    private int chunkSize;

    public ClobChunker ( int chunkSize, BaseClob baseClob,
                         BaseExceptions exceptions ) {
        super( baseClob, exceptions );
        // Must be positive. With 0, no chars move and the loops never end.
        this.chunkSize = chunkSize;
    }

    @Override
    public int readChars ( char[ ] buf, int bufOffset, long clobOffset,
                           int numCharsToRead )
        throws SQLException {
        int numToRead = numCharsToRead;
        int readLen;
        int len;

        while ( numToRead > 0 ) {
            len = ( numToRead < chunkSize ) ? numToRead : chunkSize;
            // Each call moves at most chunkSize chars: 2500 chars with a chunk size of 1000 go as
            // 1000, 1000, 500. The loop stops early if the wrapped clob reports no chars read.
            readLen = clob.readChars( buf, bufOffset, clobOffset, len );
            if ( readLen <= 0 ) {
                break;
            }
            numToRead -= readLen;
            bufOffset += readLen;
            clobOffset += readLen;
        }

        // Returns the number of chars actually read.
        return numCharsToRead - numToRead;
    }

    @Override
    public int writeChars ( long clobOffset, char[ ] buf, int bufOffset,
                            int numCharsToWrite )
        throws SQLException {
        int numToWrite = numCharsToWrite;
        int writeLen;
        int size;

        while ( numToWrite > 0 ) {
            size = ( numToWrite < chunkSize ) ? numToWrite : chunkSize;
            writeLen = clob.writeChars( clobOffset, buf, bufOffset, size );
            numToWrite -= writeLen;
            bufOffset += writeLen;
            clobOffset += writeLen;
        }

        return numCharsToWrite;
    }

    @Override
    public long getPosition (  ) {
        // Always 0; this is not forwarded to the wrapped clob.
        return 0;
    }

}
