/*
 * Holds one row's values as public boxed fields, so any field can be null. RowCursorBinder reads
 * these fields in declaration order as parameters 1 to 15, with numPrecRadix read as parameter 18.
 * copy makes a shallow field-by-field duplicate, so the new record shares the same String, Short,
 * Integer and Boolean objects. Those classes are immutable, so reassigning a field on one record
 * never changes the other.
 */
package adobe.postgresql.jdbc.base;

public class RowRecord {
	@SuppressWarnings("unused")
	static private String footprint = "$Revision$";

	public String typeName;	
	public Short dataType;
	public Integer precision;
	public String literalPrefix;
	public String literalSuffix;
	public String createParams;
	public Short nullable;
	public Boolean caseSensitive;
	public Short searchable;
	public Boolean unsignedAttribute;
	public Boolean fixedPrecScale;
	public Boolean autoIncrement;
	public String localTypeName;
	public Short minimumScale;
	public Short maximumScale;
	public Integer numPrecRadix;

	public static RowRecord copy(RowRecord r) {
		RowRecord x = new RowRecord();
		x.typeName = r.typeName;
		x.dataType = r.dataType;
		x.precision = r.precision;
		x.literalPrefix = r.literalPrefix;
		x.literalSuffix = r.literalSuffix;
		x.createParams = r.createParams;
		x.nullable = r.nullable;
		x.caseSensitive = r.caseSensitive;
		x.searchable = r.searchable;
		x.unsignedAttribute = r.unsignedAttribute;
		x.fixedPrecScale = r.fixedPrecScale;
		x.autoIncrement = r.autoIncrement;
		x.localTypeName = r.localTypeName;
		x.minimumScale = r.minimumScale;
		x.maximumScale = r.maximumScale;
		x.numPrecRadix = r.numPrecRadix;
		return x;
	}

}
