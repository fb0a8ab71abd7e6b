package org.lanrino.pruefprogramm.logging;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.lanrino.utils.common_api.errors.ValidationErrorException;

/**
 * Base class for loggers with an optional silent mode.
 */
public abstract class Logger {

    /**
     * When true, subclass out and err print nothing, so every helper below is silenced as well.
     */
    protected boolean silent = false;

    /**
     * Prints {@code out} to console/file.
     * 
     * @param out Text to print
     */
    public abstract void out(String out);

    /**
     * Prints {@code out} to error console/file.
     * 
     * @param out Text to print
     */
    public abstract void err(String out);

    /**
     * Sets silent mode for recorder.
     * 
     * @param silent Turns recorder on/off.
     */
    public void setSilent(final boolean silent) {
        this.silent = silent;
    }

    /**
     * Prints a full blank line.
     */
    public void outln() {
        this.out("\n");
    }

    /**
     * Prints {@code out} followed by a line break, if it is not null.
     * 
     * @param out Text to print
     */
    public void outln(final String out) {
        // A null text prints nothing, not even the line break.
        if (out != null) {
            this.out(out + '\n');
        }
    }

    /**
     * Prints {@code out} as a line, including a timestamp.
     * 
     * @param out Text to print
     */
    public void outlnWithTimeStamp(final String out) {
        // Example: "Validiere x" becomes "[14:03:07] Validiere x". A null out prints as "null"
        // here, because the prefixed string is never null.
        this.outln(getTimeStamp() + ' ' + out);
    }

    /**
     * Prints {@code out} followed by a line break to the error console.
     * 
     * @param out Text to print
     */
    public void errln(final String out) {
        // Unlike outln, this does not check for null, so a null out prints as "null".
        this.err(out + '\n');
    }

    /**
     * Prints the given validation error, or a generic message if it is null.
     * 
     * @param error Validation error to print
     */
    public void printError(final ValidationErrorException error) {
        outln();
        if (error != null) {
            // Example: an error with id 12 prints "Fehler AQ12: " followed by its message, framed
            // by blank lines.
            outln("Fehler AQ" + error.getId() + ": " + error.getErrorMessage());
        }
        else {
            outln("Fehler: Unbekannter Fehler");
        }
        outln();
    }

    private static String getTimeStamp() {
        return new SimpleDateFormat("[HH:mm:ss]").format(new Date());
    }

}
