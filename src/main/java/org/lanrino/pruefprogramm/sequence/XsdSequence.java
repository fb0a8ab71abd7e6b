/*
 * Step that validates the current file against the configured XSD and records the outcome on the
 * FileStatus. XsdWriteSequence, XslSequence and ProtocolSequence later read what this step
 * records.
 */
package org.lanrino.pruefprogramm.sequence;

import javax.xml.validation.Validator;

import org.lanrino.errors.ErrorsFromDB;
import org.lanrino.pruefprogramm.common.XsdFunctions;
import org.lanrino.pruefprogramm.config.SystemConfiguration;
import org.lanrino.pruefprogramm.error.InternalException;
import org.lanrino.pruefprogramm.status.FileStatus;
import org.lanrino.pruefprogramm.xml.ValidationErrorHandler;

public class XsdSequence implements Sequence {

    @Override
    public void run(FileStatus fileStatus, SystemConfiguration sysConfig) throws InternalException {
        sysConfig.getLogger().outln();
        sysConfig.getLogger().outlnWithTimeStamp("Validiere \"" + fileStatus.getCurrentLocation().getAbsolutePath() + "\"...");
        // A fresh Validator is built on every run.
        final Validator validator = XsdFunctions.getValidator(sysConfig.xsdFile);
        final ValidationErrorHandler validationErrorHandler = XsdFunctions.validate(fileStatus.getCurrentLocation(), validator);
        // The handler's ordinary error messages are stored as warnings, and only its fatal
        // messages count as schema errors.
        fileStatus.addSchemaWarnings(validationErrorHandler.getErrorMessages());
        fileStatus.addSchemaErrors(validationErrorHandler.getFatalErrorMessages());
        // The corrupted flag makes XsdWriteSequence and XslSequence skip their work, and switches
        // ProtocolSequence to a mini protocol.
        if (!validationErrorHandler.isProcessable()) {
            fileStatus.setCorrupted(true);
        }
    }

    @Override
    public void check(FileStatus fileStatus, SystemConfiguration sysConfig) throws InternalException {
        // This throws during the check pass, so a missing XSD stops the file before any step runs.
        if (sysConfig.xsdFile == null) {
            throw new InternalException(ErrorsFromDB.Datenpruefprogramm.XsdFileNotFoundOrMultiple.createInstance());
        }
    }

}
