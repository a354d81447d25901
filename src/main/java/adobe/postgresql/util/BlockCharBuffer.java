/*
 * Stores a long character sequence in fixed-size char pages held in a bounded slot table, and
 * spills pages to a temporary StorageFile when a slot is needed for another block. A character
 * offset splits into a block number (offset >> blockShift) and an in-page offset (offset &
 * (blockSize - 1)). getBlock maps the block number to a slot; if the slot holds a dirty page for
 * another block, it writes that page out first, and it reads the wanted block back when its
 * contents matter. writeRange, readRange, writeEncoded and readEncoded all walk page by page
 * through getBlock, and lastIndex/lastBlock remember the most recent slot. Writes may start at or
 * before the current length, and they extend it.
 */
package adobe.postgresql.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BlockCharBuffer implements CharStorage
{
	/**
	 * Default maxBlocks, the number of page slots before block numbers wrap onto slots already in
	 * use.
	 */
	static final int DEFAULT_BLOCK_COUNT = 128;
	/**
	 * Default page size in units of 1024 chars: 16 gives 16384-char pages, which matches
	 * DEFAULT_BLOCK_SHIFT of 14.
	 */
	static final int DEFAULT_BLOCK_SIZE = 16;
	static final int DEFAULT_BLOCK_SHIFT = 14;
	static final String DEFAULT_TEMP_NAME = "ddtb";
	static final int MAX_BLOCK_SHIFT = 64;
	/**
	 * Added to the bit length of the requested size, so page sizes are counted in 1024-char units.
	 */
	static final int BLOCK_SHIFT_BASE = 10;
	/**
	 * Extra slots added each time the slot table grows, capped at maxBlocks.
	 */
	static final int GROWTH_STEP = 100;

	private boolean pristine = true;
	private long length = 0;
	private int blockShift;
	private int blockSize;
	/**
	 * Set after a page allocation fails. From then on, block numbers wrap onto the pages already
	 * allocated instead of growing the table.
	 */
	private boolean memoryLow;
	private int allocatedBlocks;
	private long maxBlocks;
	private BlockPage[] blocks;
	/**
	 * When false, getBlock refuses to reuse a slot holding a dirty page and returns null, which
	 * the write methods report as a negative count.
	 */
	private boolean canEvict;
	/**
	 * Byte image of one page (2 * blockSize bytes), shared by readBlock and writeBlock.
	 */
	private byte[] scratchBytes;
	private StorageFile backingFile;
	private long lastIndex;
	private BlockPage lastBlock;
	private Object ownerA;
	private Object ownerB;
	/**
	 * One-element buffer reused by setChar and charAt, so each call overwrites it.
	 */
	private char[] singleChar;

	public BlockCharBuffer()
	{
		init(DEFAULT_BLOCK_COUNT, DEFAULT_BLOCK_SIZE);
	}

	/**
	 * Factors blockCount into a power-of-two page size in K chars (1 to 64) and a slot count. An
	 * odd value gives blockCount slots of 1K each. For 96, the loop stops at ndx 5 because 96 is
	 * not divisible by 64, so pages are 32K and there are 3 slots.
	 */
	public BlockCharBuffer(int blockCount)
	{
		int count = 1;

		int size;
		if ((blockCount % 2) != 0)
		{
			size = blockCount;
		}
		else
		{
			int ndx = 1;
			for (; ndx < 6; ndx++)
			{
				if ((blockCount % (1 << (ndx + 1))) == 0)
				{
					continue;
				}
				break;
			}

			count = 1 << ndx;

			size = blockCount / count;
		}

		init(size, count);
	}

	@Override
	public int setChar
		//
		(long offset, char c)
		throws DataException
	{
		singleChar[0] = c;
		return (writeRange(offset, singleChar, 0, 1));
	}

	@Override
	public int setChars
		//
		(long offset, char[] charBuffer)
		throws DataException
	{
		return (writeRange(offset, charBuffer, 0, charBuffer.length));
	}

	@Override
	public int writeRange
		//
		(
		long bufferOffset,
		char[] charBuffer,
		int offset,
		int length
	)
		throws DataException
	{
		if (bufferOffset < 0)
		{
			throw new DataException(
				1023,
				"offset can not be negative.");
		}

		if (charBuffer == null)
		{
			throw new DataException(
				1023,
				"buffer can not be null.");
		}

		if (offset < 0 || offset > charBuffer.length)
		{
			throw new DataException(
				1023,
				"invalid bufferOffset.");
		}

		if (length < 0)
		{
			throw new DataException(
				1023,
				"length can not be negative.");
		}

		// A write may begin exactly at the current end, which appends, but not past it, so the
		// stored data never has gaps.
		if (bufferOffset > this.length)
		{
			throw new DataException(
				1023,
				"specified offset extends beyond current end of buffer.");
		}

		pristine = false;

		// Clamps the count to what the source array holds after offset.
		if (length > (charBuffer.length - offset))
		{
			length = charBuffer.length - offset;
		}

		if (length == 0)
		{
			return (0);
		}

		int charsWritten = 0, charsThisCycle;
		boolean error = false;

		// locate first block
		long blockNum = bufferOffset >> blockShift;
		BlockPage block = null;

		while (true)
		{
			// The mask works because blockSize is always a power of two. With 16384-char pages,
			// offset 20000 is block 1 at in-page offset 3616.
			int blockOffset = (int)(bufferOffset & (blockSize - 1));

			charsThisCycle = blockSize - blockOffset;

			// if we don't need the whole block, no need to fetch data
			if (charsThisCycle > length)
			{
				charsThisCycle = length;
			}
			boolean getData = true;

			// Old page contents are not loaded when the whole page will be overwritten, or when
			// the write starts a page that lies entirely past the data end.
			if (charsThisCycle == blockSize
				|| (bufferOffset >= this.length && blockOffset == 0))
			{
				getData = false;
			}

			if (getData == false
				&& (lastIndex == blockNum)
				&& blocks != null
				&& blocks.length < lastIndex
				&& (blocks[(int)lastIndex].blockIndex == blockNum)
				&& (blocks[(int)lastIndex].data.length - blockOffset)
					>= charsThisCycle)
			{
				// can use cache
				block = blocks[(int)lastIndex];
			}
			else
			{
				block = getBlock(blockNum, getData);
			}

			// A null page means the slot held another dirty page and eviction is off. The loop
			// stops and the count is returned negated.
			if (block == null)
			{
				error = true;

				break;
			}

			// Marks the page so getBlock writes it to the backing file before the slot is reused.
			block.dirty = true;

			System.arraycopy(
				charBuffer,
				offset,
				block.data,
				blockOffset,
				charsThisCycle);

			bufferOffset += charsThisCycle;
			length -= charsThisCycle;
			charsWritten += charsThisCycle;

			if (length == 0)
			{
				break;
			}

			// next page
			offset += charsThisCycle;
			blockNum++;
		}

		// Length grows only when the write ran past the old end.
		if (bufferOffset > this.length)
		{
			this.length = bufferOffset;
		}

		int retVal = charsWritten;
		if (error)
		{
			retVal = -charsWritten;
		}

		return (retVal);
	}

	@Override
	public char charAt
		//
		(long offset)
		throws DataException
	{
		// At offset == length, readRange returns 0, so this throws 1016.
		int nchar = readRange(offset, singleChar, 0, 1);

		if (nchar != 1)
		{
			throw new DataException(1016);
		}

		return (singleChar[0]);
	}

	@Override
	public char[] readChars
		//
		(long offset, int length)
		throws DataException
	{
		// Reads are clamped to the data end. With length 10, offset 8 and length 5, the result has
		// 2 chars.
		if ((offset + length) > this.length)
		{
			length = (int)(this.length - offset);
		}

		char[] retVal = new char[length];
		int nchar = readRange(offset, retVal, 0, length);

		if (nchar != length)
		{
			throw new DataException(1016);
		}

		return (retVal);
	}

	@Override
	public int readRange
		//
		(long bufferOffset, char[] chars, int offset, int length)
		throws DataException
	{
		if (bufferOffset < 0)
		{
			throw new DataException(
				1023,
				"offset can not be negative.");
		}

		if (chars == null)
		{
			throw new DataException(
				1023,
				"dataProvider cannot be null");
		}

		if (offset < 0 || offset > chars.length)
		{
			throw new DataException(
				1023,
				"invalid bufferOffset");
		}

		if (length <= 0)
		{
			if (length == 0)
			{
				return (0);
			}

			throw new DataException(
				1023,
				"length can not be negative.");
		}

		if (bufferOffset > this.length)
		{
			throw new DataException(
				1023,
				"specified offset extends beyond current end of buffer.");
		}

		int charsThisCycle;

		// Clamps the request to the stored data, so a read that runs over the end returns fewer
		// chars instead of failing.
		if ((bufferOffset + length) > this.length)
		{
			length = (int)(this.length - bufferOffset);
		}

		if ((offset + length) > chars.length)
		{
			throw new DataException(
				1023,
				"insufficient space in specified buffer");
		}

		int charsRead = 0;

		// locate first block
		long blockNum = bufferOffset >> blockShift;

		BlockPage block = null;

		// With no page in the cached slot, nothing is read and 0 is returned.
		if (blocks == null || blocks[(int)lastIndex] == null)
		{
			return (charsRead);
		}

		while (true)
		{
			int blockOffset = (int)(bufferOffset & (blockSize - 1));

			charsThisCycle = blockSize - blockOffset;

			if (charsThisCycle > length)
			{
				charsThisCycle = length;
			}

			// Reuses the last slot's page when it still holds this block, and skips getBlock.
			if (lastIndex == blockNum
				&& (blocks[(int)lastIndex].blockIndex == blockNum)
				&& (blocks[(int)lastIndex].data.length - blockOffset)
					>= charsThisCycle)
			{
				// can use cache
				block = blocks[(int)lastIndex];
			}
			else
			{
				block = getBlock(blockNum, true);
			}

			System.arraycopy(
				block.data,
				blockOffset,
				chars,
				offset,
				charsThisCycle);

			charsRead += charsThisCycle;

			if ((length -= charsThisCycle) == 0)
			{
				break;
			}

			// next page
			offset += charsThisCycle;
			bufferOffset += charsThisCycle;
			blockNum++;
		}

		return (charsRead);
	}

	@Override
	public InputStream getInputStream()
	{
		return (null);
	}

	@Override
	public OutputStream getOutputStream()
	{
		return (null);
	}

	@Override
	public void clear()
		throws DataException
	{
		length = 0;
		flushB();
		flushA();

		// Pages stay allocated but are marked unassigned and clean, so later getBlock calls
		// reclaim them without writing their old contents.
		for (int ndx = 0; ndx < allocatedBlocks; ndx++)
		{
			BlockPage b = blocks[ndx];

			if (b != null)
			{
				b.reset();
			}
		}

		if (backingFile != null)
		{
			backingFile.setLength(0);
		}

		pristine = true;
	}

	@Override
	public void truncate(long length)
		throws DataException
	{
		this.length = length;

		flushB();
		flushA();

		// Slots from (length / blockSize) + 1 upward are reset. With 16384-char pages and a new
		// length of 20000, resetting starts at slot 2.
		for (
			int ndx = (((int)length) / blockSize) + 1;
			ndx < allocatedBlocks;
			ndx++)
		{
			BlockPage b = blocks[ndx];

			if (b != null)
			{
				b.reset();
			}
		}

		if (backingFile != null)
		{
			// The file holds two bytes per char.
			backingFile.setLength(length * 2);
		}
	}

	@Override
	public void clearAll(boolean destroy)
		throws DataException
	{
		// Without destroy this is a plain clear. With destroy, it also drops every page, closes
		// the file and releases the scratch bytes.
		if (destroy == false)
		{
			clear();

			return;
		}

		length = 0;

		flushB();
		flushA();

		if (backingFile != null)
		{
			try
			{
				backingFile.close();
			}
			catch (IOException ioError)
			{
			}
		}

		if (blocks != null)
		{
			for (int ndx = 0; ndx < allocatedBlocks; ndx++)
			{
				blocks[ndx] = null;
			}
			allocatedBlocks = 0;
			memoryLow = false;
		}

		lastBlock = null;
		lastIndex = 0;
		scratchBytes = null;
	}

	@Override
	public long length()
	{
		return (length);
	}

	/**
	 * Returns the page array for the given block number, loading it from the file if its slot held
	 * another block.
	 */
	public char[] blockData(long index) throws DataException
	{
		return (getBlock(index, true).data);
	}

	/**
	 * With length 40000, 16384-char pages and internalOffset 2, returns 40000 - 32768 = 7232.
	 */
	public long offsetFromEnd(long internalOffset)
	{
		return (length - internalOffset * blockSize);
	}

	private void flushA()
	{
	}

	private void flushB()
	{
	}

	/**
	 * Resets all state and drops the slot table. It allows blockCount slots, with pages of
	 * segmentSize K chars.
	 */
	public void init(int blockCount, int segmentSize)
	{
		blocks = null;
		lastIndex = 0;
		allocatedBlocks = 0;
		maxBlocks = blockCount;
		setBlockSize(segmentSize);
		backingFile = null;
		length = 0;
		ownerA = null;
		ownerB = null;
		canEvict = true;
		pristine = true;
		singleChar = new char[1];
	}

	/**
	 * blockShift becomes the bit length of blockSize minus one, plus 10, so the page is the
	 * largest power of two not above blockSize, times 1024 chars. 32 gives shift 15 (32768 chars),
	 * 24 gives 14, 1 gives 10. A value whose shifts never reach zero falls back to
	 * DEFAULT_BLOCK_SHIFT.
	 */
	private void setBlockSize(int blockSize)
	{
		if (blockSize != DEFAULT_BLOCK_SIZE)
		{
			int ndx;

			for (ndx = 1; ndx < (53 + 1); ndx++)
			{
				if ((blockSize >> ndx) == 0)
				{
					this.blockShift = ndx - 1 + BLOCK_SHIFT_BASE;

					break;
				}
			}

			if (ndx == (53 + 1))
			{
				UtilDebug.printUnless("Invalid block size specified.  "
					+ "Block size is in KBytes and must be a power of 2",
					false);

				blockShift = DEFAULT_BLOCK_SHIFT;
			}
			int acquiredSize = 1 << blockShift;

			UtilDebug.printUnless("Blocksize should be a power of two",
				acquiredSize == (acquiredSize * 1024));

			this.blockSize = acquiredSize;
		}
		else
		{
			this.blockSize = DEFAULT_BLOCK_SIZE << BLOCK_SHIFT_BASE;

			this.blockShift = DEFAULT_BLOCK_SHIFT;
		}
	}

	/**
	 * Block numbers below maxBlocks use their own slot; larger ones wrap. With 128 slots, block
	 * 130 shares slot 2 with block 2, so each evicts the other. The table grows lazily to min(ndx
	 * + 100, maxBlocks) entries.
	 */
	private BlockPage getBlock
		//
		(long wantedBlockNum, boolean getData)
		throws DataException
	{
		long ndx;

		// once memory has run low, any attempt to grow beyond the
		// allocated blocks just wraps around on the blocks already allocated.
		if (memoryLow)
		{
			if (allocatedBlocks == 0)
			{
				throw new OutOfMemoryError();
			}

			ndx = wantedBlockNum % allocatedBlocks;
		}
		else
		{
			if (wantedBlockNum < maxBlocks)
			{
				ndx = wantedBlockNum;
			}
			else
			{
				ndx = wantedBlockNum % maxBlocks;
			}

			if ((blocks == null) || (ndx >= blocks.length))
			{
				BlockPage[] newBlocks = new BlockPage
					[(int)Math.min(ndx + GROWTH_STEP, maxBlocks)];

				if (blocks != null)
				{
					for (int copynum = 0; copynum < blocks.length; copynum++)
					{
						newBlocks[copynum] = blocks[copynum];
					}
				}
				blocks = newBlocks;
			}
		}

		if (blocks == null)
		{
			throw new OutOfMemoryError();
		}
		if (blocks[(int)ndx] == null)
		{
			try
			{
				blocks[(int)ndx] = new BlockPage(blockSize);
				allocatedBlocks++;
			}
			catch (OutOfMemoryError memoryError)
			{
				// If a new page cannot be allocated, later lookups switch to wrapping over the
				// existing pages, and this one is remapped the same way.
				memoryLow = true;

				if (allocatedBlocks == 0)
				{
					throw new OutOfMemoryError();
				}

				ndx = wantedBlockNum % allocatedBlocks;
			}
		}

		BlockPage block = blocks[(int)ndx];

		// The slot holds another block: a dirty occupant is saved first, then the page is claimed
		// and loaded from the file if requested.
		if (block.blockIndex != wantedBlockNum)
		{
			if (block.dirty)
			{
				// do we dare reuse this (dirty) block?

				if (canEvict == false)
				{
					return (null);
				}

				// write the data first
				writeBlock(block);
			}

			// set indexes as necessary
			block.blockIndex = wantedBlockNum;
			block.dirty = false;

			if (getData)
			{
				readBlock(block);
				// A freshly loaded page matches the file, so it is clean.
				block.dirty = false;
			}
		}
		lastIndex = ndx;
		lastBlock = blocks[(int)ndx];

		return (lastBlock);
	}

	private void writeBlock
		//
		(BlockPage block)
		throws DataException
	{
		if (scratchBytes == null)
		{
			scratchBytes = new byte[2 * this.blockSize];
		}
		int count = this.blockSize;
		char[] blockData = block.data;
		int chnum = 0;

		// each char is stored as two bytes, high byte first
		for (
			int bnum = 0;
			count-- > 0;
			chnum += 1
			)
		{
			char ch = blockData[chnum];
			scratchBytes[bnum++] = (byte)(ch >> 8);
			scratchBytes[bnum++] = (byte)ch;

		}

		getBackingFile();

		// The byte position is twice the char position. Block 3 with shift 14 starts at 3 * 16384
		// * 2 = 98304.
		long offset = (block.blockIndex << blockShift) * 2;

		backingFile.write(offset, scratchBytes);
	}

	private void readBlock
		//
		(BlockPage block)
		throws DataException
	{
		if (scratchBytes == null)
		{
			scratchBytes = new byte[2 * this.blockSize];
		}
		getBackingFile();
		long offset = (block.blockIndex << blockShift) * 2;
		backingFile.read(offset, scratchBytes);
		int count = this.blockSize;
		char[] blockData = block.data;
		int chnum = 0;

		// Rebuilds each char from two bytes, high byte first, mirroring writeBlock.
		for (
			int bnum = 0;
			count-- > 0;
			chnum += 1
			)
			blockData[chnum] = (char)
				(((0xFF & scratchBytes[bnum++]) << 8)
					| (0xFF & scratchBytes[bnum++]));
	}

	/**
	 * The temporary file is opened only when a page first has to be written or read.
	 */
	private StorageFile getBackingFile() throws DataException
	{
		if (backingFile == null)
		{
			backingFile = new StorageFile();
			backingFile.open(DEFAULT_TEMP_NAME);
		}
		return (backingFile);
	}

	/**
	 * Each cycle, the codec decodes input bytes into the current page, up to the room left in it,
	 * and getByteCount reports the bytes it took. The loop runs until all input is consumed, and
	 * bytesConsumedAccum[0] totals the bytes. The existing page is loaded when it holds data
	 * (offset < length) or the write starts mid-page.
	 */
	@Override
	public int writeEncoded(
		//
		long offset,
		byte[] bytes,
		int start,
		int bytesLeft,
		ByteToCharCodec blockCodec,
		//
		int[] bytesConsumedAccum)
		//
		throws DataException
	{
		pristine = false;

		if (bytesLeft > (bytes.length - start))
		{
			bytesLeft = bytes.length - start;
		}

		bytesConsumedAccum[0] = 0;

		if (bytesLeft == 0)
		{
			return (0);
		}

		int charsWritten = 0;
		int charsThisCycle;
		boolean error = false;

		// locate first block
		long blockNumToUse = offset >> blockShift;
		BlockPage block = null;

		while (true)
		{
			int blockOffset = (int)(offset & (blockSize - 1));
			int maxCharsThisCycle = blockSize - blockOffset;

			if (lastIndex == blockNumToUse
				&& (lastBlock != null)
				&& (lastBlock.blockIndex == blockNumToUse))
			{
				block = lastBlock;
			}
			else
			{
				block = getBlock(
					blockNumToUse,
					(offset < length() || blockOffset != 0) ? true : false);
			}

			if (block == null)
			{
				error = true;

				break;
			}

			block.dirty = true;

			charsThisCycle = blockCodec.convert(
				bytes,
				start,
				bytesLeft,
				block.data,
				blockOffset,
				maxCharsThisCycle,
				false);

			offset += charsThisCycle;
			charsWritten += charsThisCycle;
			int blockEndPos = blockOffset + charsThisCycle;
			bytesLeft -= blockCodec.getByteCount();
			bytesConsumedAccum[0] += blockCodec.getByteCount();

			if (bytesLeft == 0)
			{
				break;
			}
			//if we have consumed a block worth of chars we should move to the next block
			start += blockCodec.getByteCount();

			// The block advances only when the page was filled. Otherwise the next cycle continues
			// in the same page at the new offset.
			if (blockEndPos == blockSize)
			{
				blockNumToUse++;
			}
		}

		if (offset > length())
		{
			length = offset;
		}

		int retVal = charsWritten;

		if (error == true)
		{
			retVal = -charsWritten;
		}

		return (retVal);
	}

	/**
	 * Encodes stored chars into bytes, page by page. Each cycle converts at most the chars left in
	 * the page and before the data end. It stops when the output space is used up or the data end
	 * is reached. charsYielded[0] totals the chars consumed, and the return value is the byte
	 * count.
	 */
	@Override
	public int readEncoded(
		long offset,
		byte[] bytes,
		int start,
		int bytesLeft,
		CharToByteCodec blockCodec,
		int[] charsYielded)
		throws DataException
	{
		charsYielded[0] = 0;

		if (bytesLeft <= 0)
		{
			if (bytesLeft == 0)
			{
				return (0);
			}
			throw new DataException(
				1023,
				"length can not be negative.");
		}

		int bytesRead = 0;

		// locate first block
		long blockNum = offset >> blockShift;

		BlockPage block = null;

		if (blocks == null || blocks[(int)lastIndex] == null)
		{
			return (bytesRead);
		}

		while (true)
		{
			int blockOffset = (int)(offset & (blockSize - 1));
			// With length 100 and offset 90, at most 10 chars are offered to the codec.
			int bufLen = (int)(length() - offset);
			int blklen = blockSize - blockOffset;

			if (blklen > bufLen)
			{
				blklen = bufLen;
			}

			if ((lastIndex == blockNum
				&& (blocks[(int)lastIndex].blockIndex == blockNum)
				&& (blocks[(int)lastIndex].data.length - blockOffset)
					>= blklen))
			{
				// can use cache
				block = blocks[(int)lastIndex];
			}
			else
			{
				block = getBlock(blockNum, true);
			}

			blockCodec.convert(
				block.data,
				blockOffset,
				blklen,
				bytes,
				start,
				bytesLeft,
				false);

			bytesRead += blockCodec.getByteCount();
			bytesLeft -= blockCodec.getByteCount();
			charsYielded[0] += blockCodec.getCharCount();
			start += blockCodec.getByteCount();
			offset += blockCodec.getCharCount();

			if ((bytesLeft == 0) || offset == length())
			{
				break;
			}
			// if we have not yet filled the buffer, and
			// we have consumed the block that we started with
			// move to the next
			if (blockOffset + blockCodec.getCharCount() == blockSize)
			{
				blockNum++;
			}
		}

		return (bytesRead);
	}

	//////////////////////////////
	// internal indirection types

	private static class BlockPage
	{
		char[] data;
		/**
		 * -1 means the page is not assigned to any block.
		 */
		long blockIndex;
		/**
		 * True when the page differs from what the backing file holds for its block.
		 */
		boolean dirty;

		BlockPage(int blockSize)
		{
			data = new char[blockSize];
			blockIndex = -1;
		}

		/**
		 * Makes the page look unassigned without clearing its chars.
		 */
		void reset()
		{
			blockIndex = -1;
			dirty = false;
		}
	}
}
