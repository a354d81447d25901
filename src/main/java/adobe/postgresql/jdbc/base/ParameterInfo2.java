/*
 * Describes one statement parameter through public fields and the ColumnTypeInfo getters, with
 * setType filling in type-dependent defaults.
 */
package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.Encoding;
import java.util.Properties;

public class ParameterInfo2 implements ColumnTypeInfo {
  private static String footprint = "$Revision$";

  public int type;
  public int mode;
  public int nullable;
  public boolean signed;
  public int precision;
  public int scale;
  public int length;
  public String typeName;
  public Encoding encoding;
  public String className;

  public void setType(int type) {
    this.type = type;
    /* Take the type's default precision and scale where it defines them */
    int[] pInfo = BaseData.getTypeInfo(type);
    // Entries 1 and 2 hold precision and scale, and -1 leaves the current field value untouched.
    if (pInfo[1] != -1) {
      this.precision = pInfo[1];
    }
    if (pInfo[2] != -1) {
      this.scale = pInfo[2];
    }
    
    this.className = BaseData.getClassName(type);
  }

  @Override
  public int getScale() {
    return scale;
  }

  @Override
  public int getSqlType() {
    return type;
  }

  @Override
  public int getPrecision() {
    return precision;
  }

  @Override
  public Encoding getEncoding(Properties props) {
    // props is not consulted; the stored encoding, possibly null, is returned as is.
    return encoding;
  }
}
