/*
 * Keeps the three arrays by reference and finds keys by a linear scan, while the positional
 * methods index the arrays directly with only Java's own bounds checks. size follows keys alone,
 * so values and flags must be at least that long. A null keys array gives size 0. Once release or
 * clearValues has run, isEmpty reports true from then on, because nothing resets the flag.
 */
package adobe.postgresql.jdbc.base;

/**
 * Parallel arrays of parameter keys, values and flags, looked up by key or by
 * position.
 */
public final class QueryParams {

  private static String footprint = "$Revision$";
  private int[] keys;
  private Object[] values;
  private boolean[] flags;
  private boolean released;

  /**
   * With quoteValues, each string value loses one surrounding pair of double quotes, so "abc" in
   * quotes is stored as abc.
   */
  public QueryParams(int[] keys, Object[] values, boolean[] flags,
      boolean quoteValues) {
    this.keys = keys;
    this.values = values;
    this.flags = flags;
    if (quoteValues) {
      applyQuoteRule();
    }
  }

  private void applyQuoteRule() {
    unquoteValues('"', '"');
  }

  /**
   * Only strings of two or more characters whose first char is open and last is close are changed,
   * and only one layer is removed. A lone quote stays as it is, two quotes become an empty string,
   * and non-strings are left alone. The loop walks all of values, not just size entries.
   */
  public void unquoteValues(char open, char close) {
    int count = this.values.length;
    for (int index = 0; index < count; index++) {
      Object value = values[index];
      boolean eligible = (value instanceof String) && value != null;
      if (eligible) {
        String text = (String) value;
        boolean longEnough = text.length() > 1;
        if (longEnough) {
          String trimmed = text;
          int len = trimmed.length();
          int last = len - 1;
          boolean wrapped = (trimmed.charAt(0) == open)
              && (trimmed.charAt(last) == close);
          if (wrapped) {
            String inner = trimmed.substring(1, last);
            values[index] = inner;
          }
        }
      }
    }
  }

  public int size() {
    int count = 0;
    if (keys != null)
      count = keys.length;
    return count;
  }

  /**
   * True when released, or when every value within size is null; with no keys, it is true.
   */
  public boolean isEmpty() {
    if (released)
      return true;
    int limit = size();
    boolean empty = true;
    int index = 0;
    while (index < limit) {
      if (values[index] != null) {
        empty = false;
        break;
      }
      index += 1;
    }
    return empty;
  }

  /**
   * Returns null for an unknown key, which cannot be told apart from a stored null.
   */
  public Object getValue(int key) {
    int count = size();
    Object value = null;
    int index = 0;
    while (index < count) {
      if (keys[index] == key) {
        value = values[index];
        break;
      }
      index += 1;
    }
    return value;
  }

  public void setValue(int key, Object value) {
    int index = indexOfKey(key);
    setValueAt(index, value);
  }

  public boolean getFlag(int key) {
    int index = indexOfKey(key);
    return flags[index];
  }

  public Object getValueAt(int index) {
    return values[index];
  }

  public void setValueAt(int index, Object value) {
    values[index] = value;
  }

  public boolean getFlagAt(int index) {
    return flags[index];
  }

  public int getKeyAt(int index) {
    return keys[index];
  }

  public void removeValue(int key) {
    int index = indexOfKey(key);
    values[index] = null;
  }

  public void clearValues() {
    int count;
    count = size();
    int index = 0;
    for (index = 0; index < count; index += 1) {
      values[index] = null;
    }
    released = true;
  }

  /**
   * With keepValues, the values stay readable by key or position, yet isEmpty already reports
   * true.
   */
  public void release(boolean keepValues) {
    released = true;
    if (keepValues)
      return;
    clearValues();
  }

  // Unknown keys map to position 0.
  private int indexOfKey(int key) {
    int count = size();
    int index = 0;
    int result = 0;
    while (index < count) {
      if (keys[index] == key) {
        result = index;
        break;
      }
      index += 1;
    }
    return result;
  }

  public void setFlag(int key, boolean set) {
    int index = indexOfKey(key);
    flags[index] = set;
  }

}
