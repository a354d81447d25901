package adobe.postgresql.util.logging;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import adobe.postgresql.jdbcsnoop.ByteDisplay.StreamMarker;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Properties;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JitDumpTest
{
	@TempDir
	Path dir;

	@Test
	void alertWritesRecentEventsAndMasksMarkedBytes() throws Exception
	{
		Properties info = new Properties();
		info.setProperty(JitLogFactory.ENABLE_KEY, "true");
		info.setProperty(JitLogFactory.ALERT_SQL_STATES_KEY, "42");
		info.setProperty(JitLogFactory.TRACE_FILE_KEY, dir.resolve("jit").toString());
		JitLogger logger = JitLogFactory.createJitLogger(info);
		assertTrue(logger.isEnabled(Level.CONFIG));

		byte[] sent = "p\0\0\0\13secret\0".getBytes(StandardCharsets.US_ASCII);
		StreamMarker mask = new StreamMarker();
		mask.position = 5;
		mask.kind = 1;
		mask.maskLength = 6;
		mask.label = "password";
		LinkedList<StreamMarker> marks = new LinkedList<StreamMarker>();
		marks.add(mask);
		logger.logDump(Level.CONFIG, 1, sent, 0, sent.length, marks);

		SQLException sqle = new SQLException("relation does not exist", "42P01");
		JitLogWriter writer = logger.copy();
		writer.begin("SQL Exception").textField("sqlState", sqle.getSQLState()).exception(sqle, false)
			.write("JitDumpTest.alert");
		assertTrue(logger.matchesAlert(sqle));
		writer.getJavaLogger().log(Level.CONFIG, JitLogger.DUMP_ALERT_MARKER);

		String dump = Files.readString(dir.resolve("jit0.log"));
		assertTrue(dump.contains("JitDumpTest.alert - SQL Exception sqlState=\"42P01\""), dump);
		assertTrue(dump.contains("Send :"), dump);
		assertTrue(dump.contains("password"), dump);
		assertTrue(dump.contains("******"), dump);
		assertFalse(dump.contains("secret"), dump);
		JitLogFactory.removeJitLogger(info.getProperty(JitLogFactory.LOGGER_KEY));
	}
}
