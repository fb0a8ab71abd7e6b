/*
 * Copies an XML document through SAX, handing every piece of output to the abstract write methods,
 * re-indenting it with one tab per nesting level and escaping attribute values and text. A
 * subclass hooks in at four points: startElement gets changeable attribute wrappers before the tag
 * is written, postStartElement runs after it, preEndElement runs before the closing tag of an
 * element with content, and endElementImpl runs after the element ends. The callbacks share the
 * tagClosed, indent and chars flags. Each parse runs init first and exit in a finally block.
 */
package org.lanrino.pruefprogramm.xml.sax;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Diese Klasse kopiert Tags eines XML Dokuments und ersetzt entsprechend Text
 * und Attribute. Fehlende Tags koennen ebenfalls hinzugefuegt werden.
 * 
 */
public abstract class XmlCopySaxParser extends DefaultHandler implements LexicalHandler {

	/**
	 * Start tags are left open so that an element with no content can end as "/>". The pending '>'
	 * is written by the next child, text or comment.
	 */
	private boolean tagClosed = true;
	/**
	 * Starts at -1 because startElement increments first, so the root element gets depth 0 and no
	 * tabs.
	 */
	protected int indent = -1;
	/**
	 * True once non-whitespace text has been written in the current element. From then on
	 * whitespace is kept, and the closing tag stays on the same line.
	 */
	private boolean chars = false;

	protected abstract void write(String s);
	protected abstract void write(char c);
	protected abstract void init();
	protected abstract void exit();
	
	protected abstract void startElement(String uri, String name, String qName, XmlTagAttribute[] attributes);
	protected abstract void postStartElement(String uri, String name, String qName, XmlTagAttribute[] attributes);
	protected abstract void endElementImpl(String uri, String name, String qName);
	protected abstract void preEndElement(String uri, String name, String qName);

	/**
	 * Parst den uebergebenen InputStream.
	 * 
	 * @param inputStream
	 *            der umzuwandelnde InputStream.
	 * @throws IOException
	 *             der InputStream kann nicht gelesen werden.
	 * @throws SAXException
	 *             Parser-Probleme.
	 */
	public synchronized void parse(InputStream inputStream) throws SAXException, IOException {
		try {
			init();
			parseImpl(inputStream);
		} finally {
			// Runs even when init or parsing throws, so a subclass can release its output here.
			exit();
			if (inputStream!=null) inputStream.close();
		}
	}

	/**
	 * Parst die uebergebene Datei.
	 * 
	 * @param inputFile
	 *            die umzuwandelnde Datei.
	 * @throws IOException
	 *             der InputStream kann nicht gelesen werden.
	 * @throws SAXException
	 *             Parser-Probleme.
	 */
	public synchronized void parse(File inputFile) throws SAXException, IOException {
		FileInputStream fis = null;
		try {
			init();
			// Opened after init. If opening fails, fis stays null and only exit runs.
			fis = new FileInputStream(inputFile);
			parseImpl(fis);
		} finally {
			exit();
			if(fis!=null) fis.close();
		}
	}

	private synchronized void parseImpl(InputStream inputStream) throws SAXException, IOException {
		XMLReader reader = XMLReaderFactory.createXMLReader();
		reader.setContentHandler(this);
		reader.setProperty("http://xml.org/sax/properties/lexical-handler",this);
		reader.setErrorHandler(this);
		// Makes xmlns declarations arrive as attributes, so they are copied as well.
		reader.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// keine externen Entities aufloesen
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		InputSource is = new InputSource(inputStream);
		// The input is read as UTF-8 whatever its own declaration says, which matches the header
		// written in startDocument.
		is.setEncoding("UTF-8");
		reader.parse(is);
	}
		
	protected String getAttValue(XmlTagAttribute[] attributes, String attributeName) {
		XmlTagAttribute attribute = XmlTagAttribute.getAttribute(attributes, attributeName);
		if (attribute != null)
			return attribute.getValue();
		return null;
	}

	protected boolean setAttValue(XmlTagAttribute[] attributes, String attributeName,
			String value) {
		XmlTagAttribute attribute = XmlTagAttribute.getAttribute(attributes, attributeName);
		if(attribute != null) {
			attribute.setValue(value);
			return true;
		}
		return false;
	}

	@Override
	public void startDocument() {
		// The header always declares UTF-8, so the subclass's writer must encode in UTF-8.
		write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	}

	@Override
	public void startElement(String uri, String name, String qName, Attributes attributes) {
		chars = false;
		indent++;
		// The parent's start tag is still open; this child means it has content, so it is closed
		// with '>'.
		if (!tagClosed)
			write('>');
		XmlTagAttribute[] xmlTagAttributes = XmlTagAttribute.getAttributes(attributes);
		// This runs before the tag is written, so values changed with setAttValue appear in the
		// output. Text written here lands before this element's newline and indent.
		startElement(uri, name, qName, xmlTagAttributes);
		write('\n');
		for(int i=0; i<indent;i++) write('\t');
		write("<"+qName);
		for (XmlTagAttribute attribute : xmlTagAttributes)
			write(" " + attribute.getName()+"=\"" + escapeEntity(attribute.getValue()) + "\"");
		tagClosed = false;
		postStartElement(uri, name, qName, xmlTagAttributes);
	}
	
	/**
	 * & must come first, or the entities added later would be escaped twice. Example: a<"b"
	 * becomes a&lt;&#34;b&#34;.
	 */
	protected static String escapeEntity(String entity) {
		return entity.replace("&", "&amp;")
			.replace("\"","&#34;")
			.replace("<","&lt;")
			.replace(">", "&gt;");
	}

	@Override
	public void endElement(String uri, String name, String qName) {
		// The element had no children, text or comments, so <a></a> becomes <a/> and preEndElement
		// is skipped.
		if (!tagClosed) {
			write("/>");
		} else {
			preEndElement(uri, name, qName);
			// The closing tag gets its own line only when the element held no text: <a><b/></a>
			// puts </a> on a new line, while <a>x</a> stays on one line.
			if (!chars) {
				write('\n');
				for (int i = 0; i < indent; i++)
					write('\t');
			}
			write("</");
			write(qName);
			write(">");
		}
		indent--;
		tagClosed = true;
		// Reset so that whitespace between this element and the parent's next child or closing tag
		// is dropped.
		chars = false;
		endElementImpl(uri, name, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		for (int i = start; i < start + length; i++) {
			if (chars) {
				writeText(ch[i]);
			} else {
				// Whitespace before the first other character is dropped, so "  hi there\n" is
				// written as "hi there\n" and whitespace-only text disappears.
				switch (ch[i]) {
				case ' ':
				case '\r':
				case '\n':
				case '\t':
					break;
				default:
					if (!tagClosed) {
						write('>');
						tagClosed = true;
					}
					writeText(ch[i]);
					chars = true;
				}
			}
		}
	}

	/**
	 * Text goes through write(char); only the characters that escapeEntity replaces are written
	 * escaped, so the output stays well-formed.
	 */
	private void writeText(char c) {
		if ("&\"<>".indexOf(c) < 0)
			write(c);
		else
			write(escapeEntity(String.valueOf(c)));
	}

	@Override
	public void comment(char[] ch, int start, int length) throws SAXException {
		// Comment text is written unescaped, character by character.
		if (!tagClosed) {
			write('>');
			tagClosed = true;
		}
		write("<!--");
		for (int i = start; i < start + length; i++)
			write(ch[i]);
		write("-->");
	}

	@Override
	public void endCDATA() throws SAXException {
		// not used.
	}

	@Override
	public void endDTD() throws SAXException {
		// not used.
	}

	@Override
	public void endEntity(String name) throws SAXException {
		// not used.
	}

	@Override
	public void startCDATA() throws SAXException {
		// not used.
	}

	@Override
	public void startDTD(String name, String publicId, String systemId)
			throws SAXException {
		// not used.
	}

	@Override
	public void startEntity(String name) throws SAXException {
		// not used.
	}

	public static class XmlTagAttribute {

		private String name;
		private String value;

		public XmlTagAttribute(String name, String value) {
			setName(name);
			setValue(value);
		}

		/**
		 * Returns the first attribute whose qualified name matches exactly, or null if none does.
		 */
		public static XmlTagAttribute getAttribute(XmlTagAttribute[] attributes, String attributeName) {
			for (XmlTagAttribute attribute : attributes) {
				if (attribute.getName().equals(attributeName))
					return attribute;
			}
			return null;
		}

		public static XmlTagAttribute[] getAttributes(Attributes attributes) {
			XmlTagAttribute[] attributeArray = new XmlTagAttribute[attributes
					.getLength()];
			for (int i = 0; i < attributes.getLength(); i++) {
				// Qualified names keep their prefixes, for example xmlns:x, so the copied tags
				// match the input.
				attributeArray[i] = new XmlTagAttribute(attributes.getQName(i),
						attributes.getValue(i));
			}
			return attributeArray;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

}
