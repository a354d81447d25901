package adobe.postgresql.util;

/**
 * A growable list of objects kept in a plain array; subclasses (ObjectFifo)
 * work on the array and the element count directly.
 */
public class KeyList
{
	private static String footprint = "$Revision$";

	protected Object[] items;
	protected int count;

	public KeyList()
	{
		this(10);
	}

	public KeyList(int capacity)
	{
		// The capacity is at least 1, so the doubling in add always grows the array; zero doubled
		// would stay zero.
		items = new Object[capacity > 0 ? capacity : 1];
	}

	public int size()
	{
		return (count);
	}

	public boolean isEmpty()
	{
		return (count == 0);
	}

	public void add(Object element)
	{
		// Doubles when full: 10, then 20, then 40.
		if (count == items.length)
		{
			Object[] grown = new Object[items.length * 2];
			System.arraycopy(items, 0, grown, 0, count);
			items = grown;
		}
		items[count++] = element;
	}

	public void addElement(Object element)
	{
		add(element);
	}

	public void append(Object element)
	{
		add(element);
	}

	public Object get(int index)
	{
		// Checked against count rather than the array length, so unused slots are never read.
		if (index < 0 || index >= count)
		{
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return (items[index]);
	}

	public Object elementAt(int index)
	{
		return (get(index));
	}

	/**
	 * Replaces the element at index.
	 */
	public void put(Object element, int index)
	{
		if (index < 0 || index >= count)
		{
			throw new ArrayIndexOutOfBoundsException(index);
		}
		items[index] = element;
	}

	public Object remove(int index)
	{
		Object old = get(index);
		int moved = count - index - 1;
		if (moved > 0)
		{
			System.arraycopy(items, index + 1, items, index, moved);
		}
		// Clears the freed slot so the array keeps no reference to the removed element.
		items[--count] = null;
		return (old);
	}

	/**
	 * Drops the elements from index to the end.
	 */
	public void removeFrom(int index)
	{
		// An index at or past count changes nothing; a negative index throws from the array.
		for (int i = index; i < count; i++)
		{
			items[i] = null;
		}
		if (index < count)
		{
			count = index;
		}
	}
}
