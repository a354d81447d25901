/*
 * Picks the factory that builds driver objects and sets up new connections for a named driver. A
 * static initializer reads DDTEK.includeFinalizers once, when the class loads, and stores either a
 * WrapperFactory or a DirectClassCreator in classCreator. createConnection then uses that factory
 * and loads a driver-specific column filter by class name, and loadUrlParser finds a parser class
 * by the same naming scheme.
 */
package adobe.postgresql.jdbc.base;

import java.security.AccessController;
import java.security.PrivilegedAction;

public class DriverHelper {
  private static String footprint = "$Revision$";
  
   public static BaseClassCreator classCreator = null;

  static {
    // Only the exact text false, in any letter case, selects DirectClassCreator; an absent
    // property, a read failure or any other value keeps the wrapper factory.
    String val = readSystemProperty("DDTEK.includeFinalizers"); 
    boolean usewrapper = true;
    if (val != null && val.equalsIgnoreCase("FALSE")) {
      usewrapper = false;
    }
    
    if (usewrapper) {
      classCreator = new WrapperFactory();
    } else {
      classCreator = new DirectClassCreator();
    }
  }

  /**
   * Any Throwable, such as a SecurityException from System.getProperty, becomes null, which the
   * static initializer treats as the default.
   */
  private static String readSystemProperty(final String property) {
    try {
        return (String) AccessController.doPrivileged( new PrivilegedAction() {
            public Object run() {
                return System.getProperty(property);
            }
        }
        );
    } catch (Throwable e) {
        return null;
    }
}
   

  protected static String extractDriverName(BaseDriver driver) {
    String t = driver.toString();
    return substringBetween(t, "Driver");
  }


  protected static BaseConnection connectForDriver(BaseDriver driver) {
    String driverName = extractDriverName(driver);
    return createConnection(driverName);
  }


  public static BaseConnection createConnection(String driverName) {
    BaseConnection conn = classCreator.newConnection();

    conn.setColumnFilter(loadConnectionImpl(driverName));

    conn.driverName = driverName;
    return conn;
  }


  public static ColumnFilter loadConnectionImpl(String driverName) {

    ColumnFilter connImpl = null;
    try {

      // For driverName Foo this loads adobe.jdbc.foo.FooImplConnection. A missing class, a failed
      // instantiation, a wrong type or a null name all land in the catch, and the method returns
      // null.
      String className = "adobe.jdbc."+driverName.toLowerCase()+"."+driverName+ "ImplConnection";

      Class connClass = Class.forName(className);
      connImpl = (ColumnFilter)connClass.newInstance();
    }
    catch (Exception ex) {
      // Something failed, so we didn't find an implementation driver.
    }
    return connImpl;
  }

  public static BaseURLParser loadUrlParser(String driverName) {

    BaseURLParser urlParser = null;
    try {

      String className = "adobe.jdbc."+driverName.toLowerCase()+"."+driverName+ "URLParser";
      Class urlParserClass = Class.forName(className);

      urlParser = (BaseURLParser)urlParserClass.newInstance();
    }
    catch (ClassNotFoundException ex) {
      // Only a missing class falls back to the generic parser; instantiation and access failures
      // return null, and a ClassCastException propagates.
      urlParser = new BaseURLParserConnectDrivers();
    }
    catch (InstantiationException ex) {
      // Something failed, so we didn't find an implementation driver URL parser.
    }
    catch (IllegalAccessException ux) {
      // Ignored; no parser is returned.
    }

    return urlParser;
  }


  /**
   * Finds the last period, then returns the text from just after it up to the next endString. For
   * a.b.FooDriver the loop ends with lastIndex 3, so the result spans index 4 to 7, which is Foo.
   * If endString does not occur after that point, indexOf gives -1 and substring throws
   * StringIndexOutOfBoundsException.
   */
  public static String substringBetween(String input, String endString) {
    String output = "";
    int beginIndex = 0;
    int lastIndex = 0;
    do {
      lastIndex = beginIndex;
      beginIndex = input.indexOf(".", lastIndex+1); // Looking for the last period in the input.
    }
    while (beginIndex != -1);
    beginIndex = lastIndex+1;
    int endIndex = input.indexOf(endString, beginIndex);

    output =  input.substring(beginIndex, endIndex);
    return output;
  }


  public static boolean hasSunSqlSupport() {
    return "adobe".indexOf("sun.sql") != -1 ? true : false;
  }
    
  public static boolean lacksSunSqlSupport() {
    return "adobe".indexOf("sun.sql") == -1 ? true : false;
  }
}
