/*
 * Wraps another BaseImplBlob and forwards each operation it overrides unchanged to that wrapped
 * object, so a subclass such as BlobCache or BlobChunker overrides only the calls it changes.
 * Wrappers can be stacked: each layer's delegate may itself be a BlobDelegate, and calls pass down
 * the chain until they reach a storage impl such as TempBufferBlob. The delegate is fixed at
 * construction and shared by every forwarded call.
 */
package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.UtilDebug;

import java.sql.SQLException;

/**
 * Base for wrapping other Blob impls.
 *
 */
public class BlobDelegate extends BaseImplBlob {

    //-- Members
    private static String footprint = "$Revision$";
    /**
     * Protected so subclasses can call the wrapped impl directly, bypassing their own overrides.
     */
    protected BaseImplBlob delegate;

    /**
     * Constructor.
     *
     * @param blob
     *      the Blob impl to which this impl object uses
     *      for actual data storage/retrieval.  Must not be null.
     * @param exceptions The Blob exception generator.
     */
    public BlobDelegate ( BaseImplBlob blob, BaseExceptions exceptions ) {
        super( exceptions );
        // The null check runs only through UtilDebug, after super has already checked the
        // exception generator.
        UtilDebug.assertTrue(    "Must supply the Blob to chain to",
                        ( blob != null ) );
        delegate = blob;
    }

    @Override
    public long length (  ) throws SQLException {
        return delegate.length(  );
    }

    @Override
    public int readBytes ( byte[ ] buf, int bufOffset, long blobOffset,
                           int numBytesToRead )
        throws SQLException {
        return delegate.readBytes( buf, bufOffset, blobOffset, numBytesToRead );
    }

    @Override
    public int writeBytes ( long blobOffset, byte[ ] buf, int bufOffset,
                            int numBytesToWrite )
        throws SQLException {
        return delegate.writeBytes( blobOffset, buf, bufOffset,
                                    numBytesToWrite );
    }

    @Override
    public void truncate ( long size )
        throws SQLException {
        delegate.truncate( size );
    }

    @Override
    public void close (  ) throws SQLException {
        delegate.close(  );
    }

    @Override
    public boolean supportsSearch (  ) {
        return delegate.supportsSearch(  );
    }

    @Override
    public long findBytes ( byte[ ] searchBytes, long starting )
                    throws SQLException {
        return delegate.findBytes( searchBytes, starting );
    }

    /**
     * Forwarding keeps the position of the innermost impl visible; BlobChunker overrides this to
     * return 0 instead.
     */
    @Override
    public long getPosition (  ) {
        return delegate.getPosition(  );
    }

    /**
     * Package-private, letting code in this package reach one layer down the chain.
     */
    BaseImplBlob getDelegate (  ) {
        return delegate;
    }

    /**
     * Reports cached only if the wrapped impl does; BlobCache does not override this, so it
     * inherits the wrapped impl's answer.
     */
    @Override
    public boolean isCached (  ) {
        return delegate.isCached(  );
    }
}
