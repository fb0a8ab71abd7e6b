/*
 * Exercises the public Api calls on the example input, schema and stylesheet files, writing every
 * result into a JUnit temporary folder and checking the produced XML, protocol and HTML text with
 * substring and regex assertions. The shared fixtures are the example file paths and a provider
 * helper that varies only the registration, which later checks search for in the output. The last
 * two tests call ProtocolWriter, XmlFunctions and HtmlFunctions directly to check the HTML writing
 * helpers.
 */
package org.lanrino.pruefprogramm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lanrino.pruefprogramm.common.HtmlFunctions;
import org.lanrino.pruefprogramm.common.XmlFunctions;
import org.lanrino.pruefprogramm.config.Provider;
import org.lanrino.pruefprogramm.status.FileStatus;
import org.lanrino.pruefprogramm.xml.html.ProtocolWriter;
import org.lanrino.pruefprogramm.xml.protocol.ProtocolInformation;
import org.lanrino.pruefprogramm.xml.protocol.ValidationItem;
import org.lanrino.pruefprogramm.xml.protocol.ValidationProvider;
import org.lanrino.pruefprogramm.xml.sax.HeaderReader;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The library calls, each made as a caller's own code makes it, on the example files.
 */
public class ApiTest {

	/**
	 * Shares MainTest's absolute example folder, resolved against the working directory, so both
	 * test classes read the same files.
	 */
	static final Path EXAMPLE = MainTest.EXAMPLE;
	static final File OK = EXAMPLE.resolve("input/ok.xml").toFile();
	static final File ALTER = EXAMPLE.resolve("input/sub/alter.xml").toFile();
	static final File SCHEMAFEHLER = EXAMPLE.resolve("input/schemafehler.xml").toFile();
	static final File XSD = EXAMPLE.resolve("xsd/beispiel.xsd").toFile();
	static final File XSL = EXAMPLE.resolve("xsl/beispiel.xsl").toFile();

	/**
	 * Each test gets a fresh empty folder, which the checks that list a folder rely on when they
	 * expect exactly one file.
	 */
	@TempDir
	Path tmp;

	/**
	 * Only the registration differs between calls, so an assertion on registration="..." tells
	 * which provider reached the output.
	 */
	static Provider provider(String registration) {
		return new Provider("Weg 1", "a@example.org", "1", "Auswertung", "API-Pruefer", "2", registration);
	}

	static String read(File file) throws IOException {
		return Files.readString(file.toPath());
	}

	@Test
	void validateWritesOnlyTheGivenFiles() throws Exception {
		File output = tmp.resolve("files/alter.xml").toFile();
		File protocol = tmp.resolve("protocol/alter.xml").toFile();
		File html = tmp.resolve("html/alter.xml.html").toFile();
		// The long form takes explicit output, protocol and report paths; the expected ids "2" and
		// "3" are the two items written, the Spezifikation item being checked as id 3 in the
		// output.
		FileStatus status = Api.validate(ALTER, output, XSD, XSL, protocol, html, provider("API1"));
		assertEquals(List.of("2", "3"), status.getCurrentValidationIds());
		assertFalse(status.isCorrupted());
		assertTrue(read(output).contains("<validation_item V=\"Spezifikation\" id=\"3\""));
		assertTrue(read(protocol).contains("registration=\"API1\"/>"));
		assertTrue(read(html).contains("class=\"errorDoc\""));

		// The short form has no protocol or report paths; listing the folder proves that ok.xml is
		// the only file written.
		Path only = Files.createDirectories(tmp.resolve("only"));
		status = Api.validate(OK, only.resolve("ok.xml").toFile(), XSD, XSL, provider("API1"));
		assertEquals(List.of("2", "3"), status.getCurrentValidationIds());
		assertEquals(List.of("ok.xml"), List.of(only.toFile().list()));
	}

	@Test
	void schemaValidateMarksCorruptedFiles() throws Exception {
		FileStatus status = Api.schemaValidate(SCHEMAFEHLER, XSD);
		assertTrue(status.isCorrupted());
		assertTrue(status.getSchemaErrors().get(0).startsWith("Zeile 26:"), status.getSchemaErrors().toString());
		assertFalse(Api.schemaValidate(OK, XSD).isCorrupted());

		File output = tmp.resolve("ok.xml").toFile();
		// With an output path the schema check also writes the file with a Schema item, numbered 2
		// because OK's header reports a highest id of 1, as headerInformationIsRead shows.
		status = Api.schemaValidate(OK, output, XSD, provider("API1"));
		assertEquals(List.of("2"), status.getCurrentValidationIds());
		assertTrue(read(output).contains("<validation_item V=\"Schema\""));
		// tmp holds nothing but ok.xml, so this variant writes no protocol or report.
		assertEquals(List.of("ok.xml"), List.of(tmp.toFile().list()));
	}

	@Test
	void providerIsReadFromConfig() throws Exception {
		Provider provider = Api.getProvider(EXAMPLE.resolve("config.xml").toFile());
		assertEquals("BAS0001", provider.registration);
		assertEquals("Beispiel-Auswertestelle", provider.name);
	}

	@Test
	void elementsAreRemoved() throws Exception {
		File output = tmp.resolve("ohne.xml").toFile();
		// A plain name and a "*:"-prefixed name are both given; the checks show that no qs_data or
		// patient element remains while case_admin and the original registration LE0001 stay.
		Api.removeElements(OK, output, new String[] { "qs_data", "*:patient" });
		String xml = read(output);
		assertFalse(xml.contains("qs_data") || xml.contains("patient"), xml);
		assertTrue(xml.contains("<case_admin>") && xml.contains("registration=\"LE0001\""), xml);

		// With a provider, LE0001 disappears and the given provider's data appears, while patient
		// stays because only qs_data is listed; the source's modification_dttm value is not
		// carried over.
		Api.removeElements(OK, output, provider("API1"), new String[] { "qs_data" });
		xml = read(output);
		assertFalse(xml.contains("LE0001") || xml.contains("qs_data"), xml);
		assertTrue(xml.contains("<provider address=\"Weg 1\"") && xml.contains("<patient V="), xml);
		assertFalse(xml.contains("modification_dttm V=\"2026-12-01T10:00:00\""), xml);

		// Text with escaped characters stays well-formed, and a bare file name is written to the working directory.
		File text = tmp.resolve("text.xml").toFile();
		Files.writeString(text.toPath(), "<root><note>a &amp; b &lt; c</note></root>");
		// A bare relative name resolves against the working directory, so the finally block
		// deletes it to leave nothing behind outside tmp.
		File bare = new File("ohne-ordner.xml");
		try {
			Api.removeElements(text, bare, new String[] { "x" });
			assertTrue(read(bare).contains("<note>a &amp; b &lt; c</note>"), read(bare));
			// An empty item array still writes the document status, here OK for the OK example.
			Api.insertValidationItems(OK, bare, new String[] {}, provider("DAS0001"));
			assertTrue(read(bare).contains("<status_document V=\"OK\"/>"), read(bare));
		} finally {
			bare.delete();
		}
	}

	@Test
	void miniProtocolIsWrittenAndReadBack() throws Exception {
		File output = tmp.resolve("mini.xml").toFile();
		// The message holds & and < to check that writing escapes it and reading gives the
		// original text back; "{G}" becomes the document_id attribute.
		Api.writeMiniProtocol(output, "Schema", List.of("kaputt & <so>"), provider("API1"), "dataflow", "{G}");
		assertTrue(read(output).contains("document_id=\"{G}\""));
		ProtocolInformation info = Api.getProtocolInformation(output);
		// A mini protocol holds one item with id 1 and status ERROR, and the document status
		// follows that item.
		assertEquals("ERROR", info.getStatusDocument());
		ValidationItem item = info.getValProvs().get(0).getValItems().get(0);
		assertEquals("1", item.id);
		assertEquals("ERROR", item.getStatus());
		assertEquals("kaputt & <so>", item.getErrors().get(0).getErrorMessage());
	}

	@Test
	void headerInformationIsRead() throws Exception {
		HeaderReader.HeaderInformation header = Api.getHeaderInformation(OK);
		assertEquals("{11111111-AAAA-4000-8000-000000000001}", header.id);
		// New items written into OK are numbered above this value, which is why the schema item
		// elsewhere gets id 2.
		assertEquals(1, header.highestValId);
		assertEquals("OK", header.statusDocument);
	}

	@Test
	void itemStringsEscapeTheMessage() {
		// The expected string spells out the escaping of the message: <, > and & as entities and
		// the double quote as &#34;.
		assertEquals("<error><error_type V=\"T\"/><rule_id V=\"R1\"/><rule_type V=\"RT\"/><list V=\"L\"/><error_message V=\"a&lt;&#34;b&gt;&amp;\"/></error>",
				Api.getErrorItemString("T", "R1", "RT", "L", "a<\"b>&"));
		// The list form writes only error_message, without the other four child elements of the
		// full form.
		List<String> errors = Api.getErrorItemStrings(List.of("x & y"));
		assertEquals(List.of("<error><error_message V=\"x &amp; y\"/></error>"), errors);
		assertEquals("<validation_item V=\"Spez\" c_date=\"2026-01-01T00:00:00\" id=\"7\" check_tool=\"4.0.3\"><status V=\"WARNING\">"
				+ errors.get(0) + "</status></validation_item>", Api.getValItemString("Spez", errors, "WARNING", 7, "2026-01-01T00:00:00", "4.0.3"));
		// With null date and tool, c_date is filled with a current timestamp matched by the
		// pattern and check_tool is left out.
		assertTrue(Api.getValItemString("Spez", List.of(), "OK", 7, null, null).matches("<validation_item V=\"Spez\" c_date=\"\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\" id=\"7\"><status V=\"OK\"></status></validation_item>"));
	}

	@Test
	void itemsAreInsertedAndWorstStatusSet() throws Exception {
		File output = tmp.resolve("eins.xml").toFile();
		String warning = Api.getValItemString("Spez", Api.getErrorItemStrings(List.of("Hinweis")), "WARNING", 2, null, null);
		// Registration DAS0001 matches the provider already in OK, so the item joins it, the
		// provider count stays 1, the ids become 1 and 2, and the document status rises from OK to
		// WARNING.
		Api.insertValidationItems(OK, output, new String[] { warning }, provider("DAS0001"));
		ProtocolInformation info = Api.getProtocolInformation(output);
		assertEquals("WARNING", info.getStatusDocument());
		assertEquals(1, info.getValProvs().size());
		assertEquals(List.of("1", "2"), info.getValProvs().get(0).getValItems().stream().map(item -> item.id).toList());

		File second = tmp.resolve("zwei.xml").toFile();
		// A new registration NEU adds a second validation_provider, and the ERROR item outranks
		// the earlier WARNING, so the document status becomes ERROR.
		Api.insertValidationItems(output, second, new String[] { Api.getValItemString("Spez", List.of(), "ERROR", 3, null, null) }, provider("NEU"));
		info = Api.getProtocolInformation(second);
		assertEquals("ERROR", info.getStatusDocument());
		ValidationProvider added = info.getValProvs().get(1);
		assertEquals("NEU", added.registration);
		assertEquals("3", added.getValItems().get(0).id);
		// The regex requires the new item on one line, then the provider's closing tag, then
		// status_document directly after it.
		assertTrue(read(second).matches("(?s).*registration=\"NEU\">\\s*<validation_item[^\\n]*\\n\\s*</validation_provider>\\s*<status_document V=\"ERROR\"/>.*"));
	}

	@Test
	void protocolInformationIsRead() throws Exception {
		ProtocolInformation info = Api.getProtocolInformation(ALTER);
		assertEquals("OK", info.getStatusDocument());
		assertEquals("{22222222-BBBB-4000-8000-000000000002}", info.getGuid());
		assertEquals("DAS0001", info.getValProvs().get(0).registration);
		assertEquals("OK", info.getValProvs().get(0).getValItems().get(0).getStatus());
		assertEquals(1, info.getCases().size());
		assertEquals("1", info.getCases().get(0).getId());
		// No status was set for this case, so getStatus gives null.
		assertNull(info.getCases().get(0).getStatus());
	}

	/** Grouping of schema messages and the report's link back to the index. */
	@Test
	void messagesAreGroupedAndIndexLinkClimbs() {
		FileStatus status = new FileStatus(new org.lanrino.pruefprogramm.config.FileConfiguration(OK, null, null, null));
		status.addSchemaErrors(List.of("Zeile 1: A", "Zeile 2: B", "Zeile 3: A", "Zeile 4: A"));
		assertEquals(List.of("Zeile 1: A", "Zeile 3: A", "1x: A", "Zeile 2: B"), status.getSchemaErrors(2));
		// The report lies two folders below the folder of index.html, so its link climbs with
		// ../../; with only critical errors the "Fehler:" heading is absent and the message is
		// escaped.
		String html = ProtocolWriter.getHtml("a.xml", new File("/o/html/files/sub/a.xml.html"), List.of("x<y"), List.of(), new File("/o/html/index.html"));
		assertTrue(html.contains("<a href=\"../../index.html\">Zum Index</a>"), html);
		assertTrue(html.contains("Kritische Fehler:") && html.contains("<li>x&lt;y</li>") && !html.contains("<p class=\"bold\">Fehler:"), html);
	}

	/** The HTML writing helpers: an empty attribute value, and a doctype with a system id only. */
	@Test
	void emptyLinkAndSystemDoctypeAreWritten() throws Exception {
		Document doc = XmlFunctions.getDocument();
		// A doctype with no public id, only a system id, must be written as SYSTEM followed by
		// that id.
		doc.appendChild(doc.getImplementation().createDocumentType("html", null, "about:legacy-compat"));
		Element html = XmlFunctions.addNode("html", doc);
		// Linking a folder to itself yields the empty relative path, which must still appear as
		// href="".
		HtmlFunctions.appendAssociatedFileLink(tmp.toFile(), "hier", tmp.toFile(), html);
		File file = tmp.resolve("system.html").toFile();
		XmlFunctions.serializeXML(doc, file, false);
		assertTrue(read(file).matches("(?s).*<!DOCTYPE html\\s+SYSTEM \"about:legacy-compat\">.*<a href=\"\">hier</a>.*"), read(file));
	}
}
