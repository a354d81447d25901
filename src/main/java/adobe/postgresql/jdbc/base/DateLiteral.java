package adobe.postgresql.jdbc.base;

/**
 * DateLiteral as a value of unknown type.
 */
public class DateLiteral extends TypedValue {
	static private String footprint = "$Revision$";

	/**
	 * Text of literal. Value validity is not determined until run time.
	 */
	private String text = "";

	public DateLiteral(SqlNode pn, BaseExceptions be) {
		super(pn, be);
		/*
		 * Value is in third child, strip the quote delimiters.
		 */
		text = pn.getFirstChild().getNext().getNext().text;
		// The first and last characters are assumed to be the quote delimiters and are removed.
		stripQuotes();
	}

	/**
	 * Obtain text literal without enclosing quotes.
	 */
	public final void stripQuotes() {
		text = text.substring(1, text.length() - 1);
	}

	/**
	 * Extracts Year Part from date string. 
	 * 
	 */ 
	public final String getYearPart() {
		String yearPart = null;
		// Date parts are taken at fixed positions of the form yyyy-MM-dd for the value types 8194
		// and 8196, so the text must have four-digit years and two-digit fields.
		if (8194 == getType()) {
			yearPart = text.substring(0, 4);
		} else if (8196 == getType()) {
			yearPart = text.substring(0, 4);
		} else {
			yearPart = null;
		}
		return yearPart;
	}

	/**
	 * Extracts Month Part from date string. 
	 * 
	 */ 
	public final String getMonthPart() {
		String monthPart = null;
		if (8194 == getType()) {
			monthPart = text.substring(5, 7);
		} else if (8196 == getType()) {
			monthPart = text.substring(5, 7);
		} else {
			monthPart = null;
		}
		return monthPart;
	}

	/**
	 * Extracts Day Part from date string. 
	 * 
	 */ 
	public final String getDayPart() {
		String dayPart = null;
		if (8194 == getType()) {
			dayPart = text.substring(8, 10);
		} else if (8196 == getType()) {
			dayPart = text.substring(8, 10);
		} else {
			dayPart = null;
		}
		return dayPart;
	}
	
	/**
	 * Extracts Hour Part from date string. 
	 * 
	 */ 
	public final String getHourPart() {
		String hourPart = null;
		// Time parts sit at the start of the text for type 8193 and after an eleven-character date
		// prefix for type 8196.
		if (8193 == getType()) {
			hourPart = text.substring(0, 2);
		} else if (8196 == getType()) {
			hourPart = text.substring(11, 13);
		} else {
			hourPart = null;
		}
		return hourPart;
	}
	
	/**
	 * Extracts Minute Part from date string. 
	 * 
	 */ 
	public final String getMinutePart() {
		String minutePart = null;
		if (8193 == getType()) {
			minutePart = text.substring(3, 5);
		} else if (8196 == getType()) {
			minutePart = text.substring(14, 16);
		} else {
			minutePart = null;
		}
		return minutePart;
	}

	/**
	 * Extracts Second Part from date string. 
	 * 
	 */ 
	public final String getSecondPart() {
		String secondPart = null;
		if (8193 == getType()) {
			secondPart = text.substring(6, 8);
		} else if (8196 == getType()) {
			secondPart = text.substring(17, 19);
		} else {
			secondPart = null;
		}
		return secondPart;
	}
	
	/**
	 * Extracts Fraction Part from date string. 
	 * 
	 */ 
	public final String getFractionPart() {
		String fractionPart = null;
		int periodIx = text.indexOf('.');
		if (periodIx > 0) {
			// The returned fraction keeps its leading dot and is null when there is no dot.
			fractionPart =	text.substring(periodIx, text.length());
		}		
		return fractionPart;
	}

	public final String getValueText() {
		return text;
	}

	public final String getLiteralText() {
		return text;
	}
	
	public final String getRawText() {
		return text;
	}
}
