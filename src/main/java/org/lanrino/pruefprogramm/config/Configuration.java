/*
 * Holds the program's path settings, recursion and GUI flags and provider data, and builds them
 * from an XML config file, from defaults or from command-line overrides. getConfig resolves the
 * file and loads it through loadConfigurationFromFile, which reads each value by XPath and passes
 * it to the main constructor. In that constructor, null or empty paths fall back to defaults under
 * the working directory. createConfig writes a starter file in the same element layout that
 * loading reads. The copy constructor lays --input, --output, --xsd-path and --xsl-path arguments
 * over an already loaded instance.
 */
package org.lanrino.pruefprogramm.config;

import static org.lanrino.pruefprogramm.common.XmlFunctions.addNode;
import static org.lanrino.pruefprogramm.common.XmlFunctions.getDocFromFile;
import static org.lanrino.pruefprogramm.common.XmlFunctions.getDocument;
import static org.lanrino.pruefprogramm.common.XmlFunctions.getXPath;
import static org.lanrino.pruefprogramm.common.XmlFunctions.serializeXML;

import java.io.File;

import org.lanrino.errors.ErrorsFromDB;
import org.lanrino.param.StringParameter;
import org.lanrino.pruefprogramm.error.InternalException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Configuration {

    public static final String DEFAULT_XSL_PATH = "xsl";
    public static final String DEFAULT_XSD_PATH = "xsd/interface_LE";
    public static final String DEFAULT_INPUT_PATH = "input";
    public static final String DEFAULT_OUTPUT_PATH = "output";
    public static final String DEFAULT_CONFIG_PATH = "config.xml";
    public static final Boolean DEFAULT_RECURSIVE_VALUE = false;
    public static final Boolean DEFAULT_GUI_VALUE = false;

    /**
     * Initialized before either constructor body runs, so the defaults in the main constructor can
     * use it; it is the absolute form of ".", for example /work/. when started in /work.
     */
    private final String path = getPath();

    /**
     * Der Pfad zur Xml Datei oder zum Ordner
     */
    public final String inputPath;

    /**
     * Der Pfad in den die Dateien geschrieben werden
     */
    public final String outputPath;

    /**
     * Der Pfad zu den XSD Dateien
     */
    public final String xsdPath;

    /**
     * Der Pfad zu den XSL Dateien
     */
    public final String xslPath;

    /**
     * Wenn ein Ordner angegeben wird, wird die Option benutzt um auch Unterordner zu beachten
     */
    public final boolean recursive;

    public final boolean gui;

    public final Provider provider;

    public Configuration(String inputPath, String outputPath, String xsdPath, String xslPath, Boolean recursive, Boolean gui, Provider provider) {
        // A null or empty argument takes the default under path, for example /work/./input; the
        // same rule holds for the next three paths.
        this.inputPath = inputPath != null && inputPath.length() > 0 ? inputPath : path + "/" + DEFAULT_INPUT_PATH;
        this.outputPath = outputPath != null && outputPath.length() > 0 ? outputPath : path + "/" + DEFAULT_OUTPUT_PATH;
        this.xsdPath = xsdPath != null && xsdPath.length() > 0 ? xsdPath : path + "/" + DEFAULT_XSD_PATH;
        this.xslPath = xslPath != null && xslPath.length() > 0 ? xslPath : path + "/" + DEFAULT_XSL_PATH;
        // Null flags mean false, and a null provider is replaced by the placeholder values of
        // Provider().
        this.recursive = recursive != null ? recursive.booleanValue() : false;
        this.gui = gui != null ? gui.booleanValue() : false;
        this.provider = provider != null ? provider : new Provider();
    }
    
    /**
     * Only the four path options come from args; any option that yields null keeps the value from
     * config. recursive, gui and provider are taken over unchanged. No default is applied here, so
     * an empty value from args is kept as it is.
     */
    public Configuration(Configuration config, String[] args) {

        final String xsdPath = new StringParameter("--xsd-path").get(args);
        final String xslPath = new StringParameter("--xsl-path").get(args);
        final String inputPath = new StringParameter("--input").get(args);
        final String outputPath = new StringParameter("--output").get(args);

        this.inputPath = inputPath != null ? inputPath : config.inputPath;
        this.outputPath = outputPath != null ? outputPath : config.outputPath;
        this.xsdPath = xsdPath != null ? xsdPath : config.xsdPath;
        this.xslPath = xslPath != null ? xslPath : config.xslPath;
        this.recursive = config.recursive;
        this.gui = config.gui;
        this.provider = config.provider;
    }

    public static Configuration getConfig(File configFile) throws InternalException {
        return getConfig(configFile, false);
    }

    /**
     * Null or empty selects config.xml in the working directory.
     */
    private static String getConfigPath(String configPath) {
        return configPath != null && configPath.length() > 0 ? configPath : getPath() + "/" + DEFAULT_CONFIG_PATH;
    }

    public static Configuration getConfig(String configPath, boolean create) throws InternalException {
        return getConfig(new File(getConfigPath(configPath)), create);
    }

    /**
     * A missing file always ends in ConfigFileNotFound, even when create is true and a starter
     * file was just written, so the program stops and the user can check the new file before the
     * next start.
     */
    public static Configuration getConfig(File configFile, boolean create) throws InternalException {
        if (!configFile.exists()) {
            if (create) {
                System.out.println("An der angegebenen Stelle konnte keine Konfigurationsdatei gefunden werden und wird daher neu erstellt.");
                createConfig(configFile);
                System.out.println("Bitte ueberpruefen sie die Angaben in " + configFile.getAbsolutePath() + " und starten sie das Programm erneut.");
            }
            throw new InternalException(ErrorsFromDB.Datenpruefprogramm.ConfigFileNotFound.createInstance());
        } else {
            return loadConfigurationFromFile(configFile);
        }
    }

    private static Configuration loadConfigurationFromFile(File configFile) throws InternalException {
        return loadConfigurationFromFile(configFile, null, null);
    }

    /**
     * A non-null inputFile or outputFile replaces the matching XPath value; the single-argument
     * form passes null for both, so all values then come from the file.
     */
    private static Configuration loadConfigurationFromFile(File configFile, File inputFile, File outputFile) throws InternalException {
        try {

            final Document doc = getDocFromFile(configFile);

            final String inputPath = inputFile == null ? getXPath(doc, "/config/input_path") : inputFile.getAbsolutePath();
            final String outputPath = outputFile == null ? getXPath(doc, "/config/output_path") : outputFile.getAbsolutePath();
            final String xsdPath = getXPath(doc, "/config/xsd_path");
            final String xslPath = getXPath(doc, "/config/xsl_path");

            boolean recursive = false;
            boolean gui = false;

            // Only the exact text true turns a flag on; any other value, such as TRUE, leaves it
            // false.
            if (getXPath(doc, "/config/input_path/@recursive").equals("true")) {
                recursive = true;
            }

            if (getXPath(doc, "/config/gui").equals("true")) {
                gui = true;
            }

            final Provider provider = new Provider(
                    getXPath(doc, "/config/provider/address"),
                    getXPath(doc, "/config/provider/email"),
                    getXPath(doc, "/config/provider/fax"),
                    getXPath(doc, "/config/provider/function"),
                    getXPath(doc, "/config/provider/name"),
                    getXPath(doc, "/config/provider/phone"),
                    getXPath(doc, "/config/provider/registration"));

            // Going through the main constructor means any path that comes back null or empty is
            // replaced by its default.
            return new Configuration(inputPath, outputPath, xsdPath, xslPath, recursive, gui, provider);
        } catch (Exception e) {
            throw new InternalException(ErrorsFromDB.Datenpruefprogramm.ReadConfigFileFailed.createInstance());
        }
    }

    private static String getPath() {
        return new File(".").getAbsolutePath();
    }

    public static void createConfig(String configPath) throws InternalException {
        createConfig(new File(getConfigPath(configPath)));
    }

    /**
     * Builds the document in the layout that loadConfigurationFromFile reads, with relative
     * default paths such as input rather than the absolute ones the constructor derives. Provider
     * children follow PropertyEnum order, each holding its defaultValue, which is its own name,
     * not the placeholder values of Provider().
     */
    public static void createConfig(File configFile) throws InternalException {
        try {

            final Element configNode = addNode("config", getDocument());
            final Element providerNode = addNode("provider", configNode);

            for (Provider.PropertyEnum property : Provider.PropertyEnum.values()) {
                addNode(property.name(), providerNode, property.defaultValue);
            }

            addNode("gui", configNode, DEFAULT_GUI_VALUE.toString());
            // The array carries the recursive setting that loading reads back from
            // /config/input_path/@recursive.
            addNode("input_path", configNode, new String[] {"recursive==" + DEFAULT_RECURSIVE_VALUE.toString()}, DEFAULT_INPUT_PATH);
            addNode("output_path", configNode, DEFAULT_OUTPUT_PATH);
            addNode("xsd_path", configNode, DEFAULT_XSD_PATH);
            addNode("xsl_path", configNode, DEFAULT_XSL_PATH);

            serializeXML(configNode.getOwnerDocument(), configFile, false);
        } catch (Exception e) {
            throw new InternalException(ErrorsFromDB.Datenpruefprogramm.ConfigFileCreationFailed.createInstance());
        }
    }

}
