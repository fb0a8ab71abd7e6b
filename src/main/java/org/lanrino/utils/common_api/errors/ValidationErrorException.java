package org.lanrino.utils.common_api.errors;

/**
 * A numbered error with a German message, printed as "Fehler AQ<id>: <message>".
 */
public class ValidationErrorException extends Exception {

    private static final long serialVersionUID = 1L;
    private final int id;
    private final String errorMessage;

    public ValidationErrorException(int id, String errorMessage) {
        super("AQ" + id + ": " + errorMessage);
        this.id = id;
        this.errorMessage = errorMessage;
    }

    public int getId() {
        return this.id;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }
}
