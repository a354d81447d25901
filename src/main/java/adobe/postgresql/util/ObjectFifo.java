/*
 * A first-in, first-out queue over KeyList's items array. Removing from the front shifts the rest
 * down one slot. When the queue empties, an array grown past 16 slots is replaced by a new 16-slot
 * one.
 */
package adobe.postgresql.util;

final class ObjectFifo extends KeyList
{
	private static String footprint = "Contained By: UtilPort";

	ObjectFifo()
	{
		super(16);
	}

	Object removeFirst()
	{
		Object retVal = items[0];

		if (--count > 0)
		{
			System.arraycopy(items, 1, items, 0, count);

			items[count] = null;
		}
		else
		{
			if (items.length > 16)
			{
				// prune any oversized keylist
				items = new Object[16];
			}
			else
			{
				items[0] = null; // release the object for gc
			}
		}

		return (retVal);
	}
}
