package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.ByteArrayBuffer;
import adobe.postgresql.util.DataException;
import adobe.postgresql.util.Encoding;
import adobe.postgresql.util.StorageFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <p>Snapshot storage implementation. Init with buffer size and connection.
 *
 *  Resource Map:
 *  Temp File           Created lazily when a stream, clob or blob is encountered
 *  Offset Buffer       Always created, holds the offset of each row
 *
 */
public final class SpillFileCursor extends AbstractResultSet implements BinaryValueSink, BinaryValueSource {
	private static String footprint = "$Revision$";

	private boolean               tempFileOpen  = false; // lazy creation
    private File                  tempFile;
    private RandomAccessFile      tempRaf;         //use this to r/w to temp file
    private final ByteArrayBuffer rowBuffer;
    private final ByteArrayBuffer offsetBuffer;
    private int                   rowCount      = 0;
    private BaseData[]            cachedValues;
    private boolean               exhausted     = false;

    private int bufferLimit;
    private final byte[] scratch;
    static int defaultChunkSize = 1024;
    private final int bufferSize;
    private final BaseConnection connection;
    private long position;
    private final StringBuilder textBuffer = new StringBuilder(64); 
	/**
	 * Construct a new SpillFileCursor object.  The row and offset buffers are
	 * created immediately; the temp file is opened when the first stream or
	 * large object is written.
	 * <p>
	 */
	public SpillFileCursor(int size, BaseConnection connection) {
		// A size of zero selects a 2 MiB row buffer.
		if (size == 0) {
			size = 2048;
		}
		this.bufferSize = size;
		this.connection = connection;
		this.columnFilter = connection.columnFilter;
		this.rowBuffer = new ByteArrayBuffer(size);
        this.offsetBuffer = new ByteArrayBuffer(16);
		this.scratch = new byte[8];
	}
	
	public SpillFileCursor(BaseConnection connection) {
		this(2048, connection);
	}
	
    /**
     * Call the <tt>init</tt> method in the parent class and move to the
     * first row.  moveToRow() copies the rows from the <tt>rowSource</tt>
     * into the buffers.
     */
    @Override
    public void init() throws SQLException {
    	this.tempFileOpen = false;
        super.init();
        moveToRow(1);
    }
    
    /**
     * Set a limit on the amount of data copied from each stream
     * written to the backing temp file.
     * <p>
     * @param limit maximum length to copy<br>
     * 		zero implies the whole stream is copied
     */
    @Override
    void setBufferLimit(int limit) {
    	bufferLimit = limit;
    }
    
    /**
     * Open the temporary file, if necessary.  It may be already open
     * from a previous operation if this cursor has been reset()'d.
     * Inner class calls using doPrivileged.
     */
    private void openTempFile() throws SQLException {
    	if (tempFileOpen) {
    		return;
    	}
    	try {
    		tempFile = StorageFile.createTempFile("scb_");
    		try {
				tempRaf = (RandomAccessFile) AccessController.doPrivileged(
				    new PrivilegedExceptionAction() {
				        @Override
				        public Object run() throws IOException {
							return new RandomAccessFile(tempFile, "rw");
				        }
				    }
				);
			} catch (PrivilegedActionException e) {
				throw (IOException)e.getException();
			}
			tempFileOpen = true;
		} catch (IOException e) {
    		SQLException x = connection.getExceptions().translateException(e);
    		x = connection.getExceptions().chainWithArgsOnly(x, 6038, new String[] {"TMPDIR"});
    		throw x;
		}
    }
    
    /**
     * In addition to the parent class cleanup, release the buffers and
     * close and delete the temp file.
     * Inner class calls using doPrivileged and handles all exceptions
     * internally.
     */
    @Override
    public void close() throws SQLException {
        super.close();        
        try {
        	rowBuffer.release();
        	offsetBuffer.release();
        	if (tempRaf != null) {
	        	tempRaf.close();
        	}
            AccessController.doPrivileged(
	            new PrivilegedAction() {
	                @Override
	                public Object run() {
	                	if (tempFile != null) {
	                		tempFile.delete();
	                	}
	                    return null;
	                }
	            }
	        );
        }
		catch (Exception e) {
		}
    }    
    
    /**
     * Reset the row source and free up the resources that this cursor is using.
     * Inner class calls using doPrivileged and handles all exceptions
     * internally.
     */
    @Override
    public void reset() throws SQLException {
        rowSource.reset();
        rowCount = 0;
        exhausted = false;
        try {
        	rowBuffer.release();
        	offsetBuffer.release();
        	tempRaf.close();
            AccessController.doPrivileged(
	            new PrivilegedAction() {
	                @Override
	                public Object run() {
	                	tempFile.delete();
	                    return null;
	                }
	            }
	        );
        }
		catch (Exception e) {
		}
    }
    
    /**
     * Returns the value 1004 (TYPE_SCROLL_INSENSITIVE), since we're just
     * copying data from our row source.
     * <p>
     * @return always 1004
     */
    @Override
    public int getResultSetType() {
    	return ResultSet.TYPE_SCROLL_INSENSITIVE;
    }
    
    /**
     * Returns the concurrency code 2, as we're just copying data from 
     * our row source.
     * <p>
     * @return always 2
     */
    @Override
    public int getConcurrency() {
    	return 2;
    }
    
    /**
     * Set our current row to the given value, read the row from
     * the buffers and return true if it's a valid row in the set.
     * <p>
     * @param row the row offset
     * @return true if the row offset is greater than zero and the
     *		row number does not exceed rowCount.
     */
	@Override
	public boolean moveToRow(int row) throws SQLException {
		//make sure we have the current row
		boolean result = ensureRow(row);
		// Reading one row ahead makes exhaustion, and so totalRows, known as soon as the last row
		// is reached.
		if (result) {
			//make sure we have the next row - specified by row + 1
			ensureRow(row + 1);
		}
		if (result) {				
			// we have the row in the buffers (row is one-based,
			// the offset buffer is zero-based)
			if (row < 1 || row > rowCount) {
				result = false; //don't let the user move past end of table
			} else {
				result = readRowAt(row - 1);
			}
		}
		return result;
	}

	/**
	 * Retrieve the specified number of rows from the backing row source.
	 * If we have already retrieved the rows then this method returns true.
	 * @param row the row number (1-based).
	 * @return true if we have the row in the buffers or if we were able to
	 * read the rows from the row source.
	 */
	private boolean ensureRow(int row) throws SQLException {
		boolean result = true;
		if (row > rowCount) {
			// Only the missing rows are fetched, e.g. moving to row 5 with 3 buffered fetches 2
			// more.
			result = fetchRows(row - rowCount, false, 0);
		}
		return result;
	}
	
    /**
     * Read rows from the row source, write each one to the row buffer
     * and write its offset to the offset buffer.
     */
    private boolean fetchRows(int nRows, boolean initBuffers, int startColumn) throws SQLException {
        boolean result = true;
		// a row source without rows is exhausted at once
        if (initBuffers && rowSource.totalRows == 0) {
        	exhausted = true;
        }
        for (int r = 0; result && r < nRows; r++) {
            if (exhausted) {
                result = false;
            }
            else if (!initBuffers) {
                result = rowSource.next();
            }
	        if (result) {
        		rowCount++;
        		writeRowAt(startColumn);
        		//the following should only be true when we reset or clear
        		//the buffers - see prefetch()
        		initBuffers = false;
        		startColumn = 0;
	        } else {
            	// After exhaustion every later fetch returns false without touching the row source
            	// again.
            	exhausted = true;
                totalRows = rowCount;
	        }
        }
        return result;
    }
    
    private void writeRowAt(int col) throws SQLException {
       	try {
			// The row's offset is the current end of rowBuffer, recorded before any of its columns
			// are written.
			writeLongToBuffer(rowBuffer.size());
			offsetBuffer.write(scratch, 0, 8);
       } catch (DataException e) {
       		throw wrapIOException(e);
       }        
        int nCols = metadata.getStat(0);
        for (int i = col; i < nCols; i++) {
            FieldInfo f = metadata.getField(i + 1);
            BaseData data = rowSource.getColumnData(i + 1, f.columnIndex);
            // write out the type, then write the data
            writeShort((short)data.getType());
            data.serialize(this);
        }
    }
    
    /**
     * Read the offset of the given row from the offset buffer and then
     * read the row's values from the row buffer.
     * <p>
     * @return true if the row is successfully de-serialized.
     */
    private boolean readRowAt(int row) throws SQLException {
        // 8 bytes per offset entry, e.g. zero-based row 3 is read at byte 24.
        long off = row * 8;
        try {
	        offsetBuffer.read(off, scratch, 0, 8);
    	    //move to the correct offset indicated and read the row
    	    this.position = readLongFromBuffer();
		} catch (DataException e) {
			throw wrapIOException(e);
		}
        if (cachedValues == null) {
        	cachedValues= new BaseData[metadata.getStat(0)];
        }
        
        // the first time a column is read its BaseData is constructed and
        // stored in 'cachedValues' for subsequent reads.
        int nCols = metadata.getStat(0);
        for (int i = 0; i < nCols; i++) {
        	short type = readShort();
        	BaseData bd = cachedValues[i];
        	// built the first time, and rebuilt if the stored type differs
        	if(bd == null || !bd.acceptsType(type)) {
        		FieldInfo f = metadata.getField(i + 1);
                bd = cachedValues[i] = connection.columnFilter.createData(type, f);
            	// Types 116 and 117 are given the field's resolved encoding as VarcharData and
            	// BpcharData whenever the column's BaseData is built.
            	if(type == 116) {
            		Encoding encoding = f.resolveType(connection.getProperties());
            		((VarcharData)bd).setEncoding(encoding);
            	}
            	else if(type == 117) {
            		Encoding encoding = f.resolveType(connection.getProperties());
            		((BpcharData)bd).setEncoding(encoding);
            	}
        	}
        	bd.deserialize(this);
        }
        return true;
    }
    
   /**
     * Given column index, return the corresponding data element.
     * getXXX() calls in the parent class will have the caller pass us
     * the column index.  
     * <p>
     * @param column The column key from which to retrieve the data element.
     * @param type unused in this subclass, since we know strong typing already for the column.
     * 
     */
    @Override
    public BaseData getColumnData(int column, int type) throws SQLException {
    	// Streamed values get a fresh stream over the same temp-file range, so each call starts
    	// reading at the range's beginning.
    	BaseData bd = cachedValues[column - 1];
    	if(bd.isStreamed()) {
    		Object cacheObj = bd.getCachedValue();
    		if(cacheObj instanceof RandomAccessInputStream) {
    			RandomAccessInputStream is = (RandomAccessInputStream)cacheObj;
    			bd.setValue(bd.getType(), new RandomAccessInputStream(is.file, is.startOffset, is.length));
    		}
    		else if(cacheObj instanceof RandomAccessReader) {
    			RandomAccessReader is = (RandomAccessReader)cacheObj;
    			bd.setValue(bd.getType(), new RandomAccessReader(is.file, is.startOffset, is.length));
    		}
    	}
    	return bd;
    }
    
    /**
     * Read all remaining rows from the row source into the buffers.
     */
    @Override
    public boolean prefetch(int where) throws SQLException {
        boolean b = false;
        // An empty row buffer means nothing has been copied yet; where == -1 marks the start of a
        // fetch and is treated as column 0.
        boolean nothingBuffered = rowBuffer.size() == 0;
        boolean isFetchStart = where == -1;
        if (isFetchStart) {
            where = 0;
        }
        // nothing buffered yet: the temp file is reopened lazily
        if(nothingBuffered) {
            tempFileOpen = false;
            b = !isFetchStart;
        }
        fetchRows(Integer.MAX_VALUE, b, where);
        // move to the first row
        if (nothingBuffered && !isFetchStart && rowCount > 0) {
            readRowAt(0);
            this.currentRow = 1;
        }
        return true;
    }

    @Override
    public void writeShort(short shortValue) throws SQLException {
    	try {
	        scratch[0] = (byte) ((shortValue >>> 8) & 0xFF);
	        scratch[1] = (byte) ((shortValue >>> 0) & 0xFF);
	    	rowBuffer.write(scratch, 0, 2);
    	} catch (DataException e) {
    		throw wrapIOException(e);
    	}
    }

    @Override
    public void writeInt(int intValue) throws SQLException {
        try {
	        scratch[0] = (byte) ((intValue >>> 24) & 0xFF);
	        scratch[1] = (byte) ((intValue >>> 16) & 0xFF);
	        scratch[2] = (byte) ((intValue >>> 8) & 0xFF);
	        scratch[3] = (byte) ((intValue >>> 0) & 0xFF);
	    	rowBuffer.write(scratch, 0, 4);
	    } catch (DataException e) {
	    	throw wrapIOException(e);
	    }
    }

    @Override
    public void writeLong(long longValue) throws SQLException {
        try {
			writeLongToBuffer(longValue);
	    	rowBuffer.write(scratch, 0, 8);
    	} catch (DataException e) {
    		throw wrapIOException(e);
    	}
    }

    @Override
    public void writeByte(byte b) throws SQLException {
        try {
	        scratch[0] = b;
	        rowBuffer.write(scratch,0,1);
	    } catch (DataException e) {
	    	throw wrapIOException(e);
	    }
    }

    @Override
    public void writeBytes(byte[] b, int offset, int length) throws SQLException {
        try {
	        rowBuffer.write(b,offset,length);
	    } catch (DataException e) {
	    	throw wrapIOException(e);
	    }
    }

    @Override
    public void writeBoolean(boolean boolValue) throws SQLException {
    try {
        scratch[0] = (byte) (boolValue ? 1 : 0);
        rowBuffer.write(scratch,0,1);
    	} catch (DataException e) {
    		throw wrapIOException(e);
    	}
    }

    @Override
    public void writeChar(char c) throws SQLException {
        try {
	        scratch[0] = (byte) ((c >>> 8) & 0xFF);
	        scratch[1] = (byte) ((c >>> 0) & 0xFF);
	    	rowBuffer.write(scratch,0,2);
	    } catch (DataException e) {
	    	throw wrapIOException(e);
	    }
    }

    
    @Override
    public void writeString(String stringValue) throws SQLException {
        try {
	        // Strings are a 4-byte big-endian length (-1 for null) followed by 2 bytes per char.
	        int len = (stringValue == null) ? -1 : stringValue.length();
	        scratch[0] = (byte) ((len >>> 24) & 0xFF);
	        scratch[1] = (byte) ((len >>> 16) & 0xFF);
	        scratch[2] = (byte) ((len >>> 8) & 0xFF);
	        scratch[3] = (byte) ((len >>> 0) & 0xFF);
	    	rowBuffer.write(scratch,0,4);
	        for (int i = 0; i < len; ++i) {
	        	char ch = stringValue.charAt(i);
	        	scratch[0] = (byte) ((ch >>> 8) & 0xFF);
	        	scratch[1] = (byte) ((ch >>> 0) & 0xFF);
		    	rowBuffer.write(scratch,0,2);
	        }
	    } catch (DataException e) {
	    	 throw wrapIOException(e);
	    }
    }

    @Override
    public void writeDouble(double doubleValue) throws SQLException {
		writeLong(Double.doubleToLongBits(doubleValue));   	
    }
    
    @Override
    public void writeFloat(float floatValue) throws SQLException {
    	writeInt(Float.floatToIntBits(floatValue));	
    }

    @Override
    public void writeChars(char[] c, int offset, int length) throws SQLException {
        try {
	        for(int i = 0; i < length; i++) {
	        	char ch = c[offset + i];
	        	scratch[0] = (byte) ((ch >>> 8) & 0xFF);
	        	scratch[1] = (byte) ((ch >>> 0) & 0xFF);
		    	rowBuffer.write(scratch,0,2);
	        }
	    } catch (DataException e) {
	    	 throw wrapIOException(e);
	    }
    }

    /*----------------------------------------
     *  Methods to write independent streams
     *----------------------------------------
     */
    @Override
    public void writeStream(InputStream is, boolean as) throws SQLException {
    	int bl;
    	InputStream in = is;
    	
    	//make sure the temp file is created...
    	this.openTempFile();
    	try {
    		// write out the distance into the temp file where we start,
    		// then write the stream in chunks until we reach the end.
    		long ptr = tempRaf.length();
    		writeLong(ptr);
    		ptr = 0;
    		tempRaf.seek(tempRaf.length());
    		if (as) {
	    		// With a limit set, the read size is the limit (doubled when as is true),
	    		// otherwise 2048 or 1024; after a short read the next read asks only for what is
	    		// left of the limit.
	    		bl = (this.bufferLimit != 0) ? (this.bufferLimit * 2) : 2048;
    		} else {    				
    			bl = (this.bufferLimit != 0) ? this.bufferLimit : 1024;
    		}
    		byte[] array = new byte[bl];
    		int count = in.read(array, 0, bl);
    		while (count != -1) {
    			
    			tempRaf.write(array, 0, count);
    			ptr += count;
	    		if (this.bufferLimit != 0) {
	    			if (count >= bl) {
	    				break;
	    			} else {
	    				bl = array.length - (int) ptr;
	    			}
	    		}
    			count = in.read(array, 0, bl);
    		}
    		writeLong(ptr);
    	} catch (IOException e) {
    		 throw wrapIOException(e);
    	}
	}
    
    @Override
    public void writeBlob(BaseImplBlob blob) throws SQLException {
    	//make sure the temp file is created...
    	this.openTempFile();
    	try {
    		// write out the distance into the temp file where we start,
    		// then let the row source write the blob.
    		long ptr = tempRaf.length();
    		writeLong(ptr);
    		tempRaf.seek(tempRaf.length());
    		rowSource.writeBlob(tempRaf, blob);
    	} catch (IOException e) {
    		 throw wrapIOException(e);
    	}
    }
    
    @Override
    public void writeReader(Reader in) throws SQLException {
    	int bl;
    	
    	//make sure the temp file is created...
    	this.openTempFile();
    	try {
    		// write out the distance into the temp file where we start,
    		// then write the stream in chunks until we reach the end.
    		long ptr = tempRaf.length();
    		writeLong(ptr);
    		ptr = 0;
    		tempRaf.seek(tempRaf.length());
    		bl = (this.bufferLimit != 0) ? this.bufferLimit : 1024;
    		char[] array = new char[bl];
    		int count = in.read(array, 0, bl);
    		while (count != -1) {
    			for(int i = 0; i < count; i++) {
    				tempRaf.writeChar(array[i]);
    			}
    			// Each char is written as 2 bytes, so the byte count is twice the char count and
    			// the limit is checked against chars as ptr / 2.
    			ptr += count * 2;
	    		if (this.bufferLimit != 0) {
	    			if (count >= bl) {
	    				break;
	    			} else {
	    				bl = this.bufferLimit - (int) (ptr / 2);
	    			}
	    		}
    			count = in.read(array, 0, bl);
    		}
    		writeLong(ptr);
    	} catch (IOException e) {
    		 throw wrapIOException(e);
    	}
	}
    

    @Override
    public void writeClob(BaseClob clob) throws SQLException {
    	//make sure the temp file is created...
    	this.openTempFile();
    	try {
    		// write out the distance into the temp file where we start,
    		// then let the row source write the clob.
    		long ptr = tempRaf.length();
    		writeLong(ptr);
    		tempRaf.seek(tempRaf.length());
    		rowSource.writeClob(tempRaf, clob);
    	} catch (IOException e) {
    		 throw wrapIOException(e);
    	}
    }
    
    @Override
    public boolean readBoolean() throws SQLException {
        try {
			this.rowBuffer.read(this.position++, this.scratch, 0, 1);
			return scratch[0] == 1;
		} catch (DataException e) {
			throw wrapIOException(e);
		}
    }

    @Override
    public byte readByte() throws SQLException {
        try {
			this.rowBuffer.read(this.position++, this.scratch, 0, 1);
			return scratch[0];
		} catch (DataException e) {
			throw wrapIOException(e);
		}
    }

    @Override
    public char readChar() throws SQLException {
        char result;
        try {
			this.rowBuffer.read(this.position, this.scratch, 0, 2);
			this.position += 2;
			result = (char)(((scratch[0] & 0xFF) << 8) + ((scratch[1] & 0xFF) << 0));
		} catch (DataException e) {
			throw wrapIOException(e);
		}
    	return result;
    }

    @Override
    public void readBytes(byte[] b,int offset,int length) throws SQLException {
        try {
        	this.rowBuffer.read(this.position, b, offset, length);
        	this.position += length;
		} catch (DataException e) {
			throw wrapIOException(e);
		}
    }

    @Override
    public int readInt() throws SQLException {
        int result;
        try {
			this.rowBuffer.read(this.position, this.scratch, 0, 4);
			this.position += 4;
	        result = ((scratch[0] & 0xFF) << 24) + ((scratch[1] & 0xFF) << 16) + ((scratch[2] & 0xFF) << 8) + ((scratch[3] & 0xFF) << 0);
		} catch (DataException e) {
			throw wrapIOException(e);
		}
    	return result;
    }

    @Override
    public long readLong() throws SQLException {
        long result;
        try {
			this.rowBuffer.read(this.position, this.scratch, 0, 8);
			this.position += 8;
			result = readLongFromBuffer();		
		} catch (DataException e) {
			throw wrapIOException(e);
		}        
        return result;
    }

    @Override
    public short readShort() throws SQLException {
        short result;
        try {
			this.rowBuffer.read(this.position, this.scratch, 0, 2);
			this.position += 2;
			result = (short)(((scratch[0] & 0xFF) << 8) + ((scratch[1] & 0xFF) << 0));
		} catch (DataException e) {
			throw wrapIOException(e);
		}
		
    	return result;
    }

    @Override
    public String readString() throws SQLException {
        String result = null;
        try {
	        this.rowBuffer.read(this.position, scratch, 0, 4);
	        this.position += 4;
	        int len = ((scratch[0] & 0xFF) << 24) + ((scratch[1] & 0xFF) << 16) + ((scratch[2] & 0xFF) << 8) + ((scratch[3] & 0xFF) << 0);
	        // A length of -1 stands for a null string as written by writeString.
	        if (len == -1)
	            return null;
	        else {
	            this.textBuffer.setLength(0);
	            for (int i = 0; i < len; ++i) {
	            	rowBuffer.read(this.position, scratch, 0, 2);
	            	this.position += 2;
		        	char ch = (char)(((scratch[0] & 0xFF) << 8) + ((scratch[1] & 0xFF) << 0));
		        	this.textBuffer.append(ch);
	            }
	            result = textBuffer.toString();
	        }
	    } catch (DataException e) {
	    	throw wrapIOException(e);
	    }
    	return result;
    }
    
    @Override
    public void readChars(char[] value, int offset, int length) throws SQLException {
    	try {
            this.textBuffer.setLength(0);
        	for(int i = 0; i < length; i++) {
        		rowBuffer.read(this.position, scratch, 0, 2);
            	this.position += 2;
	        	value[i + offset] = (char)(((scratch[0] & 0xFF) << 8) + ((scratch[1] & 0xFF) << 0));
        	}
	    } catch (DataException e) {
	    	throw wrapIOException(e);
	    }
    }

    /*----------------------------------------
     *  Methods to read independent streams
     *----------------------------------------
     */
    @Override
    public InputStream readStream() throws SQLException {    
    	RandomAccessInputStream ras = null;
        try {
			long start = this.rowBuffer.getLong(this.position);
			this.position += 8;
	    	long length = rowBuffer.getLong(this.position);
			this.position += 8;
			ras = new RandomAccessInputStream(this.tempRaf, start, length);
        } catch (DataException e) {
			throw wrapIOException(e);
		}
		return ras;
    }
    
    @Override
    public Reader readReader() throws SQLException {    
    	RandomAccessReader rr = null;
        try {
        	long start = rowBuffer.getLong(this.position);
			this.position += 8;
	    	long length = rowBuffer.getLong(this.position);
			this.position += 8;
			rr = new RandomAccessReader(this.tempRaf, start, length);
        } catch (DataException e) {
			throw wrapIOException(e);
		}
		return rr;
    }
    
    @Override
    public BaseClob readClob() throws SQLException {
    	BaseClob clob = null;
    	try {
			long ptr = rowBuffer.getLong(this.position);
			this.position += 8;
	    	tempRaf.seek(ptr);
	    	clob = rowSource.readClob(this.tempRaf);
		} catch (IOException e) {
			throw wrapIOException(e);
		} catch (DataException e) {
			throw wrapIOException(e);
		}
		return clob;
    }
  
    @Override
    public BaseImplBlob readBlob() throws SQLException {
		try {
			long startPtr = rowBuffer.getLong(this.position);
			this.position += 8;
	    	tempRaf.seek(startPtr);
	    	return rowSource.readBlob(this.tempRaf);
		} catch (IOException e) {
			throw wrapIOException(e);
		} catch (DataException e) {
			throw wrapIOException(e);
		}
    }
    @Override
    public double readDouble()
    throws SQLException {
		return Double.longBitsToDouble(readLong());
    }
    
    @Override
    public float readFloat()
    throws SQLException {
		return Float.intBitsToFloat(readInt());
    }
    
    private SQLException wrapIOException(Exception dataException) {
        SQLException translated = connection.getExceptions().translateException(dataException);
        return connection.getExceptions().chainWithArgs(translated, 0, 6039, new String[] {"TMPDIR"});
    }

    /**
     * Decodes the 8 bytes in scratch as a big-endian long, the inverse of writeLongToBuffer.
     */
    private long readLongFromBuffer() {
	    long longValue = ((scratch[0]&0xFFL) << 56) + 
		                 ((scratch[1]&0xFFL) << 48) + 
		                 ((scratch[2]&0xFFL) << 40) + 
		                 ((scratch[3]&0xFFL) << 32) +
		                 ((scratch[4]&0xFFL) << 24) + 
		                 ((scratch[5]&0xFFL) << 16) + 
		                 ((scratch[6]&0xFFL) <<  8) + 
		                 ((scratch[7]&0xFFL) <<  0);      	
	    return longValue;
    }

    private void writeLongToBuffer(long longValue) {
        scratch[0] = (byte)((longValue >>> 56) & 0xFFL);
        scratch[1] = (byte)((longValue >>> 48) & 0xFFL);
        scratch[2] = (byte)((longValue >>> 40) & 0xFFL);
        scratch[3] = (byte)((longValue >>> 32) & 0xFFL);
        scratch[4] = (byte)((longValue >>> 24) & 0xFFL);
        scratch[5] = (byte)((longValue >>> 16) & 0xFFL);       	
        scratch[6] = (byte)((longValue >>>  8) & 0xFFL);
        scratch[7] = (byte)((longValue >>>  0) & 0xFFL);
    }
}
