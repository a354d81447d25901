/*
 * Carries a varchar character value, SQL type 116 by default, with an optional column encoding
 * that is used when a caller asks for bytes without naming an encoding.
 */
package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.Encoding;

import java.sql.SQLException;

/**
 * A character value of a spilled varchar column (code 116), encoded with the column's encoding.
 */
public class VarcharData extends StringData {

  private static String footprint = "$Revision$";

  protected Encoding encoding;

  public VarcharData(BaseConnection connection) {
    this(connection, 116);
  }

  protected VarcharData(BaseConnection connection, int sqlType) {
    this.connection = connection;
    this.sqlType = sqlType;
  }

  public void setEncoding(Encoding encoding) {
    this.encoding = encoding;
  }

  @Override
  public void copyFrom(BaseData src) throws SQLException {
    // Saves sqlType and restores it after the superclass copy, so this object keeps its own type
    // code whatever the source's is.
    int type = sqlType;
    super.copyFrom(src);
    sqlType = type;
  }

  @Override
  public byte[] getBytes(int maxLength, Encoding byteEncoding, BaseExceptions exceptions) throws SQLException {
    // A null byteEncoding falls back to the encoding from setEncoding, which is null until that is
    // called.
    return super.getBytes(maxLength, byteEncoding != null ? byteEncoding : encoding, exceptions);
  }
}
