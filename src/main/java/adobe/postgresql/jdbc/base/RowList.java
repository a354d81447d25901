/*
 * Wraps a KeyList that holds RowRecord rows; get casts each stored item back to RowRecord, and set
 * returns the element found at the index before the put.
 */
package adobe.postgresql.jdbc.base;

public class RowList {
	@SuppressWarnings("unused")
	static private String footprint = "$Revision$";

	adobe.postgresql.util.KeyList items = new adobe.postgresql.util.KeyList();

	public void add(RowRecord row) {
		items.add(row);
	}

	public RowRecord get(int index) {
		return (RowRecord) items.get(index);
	}

	public int size() {
		return items.size();
	}

	public Object set(int index, Object element) {
		Object returnValue = items.get(index);
		items.put(element, index);
		return returnValue;

	}

}
