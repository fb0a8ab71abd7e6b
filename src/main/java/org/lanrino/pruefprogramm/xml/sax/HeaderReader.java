/*
 * Reads only the header of an XML document with SAX and returns its values as a HeaderInformation.
 * getHeaderInformation makes a fresh reader per file. startElement stores the V attributes of
 * known elements by local name and records every numeric validation_item id with its check tool.
 * endElement stops the parse at the closing header tag by throwing SAXTerminatorException. parse
 * then packs whatever was reached before that stop, or before a parse error, into
 * HeaderInformation.
 */
package org.lanrino.pruefprogramm.xml.sax;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.lanrino.pruefprogramm.error.InternalException;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class HeaderReader extends DefaultHandler {
	private String id = null;
	private String setId = null;
	private String originationDttm = null;
	private String modificationDttm = null;
	private String specification = null;
	private String dataFlow = null;
	private String dataTarget = null;
	private String statusDocument = null;
	/**
	 * Largest validation_item id seen; it stays 0 when there is none or all ids are zero or
	 * negative.
	 */
	private int highestValId = 0;
	/**
	 * Check tool per numeric item id; a repeated id keeps its last value, and a missing check_tool
	 * attribute is stored as null.
	 */
	private Map<Integer, String> checkToolMap = new HashMap<>();
	
	/**
	 * Each match overwrites its field, so for an element seen several times before the header
	 * ends, such as id, the last one wins; a missing V gives null.
	 */
	@Override
	public void startElement (String uri, String name, String qName, Attributes attributes) {
		if (name.equals("specifikation")) {
			specification = getAttValue(attributes, "V");
		}
		else if (name.equals("data_flow")) {
			dataFlow = getAttValue(attributes, "V");
		}
		else if (name.equals("data_target")) {
			dataTarget = getAttValue(attributes, "V");
		}
		
		else if (name.equals("id")) {
			id = getAttValue(attributes, "V");
		}
		else if (name.equals("set_id")) {
			setId = getAttValue(attributes, "V");
		}
		else if (name.equals("origination_dttm")) {
			originationDttm = getAttValue(attributes, "V");
		}
		else if (name.equals("modification_dttm")) {
			modificationDttm = getAttValue(attributes, "V");
		}
		else if (name.equals("status_document")) {
			statusDocument = getAttValue(attributes, "V");
		}
		else if (name.equals("validation_item")) {
			// parseInt throws for a missing or non-numeric id, so such items change neither
			// highestValId nor the map. For example, ids 3, x, 7, 5 give highestValId 7 and keys
			// 3, 7 and 5.
			try {
		        int currValId = Integer.parseInt(getAttValue(attributes, "id"));
		        if (currValId > highestValId)
		        	highestValId = currValId;
		        checkToolMap.put(currValId, getAttValue(attributes, "check_tool"));
			}
			catch (NumberFormatException e) {}
		}
		
	}
	
	public static class SAXTerminatorException extends SAXException {
		@Override
		public void printStackTrace () {} 
		private static final long serialVersionUID = 1L; 
	}
	
	/**
	 * Throwing here ends the parse right after the header, so the rest of the file is not read.
	 */
	@Override 
	public void endElement (String uri, String name, String qName) throws SAXTerminatorException {
		if (name.equals("header")) {
			throw new SAXTerminatorException();
		}
	}
	
	/**
	 * Errors opening or reading the file come out as InternalException.
	 */
	public static HeaderInformation getHeaderInformation (File file) throws InternalException {
		try {
			return new HeaderReader().parse(file);
		}
		catch (Exception e) {
			throw new InternalException(e);
		}
	}
	
	private synchronized HeaderInformation parse (File inputFile) throws IOException {
		FileInputStream fis = null;
	    try {
	    	fis = new FileInputStream(inputFile);	                    
	    	return parse(fis);
	    }
	    finally {
	    	if (fis != null)
	    		fis.close();
	    }
	}
	
	/**
	 * SAX errors, including the terminator, are swallowed, so malformed XML still yields a result,
	 * with fields null or 0 where they were not reached; I/O errors still propagate.
	 */
	private synchronized HeaderInformation parse (InputStream inputStream) throws IOException {
	    try {
	        XMLReader xr = XMLReaderFactory.createXMLReader ();
	        xr.setContentHandler (this);
	        xr.setErrorHandler (this);
	        xr.setFeature ("http://xml.org/sax/features/namespace-prefixes", true);
	        //no external entities
	        xr.setFeature ("http://xml.org/sax/features/external-general-entities", false);
	        xr.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
	        xr.parse (new InputSource (inputStream));
	    }
	    catch (SAXTerminatorException e) {}
	    catch (SAXException e) {}
	    finally {
	    	inputStream.close();
	    }
	    return new HeaderInformation (specification, dataFlow, dataTarget, id, setId, 
	    		originationDttm, modificationDttm, statusDocument, highestValId, checkToolMap);
	}
	
	/**
	 * Returns the value of the first attribute whose qualified name equals attName, or null; a
	 * prefixed name such as x:V is not matched.
	 */
	private String getAttValue (Attributes attributes, String attName) {
		for (int i = 0; i < attributes.getLength(); ++i) {
			if (attributes.getQName(i).equals(attName))
				return attributes.getValue(i);
		}
		return null;
	}
	
	/**
	 * Result of one header read; its fields are final, but checkToolMap is the reader's own
	 * HashMap, passed by reference rather than copied.
	 */
	public static class HeaderInformation {
		public final String id;
		public final String setId;
		public final String originationDttm;
		public final String modificationDttm;
		public final String specification;
		public final String dataFlow;
		public final String dataTarget;
		public final String statusDocument;
		public final int highestValId;
		public final Map<Integer, String> checkToolMap;
		
		public HeaderInformation (String specification, String dataFlow, String dataTarget, 
				String id, String setId, String originationDttm, String modificationDttm, 
				String statusDocument, int highestValId, Map<Integer, String> checkToolMap) {
			this.specification = specification;
			this.dataFlow = dataFlow;
			this.dataTarget = dataTarget;
			this.id = id;
			this.setId = setId;
			this.originationDttm = originationDttm;
			this.modificationDttm = modificationDttm;
			this.statusDocument = statusDocument;
			this.highestValId = highestValId;
			this.checkToolMap = checkToolMap;
		}
	}
}
