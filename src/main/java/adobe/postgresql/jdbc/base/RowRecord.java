package adobe.postgresql.jdbc.base;

public class RowRecord {
	@SuppressWarnings("unused")
	static private String footprint = "$Revision$";

	public String keyText;	
	public Short smallId;
	public Integer intId;
	public String textB;
	public String textC;
	public String textD;
	public Short smallE;
	public Boolean flagA;
	public Short minnyF;
	public Boolean flagB;
	public Boolean flagC;
	public Boolean flagD;
	public String textE;
	public Short minnyG;
	public Short minnyH;
	public Integer intB;

	/**
	 * A shallow field-by-field copy; the field values are shared references, not duplicated.
	 */
	public static RowRecord copy(RowRecord r) {
		RowRecord x = new RowRecord();
		x.keyText = r.keyText;
		x.smallId = r.smallId;
		x.intId = r.intId;
		x.textB = r.textB;
		x.textC = r.textC;
		x.textD = r.textD;
		x.smallE = r.smallE;
		x.flagA = r.flagA;
		x.minnyF = r.minnyF;
		x.flagB = r.flagB;
		x.flagC = r.flagC;
		x.flagD = r.flagD;
		x.textE = r.textE;
		x.minnyG = r.minnyG;
		x.minnyH = r.minnyH;
		x.intB = r.intB;
		return x;
	}

}
