package adobe.postgresql.jdbc.base;

/**
 * A short value; BaseScalarData does the work.
 */
public class BaseTypedData extends BaseScalarData {

  private static String footprint = "$Revision$";

  public BaseTypedData(BaseConnection connection, int sqlType) {
    // Values are range-checked to -32768..32767, and getObject returns them as Integer.
    super(connection, sqlType, KIND_SHORT);
  }
}
