/*
 * Hashes a byte array and returns the digest as hex characters, using one MessageDigest that is
 * reset before each call. getInstance lazily creates and caches a shared SHA-256 helper; a null or
 * empty algorithm also selects SHA-256.
 */
package adobe.postgresql.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestHelper
{

	private MessageDigest digest;

	public static final String SHA_256 = "SHA-256";
	public static final String SHA_1 = "SHA";

	public DigestHelper(String algorithm) throws NoSuchAlgorithmException
	{
		if (algorithm == null || algorithm.length() == 0)
		{
			algorithm = SHA_256;
		}

		digest = MessageDigest.getInstance(algorithm);
	}

	private static DigestHelper instance;

	public static DigestHelper getInstance()
	{
		try
		{
			if (instance == null)
			{
				instance = new DigestHelper(SHA_256);
			}
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new RuntimeException(e);
		}

		return instance;
	}

	public char[] digestToHex(byte[] data)
	{
		digest.reset();

		digest.update(data);

		return HexCodec.encode(digest.digest());
	}

}
