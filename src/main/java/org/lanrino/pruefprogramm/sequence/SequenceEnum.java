package org.lanrino.pruefprogramm.sequence;

import java.util.ArrayList;
import java.util.List;

import org.lanrino.pruefprogramm.config.FileConfiguration;
import org.lanrino.pruefprogramm.config.SystemConfiguration;
import org.lanrino.pruefprogramm.error.InternalException;
import org.lanrino.pruefprogramm.status.FileStatus;

public enum SequenceEnum {

    HTML(new HtmlSequence()),

    XSD(new XsdSequence()),

    XSD_WRITE_VALITEM(new XsdWriteSequence()),

    READ_INFO(new HeaderInfoSequence()),

    SPEZVAL(new XslSequence()),

    PROTOCOL(new ProtocolSequence());

    private final Sequence sequence;

    private SequenceEnum(Sequence sequence) {
        this.sequence = sequence;
    }

    /**
     * Order matters. XSD must precede XSD_WRITE_VALITEM, SPEZVAL and PROTOCOL, which all branch on
     * the corrupted flag XSD sets. SPEZVAL reads the file XSD_WRITE_VALITEM made current.
     */
    public static SequenceEnum[] getFullSequence() {
        return new SequenceEnum[] { XSD,
                                    READ_INFO,
                                    XSD_WRITE_VALITEM,
                                    SPEZVAL,
                                    PROTOCOL,
                                    HTML };
    }

    public static SequenceEnum[] getCustomSequence(boolean schemaVal, boolean spezVal) {
        // Shorthand: schema results are written whenever schemaVal is set, and protocol and HTML
        // output are always on.
        return getCustomSequence(schemaVal, schemaVal, spezVal, true, true);
    }

    /**
     * Builds the list of tasks according to the parameters given.
     * 
     * @param schemaVal         Turns schema validation on/off.
     * @param writeSchemaVal    Specifies if schema validation results should be
     *                          written to file. Only has an effect if schemaVal is
     *                          set.
     * @param spezVal           Turns specific validation on/off.
     * @param protocol          Turns the creation of the protocol file on/off.
     * @param htmlProtocol      Turns the creation of the HTML file on/off.
     * 
     * @return Tasks in execution order
     */
    public static SequenceEnum[] getCustomSequence(boolean schemaVal, boolean writeSchemaVal, boolean spezVal, boolean protocol, boolean htmlProtocol) {
        List<SequenceEnum> sequenceList = new ArrayList<>();
        // Without schemaVal, XSD is left out and nothing in this pipeline marks the file
        // corrupted.
        if (schemaVal) {
            sequenceList.add(XSD);
        }
        sequenceList.add(READ_INFO);
        if (schemaVal && writeSchemaVal) {
            sequenceList.add(XSD_WRITE_VALITEM);
        }
        if (spezVal) {
            sequenceList.add(SPEZVAL);
        }
        if (protocol) {
            sequenceList.add(PROTOCOL);
        }
        if (htmlProtocol) {
            sequenceList.add(HTML);
        }
        // Even with every flag false, the result still holds READ_INFO.
        return sequenceList.toArray(new SequenceEnum[0]);
    }

    private void check(FileStatus fileStatus, SystemConfiguration sysConfig) throws InternalException {
        sequence.check(fileStatus, sysConfig);
    }

    private void run(FileStatus fileStatus, SystemConfiguration sysConfig) throws InternalException {
        sequence.run(fileStatus, sysConfig);
    }

    /**
     * Files are processed one after another. The first InternalException aborts the loop, and no
     * statuses are returned.
     */
    public static List<FileStatus> run(SequenceEnum[] sequences, List<FileConfiguration> fileConfigs, SystemConfiguration sysConfig) throws InternalException {
        List<FileStatus> fileStatuses = new ArrayList<>();
        for (FileConfiguration fileConfig : fileConfigs) {
            fileStatuses.add(run(sequences, fileConfig, sysConfig));
        }
        return fileStatuses;
    }

    /**
     * A fresh FileStatus is created per file. All checks run first, so a missing xsd or xsl file
     * fails before any output is written.
     */
    public static FileStatus run(SequenceEnum[] sequences, FileConfiguration fileConfig, SystemConfiguration sysConfig) throws InternalException {
        FileStatus fileStatus = new FileStatus(fileConfig);
        for (SequenceEnum sequence : sequences) {
            sequence.check(fileStatus, sysConfig);
        }
        for (SequenceEnum sequence : sequences) {
            sequence.run(fileStatus, sysConfig);
        }
        return fileStatus;
    }
}
