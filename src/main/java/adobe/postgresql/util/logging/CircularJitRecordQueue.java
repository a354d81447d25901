package adobe.postgresql.util.logging;

import adobe.postgresql.util.logging.JitLogRecord.JitStreamRecord;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;

/**
 * The JIT cache: a ring of the newest log records (at most maxElements) and a
 * circular cache of the newest stream bytes (at most maxStreamBytes). A stream
 * record points into the byte cache: position is the cache index of its first
 * byte still cached and offset the number of its bytes still cached, so
 * length - offset leading bytes have been overwritten by newer bytes.
 */
public class CircularJitRecordQueue
{
	private static String footprint = "$Revision$";

	private final JitLogRecord[] records;
	/** total stream bytes ever written when each record's bytes ended (stream records only) */
	private final long[] byteEnds;
	private int head;
	private int count;

	private final byte[] cache;
	private long bytesWritten;

	private int bytesPerLine = JitLogFactory.DEFAULT_BYTES_PER_LINE;
	private boolean ebcdic;

	public CircularJitRecordQueue(int maxElements, int maxStreamBytes)
	{
		// At least one slot, so the modulo in add never divides by zero; a cache of 0 bytes keeps
		// no stream bytes.
		records = new JitLogRecord[Math.max(1, maxElements)];
		byteEnds = new long[records.length];
		cache = new byte[Math.max(0, maxStreamBytes)];
	}

	public synchronized void setBytesPerLine(int bytesPerLine)
	{
		this.bytesPerLine = bytesPerLine;
	}

	public synchronized void setEbcdic(boolean ebcdic)
	{
		this.ebcdic = ebcdic;
	}

	/**
	 * Adds a record; when the ring is full the oldest record is dropped.
	 */
	public synchronized void add(JitLogRecord rec)
	{
		// The slot after the newest. When the ring is full this is the oldest record's slot, which
		// head then moves past.
		int slot = (head + count) % records.length;
		if (count == records.length)
		{
			head = (head + 1) % records.length;
		}
		else
		{
			count++;
		}
		records[slot] = rec;
		byteEnds[slot] = bytesWritten;
	}

	/**
	 * Adds a stream record and copies its bytes src[rec.position, rec.position +
	 * rec.length) into the byte cache.
	 */
	public synchronized void add(JitStreamRecord rec, byte[] src)
	{
		int length = rec.length;
		// Only the last cache.length bytes are copied: a record of length 10 with a cache of 4
		// copies bytes 6 to 9.
		int keep = Math.min(length, cache.length);
		int from = rec.position + length - keep;
		int at = cache.length == 0 ? 0 : (int) (bytesWritten % cache.length);
		for (int i = 0; i < keep; i++)
		{
			cache[at] = src[from + i];
			at = (at + 1 == cache.length) ? 0 : at + 1;
		}
		// Counts every byte, copied or not, so the ring index above stays in step.
		bytesWritten += length;
		add((JitLogRecord) rec);
		updateCached(rec, bytesWritten);
	}

	/**
	 * Sets position and offset of a stream record from what the cache still holds.
	 */
	private void updateCached(JitStreamRecord rec, long end)
	{
		long start = end - rec.length;
		// With a cache of 8 and a record of 5 bytes ending at 20: while bytesWritten is 20, offset
		// is 5 and position 7; at 30, offset is 0.
		long oldestCached = Math.max(0, bytesWritten - cache.length);
		long firstCached = Math.max(start, oldestCached);
		rec.offset = (int) Math.max(0, end - firstCached);
		rec.position = cache.length == 0 ? 0 : (int) (firstCached % cache.length);
	}

	/**
	 * Writes all records, oldest first: text records as one line each, stream
	 * records as a hex dump.
	 */
	public synchronized void writeTo(OutputStreamWriter writer) throws IOException
	{
		JitDumpWriter dump = new JitDumpWriter(writer, cache, cache.length, bytesPerLine, ebcdic);
		for (int i = 0; i < count; i++)
		{
			int slot = (head + i) % records.length;
			JitLogRecord rec = records[slot];
			if (rec instanceof JitStreamRecord)
			{
				// Recomputed here because bytes added since this record may have overwritten part
				// of it.
				updateCached((JitStreamRecord) rec, byteEnds[slot]);
				dump.writeRecord((JitStreamRecord) rec);
			}
			else
			{
				dump.flushLine(true);
				dump.kind = null;
				writer.write(new Date(rec.timeMillis) + " [" + rec.threadId + "] " + rec.message + "\n");
			}
		}
		dump.flushLine(true);
		writer.flush();
	}

	public synchronized void reset()
	{
		// Cache bytes and byteEnds stay as they are; with count 0, no record reads them.
		java.util.Arrays.fill(records, null);
		head = 0;
		count = 0;
		bytesWritten = 0;
	}
}
