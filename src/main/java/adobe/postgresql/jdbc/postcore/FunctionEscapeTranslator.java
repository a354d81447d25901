/*
 * Rewrites JDBC escape clauses into PostgreSQL SQL text: procedure calls become either a SELECT *
 * FROM form or a CALL statement, scalar functions are matched by numeric code to an equivalent
 * PostgreSQL expression, and date/time literals become typed literals. Every translate method
 * writes into the one StringBuilder handed out by reusableBuilder and returns its toString(), so
 * each result must be taken before the next translation starts. The SELECT form also records the
 * procedure name, a return-value flag and a per-argument marker array on the target QueryResult.
 * Functions with no equivalent, or that need a newer server, raise exception 7003 with the
 * offending call text.
 */
package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.PositionedCursor;
import adobe.postgresql.jdbc.base.EscapeProcessor;
import adobe.postgresql.jdbc.base.DateLiteral;
import adobe.postgresql.jdbc.base.FunctionCall;

import java.sql.SQLException;

/**
 * Translates JDBC escape syntax (calls, scalar functions and date/time literals)
 * into the equivalent PostgreSQL SQL expressions.
 */

public class FunctionEscapeTranslator
        extends
        EscapeProcessor
    {
    private static String footprint = "$Revision$";

    // String builder that the translator can re-use for multiple not nested purposes
    StringBuilder cachedBuilder;

    /**
     * Returns the cached builder, emptied, so all translations on this instance share one buffer.
     * The first call creates it, and later calls only reset its length. A caller must not hold the
     * builder across another call to this method, because that call clears the text it holds.
     */
    private StringBuilder reusableBuilder()
        {
        if (cachedBuilder == null)
            {
            // With no target there is no connection to borrow from, so a private builder with 1024
            // characters of capacity is made. Otherwise the connection's shared builder is taken,
            // which requires target.connection to be a PostgresConnection or the cast fails.
            if (target == null)
                {
                cachedBuilder = new StringBuilder(1024);
                }
            else
                {
                cachedBuilder = ((PostgresConnection) target.connection).getSharedBuilder();
                }
            }
        else
            {
            // Resetting the length keeps the capacity already allocated, so later translations
            // avoid growing the buffer again.
            cachedBuilder.setLength(0);
            }
        return cachedBuilder;
        }

    /**
     * Gives the argument limit for an escape type code. Codes 8208 and 8212 get 1, and every other
     * code, listed or not, gets 2. The separate case groups all resolve to those two values.
     */
    @Override
    public int getMaxArgs(int escapeType)
        {
        int maxArgs;
        switch (escapeType)
            {
            case 8193:
            case 8194:
            case 8196:
                maxArgs = 2;
                break;

            case 8200:
                maxArgs = 2;
                break;

            case 8208:
                maxArgs = 1;
                break;

            case 8209:
            case 8210:
                maxArgs = 2;
                break;

            case 8212:
                maxArgs = 1;
                break;

            default:
                maxArgs = 2;
            }

        return maxArgs;
        }

    /**
     * Chooses between the SELECT * FROM form and the CALL form. The CALLESCAPEBEHAVIOR connection
     * property wins when it is SELECT or CALL, compared ignoring case. When the property is absent
     * or holds any other value, type 8209 gets CALL and every other type gets SELECT.
     */
    @Override
    public String translateProcedureCall(PositionedCursor call)
        {
        // Dereferences target.connection, so this method needs a non-null target, unlike
        // buildSelectCall, which checks for one.
        String behavior = target.connection.connectionProperties.getProperty("CALLESCAPEBEHAVIOR");
        if ("SELECT".equalsIgnoreCase(behavior))
            {
            return buildSelectCall(call);
            }
        else if ("CALL".equalsIgnoreCase(behavior))
            {
            return buildCallStatement(call);
            }
        else if (call.getType() == 8209)
            {
            return buildCallStatement(call);
            }
        else
            {
            return buildSelectCall(call);
            }
        }

    /**
     * Take a function and render it into the equivalent SQL expression in Postgresql syntax.
     * In the case for functions, we simply build an expression for the function we are trying
     * to call, using the postgres built-in function of the same name if at all possible.
     * @param fun
     *            the function call being transformed
     * @return the translated expression
     */
    @Override
    public String translateFunction(FunctionCall fun)
            throws SQLException
        {
        int fc = fun.getFunctionCode();

        // The server major version and the postgreSql flag are read once per call. Only the
        // hyperbolic cases, 72 to 75, use them.
        int pgmajor = ((PostgresConnection) target.connection).serverMajorVersion;
        // Both conditions must hold. For example, a server reporting major version 11, or a
        // connection whose postgreSql flag is false, makes ATANH, COSH, SINH and TANH throw
        // instead of emitting SQL.
        boolean hyperbolicSupported = pgmajor >= 12 && ((PostgresConnection) target.connection).postgreSql;

        // Any text left by an earlier translation is cleared here, so the switch below builds on
        // an empty buffer. The insert at position 0 in the LOCATE case depends on this.
        StringBuilder builder = reusableBuilder();
        switch (fc)
            {

            case 0:
                // ABS
                builder.append("ABS(");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 1:
                // ACOS
                builder.append("ACOS(");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 2:
                // ASCII
                builder.append("ASCII(");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 3:
                // ASIN
                builder.append("ASIN(");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 4:
                // ATAN
                builder.append("ATAN(");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 5:
                // ATAN2
                builder.append("ATAN2(");
                builder.append(fun.getArgument(1));
                builder.append(',');
                builder.append(fun.getArgument(2));
                builder.append(')');
                break;

            case 6:
                // BIT_LENGTH
                builder.append("BIT_LENGTH(");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 7:
                // CEILING
                builder.append("CEILING(");
                builder.append(fun.getArgument(1));
                // force function result to an integral type wide enough for any whole value
                builder.append(")::BIGINT");
                break;

            case 8:
                // CHAR
                builder.append("CHR(");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 9:
            case 10:
                // CHAR_LENGTH and CHARACTER_LENGTH
                builder.append("CHAR_LENGTH(");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 11:
                // CONCAT
                builder.append("(");
                builder.append(fun.getArgument(1));
                builder.append("||");
                builder.append(fun.getArgument(2));
                builder.append(')');
                break;

            case 12:
                {
                // CONVERT
                // we have to coerce the input target to the type of the second argument, and to do that
                // we have to translate the standardized SQL name for the type to the name postgres uses for the same
                // type. Types with no PostgreSQL equivalent are rejected.

                // target type goes in to "desType"
                String desType = fun.getArgument(2).toString().toUpperCase();

                // Holds the type name without any SQL_ prefix, while desType keeps the full text
                // for the error message.
                String workType;

                // For example, sql_decimal is upper-cased to SQL_DECIMAL, trimmed to DECIMAL, and
                // mapped to NUMERIC below.
                if (desType.startsWith("SQL_"))
                    {
                    workType = desType.substring(4);
                    }
                else
                    {
                    workType = desType;
                    }

                String pgType = null;
                if (workType.equals("BIGINT"))
                    {
                    pgType = "BIGINT";
                    }
                else if (workType.equals("BIT"))
                    {
                    pgType = "BIT";
                    }
                else if (workType.equals("CHAR"))
                    {
                    pgType = "CHARACTER";
                    }
                else if (workType.equals("DECIMAL"))
                    {
                    pgType = "NUMERIC";
                    }
                else if (workType.equals("DOUBLE"))
                    {
                    pgType = "DOUBLE PRECISION";
                    }
                else if (workType.equals("INTEGER"))
                    {
                    pgType = "INTEGER";
                    }
                else if (workType.equals("LONGVARCHAR"))
                    {
                    pgType = "TEXT";
                    }
                else if (workType.equals("NUMERIC"))
                    {
                    pgType = "NUMERIC";
                    }
                else if (workType.equals("REAL"))
                    {
                    pgType = "REAL";
                    }
                else if (workType.equals("SMALLINT"))
                    {
                    pgType = "SMALLINT";
                    }
                else if (workType.equals("DATE"))
                    {
                    pgType = "DATE";
                    }
                else if (workType.equals("TIME"))
                    {
                    pgType = "TIME";
                    }
                else if (workType.equals("TIMESTAMP"))
                    {
                    pgType = "TIMESTAMP";
                    }
                else if (workType.equals("VARBINARY"))
                    {
                    pgType = "BYTEA";
                    }
                else if (workType.equals("VARCHAR"))
                    {
                    pgType = "VARCHAR";
                    }
                // Any name outside the list, such as FLOAT or SQL_FLOAT, leaves pgType null and is
                // rejected with the type text exactly as upper-cased.
                if (pgType == null)
                    {
                    throw exceptions.createException(7003,
                            new String[]
                                {   "CONVERT(value_exp, " +desType+ ")"
                                });
                    }
                else
                    {
                    // This emits a PostgreSQL cast, for example CONVERT(x, SQL_DOUBLE) becomes
                    // x::DOUBLE PRECISION.
                    builder.append(fun.getArgument(1));
                    builder.append("::");
                    builder.append(pgType);
                    }
                break;
                }

            case 13:
                // COS
                builder.append("COS(");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 14:
                // COT
                builder.append("COT(");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 15:
                // CURDATE
                builder.append("CURRENT_DATE");
                break;

            case 16:
                // CURRENT_DATE
                builder.append("CURRENT_DATE");
                break;

            case 17:
                // CURRENT_TIME
                builder.append("LOCALTIME");
                break;

            case 18:
                // CURRENT_TIMESTAMP
                builder.append("LOCALTIMESTAMP");
                break;

            case 19:
                // CURTIME
                builder.append("LOCALTIME");
                break;

            case 20:
                // DATABASE
                builder.append("CURRENT_DATABASE()");
                break;

            case 21:
                // DAYNAME
                builder.append("RTRIM(TO_CHAR(");
                builder.append(fun.getArgument(1));
                builder.append(",'Day'))");
                break;

            case 22:
                // DAYOFMONTH
                builder.append("EXTRACT(DAY FROM ");
                builder.append(fun.getArgument(1));
                builder.append(")");
                break;

            case 23:
                // DAYOFWEEK
                builder.append("EXTRACT(DOW FROM ");
                // For example, a Sunday extracts as 0 and is reported as 1, and a Saturday moves
                // from 6 to 7.
                builder.append(fun.getArgument(1));
                // add 1 to shift the 0-based DOW result from extract
                builder.append(")+1");
                break;

            case 24:
                //DAYOFYEAR
                builder.append("EXTRACT(DOY FROM ");
                builder.append(fun.getArgument(1));
                builder.append(")");
                break;

            case 25:
                // DEGREES
                builder.append("DEGREES(");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 26:
                // DIFFERENCE(expr1, expr2)
                throw exceptions.createException(7003,
                                            new String[] { "DIFFERENCE(expr1, expr2)"});

            case 27:
                // EXP
                builder.append("EXP(");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 28:
                // EXTRACT
                builder.append("EXTRACT(");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 29:
                // Floor
                builder.append("FLOOR(");
                builder.append(fun.getArgument(1));
                // force function result to an integral type wide enough for any whole value
                builder.append(")::BIGINT");
                break;

            case 30:
                // HOUR
                builder.append("EXTRACT(HOUR FROM ");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 31:
                // IFNULL
                builder.append("COALESCE(");
                builder.append(fun.getArgument(1));
                builder.append(',');
                builder.append(fun.getArgument(2));
                builder.append(')');
                break;

            case 32:
                // INSERT
                builder.append("OVERLAY(");
                builder.append(fun.getArgument(1));
                builder.append(" PLACING ");
                builder.append(fun.getArgument(4));
                builder.append(" FROM ");
                builder.append(fun.getArgument(2));
                builder.append(" FOR ");
                builder.append(fun.getArgument(3));
                builder.append(')');
                break;

            case 33:
                // LCASE
                builder.append("LOWER(");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 34:
                // Left
                builder.append("SUBSTRING(");
                builder.append(fun.getArgument(1));
                builder.append(" FOR ");
                builder.append(fun.getArgument(2));
                builder.append(')');
                break;

            case 35:
                // LENGTH
                // We must trim any trailing spaces to return the correct
                // length.
                builder.append("LENGTH(RTRIM(");
                builder.append(fun.getArgument(1));
                builder.append("))");
                break;

            case 36:
                {
                // LOCATE(string exp, string exp[, start])
                builder.append("POSITION(");
                // The first escape argument is the text searched for and the second is the text
                // searched in, which matches POSITION(needle IN haystack).
                builder.append(fun.getArgument(1));
                builder.append(" IN ");
                StringBuilder thirdArg = fun.getArgument(3);
                // Without a start argument, the plain POSITION expression is finished here and the
                // rest of the case is skipped.
                if(thirdArg == null)
                    {
                    builder.append(fun.getArgument(2));
                    builder.append(')');
                    break;
                    }
                // with a start position, search the substring from start and
                // shift the result back by start-1; not found (0) stays 0
                builder.insert(0, "COALESCE(NULLIF(");
                // SUBSTR(text, integer): a start given as a parameter is an integer in both places
                builder.append(" SUBSTR(");
                // This is the haystack cut from the start position. For example,
                // LOCATE('c','abcabc',4) gives COALESCE(NULLIF(POSITION('c' IN
                // SUBSTR('abcabc',4)),0)-1+4,0). POSITION finds 3 in 'abc', and 3-1+4 gives 6. If
                // nothing is found, NULLIF turns 0 into NULL, the arithmetic stays NULL, and
                // COALESCE returns 0.
                builder.append(fun.getArgument(2));
                builder.append(",");
                builder.append(thirdArg);
                builder.append(")),0)-1+");
                builder.append(thirdArg);
                builder.append(",0)");
                break;
                }

            case 37:
                // LOG
                builder.append("LN(");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 38:
                // LOG10
                builder.append("LOG(");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 39:
                // LTRIM
                builder.append("LTRIM(");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 40:
                // MINUTE
                builder.append("EXTRACT(MINUTE FROM ");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 41:
                //MOD
                builder.append("MOD(");
                builder.append(fun.getArgument(1));
                builder.append(',');
                builder.append(fun.getArgument(2));
                builder.append(')');
                break;

            case 42:
                // MONTH
                builder.append("EXTRACT(MONTH FROM ");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 43:
                // MONTHNAME
                builder.append("RTRIM(TO_CHAR(");
                builder.append(fun.getArgument(1));
                builder.append(",'Month'))");
                break;

            case 44:
                // NOW
                builder.append("LOCALTIMESTAMP");
                break;

            case 45:
                // OCTET_LENGTH
                builder.append("OCTET_LENGTH(");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 46:
                // PI
                builder.append("PI()");
                break;

            case 47:
                // POSITION(expr1, expr2 ...)
                builder.append("POSITION(");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 48:
                // POWER
                builder.append("POWER(");
                builder.append(fun.getArgument(1));
                builder.append(',');
                builder.append(fun.getArgument(2));
                builder.append(')');
                break;

            case 49:
                // QUARTER
                builder.append("EXTRACT(QUARTER FROM ");
                builder.append(fun.getArgument(1));
                builder.append(")");
                break;

            case 50:
                // RADIANS
                builder.append("RADIANS(");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 51:
                // RAND is only supported when called with no seed argument.
                if (fun.getArgument(1) == null)
                    {
                    // Only the unseeded form is translated, because a seed argument leads to the
                    // exception branch below.
                    builder.append("RANDOM()");
                    }
                else
                    {
                    throw exceptions.createException(7003,
                            new String[]
                                {   "RAND(seed)"
                                });
                    }
                break;

            case 52:
                // REPEAT
                builder.append("REPEAT(");
                builder.append(fun.getArgument(1));
                builder.append(',');
                builder.append(fun.getArgument(2));
                builder.append(')');
                break;

            case 53:
                // REPLACE
                builder.append("REPLACE(");
                builder.append(fun.getArgument(1));
                builder.append(',');
                builder.append(fun.getArgument(2));
                builder.append(',');
                builder.append(fun.getArgument(3));
                builder.append(')');
                break;

            case 54:
                // RIGHT
                {
                // The string and length texts are copied and each appears twice in the output, so
                // each expression is evaluated twice. For example, RIGHT('hello',2) starts at
                // LENGTH 5-2+1=4 and takes 2 characters, giving 'lo'.
                String str = fun.getArgument(1).toString();
                String length = fun.getArgument(2).toString();
                builder.append("SUBSTRING(");
                builder.append(str);
                builder.append(" FROM (LENGTH(");
                builder.append(str);
                builder.append(")-");
                builder.append(length);
                builder.append("+1) FOR ");
                builder.append(fun.getArgument(2));
                builder.append(")");
                break;
                }

            case 55:
                // ROUND
                builder.append("ROUND(");
                builder.append(fun.getArgument(1));
                builder.append(',');
                builder.append(fun.getArgument(2));
                builder.append(')');
                break;

            case 56:
                // RTRIM
                builder.append("RTRIM(");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 57:
                // SECOND
                builder.append("EXTRACT(SECOND FROM ");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 58:
                // SIGN
                builder.append("SIGN(");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 59:
                // SIN
                builder.append("SIN(");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 60:
                // SOUNDEX
                throw exceptions.createException(7003,
                                            new String[] { "SOUNDEX(exp)"});

            case 61:
                // SPACE
                builder.append("REPEAT(' ',");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 62:
                // SQRT
                builder.append("SQRT(");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 63:
                // SUBSTRING
                builder.append("SUBSTR(");
                builder.append(fun.getArgument(1));
                builder.append(',');
                builder.append(fun.getArgument(2));
                if (fun.getArgument(3) != null)
                    {
                    builder.append(',');
                    builder.append(fun.getArgument(3));
                    }
                builder.append(')');
                break;

            case 64:
                // TAN
                builder.append("TAN(");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 65:
            case 66:
                {
                // TIMESTAMPADD(interval, integer_exp, timestamp_exp)
                // TIMESTAMPDIFF(interval, timestamp_exp1, timestamp_exp2)
                String interval = fun.getArgument(1).toString().toUpperCase();

                // strip the SQL_TSI_ prefix from the interval name
                String snip;

                // FRAC_SECOND is the only interval name mapped by hand. Every other name has its
                // first eight characters, the length of SQL_TSI_, removed.
                if (interval.equals("SQL_TSI_FRAC_SECOND"))
                    {
                    snip = "MICROSECONDS";
                    }
                else
                    {
                    // For example, SQL_TSI_HOUR becomes HOUR. An interval text shorter than eight
                    // characters makes substring throw StringIndexOutOfBoundsException.
                    snip = interval.substring(8);
                    }

                // Code 65 takes a count and a timestamp, while code 66 takes two timestamps and
                // subtracts the first from the second.
                if(fun.getFunctionCode() == 65)
                    {
                    // The count is joined with the unit name into a text such as '5 HOUR', which
                    // is cast to interval and added to the timestamp. For FRAC_SECOND the count is
                    // first divided by 1000 before being labelled MICROSECONDS; a QUARTER counts
                    // three MONTHs (PostgreSQL has no quarter interval).
                    builder.append(snip.equals("MICROSECONDS")?"(CAST(((":"(CAST((");
                    // For example, TIMESTAMPADD(SQL_TSI_HOUR, 5, ts) produces (CAST((5) || ' HOUR'
                    // as interval)+ts).
                    builder.append(fun.getArgument(2));
                    // A QUARTER count of 2 yields (CAST((2)*3 || ' MONTH' as interval)+ts), and
                    // FRAC_SECOND wraps the count as ((n)/1000).
                    builder.append(snip.equals("MICROSECONDS")?")/1000) || ' ":snip.equals("QUARTER")?")*3 || ' ":") || ' ");
                    builder.append(snip.equals("QUARTER")?"MONTH":snip);
                    builder.append("' as interval)+");
                    builder.append(fun.getArgument(3));
                    builder.append(')');
                    }
                else
                    {
                    // Every difference is argument 3 minus argument 2, so a later third timestamp
                    // gives a positive result. YEAR subtracts only the year fields, so the months
                    // and days inside them do not count.
                    if (snip.equals("YEAR"))
                        {
                        builder.append("((EXTRACT(YEAR FROM ");
                        builder.append(fun.getArgument(3));
                        builder.append(") - EXTRACT(YEAR FROM ");
                        builder.append(fun.getArgument(2));
                        builder.append("))::INTEGER) ");
                        }
                    else if (snip.equals("QUARTER"))
                        {
                        // The year gap counts four quarters each, plus the difference of the
                        // quarter numbers. For example, the fourth quarter of one year to the
                        // first quarter of the next gives 1*4 + 1 - 4 = 1.
                        builder.append("(((EXTRACT(YEAR FROM ");
                        builder.append(fun.getArgument(3));
                        builder.append(") - EXTRACT(YEAR FROM ");
                        builder.append(fun.getArgument(2));
                        builder.append("))*4 + EXTRACT(QUARTER FROM ");
                        builder.append(fun.getArgument(3));
                        builder.append(") - EXTRACT(QUARTER FROM ");
                        builder.append(fun.getArgument(2));
                        builder.append("))::INTEGER) ");
                        }
                    else if (snip.equals("MONTH"))
                        {
                        // For example, November of one year to February of the next gives 1*12 + 2
                        // - 11 = 3. Days within the months are ignored.
                        builder.append("(((EXTRACT(YEAR FROM ");
                        builder.append(fun.getArgument(3));
                        builder.append(") - EXTRACT(YEAR FROM ");
                        builder.append(fun.getArgument(2));
                        builder.append("))*12 + EXTRACT(MONTH FROM ");
                        builder.append(fun.getArgument(3));
                        builder.append(") - EXTRACT(MONTH FROM ");
                        builder.append(fun.getArgument(2));
                        builder.append("))::INTEGER) ");
                        }
                    else if (snip.equals("WEEK"))
                        {
                        // a week difference has several plausible meanings, so it is rejected
                        throw exceptions.createException(7003,
                                                    new String[] { "TIMESTAMPDIFF(SQL_TSI_WEEK, TS1, TS2)"});
                        }
                    else if (snip.equals("DAY"))
                        {
                        // This counts crossings of 86400-second boundaries on the epoch scale, not
                        // elapsed whole days. For example, epoch 82800 (23:00) to epoch 90000
                        // (01:00 next day) floors to 0 and 1, a difference of 1, even though only
                        // two hours pass. HOUR and MINUTE use 3600 and 60 in the same way.
                        builder.append("((FLOOR(EXTRACT (EPOCH FROM ");
                        builder.append(fun.getArgument(3));
                        builder.append(") / 86400) - FLOOR(EXTRACT (EPOCH FROM ");
                        builder.append(fun.getArgument(2));
                        builder.append(") / 86400))::INTEGER) ");
                        }
                    else if (snip.equals("HOUR"))
                        {
                        builder.append("((FLOOR(EXTRACT (EPOCH FROM ");
                        builder.append(fun.getArgument(3));
                        builder.append(") / 3600) - FLOOR(EXTRACT (EPOCH FROM ");
                        builder.append(fun.getArgument(2));
                        builder.append(") / 3600))::INTEGER) ");
                        }
                    else if (snip.equals("MINUTE"))
                        {
                        builder.append("((FLOOR(EXTRACT (EPOCH FROM ");
                        builder.append(fun.getArgument(3));
                        builder.append(") / 60) - FLOOR(EXTRACT (EPOCH FROM ");
                        builder.append(fun.getArgument(2));
                        builder.append(") / 60))::INTEGER) ");
                        }
                    else if (snip.equals("SECOND"))
                        {
                        // Whole seconds are cast to BIGINT rather than INTEGER, which gives a
                        // wider range than the coarser units that are cast to INTEGER.
                        builder.append("(FLOOR(EXTRACT (EPOCH FROM ");
                        builder.append(fun.getArgument(3));
                        builder.append(")) - FLOOR(EXTRACT (EPOCH FROM ");
                        builder.append(fun.getArgument(2));
                        builder.append(")))::BIGINT ");
                        }
                    else if (snip.equals("MICROSECONDS"))
                        {
                        builder.append("(((EXTRACT (EPOCH FROM ");
                        builder.append(fun.getArgument(3));
                        builder.append(") - EXTRACT (EPOCH FROM ");
                        builder.append(fun.getArgument(2));
                        builder.append("))*1000000000 + .3)::BIGINT) ");
                        }
                    }
                break;
                }

            case 67:
                // TRUNCATE
                builder.append("TRUNC(");
                builder.append(fun.getArgument(1));
                builder.append(',');
                builder.append(fun.getArgument(2));
                builder.append(')');
                break;

            case 68:
                // UCASE
                builder.append("UPPER(");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 69:
                // USER
                builder.append("USER");
                break;

            case 70:
                // WEEK
                builder.append("EXTRACT(WEEK FROM ");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 71:
                // YEAR
                builder.append("EXTRACT(YEAR FROM ");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;


            case 72:
                // ATANH, needs a PostgreSQL server of major version 12 or later
                if (!hyperbolicSupported)
                    {
                    // The hyperbolic functions are rejected before any text is appended, so the
                    // builder holds nothing useful when the exception leaves.
                    throw exceptions.createException(7003,
                            new String[]
                                    {
                                    "ATANH(exp)"});
                    }

                builder.append("ATANH(");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 73:
                // COSH, needs a PostgreSQL server of major version 12 or later
                if (!hyperbolicSupported)
                    {
                    throw exceptions.createException(7003,
                            new String[]
                                   {
                                   "COSH(exp)"
                                   });

                    }

                builder.append("COSH(");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 74:
                // SINH, needs a PostgreSQL server of major version 12 or later
                if (!hyperbolicSupported)
                    {
                    throw exceptions.createException(7003,
                            new String[]
                                    {
                                    "SINH(exp)"});
                    }

                builder.append("SINH(");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            case 75:
                // TANH, needs a PostgreSQL server of major version 12 or later
                if (!hyperbolicSupported)
                    {
                    throw exceptions.createException(7003,
                            new String[]
                                    {
                                    "TANH(exp)"});
                    }

                builder.append("TANH(");
                builder.append(fun.getArgument(1));
                builder.append(')');
                break;

            default:
                // Any code without a case, including codes beyond 75, is rejected under the name
                // the function call reports.
                throw exceptions.createException(7003,
                        new String[]
                                {
                                fun.getFunctionName()});
            }

        // The returned String is taken before the next reusableBuilder call clears the buffer.
        return builder.toString();
        }

    /**
     * Take a literal and render it into an equivalent in Postgres syntax, so that it can be included into a SQL
     * statement being created in the driver and sent to the engine.
     * @param dl the date literal instance to translate into a sql expression
     * @return the translated expression
     */
    @Override
    public String translateDate(DateLiteral dl)
        {
        // Produces a typed literal by putting a type keyword and an opening quote before the value
        // text and a closing quote after it.
        StringBuilder builder = reusableBuilder();
        // Types 8193, 8194 and 8196 select TIME, DATE and TIMESTAMP respectively.
        switch (dl.getType())
            {
            case 8193:
                builder.append("TIME '");
                break;

            case 8194:
                builder.append("DATE '");
                break;

            case 8196:
                builder.append("TIMESTAMP '");
                break;
            }
        // The value text is copied exactly as the literal holds it, between the quotes.
        builder.append(dl.getValueText());
        builder.append('\'');

        return builder.toString();
        }

    /**
     * Builds SELECT * FROM name(args), adding a leading "? " when the call returns a value. When a
     * target exists, it also stores the procedure name and fills the marker array on the
     * QueryResult. For example, with type 8210 and arguments ? and 5, it returns "? SELECT * FROM
     * name(?,5)" with markers [false, false, true].
     */
    protected String buildSelectCall(PositionedCursor call)
        {
        StringBuilder builder = reusableBuilder();
        // The parameter count decides both the size of the marker array and how many arguments the
        // loop below reads. With zero parameters, the output ends in an empty ().
        int paramCount = call.getParameterCount();


        boolean[] markers = null;
        if (target != null)
            {
            // The name is assumed to be non-empty, because charAt(0) throws on an empty string.
            String procName = call.buildText().toString();
            // if it has been quoted, just leave it be
            // if not, be sure it is lower case, regardless of case in the source statement
            // this matches standard postgres case collapsing behavior.
            if (procName.charAt(0) != '\"')
                {
                // An unquoted name is lower-cased, for example MyProc becomes myproc.
                procName = procName.toLowerCase();
                }
            ((QueryResult) target).tableName = procName;
            // allocate a marker array (one extra slot for the return parameter
            // at index 0)
            markers = ((QueryResult) target).createDescribedParams(paramCount + 1);
            // Only type 8210 counts as having a return value.
            boolean hasReturnValue = (call.getType() == 8210);

            if (hasReturnValue)
                {
                // we are returning a value and need to allot a parameter marker for it
                builder.append("? ");
                ((QueryResult)target).hasReturnValue = true;
                // Slot 0 stands for the return value. It is false when the call returns a value
                // and true otherwise.
                markers[0] = false;
                }
            else
                {
                markers[0] = true;
                }
            }
        // This is appended after any "? " prefix, so the return marker stays in front of the
        // SELECT.
        builder.append("SELECT * FROM ");
        builder.append(call.buildText());
        builder.append('(');

        // append each argument, recording which ones are not parameter markers
        for (int argIndex = 1; argIndex <= paramCount; argIndex++)
            {
            // Each argument's text is taken whole, and the first character decides whether it is a
            // parameter marker.
            String lit = call.getArgument(argIndex).toString();
            if (markers != null)
                {
                // True means the argument is a literal or expression rather than a ? marker. An
                // empty argument text would make charAt(0) throw.
                markers[argIndex] = (lit.charAt(0) != '?');
                }
            builder.append(lit);
            // A comma goes between arguments only, never after the last one.
            if (argIndex != paramCount)
                {
                builder.append(',');
                }
            }

        builder.append(")");
        return builder.toString();
        }

    /**
     * Builds name(args) after CALL, taking the argument list in one piece instead of argument by
     * argument. For type 8210, buildSelectCall runs first for its records on the QueryResult
     * (name, markers and return flag). Only its leading "? " is kept, giving "? CALL name(args)".
     */
    protected String buildCallStatement(PositionedCursor call)
        {
        // {? = call} keeps its return marker and the same records as the SELECT form
        String ret = call.getType() == 8210 ? buildSelectCall(call).substring(0, 2) : "";
        // The select-form text is already held as a String in ret, so clearing the shared builder
        // here cannot corrupt it. The two builds must stay in this order.
        return (reusableBuilder()
                .append(ret)
                .append("CALL ")
                .append(call.buildText())
                .append("(")
                .append(call.getArgumentList())
                .append(")")
                .toString());
        }

    }
