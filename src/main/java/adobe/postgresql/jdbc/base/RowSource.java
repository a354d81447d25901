package adobe.postgresql.jdbc.base;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.sql.SQLException;

/**
 * A source of rows for a bulk load that is not a JDBC ResultSet (read through ForwardingResultSet).
 * Columns are numbered as the source numbers them.
 */
public abstract class RowSource {
    private static String footprint = "$Revision$";

    public abstract boolean next() throws SQLException;

    public abstract int getColumnCount() throws SQLException;

    public abstract int getColumnType(int column) throws SQLException;

    public abstract String getColumnName(int column) throws SQLException;

    public abstract String getColumnLabel(int column) throws SQLException;

    public abstract boolean isNullValue(int column) throws SQLException;

    public abstract int getColumnLength(int column) throws SQLException;

    public abstract short getPrecision(int column) throws SQLException;

    public abstract short getScale(int column) throws SQLException;

    public abstract boolean isNullAt(int column) throws SQLException;

    public abstract BigDecimal getBigDecimal(int column) throws SQLException;

    public abstract boolean getBoolean(int column) throws SQLException;

    public abstract byte getByte(int column) throws SQLException;

    public abstract short getShort(int column) throws SQLException;

    public abstract int getInt(int column) throws SQLException;

    public abstract long getLong(int column) throws SQLException;

    public abstract double getDouble(int column) throws SQLException;

    public abstract float getFloat(int column) throws SQLException;

    public abstract String getString(int column) throws SQLException;

    /**
     * Copies chars of a column from posInColumn; returns the count copied.
     */
    public abstract long readChars(int column, long posInColumn, char[] dst, int dstPos, int len) throws SQLException;

    /**
     * Copies bytes of a column from posInColumn; a null dst asks for the column length.
     */
    public abstract long readBytes(int column, long posInColumn, byte[] dst, int dstPos, int len) throws SQLException;

    public abstract long readBinaryChunk(int column, long posInColumn, byte[] dst, int dstPos, int len) throws SQLException;

    public abstract TimestampValue getTimestampValue(int column) throws SQLException;

    public abstract boolean isRowDeleted(int column) throws SQLException;

    /**
     * The Java charset name for a code page name such as "1252", "UTF8" or "ISO-8859-1"; the name
     * itself when nothing is known for it.
     */
    public static String getJavaEncoding(String codePage) {
        // A null code page gives null.
        if (codePage == null) {
            return null;
        }
        // Surrounding blanks are ignored, so " 1252 " works like "1252".
        String name = codePage.trim();
        if (name.length() > 0 && Character.isDigit(name.charAt(0))) {
            // A name starting with a digit tries "windows-" first, then "Cp"; "1252" gives
            // "windows-1252" when the runtime supports it.
            for (String candidate : new String[] {"windows-" + name, "Cp" + name}) {
                if (Charset.isSupported(candidate)) {
                    return Charset.forName(candidate).name();
                }
            }
        }
        // This runs before the runtime lookup, so both spellings give "UTF-8" in any letter case.
        if (name.equalsIgnoreCase("UTF8") || name.equalsIgnoreCase("UNICODE")) {
            return "UTF-8";
        }
        // Charset.isSupported throws IllegalCharsetNameException for a name that is not legal as a
        // charset name, so such input fails here instead of being returned.
        if (Charset.isSupported(name)) {
            return Charset.forName(name).name();
        }
        // Unknown names come back trimmed and unchecked.
        return name;
    }
}
