/*
 * Declares the PostgreSQL license type, inheriting all behavior from BaseLicense unchanged.
 */
package adobe.jdbc.postgresql;

import adobe.postgresql.jdbc.base.BaseLicense;

public class PostgreSQLLicense extends BaseLicense
{

private static String footprint = "$Revision$";


}
