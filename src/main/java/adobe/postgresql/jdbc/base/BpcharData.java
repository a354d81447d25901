package adobe.postgresql.jdbc.base;

/**
 * A character value of a spilled bpchar column (code 117); its padding is kept as read.
 */
public class BpcharData extends VarcharData {

  private static String footprint = "$Revision$";

  /**
   * This class adds nothing to VarcharData but the type code 117.
   */
  public BpcharData(BaseConnection connection) {
    super(connection, 117);
  }
}
