/*
 * Runs the client side of a SCRAM-SHA-256 login through four calls that must come in order:
 * getClientFirstMessage, processServerFirst, getClientFinalMessage, verifyServerFinal. The
 * constructor fixes the nonce and the bare client-first text. processServerFirst checks the server
 * nonce, keeps the server-first text and derives the salted password. The proof and the expected
 * server signature both hash the same auth message, the three texts joined by commas, so each
 * stored string must stay exactly as sent or received.
 */
package adobe.postgresql.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.util.Base64;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The client side of a SCRAM exchange (RFC 5802, SCRAM-SHA-256 of RFC 7677)
 * without channel binding: client-first, server-first, client-final (with the
 * proof), server-final (the server signature is checked).
 */
public class ScramSession
{
	private static String footprint = "$Revision$";

	public enum HashAlgorithm
	{
		/**
		 * keyBits 256 is the PBKDF2 output length, the size of one SHA-256 hash.
		 */
		SHA256("SHA-256", "HmacSHA256", "PBKDF2WithHmacSHA256", 256);

		final String digestName;
		final String macName;
		final String pbkdf2Name;
		final int keyBits;

		HashAlgorithm(String digestName, String macName, String pbkdf2Name, int keyBits)
		{
			this.digestName = digestName;
			this.macName = macName;
			this.pbkdf2Name = pbkdf2Name;
			this.keyBits = keyBits;
		}
	}

	/**
	 * The header for no channel binding and no authorization identity; it precedes the bare
	 * client-first text and, base64-encoded, forms the c= attribute.
	 */
	private static final String GS2_HEADER = "n,,";

	private final String password;
	private final HashAlgorithm algorithm;
	private final String clientFirstBare;
	private final String clientNonce;

	private String serverFirst;
	private String clientFinalWithoutProof;
	/**
	 * Null until processServerFirst succeeds; getClientFinalMessage and verifyServerFinal both
	 * refuse to run without it.
	 */
	private byte[] saltedPassword;

	public ScramSession(String user, String password, HashAlgorithm algorithm, int nonceLength)
		throws DataException
	{
		this(user, password, algorithm, createNonce(nonceLength));
	}

	/**
	 * Takes the nonce as given; the public constructor supplies a random one.
	 */
	ScramSession(String user, String password, HashAlgorithm algorithm, String clientNonce)
		throws DataException
	{
		if (password == null || algorithm == null)
		{
			throw new DataException(1050, "no password");
		}
		this.password = password;
		this.algorithm = algorithm;
		this.clientNonce = clientNonce;
		// '=' is escaped before ',' because the other order would escape the '=' of =2C again;
		// e.g. user 'a,b' becomes n=a=2Cb.
		this.clientFirstBare = "n=" + user.replace("=", "=3D").replace(",", "=2C") + ",r=" + clientNonce;
	}

	private static String createNonce(int length)
	{
		// Base64 text of length random bytes; e.g. 18 bytes give 24 chars.
		Random random = RandomFactory.createRandom(null, null);
		byte[] raw = new byte[length];
		random.nextBytes(raw);
		return (Base64.getEncoder().encodeToString(raw));
	}

	public byte[] getClientFirstMessage() throws DataException
	{
		return ((GS2_HEADER + clientFirstBare).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Takes the server-first message (r=nonce,s=salt,i=iterations).
	 */
	public void processServerFirst(String message) throws DataException
	{
		String nonce = attribute(message, 'r');
		String salt = attribute(message, 's');
		String iterations = attribute(message, 'i');
		if (nonce == null || salt == null || iterations == null)
		{
			throw new DataException(1050, "invalid server-first message");
		}
		// The server nonce must start with the client nonce and add at least one char; a nonce
		// equal to the client's is refused.
		if (!nonce.startsWith(clientNonce) || nonce.length() == clientNonce.length())
		{
			throw new DataException(1050, "server nonce does not extend the client nonce");
		}
		int count;
		byte[] saltBytes;
		try
		{
			// NumberFormatException and the Base64 decoder's error are both
			// IllegalArgumentExceptions, so one catch covers both.
			count = Integer.parseInt(iterations);
			saltBytes = Base64.getDecoder().decode(salt);
		}
		catch (IllegalArgumentException e)
		{
			throw new DataException(e, 1050, "invalid server-first message");
		}
		this.serverFirst = message;
		// c= carries base64 of 'n,,', and r= repeats the full combined nonce.
		this.clientFinalWithoutProof = "c=" + Base64.getEncoder().encodeToString(
			GS2_HEADER.getBytes(StandardCharsets.UTF_8)) + ",r=" + nonce;
		// SaltedPassword = Hi(normalized password, salt, i), computed as PBKDF2 with HMAC-SHA-256
		// and one 256-bit block.
		this.saltedPassword = hi(normalize(password), saltBytes, count);
	}

	public byte[] getClientFinalMessage() throws DataException
	{
		if (saltedPassword == null)
		{
			throw new DataException(1050, "server-first message not processed");
		}
		// ClientKey = HMAC(SaltedPassword, 'Client Key'), StoredKey = H(ClientKey),
		// ClientSignature = HMAC(StoredKey, AuthMessage); the proof is ClientKey XOR
		// ClientSignature, byte by byte.
		byte[] clientKey = hmac(saltedPassword, "Client Key");
		byte[] storedKey = digest(clientKey);
		byte[] signature = hmac(storedKey, authMessage());
		byte[] proof = new byte[clientKey.length];
		for (int i = 0; i < proof.length; i++)
		{
			proof[i] = (byte) (clientKey[i] ^ signature[i]);
		}
		return ((clientFinalWithoutProof + ",p=" + Base64.getEncoder().encodeToString(proof))
			.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Checks the server signature of the server-final message (v=...); an
	 * error (e=...) or a wrong signature is a DataException.
	 */
	public void verifyServerFinal(String message) throws DataException
	{
		// e= is checked first, so a server error is reported with its own text rather than as a
		// missing v=.
		String error = attribute(message, 'e');
		if (error != null)
		{
			throw new DataException(1050, error);
		}
		String verifier = attribute(message, 'v');
		if (verifier == null || saltedPassword == null)
		{
			throw new DataException(1050, "invalid server-final message");
		}
		// ServerSignature = HMAC(HMAC(SaltedPassword, 'Server Key'), AuthMessage).
		byte[] serverKey = hmac(saltedPassword, "Server Key");
		byte[] expected = hmac(serverKey, authMessage());
		byte[] got;
		try
		{
			got = Base64.getDecoder().decode(verifier);
		}
		catch (IllegalArgumentException e)
		{
			throw new DataException(e, 1050, "invalid server-final message");
		}
		// MessageDigest.isEqual takes time independent of where the bytes differ; a decoded value
		// of another length also fails.
		if (!MessageDigest.isEqual(expected, got))
		{
			throw new DataException(1050, "server signature does not match");
		}
	}

	private String authMessage()
	{
		return (clientFirstBare + "," + serverFirst + "," + clientFinalWithoutProof);
	}

	private static String attribute(String message, char name)
	{
		// Returns the value of the first comma-separated part with that name; e.g. for
		// 'r=abc,s=QSXC,i=4096' and 'i' it gives '4096', and null when no part matches.
		for (String part : message.split(","))
		{
			if (part.length() >= 2 && part.charAt(0) == name && part.charAt(1) == '=')
			{
				return (part.substring(2));
			}
		}
		return (null);
	}

	/**
	 * SASLprep in short: non-ASCII spaces become spaces, chars mapped to nothing
	 * are dropped, then NFKC.
	 */
	private static String normalize(String s)
	{
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// These chars are dropped entirely; any other space char, such as U+00A0, becomes an
			// ASCII space.
			if (c == '\u00AD' || c == '\u200B' || c == '\u2060' || c == '\uFEFF'
				|| (c >= '\uFE00' && c <= '\uFE0F') || c == '\u180B' || c == '\u180C'
				|| c == '\u180D' || c == '\u200C' || c == '\u200D' || c == '\u034F' || c == '\u1806')
			{
				continue;
			}
			b.append(Character.isSpaceChar(c) ? ' ' : c);
		}
		// NFKC runs after the mapping, e.g. a full-width 'Ａ' becomes 'A'.
		return (Normalizer.normalize(b, Normalizer.Form.NFKC));
	}

	private byte[] hi(String pass, byte[] salt, int iterations) throws DataException
	{
		try
		{
			SecretKeyFactory f = SecretKeyFactory.getInstance(algorithm.pbkdf2Name);
			// The key length keyBits makes the result 32 bytes.
			return (f.generateSecret(new PBEKeySpec(pass.toCharArray(), salt, iterations, algorithm.keyBits))
				.getEncoded());
		}
		catch (GeneralSecurityException e)
		{
			throw new DataException(e, 1050, e.getMessage());
		}
	}

	private byte[] hmac(byte[] key, String text) throws DataException
	{
		try
		{
			// A new Mac for each call, so no state carries over between the different keys used.
			Mac mac = Mac.getInstance(algorithm.macName);
			mac.init(new SecretKeySpec(key, algorithm.macName));
			return (mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		}
		catch (GeneralSecurityException e)
		{
			throw new DataException(e, 1050, e.getMessage());
		}
	}

	private byte[] digest(byte[] data) throws DataException
	{
		try
		{
			return (MessageDigest.getInstance(algorithm.digestName).digest(data));
		}
		catch (GeneralSecurityException e)
		{
			throw new DataException(e, 1050, e.getMessage());
		}
	}
}
