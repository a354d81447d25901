/*
 * Exercises ByteArrayBuffer with tiny memory limits, so that writes spill blocks to a temporary
 * file. It then checks reads, overwrites, int access, release and truncation against a plain copy
 * of the data.
 */
package adobe.postgresql.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class ByteArrayBufferTest
{
	/**
	 * Counts the files in the temp directory whose names start with ddtb; list returns null if the
	 * directory cannot be read, which counts as 0.
	 */
	private static int spillFiles()
	{
		String[] names = new File(System.getProperty("java.io.tmpdir")).list((d, n) -> n.startsWith("ddtb"));
		return (names == null ? 0 : names.length);
	}

	@Test
	void spillsToDiskAndReadsBack() throws Exception
	{
		// two blocks of 1 K in memory; 10 K of data forces blocks out to the temp file
		ByteArrayBuffer buf = new ByteArrayBuffer(2, 1);
		// That makes 10247 bytes with a varying pattern, so a block put back in the wrong place
		// shows up as a mismatch.
		byte[] data = new byte[10 * 1024 + 7];
		for (int i = 0; i < data.length; i++)
		{
			data[i] = (byte) (i * 31 + i / 1024);
		}
		int before = spillFiles();
		buf.write(data, 0, 5000);
		buf.write(data, 5000, data.length - 5000);
		// Comparing against the count taken before allows for files that are already in the
		// directory.
		assertTrue(spillFiles() > before, "a temp file holds the evicted blocks");
		assertEquals(data.length, buf.length());

		// overwrite across a block boundary in an evicted block
		byte[] patch = { 1, 2, 3, 4 };
		// The four bytes at offset 1022 cover 1022 to 1025, across the first 1024-byte boundary.
		buf.write(1022, patch, 0, 4);
		System.arraycopy(patch, 0, data, 1022, 4);

		byte[] back = new byte[data.length];
		assertEquals(data.length, buf.read(0, back, 0, back.length));
		assertArrayEquals(data, back);
		// A read that starts at the end of the data returns 0.
		assertEquals(0, buf.read(data.length, back, 0, 1));
		assertArrayEquals(data, buf.getInputStream().readAllBytes());

		buf.writeInt(4096, 0x01020304);
		// Offset 4096 is the start of the fifth 1 K block.
		assertEquals(0x01020304, buf.readInt(4096));

		buf.release();
		assertEquals(before, spillFiles(), "release deletes the temp file");
		assertEquals(0, buf.size());
	}

	@Test
	void truncateThenGrowReadsZeros() throws Exception
	{
		ByteArrayBuffer buf = new ByteArrayBuffer(1, 1);
		byte[] ones = new byte[3000];
		java.util.Arrays.fill(ones, (byte) 1);
		buf.write(0, ones, 0, ones.length);
		// After the truncate to 10, writing the byte at 2999 grows the length back to 3000; the
		// old 1s past index 9 must then read as zeros.
		buf.truncate(10);
		buf.write(2999, new byte[] { 9 }, 0, 1);
		byte[] back = new byte[3000];
		assertEquals(3000, buf.read(0, back, 0, 3000));
		assertEquals(1, back[9]);
		assertEquals(0, back[10]);
		assertEquals(0, back[2000]);
		assertEquals(9, back[2999]);
	}
}
