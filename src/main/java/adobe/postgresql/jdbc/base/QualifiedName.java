/*
 * Holds a dotted SQL name as a list whose entries include the '.' separators themselves, and
 * answers catalog and table lookups by the size of that list. getName returns the last entry and
 * may change its case according to the connection's settings. joinParts concatenates the entries
 * back into one string.
 */
package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.KeyList;

public final class QualifiedName {
    private static String footprint = "$Revision$";

    KeyList parts = new KeyList();
    // number of "." parts added so far
    private int dotCount = 0;
    String alias = "";


    void addPart(String part) {
        if (part.equalsIgnoreCase(".")) {
            ++dotCount;
        }
        parts.add(part);
    }

    void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    public String getCatalog() {
        return parts.size() >= 4 ? (String) parts.elementAt(0) : "";
    }

    /**
     * With five entries, x . y . z, this returns y; with three, x . y, it returns x; any other
     * size gives an empty string.
     */
    public String getTable() {
        int sz = parts.size();
        return sz == 5 ? (String) parts.elementAt(2) : sz == 3 ? (String) parts.elementAt(0) : ""; 
    }

    // Returns the last part of the name.
    public String getName(BaseConnection connection) {
        String name = (String) parts.elementAt(parts.size() - 1);

        return connection.identifierCaseMode == 1 ? applyIdentifierCase(name, connection) : name;
    }

    static String applyIdentifierCase(String identifer, BaseConnection connection) {
        if (identifer == null) {
            return identifer;
        }

        // A string of length two or less is never treated as quoted, so a bare pair of quotes
        // keeps its quotes.
        boolean quoted = identifer.length() > 2 && 
            identifer.charAt(0) == '"' && 
            identifer.charAt(identifer.length() - 1) == '"';
                    
        // Flags 0 and 2 set lower and upper case for plain names, and flags 1 and 3 do the same
        // for quoted names. Lower wins when both are set, and a quoted name with neither flag
        // still loses its quotes.
        boolean[] identifierCases = connection.getIdentifierCases();
        if (quoted) {
            identifer = identifer.substring(1, identifer.length() - 1);
            if (identifierCases[1]) {
                return identifer.toLowerCase();
            } else if (identifierCases[3]) {
                return identifer.toUpperCase();
            }
        } else if (identifierCases[0]) {
            return identifer.toLowerCase();
        } else if (identifierCases[2]) {
            return identifer.toUpperCase();
        } 

        return identifer;
    }

    String joinParts() {
        int count = parts.size();
        StringBuilder result = new StringBuilder(parts.size());
        for (int idx = 0; idx < count; ++idx) {
            result.append((String) parts.elementAt(idx));
        }
        return result.toString();
    }
}
