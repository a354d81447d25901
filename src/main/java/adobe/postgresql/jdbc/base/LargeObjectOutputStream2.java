/*
 * Streams bytes into a BaseImplBlob from a 1-based position, and each write moves the position
 * forward by the count the blob reports. All writes synchronize on a lock supplied by the caller.
 * close only detaches the blob, so any later write fails with code 6009.
 */
package adobe.postgresql.jdbc.base;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

/* Output stream that writes into a blob, advancing the write position
   with every chunk written. */

public class LargeObjectOutputStream2 extends OutputStream {
  private static String footprint = "$Revision$";

  private BaseBlob connection;
  private BaseImplBlob largeObject;
  private Object lock;
  private BaseExceptions exceptions;
  private long position;

  public LargeObjectOutputStream2(BaseBlob connection,
                                  BaseImplBlob largeObject,
                                  long position,
                                  Object lock,
                                  BaseExceptions exceptions) {
    this.connection = connection;
    this.largeObject = largeObject;
    this.lock = lock;
    this.exceptions = exceptions;
    // Positions below 1 are clamped to 1, so a start of 0 or a negative start writes from the
    // first byte.
    if (position >= 1) 
      this.position = position;
    else 
      this.position = 1;
  }

  @Override
  public void write(int b) throws IOException {
    byte[] bytes = new byte[1];
    bytes[0] = (byte) b;
    write(bytes, 0, 1);
  }

  @Override
  public void write(byte[] b) throws IOException {
    write(b, 0, b.length);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    synchronized (lock) {
      // Runs before the len check, so a closed stream rejects even empty writes.
      checkNotClosed();
      if (len == 0)
        return;

      if (off < 0 || (off + len) > b.length) {
        String[] args = new String[1];
        args[0] = new String("write");
        Exception e = exceptions.createWithArgs(6069, args);
        throw new IOException(e.getMessage());
      } 
      try {
        int rc = largeObject.writeBytes((long) this.position, b, off, len);
        // The position advances by the bytes actually written before the count is checked. For
        // example, at position 11 a 10-byte write that stores only 6 leaves the position at 17 and
        // then raises code 6079.
        this.position += rc;
        if (rc != len) {
          throw (exceptions.createByCode(6079));
        }
      } catch (SQLException e) {
        throw (new IOException(e.getMessage()));
      }
    } // synchronized
  }

  @Override
  public void close() throws IOException {
    this.largeObject = null;
  }

  void checkNotClosed() throws IOException {
    if (largeObject == null) {
      Exception e = exceptions.createByCode(6009);
      throw new IOException(e.getMessage());
    }
  }
}
