/*
 * Contract for values that fill themselves from the server's buffered input through readFrom;
 * ResultField keeps such a value as a column's binding, and BinaryValue and ObjectValue implement
 * it. It also defines MESSAGE_151 to MESSAGE_174, each equal to its own number.
 */
package adobe.postgresql.jdbc.postcore;

import adobe.postgresql.jdbc.postcore.stream.BufferedInput;

import java.sql.SQLException;

public interface MessageHandler 
    {
    static public final String footprint = "$Revision$";
    public final static int MESSAGE_151 = 151;
    public final static int MESSAGE_152 = 152;
    public final static int MESSAGE_153 = 153;
    public final static int MESSAGE_154 = 154;
    /**
     * Equals the type key 155 that NumericTextValue passes to its super constructor.
     */
    public final static int MESSAGE_155 = 155;
    public final static int MESSAGE_156 = 156;
    public final static int MESSAGE_157 = 157;
    public final static int MESSAGE_158 = 158;
    public final static int MESSAGE_159 = 159;
    public final static int MESSAGE_160 = 160;
    public final static int MESSAGE_161 = 161;
    public final static int MESSAGE_162 = 162;
    public final static int MESSAGE_163 = 163;
    public final static int MESSAGE_164 = 164;
    public final static int MESSAGE_165 = 165;
    public final static int MESSAGE_166 = 166;
    public final static int MESSAGE_167 = 167;
    public final static int MESSAGE_168 = 168;
    public final static int MESSAGE_169 = 169;
    public final static int MESSAGE_170 = 170;
    /**
     * Equals the type key 171 that ObjectValue passes to LongData.
     */
    public final static int MESSAGE_171 = 171;
    public final static int MESSAGE_172 = 172;
    public final static int MESSAGE_173 = 173;
    public final static int MESSAGE_174 = 174;
	    
    /**
     * Reads the value from the input stream
     */
    public void readFrom(BufferedInput in)
    throws SQLException;
}
