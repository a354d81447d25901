/*
 * Wraps a Reader so that reading stops at an optional limit and, when a length is declared, fails
 * unless the source supplies exactly that many characters. Reads, skips, mark and reset lock on
 * the connection when one is given and on the reader itself otherwise. checkOpen rejects use once
 * the reader is closed or the connection's column filter is missing or in state 1. When the length
 * is unknown (-1), ensureLength copies the whole source into a buffer to count it and swaps in a
 * reader over that buffer, which close later releases.
 */
package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.ByteArrayBuffer;
import adobe.postgresql.util.DataException;
import adobe.postgresql.util.ReaderInputStream;
import adobe.postgresql.util.StreamReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

public class LimitedLengthReader extends Reader {
  private static String footprint = "$Revision$";

  BaseConnection connection;
  Object lock;
  Reader reader;
  boolean closed;
  /**
   * A value of -1 means unknown and turns off the exact-length check until bufferAndCountLength
   * sets a count.
   */
  long length;
  /**
   * Counts characters consumed so far, skipped ones included; it is compared against both limit
   * and length.
   */
  long position;
  long markPosition;

  /**
   * Once position reaches this cap, reads return end of stream before any length check runs, so a
   * limit below length ends reading without an error.
   */
  public long limit = Long.MAX_VALUE;

  BaseExceptions exceptions;
  boolean checkEnabled = true;

  ByteArrayBuffer buffer;

  public LimitedLengthReader(Reader reader, long length, BaseConnection connection, BaseExceptions exceptions) {
    this.reader = reader;
    this.exceptions = exceptions;
    this.length = length;
    this.position = 0;
    this.closed = false;
    this.connection = connection;
    // With a connection as the lock, reads wait on any other code that synchronizes on that same
    // connection.
    if (connection != null)
      this.lock = connection;
    else
      this.lock = this;
  }

  void disableCheck() {
    checkEnabled = false;
  }

  void checkOpen() throws IOException {
    if (closed  ||  connection != null  && (connection.columnFilter == null  ||  connection.columnFilter.state == 1 ))
      throw new IOException(exceptions.getException(6009).getMessage());
  }

  void setConnection(BaseConnection connection )
  {
    this.connection = connection;
    this.lock = connection;
  }

  public void close() throws IOException {
    synchronized (lock) {
      if (!closed) {
        // closed is set only after the inner close returns, so if that close throws, the reader
        // still counts as open and close can be called again.
        reader.close();
        closed = true;
        if (buffer != null) {
          try {
            buffer.release(true);
            buffer = null;
          } catch (adobe.postgresql.util.DataException e) {
          }
        }
      }
    }
  }

  public synchronized void mark(int readAheadLimit) throws IOException {
    synchronized (lock) {
      if (!closed) {
        reader.mark(readAheadLimit);
        markPosition = position;
      }
    }
  }

  public boolean markSupported() {
    synchronized (lock) {
      if (!closed) {
        return reader.markSupported();
      } else {
        return false;
      }
    }
  }

  public int read() throws IOException {
    synchronized (lock) {
      if (checkEnabled) {
        checkOpen();
      }

      if (position == limit)
        return -1;


      int read = reader.read();

      // Example with length 3: a fourth character pushes position to 4 and throws, and a source of
      // only 2 characters reaches end of stream at position 2 and also throws.
      if (length != -1) {
        boolean bad = false;

        if (read != -1) {
          // If we are still getting characters, make sure we have
          //'length' or fewer characters.
          ++position;
          if (position > length) {
            bad = true;
          }
        } else {
          // If we truly reached the end of the stream, make sure we
          // are at the end of the stream specified.
          if (position != length) {
            bad = true;
          }
        }
        if (bad) {
          throw new IOException(BaseMessages.getInstance().formatMessage(6031,null));
        }
      }

      return read;
    }
  }

  public int read(char cbuf[], int off, int len) throws IOException {
    synchronized (lock) {

      if ( checkEnabled )
        checkOpen();

      if (position == limit) {
        return -1;
      }

      // The caller's range is checked before the limit clamp; for example, with limit 10 and
      // position 8, a request for 5 characters is cut to 2.
      if (cbuf.length - off < len) {
        throw new IOException(exceptions.getException(6065).getMessage());
      }

      if (position + len > limit ) {
        len = (int) (limit - position);
      }

      int read = reader.read(cbuf, off, len);

      if (length != -1) {
        boolean bad = false;

        if (read != -1) {
          // If we are still getting characters, make sure we have
          // 'length' or fewer characters.
          position += read;
          if (position > length) {
            bad = true;
          }
        } else {
          // If we truly reached the end of the stream, make sure we
          // are at the end of the stream specified.
          if (position != length) {
            bad = true;
          }
        }
        if (bad) {
          throw new IOException(BaseMessages.getInstance().formatMessage(6031,null));
        }
      }

      return read;
    }
  }


  public int read(char cbuf[]) throws IOException {
    synchronized (lock) {
      return read(cbuf, 0, cbuf.length);
    }
  }

  public synchronized void reset() throws IOException {
    synchronized (lock) {
      if (checkEnabled) {
        checkOpen();
      }

      reader.reset();
      // Position returns to where mark() was called, or to the start when no mark was set.
      position = markPosition;
    }
  }

  public long skip(long n) throws IOException {
    synchronized (lock) {
      if (checkEnabled) {
        checkOpen();
      }
      // Like read, skip stops at limit.
      if (n > limit - position)
        n = limit - position;
      long skipped = reader.skip(n);
      position += skipped;
      return skipped;
    }
  }

  public long length() {
    return length;
  }

  public long ensureLength() throws SQLException {
    if (length == -1)
      bufferAndCountLength();
    return length;
  }

  public long bufferAndCountLength() throws SQLException {
    try {
      InputStream is = new ReaderInputStream(reader);
      buffer = new ByteArrayBuffer(2048);

      long count = 0;
      byte[] temp = new byte[1024];
      int bytesRead = 0;

      //Read the bytes and simultaneously make a buffer copy.
      while (bytesRead != -1) {
        bytesRead = is.read(temp);
        if (bytesRead != -1) {
          buffer.write(count, temp, 0, bytesRead);
          count += bytesRead;
        }
      }

      is.close();
      reader.close();
      // The original reader has been consumed and closed, so the buffered copy serves all later
      // reads.
      reader = new StreamReader(buffer.getInputStream());
      // Length is half the byte count, so 10 buffered bytes give 5 characters; later reads are
      // checked against this number.
      length = count / 2;

    } catch (IOException ioe) {
      throw exceptions.toSQLException(ioe);
    } catch (DataException dde) {
      throw exceptions.toSQLException(dde);
    }

    return length;
  }
}
