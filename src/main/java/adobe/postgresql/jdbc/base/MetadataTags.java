/*
 * String constants for the tags and attributes of a table metadata layout: table, row and column,
 * per-column datatype, length, precision, scale, nullability and ordinal, codepage settings and a
 * version tag.
 */
package adobe.postgresql.jdbc.base;

class MetadataTags {
    static String versionTag = "1.0";
    static String tableKey = "table";
    static String codepageKey = "codepage";
    static String externalCodepageKey = "externalfilecodepage";
    static String sourceCodepageKey = "sourcecodepage";
    static String rowKey = "row";
    static String columnKey = "column";
    static String datatypeKey = "datatype";
    static String lengthKey = "length";
    static String precisionKey = "precision";
    static String scaleKey = "scale";
    static String nullableKey = "nullable";
    static String ordinalKey = "ordinal";
}
