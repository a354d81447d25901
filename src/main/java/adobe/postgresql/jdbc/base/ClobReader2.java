/*
 * Keeps a clob's characters in a UtilTempBuffer at two bytes per character, and serves reads,
 * writes, truncation, length and search from that buffer. Character position p, counted from 1,
 * maps to byte offset (p-1)*2, so position 3 starts at byte 4. One constructor wraps an existing
 * buffer. The other copies a whole Reader into a new ByteArrayBuffer. Length is always half the
 * buffer's byte length, and close releases the buffer.
 */
package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.ByteArrayBuffer;
import adobe.postgresql.util.DataException;
import adobe.postgresql.util.StreamUtil;
import adobe.postgresql.util.UtilTempBuffer;

import java.io.Reader;
import java.sql.SQLException;

// Character oriented clob on top of a byte oriented random access buffer.
// Each character is stored as two bytes, high byte first.
public class ClobReader2 extends BaseClob
{
    private static String footprint = "$Revision$";
    private UtilTempBuffer buffer;
    
    public ClobReader2(BaseExceptions exceptions, UtilTempBuffer buffer) throws SQLException
    {
        super(exceptions);
        this.buffer = buffer;
    }

    public ClobReader2(BaseExceptions exceptions, Reader reader) throws SQLException
    {
        super(exceptions);
		try
		{
	        buffer = new ByteArrayBuffer(2, 16);
	        final int chunkLength = 1024;
	        char [] chunk = new char [chunkLength];
	        byte [] byteChunk = new byte [chunkLength*2];
	        long index = 0;
	        // Reads until the reader returns -1. Each chunk of count characters becomes 2*count
	        // bytes, written at the running byte offset: a 3-character chunk writes 6 bytes and
	        // moves index from 0 to 6.
	        for (int count = reader.read(chunk); count != -1; count = reader.read(chunk))
	        {
	            int pos = 0;
	            for (int i = 0; i < count; i++)
	            {
	                // Puts the high byte first, so the character 0x1234 is stored as 0x12 then
	                // 0x34; findString and readChars rebuild characters in the same order.
	                byteChunk[pos++] = (byte) ((chunk[i])>>>8 & 0xFF);
	                byteChunk[pos++] = (byte) ((chunk[i])>>>0 & 0xFF);
	            }
	            buffer.write(index, byteChunk, 0, pos);
	            index += pos;
	        }
		}
		catch(Exception e)
		{
			// Every failure, including an IOException from the reader, is turned into an
			// SQLException by translateException.
			throw exceptions.translateException(e);
		}
    }
    
    @Override
    public boolean supportsSearch() 
    {
        return true;
    }

    // Naive search that compares the pattern with the two-byte encoded characters.
    @Override
    public long findString(String pattern, long start) throws SQLException 
    {    
        // From here on, positions and lengths are byte offsets, and start is converted from
        // 1-based character positions; patternLength stays in characters.
        long length = length()*2;
        long current = (start-1)*2;
        long patternLength = pattern.length();
        long i = 0;
        long start2 = current;
        byte [] bytecodes = new byte [2];
		try
		{
		    // i counts how many pattern characters have matched from start2. On a mismatch, the
		    // inner loop scans forward from the character after start2 for the first pattern
		    // character, and matching resumes there with i already at 1.
		    while (i < patternLength)
		    {   
		        // The text ended before the whole pattern matched.
		        if (current == length)
		            return -1;
		        char c = pattern.charAt((int)i++);
		        buffer.read(current, bytecodes, 0, 2);
		        current = current + 2;
		        char c1 = (char)(((bytecodes[0] & 0xFF)<<8) + ((bytecodes[1] & 0xFF)<< 0));
		        if (c != c1)
		        {
		            i = 0;
		            char c0 = pattern.charAt((int)i++);
		            for (current = start2+2; ; )
		            {
		                if (current >= length)
		                    return -1;
			            buffer.read(current, bytecodes, 0, 2);
			            current = current + 2;
		                char c2 = (char)(((bytecodes[0] & 0xFF)<<8) + ((bytecodes[1] & 0xFF)<< 0));
	                    if (c0 == c2)
		                    break;
		            }
		            start2 = current-2;
		        }
		    }
		}
		catch(Exception e)
		{
			throw exceptions.translateException(e);
		}
        // Converts the byte offset of the match back to a 1-based character position: byte 4 gives
        // position 3.
        return start2/2+1;
    }

    @Override
    public int readChars(char[] cbuf, int off, long pos, int len) throws SQLException
    {
		try
		{
	        byte [] bytecodes = new byte [len*2];
	        // Near the end, copied can be less than len*2; only whole two-byte pairs are decoded,
	        // and the count is returned in characters.
	        int copied = buffer.read((pos-1)*2, bytecodes, 0, len*2);
	        int k = 0;
	        for (int i = 0; i < copied; i += 2)
	            cbuf[off++] = (char)(((bytecodes[k++] & 0xFF)<<8) | (bytecodes[k++] & 0xFF));
	        return copied/2;
		}
		catch(Exception e)
		{
			throw exceptions.translateException(e);
		}
    }
    @Override
    public int writeChars(long pos, char[] chars, int off, int len) throws SQLException
    {
		try
		{
	        byte [] bytecodes;
			bytecodes = StreamUtil.charsToBytes(chars, off, len);
	        // Writes at byte offset (pos-1)*2 and reports the number of bytes written, halved to a
	        // character count.
	        return buffer.write((pos-1)*2, bytecodes, 0, bytecodes.length)/2;
		}
		catch(DataException e)
		{
			throw exceptions.translateException(e);
		}
    }

    @Override
    public void truncate(long length) throws SQLException
    {
		try
		{
	        // The buffer is cut at the matching byte length, for example 5 characters gives 10
	        // bytes.
	        buffer.truncate(length*2);
		}
		catch(DataException e)
		{
			throw exceptions.translateException(e);
		}
    }
    
    @Override
    public long length() throws SQLException {
        return buffer.getLength()/2;
    }
    
    @Override
    public void close() throws SQLException 
    {
		try
		{
	        buffer.release(true);
		}
		catch(DataException e)
		{
			throw exceptions.translateException(e);
		}
    }
}
