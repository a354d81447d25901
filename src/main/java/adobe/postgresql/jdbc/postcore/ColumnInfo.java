/*
 * Plain record of a column's type description; ResultField.loadFrom reads ordinal as the SQL type,
 * size as precision, precision as radix, searchable as signed and caseSensitive as writability.
 */
package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.BaseData;
import adobe.postgresql.util.Encoding;

public class ColumnInfo
{
  private static String footprint = "$Revision$";

    public int         ordinal;
    public String      name;
    public int         size;
    public int         scale;
    public int         bufferLength;
    public int         nullable;
    public boolean     caseSensitive;
    public boolean     searchable;
    public int         precision;
    public Encoding    typeInfo;
    public BaseData    value;
}
