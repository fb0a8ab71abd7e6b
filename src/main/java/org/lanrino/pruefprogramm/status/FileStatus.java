/*
 * Tracks the validation state of one input file as it moves through processing: where its current
 * working copy is, the schema warnings and errors found, header schema errors, a corrupted flag,
 * parsed header information and validation ids. The location starts at the configured input file
 * and moves forward with setCurrentLocation. getOriginalLocation keeps returning the configured
 * file. The limited getters group messages that differ only in their leading "Zeile <number>:"
 * prefix and keep up to a given count per group, in first-seen order. They then append a count
 * summary for the rest. The static helpers compute a mirrored output subfolder and check whether
 * every file in a list is corrupted.
 */
package org.lanrino.pruefprogramm.status;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.lanrino.pruefprogramm.config.FileConfiguration;
import org.lanrino.pruefprogramm.xml.sax.HeaderReader;

public class FileStatus {

	/**
	 * Starts as the configured input file; setCurrentLocation replaces it when a step produces a
	 * new file.
	 */
	private File currentLocation;
	
	/**
	 * Class passed with the latest setCurrentLocation call; null until then.
	 */
	private Class lastSequence;

	private boolean corrupted = false;
	
	private final List<String> schemaWarnings;
	
	private final List<String> headerSchemaErrors;
	
	private final List<String> schemaErrors;
	
	private HeaderReader.HeaderInformation headerInformation = null;
	
	// validation ids collected for this file
	private final List<String> currentValidationIds;

	final FileConfiguration fileConfig;

	// -------------------------------------------------------------	

	public FileStatus(FileConfiguration fileConfig) {
		this.currentLocation = fileConfig.inputFile;
		this.schemaWarnings = new ArrayList<String>();
		this.schemaErrors = new ArrayList<String>();
		this.headerSchemaErrors = new ArrayList<String>();
		this.lastSequence = null;
		this.currentValidationIds = new ArrayList<String>();
		
		this.fileConfig = fileConfig;
	}

	// -------------------------------------------------------------	
	
	public void setCurrentLocation(File currentFile, Class module) {
		this.currentLocation = currentFile;
		this.lastSequence = module;
	}

	// -------------------------------------------------------------	
	
	public File getCurrentLocation() {
		return currentLocation;
	}

	// -------------------------------------------------------------	

	public File getOriginalLocation() {
		return fileConfig.inputFile;
	}

	// -------------------------------------------------------------	

	public void addSchemaWarnings(List<String> warnings) {
		for (String warning : warnings) {
			this.addSchemaWarning(warning);
		}
	}

	// -------------------------------------------------------------	

	public void addSchemaWarning(String warning) {
		schemaWarnings.add(warning);
	}

	// -------------------------------------------------------------	
	
	/**
	 * Adds a message to the list of schemaErrors.
	 */
	public void addSchemaError(String error) {
		this.schemaErrors.add(error);
	}

	// -------------------------------------------------------------	
	
	/**
	 * Adds a message to the list of headerSchemaErrors.
	 */
	public void addHeaderSchemaError(String error) {
		this.headerSchemaErrors.add(error);
	}

	// -------------------------------------------------------------	
	
	public void addSchemaErrors(List<String> errors) {
		for (String error : errors) {
			this.addSchemaError(error);
		}		
	}

	// -------------------------------------------------------------	
	
	public void addHeaderSchemaErrors(List<String> errors) {
		for (String error : errors) {
			this.addHeaderSchemaError(error);
		}		
	}

	// -------------------------------------------------------------	
	
	public List<String> getHeaderSchemaErrors() {
		// The internal list itself is returned, so changes made through it change this status; the
		// same holds for the other list getters.
		return this.headerSchemaErrors;
	}	

	// -------------------------------------------------------------	
	
	public boolean hasHeaderSchemaErrors() {
		return !this.headerSchemaErrors.isEmpty();
	}
	
	// -------------------------------------------------------------	
	
	public List<String> getSchemaErrors() {
		return schemaErrors;
	}
	
	// -------------------------------------------------------------	
	
	public List<String> getSchemaWarnings() {
		return schemaWarnings;
	}

	// -------------------------------------------------------------	
	
	private List<List<String>> getSortedMessages(List<String> messages) {
		// Groups messages whose text matches once a leading "Zeile <digits>:" is stripped from
		// both. Groups appear in order of first occurrence and keep their messages in arrival
		// order. For "Zeile 3: X", "Zeile 7: X", "Zeile 9: Y" the result is [[Zeile 3: X, Zeile 7:
		// X], [Zeile 9: Y]]. Messages without the prefix are compared as whole strings.
		List<List<String>> sortedMessages = new ArrayList<List<String>>();
		
		for (String error : messages) {
			// does the same error already exist?
			boolean isNew = true;
			for (List<String> errorList : sortedMessages) {
				// Only the first member of each group is compared. A group is created only when
				// nothing matched, so at most one group can match a given message.
				if (errorList.get(0).replaceFirst("^Zeile \\d+:", "").equals(error.replaceFirst("^Zeile \\d+:", ""))) {
					// same error
					errorList.add(error);
					isNew = false;
				}				
			}
			if (isNew) {
				// found new error
				List<String> errorList = new ArrayList<String>();
				errorList.add(error);
				sortedMessages.add(errorList);				
			}
		}
		return sortedMessages;
	}
	
	// -------------------------------------------------------------	
	
	public List<String> getSchemaWarnings(int limit) {
		// Grouping is redone on each call, so the result covers every warning added so far.
		return getSortedMessages(getSortedMessages(schemaWarnings), limit);
	}

	// -------------------------------------------------------------	
	
	public List<String> getSchemaErrors(int limit) {		
		return getSortedMessages(getSortedMessages(schemaErrors), limit);
	}

	// -------------------------------------------------------------	
	
	private List<String> getSortedMessages(List<List<String>> sortedMessages, int limit) {
		// Flattens the groups, keeping at most limit messages from each, followed by a summary
		// when some were left out.
		List<String> messageArray = new ArrayList<String>();
		
		// setting $limit messages for identical errors  
		for (List<String> messages: sortedMessages) {
			for (int i = 0; i < limit && i < messages.size(); i++) {
				messageArray.add(messages.get(i));
			}
			if (messages.size() > limit) {
				// add a summary-message 
				messageArray.add(messages.get(0).replaceFirst("^Zeile \\d+", (messages.size() - limit) + "x"));
			}
		}
		
		return messageArray;
	}
	
	// -------------------------------------------------------------	
	
	/**
	 * If a folder is validated, mirror this structure in the output folder.
	 * 
	 * @param originalFile
	 * @param inputFolder
	 */
	public static String getOutputDirStructure(File originalFile, File inputFolder) {
		// isFile is false both for a folder and for a path that does not exist, so both take the
		// stripping branch.
		if (inputFolder.isFile()) {
			// if inputFolder is not a folder but an input file, return empty string (-> no substructure needs to be produced)
			return "";
		} else {
			// Strips the input folder's absolute path from the start of the parent path. For input
			// folder /in and file /in/a/b.xml this gives "/a", and a file directly in /in gives
			// "".
			return originalFile.getParentFile().getAbsolutePath().replaceFirst("^" + Pattern.quote(inputFolder.getAbsolutePath()), "");
		}		
	}
	
	// -------------------------------------------------------------	
	
	public void setCorrupted(boolean corrupted) {
		this.corrupted = corrupted;
	}
	
	// -------------------------------------------------------------	

	/**
	 * Returns true if the file has been marked as corrupted.
	 */
	public boolean isCorrupted() {
		return corrupted;
	}

	// -------------------------------------------------------------	
	
	public static boolean areAllCorrupted(List<FileStatus> files) {
		// An empty list counts as all corrupted and returns true.
		for (FileStatus file : files) {
			if (!file.isCorrupted())
				return false;
		}
		return true;
	}

	// -------------------------------------------------------------	
	
	public List<String> getCurrentValidationIds() {
		return this.currentValidationIds;
	}

	// -------------------------------------------------------------	
	
	public void addValidationId(String valId) {
		this.currentValidationIds.add(valId);
	}

	// -------------------------------------------------------------	
	
	public void setHeaderInformation(HeaderReader.HeaderInformation headInformation) {
		this.headerInformation = headInformation;
	}
	
	// -------------------------------------------------------------	
	
	public HeaderReader.HeaderInformation getHeaderInformation() {
		return headerInformation;
	}
	
	// -------------------------------------------------------------	
	
	public String getGuid() {
		// Null until setHeaderInformation has been given a non-null value.
		return headerInformation != null ? headerInformation.id : null;
	}

	// -------------------------------------------------------------	
	
	public FileConfiguration getFileConfig() {
		return fileConfig;
	}



}
