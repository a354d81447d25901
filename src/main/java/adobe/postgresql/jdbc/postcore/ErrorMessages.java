/*
 * Defines error codes 7000 to 7030 as int constants, each equal to its own number, used as keys
 * for the connection's exceptions, as ScramClient does with getException. No message text is held
 * here; the class only adds these names on top of BaseLocalMessages.
 */
package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.base.BaseLocalMessages;

/**
 * Error message constants for errors 7000 to 7030
 */
public class ErrorMessages extends BaseLocalMessages
{
    public static final int ERROR_7000 = 7000;

    public static final int ERROR_7001 = 7001;

    public static final int ERROR_7002 = 7002;

    public static final int ERROR_7003 = 7003;

    public static final int ERROR_7004 = 7004;

    public static final int ERROR_7005 = 7005;

    public static final int ERROR_7006 = 7006;

    public static final int ERROR_7007 = 7007;

    public static final int ERROR_7008 = 7008;

    public static final int ERROR_7009 = 7009;

    public static final int ERROR_7010 = 7010;

    public static final int ERROR_7011 = 7011;

    public static final int ERROR_7012 = 7012;

    public static final int ERROR_7013 = 7013;

    public static final int ERROR_7014 = 7014;

    public static final int ERROR_7015 = 7015;

    public static final int ERROR_7016 = 7016;

    public static final int ERROR_7017 = 7017;

    public static final int ERROR_7018 = 7018;

    public static final int ERROR_7019 = 7019;

    public static final int ERROR_7020 = 7020;

    public static final int ERROR_7021 = 7021;

    public static final int ERROR_7022 = 7022;

    public static final int ERROR_7023 = 7023;

    public static final int ERROR_7024 = 7024;

    public static final int ERROR_7025 = 7025;

    public static final int ERROR_7026 = 7026;

    public static final int ERROR_7027 = 7027;

    public static final int ERROR_7028 = 7028;

    public static final int ERROR_7029 = 7029;

    /**
     * Raised by ScramClient.start when the connection's postgreSql flag is false, before anything
     * is read from the stream.
     */
    public static final int ERROR_7030 = 7030;

}
