/*
 * Checks Encoding lookup by server encoding name, and the UTF-8 paths: whole-array encode and
 * decode, decoding into a char array, a Reader, a ByteToCharCodec fed in two pieces, and a round
 * trip from a Reader through ReaderInputStream and back through StreamReader. TEXT mixes ASCII
 * with characters of two, three and four UTF-8 bytes, the last one being a surrogate pair, so its
 * char count and byte count differ.
 */
package adobe.postgresql.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class EncodingTest
{
	private static final String TEXT = "Gr\u00fc\u00dfe \u65e5\u672c \ud83d\ude00 \u0416";

	@Test
	void postgresNamesMapToTheirCharsets() throws Exception
	{
		byte[] cyrillic = { (byte) 0xC6 };
		// The same single byte decodes to different characters under WIN1251 and LATIN1, and the
		// bare "1251" is accepted as well.
		assertEquals("\u0416", Encoding.forName("WIN1251", null).decode(cyrillic, 0, 1));
		assertEquals("\u0416", Encoding.forName("1251", null).decode(cyrillic, 0, 1));
		assertEquals("\u00c6", Encoding.forName("LATIN1", null).decode(cyrillic, 0, 1));
		assertTrue(Encoding.forName("LATIN1", null).isFixedWidth());
		// UNICODE resolves to the UTF-8 implementation.
		assertTrue(Encoding.forName("UNICODE", null) instanceof Utf8Encoding);
		assertFalse(Encoding.forName("UTF8", null).isFixedWidth());
		DataException e = assertThrows(DataException.class, () -> Encoding.forName("NO_SUCH_ENCODING", null));
		// An unknown name throws DataException with error key 1023.
		assertEquals(1023, e.getErrorKey());
	}

	@Test
	void multiByteTextRoundTrips() throws Exception
	{
		Encoding utf8 = Encoding.forName("UTF8", null);
		byte[] bytes = utf8.encode(TEXT);
		assertArrayEquals(TEXT.getBytes(StandardCharsets.UTF_8), bytes);
		assertEquals(TEXT, utf8.decode(bytes, 0, bytes.length));

		char[] chars = new char[TEXT.length()];
		// The return value is the number of chars written, with the surrogate pair counting as
		// two.
		assertEquals(TEXT.length(), utf8.decode(bytes, 0, bytes.length, chars, 0));
		assertEquals(TEXT, new String(chars));

		Reader r = utf8.createReader(new ByteArrayInputStream(bytes));
		char[] read = new char[64];
		int n = r.read(read);
		assertEquals(TEXT, new String(read, 0, n));
	}

	@Test
	void codecKeepsASequenceSplitAcrossCalls() throws Exception
	{
		byte[] bytes = TEXT.getBytes(StandardCharsets.UTF_8);
		ByteToCharCodec codec = new ByteToCharCodec(Encoding.forName("UTF8", null));
		char[] out = new char[TEXT.length()];
		// cut inside the three bytes of the first CJK char
		int cut = "Gr\u00fc\u00dfe ".getBytes(StandardCharsets.UTF_8).length + 1;
		// The prefix is 8 bytes, so cut is 9, one byte into the three-byte CJK character; with
		// false the codec is expected to leave that byte unconsumed and report 8.
		int chars = codec.decode(bytes, 0, cut, out, 0, out.length, false);
		int consumed = codec.getBytesConsumed();
		assertEquals(cut - 1, consumed);
		// The second call restarts at the consumed offset, so the held-back byte is read again
		// together with the rest.
		chars += codec.decode(bytes, consumed, bytes.length - consumed, out, chars, out.length - chars, true);
		assertEquals(TEXT, new String(out, 0, chars));
	}

	@Test
	void twoBytesPerCharStreamsRoundTrip() throws Exception
	{
		ReaderInputStream in = new ReaderInputStream(new java.io.StringReader(TEXT));
		StreamReader back = new StreamReader(in);
		StringBuilder sb = new StringBuilder();
		// A buffer of 3 chars forces the 13 chars of TEXT through several reads.
		char[] buf = new char[3];
		for (int n = back.read(buf); n != -1; n = back.read(buf))
		{
			sb.append(buf, 0, n);
		}
		assertEquals(TEXT, sb.toString());
	}
}
