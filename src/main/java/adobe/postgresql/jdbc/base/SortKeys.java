/*
 * Keeps the array by reference, with a one-way finished flag that nothing here resets. A null
 * array gives size 0, so every valueAt returns 0, the same value as a stored 0; valueAt(-1) and
 * valueAt(size()) also return 0.
 */
package adobe.postgresql.jdbc.base;

/**
 * Array of int values with a finished flag; out-of-range positions read as 0.
 */
public final class SortKeys {

  private static String footprint = "$Revision$";
  private int[] indices;
  private boolean finished;

  public SortKeys(int[] indices) {
    this.indices = indices;
    this.finished = false;
  }

  public void markFinished() {
    this.finished = true;
  }

  public boolean isFinished() {
    return finished;
  }

  public int size() {
    int count = 0;
    if (indices != null)
      count = indices.length;
    return count;
  }

  public int valueAt(int index) {
    int item = 0;
    boolean valid = (index > -1) && (index < size());
    if (valid) {
      item = indices[index];
    }
    return item;
  }

}
