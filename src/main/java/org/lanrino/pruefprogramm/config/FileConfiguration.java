/*
 * Describes the four files that belong to one input file: the file itself, its output copy, its
 * protocol and its HTML protocol. The path-based constructor derives the last three from where the
 * input file lies below the input folder. getFileConfigs applies that constructor to each file of
 * a list, keeping the list order.
 */
package org.lanrino.pruefprogramm.config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.lanrino.pruefprogramm.common.FileFunctions;

/**
 * Enthält die Informationen, welche die Datein tragen, welche für die bearbeitung gebraucht werden.
 */
public class FileConfiguration {
    
    public final File inputFile;
    
    public final File outputFile;
    
    public final File protocolFile;
    
    public final File htmlFile;
    
    public FileConfiguration(File inputFile, File outputFile, File protocolFile, File htmlFile) {
        this.inputFile = inputFile;
        this.outputFile = outputFile;
        this.protocolFile = protocolFile;
        this.htmlFile = htmlFile;
    }
    
    /**
     * The file's subfolder below the input folder is repeated under each output root. Example:
     * input folder /in, file /in/a/b.xml and output /out, with relative path a, give
     * /out/files/a/b.xml, /out/protocol/a/b.xml and files/a/b.xml.html under the HTML protocol
     * location.
     */
    public FileConfiguration(File inputFile, String outputPath, String inputPath) {
        File inputFolder = getInputFolder(inputPath).getAbsoluteFile();
        File outputFolder = new File(outputPath).getAbsoluteFile();
        String relOutputPath = FileFunctions.getRelativePath(inputFolder, inputFile.getAbsoluteFile().getParentFile());
        
        this.inputFile = inputFile;
        this.outputFile = new File(new File(new File(outputFolder, "files"), relOutputPath), inputFile.getName());
        this.protocolFile = new File(new File(new File(outputFolder, "protocol"), relOutputPath), inputFile.getName());
        this.htmlFile = new File(new File(new File(FileFunctions.getHtmlProtocolLocation(outputFolder), "files"), relOutputPath), inputFile.getName() + ".html");
    }
    
    public static List<FileConfiguration> getFileConfigs(List<File> inputFiles, String outputPath, String inputPath) {
        List<FileConfiguration> fileConfigs = new ArrayList<>();
        for (File file : inputFiles) {
            fileConfigs.add(new FileConfiguration(file, outputPath, inputPath));
        }
        return fileConfigs;
    }
    
    /**
     * If inputPath names an existing file, its folder is the base; otherwise the path itself is
     * used, whether it is a folder or does not exist.
     */
    private File getInputFolder(String inputPath) {
        File inputFile = new File(inputPath);
        
        if (inputFile.isFile()) {
            return inputFile.getParentFile();
        } else {
            return inputFile;
        }
    }
    
}
