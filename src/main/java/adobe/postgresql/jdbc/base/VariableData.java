package adobe.postgresql.jdbc.base;

/**
 * A byte value; BaseScalarData does the work.
 */
public class VariableData extends BaseScalarData {

  private static String footprint = "$Revision$";

  public VariableData(BaseConnection connection, int sqlType) {
    // The kind is always KIND_BYTE; only the SQL type comes from the caller.
    super(connection, sqlType, KIND_BYTE);
  }
}
