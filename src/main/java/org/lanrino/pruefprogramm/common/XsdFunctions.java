/*
 * Compiles each XML Schema once, caching it in schemaMap under its absolute path, and hands out a
 * new Validator on every getValidator call. validate runs such a validator over an XML file and
 * collects the problems it finds in a ValidationErrorHandler instead of throwing them. Both a
 * missing XSD and an unparseable one surface as InternalException with a matching error from
 * ErrorsFromDB.
 */
package org.lanrino.pruefprogramm.common;

import java.io.File;
import java.util.AbstractMap;
import java.util.HashMap;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.lanrino.errors.ErrorsFromDB;
import org.lanrino.pruefprogramm.error.InternalException;
import org.lanrino.pruefprogramm.xml.ValidationErrorHandler;
import org.xml.sax.SAXException;

public abstract class XsdFunctions {

	private final static AbstractMap<String, Schema> schemaMap = new HashMap<String, Schema>();

	/**
	 * Validate an XML file with the given validator and return the
	 * validation results.
	 *
	 * @param xmlFile
	 *            XML input file
	 * @param validator
	 *            validator of the XML schema
	 * @return error handler holding the validation results
	 */
	public static ValidationErrorHandler validate(File xmlFile, Validator validator) {
		ValidationErrorHandler errorHandler = new ValidationErrorHandler();
		validator.setErrorHandler(errorHandler);
		try {
			// Any exception, including I/O failures, is recorded through addXmlError, so the
			// caller always receives the handler.
			validator.validate(new StreamSource(xmlFile));
		} catch (Exception e) {
			errorHandler.addXmlError(e);

		}
		return errorHandler;
	}

	/**
	 * A new Validator is returned even on a cache hit, because validate installs its own error
	 * handler on the validator it is given.
	 */
	public static Validator getValidator(File xsdFile) throws InternalException {
		if (xsdFile.exists() && xsdFile.isFile()) {
			if (schemaMap.get(xsdFile.getAbsolutePath()) != null) {
				return schemaMap.get(xsdFile.getAbsolutePath()).newValidator();
			}
			try {
				Schema schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new StreamSource(xsdFile));
				schemaMap.put(xsdFile.getAbsolutePath(), schema);
				return schema.newValidator();
			} catch (SAXException e) {
				throw new InternalException(ErrorsFromDB.Datenpruefprogramm.XsdFileIsCorrupt.createInstance());
			}
		} else {
			throw new InternalException(ErrorsFromDB.Datenpruefprogramm.XsdFileNotFound.createInstance());
		}
	}
}
