package adobe.jdbc.base;

import adobe.jdbc.extensions.DDBulkLoad;

import java.sql.Connection;
import java.sql.SQLException;

public interface BaseConnectionInternal {
    /**
     * Fields of an interface are implicitly public static final, so footprint is one constant
     * shared by every implementation.
     */
    String footprint = "$Revision$";

    /**
     * This method returns the wrapped java.sql.Connection object.
     *
     * @return java.sql.Connection
     * @throws SQLException
     */
    Connection getConnection() throws SQLException;

    /**
     * This method creates a DDBulkLoad object.
     *
     * @return DDBulkLoad
     * @throws SQLException
     */
    DDBulkLoad createBulkLoadObject() throws SQLException;

    /**
     * This method returns the parts of the version number for this driver.
     *
     * @return int[]
     * @throws SQLException
     */
    int[] getVersionParts() throws SQLException;

    /**
     * Sets the D2C client time zone.
     *
     * @param dateTimeTimeZone client time zone string.
     * @throws SQLException
     */
    void setD2CClientTimeZone(String dateTimeTimeZone) throws SQLException;
}
