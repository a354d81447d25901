package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.BaseData;
import adobe.postgresql.jdbc.base.FieldInfo;

public class ResultField extends FieldInfo
{
  private static String footprint = "$Revision$";

  public int tableOid;

  public short columnNumber;

  public int typeOid;

  public int typeLength;

  public int typeModifier;

  public short formatCode;

  public BaseData value;

  public MessageHandler binding;

  public String cursorName;

    /**
     * Copies the type description for this column into the inherited metadata fields; typeOid,
     * typeLength, typeModifier and formatCode must be set first.
     */
    public void loadFrom(final PostgresConnection bc)
    {
        /* First allocate a ColumnValue  */
        ColumnInfo colInfo = bc.getTypeInfo(typeOid, typeLength, typeModifier, 2, formatCode);

        this.sqlType =     	colInfo.ordinal;
        this.precision =   	colInfo.size;
        this.scale =       	colInfo.scale;
        this.displaySize = 	colInfo.bufferLength;
        this.typeName =    	colInfo.name;
        this.nullable =    	colInfo.nullable;
        this.signed =      	colInfo.searchable;
        this.radix =       	colInfo.precision;
        this.definitelyWritable = colInfo.caseSensitive;
        this.typeHandler = 	colInfo.typeInfo;
        this.value =       	colInfo.value;
        // The value object must also implement MessageHandler, or this cast throws
        // ClassCastException.
        this.binding =		(MessageHandler)this.value;
        this.cursorName =  	bc.javaEncoding;
    }

    @Override
    public String getTypeLabel()
    {
        // Returns cursorName, which loadFrom sets from the connection's javaEncoding.
        return cursorName;
    }

} /* End of class ResultField */
