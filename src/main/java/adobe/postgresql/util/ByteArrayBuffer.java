package adobe.postgresql.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A byte buffer made of fixed-size blocks. At most maxBlocks blocks are held in
 * memory; block n lives in slot n % maxBlocks, and a block that must leave its
 * slot is written to a temporary {@link StorageFile} at n * blockSize and read
 * back from there when needed again. Sizes are given in K (1024 bytes).
 */
public class ByteArrayBuffer implements UtilTempBuffer
{
	private static String footprint = "$Revision$";

	static final String DEFAULT_TEMP_NAME = "ddtb";

	/** release modes: free everything, keep the blocks but drop the file, keep blocks and file */
	static final int RESET = 0;
	static final int DISCARD = 1;
	static final int TRUNCATE = 2;

	private final int maxBlocks;
	private final int blockSize;

	private byte[][] slots;
	private long[] resident;
	private boolean[] dirty;
	private java.util.BitSet onDisk = new java.util.BitSet();
	private StorageFile backingFile;
	private long length;

	/** false once the content is handed out (to a Blob) and must not be reused or freed here */
	public boolean reusable = true;

	public ByteArrayBuffer()
	{
		// 128 blocks of 16 K, so 2 MB at most in memory.
		this(128, 16);
	}

	/**
	 * A buffer that holds sizeKb K in memory, in blocks of at most 16 K.
	 */
	public ByteArrayBuffer(int sizeKb)
	{
		this(blocksFor(sizeKb), blockKbFor(sizeKb));
	}

	public ByteArrayBuffer(int maxBlocks, int blockSizeKb)
	{
		// Both are at least 1, so the slot and offset arithmetic never divides by zero.
		this.maxBlocks = Math.max(1, maxBlocks);
		this.blockSize = Math.max(1, blockSizeKb) * 1024;
		allocateSlots();
	}

	private static int blockKbFor(int sizeKb)
	{
		int kb = 16;
		// Halves 16 until it is no more than sizeKb, stopping at 1: sizeKb 5 gives 4, sizeKb 0
		// gives 1.
		while (kb > 1 && kb > sizeKb)
		{
			kb >>= 1;
		}
		return (kb);
	}

	private static int blocksFor(int sizeKb)
	{
		// Rounds down, at least 1: sizeKb 40 gives 2 blocks of 16 K, so 32 K is held.
		return (Math.max(1, sizeKb / blockKbFor(sizeKb)));
	}

	private void allocateSlots()
	{
		slots = new byte[maxBlocks][];
		resident = new long[maxBlocks];
		dirty = new boolean[maxBlocks];
		// -1 marks an empty slot; block numbers are never negative because positions are checked.
		java.util.Arrays.fill(resident, -1);
	}

	/**
	 * The block with the given number, brought into its slot.
	 */
	private byte[] block(long blockNo) throws DataException
	{
		// Blocks with the same remainder share a slot and push each other out.
		int slot = (int) (blockNo % maxBlocks);
		byte[] b = slots[slot];
		if (b == null)
		{
			// A new array has no resident block, so it goes on to the disk check below.
			b = new byte[blockSize];
			slots[slot] = b;
		}
		else if (resident[slot] == blockNo)
		{
			return (b);
		}
		else if (resident[slot] >= 0 && dirty[slot])
		{
			// The file is opened only when a modified block first has to leave its slot.
			if (backingFile == null)
			{
				backingFile = new StorageFile();
				backingFile.open(DEFAULT_TEMP_NAME);
			}
			backingFile.write(resident[slot] * blockSize, b);
			onDisk.set((int) resident[slot]);
		}
		// A block never saved reads as zeros, so gaps and regions cut by truncate read back as 0.
		if (onDisk.get((int) blockNo))
		{
			// An onDisk bit is set only after a write to backingFile, and release clears both
			// together.
			backingFile.read(blockNo * blockSize, b);
		}
		else
		{
			java.util.Arrays.fill(b, (byte) 0);
		}
		// The loaded block matches the file or is all zeros, so it starts not dirty.
		resident[slot] = blockNo;
		dirty[slot] = false;
		return (b);
	}

	@Override
	public int write(long pos, byte[] b, int off, int len) throws DataException
	{
		// Checked before any byte is copied, so a bad range leaves the buffer unchanged.
		if (pos < 0 || off < 0 || len < 0 || off + len > b.length)
		{
			throw new DataException(1023, "invalid buffer range");
		}
		int done = 0;
		while (done < len)
		{
			long p = pos + done;
			long blockNo = p / blockSize;
			// With 16 K blocks, pos 20000 is block 1 at offset 3616, and 12768 bytes fit before
			// block 2.
			int inBlock = (int) (p % blockSize);
			int n = Math.min(len - done, blockSize - inBlock);
			byte[] blk = block(blockNo);
			System.arraycopy(b, off + done, blk, inBlock, n);
			// Marked after block() has settled the slot, so the next eviction saves this block.
			dirty[(int) (blockNo % maxBlocks)] = true;
			done += n;
		}
		// Writing past the end grows the length; the bytes skipped read as zeros.
		if (pos + len > length)
		{
			length = pos + len;
		}
		return (len);
	}

	/**
	 * Appends at the end.
	 */
	public void write(byte[] b, int off, int len) throws DataException
	{
		// Starts at the current length, so consecutive calls concatenate.
		write(length, b, off, len);
	}

	/**
	 * Copies the whole stream into the buffer from pos; returns the byte count.
	 */
	public long write(long pos, InputStream in) throws DataException
	{
		byte[] chunk = new byte[8192];
		long total = 0;
		try
		{
			// Chunks written before an IOException stay in the buffer.
			for (int n = in.read(chunk); n != -1; n = in.read(chunk))
			{
				write(pos + total, chunk, 0, n);
				total += n;
			}
		}
		catch (IOException e)
		{
			throw new DataException(e, 1040, e.getMessage());
		}
		return (total);
	}

	/**
	 * Reads up to len bytes from pos; returns the count, 0 at the end.
	 */
	@Override
	public int read(long pos, byte[] b, int off, int len) throws DataException
	{
		if (pos < 0 || off < 0 || len < 0 || off + len > b.length)
		{
			throw new DataException(1023, "invalid buffer range");
		}
		// The end is reported as 0, not -1; the input stream below turns it into -1.
		if (pos >= length)
		{
			return (0);
		}
		// Clamped to what remains: length 100, pos 90, len 50 reads 10.
		int total = (int) Math.min(len, length - pos);
		int done = 0;
		while (done < total)
		{
			long p = pos + done;
			int inBlock = (int) (p % blockSize);
			int n = Math.min(total - done, blockSize - inBlock);
			System.arraycopy(block(p / blockSize), inBlock, b, off + done, n);
			done += n;
		}
		return (total);
	}

	@Override
	public byte byteAt(long pos) throws DataException
	{
		byte[] one = new byte[1];
		if (read(pos, one, 0, 1) != 1)
		{
			throw new DataException(1023, "position beyond the end");
		}
		return (one[0]);
	}

	public void setByte(long pos, byte b) throws DataException
	{
		write(pos, new byte[] { b }, 0, 1);
	}

	public int readInt(long pos) throws DataException
	{
		// Uses the same big-endian order as writeInt.
		return ((int) readNumber(pos, 4));
	}

	public void writeInt(long pos, int value) throws DataException
	{
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++)
		{
			// Big-endian: 0x01020304 becomes bytes 01 02 03 04.
			b[i] = (byte) (value >>> (24 - 8 * i));
		}
		write(pos, b, 0, 4);
	}

	/**
	 * The big-endian long at pos.
	 */
	public long getLong(long pos) throws DataException
	{
		return (readNumber(pos, 8));
	}

	private long readNumber(long pos, int size) throws DataException
	{
		byte[] b = new byte[size];
		if (read(pos, b, 0, size) != size)
		{
			throw new DataException(1023, "position beyond the end");
		}
		long v = 0;
		for (int i = 0; i < size; i++)
		{
			// Masked to 0..255 so a byte with the high bit set does not sign-extend into v.
			v = (v << 8) | (b[i] & 0xFF);
		}
		return (v);
	}

	@Override
	public long size()
	{
		return (length);
	}

	public long length()
	{
		return (length);
	}

	@Override
	public long getLength()
	{
		return (length);
	}

	@Override
	public void truncate(long newLength) throws DataException
	{
		if (newLength < 0)
		{
			throw new DataException(1023, "length can not be negative.");
		}
		// A larger or equal newLength changes nothing.
		if (newLength < length)
		{
			// zero the tail of the last kept block so a later growth reads zeros
			if (newLength % blockSize != 0)
			{
				// With 16 K blocks, newLength 20000 keeps block 1 and zeroes it from offset 3616.
				long blockNo = newLength / blockSize;
				byte[] blk = block(blockNo);
				java.util.Arrays.fill(blk, (int) (newLength % blockSize), blockSize, (byte) 0);
				dirty[(int) (blockNo % maxBlocks)] = true;
			}
			// Rounds up to the first block wholly past the new end: 20000 gives 2, 32768 gives 2.
			long firstGone = (newLength + blockSize - 1) / blockSize;
			for (int slot = 0; slot < maxBlocks; slot++)
			{
				// Slots keep their arrays; the dropped blocks are not written back.
				if (resident[slot] >= firstGone)
				{
					resident[slot] = -1;
					dirty[slot] = false;
				}
			}
			// The upper bound is kept at least the lower one, since BitSet.clear rejects a
			// reversed range.
			onDisk.clear((int) Math.min(firstGone, Integer.MAX_VALUE), Math.max((int) Math.min(firstGone, Integer.MAX_VALUE), onDisk.length()));
			length = newLength;
		}
	}

	/**
	 * Empties the buffer. Mode 0 frees the blocks and the file, 1 keeps the
	 * blocks and deletes the file, 2 keeps both for reuse.
	 */
	@Override
	public void release(int mode) throws DataException
	{
		// The content is forgotten first, in every mode, so the buffer is empty even if closing
		// fails.
		length = 0;
		onDisk.clear();
		java.util.Arrays.fill(resident, -1);
		java.util.Arrays.fill(dirty, false);
		if (mode == RESET)
		{
			// New arrays let the old blocks go.
			allocateSlots();
		}
		// TRUNCATE keeps the file open; its old bytes are not read again because onDisk is empty.
		if (mode != TRUNCATE && backingFile != null)
		{
			try
			{
				backingFile.close();
			}
			catch (IOException e)
			{
				throw new DataException(e, 1040, e.getMessage());
			}
			finally
			{
				// Cleared even when close fails, so the next eviction opens a new file.
				backingFile = null;
			}
		}
	}

	/**
	 * Empties the buffer; destroy frees the memory and the file, otherwise both
	 * are kept for reuse.
	 */
	@Override
	public void release(boolean destroy) throws DataException
	{
		// DISCARD is reached only through release(int) or reset(int).
		release(destroy ? RESET : TRUNCATE);
	}

	public void release() throws DataException
	{
		release(RESET);
	}

	public void clear(boolean destroy) throws DataException
	{
		release(destroy);
	}

	public void reset() throws DataException
	{
		// Keeps blocks and file, while release() frees both.
		release(TRUNCATE);
	}

	/**
	 * The same as {@link #release(int)}.
	 */
	public void reset(int mode) throws DataException
	{
		release(mode);
	}

	/**
	 * Reads from position 0 up to the end the buffer has when each read is made.
	 */
	public InputStream getInputStream()
	{
		return (new InputStream()
		{
			// Each stream has its own position and sees writes made after it was created.
			private long pos;

			@Override
			public int read() throws IOException
			{
				byte[] one = new byte[1];
				// Masked to 0..255 so the byte 0xFF is not taken for the end.
				return (read(one, 0, 1) == 1 ? one[0] & 0xFF : -1);
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException
			{
				// InputStream asks for 0 on a zero-length request, even at the end.
				if (len == 0)
				{
					return (0);
				}
				try
				{
					int n = ByteArrayBuffer.this.read(pos, b, off, len);
					if (n <= 0)
					{
						return (-1);
					}
					pos += n;
					return (n);
				}
				catch (DataException e)
				{
					throw new IOException(e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * Appends to the end of the buffer.
	 */
	public OutputStream getOutputStream()
	{
		return (new OutputStream()
		{
			@Override
			public void write(int b) throws IOException
			{
				// Only the low 8 bits of b are written, as OutputStream specifies.
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException
			{
				try
				{
					// Appends at the length current at each call, so writes made in between move
					// the append point.
					ByteArrayBuffer.this.write(b, off, len);
				}
				catch (DataException e)
				{
					throw new IOException(e.getMessage(), e);
				}
			}
		});
	}
}
