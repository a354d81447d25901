/*
 * Serves BufferedInput reads from an in-memory ByteArrayBuffer filled by append, keeping its own
 * read offset into that storage. reset empties the storage and rewinds both the offset and the
 * buffer cursor.
 */
package adobe.postgresql.jdbc.postcore.stream;

import adobe.postgresql.util.DataException;
import adobe.postgresql.util.ByteArrayBuffer;

import java.io.InputStream;
import java.sql.SQLException;

public class ByteStoreInput extends BufferedInput {

	private ByteArrayBuffer m_storage;
	/**
	 * Offset in m_storage of the next byte to hand to the buffer.
	 */
	private long m_offset;

	public ByteStoreInput(ConnectionContext conn) {
		super(conn);
		m_storage = new ByteArrayBuffer(64, conn.bufferSize);
	}

	/**
	 * Clearing only pos and limit drops the buffered bytes along with the storage.
	 */
	public void reset() throws SQLException {
		try {
			m_storage.clear(true);
			m_offset = 0;
		} catch (Exception e) {
			throw conn.exceptions.translateException(e);
		}
		pos = 0;
		limit = 0;
	}

	public void append(InputStream src) throws SQLException {
		try {
			long offset = m_storage.length();
			// New data always goes after the existing contents.
			m_storage.write(offset, src);
		} catch (Exception e) {
			throw conn.exceptions.translateException(e);
		}

	}

	@Override
	int readSource(byte[] buffer, int offset, int length) throws SQLException {
		int n = -1;
		try {
			n = m_storage.read(m_offset, buffer, offset, length);
		} catch (DataException e) {
			throw conn.exceptions.translateException(e);
		}
		// Moves past the bytes just copied into the buffer.
		m_offset += n;
		return n;
	}

	@Override
	void skipSource(int n) throws SQLException {
		// Skipping needs only the offset to move.
		m_offset += n;
	}
}
