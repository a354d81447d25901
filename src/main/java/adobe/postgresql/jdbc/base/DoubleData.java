package adobe.postgresql.jdbc.base;

/**
 * A double value; BaseScalarData does the work.
 */
public class DoubleData extends BaseScalarData {

  private static String footprint = "$Revision$";

  public DoubleData(BaseConnection connection, int sqlType) {
    // KIND_DOUBLE selects the double handling of BaseScalarData; sqlType is passed through.
    super(connection, sqlType, KIND_DOUBLE);
  }
}
