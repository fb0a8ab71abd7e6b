package org.lanrino.pruefprogramm.common;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the files to check and builds the paths of the output.
 */
public class FileFunctions {

	/**
	 * A path naming a file yields that file alone; a folder yields its ".xml" files.
	 */
	public static List<File> getInputFiles(File input, boolean recursive) {
		if (input.isFile()) {
			return Arrays.asList(input);
		}
		return getFiles(input, recursive, "xml");
	}

	/**
	 * Files of the folder whose name ends in "." + extension, ignoring case, sorted by name. A
	 * missing folder yields an empty list.
	 */
	public static List<File> getFiles(File folder, boolean recursive, String extension) {
		List<File> files = new ArrayList<File>();
		File[] children = folder.listFiles();
		if (children == null) {
			return files;
		}
		Arrays.sort(children);
		for (File child : children) {
			if (child.isDirectory()) {
				if (recursive) {
					files.addAll(getFiles(child, recursive, extension));
				}
			} else if (child.getName().toLowerCase().endsWith("." + extension.toLowerCase())) {
				files.add(child);
			}
		}
		return files;
	}

	/**
	 * The folder that holds index.html and the HTML reports.
	 */
	public static File getHtmlProtocolLocation(File outputFolder) {
		return new File(outputFolder, "html");
	}

	/**
	 * The path of file relative to base, climbing with ".." where needed, and "" for the same
	 * path. Where no relative path exists, as for another drive, the absolute path is returned.
	 */
	public static String getRelativePath(File base, File file) {
		try {
			return base.getAbsoluteFile().toPath().normalize().relativize(file.getAbsoluteFile().toPath().normalize()).toString();
		} catch (IllegalArgumentException e) {
			return file.getAbsolutePath();
		}
	}
}
