package adobe.postgresql.jdbc.base;

/**
 * Integer storage.
 */
public class IntegerData extends BaseTypedData {

  /**
   * The RCS revision of this module.
   */
  private static String footprint = "$Revision$";

  /**
   * Creates a new IntegerData object.
   */
  public IntegerData(BaseConnection connImpl) {
    // Every behavior comes from BaseTypedData; this class only fixes the type code at 3.
    super(connImpl, 3);
  }
}
