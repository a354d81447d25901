package adobe.postgresql.jdbc.postcore.stream;

public class ProtocolCodes {

	private ProtocolCodes() {
		// Prevents constructor from being used
	}

	public static final char NO_MESSAGE = '\u0000';
	public static final char FE_BIND = 'B';
	public static final char FE_CLOSE = 'C';
	public static final char FE_DESCRIBE = 'D';
	public static final char FE_EXECUTE = 'E';
	public static final char FE_FLUSH = 'H';
	public static final char FE_FUNCTION_CALL = 'F';
	public static final char FE_PARSE = 'P';
	public static final char FE_PASSWORD = 'p';
	public static final char FE_QUERY = 'Q';
	public static final char FE_SYNC = 'S';
	public static final char FE_TERMINATE = 'X';

	public static final char BE_AUTHENTICATION = 'R';
	public static final char BE_BACKEND_KEY_DATA = 'K';
	public static final char BE_BIND_COMPLETE = '2';
	public static final char BE_CLOSE_COMPLETE = '3';
	public static final char BE_COMMAND_COMPLETE = 'C';
	public static final char BE_COPY_IN_RESPONSE = 'G';
	public static final char COPY_FAIL = 'f';
	public static final char BE_COPY_OUT_RESPONSE = 'H';
	public static final char BE_DATA_ROW = 'D';
	public static final char BE_EMPTY_QUERY_RESPONSE = 'I';
	public static final char BE_ERROR_RESPONSE = 'E';

	public static final char BE_FUNCTION_CALL_RESPONSE = 'V';
	public static final char BE_NO_DATA = 'n';
	public static final char BE_NOTICE_RESPONSE = 'N';
	public static final char BE_NOTIFICATION_RESPONSE = 'A';
	public static final char BE_PARAMETER_DESCRIPTION = 't';
	public static final char BE_PARAMETER_STATUS = 'S';
	public static final char BE_PARSE_COMPLETE = '1';
	public static final char BE_PORTAL_SUSPENDED = 's';
	public static final char BE_READY_FOR_QUERY = 'Z';
	public static final char BE_ROW_DESCRIPTION = 'T';
	public static final char COPY_DATA = 'd';
	public static final char COPY_DONE = 'c';

	public static final int AUTH_OK = 0;
	public static final int AUTH_KERBEROS_V5 = 2;
	public static final int AUTH_CLEARTEXT_PASSWORD = 3;
	public static final int AUTH_CRYPT_PASSWORD = 4;
	public static final int AUTH_MD5_PASSWORD = 5;
	public static final int AUTH_SCM_CREDENTIAL = 6;
	public static final int AUTH_GSS = 7;
	public static final int AUTH_GSS_CONTINUE = 8;
	public static final int AUTH_SSPI = 9;
	public static final int AUTH_SASL = 10;
	public static final int AUTH_SASL_CONTINUE = 11;
	public static final int AUTH_SASL_FINAL = 12;

	public static final char TRANSACTION_STATUS_IDLE = 'I';
	public static final char TRANSACTION_STATUS_IN_BLOCK = 'T';
	public static final char TRANSACTION_STATUS_FAILED = 'E';

	public static final int OPTION_BIT_0 = 1;
	public static final int OPTION_BIT_1 = 2;
	public static final int OPTION_BIT_2 = 4;

	public static final int CANCEL_REQUEST_CODE = 80877102;
	public static final int SSL_REQUEST_CODE = 80877103;

	public static final int MODE_0 = 0;
	public static final int MODE_1 = 1;
	public static final int MODE_2 = 2;

	public static final int LENGTH_ONE = 1;
	public static final int LENGTH_FOUR = 4;
	public static final int NULL_LENGTH = -1;

	public static final int FORMAT_TEXT = 0;
	public static final int FORMAT_BINARY = 1;

	public static final int TYPE_CODE_6 = 6;
	public static final int TYPE_CODE_9 = 9;
	public static final int TYPE_CODE_13 = 13;
	public static final int TYPE_CODE_14 = 14;
	public static final int OID_BOOL = 16;
	public static final int OID_BYTEA = 17;
	public static final int OID_CHAR = 18;
	public static final int OID_NAME = 19;
	public static final int OID_INT8 = 20;
	public static final int OID_INT2 = 21;
	public static final int OID_INT2VECTOR = 22;
	public static final int OID_INT4 = 23;
	public static final int OID_REGPROC = 24;
	public static final int OID_TEXT = 25;

	public static final int OID_OID = 26;
	public static final int OID_TID = 27;
	public static final int OID_XID = 28;
	public static final int OID_CID = 29;
	public static final int OID_OIDVECTOR = 30;

	public static final int OID_JSON = 114;
	public static final int OID_XML = 142;
	public static final int TYPE_CODE_210 = 210;
	public static final int TYPE_CODE_246 = 246;
	public static final int TYPE_CODE_247 = 247;
	public static final int TYPE_CODE_248 = 248;
	public static final int TYPE_CODE_249 = 249;
	public static final int TYPE_CODE_250 = 250;
	public static final int TYPE_CODE_251 = 251;
	public static final int TYPE_CODE_255 = 255;

	public static final int OID_POINT = 600;
	public static final int OID_LSEG = 601;
	public static final int OID_PATH = 602;
	public static final int OID_BOX = 603;
	public static final int OID_POLYGON = 604;

	public static final int OID_LINE = 628;
	public static final int OID_LINE_ARRAY = 629;
	public static final int OID_CIDR = 650;
	public static final int OID_CIDR_ARRAY = 651;
	public static final int OID_FLOAT4 = 700;
	public static final int OID_FLOAT8 = 701;
	public static final int OID_ABSTIME = 702;
	public static final int OID_RELTIME = 703;
	public static final int OID_TINTERVAL = 704;
	public static final int OID_UNKNOWN = 705;

	public static final int OID_CIRCLE = 718;
	public static final int OID_CIRCLE_ARRAY = 719;
	public static final int OID_MACADDR8 = 774;
	public static final int OID_MONEY = 790;
	public static final int OID_MONEY_ARRAY = 791;

	public static final int OID_MACADDR = 829;
	public static final int OID_INET = 869;
	public static final int OID_BOOL_ARRAY = 1000;
	public static final int OID_BYTEA_ARRAY = 1001;
	public static final int OID_CHAR_ARRAY = 1002;
	public static final int OID_NAME_ARRAY = 1003;
	public static final int OID_INT2_ARRAY = 1005;
	public static final int OID_INT2VECTOR_ARRAY = 1006;
	public static final int OID_INT4_ARRAY = 1007;
	public static final int OID_REGPROC_ARRAY = 1008;
	public static final int OID_TEXT_ARRAY = 1009;
	public static final int OID_TID_ARRAY = 1010;
	public static final int OID_XID_ARRAY = 1011;
	public static final int OID_CID_ARRAY = 1012;
	public static final int OID_OIDVECTOR_ARRAY = 1013;
	public static final int OID_BPCHAR_ARRAY = 1014;
	public static final int OID_VARCHAR_ARRAY = 1015;
	public static final int OID_INT8_ARRAY = 1016;
	public static final int OID_POINT_ARRAY = 1017;
	public static final int OID_LSEG_ARRAY = 1018;
	public static final int OID_PATH_ARRAY = 1019;
	public static final int OID_BOX_ARRAY = 1020;
	public static final int OID_FLOAT4_ARRAY = 1021;
	public static final int OID_FLOAT8_ARRAY = 1022;
	public static final int OID_ABSTIME_ARRAY = 1023;
	public static final int OID_RELTIME_ARRAY = 1024;
	public static final int OID_TINTERVAL_ARRAY = 1025;
	public static final int OID_POLYGON_ARRAY = 1027;
	public static final int OID_OID_ARRAY = 1028;
	public static final int OID_ACLITEM = 1033;
	public static final int OID_ACLITEM_ARRAY = 1034;
	public static final int OID_MACADDR_ARRAY = 1040;
	public static final int OID_INET_ARRAY = 1041;
	public static final int OID_BPCHAR = 1042;
	public static final int OID_VARCHAR = 1043;
	public static final int OID_DATE = 1082;
	public static final int OID_TIME = 1083;

	public static final int OID_TIMESTAMP = 1114;
	public static final int OID_TIMESTAMP_ARRAY = 1115;

	public static final int OID_DATE_ARRAY = 1182;
	public static final int OID_TIME_ARRAY = 1183;
	public static final int OID_TIMESTAMPTZ = 1184;
	public static final int OID_TIMESTAMPTZ_ARRAY = 1185;
	public static final int OID_INTERVAL = 1186;
	public static final int OID_INTERVAL_ARRAY = 1187;
	public static final int OID_NUMERIC_ARRAY = 1231;
	public static final int OID_TIMETZ = 1266;

	public static final int OID_TIMETZ_ARRAY = 1270;
	public static final int OID_BIT = 1560;
	public static final int OID_BIT_ARRAY = 1561;
	public static final int OID_VARBIT = 1562;
	public static final int OID_VARBIT_ARRAY = 1563;

	public static final int OID_NUMERIC = 1700;
	public static final int OID_REFCURSOR = 1790;

	public static final int OID_REFCURSOR_ARRAY = 2201;
	public static final int OID_REGPROCEDURE = 2202;
	public static final int OID_REGOPER = 2203;
	public static final int OID_REGOPERATOR = 2204;
	public static final int OID_REGCLASS = 2205;
	public static final int OID_REGTYPE = 2206;
	public static final int OID_REGPROCEDURE_ARRAY = 2207;
	public static final int OID_REGOPER_ARRAY = 2208;
	public static final int OID_REGOPERATOR_ARRAY = 2209;
	public static final int OID_REGCLASS_ARRAY = 2210;
	public static final int OID_REGTYPE_ARRAY = 2211;

	public static final int PARAM_TYPE_NUMERIC = 1700;
	public static final int PARAM_TYPE_CHAR = 18;
	public static final int PARAM_TYPE_INT2 = 21;
	public static final int PARAM_TYPE_INT4 = 23;
	public static final int PARAM_TYPE_FLOAT4 = 700;
	public static final int PARAM_TYPE_FLOAT8 = 701;

	public static final int PARAM_TYPE_INT8 = 20;
	public static final int PARAM_TYPE_TIMESTAMP = 1114;
	public static final int PARAM_TYPE_BYTEA = 17;
	public static final int PARAM_TYPE_TEXT = 25;
	public static final int PARAM_TYPE_VARCHAR = 1043;

	public static final int OID_VOID = 2278;
	public static final int OID_UUID = 2950;
	public static final int OID_TXID_SNAPSHOT = 2970;
	public static final int OID_PG_LSN = 3220;
	public static final int OID_JSONB = 3802;

	public static final int OID_INT4RANGE = 3904;
	public static final int OID_NUMRANGE = 3906;
	public static final int OID_TSRANGE = 3908;
	public static final int OID_TSTZRANGE = 3910;
	public static final int OID_DATERANGE = 3912;
	public static final int OID_INT8RANGE = 3926;

}
