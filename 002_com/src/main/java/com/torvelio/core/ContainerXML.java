/*
 * Rewrites the administrator name and password of one container configuration file in place.
 * setAdmin resolves the file, checks that it exists and that its text contains an admin tag, then
 * edits the two values through TextFileEditor and saves. readFile only serves that presence check.
 */
package com.torvelio.core;

import com.torvelio.support.ContainerSchemaHelper;
import com.torvelio.support.MileRenHome;
import com.torvelio.support.TextFileEditor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Changes values in the configuration of a container: in its configuration file
 * (&lt;home&gt;/config/&lt;name&gt;-config.xml) or in a container schema
 * (&lt;home&gt;/config/schemas/&lt;name&gt;-container-schema.xml), the files a container reads when it
 * starts.
 */
public class ContainerXML
{
	/** Element of the container configuration that holds the administrator account. */
	private static final String ADMIN_ELEMENT = "com.torvelio.core.container.admin";

	private ContainerXML()
	{
	}

	/**
	 * Writes the administrator account into the container configuration: the elements
	 * &lt;admin&gt;&lt;name/&gt;&lt;password/&gt;&lt;/admin&gt; under &lt;container&gt;, which the file
	 * must contain.
	 *
	 * @param isSchema      true: name is a container schema; false: name is a container, whose
	 *                      configuration file is changed
	 * @param name          name of the container schema or of the container
	 * @param adminName     administrator user name
	 * @param adminPassword administrator password, encrypted
	 * @throws IOException when the file does not exist or has no admin element
	 */
	public static void setAdmin(boolean isSchema, String name, String adminName, String adminPassword)
			throws IOException
	{
		// A schema path comes from ContainerSchemaHelper; a container's file is built from the
		// home directory, so name demo gives config/demo-config.xml under home.
		File file = new File(isSchema ? ContainerSchemaHelper.getSchemaPath(name)
				: MileRenHome.getHomeDir() + File.separator + "config" + File.separator + name + "-config.xml");
		if (!file.isFile())
			throw new IOException("Container configuration " + file + " does not exist.");
		// A plain substring search over the whole file text: any occurrence of the admin tag
		// passes, and nothing is changed when it is absent.
		if (readFile(file).indexOf("<admin>") == -1)
			throw new IOException("Container configuration " + file + " has no <admin> element.");

		// Both replacements are made in the editor before the single save, so the file is written
		// once with both values.
		TextFileEditor editor = new TextFileEditor(file.getPath());
		editor.replaceXmlElement(ADMIN_ELEMENT + ".name", adminName);
		editor.replaceXmlElement(ADMIN_ELEMENT + ".password", adminPassword);
		editor.save();
	}

	private static String readFile(File file) throws IOException
	{
		StringBuffer content = new StringBuffer();
		// Uses the platform default charset, and the finally block closes the reader even when a
		// read fails.
		Reader reader = new InputStreamReader(new FileInputStream(file));
		try
		{
			char[] buffer = new char[4096];
			int read;
			while ((read = reader.read(buffer)) != -1)
				content.append(buffer, 0, read);
		}
		finally
		{
			reader.close();
		}
		return content.toString();
	}
}
