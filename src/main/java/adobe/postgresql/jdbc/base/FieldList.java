package adobe.postgresql.jdbc.base;

import java.util.HashMap;

public class FieldList
{
   /**
    * footprint holds the revision keyword.
    */
    private static String footprint = "$Revision$";

   /**
    * fields are kept in the order they were added.
    */
    private FieldInfo[] fields = new FieldInfo[INITIAL_CAPACITY];
    private int fieldCount = 0;

   /**
    * Statistic selectors for getStat.
    */
    public static final int STAT_TOTAL = 0;
    public static final int STAT_NON_KEY = 1;
    public static final int STAT_KEY = 2;
    public static final int STAT_HIDDEN = 3;
    public static final int STAT_BINARY = 4;
    private boolean statsValid = false;
    private int primaryKeyCount;
    private int nonKeyCount;
    private int totalCount;
    private int hiddenCount;
    private int binaryCount;

   /**
    * labelIndex caches lookups by label.
    */
    private HashMap labelIndex;    

   /**
    * columnNameIndex caches lookups by column name.
    */
    private HashMap columnNameIndex;    

    static final int INITIAL_CAPACITY = 16;

   /**
    * addField adds another field to the row being defined, growing the
    * array when needed.
    */
    public void addField(FieldInfo f) {
        // The array grows one slot early, while a slot is still free, doubling its size; 15 fields
        // in 16 slots become 32 slots.
        if (fieldCount == fields.length - 1) {
            FieldInfo oldFields[] = fields;
            fields = new FieldInfo[fields.length * 2];
            System.arraycopy(oldFields, 0, fields, 0, oldFields.length);
        }
        fields[fieldCount++] = f;
        // Adding a field invalidates the counts so that getStat recomputes them.
        statsValid = false;
    } // addField

    public int getStat(int type) {
        if (!statsValid) {
            computeStats();
        }
        switch(type) {
        case STAT_TOTAL: 
            return(totalCount);
        case STAT_NON_KEY: 
            return(nonKeyCount);
        case STAT_KEY: 
            return(primaryKeyCount);
        case STAT_HIDDEN: 
            return(hiddenCount);
        case STAT_BINARY: 
            return(binaryCount);
        }
        // An unknown selector returns 0.
        return 0;
    } /*getStat:*/

   /**
    * Scan our field set and create the summary statistics. This is done
    * lazily when the statistics are needed.
    */
    private void computeStats() {
        FieldInfo f;
        totalCount = fieldCount;
        primaryKeyCount = 0;
        nonKeyCount = 0;
        hiddenCount = 0;
        binaryCount = 0;
        for (int i = 0; i < totalCount; i++) {
            f = fields[i];
            if (f.primaryKey) {
                primaryKeyCount++;
            } else {
                nonKeyCount++;
            }
            if (f.hidden) {
                hiddenCount++;
            }
            // Binary fields that are primary keys are not counted as binary.
            if (f.isBinary() && !f.primaryKey) {
                binaryCount++;
            }
        }
        statsValid = true;
    } /*computeStats:*/

   /**
    * Return a FieldInfo instance for the index referenced. The instance is
    * shared, so changes to it are seen by every user of this list.
    * @param index is the index of the colum to return, columns start from 
    *              1 not 0.
    * @return the FieldInfo at that index
    */
    public FieldInfo getField(int index) {
        // Indexes are 1-based and unchecked; 0, or a value past the end, throws
        // ArrayIndexOutOfBoundsException.
        return(fields[index - 1]);
    }

   /** 
    * getFields() returns the backing array of fields.
    */
    public FieldInfo[] getFields() {
        // The backing array is returned as is; it is usually longer than the field count, with
        // trailing nulls.
        return(fields);
    } /*getFields:*/

   /**
    * Assign a new set of fields.
    */
    public void setFields(FieldInfo[] array) {
        // fieldCount is taken from the leading non-null entries of the new array, and the stats
        // and name caches are dropped.
        fields = array;
        int n = 0;
        while (n < array.length && array[n] != null) {
            n++;
        }
        fieldCount = n;
        statsValid = false;
        labelIndex = null;
        columnNameIndex = null;
    }

   /**
    * isNonKeyIndex checks whether the index lies within the count of
    * non-key fields.
    */
    public boolean isNonKeyIndex(int index) {
        if (!statsValid) {
            computeStats();
        }
        // Only the count of non-key fields is compared; the index is not matched to a particular
        // field.
        if (index <= 0 || index > nonKeyCount) {
            return false;
        }
        return true;
    } /*isIndexField:*/

   /**
    * findColumn returns the 1-based index of the field whose label, or
    * else whose column name, matches ignoring case; 0 if none does.
    */
    public int findColumn(String name) {

        // Handle special cases.

        if (name == null) {
            return 0;
        }

        // Handle first time initialization

        int count = fieldCount;
        Object o;
        // The caches use the name exactly as given while matching ignores case, so "ID" and "id"
        // get separate entries.
        if (labelIndex == null) {
            labelIndex = new HashMap(count);
        }
        else {
            o = labelIndex.get(name);
            if (o != null) {
                return ((Integer) o).intValue();
            }
        }

        FieldInfo f;

        // Scan for label match

        for (int i = 0; i < count; i++) {
            // Labels are searched first, so a label match wins over a column-name match on another
            // field.
            f = fields[i];
            if (name.equalsIgnoreCase(f.label)) {
                labelIndex.put(name, new Integer(i + 1));
                return i + 1;
            }
        }

        // Handle first time initialization

        if (columnNameIndex == null) {
            columnNameIndex = new HashMap(count);
        }
        else {
            o = columnNameIndex.get(name);
            if (o != null) {
                return ((Integer) o).intValue();
            }
        }

        // Scan for column match

        for (int i = 0; i < count; i++) {
            f = fields[i];
            if (name.equalsIgnoreCase(f.columnName)) {
                columnNameIndex.put(name, new Integer(i + 1));
                return i + 1;
            }
        }

        return 0;
    } /*findColumn:*/

   /**
    * reset will reset the field list for another reference.
    */
    public void reset() {
        if (fields != null) {
            // Fields are kept in the array, and the name caches are cleared.
            fieldCount = 0;
        }
        labelIndex = null;
        columnNameIndex = null;
        statsValid = false;
    } /*reset:*/

    public void invalidateStats() {
        statsValid = false;
    } /*invalidateStats:*/

   /**
    * Apply a transformation on the fields based on their usage. This will
    * update the hidden flag and, if asked, mark the fields as keys.
    */
    public void applyFieldFlags(int start, boolean markAsKeys, ColumnFilter filter)
    {
        FieldInfo f;
        totalCount = fieldCount;
        // start is 1-based; the scan covers fields from start up to the field count.
        for (int i = start - 1; i < totalCount; i++) {
            f = fields[i];
            // A non-key field of KIND_3 or KIND_4 is hidden when the filter excludes its column
            // index.
            if ((f.getRadix() == FieldInfo.KIND_4 ||
                 f.getRadix() == FieldInfo.KIND_3) && !f.primaryKey &&
                 !filter.includesColumn(f.columnIndex)) {
                f.hidden = true;
            } 
            // When markAsKeys is set, every scanned field becomes a primary key, after the hidden
            // check has been made.
            if (markAsKeys) {
                f.primaryKey = true;
            }
            
        }
        statsValid = false;
    } /* applyFieldFlags: */
} /*class:FieldList*/
