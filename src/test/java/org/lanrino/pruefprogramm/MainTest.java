/*
 * Runs the program as a command-line user would, through Main.main, with standard output captured
 * into a string, on the example input, schema and stylesheet folders. config writes a config file
 * pointing at those folders with output under the test's temporary folder, and index parses the
 * produced index.html into name=STATUS rows. Each test combines these with options such as
 * --input, --output, --xsd-path, --xsl-path, --no-schema-val and --no-spez-val, then checks
 * console text, index rows and the written files, protocols and reports.
 */
package org.lanrino.pruefprogramm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xh.XhCryptor;

/**
 * The command-line runs, each started through Main as a user starts it, on the example files.
 */
public class MainTest {

	/**
	 * Resolved against the working directory, so the tests must start in the folder that contains
	 * example.
	 */
	static final Path EXAMPLE = Paths.get("example").toAbsolutePath();

	@TempDir
	Path tmp;

	/** Writes a config with the example's paths, output under tmp, and returns its path. */
	static String config(Path dir, boolean gui) throws IOException {
		// recursive="true" makes the sub folder's alter.xml part of the input, and the expected
		// index rows depend on it.
		String xml = "<config><provider><name>Pruefer</name><registration>BAS0001</registration></provider>"
				+ "<gui>" + gui + "</gui><input_path recursive=\"true\">" + EXAMPLE.resolve("input") + "</input_path>"
				+ "<output_path>" + dir.resolve("out") + "</output_path><xsd_path>" + EXAMPLE.resolve("xsd") + "</xsd_path>"
				+ "<xsl_path>" + EXAMPLE.resolve("xsl") + "</xsl_path></config>";
		return Files.writeString(dir.resolve("config.xml"), xml).toString();
	}

	/**
	 * System.out is swapped for a buffer and restored in finally, so a throwing run still leaves
	 * the console intact; autoflush makes each println reach the buffer at once.
	 */
	static String run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			Main.main(args);
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	static String read(Path file) throws IOException {
		return Files.readString(file);
	}

	/** The file names and statuses of index.html, in order, as "name=STATUS". */
	static List<String> index(Path output) throws IOException {
		List<String> rows = new ArrayList<>();
		// The regex takes the linked .xml name, skips one cell that is empty or holds text, then
		// takes the status word; a row linking ok.xml with status OK gives "ok.xml=OK".
		Matcher m = Pattern.compile(">([^<>]+\\.xml)</a>\\s*</td>\\s*(?:<td/>|<td>[^<]*</td>)\\s*<td>(\\w+)</td>").matcher(read(output.resolve("html/index.html")));
		while (m.find()) {
			rows.add(m.group(1) + "=" + m.group(2));
		}
		return rows;
	}

	@Test
	void versionIsPrinted() {
		assertEquals("Datenpruefprogramm Version 4.0.3", run("-v").trim());
		assertEquals("Datenpruefprogramm Version 4.0.3", run("--version").trim());
	}

	@Test
	void missingConfigIsWrittenAndReported() throws IOException {
		Path config = tmp.resolve("neu/config.xml");
		Files.createDirectories(config.getParent());
		// The folder exists but the file does not, so the run writes a default config, asks for it
		// to be checked and still ends with an AQ error.
		String out = run("-c", config.toString());
		assertTrue(out.contains("keine Konfigurationsdatei gefunden werden und wird daher neu erstellt."), out);
		assertTrue(out.contains("Bitte ueberpruefen sie die Angaben in " + config), out);
		assertTrue(out.matches("(?s).*Fehler AQ\\d+: .*"), out);
		String written = read(config);
		assertTrue(written.contains("<input_path recursive=\"false\">input</input_path>"), written);
		assertTrue(written.contains("<registration>registration</registration>"), written);
		// The written file is read back on the next start.
		assertTrue(run("-c", config.toString(), "--input", tmp.resolve("leer").toString(), "--output", tmp.resolve("o").toString()).contains("Pruefvorgang abgeschlossen."));
	}

	@Test
	void fullRunWritesFilesProtocolsAndReports() throws IOException {
		String out = run("-c", config(tmp, false));
		assertTrue(out.contains("Pruefvorgang abgeschlossen."), out);
		Path output = tmp.resolve("out");
		// The order matches FileFunctions.getFiles, which sorts each folder's entries by name:
		// ok.xml and schemafehler.xml sort before the folder sub, so sub/alter.xml comes last.
		assertEquals(List.of("ok.xml=OK", "schemafehler.xml=ERROR", "alter.xml=ERROR"), index(output));
		assertTrue(read(output.resolve("html/index.html")).contains("href=\"files/sub/alter.xml.html\""));
		String alter = read(output.resolve("files/sub/alter.xml"));
		// In alter.xml the Schema item gets id 2 and the Spezifikation item id 3, followed by the
		// rule's age message and the ERROR document status.
		assertTrue(alter.contains("<validation_item V=\"Schema\"") && alter.contains("id=\"2\""), alter);
		assertTrue(alter.contains("<validation_item V=\"Spezifikation\" id=\"3\""), alter);
		assertTrue(alter.contains("Das Alter 130 ist groesser als 120.") && alter.contains("<status_document V=\"ERROR\"/>"), alter);
		String protocol = read(output.resolve("protocol/sub/alter.xml"));
		// The protocol copy has qs_data and patient removed and the configured provider BAS0001
		// added.
		assertFalse(protocol.contains("qs_data") || protocol.contains("patient"), protocol);
		assertTrue(protocol.contains("<provider address=") && protocol.contains("registration=\"BAS0001\"/>"), protocol);
		String report = read(output.resolve("html/files/sub/alter.xml.html"));
		assertTrue(report.contains("class=\"errorDoc\"") && report.contains("GUID 22222222-BBBB-4000-8000-000000000002"), report);
		assertTrue(read(output.resolve("html/files/ok.xml.html")).contains("class=\"okDoc\""));
	}

	@Test
	void schemaFailingFileGetsMiniProtocol() throws IOException {
		run("-c", config(tmp, false));
		Path output = tmp.resolve("out");
		// A schema-failing file gets no output file, only a mini protocol that keeps its document
		// id, carries the schema message and has no Spezifikation item.
		assertFalse(Files.exists(output.resolve("files/schemafehler.xml")));
		String protocol = read(output.resolve("protocol/schemafehler.xml"));
		assertTrue(protocol.contains("document_id=\"{33333333-CCCC-4000-8000-000000000003}\""), protocol);
		assertTrue(protocol.contains("<error_message V=\"Zeile 26:") && protocol.contains("'unbekannt'"), protocol);
		assertFalse(protocol.contains("Spezifikation"), protocol);
		assertTrue(read(output.resolve("html/files/schemafehler.xml.html")).contains("class=\"errorDoc\""));
	}

	@Test
	void stepsAreLeftOut() throws IOException {
		String config = config(tmp, false);
		run("-c", config, "--no-schema-val");
		Path output = tmp.resolve("out");
		// Without the schema check the file is not marked corrupted, and the rule finds nothing.
		assertEquals(List.of("ok.xml=OK", "schemafehler.xml=OK", "alter.xml=ERROR"), index(output));
		assertFalse(read(output.resolve("files/ok.xml")).contains("V=\"Schema\""));
		// The second run needs its own --output, or the existing out folder would be renamed
		// first; without the stylesheet step alter.xml stays OK.
		run("-c", config, "--no-spez-val", "--output", tmp.resolve("ohne-spez").toString());
		output = tmp.resolve("ohne-spez");
		assertEquals(List.of("ok.xml=OK", "schemafehler.xml=ERROR", "alter.xml=OK"), index(output));
		assertFalse(read(output.resolve("files/sub/alter.xml")).contains("Spezifikation"));
	}

	@Test
	void pathsAreOverridden() throws IOException {
		Path config = tmp.resolve("config.xml");
		// Every configured path points to nirgends, so the run only succeeds if each command-line
		// option replaces its path.
		Files.writeString(config, "<config><input_path>nirgends</input_path><output_path>nirgends</output_path><xsd_path>nirgends</xsd_path><xsl_path>nirgends</xsl_path></config>");
		Path output = tmp.resolve("anders");
		String out = run("-c", config.toString(), "--input", EXAMPLE.resolve("input/sub/alter.xml").toString(), "--output", output.toString(),
				"--xsd-path", EXAMPLE.resolve("xsd").toString(), "--xsl-path", EXAMPLE.resolve("xsl").toString());
		assertTrue(out.contains("Pruefvorgang abgeschlossen."), out);
		assertEquals(List.of("alter.xml=ERROR"), index(output));
		// A single input file is placed directly under files, without its folder.
		assertTrue(Files.exists(output.resolve("files/alter.xml")));
	}

	@Test
	void encryptedStylesheetIsUsed() throws IOException {
		Path xsl = Files.createDirectories(tmp.resolve("xsl"));
		XhCryptor.setPassword(new byte[] { 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R' });
		// The stylesheet is written encrypted as a .aqxsl file; its bytes no longer contain
		// xsl:stylesheet, yet the run gives the same rows and rule message as with the plain
		// stylesheet.
		XhCryptor.xhcrypt(EXAMPLE.resolve("xsl/beispiel.xsl").toFile(), xsl.resolve("beispiel.aqxsl").toFile());
		assertFalse(new String(Files.readAllBytes(xsl.resolve("beispiel.aqxsl")), StandardCharsets.ISO_8859_1).contains("xsl:stylesheet"));
		run("-c", config(tmp, false), "--xsl-path", xsl.toString());
		assertEquals(List.of("ok.xml=OK", "schemafehler.xml=ERROR", "alter.xml=ERROR"), index(tmp.resolve("out")));
		assertTrue(read(tmp.resolve("out/files/sub/alter.xml")).contains("Das Alter 130 ist groesser als 120."));
	}

	@Test
	void existingOutputFolderIsRenamed() throws IOException {
		Path old = Files.createDirectories(tmp.resolve("out"));
		Files.writeString(old.resolve("alt.txt"), "alt");
		String out = run("-c", config(tmp, false));
		// The old folder must be renamed to out___ followed by a timestamp with seconds, and
		// exactly one such folder may exist.
		File[] renamed = tmp.toFile().listFiles((dir, name) -> name.matches("out___\\d{4}-\\d\\d-\\d\\dT\\d{6}"));
		assertEquals(1, renamed.length);
		assertTrue(out.contains("Der Ordner \"out\" existiert bereits und wird umbenannt in \"" + renamed[0].getName() + "\""), out);
		assertTrue(new File(renamed[0], "alt.txt").isFile());
		assertFalse(Files.exists(tmp.resolve("out/alt.txt")));
		assertTrue(Files.exists(tmp.resolve("out/html/index.html")));
	}

	@Test
	void wrongStylesheetOrSchemaFolderStopsBeforeWriting() throws IOException {
		Path xsl = Files.createDirectories(tmp.resolve("xsl"));
		Files.copy(EXAMPLE.resolve("xsl/beispiel.xsl"), xsl.resolve("a.xsl"));
		Files.copy(EXAMPLE.resolve("xsl/beispiel.xsl"), xsl.resolve("b.xsl"));
		String config = config(tmp, false);
		// Two .xsl files in one folder give AQ1007, XslFileNotFoundOrMultiple, before any output
		// folder is created; a missing xsd folder likewise gives AQ1006.
		String out = run("-c", config, "--xsl-path", xsl.toString());
		assertTrue(out.contains("Fehler AQ1007: "), out);
		assertFalse(Files.exists(tmp.resolve("out")));
		out = run("-c", config, "--xsd-path", tmp.resolve("leer").toString());
		assertTrue(out.contains("Fehler AQ1006: "), out);
		assertFalse(Files.exists(tmp.resolve("out")));
		// Without its step, a missing stylesheet is not needed.
		assertTrue(run("-c", config, "--xsl-path", xsl.toString(), "--no-spez-val").contains("Pruefvorgang abgeschlossen."));
	}

	@Test
	void brokenFilesAreReported() throws IOException {
		Path broken = Files.writeString(tmp.resolve("kaputt.xml"), "<config><gui>");
		// A config cut off after <gui> fails with AQ1002, ReadConfigFileFailed.
		assertTrue(run("-c", broken.toString()).contains("Fehler AQ1002: "));
		Path xsl = Files.createDirectories(tmp.resolve("xsl"));
		Files.writeString(xsl.resolve("kaputt.xsl"), "<xsl:stylesheet version=\"2.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:foo/></xsl:stylesheet>");
		String config = config(tmp, false);
		// A stylesheet with an unknown xsl:foo instruction fails with AQ1008,
		// StylesheetProcessingFailed.
		assertTrue(run("-c", config, "--xsl-path", xsl.toString()).contains("Fehler AQ1008: "));
		// A file that is not well-formed is marked corrupted and gets a mini protocol.
		Path input = Files.createDirectories(tmp.resolve("in"));
		Files.writeString(input.resolve("halb.xml"), "<root xmlns=\"urn:gba:sqg\"><header>");
		// halb.xml ends after <header>, so it cannot be parsed; its only index row is ERROR and
		// its protocol says the file could not be read.
		run("-c", config, "--input", input.toString(), "--output", tmp.resolve("o").toString());
		assertEquals(List.of("halb.xml=ERROR"), index(tmp.resolve("o")));
		assertTrue(read(tmp.resolve("o/protocol/halb.xml")).contains("Die Datei konnte nicht gelesen werden"));
	}
}
