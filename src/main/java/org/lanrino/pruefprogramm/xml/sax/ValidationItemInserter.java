package org.lanrino.pruefprogramm.xml.sax;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.management.RuntimeErrorException;

import org.lanrino.pruefprogramm.config.Provider;
import org.lanrino.pruefprogramm.error.InternalException;
import org.xml.sax.SAXException;

/**
 * Copies inputFile to outputFile and adds the given validation_item strings to the
 * validation_provider whose registration matches the provider's. If no such provider with child
 * content precedes status_document, a new provider block holding the items is written there instead.
 */
public class ValidationItemInserter extends XmlCopySaxParser {

	private String[] valItems;
	private Provider provider;
	private boolean providerFound = false;
	private boolean valitemsEntered = false;
	private BufferedWriter out;
	private final File inputFile;
	private final File outputFile;

	public ValidationItemInserter(File inputFile, File outputFile) {
		this.inputFile = inputFile;
		this.outputFile = outputFile;
	}

	public static String getValItemString(String value,
			List<String> errorItems, String status, int valId,
			String cDate, String checkTool) {
		// value, status and checkTool are inserted as-is, so they must already be valid attribute
		// text. Only error messages are escaped, in getErrorItemString.
		String valItemString = "<validation_item V=\""
				+ value + "\" c_date=\""
				+ (cDate != null ? cDate : getDate()) + "\" id=\"" + valId
				+ "\""+(checkTool!=null ? " check_tool=\""+checkTool+"\"" : "")+">";
		valItemString += "<status V=\"" + status + "\">";
		for(String errorItem:errorItems) valItemString += errorItem;
		valItemString += "</status></validation_item>";
		return valItemString;
	}
	
	public static List<String> getErrorItemStrings(List<String> errorMessages) {
		List<String> errorItemStrings = new ArrayList<>();
		for(String errorMessage : errorMessages)
			errorItemStrings.add(getErrorItemString(null, null, null, null, errorMessage));
		return errorItemStrings;
	}

	public static String getErrorItemString(String errorType, String ruleId,
			String ruleType, String list, String errorMessage) {		
		String errorItemString = "<error>";
		if(errorType!=null) errorItemString += "<error_type V=\"" + errorType + "\"/>";
		if(ruleId!=null) errorItemString += "<rule_id V=\"" + ruleId + "\"/>";
		if(ruleType!=null) errorItemString += "<rule_type V=\"" + ruleType + "\"/>";
		if(list!=null) errorItemString += "<list V=\"" + list + "\"/>";
		if(errorMessage!=null) errorItemString += "<error_message V=\"" + escapeEntity(errorMessage) + "\"/>";
		errorItemString += "</error>";
		return errorItemString;
	}

	/**
	 * Local time without a zone offset. A new formatter per call avoids sharing SimpleDateFormat,
	 * which is not thread-safe.
	 */
	public static String getDate() {
		return (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"))
				.format(new Date());
	}

	/**
	 * Dies ist die Eingabeschnittstelle zum Einfuegen der Validierungs-Items.
	 * 
	 * @param inputFile
	 * @param outputFile
	 * @param valItems
	 * @param provider
	 * @throws InternalException
	 */
	public static void insertValidationItems(final File inputFile, final File outputFile, final String[] valItems,
			final Provider provider) throws InternalException {
		try {
			ValidationItemInserter vi = new ValidationItemInserter(inputFile, outputFile);
			vi.insertValidationItems(valItems, provider);
		} catch (Exception e) {
			// Every failure, including a RuntimeErrorException thrown from write, reaches the
			// caller as InternalException.
			throw new InternalException(e);
		}
	}

	public void insertValidationItems(final String[] valItems, final Provider provider) throws RuntimeErrorException, SAXException, IOException {
		this.valItems = valItems;
		this.provider = provider;
		outputFile.getAbsoluteFile().getParentFile().mkdirs();
		// The writer is closed by exit(), which parse runs in its finally block.
		out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), "UTF-8"));
		this.parse(inputFile);
	}

	protected void startElement(String uri, String name, String qName, XmlTagAttribute[] attributes) {
		// Only the first matching provider counts. After its items are written, no later
		// validation_provider is checked.
		if (!providerFound && !valitemsEntered && qName.equals("validation_provider")) {
			String reg = getAttValue(attributes, "registration");
			if (reg != null && reg.equals(provider.registration))
				providerFound = true;
		} else if (qName.equals("status_document")) {
			// Provider existiert noch nicht (oder ist leer) und wird an dieser Stelle
			// eingefuegt
			if (!valitemsEntered) {
				// This hook runs before the base class writes "<status_document", so the block
				// lands just before it and at the same indent.
				String indentString = "";
				for (int i = 0; i < indent; i++)
					indentString += '\t';
				write('\n'
						+ indentString
						+ provider.validationProviderToString().replace(
								"</validation_provider>",
								'\n' + getValItems() + '\n'
										+ indentString + "</validation_provider>"));
			}
			// The value changes before the attributes are written, so the output carries the worst
			// status. V must be present.
			setAttValue(attributes, "V", calcWorstStatus(getAttValue(attributes, "V")));
		} else if (qName.equals("modification_dttm")) {
			// Replaced only if the element already has V.
			setAttValue(attributes, "V", getDate());
		}
	}

	/**
	 * Diese Methode wird am Ende von startElement aufgerufen und muss von der
	 * Subklasse implementiert werden.
	 * 
	 * @param uri uri.
	 * @param name name.
	 * @param qName q-name.
	 */
	protected void postStartElement(String uri, String name, String qName, XmlTagAttribute[] attributes) {
		// don't care.
	}

	protected void preEndElement(String uri, String name, String qName) {
		if (qName.equals("validation_provider") && providerFound
				&& !valitemsEntered) {
			// Reached only when the provider had child content, because the base class calls
			// preEndElement only then; otherwise status_document writes them. The items come after
			// its last child.
			write('\n' + getValItems());
			valitemsEntered = true;
		}
	}

	/**
	 * Diese Methode kann von der Subklasse implementiert werden um Aktionen am
	 * Ende des Elements ausfuehren zu koennen.
	 *
	 * @param uri
	 * @param name
	 * @param qName
	 */
	protected void endElementImpl(String uri, String name, String qName) {
		// don't care.
	}

	/**
	 * Errechnet den Status fuer die Bezeichnung status_document
	 * 
	 * @param statusDocument
	 *            bisherige Bezeichnung fuer den Status im status_document
	 * @return neuer Wert fuer status_document
	 */
	private String calcWorstStatus(String statusDocument) {
		List<String> valItemStatusList = new ArrayList<String>();
		for (String valItem : valItems) {
			valItemStatusList.add(getStatus(valItem));
		}
		// ERROR outranks WARNING, which outranks OK. A document status that is neither ERROR nor
		// WARNING counts as OK.
		if (statusDocument.equals("ERROR") || valItemStatusList.contains("ERROR"))
			return "ERROR";
		else if (valItemStatusList.contains("WARNING") || statusDocument.equals("WARNING"))
			return "WARNING";
		return "OK";
	}

	/**
	 * Erzeugt einen String mit NewLine, Tabulatoren und den validation_item
	 * Strings.
	 * 
	 * @return String mit NewLine, Tabulatoren und validation_item Strings.
	 */
	private String getValItems() {
		String valitemsString = "";
		for (String valItem : valItems) {
			valitemsString += '\n';
			for (int i = 0; i < indent + 1; i++)
				valitemsString += '\t';
			valitemsString += valItem;
		}
		// Only the leading newline is dropped, so the caller places the first line break. With
		// indent 1 and items A and B: "\t\tA\n\t\tB".
		return valitemsString.replaceFirst("\n", "");
	}

	/**
	 * Gibt Status des uebergebenen validation_items zurueck.
	 * 
	 * @param valItem
	 *            ein einzelnes validation_item
	 * @return OK / WARNING / ERROR
	 */
	private String getStatus(String valItem) {
		// A case-insensitive substring test. Escaped error messages cannot match, because their
		// quotes become &#34;.
		if(valItem.toLowerCase().contains("status v=\"error\"")) return "ERROR";
		if(valItem.toLowerCase().contains("status v=\"warning\"")) return "WARNING";
		return "OK";
	}

	@Override
	public void write(String s) {
		try {
			out.write(s);
		} catch (IOException e) {
			// SAX callbacks cannot throw IOException, so it is wrapped unchecked and only the
			// message is kept.
			throw new RuntimeErrorException(new Error(e.getMessage()));
		}
	}

	@Override
	public void write(char c) {
		try {
			out.write(c);
		} catch (IOException e) {
			throw new RuntimeErrorException(new Error(e.getMessage()));
		}
	}

	@Override
	protected void init() {
		// don't care.
	}

	@Override
	protected void exit() {
		try {
			// Runs even when parsing failed. An exception here replaces the one from parsing.
			out.close();
		} catch (IOException e) {
			throw new RuntimeErrorException(new Error(e.getMessage()));
		}
	}

}
