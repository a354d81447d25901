/*
 * Hands an OutputBuffer's filled bytes onward and pushes pending output out.
 */
package adobe.postgresql.jdbc.postcore.stream;

import java.sql.SQLException;

public interface MessageWriter {

    void writeMessage(OutputBuffer out) throws SQLException;

    void flush(OutputBuffer out) throws SQLException;

}
