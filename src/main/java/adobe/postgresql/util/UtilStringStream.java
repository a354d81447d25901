package adobe.postgresql.util;

import java.io.IOException;
import java.sql.SQLException;

/**
 * A sink that takes text and stores it encoded with the given encoding (the
 * outgoing SQL text of a message).
 */
public interface UtilStringStream
{
	/**
	 * The stored bytes depend on encoding; the same text may be stored differently.
	 */
	void write(String text, Encoding encoding) throws SQLException, IOException, DataException;
}
