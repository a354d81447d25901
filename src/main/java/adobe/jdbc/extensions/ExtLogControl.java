package adobe.jdbc.extensions;

/**
 * A single on/off flag with no log level attached.
 */
public interface ExtLogControl {

    static final String footprint = "$Revision$";
    
    /**
    *	Reset the Logging <code>enabled</code> flag to the value specified by <code>enabled</code>.
    */
    public void setEnableLogging(boolean enabled);
    
    /**
    *	Get Logging <code>enabled</code> flag value.
    */
    public boolean getEnableLogging();

}
