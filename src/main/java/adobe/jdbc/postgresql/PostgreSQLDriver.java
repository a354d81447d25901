package adobe.jdbc.postgresql;

import adobe.postgresql.jdbc.base.BaseDriver;

/**
 * This is the PostgreSQL Driver class.  JDBC programmers
 * can explicitly initialize this Driver class in code
 * by calling in a new instance of this class.<BR>
 * Example:<BR><PRE>new adobe.jdbc.postgresql.PostgreSQLDriver();</PRE>
 * That will cause the Driver class to register itself in the
 * JDBC Driver Manager as an available Driver. <BR><BR>
 * The same thing can be done externally by specifying this Driver
 * class in the system property <I>jdbc.drivers</I>.  This is a
 * ':' separated list of Drivers.  The Driver Manager will create
 * instances of all of the named Drivers.
 *
 */

public class PostgreSQLDriver extends BaseDriver
{
    private static String footprint = "$Revision$";
    /**
     * The static initializer runs once when the class is loaded, so loading this class by name, or
     * listing it in jdbc.drivers, is enough to register one instance.
     */
    static
    {
        registerWithManager(new PostgreSQLDriver());
    }


/**
 * This is used when the driver is run from a command line.
 */
public static void main(String[] args)
{
    try
    {
        // Any exception from the command-line run is caught, and only its message goes to standard
        // error, so the stack trace is not printed.
        printDriverVersion(new PostgreSQLDriver());
    }
    
    catch(Exception e)
    {
        System.err.println(e.getMessage());
    }
}

}
