package adobe.postgresql.jdbc.base;

/**
 * A value handed out as a java.sql.Array; PgArray is it.
 */
public interface SqlArrayValue extends java.sql.Array {
}
