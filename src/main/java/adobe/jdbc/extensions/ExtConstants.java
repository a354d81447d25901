/*
 * Holds one public int constant, TRANSACTION_SNAPSHOT, with the value 16.
 */
package adobe.jdbc.extensions;

public class ExtConstants {

    static final String footprint = "$Revision$";

    public static final int TRANSACTION_SNAPSHOT = 16;
}
