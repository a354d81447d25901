package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.UtilDebug;

import java.sql.SQLException;

/**

ChainedClob is a Clob that chains to another clob.
*/

public class ChainedClob extends BaseClob {

	private static String footprint = "$Revision$";
	protected BaseClob clob;
	
	/**
	 * Every operation is forwarded to the chained clob, which must not be null.
	 */
	public ChainedClob(BaseClob clob, BaseExceptions exceptions) {
		super(exceptions);
		UtilDebug.assertTrue("Must supply the Clob to chain to", clob != null);
		this.clob = clob;
	}

  /** Writes a characters to the CLOB. */
	@Override
	public int writeChars(long characterPos,
						char[] c,
						int offset,
						int len) throws SQLException {
		// No bounds checking is done here; the chained clob decides how invalid positions or
		// lengths are handled.
		return clob.writeChars(characterPos, c, offset, len);
	}

  /** Truncates excess characters from the CLOB */
  @Override
  public void truncate(long characterPos) throws SQLException {
	clob.truncate(characterPos);
  }

  /** Returns the number of characters in the CLOB */
	@Override
	public long length() throws SQLException {
		return clob.length();
	}
  /** Closes the CLOB */
  @Override
  public void close() throws SQLException {
	clob.close();
  }

	/** Reads characters from the CLOB into a buffer */
	@Override
	public int readChars(char[] buf, int bufOffset, long clobOffset, int len) throws SQLException {
		return clob.readChars(buf, bufOffset, clobOffset, len);
	}

	@Override
	public boolean supportsSearch() {
		return clob.supportsSearch();
	}

	@Override
	public long findString(String targ, long offset) throws SQLException {
		return clob.findString(targ, offset);
	}

	@Override
	public long getPosition() {
		return clob.getPosition();
	}

	/**
	 * Package-private, so code in this package can reach the clob that all calls go to.
	 */
	BaseClob getChained() {
		return clob;
	}
	
}
