package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.DataException;
import adobe.postgresql.util.PatternSearchStrategy;
import adobe.postgresql.util.SingleByteSearchStrategy;
import adobe.postgresql.util.UtilSearchStrategy;

import java.sql.SQLException;

/**
 * Adds searching functionality to the BaseImplBlob cache.
 *
 */

public class BlobSearcher extends BlobCache {

    //-- Members
    private static String footprint = "$Revision$";

    /** The strategy used for byte search in blobs */
    private UtilSearchStrategy searcher;

    /**
     * Constructor.
     *
     * @param blob
     *      the Blob impl to which this impl object adds
     *      functionality.  Must not be null.
     * @param exceptions The Blob exception generator.
     */

    public BlobSearcher ( BaseImplBlob blob, BaseExceptions exceptions ) {
        super( blob, exceptions );
        searcher = new PatternSearchStrategy(  );
    }

    @Override
    public long findBytes ( byte[ ] searchBytes, long starting )
                    throws SQLException {
        UtilSearchStrategy strat = searcher;

        if ( searchBytes.length == 1 ) {
            // One-byte patterns use a fresh SingleByteSearchStrategy on each call; all other
            // patterns share the PatternSearchStrategy.
            strat = new SingleByteSearchStrategy(  );
        }

        long position = 0;
        long len = 0;

        if ( starting > Integer.MAX_VALUE ) {
            // Code 6068 keeps starting within int range for the casts below.
            throw exceptions.createByCode( 6068 );
        }

        // Fill the cache from starting to the end of the Blob.
        len = length(  );
        // Caches from starting through the last byte: a length of 100 and a starting value of 21
        // read 80 bytes, positions 21..100.
        fillCache( starting, (int) ( len - ( starting - 1 ) ) );

        try {
            // Cache buffer indexes are blob positions, so starting serves directly as the search
            // index.
            position = strat.search( getCacheBuffer(  ), searchBytes,
                                 (int) starting );
        } catch ( DataException e ) {
            throw exceptions.translateException( e );
        }

        return position;
    }

    @Override
    public boolean supportsSearch (  ) {
        return true;
    }

}
