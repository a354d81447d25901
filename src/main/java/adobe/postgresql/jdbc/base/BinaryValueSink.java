/*
 * Declares the reads a spilled value uses to rebuild itself: primitives, strings, runs of bytes or
 * chars, streams, readers, blobs and clobs. A value must read back the same kinds in the same
 * order that its writeTo sent them through BinaryValueSource. ByteData and ClobData, for example,
 * read a length or a null flag first. readFully and readIsNull are defaults that forward to
 * readBytes and readBoolean.
 */
package adobe.postgresql.jdbc.base;

import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

/**
 * Where a spilled value reads itself back from (SpillFileCursor); written by BinaryValueSource.
 */
public interface BinaryValueSink {

  boolean readBoolean() throws SQLException;

  byte readByte() throws SQLException;

  char readChar() throws SQLException;

  short readShort() throws SQLException;

  int readInt() throws SQLException;

  long readLong() throws SQLException;

  double readDouble() throws SQLException;

  float readFloat() throws SQLException;

  String readString() throws SQLException;

  void readBytes(byte[] b, int offset, int length) throws SQLException;

  default void readFully(byte[] b, int offset, int length) throws SQLException {
    readBytes(b, offset, length);
  }

  void readChars(char[] c, int offset, int length) throws SQLException;

  InputStream readStream() throws SQLException;

  Reader readReader() throws SQLException;

  BaseImplBlob readBlob() throws SQLException;

  BaseClob readClob() throws SQLException;

  /**
   * A null flag is stored as a plain boolean, so it pairs with writeIsNull or writeBoolean on the
   * writing side.
   */
  default boolean readIsNull() throws SQLException {
    return readBoolean();
  }
}
