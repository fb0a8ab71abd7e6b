/*
 * Wraps DOM and JAXP calls for the rest of the package. getDocument creates an empty document, the
 * addNode and addTextNode overloads append children to it, and serializeXML writes the result as
 * indented UTF-8 with its doctype. getDocFromFile parses a file without loading external entities,
 * and getXPath evaluates an expression to a string.
 */
package org.lanrino.pruefprogramm.common;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFactoryConfigurationException;

import org.lanrino.pruefprogramm.error.InternalException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class XmlFunctions {

	public static Document getDocument() throws InternalException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.newDocument();
		} catch (ParserConfigurationException e) {
			throw new InternalException(e);
		}
	}

	public static Element addNode(String name, Node root) {
		return addNode(name, root, new String[] {});
	}
	
	/**
	 * root must be a node inside a document; a Document itself has a null owner document, so pass
	 * an element.
	 */
	public static Text addTextNode(String text, Node root) {
		Text node = root.getOwnerDocument().createTextNode(text);
		root.appendChild(node);
		return node;
	}

	/**
	 * The other addNode overloads all end here. When root is the Document, the element is created
	 * from root itself. Each attribute entry is "name==value" split at "=="; an entry without "=="
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static Element addNode(String name, Node root, String[] attributes) {
		Element node = root instanceof Document ? ((Document) root).createElement(name) : root.getOwnerDocument().createElement(name);
		// Namespace vererben
		if (root instanceof Element &&
			((Element) root).hasAttribute("xmlns")) {
			// Gives the child the same xmlns attribute as its parent, so the namespace set on the
			// root element reaches every element added below it.
			node.setAttribute("xmlns", ((Element) root).getAttribute("xmlns"));
		}
		root.appendChild(node);
		for (String att : attributes) {
			node.setAttribute(att.split("==", -1)[0], att.split("==", -1)[1]);
		}
		return node;
	}

	public static Element addNode(String name, Node root, String[] attributes, String textContent) {
		Element node = addNode(name, root, attributes);
		// setTextContent replaces any existing children with one text node.
		node.setTextContent(textContent);
		return node;
	}
	
	public static Element addNode(String name, Node root, String textContent) {
		return addNode(name, root, new String[] {}, textContent);
	}
	
	/**
	 * Writes to System.out when consoleOutput is set and to file when it is non-null; both can
	 * happen, and neither happens when file is null and consoleOutput is false. The file's missing
	 * parent directories are created first.
	 */
	public static void serializeXML(Document document, File file, boolean consoleOutput) throws InternalException {
		try {
			// erzeuge nötige verzeichnisse
			if (file != null) {
				file.getAbsoluteFile().getParentFile().mkdirs();
			}
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			// This property, read by the JDK's Apache-derived transformer, sets four spaces per
			// indent level.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			// The doctype ids are passed as output properties so the written file declares the
			// same DOCTYPE as the DOM document.
			DocumentType doctype = document.getDoctype();
			if (doctype != null && doctype.getPublicId() != null) {
				transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, doctype.getPublicId());
			}
			if (doctype != null && doctype.getSystemId() != null) {
				transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doctype.getSystemId());
			}
			DOMSource source = new DOMSource(document);
			if (consoleOutput) {
				transformer.transform(source, new StreamResult(System.out));
			}
			if (file != null) {
				transformer.transform(source, new StreamResult(file));
			}
		} catch (TransformerException e) {
			throw new InternalException(e);
		}
	}
	
	public static String getXPath(Document doc, String xPath) throws XPathExpressionException, XPathFactoryConfigurationException {
		XPathExpression expr = XPathFactory.newInstance().newXPath().compile(xPath);
		return expr.evaluate(doc);
	}
	
	public static Document getDocFromFile(File file) throws SAXException, IOException, ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// keine externen Entitäten auflösen
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		return factory.newDocumentBuilder().parse(file);
	}

}
