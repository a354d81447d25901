/*
 * Reads two-byte characters with readChar from a window of a RandomAccessFile that starts at
 * startOffset and spans length bytes. position counts bytes, not characters. A read at position
 * zero seeks to the window start, and later reads rely on the file pointer staying where the
 * previous read left it.
 */
package adobe.postgresql.jdbc.base;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.sql.SQLException;

class RandomAccessReader extends Reader implements Checkable {
  private static String footprint = "$Revision$";

  long length;
  RandomAccessFile file;
  long position;
  long startOffset;

  protected RandomAccessReader(RandomAccessFile file, long startOffset,
                               long length) {
    this.file = file;
    this.startOffset = startOffset;
    this.length = length;
    this.position = 0;
  }

  public int available() throws IOException {
    return (int) (length - position);
  }

  /**
   * The file is not closed here, so it stays with whoever passed it in.
   */
  public void close() throws IOException {
  }

  @Override
  public void checkState() throws SQLException {
  }

  public synchronized void mark(int readAheadLimit) {
  }

  public boolean markSupported() {
    return false;
  }

  public int read() throws IOException {
    int c;

    if (position == 0) {
      file.seek(startOffset);
    }

    // The end test is exact equality, so length must be a whole number of two-byte chars past
    // position zero.
    if (position == length) {
      c = -1;
    } else {
      c = file.readChar();
      position += 2;
    }

    return c;
  }

    public int read(char cbuf[], int off, int len) throws IOException {
        int count = 0;
        int c = 0;
        for(int k = 0; k < len && c > -1; k++) {
            c = read();
            if (c != -1) {
                cbuf[off+k] = (char) c;
                count++;
            }
        }
        // A request for zero characters also returns -1, because nothing was counted.
        return count == 0 ? -1 : count;
    }

    public synchronized void reset() throws IOException {
    }
}
