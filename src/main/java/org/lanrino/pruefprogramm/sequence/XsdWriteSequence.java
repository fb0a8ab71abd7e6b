/*
 * Step that inserts a schema validation item into the output file and makes that file the current
 * location for later steps. It uses the schema errors and warnings that XsdSequence collected, and
 * it does nothing beyond logging when the file is corrupted.
 */
package org.lanrino.pruefprogramm.sequence;

import java.util.ArrayList;
import java.util.List;

import org.lanrino.pruefprogramm.config.SystemConfiguration;
import org.lanrino.pruefprogramm.error.InternalException;
import org.lanrino.pruefprogramm.status.FileStatus;
import org.lanrino.pruefprogramm.xml.sax.HeaderReader;
import org.lanrino.pruefprogramm.xml.sax.ValidationItemInserter;

public class XsdWriteSequence implements Sequence {

    @Override
    public void run(FileStatus fileStatus, SystemConfiguration sysConfig) throws InternalException {
        sysConfig.getLogger().outlnWithTimeStamp("Schreibe Validierungsergebnis nach \"" + fileStatus.getFileConfig().outputFile.getAbsolutePath() + "\"...");
        if (!fileStatus.isCorrupted()) {
            final HeaderReader.HeaderInformation headerInformation = HeaderReader.getHeaderInformation(fileStatus.getCurrentLocation());
            // The header is read again from the current file, and the id goes one past the highest
            // there, so a highest id of 3 gives 4.
            final int currentValId = headerInformation.highestValId + 1;
            fileStatus.addValidationId(Integer.toString(currentValId));
            final List<String> errorMessages = new ArrayList<>();
            errorMessages.addAll(fileStatus.getSchemaErrors(5));
            errorMessages.addAll(fileStatus.getSchemaWarnings(5));
            String status = "OK";
            // Header schema errors also count, so status is ERROR if either error list is
            // non-empty, WARNING if only warnings exist, and OK otherwise.
            if (!(fileStatus.getSchemaErrors().isEmpty() && fileStatus.getHeaderSchemaErrors().isEmpty())) {
                status = "ERROR";
            } else if (!fileStatus.getSchemaWarnings().isEmpty()) {
                status = "WARNING";
            }
            final List<String> errorItemStrings = ValidationItemInserter.getErrorItemStrings(errorMessages);
            // Only a single Schema item is inserted, built from the same id that was recorded on
            // the FileStatus.
            final String[] valItems = { ValidationItemInserter.getValItemString("Schema", errorItemStrings, status, currentValId, null, null) };
            ValidationItemInserter.insertValidationItems(fileStatus.getCurrentLocation(), fileStatus.getFileConfig().outputFile, valItems, sysConfig.provider);
            // After this, XslSequence reads the output file rather than the input.
            fileStatus.setCurrentLocation(fileStatus.getFileConfig().outputFile, this.getClass());
        }
    }

    @Override
    public void check(FileStatus fileStatus, SystemConfiguration sysConfig) throws InternalException {
    }

}
