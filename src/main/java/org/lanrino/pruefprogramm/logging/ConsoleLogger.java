package org.lanrino.pruefprogramm.logging;

/**
 * Logger that prints to the standard and error console.
 */
public class ConsoleLogger extends Logger {

    /**
     * Uses print, not println. Callers such as outln and errln append the line break themselves.
     */
    @Override
    public void out(String out) {
        if (!this.silent) {
            System.out.print(out);
        }
    }

    @Override
    public void err(String out) {
        if (!this.silent) {
            System.err.print(out);
        }
    }
}
