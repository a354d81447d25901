package adobe.postgresql.util;

import java.math.BigDecimal;

/**
 * A decimal number held as an unscaled long and a scale.
 */
public class BigNumber
{
	private static String footprint = "$Revision$";

	private final long unscaledValue;
	private final int scale;

	public BigNumber(long unscaledValue, int scale)
	{
		this.unscaledValue = unscaledValue;
		this.scale = scale;
	}

	public long getUnscaledValue()
	{
		return (unscaledValue);
	}

	/**
	 * The unscaled value as decimal digits (with sign).
	 */
	public String getUnscaledDigits()
	{
		return (Long.toString(unscaledValue));
	}

	public int getScale()
	{
		return (scale);
	}

	public long longValue()
	{
		// Goes through BigDecimal and drops the fraction: unscaled 12345 with scale 2 is 123.45,
		// giving 123.
		return (BigDecimal.valueOf(unscaledValue, scale).longValue());
	}

	public double doubleValue()
	{
		return (BigDecimal.valueOf(unscaledValue, scale).doubleValue());
	}

	@Override
	public String toString()
	{
		// No exponent notation: unscaled 5 with scale -3 prints 5000.
		return (BigDecimal.valueOf(unscaledValue, scale).toPlainString());
	}
}
