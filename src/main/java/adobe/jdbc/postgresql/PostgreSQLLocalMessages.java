/*
 * Provides PostgreSQL error messages by inheriting everything from ErrorMessages without changes.
 */
package adobe.jdbc.postgresql;

import adobe.postgresql.jdbc.postcore.ErrorMessages;

public class PostgreSQLLocalMessages extends ErrorMessages
{
}
