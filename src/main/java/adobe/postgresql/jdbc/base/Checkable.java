package adobe.postgresql.jdbc.base;

import java.io.Closeable;
import java.io.IOException;
import java.sql.SQLException;

/**
 * A value or reader whose state can be checked and whose resources are released when the result
 * moves on; release closes it unless the class frees its resources otherwise.
 */
public interface Checkable extends ReleasableData, Closeable {

  default void checkState() throws SQLException {
  }

  @Override
  default void release() throws SQLException {
    // close may throw IOException, but release may only throw SQLException, so it is translated
    // through the plain exceptions.
    try {
      close();
    } catch (IOException e) {
      throw BaseData.plainExceptions().translateException(e);
    }
  }
}
