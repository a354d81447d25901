package adobe.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * A value that holds resources (buffers, temporary files) to be freed when its row is done.
 */
public interface ReleasableData {
  /**
   * Called once the row is done with the value, to free its buffers and temporary files.
   */
  void release() throws SQLException;
}
