/*
 * Picks a Random from a request string. Null or SECURERANDOM (any case) gives a SecureRandom, of
 * the named algorithm if one is given. RANDOM gives a plain java.util.Random. An unknown request
 * or unavailable algorithm falls back to a default SecureRandom.
 */
package adobe.postgresql.util;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

public class RandomFactory
{
	public static Random createRandom
		//
		(String requestForSecure, String secureAlgorithm)
	{
		Random rand = null;

		if (requestForSecure == null
			|| requestForSecure.equalsIgnoreCase("SECURERANDOM"))
		{
			if (secureAlgorithm == null)
			{
				rand = new SecureRandom();
			}
			else
			{
				try
				{
					rand = SecureRandom.getInstance(secureAlgorithm);
				}
				catch (NoSuchAlgorithmException e)
				{
					// falls back to a default SecureRandom below
				}
			}
		}
		else if (requestForSecure.equalsIgnoreCase("RANDOM"))
		{
			rand = new Random();
		}

		// requestForSecure did not match anything above
		if (rand == null)
		{
			rand = new SecureRandom();
		}

		return (rand);
	}
}
