/*
 * Step that writes the protocol file in one of two ways, chosen by the corrupted flag that
 * XsdSequence sets.
 */
package org.lanrino.pruefprogramm.sequence;

import java.util.ArrayList;
import java.util.List;

import org.lanrino.pruefprogramm.config.SystemConfiguration;
import org.lanrino.pruefprogramm.error.InternalException;
import org.lanrino.pruefprogramm.status.FileStatus;
import org.lanrino.pruefprogramm.xml.html.ProtocolWriter;
import org.lanrino.pruefprogramm.xml.sax.ElementRemover;

public class ProtocolSequence implements Sequence {

    @Override
    public void run(FileStatus fileStatus, SystemConfiguration sysConfig) throws InternalException {
        sysConfig.getLogger().outlnWithTimeStamp("Erstelle \"" + fileStatus.getFileConfig().protocolFile.getAbsolutePath() + "\"...");
        // A file that failed schema processing cannot be filtered as XML, so a mini protocol
        // listing its schema problems is written instead.
        if (fileStatus.isCorrupted()) {
            List<String> errorsAndWarnings = new ArrayList<>();
            // Errors come first, then warnings, each taken from the getter called with 5.
            errorsAndWarnings.addAll(fileStatus.getSchemaErrors(5));
            errorsAndWarnings.addAll(fileStatus.getSchemaWarnings(5));
            ProtocolWriter.writeMiniProtocol("Schema", errorsAndWarnings, 1, fileStatus.getGuid(), fileStatus.getFileConfig().protocolFile, sysConfig.provider, "dataflow");
        } else {
            // For a readable file, the current location is copied to the protocol file with
            // qs_data, patient and ds:KeyInfo elements removed.
            ElementRemover.removeElements(fileStatus.getCurrentLocation(), fileStatus.getFileConfig().protocolFile, sysConfig.provider, new String[] { "qs_data", "patient", "ds:KeyInfo" });
        }
    }

    @Override
    public void check(FileStatus fileStatus, SystemConfiguration sysConfig) throws InternalException {
    }
}
