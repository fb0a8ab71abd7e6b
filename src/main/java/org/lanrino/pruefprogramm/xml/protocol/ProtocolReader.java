/*
 * Reads a protocol XML document with SAX into a ProtocolInformation. getProtocolInformation gives
 * each file a fresh reader, and the SAX parser drives startElement and endElement on it. Start
 * tags create the current case, validation provider, validation item or error and fill it from
 * attributes. End tags hand the finished object to its parent: an error to its item, an item to
 * the case protocol or provider, a provider to the header protocol, and a case to the case list.
 * Each current field holds one open object of its kind, so these elements must not nest inside
 * themselves.
 */
package org.lanrino.pruefprogramm.xml.protocol;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.lanrino.pruefprogramm.error.InternalException;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class ProtocolReader extends DefaultHandler {
    private List<Case> cases = new ArrayList<Case> ();
	private HeaderProtocol headerProtocol = new HeaderProtocol ();
	/**
	 * Non-null only between a case's start and end tags; it decides whether id and validation_item
	 * tags belong to a case or to the header.
	 */
	private Case currentCase = null;
	/**
	 * Where the open validation item is added on its end tag; it is chosen when the item starts.
	 */
	private Protocol currentProtocol;
	
	//current error, validation provider and validation item that
	//should receive the data of the open tag
	private Error currentError = null;
	private ValidationItem currentValItem = null;
	private ValidationProvider currentValProv = null;
	
	private String statusDocument = null;
	private String guid = null;
    
    /**
     * Private so that readers come only from getProtocolInformation, which uses a fresh one per
     * file and so starts from empty state.
     */
    private ProtocolReader () {}
    
    /**
     * The first chain opens objects, and the later blocks fill whichever objects are open, so one
     * tag can hit both. An id inside case_admin is not taken as the guid, because a case is open,
     * and sets the case id instead; the first id outside any case becomes the guid.
     */
    @Override
    public void startElement (String uri, String name, String qName, Attributes attributes) {
    	//global elements
    	if (name.equals("status_document"))
    		statusDocument = getAttValue(attributes, "V");
    	
    	else if (currentCase == null && guid == null && name.equals("id"))
    		guid = getAttValue(attributes, "V");
    		
    	else if (name.equals("protocol")) {
    		//not used so far as we already know that there can be only
    		//one header protocol element and many case protocol elements
    	}
    	else if (name.equals("case")) {
    		currentCase = new Case();
    	}
    	else if (name.equals("patient")) {
    		currentCase.setHasPatientTag(true);
    	}
    	else if (name.equals("error")) {
    		currentError = new Error();
    	}
    	else if (name.equals("validation_item")) {
    		//only set the "correct" protocol: the case protocol or the validation provider
    		if (currentCase != null)
    			currentProtocol = currentCase.getProtocol();
    		else
    			currentProtocol = currentValProv;
    		
    			currentValItem = new ValidationItem (getAttValue(attributes, "id"),
    				getAttValue(attributes, "c_date"), getAttValue(attributes, "V"), getAttValue(attributes, "check_tool"));
    	}
    	else if (name.equals("validation_provider")) {
    		//validation provider attributes
    		String address = getAttValue(attributes, "address");
    		String email = getAttValue(attributes, "email");
    		String fax = getAttValue(attributes, "fax");
    		String function = getAttValue(attributes, "function");
    		String name_valProv = getAttValue(attributes, "name");
    		String phone = getAttValue(attributes, "phone");
    		String registration = getAttValue(attributes, "registration");
    		
    		currentValProv = new ValidationProvider(address, email, fax, function, name_valProv, phone, registration);
    		
    		
    	}
    	
    	//data in error element
    	if (currentError != null) {
    		//errors are only given global values, no special header/case values
    		if (name.equals("error_type"))
    			currentError.setErrorType(getAttValue(attributes, "V"));
    		else if (name.equals("rule_id"))
    			currentError.setRuleId(getAttValue(attributes, "V"));
    		else if (name.equals("rule_type"))
    			currentError.setRuleType(getAttValue(attributes, "V"));
    		else if (name.equals("list"))
    			currentError.setList(getAttValue(attributes, "V"));
    		else if (name.equals("error_message"))
    			currentError.setErrorMessage(getAttValue(attributes, "V"));
    	}
    	
    	// intelligent dynamicity: meta data elements can only be within
    	// case admin, therefore no additional / unnecessary if statement
    	// needed
    	
    	//case tags
    	if (currentCase != null) {
    		//case admin and status case are in case, but need only the id
    		//tag of it bc both have a free-text id element
    		if (name.equals("case_admin"))
        		currentCase.setCaseAdminOpen(true);
    		else if (name.equals("status_case"))
    			currentCase.setStatus(getAttValue(attributes, "V"));
    		
    		// The id, version, action and module tags go to the case only while case_admin is
    		// open; status_case is read anywhere in the case.
    		if (currentCase.isCaseAdminOpen()) {
    			if (name.equals("id"))
    				currentCase.setId(getAttValue(attributes, "V"));
    			else if (name.equals("version"))
    				currentCase.setVersion(getAttValue(attributes, "V"));
    			else if (name.equals("action"))
    				currentCase.setAction(getAttValue(attributes, "V"));
    			else if (name.equals("module"))
    				currentCase.setModule(getAttValue(attributes, "V"));
    		}
    		
    	}
    	
    	//validation item tags
    	if (currentValItem != null) {
    		// A status tag outside an open validation item is ignored.
    		if (name.equals("status"))
    			currentValItem.setStatus(getAttValue(attributes, "V"));
    	}
    }
    
    /**
     * A SAXException whose printStackTrace prints nothing; parse catches it and still returns what
     * was read.
     */
    public static class SAXTerminatorException extends SAXException {
		@Override
		public void printStackTrace () {} 

		private static final long serialVersionUID = 1L; }
    
    /**
     * Each end tag needs its parent still open: an error must end inside a validation item, and a
     * validation item inside a case or validation provider, since those objects are used here.
     */
    @Override
    public void endElement (String uri, String name, String qName) throws SAXTerminatorException {
    	//handlers and their sub-elements
    	if (name.equals("protocol")) {
    		currentProtocol = null;
    	}
    	else if (name.equals("case")) {
    		cases.add(currentCase);
    		currentCase = null;
    	}
    	else if (name.equals("validation_item")) {
    		currentProtocol.addValItem(currentValItem);
    		currentValItem = null;
    	}
    	else if (name.equals("error")) {
    		currentValItem.addError(currentError);
    		currentError = null;
    	}
    	else if (name.equals("validation_provider")) {
    		headerProtocol.addValProv(currentValProv);
    		currentValProv = null;
    	}
    	
    	// Clearing the flag stops later id tags in the case from overwriting the case id.
    	if (currentCase != null) {
    		if (name.equals("case_admin"))
        		currentCase.setCaseAdminOpen(false);
    	}
    }

    /**
     * Any exception from opening or parsing comes out wrapped in InternalException.
     */
    public static ProtocolInformation getProtocolInformation (File file) throws InternalException {
    	try {
    		return new ProtocolReader ().parse (file);
    	}
    	catch (Exception e) {
    		throw new InternalException (e);
    	}
    }
    /**
     * The stream is closed here even when parsing fails.
     */
    private synchronized ProtocolInformation parse (File inputFile) throws IOException, SAXException {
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
    private synchronized ProtocolInformation parse (InputStream inputStream) throws IOException,  SAXException {
        try {
            XMLReader xr = XMLReaderFactory.createXMLReader ();
            xr.setContentHandler (this);
            xr.setErrorHandler (this);
            // With namespace-prefixes on, the parser reports attribute qualified names, which
            // getAttValue compares against.
            xr.setFeature ("http://xml.org/sax/features/namespace-prefixes", true);
            //no external entities
            xr.setFeature ("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
            xr.parse (new InputSource (inputStream));
        }
        catch (SAXTerminatorException e) {}
        finally {
        	inputStream.close();
        }
        // The lists handed over are this reader's own, not copies; guid and status stay null when
        // their elements are absent.
        return new ProtocolInformation (statusDocument, guid, headerProtocol.getValProvs(), cases);
    }
    /**
     * Returns the value of the first attribute whose qualified name equals attName, or null; a
     * prefixed name such as x:V does not match V.
     */
    private String getAttValue (Attributes attributes, String attName) {
    	for (int i = 0; i < attributes.getLength(); ++i) {
    		if (attributes.getQName(i).equals(attName))
    			return attributes.getValue(i);
    	}
    	return null;
    }
}
