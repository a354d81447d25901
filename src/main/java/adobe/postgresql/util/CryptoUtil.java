package adobe.postgresql.util;

import java.security.MessageDigest;

/**
 * Access to the JDK's message digests.
 */
public class CryptoUtil
{
	private static String footprint = "$Revision$";

	public static MessageDigest getMessageDigest(String algorithm) throws Exception
	{
		// Throws NoSuchAlgorithmException when the runtime has no such digest.
		return (MessageDigest.getInstance(algorithm));
	}
}
