package adobe.postgresql.jdbc.postcore.stream;

import adobe.postgresql.util.DataException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.sql.SQLException;

/**
 * Reads from the connection socket's input stream.
 */
public class SocketInput extends BufferedInput {

	InputStream socketInput;

	public SocketInput(ConnectionContext conn) {
		super(conn);
		try {
			socketInput = conn.socket.getInputStream();
		} catch (Exception e)
		{}
	}

	@Override
	int readSource(byte[] buffer, int offset, int length) throws SQLException {
		int n = 0;
		
		try {
			n = socketInput.read(buffer, offset, length);  
		} catch (InterruptedIOException e) {
			// A read that times out is reported with its own message, apart from other I/O
			// failures. The replies still due would be read as those of the next request, so the
			// connection is dead.
			if (conn.connection != null && conn.connection.baseConnection != null)
				conn.connection.baseConnection.handleFatalError(null);
			throw new SQLException("SOCKETTIMEOUT");
		}
		catch (IOException io) {
			throw conn.exceptions.translateException(new DataException(1001));
		}
		catch (Exception e) {
			throw conn.exceptions.createWithArgs(6001, new String[] { e.getMessage() });
		}

		// End of stream is raised as an error, because fill would never finish if it got no bytes.
		if (n == -1)
			throw conn.exceptions.translateException(new DataException(1001));
		conn.logBytes(0, buffer, offset, n);
		
		return n;
	}

	@Override
	void skipSource(int length) throws SQLException  {
		try {
			// skip may pass over fewer bytes than asked for; a 0 result falls back to a read.
			while (length > 0) {
				long n = socketInput.skip(length);
				if (n <= 0)
					n = socketInput.read() < 0 ? length : 1;
				length -= (int) n;
			}
		} catch (Exception e) {
			throw conn.exceptions.createWithArgs(6001, new String[] { e.getMessage() });
		}
		
	}
}
