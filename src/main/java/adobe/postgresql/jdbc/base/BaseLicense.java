/*
 * Both license checks return true unconditionally; the constants name sentinels for uninitialized,
 * unlimited and no predefined expiration time.
 */
package adobe.postgresql.jdbc.base;

/**
 * License checks for the driver; all checks pass.
 */
public class BaseLicense {
    private static String footprint = "$Revision$";

    public static final int VALUE_UNINITIALIZED   = 0;
    public static final int VALUE_NOLIMIT         = -1;
    public static final long NO_PREDEFINED_EXPIRATION_TIME = -2;
    
    public boolean doCPUCheck() {
    	return true;
    }

    public boolean doLicenseTermCheck() {
    	return true;
    }
}
