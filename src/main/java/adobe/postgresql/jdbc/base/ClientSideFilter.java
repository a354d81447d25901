package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.UtilDebug;

import java.sql.SQLException;

/**
 * ClientSideFilter wraps a row source and skips every row whose columns do not
 * match the filter parameters of a {@link QueryParams} object.
 * <p>
 * @see adobe.postgresql.jdbc.base.QueryParams
 *
 */
public final class ClientSideFilter extends AbstractResultSet {
	private static String footprint = "$Revision$";
	QueryParams source;
	boolean filterLoaded = false;
	
	/**
	 * Set the parameters used to filter the rows--see
	 * <tt>QueryParams.size()</tt>, <tt>QueryParams.getKeyAt()</tt>, <tt>QueryParams.getFlagAt()</tt>,
	 * <tt>QueryParams.getValueAt()</tt>.
	 * <p>
	 * String based search criteria can include wildcard matching, which is only performed if the
	 * <tt>useLike</tt> value from the source object is true. In such cases the percent sign 
	 * (&#037;) matches zero or more characters, underscore (_) matches a single character,
	 * and the escape char (back slash) preceding percent, underscore or another escape will match
	 * literal versions of itself.  Example search criteria strings:
	 * <ul>
	 * <li>"abc%" matches "abc" or "abcdef" or "abc123"
	 * <li>"_a_" matches "bab" or "Cat"
	 * <li>"abc" matches "abc" (wildcards not active if useLike = false)
	 * </ul>
	 * <p>
	 * @param source the parameters to use for filtering
	 */
	public void setSource(QueryParams source) {
		this.source = source;
	}
	
	@Override
	public boolean moveToRow(int index) throws SQLException {
		boolean _result = false;
		// Advances the row source until a matching row is found or it runs out; the index argument
		// is not used, so each call moves forward to the next match.
		while (!_result && rowSource.next()) {
			if(matchesRow()) {
				_result = true;	
			}
		}
		return _result;
	}
	
	
	/**
	 * Returns true only when every filter entry with a non-null value matches its column; a filter
	 * with a count of zero, or only null values, accepts the row.
	 */
	private boolean matchesRow() throws SQLException {
		boolean _result = true;
		// iterate over the filter parameters, test the values against the
		// columns, return true if all match (or the filter is empty)
		for(int i = 0; i < source.size() && _result; i++) {
			Object value = source.getValueAt(i);
			if(value == null) {
				// skip null values
				continue;
			}
			int colIdx = source.getKeyAt(i);
			boolean useLike = source.getFlagAt(i);
			// The column is read with the type mapped from its metadata, so the BaseData handed to
			// matchesValue already holds that column's own type.
			BaseData bd = rowSource.getColumnData(colIdx, BaseData.mapType(metadata.getField(colIdx).getType()));
			// test the column value against the value
			_result = matchesValue(bd, value, useLike, exceptions);
		}
		return _result;
	}

	/**
	 * Tests a column value against a single filter value.
	 * @param bd the column value
	 * @param value the filter value
	 * @param useLike true to use wildcard matching for strings
	 * @param exceptions used when reading the column value
	 * @return true if the column value matches the filter value
	 */
	public static boolean matchesValue(BaseData bd, Object value, boolean useLike, BaseExceptions exceptions) {
		// A null filter value matches anything, while a missing or SQL NULL column value never
		// matches a non-null filter value.
		boolean _result = true;
		if(value == null) {
			return true;
		}
		if(bd == null) {
			return false;
		}
		if(bd.isNull()) {
			return false;
		}

		// initialise variables used in finding '%' wildcards
		int i = 0, j = 0, m = 0, n = -1;
		int us = '_';
		int pct = '%';
		int esc = '\\'; 
		// need to maintain two copies of the value and parameter string
		// until the wildcard search has finished
		boolean preserveCase = useLike;
        boolean keepWhitespace = useLike;
		try {
			// need to handle all our different data types
			if(value instanceof Integer) {
				int i1 = ((Integer)value).intValue();
				int i2 = bd.getInt(exceptions);
				_result = i1 == i2;
			}
			else if(value instanceof java.lang.Short) {
				short i1 = ((Short)value).shortValue();
				short i2 = bd.getShort(exceptions);
				_result = i1 == i2;
			}
			else if(value instanceof java.lang.Long) {
				long i1 = ((java.lang.Long)value).longValue();
				long i2 = bd.getLong(exceptions);
				_result = i1 == i2;
			}
			else if(value instanceof java.lang.Boolean) {
				boolean i1 = ((Boolean)value).booleanValue();
				boolean i2 = bd.getBoolean(exceptions);
				_result = i1 == i2;
			}
			else if(value instanceof java.lang.String) {
				String a = (String)value;
				String b = bd.getString(-1, exceptions);
				// without wildcard matching the row value is trimmed
                if(!keepWhitespace) {
                    b = b.trim();
                }
				// without wildcard matching the comparison ignores case
				if(!preserveCase) {
					a = a.toUpperCase();
					b = b.toUpperCase();
				}
				if(!useLike) {
					// compare will return 0 when strings exactly matches,
					// negative when a < b and positive when a > b
					_result = b.compareTo(a) == 0;
				}
				else {
					// walk the search string and the row value together,
					// going back to the last '%' on a mismatch
					int lB = b.length();
					int lA = a.length();
					while(i != lB) {
						// hit end of search criteria before testing
						// the row value, check or reset the last '%'
						// or fail if there wasn't one
						if(j == lA) {
							// With no '%' seen there is nothing to backtrack to, so a row value
							// longer than the pattern fails.
							if(n == -1) {
								return false;
							}
							// Backtracking lets the last '%' swallow one more row character, then
							// matching resumes just after that '%'; e.g. "a%c" against "abbc"
							// retries from row positions 1, 2 and 3.
							m++;
							i = m;
							j = n;
							continue;
						}
						// process '%' wildcard
						if(a.charAt(j) == pct) {
							// coalesce multiple '%%' wildcards
							while((j < lA) && (a.charAt(j) == pct)) {
								j++;
							}
							
							// underscore (us) can appear immediately
							// adjacent to '%', so need to accommodate
							// that case
							while((j < lA) && (a.charAt(j) == us) && (i < lB)) {
								j++;
								i++;
							}
							
							// we're now at a non wildcard char or end of search criteria
							// check for a '%' immediate following (otherwise the string
							// delimited after '%' must occur somewhere in the row value)
							if(j < lA && a.charAt(j) == pct) {
								continue;
							}
							if(j == lA) {
								// the '%' matches everything to end of string
								return true;
							}
							m = i;
							n = j;
						}
						// process '_' wildcard by matching one char and advancing
						// pointers accordingly.
						else if(a.charAt(j) == us) {
							i++;
							j++;
						}
						// an escape is skipped so that the following char is
						// compared literally below; an escape on the end of the
						// string resets to the last '%' if we can
						else if(a.charAt(j) == esc && ++j == lA) {
							if(n == -1) {
								return false;
							}
							m++;
							i = m;
							j = n;
						}
						// now onto the standard string test
						else if(a.charAt(j) != b.charAt(i)) {
							// if we haven't yet determined a value for '%'
							// return false (no way can this pass)
							if(n == -1) {
								return false;
							}
							// otherwise, reset the search string and row 
							// read pointers
							m++;
							i = m;
							j = n;
						}
						else {
							// good single char compare, advance pointers and 
							// try comparing the next character
							i++;
							j++;
						}
					}
					// trailing '%' wildcards will match zero chars in the row value
					while (j != lA && a.charAt(j) == pct) {
						j++;
					}
					// the row value matches if the search criteria are exhausted
					_result = (j == lA);
				}
			}
			else if(value instanceof String[]) {
            	String[] values = (String[])value;
                // An array filter value matches when any element equals the column value, ignoring
                // case; an empty array never matches.
                String val = bd.getString(-1, exceptions).toUpperCase();
                _result = false;
                for(int y = 0; y < values.length; y++) {
                	if(values[y].toUpperCase().equals(val)) {
                		_result = true;
                		break;
                	}
                }
			}
			else {
				//internal error!!!
				_result = false;
				UtilDebug.printUnless("Unhandled data type in client side result set filter!", false);
			}
		}
		catch(Exception e) {
			_result = false;
		}
		return _result;
	}

	
	
}
