package adobe.postgresql.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A temporary file in java.io.tmpdir that holds the blocks a buffer moved out
 * of memory; it is deleted when closed.
 */
public class StorageFile
{
	private static String footprint = "$Revision$";

	private File file;
	private RandomAccessFile data;

	public static File createTempFile(String prefix) throws IOException
	{
		File f = File.createTempFile(prefix, null);
		// The file is removed at JVM exit even when close is never called.
		f.deleteOnExit();
		return (f);
	}

	public void open(String prefix) throws DataException
	{
		try
		{
			file = createTempFile(prefix);
			data = new RandomAccessFile(file, "rw");
		}
		catch (IOException e)
		{
			throw new DataException(e, 1040, e.getMessage());
		}
	}

	/**
	 * Fills b from the file at pos; bytes beyond the end of the file read as 0.
	 */
	public void read(long pos, byte[] b) throws DataException
	{
		try
		{
			data.seek(pos);
			int done = 0;
			while (done < b.length)
			{
				int n = data.read(b, done, b.length - done);
				if (n < 0)
				{
					// read returned -1, so the file ends before b is full; the rest of b is
					// zeroed, and a block never written reads as zeros rather than as the old
					// contents of b.
					java.util.Arrays.fill(b, done, b.length, (byte) 0);
					break;
				}
				done += n;
			}
		}
		catch (IOException e)
		{
			throw new DataException(e, 1040, file.getPath());
		}
	}

	public void write(long pos, byte[] b) throws DataException
	{
		try
		{
			data.seek(pos);
			data.write(b);
		}
		catch (IOException e)
		{
			throw new DataException(e, 1040, file.getPath());
		}
	}

	public void truncate(long length) throws DataException
	{
		try
		{
			data.setLength(length);
		}
		catch (IOException e)
		{
			throw new DataException(e, 1040, file.getPath());
		}
	}

	/**
	 * The same as {@link #truncate(long)}.
	 */
	public void setLength(long length) throws DataException
	{
		truncate(length);
	}

	public void close() throws IOException
	{
		if (data != null)
		{
			try
			{
				data.close();
			}
			finally
			{
				data = null;
				// Runs even when data.close throws. data is nulled first, so a second close, or a
				// close before open, does nothing.
				file.delete();
			}
		}
	}
}
