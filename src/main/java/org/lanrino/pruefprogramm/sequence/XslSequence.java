/*
 * Step that runs the specific validation by transforming the current file with an XSLT stylesheet
 * into the output file. getTransformer compiles the configured stylesheet once per absolute path
 * into a static Templates cache. Plain files are compiled directly, and .aqxsl files are decrypted
 * first. Each call hands out a new Transformer with provider and path parameters set. run then
 * adds the validation id and transforms, skipping corrupted files, and check requires an XSL file
 * to be configured.
 */
package org.lanrino.pruefprogramm.sequence;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.Date;
import java.util.HashMap;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.lanrino.errors.ErrorsFromDB;
import org.lanrino.pruefprogramm.config.Provider;
import org.lanrino.pruefprogramm.config.SystemConfiguration;
import org.lanrino.pruefprogramm.error.InternalException;
import org.lanrino.pruefprogramm.status.FileStatus;
import org.lanrino.pruefprogramm.xml.sax.HeaderReader;

import xh.XhCryptor;

public class XslSequence implements Sequence {

    /**
     * The cache is shared by all instances and runs until resetTransformers clears it.
     */
    private final static AbstractMap<String, Templates> templateMap = new HashMap<>();

    /**
     * Transforms an xml-file using a transformer.
     * 
     * @param importPath  input file
     * @param exportPath  output file
     * @param transformer transformer to apply
     * 
     * @throws InternalException if the transformation fails
     */
    public static void transform(final File importPath, final File exportPath, final Transformer transformer) throws InternalException {
        // Any TransformerException or IOException is replaced by XsltError, and the original
        // exception is not attached. The source is read whole before the result is opened, as
        // both may be the same file.
        try {
            transformer.transform(new StreamSource(new ByteArrayInputStream(Files.readAllBytes(importPath.toPath())), importPath.toURI().toString()), new StreamResult(exportPath));
        } catch (final TransformerException | IOException e) {
            throw new InternalException(ErrorsFromDB.Datenpruefprogramm.XsltError.createInstance());
        }
    }

    private static void setTransformerParameters(Transformer transformer, SystemConfiguration sysConfig) {
        final Provider provider = sysConfig.provider;
        transformer.setParameter("c_date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        transformer.setParameter("import_path", "file:///" + sysConfig.xslFile.getParentFile().getAbsolutePath().replace('\\', '/') + "/" + "import");
        // Every provider field is passed as its own parameter.
        transformer.setParameter("provider_address", provider.address);
        transformer.setParameter("provider_email", provider.email);
        transformer.setParameter("provider_fax", provider.fax);
        transformer.setParameter("provider_function", provider.function);
        transformer.setParameter("provider_name", provider.name);
        transformer.setParameter("provider_phone", provider.phone);
        transformer.setParameter("provider_registration", provider.registration);
    }

    /**
     * Gets a transformer based on the configured xslt stylesheet, caching the
     * compiled templates per stylesheet path.
     * 
     * @param sysConfig System configuration
     * 
     * @return Appropriate transformer
     * 
     * @throws InternalException if the stylesheet cannot be processed
     */
    public static Transformer getTransformer(SystemConfiguration sysConfig) throws InternalException {
        try {
            Transformer transformer;
            // On a cache hit the stored Templates only creates a new Transformer, which skips
            // recompiling and the progress message.
            if (templateMap.get(sysConfig.xslFile.getAbsolutePath()) != null) {
                transformer = templateMap.get(sysConfig.xslFile.getAbsolutePath()).newTransformer();
            } else {
                sysConfig.getLogger().outlnWithTimeStamp("XSL-Stylesheet wird verarbeitet...");
                Templates template;
                // The check ignores case, so Spec.AQXSL also takes the encrypted path.
                if (sysConfig.xslFile.getName().toLowerCase().endsWith(".aqxsl")) {
                    template = getTemplateFromEncryptedStylesheet(sysConfig.xslFile);
                } else {
                    template = getTemplateFromStylesheet(sysConfig.xslFile);
                }
                templateMap.put(sysConfig.xslFile.getAbsolutePath(), template);
                transformer = template.newTransformer();
            }
            // Parameters are set on every call, cached or not, because each Transformer starts
            // without them.
            setTransformerParameters(transformer, sysConfig);
            return transformer;
        } catch (final Exception e) {
            throw new InternalException(ErrorsFromDB.Datenpruefprogramm.StylesheetProcessingFailed.createInstance());
        }
    }

    private static Templates getTemplateFromStreamSource(final StreamSource source) throws TransformerConfigurationException, TransformerFactoryConfigurationError {
        // The Saxon factory is requested by class name, and the null class loader makes JAXP use
        // the thread context class loader.
        return TransformerFactory.newInstance("net.sf.saxon.TransformerFactoryImpl", null).newTemplates(source);
    }

    private static Templates getTemplateFromStylesheet(final File xslFile) throws IOException, TransformerConfigurationException, TransformerFactoryConfigurationError {
        return getTemplateFromStreamSource(new StreamSource(xslFile));
    }

    private static Templates getTemplateFromEncryptedStylesheet(final File encryptedXslFile) throws IOException, TransformerConfigurationException, TransformerFactoryConfigurationError {
        XhCryptor.setPassword(new byte[] { 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R' });
        // The decrypted stylesheet is parsed from a string, so it has no file system ID.
        String stylesheet = XhCryptor.xhcrypt(encryptedXslFile);
        stylesheet = new String(stylesheet.getBytes(), "UTF-8");
        return getTemplateFromStreamSource(new StreamSource(new StringReader(stylesheet)));
    }

    /**
     * After clearing, the next getTransformer call compiles and logs again.
     */
    public static void resetTransformers() {
        XslSequence.templateMap.clear();
    }

    @Override
    public void run(FileStatus fileStatus, SystemConfiguration sysConfig) throws InternalException {
        if (!fileStatus.isCorrupted()) {
            sysConfig.getLogger().outlnWithTimeStamp("Prüfe \"" + fileStatus.getFileConfig().inputFile.getAbsolutePath() + "\"...");
            final Transformer mainTransformer = XslSequence.getTransformer(sysConfig);
            final HeaderReader.HeaderInformation headerInformation = HeaderReader.getHeaderInformation(fileStatus.getCurrentLocation());
            // The id is one past the highest in the current file's header, for example 5 when the
            // highest is 4. It is then recorded on the FileStatus and passed to the stylesheet as
            // validation_id.
            final int currentValId = headerInformation.highestValId + 1;
            fileStatus.addValidationId(Integer.toString(currentValId));
            mainTransformer.setParameter("validation_id", currentValId);
            // After XsdWriteSequence the current location may already be the output file, so input
            // and output can coincide here.
            transform(fileStatus.getCurrentLocation(), fileStatus.getFileConfig().outputFile, mainTransformer);
            fileStatus.setCurrentLocation(fileStatus.getFileConfig().outputFile, this.getClass());
            sysConfig.getLogger().outlnWithTimeStamp("Schreibe Prüfungsergebnis nach \"" + fileStatus.getFileConfig().outputFile.getAbsolutePath() + "\"...");
        }
    }

    @Override
    public void check(FileStatus fileStatus, SystemConfiguration sysConfig) throws InternalException {
        // Like the XSD check, this fails during the check pass before any step has run.
        if (sysConfig.xslFile == null) {
            throw new InternalException(ErrorsFromDB.Datenpruefprogramm.XslFileNotFoundOrMultiple.createInstance());
        }
    }

}
