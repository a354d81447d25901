/*
 * Writes a text trace of JDBC calls made through spy wrappers. `call` or `run` first writes an
 * entry line through `enter`, then invokes the wrapped lambda, then writes an OK line, or writes
 * the SQLException chain and rethrows it. All output goes to one PrintWriter, which `setOptions`
 * opens only when a log option starts with the file prefix. Until then, and after `close`, every
 * write method returns without output. Write methods are synchronized, so each line is written
 * whole, though another thread's lines can fall between one call's entry and result lines.
 */
package adobe.postgresql.jdbcspy;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Properties;

/**
 * Writes the spy log: each JDBC call with its arguments, then its result or exception. The log
 * goes where the option log=(file)&lt;path&gt; names (appended); without it nothing is written.
 */
public class SpyLoggerForDriver {
    private static String footprint = "$Revision$";

    private static final String FILE_PREFIX = "(file)";

    /**
     * Null until `setOptions` opens a file and again after `close`; every write method checks it
     * and does nothing while it is null.
     */
    private PrintWriter out;

    /**
     * Single counter for all kinds of names, incremented under the logger's lock, so no two spied
     * objects of one logger share a number.
     */
    private int objectCount;

    public SpyLoggerForDriver() {
    }

    /**
     * Takes the spy options as BaseConnection.parseOptions returns them.
     */
    public void setOptions(Properties options) throws IOException {
        String log = null;
        // Names are matched after trimming and ignoring case, so " Log " counts; if several names
        // match, whichever the set yields last wins.
        for (String name : options.stringPropertyNames()) {
            if (name.trim().equalsIgnoreCase("log")) {
                log = options.getProperty(name).trim();
            }
        }
        // The prefix check ignores case too: the value "(FILE) logs/spy.log" gives the path
        // "logs/spy.log", while a value without the prefix leaves `out` as it was.
        if (log != null && log.regionMatches(true, 0, FILE_PREFIX, 0, FILE_PREFIX.length())) {
            String path = log.substring(FILE_PREFIX.length()).trim();
            // Append mode with UTF-8 and autoflush, so each println reaches the file at once; a
            // path that cannot be opened throws its IOException out of here.
            out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(path, true), StandardCharsets.UTF_8), true);
        }
    }

    /**
     * A name for the next spied object, e.g. "Statement[3]".
     */
    public synchronized String nextName(String kind) {
        // Pre-increment makes the first name "Statement[1]", not "[0]".
        return kind + "[" + (++objectCount) + "]";
    }

    /**
     * A call on a spied object.
     */
    public interface Call<T> {
        T run() throws SQLException;
    }

    public interface Action {
        void run() throws SQLException;
    }

    /**
     * Logs the call, makes it and logs its result or exception.
     */
    public <T> T call(String objectName, String method, Call<T> call, Object... args) throws SQLException {
        // The entry line goes out before the real call, so it appears even when the call throws.
        enter(objectName, method, args);
        try {
            T value = call.run();
            result(value);
            return value;
        } catch (SQLException e) {
            // `exception` returns the object it logged, so the caller gets the driver's own
            // exception; unchecked exceptions are not caught and leave only the entry line.
            throw exception(e);
        }
    }

    public void run(String objectName, String method, Action action, Object... args) throws SQLException {
        enter(objectName, method, args);
        try {
            action.run();
            result();
        } catch (SQLException e) {
            throw exception(e);
        }
    }

    public synchronized void enter(String objectName, String method, Object... args) {
        if (out == null) {
            return;
        }
        StringBuilder line = new StringBuilder();
        line.append(objectName).append('.').append(method).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                line.append(", ");
            }
            line.append(describe(args[i]));
        }
        line.append(')');
        out.println(line);
    }

    public synchronized void result() {
        if (out != null) {
            out.println("OK");
        }
    }

    public synchronized Object result(Object value) {
        if (out != null) {
            out.println("OK (" + describe(value) + ")");
        }
        return value;
    }

    public synchronized SQLException exception(SQLException e) {
        if (out != null) {
            out.println("*** SQLException caught ***");
            // Follows the whole getNextException chain, one line per link.
            for (SQLException next = e; next != null; next = next.getNextException()) {
                out.println("SQLState: " + next.getSQLState() + " ErrorCode: " + next.getErrorCode() + " Message: " + next.getMessage());
            }
        }
        return e;
    }

    public synchronized void exception(Throwable t) {
        if (out != null) {
            out.println("*** " + t.getClass().getName() + " caught: " + t.getMessage());
        }
    }

    /**
     * Closes the log file; called when the spied connection is closed.
     */
    public synchronized void close() {
        if (out != null) {
            out.close();
            // Cleared so later calls take the null path instead of writing to a closed writer.
            out = null;
        }
    }

    private static String describe(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Object[]) {
            return Arrays.deepToString((Object[]) value);
        }
        // Byte and char arrays are logged by length only, so their contents never reach the log;
        // Object arrays are expanded recursively.
        if (value instanceof byte[]) {
            return "byte[" + ((byte[]) value).length + "]";
        }
        if (value instanceof int[]) {
            return Arrays.toString((int[]) value);
        }
        if (value instanceof char[]) {
            return "char[" + ((char[]) value).length + "]";
        }
        if (value instanceof String) {
            return "\"" + value + "\"";
        }
        return value.toString();
    }
}
