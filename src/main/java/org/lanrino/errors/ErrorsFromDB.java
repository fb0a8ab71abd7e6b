/*
 * Holds the program's numbered errors as enum constants, each pairing a fixed id with a German
 * message template, and turns a constant into a ValidationErrorException on demand. A caller picks
 * a constant and calls createInstance with the values for its "%s" placeholders, and the exception
 * carries the id and the filled message.
 */
package org.lanrino.errors;

import org.lanrino.utils.common_api.errors.ValidationErrorException;

/**
 * Numbered errors of the programs, each with its German message. "%s" in a message is filled with
 * the arguments given to createInstance.
 */
public class ErrorsFromDB {

    public enum Datenpruefprogramm {

        ConfigFileNotFound(1001, "Die Konfigurationsdatei wurde nicht gefunden."),
        ReadConfigFileFailed(1002, "Die Konfigurationsdatei konnte nicht gelesen werden."),
        ConfigFileCreationFailed(1003, "Die Konfigurationsdatei konnte nicht erstellt werden."),
        XsdFileNotFound(1004, "Die XSD-Datei wurde nicht gefunden."),
        XsdFileIsCorrupt(1005, "Die XSD-Datei ist fehlerhaft."),
        XsdFileNotFoundOrMultiple(1006, "Im XSD-Ordner wurde keine oder mehr als eine XSD-Datei gefunden."),
        XslFileNotFoundOrMultiple(1007, "Im XSL-Ordner wurde keine oder mehr als eine XSL-Datei gefunden."),
        StylesheetProcessingFailed(1008, "Das XSL-Stylesheet konnte nicht verarbeitet werden."),
        XsltError(1009, "Bei der XSL-Transformation ist ein Fehler aufgetreten."),
        RenameFolderFailed(1010, "Der Ordner \"%s\" konnte nicht umbenannt werden.");

        public final int id;
        public final String message;

        private Datenpruefprogramm(int id, String message) {
            this.id = id;
            this.message = message;
        }

        /**
         * String.format fills the placeholders in order, so
         * RenameFolderFailed.createInstance("out") gives id 1010 with "out" inside the quotes.
         * Surplus arguments are ignored, while a template with more "%s" than arguments throws
         * MissingFormatArgumentException.
         */
        public ValidationErrorException createInstance(Object... args) {
            return new ValidationErrorException(this.id, String.format(this.message, args));
        }
    }
}
