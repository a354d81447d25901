package adobe.postgresql.jdbc.base;

/**
 * A boolean value; BaseScalarData does the work.
 */
public class FixedData extends BaseScalarData {

  private static String footprint = "$Revision$";

  public FixedData(BaseConnection connection, int sqlType) {
    // KIND_BOOLEAN is what makes BaseScalarData store this value as a boolean.
    super(connection, sqlType, KIND_BOOLEAN);
  }
}
