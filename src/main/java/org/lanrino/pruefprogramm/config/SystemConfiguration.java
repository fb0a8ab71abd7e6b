/*
 * Holds what a validation run needs besides paths: the single XSL and XSD file, the provider, the
 * GUI flag and which validations to run, plus a replaceable logger and HTML protocol location. The
 * string constructor resolves each folder to one file through getSingleFileOrNull and then
 * delegates to the file constructor, so either file may be null.
 */
package org.lanrino.pruefprogramm.config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.lanrino.pruefprogramm.common.FileFunctions;
import org.lanrino.pruefprogramm.error.InternalException;
import org.lanrino.pruefprogramm.logging.ConsoleLogger;
import org.lanrino.pruefprogramm.logging.Logger;

public class SystemConfiguration {

	/**
	 * class to hold any other system params
	 */

	public final File xslFile;
	public final File xsdFile;
	public final Provider provider;

	private Logger logger;
	
	public final boolean gui;
	
	public final boolean doSpezVal;
	public final boolean doSchemaVal;
	
	/**
	 * Stays null until setHtmlProtocolLocation is called.
	 */
	private File htmlProtocolLocation = null;

	public SystemConfiguration(String xslPath, String xsdPath, Provider provider, Boolean gui, boolean doSpezVal, boolean doSchemaVal) throws InternalException {
		this(getXslFile(xslPath), getXsdFile(xsdPath), provider, gui, doSpezVal, doSchemaVal);
	}

	public SystemConfiguration(File xslFile, File xsdFile, Provider provider, Boolean gui, boolean doSpezVal, boolean doSchemaVal) throws InternalException {
		this.xslFile = xslFile;
		this.xsdFile = xsdFile;
		this.provider = provider != null ? provider : new Provider();
		// Every instance starts with a console logger; setLogger replaces it.
		this.setLogger(new ConsoleLogger());
		this.gui = gui != null ? gui.booleanValue() : false;
		this.doSpezVal = doSpezVal;
		this.doSchemaVal = doSchemaVal;
	}
	
	
	public SystemConfiguration(File xslFile, File xsdFile, Provider provider) throws InternalException {
		// Defaults to no GUI, with both specification and schema validation switched on.
		this(xslFile, xsdFile, provider, false, true, true);
	}
	
	/**
	 * Matches for all extensions are merged without duplicates, and a file is returned only if
	 * exactly one remains. Example: a folder holding a.xsl and b.aqxsl yields two files and so
	 * null; a null path or no match also gives null.
	 */
	private static File getSingleFileOrNull(String path, String... extensions) {
		if (path == null) {
			return null;
		}
		List<File> files = new ArrayList<>();
		for (String extension : extensions) {
			for (File candidate : FileFunctions.getFiles(new File(path), false, extension)) {
				if (!files.contains(candidate)) {
					files.add(candidate);
				}
			}
		}
		if (files.size() != 1) {
			return null;
		} else {
			return files.get(0);
		}
	}

	public static File getXslFile(String xslPath) {
		return getSingleFileOrNull(xslPath, "aqxsl", "xsl");
	}
	
	public static File getXsdFile(String xsdPath) {
		return getSingleFileOrNull(xsdPath, "xsd");
	}

	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	public Logger getLogger() {
		return logger;
	}

	public File getHtmlProtocolLocation() {
		return htmlProtocolLocation;
	}

	public void setHtmlProtocolLocation(File htmlProtocolLocation) {
		this.htmlProtocolLocation = htmlProtocolLocation;
	}
}
