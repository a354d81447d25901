/*
 * Turns SAX events into serialized XML bytes: each callback calls the matching XMLStreamWriter
 * method, which writes through an OutputStreamWriter into a ByteArrayBuffer that getInputStream
 * reads back. Namespace mappings from startPrefixMapping are queued and written as declarations on
 * the next start element. endDocument flushes the writer, so output read before it may be
 * incomplete. Stream errors are rethrown as SAXException.
 */
package adobe.postgresql.jdbc.base;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Stack;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

import adobe.postgresql.util.ByteArrayBuffer;

/**
 * ContentHandler that writes the received SAX events through a StAX writer
 * into an in-memory buffer.
 */
public class SaxToXmlWriter implements ContentHandler {

	public static String footprint = "$Revision$";
	/**
	 * Shared sink: the StAX writer fills its output side, and getInputStream returns its input
	 * side.
	 */
	ByteArrayBuffer buffer;
	private XMLStreamWriter xmlWriter = null;
	/**
	 * Holds prefix, uri pairs pushed by startPrefixMapping until the next startElement drains
	 * them.
	 */
	private final Stack namespaceStack;

	/**
	 * Create a new empty SaxToXmlWriter.
	 */
	SaxToXmlWriter() {
		buffer = new ByteArrayBuffer();
		OutputStream os = buffer.getOutputStream();
		try {
			// No charset is given, so the platform default charset encodes the output.
			OutputStreamWriter w = new OutputStreamWriter(os);
			XMLOutputFactory xof = XMLOutputFactory.newInstance();
			xmlWriter = xof.createXMLStreamWriter(w);
		} catch (Exception e) {
		}
		namespaceStack = new Stack<Object>();
	}

	/**
	 * Get the resulting document as a stream.
	 *
	 * @return the result stream
	 */
	public InputStream getInputStream() {
		return buffer.getInputStream();
	}

	public void endDocument() throws SAXException {
		try {
			xmlWriter.writeEndDocument();
			// The flush pushes any characters held by the writers into the buffer before the
			// stream is read.
			xmlWriter.flush();
		} catch (XMLStreamException e) {
			throw new SAXException(e);
		}
	}

	public void startDocument() throws SAXException {
		try {
			xmlWriter.writeStartDocument();
		} catch (XMLStreamException e) {
			throw new SAXException(e);
		}
	}

	public void characters(char[] cs, int start, int len) throws SAXException {
		try {
			xmlWriter.writeCharacters(cs, start, len);
		} catch (XMLStreamException e) {
			throw new SAXException(e);
		}
	}

	public void ignorableWhitespace(char[] cs, int start, int len)
			throws SAXException {
		// Ignorable whitespace is written as ordinary character data.
		characters(cs, start, len);
	}

	public void endPrefixMapping(String prefix) throws SAXException {
	}

	public void skippedEntity(String name) throws SAXException {
		try {
			xmlWriter.writeEntityRef(name);
		} catch (XMLStreamException e) {
			throw new SAXException(e);
		}
	}

	public void setDocumentLocator(Locator locator) {
	}

	public void processingInstruction(String target, String data)
			throws SAXException {
		try {
			xmlWriter.writeProcessingInstruction(target, data);
		} catch (XMLStreamException e) {
			throw new SAXException(e);
		}
	}

	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {
		// The xml prefix is bound by definition and needs no declaration.
		if (prefix.equals("xml")) {
			return;
		}
		if (prefix == null) {
			prefix = "";
		}
		// The prefix is pushed first, so startElement pops the uri before the prefix.
		namespaceStack.add(prefix);
		namespaceStack.add(uri);
	}

	public void endElement(String ns, String lName, String qName)
			throws SAXException {
		try {
			xmlWriter.writeEndElement();
		} catch (XMLStreamException e) {
			throw new SAXException(e);
		}
	}

	/**
	 * For example, startPrefixMapping("a", "urn:x") followed by an element with qName a:item
	 * writes the start tag with prefix a and then declares xmlns:a on it, before the attributes.
	 * Declared prefixes are collected so writeAttributes can skip xmlns attributes repeating them.
	 */
	public void startElement(String ns, String lName, String qName,
			Attributes atts) throws SAXException {
		try {
			String prefix = getPrefix(qName);
			xmlWriter.writeStartElement(prefix, lName, ns);
			java.util.Set<String> declared = new java.util.HashSet<String>();
			String pendingUri, pendingPrefix;
			// Pending mappings were pushed as prefix, uri pairs.
			while (namespaceStack.size() != 0) {
				pendingUri = (String) namespaceStack.pop();
				pendingPrefix = (String) namespaceStack.pop();
				declared.add(pendingPrefix);
				if (pendingPrefix.length() == 0) {
					xmlWriter.setDefaultNamespace(pendingUri);
					xmlWriter.writeDefaultNamespace(pendingUri);
				} else {
					xmlWriter.setPrefix(pendingPrefix, pendingUri);
					xmlWriter.writeNamespace(pendingPrefix, pendingUri);
				}
			}
			writeAttributes(atts, declared);
		} catch (XMLStreamException e) {
			throw new SAXException(e);
		}
	}

	private void writeAttributes(Attributes atts, java.util.Set<String> declared) throws XMLStreamException {
		String uri, localName, value, prefix;
		for (int i = 0; i < atts.getLength(); i++) {
			String qName = atts.getQName(i);
			// A producer with namespace-prefixes on also reports declarations as xmlns attributes;
			// one already written from startPrefixMapping is not written twice.
			if (qName.equals("xmlns") || qName.startsWith("xmlns:")) {
				// The declared prefix is taken from the attribute name: xmlns gives the empty
				// default prefix, and xmlns:a gives a, after the six characters of xmlns and the
				// colon.
				String p = qName.length() == 5 ? "" : qName.substring(6);
				if (declared.add(p)) {
					if (p.length() == 0)
						xmlWriter.writeDefaultNamespace(atts.getValue(i));
					else
						xmlWriter.writeNamespace(p, atts.getValue(i));
				}
				continue;
			}
			uri = atts.getURI(i);
			localName = atts.getLocalName(i);
			value = atts.getValue(i);
			prefix = getPrefix(atts.getQName(i));
			xmlWriter.writeAttribute(prefix, uri, localName, value);
		}
	}

	/**
	 * The prefix is the text before the first colon: a:item gives a, and item gives the empty
	 * string.
	 */
	private String getPrefix(String qName) {
		int pos = qName.indexOf(':');
		if (pos == -1) {
			return "";
		} else {
			return qName.substring(0, pos);
		}
	}

}
