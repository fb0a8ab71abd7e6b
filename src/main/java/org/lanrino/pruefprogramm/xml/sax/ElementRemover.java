/*
 * Copies an XML file to a UTF-8 output file through the XmlCopySaxParser callbacks, leaving out
 * every element named in elementsToDelete together with its content. Along the way, the V
 * attribute of each modification_dttm element is given the current time through setAttValue. When
 * a Provider is given, the first provider element is dropped and replaced by the Provider's own
 * serialization. All output passes through the two write methods, which suppress text while
 * irrelevantElements is above zero or a provider element is open.
 */
package org.lanrino.pruefprogramm.xml.sax;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.management.RuntimeErrorException;

import org.lanrino.pruefprogramm.config.Provider;
import org.lanrino.pruefprogramm.error.InternalException;
import org.xml.sax.SAXException;

public class ElementRemover extends XmlCopySaxParser {
	/**
	 * Number of open elements that match elementsToDelete; any value above zero suppresses all
	 * output.
	 */
	private int irrelevantElements = 0;
	private BufferedWriter out;
	private String[] elementsToDelete;
	private final File inputFile;
	private final File outputFile;
	
	private boolean providerReplaced = false;
	/**
	 * True from the start to the end of the first provider element while a Provider is set; the
	 * element's original text is not written.
	 */
	private boolean isProvider = false;
	private final Provider provider;
	
	private String currentStartNodeName = "", currentEndNodeName = "";
	
	public ElementRemover (File inputFile, File outputFile, Provider provider) {
		this.inputFile = inputFile;
		this.outputFile = outputFile;
		this.provider = provider;
	}
	
	/**
	 * Any failure, including I/O errors that write turns into RuntimeErrorException, is rethrown
	 * as InternalException.
	 */
	public static void removeElements (File inputFile, File outputFile, String[] elementsToDelete) throws InternalException {
		try {
			new ElementRemover(inputFile, outputFile, null).removeElements(elementsToDelete);
		}
		catch (Exception e) {
			throw new InternalException(e);
		}
	}
	
	public static void removeElements (File inputFile, File outputFile, Provider provider, 
			String[] elementsToDelete) throws InternalException {
		try {
			new ElementRemover(inputFile, outputFile, provider).removeElements(elementsToDelete);
		}
		catch (Exception e) {
			throw new InternalException(e);
		}
	}
	
	/**
	 * init is empty, so missing parent directories are created and the writer is opened here,
	 * before parse. elementsToDelete must be non-null, because both element callbacks loop over
	 * it.
	 */
	public void removeElements (String[] elementsToDelete) throws SAXException, IOException, RuntimeErrorException {
		this.elementsToDelete = elementsToDelete;
		outputFile.getAbsoluteFile().getParentFile().mkdirs();
		out = new BufferedWriter (new OutputStreamWriter (new FileOutputStream(outputFile),"UTF-8"));
		parse (inputFile);
	}

	/**
	 * An IOException becomes a RuntimeErrorException that keeps only its message.
	 */
	@Override
	protected void write (String s) {
		
		if (provider != null && isProvider)
			return;
		
		if (irrelevantElements > 0)
			return;
		try {
			out.write(s);
		} 
		catch (IOException e) {
			throw new RuntimeErrorException (new java.lang.Error (e.getMessage()));
		}
	}

	/**
	 * Applies the same filters as write(String). In addition, newlines and tabs are dropped while
	 * currentEndNodeName equals currentStartNodeName. endElement sets the end name and
	 * endElementImpl clears it to empty. Both names start empty, so such characters before the
	 * first start tag are dropped as well.
	 */
	@Override
	protected void write (char c) {
		/* Wichtig für Formatierung
		Im Quelltext gibt es Knoten, die leer sind aber einen Zeilenumbruch enthalten.
		Folgendes Beispiel zeigt dies:
		<A>35.6.1300</A>
		<SCHWEREB>[ENTER]
		</SCHWEREB>[ENTER]

		Falls nun das Element SCHWEREB entfernt werden soll, dann landen die beiden Enter-Zeichen
		in der Ausgabe. Sieht man sich das Ergebnis der Ausgabe an, sieht es so aus:

		<A>35.6.1300</A>[ENTER]
		[ENTER] <--------hier sind die zwei Enter von SCHWEREB quasi übrig

		<INTUB>[ENTER]
		<lll>XLARY</lll>[ENTER]
		</INTUB>[ENTER]*/
		

		if (c == '\n' || c == '\t') {
			//if ELEMTENTENDE bezüglich SCHWEREB
			if (currentEndNodeName.equals(currentStartNodeName))
				return;
		}

		if (provider != null && isProvider)
			return;

		if (irrelevantElements > 0)
			return;
        try {
			out.write(c);
		} 
        catch (IOException e) {
			throw new RuntimeErrorException (new java.lang.Error (e.getMessage()));
		}
	}

	@Override
	protected void init () {}
	
	/**
	 * Closing the writer flushes its buffer; an I/O failure becomes a RuntimeErrorException.
	 */
	@Override
	protected void exit () {
		try {
			out.close();
		}
		catch (IOException e) {
			throw new RuntimeErrorException (new java.lang.Error (e.getMessage()));
		}
	}

	@Override
	protected void startElement (String uri, String name, String qName, XmlTagAttribute[] attributes) {
		if (provider != null && !providerReplaced && qName.equals("provider"))
			isProvider = true;
		
		else if (qName.equals("modification_dttm"))
			setAttValue(attributes, "V", getDate());
		
		// Each matching entry raises the counter, and endElementImpl lowers it with the same test,
		// so nesting and duplicates stay balanced: a name listed twice adds 2 on its start and
		// removes 2 on its end.
		for (String element : elementsToDelete) {
			if (isSameElement(element, name, qName)) {
				++irrelevantElements;
			}
		}
		
		// Inside a deleted element, including the one just opened, the start name stays at the
		// last kept element.
		setCurrentStartNodeName(qName);
	}
	
	@Override
	public void endElement (String uri, String name, String qName) {
			// The end name is set before super.endElement so that writes made inside it see the
			// name.
			setCurrentEndNodeName(qName);
			super.endElement(uri, name, qName);
	}
	
	@Override
	protected void endElementImpl (String uri, String name, String qName) {
		
		// Only the first provider element is replaced. isProvider is cleared first so that these
		// writes are not suppressed. The replacement goes on a new line indented by indent + 1
		// tabs, because the loop runs from 0 to indent; for example, indent 2 gives 3 tabs.
		// Replacing ></provider> with /> turns the generated element into an empty tag.
		if (provider != null && !providerReplaced && qName.equals("provider")) {
			isProvider = false;
			setCurrentEndNodeName("provider");
			
			write ("\n");
			for (int i = 0; i <= indent; ++i)
				write ("\t");
			write(provider.validationProviderToString(true).replace("></provider>", "/>"));
			providerReplaced = true;
		}
		
		for (String element : elementsToDelete) {
			if (isSameElement(element, name, qName)) {
				--irrelevantElements;
			}
		}
		
		setCurrentEndNodeName("");
	}

	/**
	 * An entry starting with *: matches on local name whatever the prefix, so *:note matches
	 * x:note and note. Any other entry must equal the qualified name, and null entries match
	 * nothing.
	 */
	private boolean isSameElement (String element, String name, String qName) {
		if (element == null) {
			return false;
		}
		
		if (element.startsWith("*:")) {
			return element.substring(2).equals(name);
		}
		return element.equals(qName);
	}
	
	private void setCurrentEndNodeName (String name) {
		this.currentEndNodeName = name;
	}
	
	private void setCurrentStartNodeName (String name) {
		if (irrelevantElements > 0)
			return;
		this.currentStartNodeName = name;
	}
	
	@Override
	protected void preEndElement (String uri, String name, String qName) {}
	@Override
	protected void postStartElement (String uri, String name, String qName, XmlTagAttribute[] attributes) {}
	
	/**
	 * Returns the current local time as yyyy-MM-dd'T'HH:mm:ss, without zone or milliseconds.
	 */
	public static String getDate () {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		return sdf.format(new Date());
	}
}
