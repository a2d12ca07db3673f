/*
 * Accepts every directory, so the chooser can still browse, and every file whose name ends in .xml
 * in any letter case, such as CONFIG.XML.
 */
package com.torvelio.tools.spacebrowser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing directories and XML files, with the given description.
 */
public class XMLFileFilter extends FileFilter
{
	private final String description;

	public XMLFileFilter(String description)
	{
		this.description = description;
	}

	public boolean accept(File f)
	{
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".xml");
	}

	public String getDescription()
	{
		return description;
	}
}
