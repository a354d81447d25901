package adobe.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * Passes all received requests on to the delegate blob but breaks
 * each into maximum length reads and writes.
 *
 */
public class BlobChunker extends BlobDelegate {

    //-- Members
    private static String footprint = "$Revision$";
    private int chunkSize;

    public BlobChunker ( int chunkSize, BaseImplBlob blob,
                         BaseExceptions exceptions ) {
        super( blob, exceptions );
        // Must be positive. With 0, no bytes move and the loops never end.
        this.chunkSize = chunkSize;
    }

    @Override
    public int readBytes ( byte[ ] buf, int bufOffset, long blobOffset,
                           int numBytesToRead )
        throws SQLException {
        int numToRead = numBytesToRead;
        int readLen;
        int len;

        while ( numToRead > 0 ) {
            len = ( numToRead < chunkSize ) ? numToRead : chunkSize;
            // Each call moves at most chunkSize bytes: 2500 bytes with a chunk size of 1024 go as
            // 1024, 1024, 452. The loop stops early if the delegate reports no bytes read.
            readLen = delegate.readBytes( buf, bufOffset, blobOffset, len );
            if ( readLen <= 0 ) {
                break;
            }
            numToRead -= readLen;
            bufOffset += readLen;
            blobOffset += readLen;
        }

        // Returns the number of bytes actually read.
        return numBytesToRead - numToRead;
    }

    @Override
    public int writeBytes ( long blobOffset, byte[ ] buf, int bufOffset,
                            int numBytesToWrite )
        throws SQLException {
        int numToWrite = numBytesToWrite;
        int writeLen;
        int size;

        while ( numToWrite > 0 ) {
            size = ( numToWrite < chunkSize ) ? numToWrite : chunkSize;
            writeLen = delegate.writeBytes( blobOffset, buf, bufOffset, size );
            numToWrite -= writeLen;
            bufOffset += writeLen;
            blobOffset += writeLen;
        }

        return numBytesToWrite;
    }

    @Override
    public long getPosition (  ) {
        // Always 0; this is not forwarded to the delegate.
        return 0;
    }

}
