/*
 * Serves rows of metadata queries, replacing or converting some server columns according to the
 * query's metadataMode and passing every other position to ResultStream.getValue. Type details for
 * a row come from the connection's getTypeInfo, fetched once per row into columnInfo and dropped
 * by fetchRow before each move. Positions are 1-based while columns is 0-based, so columns[4] is
 * the fifth server column. Most modes put the database name in the catalog position, but only when
 * the connection reports catalog support.
 */
package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.BaseData;

import java.sql.SQLException;

/**
 * A sub class of ResultStream for metadata
 */
public class MetadataResultStream extends ResultStream
{
  /**
   * Type description of the current row, built lazily by getValue; null until the first position
   * that needs it.
   */
  ColumnInfo columnInfo;

  protected MetadataResultStream()
  {
    super();
    // Sets this binder apart from ResultStream, whose constructor sets 0.
    sqlType = 1;
  }

  @Override
  public boolean fetchRow(final int maxRows)
  throws SQLException
  {
        // Cleared so getValue rebuilds it from the new row's type columns instead of reusing the
        // previous row's.
        columnInfo = null;
	  	return super.fetchRow(maxRows);
  }

  /**
   * Fills in or converts the metadata columns depending on the kind of
   * metadata request; all other columns come from the row itself.
   */
  @Override
  public BaseData getValue(int pos, final int maxLength)
  throws SQLException {
    // Stays null for any position the mode does not handle, so the row's own value is returned at
    // the end.
    BaseData rc = null;

    switch(queryResult.metadataMode)
    {
      case 1:
        if(pos == 1)
        {
          // The break leaves the outer switch with rc null, so the server's first column is
          // returned unchanged.
          if(!((PostgresConnection)connection).getSupportsCatalogs())
            break;
          rc = connection.newStringValue();
          rc.setString(connection.getDatabaseName());
        }
        else if(pos == 4)
        {
          // map the one-letter kind to the table type name
          String s = columns[3].value.getString(-1,exceptions);
          // Letters other than T, V and S leave rc null, so the raw kind letter is returned.
          if(s.equals("T"))
          {
            rc = connection.newStringValue();
            rc.setString("TABLE");
          }
          else if(s.equals("V"))
          {
            rc = connection.newStringValue();
            rc.setString("VIEW");
          }
          else if(s.equals("S"))
          {
            rc = connection.newStringValue();
            rc.setString("SYSTEM TABLE");
          }
        }
        else if(pos > 5)
        {
          // Every position after the fifth reads as a null string, whatever the server sent there.
          rc = connection.newStringValue();
          rc.setNull();
        }
      break;

      case 2:
        if(pos == 1)
        {
          if(!((PostgresConnection)connection).getSupportsCatalogs())
            break;
          rc = connection.newStringValue();
          rc.setString(connection.getDatabaseName());
        }
        else if(pos >= 5)
        {
          // Server columns 5, 6, 7 and 11 supply type oid, precision, scale and nullable.
          if(null == columnInfo)
          {
            int typeOid = columns[4].value.getInt(exceptions);
            int precision = columns[5].value.getInt(exceptions);
            int scale =  columns[6].value.getInt(exceptions);
            int nullable = columns[10].value.getInt(exceptions);
            columnInfo = ((PostgresConnection)connection).getTypeInfo(typeOid, precision, scale, nullable, -1);
          }
          // Every position from 5 to 23 is set here; higher positions fall back to the server's
          // column.
          switch(pos)
          {
            case 5:
            {
              rc = connection.newIntValue();
              rc.setInt(columnInfo.ordinal);
              break;
            }
            case 6:
              rc = connection.newStringValue();
              rc.setString(columnInfo.name);
              break;
            case 7:
            {
              rc = connection.newIntValue();
              rc.setInt(columnInfo.size);
              break;
            }
            case 8:
            case 10:
            case 14:
            case 15:
            case 16:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
              rc = connection.newStringValue();
              rc.setNull();
              break;
            case 9:
            {
              rc = connection.newIntValue();
              rc.setInt(columnInfo.scale);
              break;
            }
            case 11:
            {
              rc = connection.newIntValue();
              rc.setInt(columnInfo.nullable);
              break;
            }
            case 12:
              // Positions 12, 13 and 17 hand back the row's own value objects for server columns
              // 8, 9 and 10 rather than new values.
              rc = columns[7].value;
              break;
            case 13:
              rc = columns[8].value;
              break;
            case 17:
              rc = columns[9].value;
              break;
            case 18:
            {
              rc = connection.newStringValue();
              // Only nullable equal to 1 gives YES; 0, 2 or any other value gives NO.
              if(columnInfo.nullable == 1)
                rc.setString("YES");
              else
                rc.setString("NO");
              break;
            }
          }
        }
      break;

      case 5:
        if(pos == 1)
        {
          if(!((PostgresConnection)connection).getSupportsCatalogs())
            break;
          rc = connection.newStringValue();
          rc.setString(connection.getDatabaseName());
        }
        else
        {
          // Positions 4 to 6 become null strings, 7 and 9 pass server columns 4 and 3, and 8 is
          // always the int 2; positions 2 and 3 stay raw.
          switch(pos)
          {
            case 4:
            case 5:
            case 6:
              rc = connection.newStringValue();
              rc.setNull();
              break;
            case 7:
              rc = columns[3].value;
              break;
            case 8:
              rc = connection.newIntValue();
              rc.setInt(2);
              break;
            case 9:
              rc = columns[2].value;
              break;
          }
        }
      break;

      case 7:
        // Built on the first position read in each row, with nullable fixed at 2, from type oid,
        // precision and scale in server columns 3 to 5.
        if(null == columnInfo)
        {
          int typeOid = columns[2].value.getInt(exceptions);
          int precision = columns[3].value.getInt(exceptions);
          int scale =  columns[4].value.getInt(exceptions);
          columnInfo = ((PostgresConnection)connection).getTypeInfo(typeOid, precision, scale, 2, -1);
        }
        switch(pos)
        {
          // Position 1 is always 0 and position 8 always 1; positions 5 and 6 both give size, and
          // positions past 8 stay raw.
          case 1:
            rc = connection.newIntValue();
            rc.setInt(0);
            break;
          case 2:
            rc = columns[1].value;
            break;
          case 3:
            rc = connection.newIntValue();
            rc.setInt(columnInfo.ordinal);
            break;
          case 4:
            rc = connection.newStringValue();
            rc.setString(columnInfo.name);
            break;
          case 5:
          case 6:
            rc = connection.newIntValue();
            rc.setInt(columnInfo.size);
            break;
          case 7:
            rc = connection.newIntValue();
            rc.setInt(columnInfo.scale);
            break;
          case 8:
            rc = connection.newIntValue();
            rc.setInt(1);
            break;
        }
      break;

      case 9:
      case 13:
      case 14:
      case 16:
        if(pos == 1)
        {
          if(!((PostgresConnection)connection).getSupportsCatalogs())
            break;
          rc = connection.newStringValue();
          rc.setString(connection.getDatabaseName());
        }
      break;

      case 10:
      case 11:
      case 12:
        // In these modes both positions 1 and 5 carry the database name.
        if(pos == 1 || pos == 5)
        {
          if(!((PostgresConnection)connection).getSupportsCatalogs())
            break;
          rc = connection.newStringValue();
          rc.setString(connection.getDatabaseName());
        }
      break;

      case 15:
        // In this mode the database name goes to position 2 instead of 1.
        if(pos == 2)
        {
          if(!((PostgresConnection)connection).getSupportsCatalogs())
            break;
          rc = connection.newStringValue();
          rc.setString(connection.getDatabaseName());
        }
      break;

      case 23 :
        if(pos == 1)
        {
          if(!((PostgresConnection)connection).getSupportsCatalogs())
            break;
          rc = connection.newStringValue();
          rc.setString(connection.getDatabaseName());
        }
        else if(pos == 5)
        {
          int typeOid = columns[4].value.getInt(exceptions);
          rc = connection.newIntValue();
          // Type oid 1790 from server column 5 gives 2 and any other oid gives 1; position 6
          // passes server column 3.
          if(typeOid == 1790)
            rc.setInt(2);
          else
            rc.setInt(1);
        }
        else if(pos == 6)
        {
          rc = columns[2].value;
        }
        break;

      case 24 :
        if(pos == 1)
        {
          if(!((PostgresConnection)connection).getSupportsCatalogs())
            break;
          rc = connection.newStringValue();
          rc.setString(connection.getDatabaseName());
          // Without this break position 1 would fall into case 6 and be handled a second time
          // there.
          break;
        }
        // Positions 14 to 17 are renumbered to 17 to 20 before joining case 6, e.g. 15 becomes 18
        // and returns server column 7; other positions keep their number.
        if(pos >= 14)
        {
          switch(pos)
          {
            case 14:
              pos = 17;
              break;
            case 15:
              pos = 18;
              break;
            case 16:
              pos = 19;
              break;
            case 17:
              pos = 20;
              break;
            default:
              break;
          }
        }
        // falls through to the shared column handling

      case 6:
        if(pos == 1)
        {
          if(!((PostgresConnection)connection).getSupportsCatalogs())
            break;
          rc = connection.newStringValue();
          rc.setString(connection.getDatabaseName());
        }
        else if(pos >= 6)
        {
          // Only the type oid in server column 6 is used; precision and scale go as -1 and
          // nullable as 2.
          if(null == columnInfo)
          {
            int typeOid = columns[5].value.getInt(exceptions);
            columnInfo = ((PostgresConnection)connection).getTypeInfo(typeOid, -1, -1, 2, -1);
          }
          // Positions 6 to 20 are all set; for example 12 gives columnInfo.nullable and 19 turns
          // that same number into YES or NO.
          switch(pos)
          {
            case 6:
              rc = connection.newIntValue();
              rc.setInt(columnInfo.ordinal);
              break;
            case 7:
              rc = connection.newStringValue();
              rc.setString(columnInfo.name);
              break;
            case 8:
            case 9:
              rc = connection.newIntValue();
              rc.setInt(columnInfo.size);
              break;
            case 10:
              rc = connection.newIntValue();
              rc.setInt(columnInfo.scale);
              break;
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
              rc = connection.newStringValue();
              rc.setNull();
              break;
            case 12:
              rc = connection.newIntValue();
              rc.setInt(columnInfo.nullable);
              break;
            case 18:
              rc = columns[6].value;
              break;
            case 19:
              rc = connection.newStringValue();
              if(columnInfo.nullable == 1)
                rc.setString("YES");
              else
                rc.setString("NO");
              break;
            case 20:
              rc = columns[2].value;
              break;
          }
        }
        break;
      }
    // A position no mode filled, or one whose catalog check broke out early, reads the row's own
    // column.
    if(null == rc)
      return super.getValue(pos,maxLength);
    return rc;
  }

}
