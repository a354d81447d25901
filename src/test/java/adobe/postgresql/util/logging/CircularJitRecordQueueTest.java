/*
 * Fills a CircularJitRecordQueue past its limits and reads its text dump to see which records and
 * bytes remain. One test overflows the record count. The other overflows the byte cache, where the
 * dump must say how many bytes of an older record are lost.
 */
package adobe.postgresql.util.logging;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

class CircularJitRecordQueueTest
{
	/**
	 * Writes the queue through a UTF-8 writer into memory and returns the text.
	 */
	private static String dump(CircularJitRecordQueue q) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		OutputStreamWriter w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		q.writeTo(w);
		return (out.toString(StandardCharsets.UTF_8));
	}

	@Test
	void dropsTheOldestRecords() throws Exception
	{
		// There is room for 3 records, so after 5 only records 3 to 5 are expected to remain.
		CircularJitRecordQueue q = new CircularJitRecordQueue(3, 64);
		for (int i = 1; i <= 5; i++)
		{
			q.add(new JitLogRecord(i, "event-" + i, 1));
		}
		String text = dump(q);
		assertFalse(text.contains("event-1"));
		assertFalse(text.contains("event-2"));
		assertTrue(text.contains("event-3") && text.contains("event-4") && text.contains("event-5"));
	}

	@Test
	void overwrittenStreamBytesAreReportedAsGone() throws Exception
	{
		CircularJitRecordQueue q = new CircularJitRecordQueue(10, 8);
		addStream(q, 1, new byte[] { 'A', 'B', 'C', 'D', 'E', 'F' });
		addStream(q, 1, new byte[] { 'x', 'y', 'z', 'w' });
		String text = dump(q);
		// 6 + 4 bytes in an 8-byte cache: the first two bytes of the first record are gone
		assertTrue(text.contains("The next 2 bytes are no longer in the cache"), text);
		assertTrue(text.contains("CDEF"), text);
		// Two bytes are lost, so the surviving part of the first record begins at C.
		assertFalse(text.contains("AB"), text);
		assertTrue(text.contains("xyzw"), text);
	}

	private static void addStream(CircularJitRecordQueue q, int flags, byte[] bytes)
	{
		LogRecord r = new LogRecord(Level.CONFIG, "");
		// The parameter array holds the flags, the bytes together with 0 and their length, and a
		// trailing null; the same bytes also go to add.
		r.setParameters(new Object[] { flags, bytes, 0, bytes.length, null });
		q.add(new JitLogRecord.JitStreamRecord(r), bytes);
	}
}
