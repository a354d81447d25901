package adobe.postgresql.jdbc.base;

/**
 * A long value; BaseScalarData does the work.
 */
public class LongData extends BaseScalarData {

  private static String footprint = "$Revision$";

  public LongData(BaseConnection connection, int sqlType) {
    // KIND_LONG is what makes BaseScalarData store this value as a long.
    super(connection, sqlType, KIND_LONG);
  }
}
