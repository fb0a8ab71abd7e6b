package org.lanrino.pruefprogramm;

import java.io.File;
import java.util.List;

import org.lanrino.pruefprogramm.config.Configuration;
import org.lanrino.pruefprogramm.config.FileConfiguration;
import org.lanrino.pruefprogramm.config.Provider;
import org.lanrino.pruefprogramm.config.SystemConfiguration;
import org.lanrino.pruefprogramm.error.InternalException;
import org.lanrino.pruefprogramm.sequence.SequenceEnum;
import org.lanrino.pruefprogramm.status.FileStatus;
import org.lanrino.pruefprogramm.xml.html.ProtocolWriter;
import org.lanrino.pruefprogramm.xml.protocol.ProtocolInformation;
import org.lanrino.pruefprogramm.xml.protocol.ProtocolReader;
import org.lanrino.pruefprogramm.xml.sax.ElementRemover;
import org.lanrino.pruefprogramm.xml.sax.HeaderReader;
import org.lanrino.pruefprogramm.xml.sax.ValidationItemInserter;

/**
 * Static entry points for using the checker from other code. Apart from validate, each method
 * forwards to one component, so behaviour and exceptions are those of the callee.
 */
public class Api {
	
	/**
	 * Führt Validierungslauf mit den übergebenen Parametern durch.
	 * 
	 * @param inputFile     Eingabedatei
	 * @param outputFile    Fehlerbinärdatei
	 * @param xsdFile       Schema Datei
	 * @param xslFile       Spezifikationsdatei
	 * @param protocolFile  Fehlerxml
	 * @param htmlFile      Fehlerhtml
	 * @param provider      Provider
	 * @return FileStatus   Signalisiert Ergebnis der Prüfung
	 */
	public static FileStatus validate(File inputFile, File outputFile, File xsdFile, File xslFile, File protocolFile, File htmlFile, Provider provider) throws InternalException {
		// Only schema validation can run without outputFile. Every step that writes results needs
		// outputFile, so a null outputFile reduces the run to schema validation at most.
		// Specification validation also needs xslFile.
		boolean schemaVal = xsdFile != null;
		boolean writeSchemaVal = outputFile != null && xsdFile != null;
		boolean spezVal = outputFile != null && xslFile != null;
		// The XML and HTML protocols each need their own target file in addition to outputFile.
		boolean protocol = outputFile != null && protocolFile != null;
		boolean htmlProtocol = outputFile != null && htmlFile != null;
		
		SequenceEnum[] sequence = SequenceEnum.getCustomSequence(schemaVal, writeSchemaVal, spezVal, protocol, htmlProtocol); 
		FileConfiguration fileConfig = new FileConfiguration(inputFile, outputFile, protocolFile, htmlFile);
		// spezVal and schemaVal become the doSpezVal and doSchemaVal flags. The fourth argument
		// false is the gui flag, in the same position as in Main.
		SystemConfiguration sysConfig = new SystemConfiguration(xslFile, xsdFile, provider, false, spezVal, schemaVal);
		// Calls through this class produce no log output; results come back only through the
		// returned FileStatus.
		sysConfig.getLogger().setSilent(true);
		
		// Runs the sequence for this single file and returns its status, unlike Main, which runs a
		// list of file configurations.
		return SequenceEnum.run(sequence, fileConfig, sysConfig);
	}
	
	/**
	 * Führt Validierungslauf mit den übergebenen Parametern durch.
	 * 
	 * @param inputFile     Eingabedatei
	 * @param outputFile    Fehlerbinärdatei
	 * @param xsdFile       Schema Datei
	 * @param xslFile       Spezifikationsdatei
	 * @param provider      Provider
	 * @return FileStatus   Signalisiert Ergebnis der Prüfung
	 */
	public static FileStatus validate(File inputFile, File outputFile, File xsdFile, File xslFile, Provider provider) throws InternalException {
		// Without protocol and HTML files neither protocol step is selected.
		return validate(inputFile, outputFile, xsdFile, xslFile, null, null, provider);
	}
	
	/**
	 * Führt Validierungslauf mit den übergebenen Parametern durch.
	 * 
	 * @param inputFile    Eingabedatei
	 * @param xsdFile      Schema Datei
	 * @return FileStatus  Signalisiert Ergebnis der Prüfung
	 */
	public static FileStatus schemaValidate(File inputFile, File xsdFile) throws InternalException{
		// With no output file and no provider, only the schema check runs and nothing is written.
		return schemaValidate(inputFile, null, xsdFile, null);
	}
	
	/**
	 * Führt Validierungslauf mit den übergebenen Parametern durch.
	 * 
	 * @param inputFile    Eingabedatei
	 * @param outputFile   Fehlerbinärdatei
	 * @param xsdFile      Schema Datei
	 * @param provider     Provider
	 * @return FileStatus  Signalisiert Ergebnis der Prüfung
	 */
	public static FileStatus schemaValidate(File inputFile, File outputFile, File xsdFile, Provider provider) throws InternalException{
		// Passing no specification file switches specification validation off. Schema results are
		// written only if outputFile is not null.
		return validate(inputFile, outputFile, xsdFile, null, provider);
	}
	
	/**
	 * Sucht anhand einer Configuration nach dem
	 * darin eingetragenen Provider und gibt ihn
	 * zurueck.
	 */
	public static Provider getProvider(File configFile) throws InternalException {
		// Only the provider is taken from the loaded configuration; all other settings are ignored
		// here.
		return Configuration.getConfig(configFile).provider;
	}
	
	
	/**
	 * Entfernt die Elemente mit den Namen, die in elements übergeben werden.
	 * @param inputFile
	 * @param outputFile
	 * @param provider Provider
	 * @param elements Elementnamen die enfernt werden sollen.
	 * @throws InternalException
	 */
	public static void removeElements(File inputFile, File outputFile, Provider provider, String[] elements) throws InternalException {
		ElementRemover.removeElements(inputFile,outputFile,provider,elements);
	}
	
	/**
	 * Entfernt die Elemente mit den Namen, die in elements übergeben werden.
	 * @param inputFile
	 * @param outputFile
	 * @param elements Elementnamen die enfernt werden sollen.
	 * @throws InternalException
	 */
	public static void removeElements(File inputFile, File outputFile, String[] elements) throws InternalException{
		// The provider is passed on as null.
		removeElements(inputFile, outputFile,null, elements);
	}
	
	/**
	 * Schreibt das MiniProtokoll.
	 * @param outputFile XML Mini Protokoll Datei, in welche das MiniProtokoll geschrieben wird.
	 * @param valType Typ der Validierung
	 * @param errorMessages Nachrichten die ins Protokoll geschrieben werden sollen.
	 * @param provider
	 * @param feedbackRange
	 * @param guid
	 */
	public static void writeMiniProtocol(File outputFile, String valType, List<String> errorMessages, Provider provider, String feedbackRange,
			String guid) throws InternalException {
		// Arguments are reordered to the writer's order: type, messages, 1, guid, file, provider,
		// range. The third argument is fixed at 1 for every mini protocol written through this
		// method.
		ProtocolWriter.writeMiniProtocol(valType, errorMessages, 1, guid, outputFile, provider, feedbackRange);
	}
	
	/**
	 * Gibt die Header-Informationen dieser Datei als `HeaderInformation`-Objekt zurück.
	 */
	public static  HeaderReader.HeaderInformation getHeaderInformation(File file) throws InternalException{
		return HeaderReader.getHeaderInformation(file);
	}
	
	/**
	 * Verbindet alle übergebenen Bestandteile zu einem valItem-String.
	 * @param value
	 * @param errorItems Elemente
	 * @param status Status des Logs
	 * @param valId
	 * @param cDate Prüfzeitpunkt
	 * @param checkTool Prüftoolversion
	 * @return Einen String, welcher _valItem_ entspricht und alle errorItems beinhaltet.
	 */
	public static String getValItemString( String value, List<String> errorItems, String status, int valId, String cDate, String checkTool) {
		return ValidationItemInserter.getValItemString(value, errorItems, status, valId, cDate, checkTool);
	}
	

	/**
	 * Transformiert die übergebenen Xml-Fehler zu kompatiblen Fehlern für das Protokoll.
	 * @param errorMessages Xml-Fehler
	 * @return Fehler in neuem Format
	 */
	public static List<String> getErrorItemStrings(List<String> errorMessages){
		return ValidationItemInserter.getErrorItemStrings(errorMessages);
	}
	
	/**
	 * Erzeugt einen Fehlereintrag für das Protokoll.
	 * @param errorType die Fehlerart
	 * @param ruleId
	 * @param ruleType
	 * @param list
	 * @param errorMessage
	 * @return den generierten Fehlereintrag
	 */
	public static String getErrorItemString(String errorType, String ruleId, String ruleType, String list, String errorMessage) {
		return ValidationItemInserter.getErrorItemString(errorType, ruleId, ruleType, list, errorMessage);
	}
	
	/**
	 * Fügt die übergebenen valItems in eine XML ein.
	 * @param inputFile Eingabedatei
	 * @param outputFile Zieldatei
	 * @param valItems Liste mit Valitems
	 * @param provider
	 */
	public static void insertValidationItems(File inputFile, File outputFile, String[] valItems, Provider provider) throws InternalException {
		ValidationItemInserter.insertValidationItems(inputFile,outputFile,valItems,provider);
	}
	
	
	/**
	 * Nimmt eine XML-Datei und gibt die Informationen als ProtocolInformation Objekt zurück.
	 * @param inputFile XML-Datei
	 * @return ProtocolInformation object
	 */
	public static ProtocolInformation getProtocolInformation(File inputFile) throws InternalException {
		return ProtocolReader.getProtocolInformation(inputFile);
	}
	
}
