/*
 * Builds one log line in a reusable StringBuilder through chained calls, then hands it with a
 * level and message to LogUtil.log on the wrapped Logger. A caller starts with begin or reset,
 * adds "[name=value]" fields and "name{...}" blocks, then calls a log method. log never clears the
 * buffer, so the next message must begin with begin or reset.
 */
package adobe.jdbc.broker.utilities;

import adobe.postgresql.util.LogUtil;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogBuilder {

    /**
     * begin, reset and appendResult empty this buffer; every other builder method only appends to
     * its end.
     */
    private StringBuilder buffer = new StringBuilder(256);
	
	public final Logger logger;
	
	public LogBuilder(Logger logger) {
		
		this.logger = logger;
	}
	
    public LogBuilder reset() {
    	buffer.setLength(0);
    	return this;
    }
    
    public LogBuilder begin(String event) {
    	
    	buffer.setLength(0);
    	buffer.append(event);
    	
    	return this;
    }
    
    /**
     * The buffer is emptied first, so the result holds just two fields: with ok true and start
     * taken 250 ms earlier, it reads "[success=true][ms=250]".
     */
    public LogBuilder appendResult(boolean ok, long start) {
    	
    	buffer.setLength(0);
    	long ms = System.currentTimeMillis() - start;
    	appendField("success", ok);
    	appendField("ms", ms);
    	return this;
    }
    
    /**
     * Each scalar overload writes "[name=value]" using StringBuilder conversion, so ("rows", 3)
     * gives "[rows=3]" and a null String prints "null".
     */
    public LogBuilder appendField(String name, String field) {
    	buffer.append("[").append(name).append("=").append(field).append("]");
    	return this;
    }
    
    public LogBuilder appendField(String name, int field) {
    	buffer.append("[").append(name).append("=").append(field).append("]");
    	return this;
    }
    
    public LogBuilder appendField(String name, long field) {
    	buffer.append("[").append(name).append("=").append(field).append("]");
    	return this;
    }
    
    public LogBuilder appendField(String name, boolean field) {
    	buffer.append("[").append(name).append("=").append(field).append("]");
    	return this;
    }
    
    /**
     * Elements are joined with commas and no spaces: null gives "[name=null]", an empty array
     * gives "[name=]", and {"a","b"} gives "[name=a,b]".
     */
    public LogBuilder appendField(String name, String[] field) {
    	
    	buffer.append("[").append(name).append("=");
		
		if (field == null)
			buffer.append("null");
		else {
			for (int i = 0; i < field.length; ++i) {
				if (i != 0)
					buffer.append(",");
				buffer.append(field[i]);
			}
		}
		
		buffer.append("]");
    	
    	return this;
    }
    
    public LogBuilder appendField(String name, List<String> field) {
    	
    	buffer.append("[").append(name).append("=");
		
		if (field == null)
			buffer.append("null");
		else {
			for (int i = 0; i < field.size(); ++i) {
				if (i != 0)
					buffer.append(",");
				buffer.append(field.get(i));
			}
		}
		
		buffer.append("]");
    	
    	return this;
    }
    
    /**
     * openBlock("conn"), a field, then closeBlock yields "conn{[id=1]}". Nothing checks that the
     * calls are paired.
     */
    public LogBuilder openBlock(String name) {

    	buffer.append(name).append("{");
    	return this;
    }
    
    public LogBuilder closeBlock() {

    	buffer.append("}");
    	return this;
    }
    
    public LogBuilder append(String text) {
    	buffer.append(text);
    	return this;
    }
    
    @Override
    public String toString() {
    	return buffer.toString();
    }
    
    /**
     * Returns true if the specified log level would actually be logged.
     * 
     * @param level
     * 
     * @return true if 'level' is loggable
     */
    public boolean isLoggable(Level level) {
    	
    	return logger.isLoggable(level);
    }
    
    public boolean isSevere() {
    	
    	return logger.isLoggable(Level.SEVERE);
    }
    
    public boolean isWarning() {
    	
    	return logger.isLoggable(Level.WARNING);
    }
    
    public boolean isInfo() {
    	
    	return logger.isLoggable(Level.INFO);
    }
    
    public boolean isConfig() {
    	
    	return logger.isLoggable(Level.CONFIG);
    }
    
    public boolean isFine() {
    	
    	return logger.isLoggable(Level.FINE);
    }
    
    public boolean isFiner() {
    	
    	return logger.isLoggable(Level.FINER);
    }
    
    public boolean isFinest() {
    	
    	return logger.isLoggable(Level.FINEST);
    }
    
    public void log(Level level, String msg) {
    	// The newline stays in the buffer, so logging again without begin or reset sends the
    	// earlier text once more.
    	buffer.append('\n');
    	LogUtil.log(level, logger, msg, buffer.toString());
    }
    
    public void log(Level level, String msg, Throwable thrown) {
    	LogUtil.log(level, logger, msg, buffer.toString(), thrown);
    }
    
    /**
     * Each logX method forwards to log at a fixed level. The Throwable variants add no newline.
     */
    public void logConfig(String msg) {
    	log(Level.CONFIG, msg);
    }
    
    public void logConfig(Throwable thrown, String msg) {
    	log(Level.CONFIG, msg, thrown);
    }
    
    public void logFine(String msg) {
    	log(Level.FINE, msg);
    }
    
    public void logFine(Throwable thrown, String msg) {
    	log(Level.FINE, msg, thrown);
    }
    
    public void logFiner(String msg) {
    	log(Level.FINER, msg);
    }
    
    public void logFiner(Throwable thrown, String msg) {
    	log(Level.FINER, msg, thrown);
    }
    
    public void logFinest(String msg) {
    	log(Level.FINEST, msg);
    }
    
    public void logFinest(Throwable thrown, String msg) {
    	log(Level.FINEST, msg, thrown);
    }
	
	/**
	 * A new formatter is built on each call, using medium date and long time styles in the default
	 * locale. date is milliseconds since the epoch.
	 */
	public static String formatDate(long date) {

		Date d = new Date(date);
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG);
		return df.format(d);
	}
}
