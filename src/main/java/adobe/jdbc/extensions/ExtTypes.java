/*
 * Defines extra int type codes: NCHAR, NVARCHAR and NCLOB at -8, -9 and -10, BYTESFORCHAR and
 * BYTESFORNCHAR at 998 and 999, and CURSOR at -100008.
 */
package adobe.jdbc.extensions;

public class ExtTypes {

    static final String footprint = "$Revision$";

    public static final int NCHAR = -8;
    public static final int NVARCHAR = -9;
    public static final int NCLOB = -10;
    
    public static final int BYTESFORCHAR = 998;
    public static final int BYTESFORNCHAR = 999;
    
    public static final int CURSOR = -100008;
    
}
