/*
 * Command-line entry point of the check program. It reads options from the arguments and a
 * configuration, collects the input files with one file configuration each, and then runs the
 * check either directly or from a window button. Each run moves an existing output folder aside,
 * runs the check sequence over all file configurations, and writes an index page from the returned
 * statuses. InternalException errors are printed through whichever logger is current at that
 * point.
 */
package org.lanrino.pruefprogramm;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.lanrino.errors.ErrorsFromDB;
import org.lanrino.param.BooleanParameter;
import org.lanrino.param.StringParameter;
import org.lanrino.pruefprogramm.common.FileFunctions;
import org.lanrino.pruefprogramm.common.HtmlFunctions;
import org.lanrino.pruefprogramm.config.Configuration;
import org.lanrino.pruefprogramm.config.FileConfiguration;
import org.lanrino.pruefprogramm.config.SystemConfiguration;
import org.lanrino.pruefprogramm.error.InternalException;
import org.lanrino.pruefprogramm.logging.ConsoleLogger;
import org.lanrino.pruefprogramm.logging.Logger;
import org.lanrino.pruefprogramm.sequence.SequenceEnum;
import org.lanrino.pruefprogramm.status.FileStatus;

public class Main implements Runnable {
	
	public static final String NAME = "Datenpruefprogramm";
	public static final String VERSION = "4.0.3";
	
	private final SystemConfiguration sysConfig;
	private final List<FileConfiguration> fileConfigs;
	private final File outputFolder;
	
	public static void main(final String[] args) {
		
		// The console logger covers failures while the options and configuration are read, before
		// the system configuration provides its own logger.
		Logger logger = new ConsoleLogger();
		
		try {
			{
				// [-v / --version]
				if (new BooleanParameter("-v", "--version").get(args)) {
					System.out.println("Datenpruefprogramm Version " + VERSION);
					return;
				}
			}
			
			// -c [config-path]
			String configPath = new StringParameter("-c", "--config").get(args);
			
			// [--no-schema-val]
			boolean doSchemaVal = !new BooleanParameter("--no-schema-val").get(args);
			
			// [--no-spez-val]
			boolean doSpezVal = !new BooleanParameter("--no-spez-val").get(args);
			
			// configPath is null when neither -c nor --config is given, and also when the option
			// is the last argument, because StringParameter only takes a following argument.
			Configuration config = new Configuration(Configuration.getConfig(configPath, true), args);
			SystemConfiguration sysConfig = new SystemConfiguration(config.xslPath, config.xsdPath, config.provider, config.gui, doSpezVal, doSchemaVal);
			logger = sysConfig.getLogger();
			
			List<FileConfiguration> fileConfigs = FileConfiguration.getFileConfigs(FileFunctions.getInputFiles(new File(config.inputPath), config.recursive), config.outputPath, config.inputPath);
			
			// los mit Pruefung (entweder mit/ohne GUI)
			new Main(sysConfig, fileConfigs, new File(config.outputPath)).runGui();
		} catch (InternalException e) {
			// Only the error carried by the exception is printed, and main then returns normally.
			logger.printError(e.getiError());
		}
	}
	
	public Main(SystemConfiguration sysConfig, List<FileConfiguration> fileConfigs, File outputFolder) {
		this.sysConfig = sysConfig;
		this.fileConfigs = fileConfigs;
		this.outputFolder = outputFolder;
	}
	
	/**
	 * With the window enabled, the GUI replaces the logger before start, so everything run logs
	 * appears in the window. Each button click calls run again on a new worker thread, and every
	 * call repeats the folder check.
	 */
	private void runGui() {
		if (this.sysConfig.gui) {
			GUI gui = new GUI();
			this.sysConfig.setLogger(gui);
			gui.start(this, NAME, VERSION);
		} else {
			// Without the window, the check runs exactly once on the calling thread.
			this.run();
		}
	}
	
	@Override
	public void run() {
		try {
			
			// OutputFolder bereits vorhanden?
			checkOutputDirectory(this.sysConfig, this.outputFolder);
			
			this.sysConfig.getLogger().outln();
			this.sysConfig.getLogger().outlnWithTimeStamp("Pruefvorgang wird gestartet...");
			
			// Programmsequenz waehlen
			final SequenceEnum[] sequence = SequenceEnum.getCustomSequence(this.sysConfig.doSchemaVal, this.sysConfig.doSpezVal);
			// The statuses returned here are the only input for the index page built below.
			List<FileStatus> fileStatuses = SequenceEnum.run(sequence, this.fileConfigs, this.sysConfig);
			
			this.sysConfig.getLogger().outln();
			File htmlProtocolDir = FileFunctions.getHtmlProtocolLocation(this.outputFolder);
			this.sysConfig.getLogger().outlnWithTimeStamp("Erstelle \"" + new File(htmlProtocolDir.getAbsolutePath(), "index.html") + "\"...");
			HtmlFunctions.printIndexHtml(fileStatuses, htmlProtocolDir); // INDEX.HTML ERSTELLEN
			
			this.sysConfig.getLogger().outln();
			this.sysConfig.getLogger().outlnWithTimeStamp("Pruefvorgang abgeschlossen.\n");
			
			// trennungslinie
			this.sysConfig.getLogger().outln("____________________\n");
		} catch (InternalException e) {
			this.sysConfig.getLogger().printError(e.getiError());
		}
	}
	
	private static void checkOutputDirectory(SystemConfiguration sysConfig, File outputFolder) throws InternalException {
		if (outputFolder.exists()) {
			String outputPath = outputFolder.getAbsolutePath();
			// The suffix is three underscores, then the date, a literal T and the time without
			// separators, down to seconds. Two renames within the same second therefore aim at the
			// same name.
			String dateSuffix = new SimpleDateFormat("___yyyy-MM-dd'T'HHmmss").format(new Date());
			File oldOutput = new File(outputFolder.getAbsolutePath() + dateSuffix);
			sysConfig.getLogger().outlnWithTimeStamp("Der Ordner \"" + outputFolder.getName() + "\" existiert bereits und wird umbenannt in \"" + oldOutput.getName() + "\"");
			outputFolder.renameTo(oldOutput);
			// The boolean result of renameTo is not used. Success is judged by whether the
			// original path is gone, and if it still exists the run stops with RenameFolderFailed.
			if (new File(outputPath).exists()) {
				throw new InternalException(ErrorsFromDB.Datenpruefprogramm.RenameFolderFailed.createInstance(outputFolder.getName()));
			}
		}
	}
	
}
