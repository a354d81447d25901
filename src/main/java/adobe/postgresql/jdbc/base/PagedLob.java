/*
 * Holds a character clob in fixed-size blocks of chars, cached in a slot table, and moves blocks
 * to a temporary StorageFile at two bytes per character. A 0-based position p lives in block
 * p>>blockShift at offset p&(blockSize-1). Every read and write goes through getBlock, which maps
 * a block index to a slot. When that slot holds a different block, getBlock writes it to the file
 * if it is dirty and can reload the requested block from the file. The write methods grow length.
 * The inner Reader and Writer keep their own positions and go through readChars and writeChars2,
 * and only one of each is open at a time.
 */
package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.ByteToCharCodec;
import adobe.postgresql.util.DataException;
import adobe.postgresql.util.Encoding;
import adobe.postgresql.util.StorageFile;
import adobe.postgresql.util.UtilDataProvider;
import adobe.postgresql.util.UtilDebug;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.sql.SQLException;

public class PagedLob extends BaseClob 
{
    private static String footprint = "$Revision$";
    
    /**
     * Slot table, created and grown by getBlock up to maxBlocks entries. Once the table is full,
     * block indexes wrap onto slots modulo maxBlocks.
     */
    private Block [] blocks;
    /**
     * Slot returned by the latest getBlock, which readChars and charAt check first so they can
     * skip getBlock.
     */
    private long lastSlot;
    /**
     * Number of Block objects allocated so far. After an allocation failure it is the modulus that
     * getBlock uses.
     */
    private long blockCount;
    /**
     * Upper bound on the size of the slot table.
     */
    private long maxBlocks;
    /**
     * Block size in characters, always a power of two (set by setBlockSize), so offsets inside a
     * block can be found with a mask.
     */
    private int blockSize;
    private long blockShift;
    private static class Block
    {
        char [] chars;
        long index;
        boolean dirty;
        
        Block(int length) 
        {
            chars = new char[length];
            index = -1;
        }
        
        void reset() 
        {
            index = -1;
            dirty = false;
        }
    }
    
    /**
     * Starts at 1. addRef raises it, and close lowers it and releases the storage only when it
     * reaches 0.
     */
    protected int refCount = 1;
    private StorageFile store;
    private byte [] byteBuf;
    private Reader reader;
    private Writer writer;
    /**
     * Logical length in characters. Writes at or past the end raise it, and truncate and release
     * set it.
     */
    long length;
    
    /**
     * When false, getBlock returns null instead of writing out a dirty block, and the write
     * methods then return negative counts.
     */
    boolean mayEvict;
    /**
     * Set after a Block allocation fails. getBlock then maps block indexes modulo blockCount and
     * stops growing the table.
     */
    boolean memoryLimited;
    
    /**
     * Two-character scratch buffer used by writeFrom, allocated on first use.
     */
    private char [] charBuf;
    
    
    static final int DEFAULT_BLOCK_COUNT = 128;
    /**
     * 16 KB gives 16*1024 = 16384 characters per block, which is 2^14 and matches
     * DEFAULT_BLOCK_SHIFT.
     */
    static final int DEFAULT_BLOCK_SIZE = 16; // in KBytes
    static final int DEFAULT_BLOCK_SHIFT = 14;
    
    static final String STORE_NAME = "ddtb";
    
    static final int DEFAULT_TABLE_SIZE = 64;
    
    /**
     * Added to the log2 of a size in KBytes to get the shift in characters, because 1<<10 is 1024.
     */
    static final int SHIFT_OFFSET = 10;
    
    
    /**
     * When the table must grow to reach slot index, it grows to index+100 entries, capped at
     * maxBlocks.
     */
    static final int TABLE_GROWTH = 100;
    
    
    /**
     * Modes for release. MODE_RESET also frees the block memory. MODE_DISCARD closes and drops the
     * store. MODE_TRUNCATE only empties the store and keeps it open.
     */
    public static final int MODE_RESET = 0;
    public static final int MODE_DISCARD = 1;
    public static final int MODE_TRUNCATE = 2;
    
    public PagedLob(BaseExceptions exceptions)
    {
        super(exceptions);
        this.initBlocks(DEFAULT_BLOCK_COUNT, DEFAULT_BLOCK_SIZE);
    }
    public PagedLob(int maxMemory, BaseExceptions exceptions)
    {
        super(exceptions);
        // The memory figure is halved before it is split into a block size, in KBytes, and a block
        // count.
        maxMemory /= 2;
        int blockSize = 1, blockCount = 0;
        // An odd figure cannot be split into power-of-two blocks of 2 or more, so it becomes that
        // many blocks of size 1: 3 gives 3 blocks of 1.
        if ((maxMemory%2)!=0)
        {
            blockCount = maxMemory;
            blockSize = 1;
        }
        else
        {
            // Finds the largest power of two that divides the figure, capped at 64. For maxMemory
            // 200, the halved value is 100: 100%4 is 0 and 100%8 is 4, so blockSize is 4 and
            // blockCount is 25. For 256, the halved value is 128, the loop runs to i=6, and the
            // result is 2 blocks of 64.
            int i = 1;
            for (; i < 6; i++)
                if (maxMemory%(1<<(i+1))!=0)
                    break;
            blockSize = 1<<i;
            blockCount = maxMemory/blockSize;
        }
        this.initBlocks(blockCount, blockSize);
    }
    public PagedLob(int maxBlocks, int blockSize, BaseExceptions exceptions)
    {
        super(exceptions);
        this.initBlocks(maxBlocks, blockSize);
    }
    
    @Override
    public int readChars(char[] cbuf, int off, long pos, int len) throws SQLException
    {
        // Converts the 1-based JDBC position to the 0-based position used inside this class.
        return this.readChars(pos-1, cbuf, off, len);
    }

    
    @Override
    public int writeChars(long pos, char[] chars, int off, int len) throws SQLException
    {
        return this.writeChars2(pos-1, chars, off, len);
    }

    
    // Decodes bytes into the blocks; initialBytes[0] receives the number of bytes consumed.
    public int writeEncoded(long offset, byte [] byteBuffer, int bufferOffset, 
            int length, ByteToCharCodec codec, int [] initialBytes) throws SQLException
    {
        // Clamps the byte count to what the array holds after bufferOffset.
        if (length > (byteBuffer.length - bufferOffset))
            length = byteBuffer.length - bufferOffset;
        initialBytes[0] = 0;
        if (length == 0)
            return 0;
        // The index is kept across passes and moves on only when a pass fills the current block to
        // its end.
        long blockIndex = offset >> blockShift;
        
        Block block = null;
        int result = 0;
        boolean failed = false;
        while (true)
        {
            int index = (int)(offset & (this.blockSize-1));
            int spare = this.blockSize - index;

            // The block is reloaded from the store only when the write starts inside existing
            // data, so characters around the decoded run are kept.
            if (null == (block = this.getBlock(blockIndex, offset < this.length)))
            {
                // could not get the block;
                failed = true;
                break;
            }
            block.dirty = true;
            int count;
            try {
                // The codec decodes into at most the spare room left in the block. count is the
                // number of characters produced, and getBytesConsumed gives the bytes used, which
                // can differ for multi-byte encodings.
                count = codec.decode(byteBuffer, bufferOffset, length, block.chars, index, spare, false);
            } catch (DataException e) {
                throw this.exceptions.translateException(e);
            }
            offset += count;
            index += count;
            result += count;
            length -= codec.getBytesConsumed();
            // The caller gets the total bytes consumed through this one-element array, so it can
            // tell how far into byteBuffer decoding got.
            initialBytes[0] += codec.getBytesConsumed();
            if (length == 0)
                break;
            bufferOffset += codec.getBytesConsumed();
            if (index == this.blockSize)
                blockIndex++;
        }
        if (offset > this.length)
        {
            this.length = offset;
        }
        // A negative result means getBlock refused a block after that many characters were
        // decoded.
        return failed ? -result : result;
    }        
    @Override
    public long length() throws SQLException 
    {
        return length;
    }

    @Override
    public boolean hasKnownLength() 
    {
        return false;
    }

    @Override
    public void close() throws SQLException 
    {
        // Callers that called addRef each share this lob, so only the last close discards the
        // storage and resets the blocks.
        if (--refCount == 0) // only totally close when all are done
            this.release(MODE_DISCARD);
    }

    
    @Override
    public boolean supportsSearch() 
    {
        return true;
    }
    
    public int getRefCount()
    {
        return refCount;
    }
    
    public void addRef()
    {
        refCount++;
    }
    
    @Override
    public long findString(String pattern, long start) throws SQLException           
    {    
        // Same matching scheme as the byte-based clob search, but on 0-based character positions
        // read through charAt. current never reaches length when charAt is called, so reads stay
        // inside the data.
        long length = this.length;
        long current = start-1;
        long patternLength = pattern.length();
        long i = 0;
        long start2 = current;
        while (i < patternLength)
        {
            if (current == length)
                return -1;
            char c = pattern.charAt((int)i++);
            char c1 = this.charAt(current++);
            if (c != c1)
            {
                i = 0;
                char c0 = pattern.charAt((int)i++);
                for (current = start2+1; ; )
                {
                    if (current >= length)
                        return -1;
                    char c2 = this.charAt(current++);
                    if (c0 == c2)
                        break;
                }
                start2 = current-1;
            }
        }
        // Converts the 0-based start of the match back to a 1-based position.
        return start2+1;
    }

    /**
     * Resets the bookkeeping without closing any existing store, reader or writer. The table
     * itself is built lazily by getBlock.
     */
    public void initBlocks(int maxBlocks, int blockSize) 
    {
        this.blocks = null;
        this.lastSlot = 0;
        this.blockCount = 0;
        this.maxBlocks = maxBlocks;
        this.setBlockSize(blockSize);
        this.store = null;
        this.length = 0;
        this.reader = null;
        this.writer = null;
        this.mayEvict = true;
    }
    
    public void setMayEvict(boolean mayEvict)
    {
        this.mayEvict = mayEvict;
    }

    public int setChars(long pos, char[] chars) throws SQLException 
    {
        return this.writeChars2(pos, chars, 0, chars.length);
    }

    public void readFrom(Reader reader) throws SQLException
    {
        int r = 0;
        int spare = 0;
        // Appends at the current end. Each read targets the room left in the current block, and
        // the next block is taken only when a read fills that room exactly.
        long blockIndex = this.length >> blockShift;
        int index = (int)(length & (this.blockSize - 1));
        // Blocks are obtained without reloading from the store.
        Block block = this.getBlock(blockIndex, false);
        do
        {
            spare = this.blockSize - index;
            try {
                r = reader.read(block.chars, index, spare);
                block.dirty = true;
            } catch (java.io.IOException ioe) { 
                throw this.exceptions.translateException(ioe);
            }
            if (r != -1)
            {
                this.length += r;
                if (r == spare) // This block is complete
                {
                    blockIndex++;
                    index = 0;
                    block = this.getBlock(blockIndex, false);
                }
                else
                    index += r;
            }
        } while (r != -1);
    }
    // Fills this lob from a data provider, converting the bytes with 'encoding'
    public void fillFrom(UtilDataProvider source, Encoding encoding, int remaining, byte [] buffer) throws SQLException {
        // Rejected unless the encoding has a fixed number of bytes per character, because
        // writeBytes counts characters as bytes/getBytesPerChar.
        if (!encoding.isFixedWidth())
            throw this.exceptions.createWithArgs(6069,
                    new String [] {"transliterator"});
        // Default chunk is one block's worth of two-byte data. With 16384-character blocks, 50000
        // bytes are read as 32768 and then 17232.
        if (buffer == null) // only allocate this if caller has not
            buffer = new byte [blockSize*2];
            
        while (remaining > 0) {
            int count;
            if (remaining > buffer.length)
                count = buffer.length;
            else
                count = remaining;
            try {
                source.readBytes(buffer, 0, count);
            } catch (DataException e) {
                throw this.exceptions.translateException(e);
            }
            // Each chunk is decoded and appended at the current length.
            this.writeBytes(buffer, count, encoding);
            remaining -= count;
        }
    }
    
    
    public void appendChars(char [] chars, int offset, int length) throws SQLException
    {
        writeChars2(this.length, chars, offset, length);
    }
    
    private void writeBytes(byte [] buffer, int remaining, Encoding encoding) throws SQLException
    {
        final int elementSize = encoding.getBytesPerChar();
        // Bytes that do not form a whole element at the end of the chunk are not decoded.
        int elements = remaining/elementSize;
        int startByte = 0;
        while (elements > 0)
        {
            long blockIndex = this.length >> blockShift;
            int index = (int)(this.length & (this.blockSize - 1));
            Block block = this.getBlock(blockIndex, false);
            int available = this.blockSize - index;
            // Each pass decodes no more characters than fit in the rest of the current block, then
            // recomputes the block from the new length.
            int count = available < elements ? available : elements;
            int byteCount = count*elementSize;
            try {
                encoding.decode(buffer, startByte, byteCount, block.chars, index);
                block.dirty = true;
            } catch (DataException e) {
                throw this.exceptions.translateException(e);
            }
            this.length += count;
            elements -= count;
            startByte += byteCount;
        }
    }
    public int writeChars2(long offset, char [] chars, int bufferOffset, 
            int length) throws SQLException
    {
        if (offset < 0)
            throw this.exceptions.createWithArgs(
                    6069, new String [] {"offset"});
        if (chars == null)
            throw this.exceptions.createWithArgs(
                    6069, new String [] {"buffer"});
        if (bufferOffset < 0 || bufferOffset > chars.length)
            throw this.exceptions.createWithArgs(
                    6069, new String [] {"bufferOffset"});
        if (length < 0)
            throw this.exceptions.createWithArgs(
                    6069, new String [] {"length"});
        // Writing may start at the current end to append, but not beyond it, so the lob never has
        // gaps.
        if (offset > this.length)
            throw this.exceptions.createWithArgs(
                    6069, new String [] {"offset"});
        if (length > (chars.length - bufferOffset))
            length = chars.length - bufferOffset;
        if (length == 0)
            return 0;
        long blockIndex = offset >> blockShift;
        
        Block block = null;
        int result = 0;
        boolean failed = false;
        while (true)
        {
            int index = (int)(offset & (this.blockSize-1));
            int spare = this.blockSize - index;
            if (spare > length)
                spare = length;
            // The old contents are loaded from the store unless this pass overwrites the whole
            // block, or starts a fresh block at or past the end. For 16384-character blocks, a
            // 20000-character write at 0 into an empty lob fills block 0 whole, then starts block
            // 1 at index 0 past the end, so nothing is read.
            if (null == (block = this.getBlock(blockIndex, 
                    !(spare == blockSize || (offset >= this.length && index == 0)))))
            {
                // could not get the block;
                failed = true;
                break;
            }
            block.dirty = true;
            System.arraycopy(chars, bufferOffset, block.chars, index, spare);
            offset += spare;
            index += spare;
            result += spare;
            length -= spare;
            if (length == 0)
                break;
            bufferOffset += spare;
            blockIndex++;
        }
        if (offset > this.length)
        {
            this.length = offset;
        }
        // On failure, returns minus the number of characters already written, which PagedLobWriter
        // relies on.
        return failed ? -result : result;
    }

    public int writeFrom(long offset, Reader reader) throws SQLException 
    {
        if (offset < 0)
            throw this.exceptions.createWithArgs(
                    6069, new String [] {"offset"});
        if (offset > this.length)
            throw this.exceptions.createWithArgs(
                    6069, new String [] {"offset"});
        int r = 0;
        int result = 0;
        long blockIndex = offset >> blockShift;
        Block block = null;
        boolean failed = false;
        do {
            int index = (int)(offset & (this.blockSize-1));
            int spare = this.blockSize - index;
            // Unlike writeChars2, the whole block is never assumed to be overwritten, because the
            // amount still to come is unknown.
            boolean fetch = !(offset >= this.length && index == 0);
            // One or two characters are read before any block is touched. A reader that is already
            // at its end then returns without creating a block, and the two-character read keeps a
            // surrogate pair together.
            if (this.charBuf == null)
                this.charBuf = new char [2];// big enough for a high-surrogate pair
            int size = 0;
            try {
                // Never asks for more characters than the block has room for.
                size = reader.read(this.charBuf, 0, spare < 2 ? spare : 2);
            } catch (java.io.IOException ioe) {
                throw this.exceptions.translateException(ioe);
            }
            if (-1 == size)
                break;
            if (null == (block = this.getBlock(blockIndex, fetch)))
            {
                failed = true;
                break;
            }
            block.chars[index++] = this.charBuf[0];
            if (size == 2)
                block.chars[index++] = this.charBuf[1];
            spare = spare-size;
            offset += size;
            result += size;
            block.dirty = true;
            // Fills the rest of the block straight from the reader. On end of input it sets length
            // and returns, so the code after the outer loop runs only on a -1 from the first read
            // or a refused block.
            do
            {
                try {
                    r = reader.read(block.chars, index, spare);
                } catch (IOException ioe) {
                    throw this.exceptions.translateException(ioe);
                }
                if (r == -1)
                {
                    if (offset > this.length)
                    {
                        this.length = offset;
                    }
                    return result;
                }
                index += r;
                spare -= r;
                offset += r;
                result += r;
            }
            while (spare > 0);
            blockIndex++;
        } while (true);
        if (offset > this.length)
        {
            this.length = offset;
        }
        return failed ? -result : result;
    }
    
    public char [] copyChars(long pos, int length) throws SQLException
    {
        // A request past the end is shortened to the characters that exist. A short read from
        // readChars is reported as error 1016.
        if (pos+length > this.length)
            length = (int)(this.length-pos);
        char [] result = new char[length];
        if (length != this.readChars(pos, result, 0, length))
            throw this.exceptions.createByCode(1016);
        return result;
    }
    public int readChars(long pos, char[] cbuf, int off, int len) throws SQLException
    {
        if (pos < 0)
            throw this.exceptions.createWithArgs(
                    6069, new String [] {"offset"});
        if (cbuf == null)
            throw this.exceptions.createWithArgs(
                    6069, new String [] {"buffer"});
        if (off < 0 || off > cbuf.length)
            throw this.exceptions.createWithArgs(
                    6069, new String [] {"bufferOffset"});
        // A zero length returns 0 before any position checks, and a negative length is rejected.
        if (len  <= 0)
            if (len == 0)
                return 0;
            else
                throw this.exceptions.createWithArgs(
                    6069, new String [] {"length"});
        if (pos > this.length)
            throw this.exceptions.createWithArgs(
                    6069, new String [] {"offset"});
        // The count is clamped to the data that exists, and the clamped count must still fit in
        // cbuf after off.
        if (pos+len > this.length)
            len = (int)(this.length-pos);
        if (off+len > cbuf.length)
            throw this.exceptions.createWithArgs(
                    6069, new String [] {"bufferOffset"});
        
        long blockIndex = pos >> blockShift;
        Block block = null;
        int result = 0;
        // With no table, or with an empty slot from the last getBlock, the loop is skipped and 0
        // is returned.
        if (this.blocks != null && this.blocks[(int)this.lastSlot] != null)
        {
            while (true)
            {
                int index = (int)(pos & (this.blockSize-1));
                int spare = this.blockSize - index;
                if (spare > len)
                    spare = len;
                // Fast path: reuses the last slot without calling getBlock when both the slot
                // number and the block it holds equal blockIndex.
                if (this.lastSlot == blockIndex && 
                        this.blocks[(int)this.lastSlot].index == blockIndex &&
                        this.blocks[(int)this.lastSlot].chars.length-index >= spare)
                    block = this.blocks[(int)this.lastSlot];
                else
                    block = this.getBlock(blockIndex, true);
                // A null block stops the copy, and the characters copied so far are returned.
                if (block == null)
                    break;
                System.arraycopy(block.chars, index, cbuf, off, spare);
                result += spare;
                len -= spare;
                if (len == 0)
                    break;
                off += spare;
                pos += spare;
                blockIndex++;
            }
        }
        return result;
    }

    private char charAt(long pos) throws SQLException 
    {
        // Has no bounds checks of its own and relies on findString keeping pos below length.
        long blockIndex = pos >> blockShift;
        int index = (int)(pos & (this.blockSize-1));
        Block block = null;
        if (this.lastSlot == blockIndex && 
                this.blocks[(int)this.lastSlot].index == blockIndex)
            block = this.blocks[(int)this.lastSlot];
        else
            block = this.getBlock(blockIndex, true);
        return block.chars[index];
    }
    public Reader getReader()
    {
        // Any earlier reader is closed first, so it throws on later use, and the new reader starts
        // at position 0.
        this.closeReader();
        return this.reader = new PagedLobReader();
    }
    public Writer getWriter()
    {
        this.closeWriter();
        return this.writer = new PagedLobWriter();
    }
    @Override
    public void truncate(long length) throws SQLException
    {
        this.length = length;
        this.closeReader();
        this.closeWriter();
        // Rounds up to the first block lying wholly past the new end. For 16384-character blocks
        // and length 20000, (20000+16383)>>14 is 2. Blocks 2 and up are reset, and block 1 keeps
        // its characters past the end.
        int blockIndex = (int)((length+this.blockSize-1) >> blockShift);
        for (int i = 0; i < this.blockCount; i++)
        {
            Block block = this.blocks[i];
            if (block != null && block.index >= blockIndex)
            {
                block.reset();
            }
        }
        if (this.store != null)
            try {
                // The file holds two bytes per char.
                this.store.truncate(length * 2);
            } catch (DataException e) {
                throw this.exceptions.translateException(e);
            }
    }
    public void release(int mode) throws SQLException 
    {
        // Length goes to 0 in every mode, and any open reader or writer is closed.
        this.length = 0;
        this.closeReader();
        this.closeWriter();
        if (this.store != null)
        {
            if (mode == MODE_TRUNCATE) 
            {
                try {
                    store.truncate(0);
                } catch (DataException e) {
                    throw this.exceptions.translateException(e);
                }
            }
            else
            {   
                // Errors from closing are ignored, and the store is dropped so getStore opens a
                // new one later.
                try {
                    this.store.close();
                } catch (java.io.IOException e) {}
                this.store = null;
            }
        }
        // MODE_RESET frees the blocks and the byte buffer. The other modes keep the Block objects
        // allocated and only mark them empty.
        if (mode == MODE_RESET)
        {
            if (this.blocks != null)
            {
                for (int i = 0; i < this.blockCount; i++)
                    this.blocks[i] = null;
                this.blockCount = 0;
                this.memoryLimited = false;
            }
            this.byteBuf = null; // release this immediately.
        }
        else
        {
            for (int i = 0; i < this.blockCount; i++)
            {
                Block block = this.blocks[i];
                if (block != null)
                {
                    block.reset();
                }
            }
        }
    }
    /**
     * The argument is in KBytes. i ends as the bit length, so the shift is floor(log2)+10. For 4:
     * 4>>3 is the first zero, so i is 3, the shift is 12 and the block is 4096 characters, which
     * passes the assertion. For 3, the shift is 11 and the block is 2048, so the assertion fails
     * because 2048 is not 3072.
     */
    private void setBlockSize(int blockSize)
    {
        if (blockSize != DEFAULT_BLOCK_SIZE)
        {
            int i = 1;
            for (; i < 54; i++)
                if (blockSize>>i == 0)
                    break;
            if (i == 54)
            {
                UtilDebug.assertTrue(
                        "Invalid block size specified.  Block size is in KBytes and must be a power of 2", false);
                this.blockShift = DEFAULT_BLOCK_SHIFT;
            }
            else
                this.blockShift = i-1+SHIFT_OFFSET;
            this.blockSize = 1 << this.blockShift;
            UtilDebug.assertTrue(
                    "Blocksize should be a power of two",(this.blockSize == blockSize*1024));
        }
        else
        {
            this.blockSize = DEFAULT_BLOCK_SIZE*1024; 
            this.blockShift = DEFAULT_BLOCK_SHIFT;
        }
    }
    // Returns null when a dirty block would have to be evicted and eviction is not allowed.
    private Block getBlock(long blockIndex, boolean fill) throws SQLException 
    {
        long index = 0;
        if (this.memoryLimited)
        {
            if (this.blockCount == 0)
                throw new OutOfMemoryError();
            index = blockIndex%this.blockCount;
        }
        else
        {
            // Until the table reaches maxBlocks, block n uses slot n. After that, indexes wrap:
            // with maxBlocks 128, block 130 uses slot 2.
            if (blockIndex < this.maxBlocks)
                index = blockIndex;  // translate this to an index
            else
                index = blockIndex%this.maxBlocks;
            if ((this.blocks == null) || (index >= this.blocks.length))
            {
                // We need to expand.
                Block [] newBlocks = new Block [(int)Math.min(index+TABLE_GROWTH, this.maxBlocks)];
                if (this.blocks != null)
                {
                    for (int i = 0; i < this.blocks.length; i++)
                        newBlocks[i] = this.blocks[i];
                }
                this.blocks = newBlocks;
            }
        }
        if (this.blocks == null)
        {
            throw new OutOfMemoryError();
        }
        if (this.blocks[(int)index] == null)
        {
            try 
            {
                this.blocks[(int)index] = new Block(this.blockSize);
                this.blockCount++;
            }
            catch (OutOfMemoryError oome)
            {
                // Allocation failed, so from now on blocks are spread over the slots already
                // allocated, modulo blockCount.
                this.memoryLimited = true;
                if (this.blockCount == 0)
                    throw new OutOfMemoryError(); 
                index = blockIndex%this.blockCount;
            }
        }
        Block block = this.blocks[(int)index];
        // The slot holds another block, or none. The old block is saved if changed, and the slot
        // is taken over by the requested block.
        if (block.index != blockIndex)
        {
            if (block.dirty)
            {
                if (!this.mayEvict)
                    return null;
                try {
                    this.writeBlock(block);
                } catch (DataException e){ 
                    throw this.exceptions.translateException(e);
                }
            }
            block.index = blockIndex;
            block.dirty = false;
            // Callers pass fill=false when they are about to overwrite the block, which avoids a
            // read from the store.
            if (fill)
            {
                try {
                    this.readBlock(block);
                } catch (DataException e) {
                    throw this.exceptions.translateException(e);
                }
                block.dirty = false;
            }
        }
        // Recorded so the fast paths in readChars and charAt can skip this method next time.
        this.lastSlot = index;
        return this.blocks[(int)index]; 
    }
    private StorageFile getStore() throws DataException
    {
        // The temporary file is opened only when a block is first written to or read from the
        // store.
        if (this.store == null)
        {
            this.store = new StorageFile();
            this.store.open(STORE_NAME);
        }
        return this.store;
    }
    
    /**
     * Serializes all blockSize characters, high byte first, into a byte buffer shared with
     * readBlock.
     */
    private void writeBlock(Block block) throws DataException
    {
        if (this.byteBuf == null)
        {
            this.byteBuf = new byte[blockSize*2];
        }
        int length = blockSize;
        char [] chars = block.chars;
        byte [] destination = this.byteBuf;
        int from = 0;
        int to = 0;
        
        while (length-- > 0)
        {
            char c = chars[from++];
            destination[to++] = (byte)(c >> 8);
            destination[to++] = (byte)c;
        }
        this.getStore();
        // Byte offset in the file is block number times block size times 2: block 3 of 16384
        // characters starts at 98304.
        long filePos = ((block.index << this.blockShift)*2);
        this.store.write(filePos, byteBuf);
    }
    
    /**
     * Reads the block's bytes from the same offset writeBlock uses and rebuilds each character
     * from its high and low bytes.
     */
    private void readBlock(Block block) throws DataException
    {
        if (this.byteBuf == null)
        {
            this.byteBuf = new byte[blockSize*2];
        }
        this.getStore();
        long filePos = ((block.index << this.blockShift)*2);
        this.store.read(filePos, byteBuf);

        int length = blockSize;
        char [] chars = block.chars;
        byte [] source = this.byteBuf;
        int from = 0;
        int to = 0;
        
        while (length-- > 0)
        {
            byte c2 = source[from++];
            byte c1 = source[from++];
            chars[to++] = (char)((c2 & 0xFF)<<8 | (c1 & 0xFF));
        }
    }
    
    private void closeReader()
    {
        if (this.reader != null)
        {
            // The field is cleared only when close succeeds, and an IOException is ignored.
            try {
                this.reader.close();
                this.reader = null;
            } catch (java.io.IOException ioe) {}
        }
    }
    private void closeWriter()
    {
        if (this.writer != null)
        {
            try {
                this.writer.close();
                this.writer = null;
            } catch (java.io.IOException ioe) {}
        }
    }
    /**
     * Writer that starts at position 0 and advances by the characters written. A position of -1
     * marks it closed, and writes and flushes then fail with the message for code 6009.
     */
    private class PagedLobWriter extends Writer
    {
        private long position;
        public PagedLobWriter()
        {
        }
        @Override
        public void write(char[] cbuf, int off, int len) throws IOException 
        {
            if (this.position == -1)
                throw new IOException(exceptions.createByCode(
                        6009).getMessage());
            int i = 0;
            try {
                i = writeChars2(this.position, cbuf, off, len);
                // A negative count means the write stopped partway. Subtracting it moves the
                // position past the characters that did get written before the IOException is
                // thrown.
                if (i < 0)
                {
                    this.position -= i;
                    throw new IOException("Unable to obtain a block for writing");
                }
                this.position += i;
            } catch (SQLException se) {
                throw new IOException(se.getMessage());
            }
        }

        @Override
        public void flush() throws IOException 
        {
            if (this.position == -1)
                throw new IOException(exceptions.createByCode(
                        6009).getMessage());
        }

        @Override
        public void close() throws IOException 
        {
            this.position = -1;
        }
        
    }
    /**
     * Reader that starts at position 0, reports -1 once its position reaches the lob's current
     * length, and is marked closed by a position of -1.
     */
    private class PagedLobReader extends Reader
    {
        private long position;
        
        public PagedLobReader()
        {
        }
        
        @Override
        public int read(char[] cbuf, int off, int len) throws IOException
        {
            if (this.position == -1)
                throw new IOException(exceptions.createByCode(
                        6009).getMessage());
            if (this.position == length)
                return -1;
            int i = -1;
            try {
                // readChars clamps the request to the remaining data, so the position never passes
                // length.
                i = readChars(this.position, cbuf, off, len);
                this.position += i;
            } catch (SQLException se) {
                throw new IOException(se.getMessage());
            }
            return i;
        }
        
        @Override
        public void close() throws IOException 
        {
            this.position = -1;
        }
        
    }
}
