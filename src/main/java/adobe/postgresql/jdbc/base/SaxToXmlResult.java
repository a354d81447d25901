package adobe.postgresql.jdbc.base;

import java.io.InputStream;

import javax.xml.transform.sax.SAXResult;

import org.xml.sax.ContentHandler;

/**
 * SAXResult whose handler is always its own SaxToXmlWriter; calls to
 * setHandler are ignored.
 */
public class SaxToXmlResult extends SAXResult {

	public static String footprint = "$Revision$";
	boolean initialized = false;
	/**
	 * Created by the field initializer, before the constructor registers it with the superclass.
	 */
	SaxToXmlWriter handler = new SaxToXmlWriter();

	SaxToXmlResult() {
		super.setHandler(handler);
	}

	/**
	 * Ignored so output always goes to the writer's own buffer.
	 */
	public void setHandler(ContentHandler handler) {
	}

	InputStream getInputStream() {
		return handler.getInputStream();
	}

}
