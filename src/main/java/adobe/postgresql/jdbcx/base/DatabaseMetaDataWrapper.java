package adobe.postgresql.jdbcx.base;

import java.sql.DatabaseMetaData;

/**
 * The metadata handle the default wrapper factory gives out; it holds nothing to release, so it
 * adds no finalizer.
 */
public class DatabaseMetaDataWrapper extends DatabaseMetaDataWrapperBase {
    private static String footprint = "$Revision$";

    /**
     * Leaves both fields null; initialize must be called before any delegated method is used.
     */
    public DatabaseMetaDataWrapper() {
        super();
    }

    public DatabaseMetaDataWrapper(DatabaseMetaData metaData, BaseConnectionWrapper connectionWrapper) {
        super(metaData, connectionWrapper);
    }
}
