/*
 * Collects SAX parse messages as strings instead of throwing, so parsing or validation runs to the
 * end and every problem can be reported. Warnings and fatal errors are routed through error().
 * Because isFatalError returns true for every exception, all of them land in the fatal list, and
 * isProcessable turns false after any SAX message. The add*Error methods record read and
 * transformation failures directly, and the stylesheet, schema and transformation variants also
 * set the technical-errors flag.
 */
package org.lanrino.pruefprogramm.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ValidationErrorHandler implements ErrorHandler {

	private List<String> fatalErrorMessages;

	private List<String> errorMessages;
	
	/**
	 * Set only by addXslError, addXsdError and addXsltError, and never reset.
	 */
	private boolean technicalErrors = false;
	
	// -------------------------------------------------------------	

	public ValidationErrorHandler() {
		this.fatalErrorMessages = new ArrayList<String>();
		this.errorMessages = new ArrayList<String>();		
	}

	// -------------------------------------------------------------	

	@Override
	public void error(SAXParseException e) throws SAXException {
		if (isFatalError(e)) { 
			fatalErrorMessages.add(getError(e));
		} else {
			errorMessages.add(getError(e));
		}
	}

	// -------------------------------------------------------------	

	@Override
	public void fatalError(SAXParseException e) throws SAXException {
		error(e);
	}

	// -------------------------------------------------------------	

	@Override
	public void warning(SAXParseException e) throws SAXException {
		// interpret warnings like errors
		error(e);
	}

	// -------------------------------------------------------------	

	private boolean isFatalError(SAXParseException e) {
		// regard all errors as fatal
		return true;
	}

	// -------------------------------------------------------------	

	private String getError(SAXParseException e) {
		String pre = "Zeile ";
		// The SAX line number, which is -1 when the parser has none.
		int line = e.getLineNumber();		
		
		String message = e.getMessage().replace("\"urn:gba:sqg\":", "");
		
		return pre + line + ": " +  message.replaceAll("[^ ]*\\:", "");
	}
	
	// -------------------------------------------------------------	

	public boolean isProcessable() {
		return this.fatalErrorMessages.isEmpty();
	}

	// -------------------------------------------------------------	

	public boolean hasTechnicalErrors() {
		return this.technicalErrors;
	}

	// -------------------------------------------------------------	

	public boolean hasErrors() {
		return !this.fatalErrorMessages.isEmpty() || !this.errorMessages.isEmpty();
	}


	// -------------------------------------------------------------	

	public List<String> getErrorMessages() {
		return errorMessages;
	}

	// -------------------------------------------------------------	

	public List<String> getFatalErrorMessages() {
		return fatalErrorMessages;
	}


	// -------------------------------------------------------------	

    public void addXmlError(Exception exception)
    {
        // A null exception or a null message falls back to the generic text of addXmlError().
        if (exception != null && exception.getMessage() != null) {
            this.fatalErrorMessages.add("Die Datei konnte nicht gelesen werden: " + exception.getMessage());
        } else {
        	addXmlError();
        }
    }

    // -------------------------------------------------------------	

    public void addXmlError()
    {
        this.fatalErrorMessages.add("Die Datei konnte nicht gelesen werden");
    }

    // -------------------------------------------------------------	

    public void addXslError()
    {
    	this.technicalErrors = true;
        this.fatalErrorMessages.add("Das Stylesheet konnte nicht gelesen werden");
    }

    // -------------------------------------------------------------	

    public void addXsdError()
    {
    	this.technicalErrors = true;
        this.fatalErrorMessages.add("Das XML-Schema konnte nicht gelesen werden");
    }
    
    // -------------------------------------------------------------	

    public void addXsltError(String message)
    {
    	this.technicalErrors = true;
    	this.fatalErrorMessages.add("Unbekannter Fehler bei der XSL-Transformation: " + message);
    }



}
