package adobe.postgresql.jdbc.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Serves the bytes of a range of a RandomAccessFile: startOffset is where the range begins and
 * length its size in bytes. The InputStream twin of RandomAccessReader.
 */
class RandomAccessInputStream extends InputStream implements Checkable {
  private static String footprint = "$Revision$";

  long length;
  RandomAccessFile file;
  long position;
  long startOffset;

  protected RandomAccessInputStream(RandomAccessFile file, long startOffset,
                                    long length) {
    this.file = file;
    this.startOffset = startOffset;
    this.length = length;
    this.position = 0;
  }

  public int available() throws IOException {
    // Caps the remaining byte count at Integer.MAX_VALUE, since a range can be longer than an int
    // can hold.
    return (int) Math.min(length - position, Integer.MAX_VALUE);
  }

  /**
   * Leaves the file open, because it is shared with the other streams of the cursor.
   */
  public void close() throws IOException {
  }

  public int read() throws IOException {
    if (position >= length) {
      return -1;
    }
    // The file is shared by every stream of the cursor, so each read seeks to its own place.
    file.seek(startOffset + position);
    int c = file.read();
    if (c != -1) {
      position++;
    }
    return c;
  }

  public int read(byte[] b, int off, int len) throws IOException {
    if (len == 0) {
      return 0;
    }
    if (position >= length) {
      return -1;
    }
    // Stops the read at the end of the range. The cast cannot overflow because the value is then
    // smaller than len.
    if (len > length - position) {
      len = (int) (length - position);
    }
    file.seek(startOffset + position);
    int count = file.read(b, off, len);
    if (count > 0) {
      position += count;
    }
    return count;
  }

  public long skip(long n) {
    // Skips at most to the end of the range, and a negative n skips nothing. No seek is needed
    // here because every read seeks first.
    if (n > length - position) {
      n = length - position;
    }
    if (n < 0) {
      n = 0;
    }
    position += n;
    return n;
  }
}
