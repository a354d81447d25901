/*
 * Keeps a long text value decoded in a TextBuffer and serves it as a String, a Reader, a Clob,
 * bytes, or a parsed boolean or number. The buffer can be shared with the Clobs that getClob hands
 * out, and releaseTextBuffer uses the buffer's open count to decide whether to reuse it or leave
 * it to them. loadText is the single way a new value gets in: from copyFrom, or from readFrom when
 * a spilled value is read back. writeTo spills a null flag followed by the text.
 */
package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.Encoding;

import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * A long text value held decoded in a TextBuffer. The buffer is shared with the Clobs handed out
 * (counted by the buffer's open count) and is dropped, not cleared, while one of them holds it.
 */
public class ClobData extends BaseData {

  private static String footprint = "$Revision$";

  /**
   * May still be referenced while loaded is false. releaseTextBuffer then keeps it only if nobody
   * else holds it, so it can be cleared and reused.
   */
  protected TextBuffer bufferedText;

  /**
   * True while this object holds one count of bufferedText.
   */
  protected boolean loaded;

  /**
   * When true, readers are wrapped in a LimitedLengthReader sized to the text. setStreaming
   * switches this.
   */
  protected boolean wrapReader = true;

  public ClobData(BaseConnection connection, int sqlType) {
    super(connection, sqlType);
  }

  /**
   * Gives up this object's hold on the buffer; a buffer others still hold is left to them.
   */
  protected void releaseTextBuffer() throws SQLException {
    if (bufferedText != null) {
      // The count is read before close, because close gives up this object's own count and would
      // change the number.
      int openCount = bufferedText.getOpenCount();
      if (loaded) {
        bufferedText.close();
        loaded = false;
        // With openCount above 1, a handed-out Clob still holds the buffer. Dropping the reference
        // makes the next load build a fresh buffer instead of clearing the Clob's text. With
        // openCount 1, the buffer is kept for reuse.
        if (openCount > 1) bufferedText = null;
      } else if (openCount > 0) {
        // Not loaded but still held elsewhere: forget it and leave it to the holders.
        bufferedText = null;
      }
    }
  }

  /**
   * Loads the text of a reader as the new value.
   */
  protected void loadText(Reader reader) throws SQLException {
    releaseTextBuffer();
    // A buffer survives releaseTextBuffer only when nobody else holds it, so clearing it here is
    // safe for the Clobs handed out.
    if (bufferedText == null) bufferedText = new TextBuffer(2048, exceptionsFor(null));
    else bufferedText.clear();
    // loaded is set before load runs, so a load that throws still leaves this object marked as
    // holding the buffer, and a later release still gives it up.
    loaded = true;
    bufferedText.load(reader);
  }

  @Override
  public void release() throws SQLException {
    releaseTextBuffer();
  }

  @Override
  public void setStreaming(boolean streaming) {
    wrapReader = streaming;
  }

  @Override
  public boolean supportsStreams() {
    return true;
  }

  @Override
  public void copyFrom(BaseData source) throws SQLException {
    super.copyFrom(source);
    if (!isNull) {
      loadText(source.getCharacterStream(-1, connection, exceptionsFor(null)));
    }
  }

  @Override
  public String getString(int maxLength, BaseExceptions exceptions) throws SQLException {
    if (isNull()) return null;
    // Lengths are longs. A capped length of Integer.MAX_VALUE or more cannot fit a char array and
    // is reported as a parse error.
    long len = bufferedText.length();
    if (maxLength >= 0 && len > maxLength) len = maxLength;
    if (len >= Integer.MAX_VALUE) throw parseError(exceptions, null);
    char[] buf = new char[(int) len];
    // The string is built from the n characters actually read, which may be fewer than len.
    int n = len == 0 ? 0 : bufferedText.read(buf, 0, 1, buf.length);
    return new String(buf, 0, n);
  }

  @Override
  public Reader getCharacterStream(int maxLength, BaseConnection conn, BaseExceptions exceptions, boolean returnNullOnProblem) throws SQLException {
    if (isNull()) return null;
    Reader r = bufferedText.getReader();
    if (wrapReader) {
      // The wrapped reader knows the full text length. A maxLength other than -1 further limits
      // how much it returns.
      LimitedLengthReader l = new LimitedLengthReader(r, bufferedText.length(), conn, exceptions);
      if (maxLength != -1) l.limit = maxLength;
      r = l;
    }
    return r;
  }

  @Override
  public Clob getClob(BaseConnection conn, BaseExceptions exceptions) throws SQLException {
    if (isNull()) return null;
    // addRef gives the Clob its own count on the buffer. releaseTextBuffer then sees the count
    // above 1 and leaves the buffer with the Clob.
    bufferedText.addRef();
    return new NativeClobWrapper(bufferedText, conn, exceptionsFor(exceptions));
  }

  @Override
  public Object getObject() throws SQLException {
    return getString(-1, null);
  }

  @Override
  public byte[] getBytes(int maxLength, Encoding encoding, BaseExceptions exceptions) throws SQLException {
    if (isNull()) return null;
    byte[] b = toBytes(getString(-1, exceptions), encoding, exceptions);
    // The limit counts bytes of the encoded text, not characters.
    if (maxLength >= 0 && b.length > maxLength) b = java.util.Arrays.copyOf(b, maxLength);
    return b;
  }

  private String text(BaseExceptions exceptions) throws SQLException {
    return getString(-1, exceptions).trim();
  }

  @Override
  public boolean getBoolean(BaseExceptions exceptions) throws SQLException {
    if (isNull()) return false;
    String s = text(exceptions);
    // Accepted forms are true/t/1 and false/f/0, case-insensitive for the words and after
    // trimming. " T " reads as true, and "yes" is a parse error. NULL reads as false.
    if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("t") || s.equals("1")) return true;
    if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("f") || s.equals("0")) return false;
    throw parseError(exceptions, null);
  }

  @Override
  public BigDecimal getBigDecimal(BaseExceptions exceptions) throws SQLException {
    if (isNull()) return null;
    try {
      return new BigDecimal(text(exceptions));
    } catch (NumberFormatException x) {
      throw parseError(exceptions, x);
    }
  }

  /**
   * Shared by the integer getters: parse as long, then range-check. "300" read through getByte
   * fails the check against 127 and raises a range error. NULL gives 0.
   */
  private long longIn(long min, long max, BaseExceptions exceptions) throws SQLException {
    if (isNull()) return 0;
    long v;
    try {
      v = parseLong(text(exceptions));
    } catch (NumberFormatException | ArithmeticException x) {
      throw parseError(exceptions, x);
    }
    if (v < min || v > max) throw rangeError(exceptions);
    return v;
  }

  @Override
  public byte getByte(BaseExceptions exceptions) throws SQLException {
    return (byte) longIn(Byte.MIN_VALUE, Byte.MAX_VALUE, exceptions);
  }

  @Override
  public short getShort(BaseExceptions exceptions) throws SQLException {
    return (short) longIn(Short.MIN_VALUE, Short.MAX_VALUE, exceptions);
  }

  @Override
  public int getInt(BaseExceptions exceptions) throws SQLException {
    return (int) longIn(Integer.MIN_VALUE, Integer.MAX_VALUE, exceptions);
  }

  @Override
  public long getLong(BaseExceptions exceptions) throws SQLException {
    return longIn(Long.MIN_VALUE, Long.MAX_VALUE, exceptions);
  }

  @Override
  public double getDouble(BaseExceptions exceptions) throws SQLException {
    if (isNull()) return 0;
    try {
      return parseDouble(text(exceptions));
    } catch (NumberFormatException x) {
      throw parseError(exceptions, x);
    }
  }

  @Override
  public float getFloat(BaseExceptions exceptions) throws SQLException {
    // Narrowed from double with no range check, so a value beyond float range becomes infinity.
    return (float) getDouble(exceptions);
  }

  @Override
  public void writeTo(BinaryValueSource out) throws SQLException {
    // The null flag always goes first. Only a non-null value is followed by its text, which
    // readFrom reads only when the flag is false.
    out.writeBoolean(isNull());
    if (!isNull) out.writeReader(bufferedText.getReader());
  }

  @Override
  public void readFrom(BinaryValueSink in) throws SQLException {
    bindingSet = false;
    bindValues = null;
    // The binding is dropped first so the spilled value replaces it.
    isNull = in.readBoolean();
    if (!isNull) loadText(in.readReader());
  }
}
