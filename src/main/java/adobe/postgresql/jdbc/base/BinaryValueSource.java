/*
 * Declares the writes a value uses to spill itself: primitives, strings, runs of bytes or chars,
 * streams, readers, blobs and clobs. Each value chooses its own layout, and BinaryValueSink must
 * read that layout back in the same order. ByteData, for example, writes an int length (-1 for
 * null) followed by the bytes. The defaults write and writeIsNull add no format of their own; they
 * forward to writeBytes and writeBoolean.
 */
package adobe.postgresql.jdbc.base;

import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

/**
 * Where a value writes itself when it is spilled (SpillFileCursor); read back by BinaryValueSink.
 */
public interface BinaryValueSource {

  void writeShort(short v) throws SQLException;

  void writeInt(int v) throws SQLException;

  void writeLong(long v) throws SQLException;

  void writeByte(byte v) throws SQLException;

  void writeBoolean(boolean v) throws SQLException;

  void writeChar(char v) throws SQLException;

  void writeDouble(double v) throws SQLException;

  void writeFloat(float v) throws SQLException;

  void writeString(String v) throws SQLException;

  void writeBytes(byte[] b, int offset, int length) throws SQLException;

  /**
   * An alias kept for callers that use the OutputStream-style name; the bytes go out exactly as
   * writeBytes sends them.
   */
  default void write(byte[] b, int offset, int length) throws SQLException {
    writeBytes(b, offset, length);
  }

  void writeChars(char[] c, int offset, int length) throws SQLException;

  void writeStream(InputStream in, boolean ascii) throws SQLException;

  void writeReader(Reader in) throws SQLException;

  void writeBlob(BaseImplBlob blob) throws SQLException;

  void writeClob(BaseClob clob) throws SQLException;

  /**
   * Writing the null flag as a boolean lets readIsNull, or a plain readBoolean, read it back.
   */
  default void writeIsNull(boolean isNull) throws SQLException {
    writeBoolean(isNull);
  }
}
