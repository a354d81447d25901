/*
 * Maps a server encoding name, a Windows code page number or a Java charset name to a Charset
 * through a static table, and wraps that Charset to turn server bytes into Java text and back.
 * forName normalizes the name, tries the table twice, then falls back to the name itself or a
 * Cp-prefixed code page, and returns a Utf8Encoding when the result is UTF-8. Decoding replaces
 * malformed or unmappable bytes instead of failing. The constructor works out the width figures
 * once, and they tell callers how many bytes a char may take.
 */
package adobe.postgresql.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * The character encoding of a connection or column: converts between the bytes
 * the server sends and Java characters. Instances are found by the PostgreSQL
 * encoding name (client_encoding), by a Windows code page number or by a Java
 * charset name.
 */
public class Encoding
{
	private static String footprint = "$Revision$";

	/**
	 * Keys are upper-case names in the form forName builds them; values are Java charset names.
	 * Several keys share one charset, e.g. UTF8, UNICODE and 65001 all give UTF-8.
	 */
	private static final Map<String, String> PG_NAMES = new HashMap<String, String>();

	static
	{
		// Flat pairs: an even index holds the key and the next entry its Java charset name, so the
		// table must keep an even length or the loop below reads past the end.
		String[] table = {
			"UTF8", "UTF-8", "UNICODE", "UTF-8", "SQL_ASCII", "US-ASCII",
			"LATIN1", "ISO-8859-1", "LATIN2", "ISO-8859-2", "LATIN3", "ISO-8859-3",
			"LATIN4", "ISO-8859-4", "LATIN5", "ISO-8859-9", "LATIN6", "ISO-8859-10",
			"LATIN7", "ISO-8859-13", "LATIN8", "ISO-8859-14", "LATIN9", "ISO-8859-15",
			"LATIN10", "ISO-8859-16", "ISO_8859_5", "ISO-8859-5", "ISO_8859_6", "ISO-8859-6",
			"ISO_8859_7", "ISO-8859-7", "ISO_8859_8", "ISO-8859-8",
			"WIN866", "IBM866", "WIN874", "x-windows-874", "KOI8R", "KOI8-R", "KOI8U", "KOI8-U",
			"EUC_JP", "EUC-JP", "EUC_JIS_2004", "EUC-JP", "EUC_CN", "GB2312", "EUC_KR", "EUC-KR",
			"EUC_TW", "x-EUC-TW", "SJIS", "Shift_JIS", "SHIFT_JIS_2004", "Shift_JIS",
			"BIG5", "Big5", "GBK", "GBK", "GB18030", "GB18030", "UHC", "x-windows-949",
			"JOHAB", "x-Johab", "MULE_INTERNAL", "ISO-2022-JP",
			"932", "windows-31j", "936", "GBK", "949", "x-windows-949", "950", "x-windows-950",
			"65001", "UTF-8", "28591", "ISO-8859-1", "20127", "US-ASCII"
		};
		for (int i = 0; i < table.length; i += 2)
		{
			PG_NAMES.put(table[i], table[i + 1]);
		}
		// Adds WIN1250 to WIN1258 and the bare numbers 1250 to 1258, each mapped to windows-NNNN;
		// e.g. cp 1252 gives the keys WIN1252 and 1252, both mapped to windows-1252.
		for (int cp = 1250; cp <= 1258; cp++)
		{
			PG_NAMES.put("WIN" + cp, "windows-" + cp);
			PG_NAMES.put(Integer.toString(cp), "windows-" + cp);
		}
	}

	protected final Charset charset;
	private final boolean fixedWidth;
	private final int bytesPerChar;
	private final int maxBytesPerChar;

	protected Encoding(Charset charset)
	{
		this.charset = charset;
		CharsetEncoder enc = charset.newEncoder();
		// The encoder reports a float, so it is rounded up; e.g. a maximum of 1.0 gives 1.
		this.maxBytesPerChar = (int) Math.ceil(enc.maxBytesPerChar());
		// Fixed width only when the average equals the maximum, and a charset whose name starts
		// with UTF-16 is never fixed width, whatever the figures say.
		this.fixedWidth = enc.maxBytesPerChar() == enc.averageBytesPerChar()
			&& !charset.name().startsWith("UTF-16");
		// A variable-width charset reports 1 here, not its maximum; callers that need an upper
		// bound use getMaxBytesPerChar.
		this.bytesPerChar = fixedWidth ? maxBytesPerChar : 1;
	}

	/**
	 * Finds the encoding for a PostgreSQL encoding name, a code page number or a
	 * Java charset name; an unknown name is a DataException (1023).
	 */
	public static Encoding forName(String name, Properties context) throws DataException
	{
		if (name == null)
		{
			throw new DataException(1023, "encoding name is null");
		}
		// Trimmed and upper-cased with the root locale, so ' utf8 ' and 'Utf8' find the same key.
		String key = name.trim().toUpperCase(Locale.ROOT);
		String javaName = PG_NAMES.get(key);
		if (javaName == null)
		{
			// Second try without dashes and underscores: 'UTF-8' becomes UTF8 and 'LATIN-1'
			// becomes LATIN1, both table keys.
			javaName = PG_NAMES.get(key.replace("-", "").replace("_", ""));
		}
		if (javaName == null)
		{
			// Still unknown: an all-digit name becomes a Java code page name (e.g. 437 gives
			// Cp437); anything else goes to Charset.forName trimmed but in its original case.
			javaName = key.matches("[0-9]+") ? "Cp" + key : name.trim();
		}
		try
		{
			// An illegal or unsupported name raises an IllegalArgumentException subclass, turned
			// below into DataException 1023.
			Charset cs = Charset.forName(javaName);
			// UTF-8 gets its own subclass; every other charset is served by this class.
			if (cs.equals(StandardCharsets.UTF_8))
			{
				return (new Utf8Encoding());
			}
			return (new Encoding(cs));
		}
		catch (IllegalArgumentException e)
		{
			throw new DataException(e, 1023, "unsupported encoding " + name);
		}
	}

	/**
	 * The same as {@link #forName(String, Properties)}.
	 */
	public static Encoding lookup(String name, Properties context) throws DataException
	{
		return (forName(name, context));
	}

	public String decode(byte[] b, int off, int len) throws DataException
	{
		return (new String(b, off, len, charset));
	}

	/**
	 * Decodes len bytes into dst at dstOff; returns the number of chars stored.
	 */
	public int decode(byte[] b, int off, int len, char[] dst, int dstOff) throws DataException
	{
		CharsetDecoder dec = newDecoder();
		// The output buffer runs from dstOff to the end of dst, so out.position() minus dstOff is
		// the number of chars written.
		CharBuffer out = CharBuffer.wrap(dst, dstOff, dst.length - dstOff);
		// Both the decode and the final flush can run out of room; either case fails the call
		// instead of returning a short count. Bad input cannot fail here, since the decoder
		// replaces it.
		if (dec.decode(ByteBuffer.wrap(b, off, len), out, true).isOverflow()
			|| dec.flush(out).isOverflow())
		{
			throw new DataException(1023, "character buffer too small");
		}
		return (out.position() - dstOff);
	}

	public byte[] encode(String s) throws DataException
	{
		return (s.getBytes(charset));
	}

	public Reader createReader(InputStream in) throws DataException
	{
		return (new InputStreamReader(in, newDecoder()));
	}

	/**
	 * The same as {@link #createReader(InputStream)}.
	 */
	public Reader toReader(InputStream in) throws DataException
	{
		return (createReader(in));
	}

	/**
	 * Gives the text of the encoded stream as ASCII bytes, one byte per
	 * character; characters outside ASCII become '?'.
	 */
	public InputStream toInputStream(InputStream in) throws DataException
	{
		try
		{
			// The whole stream is read into memory and decoded in one piece.
			byte[] raw = in.readAllBytes();
			// With REPLACE on both errors, every char outside ASCII becomes the encoder's
			// replacement byte, '?', instead of an exception.
			CharsetEncoder ascii = StandardCharsets.US_ASCII.newEncoder()
				.onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE);
			ByteBuffer bb = ascii.encode(CharBuffer.wrap(new String(raw, charset)));
			byte[] out = new byte[bb.remaining()];
			bb.get(out);
			return (new ByteArrayInputStream(out));
		}
		catch (CharacterCodingException e)
		{
			throw new DataException(e, 1023, e.getMessage());
		}
		catch (IOException e)
		{
			throw new DataException(e, 1018, e.getMessage());
		}
	}

	public int getMaxBytesPerChar()
	{
		return (maxBytesPerChar);
	}

	public int getBytesPerChar()
	{
		return (bytesPerChar);
	}

	public boolean isFixedWidth()
	{
		return (fixedWidth);
	}

	protected CharsetDecoder newDecoder()
	{
		// Malformed or unmappable input becomes the charset's replacement char; the array decode
		// and createReader both use this decoder.
		return (charset.newDecoder()
			.onMalformedInput(CodingErrorAction.REPLACE)
			.onUnmappableCharacter(CodingErrorAction.REPLACE));
	}
}
