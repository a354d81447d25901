package adobe.postgresql.jdbc.base;

/**
 * A int value; BaseScalarData does the work.
 */
public class StatusData extends BaseScalarData {

  private static String footprint = "$Revision$";

  /**
   * The kind is always KIND_INT; only the SQL type changes from column to column.
   */
  public StatusData(BaseConnection connection, int sqlType) {
    super(connection, sqlType, KIND_INT);
  }
}
