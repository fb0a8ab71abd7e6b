/*
 * Contract for one processing step. SequenceEnum calls check on every step before it calls run on
 * any of them.
 */
package org.lanrino.pruefprogramm.sequence;

import org.lanrino.pruefprogramm.config.SystemConfiguration;
import org.lanrino.pruefprogramm.error.InternalException;
import org.lanrino.pruefprogramm.status.FileStatus;

public interface Sequence {

    void check(FileStatus fileStatus, SystemConfiguration sysConfig) throws InternalException;

    void run(FileStatus fileStatus, SystemConfiguration sysConfig) throws InternalException;
}
