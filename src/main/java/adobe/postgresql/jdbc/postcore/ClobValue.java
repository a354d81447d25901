/*
 * Holds a character column value decoded with the connection's encoding into a TextBuffer.
 * readFrom reads a length-prefixed field. A negative length marks NULL; otherwise the decoded text
 * is loaded into a buffer that is created once and cleared for later reads. Only types 164 and 163
 * can be returned as a Clob; other types come back as strings.
 */
package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.BaseConnection;
import adobe.postgresql.jdbc.base.BaseExceptions;
import adobe.postgresql.jdbc.base.BaseData;
import adobe.postgresql.jdbc.base.ClobData;
import adobe.postgresql.jdbc.base.TextBuffer;
import adobe.postgresql.jdbc.base.Checkable;
import adobe.postgresql.jdbc.postcore.stream.BufferedInput;
import adobe.postgresql.util.DataException;
import adobe.postgresql.util.Encoding;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Clob;
import java.sql.SQLException;

public class ClobValue extends ClobData 
    implements Checkable, MessageHandler
{
    /**
     * Turns raw wire bytes into characters; it starts as the connection context's encoding and is
     * replaced by the source's converter on copyFrom.
     */
    private Encoding converter;

    public ClobValue(PostgresConnection connection, int type)
    {
        super(connection.baseConnection, type);
        converter = connection.connectionContext.getEncoding();
    }

    @Override
    public void setNull(int size) throws SQLException
    {
        // The size argument is ignored; only the NULL flag is set.
        isNull = true;
    }

    @Override
    public void copyFrom(BaseData source) throws SQLException
    {
        super.copyFrom(source);

        if (!isNull)
        {
            // The cast requires the source to be a ClobValue; taking its converter makes later
            // decoding use the source's encoding.
            converter = ((ClobValue) source).converter;
        }
    }

    @Override
    public void readFrom(BufferedInput in) throws SQLException
    {
        try
        {
            // Runs before the length is read, so the previous value's buffer is released even when
            // the new value is NULL.
            releaseTextBuffer();

            int size = in.readInt();

            if (size < 0)
            {
                isNull = true;
            }
            else
            {
                isNull = false;
                if (bufferedText == null)
                {
                    bufferedText = new TextBuffer(2048, connection.getExceptions());
                }
                else
                {
                    bufferedText.clear();
                }

                loaded = true;
                InputStream rawValue = in.getRawStream(size);
                Reader input = converter.createReader(rawValue);
                bufferedText.load(input);
            }
        }
        catch (DataException e)
        {
            throw connection.getExceptions().wrap(e);
        }
    }

    @Override
    public Clob getClob(BaseConnection connection, BaseExceptions exu) throws SQLException
    {
        // The type check comes before any NULL handling, so any type other than 164 or 163 raises
        // a conversion error even for a NULL value.
        if (sqlType != 164 && sqlType != 163)
        {
            throw conversionError(exu);
        }
        return super.getClob(connection, exu);
    }

    @Override
    public Object getObject() throws SQLException
    {
        // The Clob path passes a null exceptions helper; other types are returned as their full
        // string.
        return sqlType == 164 || sqlType == 163 ?
                super.getClob(connection, null) : getString(-1, null);
    }
}
