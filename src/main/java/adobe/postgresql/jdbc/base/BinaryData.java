package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.Encoding;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.GregorianCalendar;

// Binary data passing object class whose data items are arrays of BYTEs.
public class BinaryData extends BaseData
    {

    static private String footprint = "$Revision$";

    // Class members.

    // True if we want to wrap streams for binary objects.
    private boolean wrapStreams;

    // The binary data.
    private byte[] bytes;

    // The length of the data.
    private int length;
    
    // The scale for this object.
    private int scale;

    // True if the type is signed when converting to/from BINARY string values. 
    private boolean signed;

    // Constructor.
    public BinaryData()
        {
        // Streams are wrapped by default; setWrapStreams(false) returns a bare
        // ByteArrayInputStream with no length limit.
        wrapStreams = true;
        sqlType = 114;
        signed = true;
        }

    // Sets whether we want to wrap streams in the appropriate wrapper.
    public void setStreaming (boolean wrap)
        {
        wrapStreams = wrap;
        }

    // Populates this BaseData object from another.
    // @param that Another BaseData object.
    // @exception A SQLException will be thrown if 'that' is not of the proper type.
    public void copyFrom (BaseData that)
        throws SQLException
        {
        super.copyFrom (that);
        if (!isNull)
            {
            if (that instanceof BinaryData == false)
                {
                throw new SQLException
                    ("It is a development-time error to call 'populate' with this BaseData object.",
                    "HY000");
                }
            BinaryData other = (BinaryData)that;
            this.signed = other.signed;
            this.length = other.length;
            this.scale = other.scale;
            // The array is shared, not copied, so later changes to the source's bytes show through
            // here.
            this.bytes = other.bytes;
            }
        // As in TextData, the type is forced back to 114 even after copying another object's
        // state.
        sqlType = 114;
        }

    // Binds to the arguments of a PreparedStatement.
    protected void loadBinding()
        throws SQLException
        {
        byte[] value = (byte[])bindValues[0];
        if (value != null)
            isNull = false;
        else
            isNull = true;
        // Binding takes the length from the array but does not update scale, so toDateTime keeps
        // using the previous one.
        bytes = value;
        if (value != null)
            length = value.length;
        }

    // Changes this object to be the specified NULL value.
    // @param sqlType The type of the NULL value.
    // @exception A SQLException will be thrown if 'sqlType' is not a valid type for this object.
    public void setNull (int sqlType)
        throws SQLException
        {
        if (!supportsType (sqlType))
            {
            throw new SQLException
                ("It is a development-time error to specify this type to 'setNull' on this BaseData object.",
                "HY000");
            }
        isNull = true;
        this.sqlType = sqlType;
        this.bytes = null;
        bindingSet = false;
        bindValues = null;
        }

    // Clears the data value.
    public void clearValue()
        {
        isNull = true;
        this.bytes = null;
        bindingSet = false;
        bindValues = null;
        }

    // Sets to a binary value.
    // @param value The value which this should represent.
    // @param length The length of the bytes which are present in 'value'.
    // @param scale The scale of the value.
    // @param signed True if the value is signed, False if unsigned.
    // @param sqlType The type to consider this object to be.
    public void setRawBytes (byte[] value, int length, int scale, boolean signed, int sqlType)
        {
        this.sqlType = sqlType;
        this.scale = scale;
        bindingSet = false;
        bindValues = null;
        this.signed = signed;
        
        if (value == null)
            {
            isNull = true;
            this.bytes = null;
            // A NULL value resets length to 0 but leaves scale and signed as given.
            this.length = 0;
            }
        else
            {
            isNull = false;
            this.bytes = value;
            this.length = length;
            }
        }

    // Sets to an object value.
    // @param sqlType The type to consider this object to be.
    // @param value The value which this should represent.
    public void setObject (int sqlType, Object value)
        throws SQLException
        {
        this.sqlType = sqlType;
        bindingSet = false;
        bindValues = null;
        
        if (value == null)
            {
            isNull = true;
            this.bytes = null;
            }
        else
            {
            isNull = false;
            // setObject takes the length from the array but keeps the old scale, which toDateTime
            // relies on to split the bytes.
            this.bytes = (byte[])value;
            this.length = this.bytes.length;
            }
        }

    // Returns the value of this item as an object.
    public Object getObject()
        throws SQLException
        {
        if (isNull)
            return null;

        // The bytes are always read as an encoded date-time, not returned as an array.
        return toDateTime();
        }

    // Returns the raw value of this object as a byte array of binary data.
    public byte[] getBytes()
        throws SQLException
        {
        // Returns the shared array itself, possibly longer than length after readBinary reused a
        // buffer.
        return bytes;
        }
    
    // Returns the value of this object as a byte array of binary data.
    // @param maxLength The maximum length of the result. -1 means to use the default.
    // @param converter The character converter
    // @param exceptions The exception factory
    // @exception A SQLException will be thrown on error.
    public byte[] getBytes (int maxLength, Encoding converter, BaseExceptions exceptions)
        throws SQLException
        {
        if (isNull)
            return null;

        byte[] result;        
        try
            {
            result = bytes;
            // Uses the length field, so extra trailing buffer bytes are not returned.
            int count = length;
            if ((maxLength != -1) && (count > maxLength))
                count = maxLength;
            if (result.length > count)
                {
                byte[] newArray = new byte[count];
                System.arraycopy (result, 0, newArray, 0, count);
                result = newArray;
                }
            }
        catch (Exception e)
            {
            if (e instanceof SQLException)
                throw (SQLException)e;
            throw exceptions.buildError (6024);
            }

        return result;
        }

    // Returns the textual form of the value.
    public String getString()
        throws SQLException
        {
        // A NULL value returns null without decoding.
        if (isNull)
            return null;
        return toDateTime().toString();
        }
    
    // Returns the textual form of the value.
    // @param maxLength The maximum length of the result. -1 means to use the default.
    // @param exceptions The exception factory
    // @exception A SQLException will be thrown on error.
    public String getString (int maxLength, BaseExceptions exceptions)
        throws SQLException
        {
        if (isNull)
            return null;

        String result;
        try
            {
            result = toDateTime().toString();
            if ((maxLength != -1) && (result.length() > maxLength))
                result = result.substring (0, maxLength);
            }
        catch (Exception e)
            {
            if (e instanceof SQLException)
                throw (SQLException)e;
            throw exceptions.buildError (6024);
            }
        return result;
        }
    
    // Returns the date form of the value.
    public Date getDate()
        throws SQLException
        {
        if (isNull)
            return null;
        TimestampValue ts = toDateTime();
        return new Date (ts.getLegacyYear(), ts.getMonth(), ts.getDay());
        }
    
    // Returns the date form of the value.
    // @param maxLength The maximum length of the result. -1 means to use the default.
    // @param exceptions The exception factory
    // @exception A SQLException will be thrown on error.
    public Date getDate (int maxLength, BaseExceptions exceptions)
        throws SQLException
        {
        if (isNull)
            return null;

        Date result;
        try
            {
            TimestampValue ts = toDateTime();
            result = new Date (ts.getLegacyYear(), ts.getMonth(), ts.getDay());
            }
        catch (Exception e)
            {
            if (e instanceof SQLException)
                throw (SQLException)e;
            throw exceptions.buildError (6024);
            }
        return result;
        }
    
    // Returns the date form of the value.
    // @param maxLength The maximum length of the result. -1 means to use the default.
    // @param exceptions The exception factory
    // @param calendar The calendar which you want to use.
    // @exception A SQLException will be thrown on error.
    public Date getDate (int maxLength, Calendar calendar, BaseExceptions exceptions)
        throws SQLException
        {
        if (isNull)
            return null;

        Date result;
        try
            {
            Date tempDate = getDate (maxLength, exceptions);
            result = adjustToCalendar (tempDate, calendar, false);
            }
        catch (Exception e)
            {
            if (e instanceof SQLException)
                throw (SQLException)e;
            throw exceptions.buildError (6024);
            }
        return result;
        }
    
    // Returns the time form of the value.
    public Time getTime()
        throws SQLException
        {
        if (isNull)
            return null;
        TimestampValue ts = toDateTime();
        return new Time (ts.getHour(), ts.getMinute(), ts.getSecond());
        }
    
    // Returns the time form of the value.
    // @param maxLength The maximum length of the result. -1 means to use the default.
    // @param exceptions The exception factory
    // @exception A SQLException will be thrown on error.
    public Time getTime (int maxLength, BaseExceptions exceptions)
        throws SQLException
        {
        if (isNull)
            return null;

        Time result;
        try
            {
            TimestampValue ts = toDateTime();
            result = new Time (ts.getHour(), ts.getMinute(), ts.getSecond());
            }
        catch (Exception e)
            {
            if (e instanceof SQLException)
                throw (SQLException)e;
            throw exceptions.buildError (6024);
            }
        return result;
        }
    
    // Returns the time form of the value.
    // @param maxLength The maximum length of the result. -1 means to use the default.
    // @param exceptions The exception factory
    // @param calendar The calendar which you want to use.
    // @exception A SQLException will be thrown on error.
    public Time getTime (int maxLength, Calendar calendar, BaseExceptions exceptions)
        throws SQLException
        {
        if (isNull)
            return null;

        Time result;
        try
            {
            Time tempTime = getTime (maxLength, exceptions);
            result = adjustToCalendar (tempTime, calendar, false);
            }
        catch (Exception e)
            {
            if (e instanceof SQLException)
                throw (SQLException)e;
            throw exceptions.buildError (6024);
            }
        return result;
        }
    
    // Returns the date-time (timestamp) form of the value.
    public TimestampValue getDateTime()
        throws SQLException
        {
        if (isNull)
            return null;
        return toDateTime();
        }
    
    // Returns the date-time (timestamp) form of the value.
    // @param maxLength The maximum length of the result. -1 means to use the default.
    // @param exceptions The exception factory
    // @exception A SQLException will be thrown on error.
    public TimestampValue getTimestamp (int maxLength, BaseExceptions exceptions)
        throws SQLException
        {
        if (isNull)
            return null;

        TimestampValue result;
        try
            {
            result = toDateTime();
            }
        catch (Exception e)
            {
            if (e instanceof SQLException)
                throw (SQLException)e;
            throw exceptions.buildError (6024);
            }
        return result;
        }
    
    // Returns the date-time (timestamp) form of the value.
    // @param maxLength The maximum length of the result. -1 means to use the default.
    // @param exceptions The exception factory
    // @param calendar The calendar which you want to use.
    // @exception A SQLException will be thrown on error.
    public TimestampValue getTimestamp (int maxLength, Calendar calendar, BaseExceptions exceptions)
        throws SQLException
        {
        if (isNull)
            return null;

        TimestampValue result;
        try
            {
            TimestampValue tempDateTime = toDateTime();
            result = TimestampValue.convertToCalendar (tempDateTime, calendar);
            }
        catch (Exception e)
            {
            if (e instanceof SQLException)
                throw (SQLException)e;
            throw exceptions.buildError (6024);
            }
        return result;
        }
    
    // Returns a binary stream of bytes representing this data item.
    // @param maxLength The maximum length of the result. -1 means to use the default.
    // @param connection The connection whose input stream is to be used.
    // @param exceptions The exception factory
    // @exception A SQLException will be thrown on error.
    public InputStream getBinaryStream (int maxLength, BaseConnection connection, BaseExceptions exceptions)
        throws SQLException
        {
        if (isNull)
            return null;
        
        InputStream result;        
        try
            {
            result = new ByteArrayInputStream (bytes, 0, this.length);
            int length = this.length;

            // If consumers want to wrap streams, do it.
            if ((result != null) && wrapStreams)
                {
                if (result instanceof BinaryStream == false)
                    result = new BinaryStream (result, length, connection, exceptions);
                if (maxLength != -1)
                    ((BinaryStream)result).limit = maxLength;
                }
            }
        catch (Exception e)
            {
            if (e instanceof SQLException)
                throw (SQLException)e;
            throw exceptions.buildError (6024);
            }

        return result;
        }

    // Returns a binary stream of bytes representing this data item.
    // @param maxLength The maximum length of the result. -1 means to use the default.
    // @param connection The connection whose input stream is to be used.
    // @param exceptions The exception factory
    // @param swapBytes Not used by this class.
    // @exception A SQLException will be thrown on error.
    public InputStream getBinaryStream (int maxLength, BaseConnection connection, BaseExceptions exceptions, boolean swapBytes)
        throws SQLException
        {
        if (isNull)
            return null;
        
        InputStream result;        
        try
            {
            result = new ByteArrayInputStream (bytes, 0, this.length);
            int length = this.length;

            // If consumers want to wrap streams, do it.
            if ((result != null) && wrapStreams)
                {
                if (result instanceof BinaryStream == false)
                    result = new BinaryStream (result, length, connection, exceptions);
                if (maxLength != -1)
                    ((BinaryStream)result).limit = maxLength;
                }
            }
        catch (Exception e)
            {
            if (e instanceof SQLException)
                throw (SQLException)e;
            throw exceptions.buildError (6024);
            }

        return result;
        }
    
    // Returns the length of the data item.
    public int getLength()
        {
        return length;
        }
    
    // Sets the length of the data item.
    // @param length The length which this data item has.
    public void setLength (int length)
        {
        this.length = length;
        }
    
    // Returns the scale of the data item.
    public int getScale()
        {
        return scale;
        }
    
    // Sets the scale of the data item.
    // @param scale The scale which this data item represents.
    public void setScale (int scale)
        {
        this.scale = scale;
        }

    // Returns 'true' if this type is always signed, 'false' if it is always unsigned.
    public boolean isSigned()
        {
        return signed;
        }
    
    // Sets whether or not this data item is signed.
    // @param signed Whether or not to consider this data item as signed.
    public void setSigned (boolean signed)
        {
        this.signed = signed;
        }
    
    // Writes the object to a binary output stream.
    // @param w The writer stream to which output is to be sent.
    public void writeTo (BinaryValueSource w)
        throws SQLException
        {
        // -1 is the NULL marker read back by readBinary; any other value is the byte count that
        // follows.
        if (isNull)
            w.writeInt (-1);
        else
            {
            // Field order is length, bytes, scale, signed; readBinary must read them in exactly
            // this order.
            w.writeInt (this.length);
            w.writeBytes (bytes, 0, this.length);
            w.writeInt (this.scale);
            w.writeBoolean (this.signed);
            }
        }
    
    // Reads the object from a binary input stream.
    // @param r The reader stream from which input is to be obtained.
    public void readFrom (BinaryValueSink r)
        throws SQLException
        {
        int len = r.readInt();
        // On NULL the old bytes, length and scale are kept, but isNull hides them.
        if (len == -1)
            isNull = true;
        else
            {
            // Reuses the existing buffer when it is large enough, so bytes may be longer than
            // length after this.
            if ((bytes == null) || (bytes.length < len))
                bytes = new byte[len];
    	    this.length = len;
            r.readBytes (bytes, 0, len);
            this.scale = r.readInt();
            this.signed = r.readBoolean();
            isNull = false;
            }
        bindingSet = false;
        bindValues = null;
        }

    // Creates and returns an independent copy of the data object.
    public BaseData copy()
        throws SQLException
        {
        BinaryData result = new BinaryData();
        result.signed = signed;
    	result.scale = scale;
        if (!isNull)
            {
            // The copy gets its own byte array, so later changes to this object do not show through.
            result.bytes = bytes.clone();
    	    result.length = length;
    	    }
        return result;
        }

    // Returns the binary data as a fully parsed Date-Time (Timestamp) object.
    private TimestampValue toDateTime()
        {
        // results[0] is taken as the day count, results[1] as seconds and results[2] as the
        // fraction passed to TimestampValue.
        int[] results = new int[3];        
        // The last 3 bytes form a tail; the leading length - 3 bytes hold the digits, decoded with
        // the stored scale, so length must be at least 3.
        decodeDigits (0, (length - 3), results, scale, bytes);
        decodeTail ((length - 3), 3, results, bytes);

    	// A private clone of the shared Calendar is used, so concurrent decoding cannot interfere.
    	Calendar calendar = (Calendar)CalendarHolder.calendar.clone();

    	// Prevent switch to Julian Calendar.
    	((GregorianCalendar)calendar).setGregorianChange (new java.util.Date (Long.MIN_VALUE));

    	// Starts at year 1, January, and lets the Calendar roll day and second overflow forward;
    	// for example day 32 with 0 seconds gives February 1 of year 1.
    	calendar.set (1, 0, results[0], 0, 0, results[1]);
    	int year = calendar.get (calendar.YEAR);
    	int month = calendar.get (calendar.MONTH);
    	int day = calendar.get (calendar.DAY_OF_MONTH);
    	int hour = calendar.get (calendar.HOUR_OF_DAY);
    	int minute = calendar.get (calendar.MINUTE);
    	int second = calendar.get (calendar.SECOND);
        // The month from Calendar is zero-based and is passed through as is.
        return new TimestampValue (year, month, day, hour, minute, second, results[2], null);
        }
    }
