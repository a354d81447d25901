package adobe.postgresql.util;

/**
 * Hex text of binary data.
 */
public class HexCodec
{
	private static String footprint = "$Revision$";

	/**
	 * Two lowercase hex digits per byte.
	 */
	public static char[] encode(byte[] data)
	{
		// data must not be null; data.length throws first.
		return (StreamUtil.bytesToString(data, data.length).toCharArray());
	}
}
