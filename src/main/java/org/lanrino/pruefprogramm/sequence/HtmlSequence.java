/*
 * Step that logs the HTML target path and then has HtmlFunctions write the specific-validation
 * protocol from the accumulated FileStatus. It is last in the full sequence, so it sees the
 * results of every earlier step.
 */
package org.lanrino.pruefprogramm.sequence;

import org.lanrino.pruefprogramm.common.HtmlFunctions;
import org.lanrino.pruefprogramm.config.SystemConfiguration;
import org.lanrino.pruefprogramm.error.InternalException;
import org.lanrino.pruefprogramm.status.FileStatus;

public class HtmlSequence implements Sequence {

    @Override
    public void run(FileStatus fileStatus, SystemConfiguration sysConfig) throws InternalException {
        sysConfig.getLogger().outlnWithTimeStamp("Erstelle \"" + fileStatus.getFileConfig().htmlFile.getAbsolutePath() + "\"...");
        // Writing is delegated entirely, and HtmlFunctions receives both the file state and the
        // configuration.
        HtmlFunctions.printSpezValProtocol(fileStatus, sysConfig);
    }

    @Override
    public void check(FileStatus fileStatus, SystemConfiguration sysConfig) throws InternalException {
    }
}
