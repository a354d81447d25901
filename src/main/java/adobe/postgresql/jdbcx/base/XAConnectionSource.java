package adobe.postgresql.jdbcx.base;

/**
 * The data source an XA connection was made by (BaseDataSource).
 */
public interface XAConnectionSource {
    /**
     * Interface fields are implicitly public, static and final.
     */
    String footprint = "$Revision$";
}
