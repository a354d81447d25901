package adobe.postgresql.jdbc.base;

import java.io.Reader;
import java.sql.SQLException;

/**
 * The character buffer of a long text value: a PagedLob under the names the text values use.
 */
public class TextBuffer extends PagedLob {

  private static String footprint = "$Revision$";

  public TextBuffer(int maxMemory, BaseExceptions exceptions) {
    super(maxMemory, exceptions);
  }

  /**
   * Empties the buffer for a new value held by one owner.
   */
  public void clear() throws SQLException {
    // The old contents are truncated first, then the count is reset.
    release(MODE_TRUNCATE);
    // Set after release, so the new value starts with one owner whatever count the old contents
    // had.
    refCount = 1;
  }

  public void load(Reader reader) throws SQLException {
    readFrom(reader);
  }

  public int write(long offset, Reader reader) throws SQLException {
    return writeFrom(offset, reader);
  }

  /**
   * Reads len chars from the 1-based position pos into buf at off.
   */
  public int read(char[] buf, int off, long pos, int len) throws SQLException {
    return readChars(buf, off, pos, len);
  }

  /**
   * The open count is the PagedLob reference count.
   */
  public int getOpenCount() {
    return getRefCount();
  }
}
