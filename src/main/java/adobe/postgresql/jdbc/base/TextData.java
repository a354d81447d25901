package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.Encoding;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

// Text data passing object used to represent strings.
public class TextData extends BaseData
    {

    static private String footprint = "$Revision$";

    // Class members.

    // The textual data.
    private String text;

    // True if we want to wrap streams for binary objects.
    private  boolean wrapStreams = true;

    // True if the type is signed when converting to/from BINARY string values. 
    private boolean signed;

    // Constructor.
    public TextData()
        {
        // The constructor and copyFrom both force sqlType to 209, whatever type a copied or
        // cleared value had.
        sqlType = 209;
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
        // Text is only copied when the source is non-null; for a NULL source the old text stays in
        // place but isNull (set by the base class) hides it.
        if (!isNull)
            {
            // Only checked after the base copy, so a NULL value of any BaseData subclass is
            // accepted without error.
            if (that instanceof TextData == false)
                {
                throw new SQLException
                    ("It is a development-time error to call 'populate' with this BaseData object.",
                    "HY000");
                }
            TextData source = (TextData)that;
            this.text = source.text;
            }
        // Runs even when the source was NULL, so a populated object always reports type 209
        // regardless of the source's type.
        sqlType = 209;
        }

    // Binds to the arguments of a PreparedStatement.
    protected void loadBinding()
        throws SQLException
        {
        // The first binding must be a String or null; any other type fails here with
        // ClassCastException.
        String value = (String)bindValues[0];
        if (value != null)
            isNull = false;
        else
            isNull = true;
        text = value;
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
        this.text = null;
        bindingSet = false;
        bindValues = null;
        }

    // Clears the data value.
    public void clearValue()
        {
        isNull = true;
        this.text = null;
        bindingSet = false;
        bindValues = null;
        }

    // Sets to a textual value.
    // @param value The value which this should represent.
    // @param signed True if the value is signed, False if unsigned.
    // @param sqlType The type to consider this object to be.
    public void setRawString (String value, boolean signed, int sqlType)
        throws SQLException
        {
        this.sqlType = sqlType;
        bindingSet = false;
        bindValues = null;
        // The signed argument is not stored; this field is always reset to true here.
        this.signed = true;
        
        if (value == null)
            {
            isNull = true;
            this.text = null;
            }
        else
            {
            isNull = false;
            this.text = value;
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
            this.text = null;
            }
        else
            {
            isNull = false;
            // The value must be a String; any other object throws ClassCastException, which is not
            // turned into a SQLException.
            this.text = (String)value;
            }
        }

    // Returns the value of this item as an object.
    public Object getObject()
        throws SQLException
        {
        if (isNull)
            return null;

        // getObject never returns the raw text; the string must parse as a date-time or the
        // parser's error is passed on.
        return TimestampValue.parseDateTimeString (text);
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
            // Converts with the supplied Encoding, whereas the stream getters use the platform
            // default charset, so the two can yield different bytes.
            result = toBytes (text, converter, exceptions);
            // Truncation is by bytes, so a multi-byte character can be cut in half; for example a
            // 5-byte result with maxLength 3 keeps bytes 0 to 2.
            if ((maxLength != -1) && (result.length > maxLength))
                {
                byte[] newArray = new byte[maxLength];
                System.arraycopy (result, 0, newArray, 0, maxLength);
                result = newArray;
                }
            }
        catch (Exception e)
            {
            if (e instanceof SQLException)
                throw (SQLException)e;
            // Any non-SQL failure, such as a conversion or runtime error, is reported as error
            // 6024.
            throw exceptions.buildError (6024);
            }

        return result;
        }

    // Returns the textual form of the value.
    public String getString()
        throws SQLException
        {
        // No null check; returns null when the value is NULL because text is cleared in every null
        // path.
        return text;
        }
    
    // Returns the textual form of the value.
    // @param maxLength The maximum length of the result. -1 means to use the default.
    public String getString (int maxLength, BaseExceptions exceptions)
        throws SQLException
        {
        if (isNull)
            return null;

        String result;
        try
            {
            result = text;
            // Counts UTF-16 chars, so "abcdef" with maxLength 4 gives "abcd"; a surrogate pair may
            // be split.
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
        // Unlike the variants with a length this does not check isNull or trim, so a NULL value makes
        // the parser receive null.
        TimestampValue ts = TimestampValue.parseDateTimeString (text);
        // The deprecated Date constructor expects a year offset from 1900 and a zero-based month,
        // which the TimestampValue getters are assumed to supply.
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
            // Unlike the date-time getters, the date and time getters do not trim surrounding
            // whitespace before parsing.
            TimestampValue ts = TimestampValue.parseDateTimeString (text);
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
            // maxLength is passed on only for the signature; the date getters ignore it.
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
        // Unlike getTime with a length this does not check isNull, so a NULL value passes null to the
        // parser.
        TimestampValue ts = TimestampValue.parseDateTimeString (text);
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
            TimestampValue ts = TimestampValue.parseDateTimeString (text);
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
        // Permit whitespace around the timestamp.
        String myTrimmedString = text.trim();
        return TimestampValue.parseDateTimeString (myTrimmedString);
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
            // Permit whitespace around the timestamp.
            String myTrimmedString = text.trim();
            result = TimestampValue.parseDateTimeString (myTrimmedString);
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
            // Permit whitespace around the timestamp.
            String myTrimmedString = text.trim();
            TimestampValue tempTimestamp = TimestampValue.parseDateTimeString (myTrimmedString);
            // Parses the wall-clock text first and then reinterprets it in the caller's calendar.
            result = TimestampValue.convertToCalendar (tempTimestamp, calendar);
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
            // Get the text as bytes, then make the binary stream from it.
            byte[] textAsBytes = text.getBytes();
            result = new ByteArrayInputStream (textAsBytes);
            int length = textAsBytes.length;
            
            // If consumers want to wrap streams, do it.
            if ((result != null) && wrapStreams)
                {
                if (result instanceof adobe.postgresql.jdbc.base.BinaryStream == false)
                    result = new adobe.postgresql.jdbc.base.BinaryStream (result, length, connection, exceptions);
                // The limit is set only when wrapping, so with wrapStreams false maxLength is
                // ignored and the whole text is returned.
                if (maxLength != -1)
                    ((adobe.postgresql.jdbc.base.BinaryStream)result).limit = maxLength;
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
            // Get the text as bytes, then make the binary stream from it.
            byte[] textAsBytes = text.getBytes();
            result = new ByteArrayInputStream (textAsBytes);
            int length = textAsBytes.length;
            
            // If consumers want to wrap streams, do it.
            if ((result != null) && wrapStreams)
                {
                if (result instanceof adobe.postgresql.jdbc.base.BinaryStream == false)
                    result = new adobe.postgresql.jdbc.base.BinaryStream (result, length, connection, exceptions);
                if (maxLength != -1)
                    ((adobe.postgresql.jdbc.base.BinaryStream)result).limit = maxLength;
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
    
    }
