package adobe.postgresql.util.logging;

/**
 * A record writer with its own record buffer over a java logger that may be
 * shared with other handles.
 */
public interface LoggerHandle extends JitLogWriter
{
}
