/*
 * Converts a bit string held in a streamed buffer, one ASCII '0' or '1' byte per bit, into packed
 * bytes, a byte stream or text. getBytes packs the bits with the leading partial byte first,
 * getBinaryStream wraps whatever getByteArray returns, and getString copies the characters out.
 * getBytes and getString check isNull before the buffer.
 */
package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.BaseConnection;
import adobe.postgresql.jdbc.base.BaseExceptions;
import adobe.postgresql.jdbc.base.Checkable;
import adobe.postgresql.util.Encoding;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.SQLException;

public class BitStreamValue extends StreamedValue implements Checkable
{
 /**
  * Shared results for a non-null value whose buffer is null: getString returns emptyString and
  * getBytes returns emptyBytes.
  */
 static final String emptyString = "";
 static final byte[] emptyBytes = new byte[0];

 public BitStreamValue (PostgresConnection conn,int type) {
    super(conn,type);
 }


@Override public byte[] getBytes(int trimmedSize, Encoding conv, BaseExceptions bex) throws SQLException
{   
    if (isNull) return null;
    if (buffer == null) return emptyBytes;
    int nBits = (int) buffer.length();

    // The byte count is nBits divided by 8, rounded up, so 11 bits give rem 3 and bLen 2.
    int rem  = nBits & 7;
    int bLen = nBits >> 3;
    if (rem > 0) bLen++;

    byte[] data = new byte[bLen];
    int val = 0;
    int ix = 0;

    try {
    // the leading bits that do not fill a whole byte go into the first byte
    if (rem > 0)
    { for (int i = 0;i < rem; i++)  val = (val << 1)+(buffer.byteAt(i)-'0');
      data[ix++] = (byte) val;
    }

     // Whole bytes start right after the rem leading bits, so for 11 bits the second byte takes
     // bits 3 to 10.
     int bix = rem;
    while (ix < bLen)
    {
      val = 0;
      for (int i = 0;i < 8; i++) val = (val << 1)+(buffer.byteAt(bix++)-'0');
      data[ix++] = (byte) val;
    }
   } catch (Exception ex)  {  throw bex.wrap(ex); }
     return data;
}

@Override public InputStream getBinaryStream(int trimmedSize, BaseConnection conn, BaseExceptions bex, boolean scrollable) throws SQLException 
{   
    byte[] bts = getByteArray(-1,bex);
    if (bts == null)
      return null;
    return new ByteArrayInputStream(bts,0,bts.length); 
}


@Override public String getString(int trimmedSize, BaseExceptions bex) throws SQLException
{
    if (isNull) return null;
    if (buffer == null) return emptyString;
    // Masking the sign bit turns -1 into Integer.MAX_VALUE, so -1 means no trim, and len is the
    // smaller of that and the bit count.
    int maxLen = trimmedSize & 0x7fffffff;
    int nBits = (int) buffer.length();
    int len = maxLen < nBits ? maxLen : nBits;
    char[] buf = new char[len];
    try {
    for (int i = 0;i < len; i++)
       buf[i]=(char) buffer.byteAt(i);
     } catch (Exception ex){ throw bex.wrap(ex);  }
       
    return new String(buf,0,len);
}

}
