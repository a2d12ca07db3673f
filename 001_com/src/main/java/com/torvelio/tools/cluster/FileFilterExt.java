/*
 * Swing file chooser filter that accepts every directory, so the user can browse into it, and each
 * file whose lower-cased name ends with a dot plus the lower-cased extension.
 */
package com.torvelio.tools.cluster;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing directories and the files with the given extension (without the
 * dot, any letter case).
 */
public class FileFilterExt extends FileFilter
{
	private final String extension;
	private final String description;

	public FileFilterExt(String extension, String description)
	{
		this.extension = "." + extension.toLowerCase();
		this.description = description;
	}

	public boolean accept(File f)
	{
		return f.isDirectory() || f.getName().toLowerCase().endsWith(extension);
	}

	public String getDescription()
	{
		return description;
	}
}
