/*
 * Step that reads header information from the file's original location, not its current one, and
 * stores it on the FileStatus. It needs no precondition, so check does nothing.
 */
package org.lanrino.pruefprogramm.sequence;

import org.lanrino.pruefprogramm.config.SystemConfiguration;
import org.lanrino.pruefprogramm.error.InternalException;
import org.lanrino.pruefprogramm.status.FileStatus;
import org.lanrino.pruefprogramm.xml.sax.HeaderReader;

public class HeaderInfoSequence implements Sequence {

    @Override
    public void run(FileStatus fileStatus, SystemConfiguration sysConfig) throws InternalException {
        fileStatus.setHeaderInformation(HeaderReader.getHeaderInformation(fileStatus.getOriginalLocation()));
    }

    @Override
    public void check(FileStatus fileStatus, SystemConfiguration sysConfig) throws InternalException {
    }
}
