/*
 * Declares an output that takes single bytes, byte ranges, whole arrays, strings, C strings and a
 * Reader's content; every write reports failure as SQLException, and writeReader may also raise
 * IOException.
 */
package adobe.postgresql.jdbc.postcore;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

public interface ByteSink
{
    public void writeByte(final byte b)
    throws SQLException;

    public void writeBytes(final byte[] bytes, final int offset, final int length)
    throws SQLException;

    public void writeChar(final byte c)
    throws SQLException;

    public void writeByteArray(final byte[] buffer)
    throws SQLException;

    public void writeString(final String aString)
    throws SQLException;

    public void writeCString(final String aString)
    throws SQLException;

    public void writeReader(final Reader io_reader)
    throws SQLException, IOException;
}
