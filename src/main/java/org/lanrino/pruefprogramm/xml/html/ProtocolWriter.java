/*
 * Renders validation failures in two forms: an XHTML error page returned as a string, and a small
 * XML protocol document built with DOM and written to a file. getHtml assembles doctype, head and
 * body. It lists fatal and ordinary messages in separate sections, each shown only when its list
 * is non-empty, and getHtmlErrorMessages escapes every message. getMiniProtocol builds a fixed
 * tree of root, protocol, validation provider, validation item, status and one error entry per
 * message, always with status ERROR, and writeMiniProtocol serializes it.
 */
package org.lanrino.pruefprogramm.xml.html;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.lanrino.pruefprogramm.common.FileFunctions;
import org.lanrino.pruefprogramm.common.XmlFunctions;
import org.lanrino.pruefprogramm.config.Provider;
import org.lanrino.pruefprogramm.error.InternalException;
import org.lanrino.pruefprogramm.xml.ValidationErrorHandler;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProtocolWriter {
	
	// -------------------------------------------------------------	

	public static String getHtml(String fileName, File htmlFile, ValidationErrorHandler errorHandler, File indexFile) {
		// Passes the handler's fatal and ordinary lists on separately, so each gets its own
		// section in the page.
		return getHtml(fileName, htmlFile, errorHandler.getFatalErrorMessages(), errorHandler.getErrorMessages(), indexFile);
	}

	// -------------------------------------------------------------	

	public static String getHtml(String fileName, File htmlFile, List<String> fatalErrorMessages, List<String> errorMessages, File indexFile) {
		String html = ProtocolWriter.getHtmlDocType()
				+ "\n<html xmlns=\"http://www.w3.org/1999/xhtml\">";
		
		// A null fileName leaves the name out of both the title and the heading.
		html += getHtmlHead("Schema-Fehler" + (fileName != null ? " fuer " + fileName : ""));
		
		html += "\n\t<body>";
		if (indexFile != null) {
			// htmlFile is read only here, to make the index link relative to the folder holding
			// the page; without an index file it is not used at all.
			html += "\n\t\t<p><a href=\"" + FileFunctions.getRelativePath(htmlFile.getParentFile(), indexFile) + "\">Zum Index</a></p>";
		}
		// The heading is written even when both lists are empty, which gives a page with no
		// entries.
		html += "\n\t\t<p class=\"bold headline\">Beim Einlesen" + (fileName != null ? " von " + fileName: "") + " sind folgende Fehler aufgetreten:</p>";
		if (!fatalErrorMessages.isEmpty()) {
			html += "\n\t\t\t<p class=\"bold\">Kritische Fehler:</p>";
			html += getHtmlErrorMessages(fatalErrorMessages);
		}
		if (!errorMessages.isEmpty()) {
			html += "\n\t\t\t<p class=\"bold\">Fehler:</p>";
			html += getHtmlErrorMessages(errorMessages);
		}
		html += "\n\t</body>\n</html>";
		
		return html;
	}
	
	// -------------------------------------------------------------	
	
	public static String getHtmlHead(String title) {
		String style = "\n\t\t<style type=\"text/css\">"
			+ "\n\t\t\tth{padding-right:10px;}"
			+ "\n\t\t\t.bold{font-weight: bold;}"
			+ "\n\t\t\t.headline{text-decoration: underline;}"
			+ "\n\t\t\t.no_decoration{font-weight: normal !important;text-decoration: none !important;}"
			+ "\n\t\t</style>";
		return "\n\t<head>" 
			+ "\n\t\t<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\" /> "
			+ "\n\t\t<title>" + title + "</title>" 
			+ style
			+ "\n\t</head>";
	}
	
	// -------------------------------------------------------------	
	
	public static String getHtmlDocType() {
		return "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";
	}
	
	// -------------------------------------------------------------	
	
	public static String getHtmlErrorMessages(List<String> errorMessages) {
		// Each message becomes one list item; an empty list gives an empty ul element.
		String html = "\n\t\t<ul>";
		for (String errorMessage : errorMessages) {
			// Only lowercase ü, ä and ö are transliterated. "&" must be escaped first, because the
			// later replacements insert "&" themselves; for example, "a<b" becomes "a&lt;b".
			html += "\n\t\t\t<li>" + errorMessage.replace("\u00fc", "ue").replace("\u00e4","ae").replace("\u00f6","oe").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#039;").replace("\\", "&#092;") + "</li>";
		}
		html += "\n\t\t</ul>";
		return html;
	}
	
	// -------------------------------------------------------------	

	public static void writeMiniProtocol(String valType, List<String> errorMessages, int validationId, String guid, File outputFile,
			Provider provider, String feedbackRange) throws InternalException {
		// Builds the tree with getMiniProtocol and writes it to outputFile; a declared
		// InternalException passes to the caller.
		XmlFunctions.serializeXML(getMiniProtocol(valType, errorMessages, validationId, guid, feedbackRange, provider), outputFile, false);
	}

	// -------------------------------------------------------------	

	public static Document getMiniProtocol(String valType, List<String> errorMessages, int validationId, String guid, String feedbackRange, Provider provider) throws InternalException {		
		// Elements are made with createElement and so have no DOM namespace. Each one therefore
		// carries its namespace declaration as an ordinary xmlns attribute.
		Document doc = XmlFunctions.getDocument();
		
		// root (root)
		Element rootNode = doc.createElement("root");
		rootNode.setAttribute("xmlns:xenc", "http://www.w3.org/2001/04/xmlenc#");
		rootNode.setAttribute("xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");
		rootNode.setAttribute("xmlns", "urn:gba:sqg");
		rootNode.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		rootNode.setAttribute("container_version", "1.0");
		rootNode.setAttribute("content_version", "1.0");
		doc.appendChild(rootNode);
		
		// protocol (root -> protocol)
		Element protocolNode = doc.createElement("protocol");
		protocolNode.setAttribute("xmlns", "urn:gba:sqg");
		// feedback_range and document_id are written only when the values are non-null.
		if (feedbackRange != null) {
			protocolNode.setAttribute("feedback_range", feedbackRange);
		}
		if (guid != null) {
			protocolNode.setAttribute("document_id", guid);
		}
		rootNode.appendChild(protocolNode);
		
		// validation_provider (protocol -> validation_provider)
		protocolNode.appendChild(getValidationProviderNode(valType, errorMessages, validationId, doc, provider));
		
		// status_document (protocol -> status_document)
		Element statusDocumentNode = doc.createElement("status_document");
		statusDocumentNode.setAttribute("xmlns", "urn:gba:sqg");
		// The document status is ERROR whatever the messages are, even for an empty list.
		statusDocumentNode.setAttribute("V", "ERROR");
		protocolNode.appendChild(statusDocumentNode);
		
		return doc;
	}

	// -------------------------------------------------------------	

	private static Element getValidationProviderNode(String valType, List<String> errorMessages, int id, Document doc, Provider provider) {
		// validation_provider
		Element valProviderNode = doc.createElement("validation_provider");
		valProviderNode.setAttribute("xmlns", "urn:gba:sqg");
		// Provider fields are copied one to one into attributes of validation_provider.
		valProviderNode.setAttribute("name", provider.name);
		valProviderNode.setAttribute("email", provider.email);
		valProviderNode.setAttribute("fax", provider.fax);
		valProviderNode.setAttribute("phone", provider.phone);
		valProviderNode.setAttribute("address", provider.address);
		valProviderNode.setAttribute("function", provider.function);
		valProviderNode.setAttribute("registration", provider.registration);
		
		// validation_item
		Element valItemNode = doc.createElement("validation_item");
		valItemNode.setAttribute("xmlns", "urn:gba:sqg");
		valProviderNode.appendChild(valItemNode);
		valItemNode.setAttribute("id", Integer.toString(id));
		valItemNode.setAttribute("V", valType);
	    // c_date is the local time of the call in the JVM's default time zone, written without an
	    // offset.
	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	    valItemNode.setAttribute("c_date", dateFormat.format(new Date()));
		
		// status
		Element statusNode = doc.createElement("status");
		statusNode.setAttribute("xmlns", "urn:gba:sqg");		
		valItemNode.appendChild(statusNode);
		statusNode.setAttribute("V", "ERROR");
		
		// Adds one error element with an error_message child per message, in list order. The text
		// goes into the V attribute rather than into element content. An empty list leaves status
		// without children.
		for (String errorMessage : errorMessages) {
			// error
			Element errorNode = doc.createElement("error");
			errorNode.setAttribute("xmlns", "urn:gba:sqg");
			statusNode.appendChild(errorNode);
			
			// error_message
			Element errorMessageNode = doc.createElement("error_message");
			errorMessageNode.setAttribute("xmlns", "urn:gba:sqg");
			errorNode.appendChild(errorMessageNode);
			errorMessageNode.setAttribute("V", errorMessage);
		}
		return valProviderNode;
	}




}
