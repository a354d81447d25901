/*
 * Passes reads through to a wrapped stream while counting bytes, stops at a soft limit, and fails
 * when the count disagrees with the declared length. Every read, skip and available call first
 * checks that the stream is open and that the connection's column state still allows reading.
 */
package adobe.postgresql.jdbc.base;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps an InputStream and checks that it yields exactly 'length' bytes, or any number when length
 * is -1; 'limit' can cut reading short before that. The byte twin of LimitedLengthReader.
 */
public class BinaryStream extends InputStream {
  private static String footprint = "$Revision$";

  BaseConnection connection;
  InputStream stream;
  boolean closed;
  long length;
  long position;

  public long limit = Long.MAX_VALUE;

  BaseExceptions exceptions;

  public BinaryStream(InputStream stream, long length, BaseConnection connection, BaseExceptions exceptions) {
    this.stream = stream;
    this.length = length;
    this.connection = connection;
    this.exceptions = exceptions;
  }

  void checkOpen() throws IOException {
    // Fails with message 6009 when the stream is closed, or when the connection's columnFilter is
    // missing or in state 1; with no connection only the closed flag is checked.
    if (closed  ||  connection != null  && (connection.columnFilter == null  ||  connection.columnFilter.state == 1 ))
      throw new IOException(exceptions.createByCode(6009).getMessage());
  }

  private void checkCount(int read) throws IOException {
    if (length != -1) {
      // While data flows the count may not exceed length; at end of stream it must equal it, so
      // with length 10 an end after 8 bytes fails.
      if (read != -1 ? position > length : position != length) {
        throw new IOException(exceptions.createByCode(6031).getMessage());
      }
    }
  }

  public int read() throws IOException {
    checkOpen();
    // Reaching the limit reports end of stream without the count check, so a limit below length
    // ends reading early without error.
    if (position >= limit)
      return -1;
    int read = stream.read();
    if (read != -1)
      ++position;
    checkCount(read);
    return read;
  }

  public int read(byte[] b, int off, int len) throws IOException {
    checkOpen();
    if (len == 0)
      return 0;
    if (position >= limit)
      return -1;
    if (position + len > limit)
      len = (int) (limit - position);
    int read = stream.read(b, off, len);
    if (read > 0)
      position += read;
    checkCount(read);
    return read;
  }

  public long skip(long n) throws IOException {
    checkOpen();
    // Skipping is cut at the limit but is not checked against length.
    if (position + n > limit)
      n = limit - position;
    long skipped = stream.skip(n);
    position += skipped;
    return skipped;
  }

  public int available() throws IOException {
    checkOpen();
    return (int) Math.min(stream.available(), limit - position);
  }

  public void close() throws IOException {
    // A second close does not close the wrapped stream again.
    if (!closed) {
      closed = true;
      stream.close();
    }
  }

  public long length() {
    return length;
  }
}
