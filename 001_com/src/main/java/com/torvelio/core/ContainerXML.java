package com.torvelio.core;

import com.torvelio.kernel.ResourceLoader;
import com.torvelio.support.TextFileEditor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Changes values in a container schema file (config/schemas/&lt;name&gt;-container-schema.xml),
 * the file the container reads its configuration from when it starts.
 */
public class ContainerXML
{
	private static final String CONTAINER_SCHEMA_PREFIX = "config/schemas/";
	private static final String CONTAINER_SCHEMA_SUFFIX = "-container-schema.xml";

	/** Element of the container schema that holds the administrator account. */
	private static final String ADMIN_ELEMENT = "com.torvelio.core.container.admin";

	private ContainerXML()
	{
	}

	/**
	 * Writes the administrator account into the container schema: the elements
	 * &lt;admin&gt;&lt;enabled/&gt;&lt;name/&gt;&lt;password/&gt;&lt;/admin&gt; under
	 * &lt;container&gt;, which the schema must contain.
	 *
	 * @param enabled             whether the container asks for the administrator account
	 * @param containerSchemaName name of the container schema, e.g. "default"
	 * @param adminName           administrator user name
	 * @param adminPassword       administrator password, encrypted
	 * @throws IOException when the schema is not a file that can be changed, or has no admin element
	 */
	public static void setAdmin(boolean enabled, String containerSchemaName, String adminName, String adminPassword)
			throws IOException
	{
		File schemaFile = getSchemaFile(containerSchemaName);
		if (readFile(schemaFile).indexOf("<admin>") == -1)
			throw new IOException("Container schema " + schemaFile + " has no <admin> element.");

		TextFileEditor editor = new TextFileEditor(schemaFile.getPath());
		editor.replaceXmlElement(ADMIN_ELEMENT + ".enabled", String.valueOf(enabled));
		editor.replaceXmlElement(ADMIN_ELEMENT + ".name", adminName);
		editor.replaceXmlElement(ADMIN_ELEMENT + ".password", adminPassword);
		editor.save();
	}

	/**
	 * @return the schema file of the container schema; a schema inside a jar cannot be changed
	 */
	private static File getSchemaFile(String containerSchemaName) throws IOException
	{
		String name = CONTAINER_SCHEMA_PREFIX + containerSchemaName + CONTAINER_SCHEMA_SUFFIX;
		URL url = ResourceLoader.getResourceURL(name);
		if (url == null)
			throw new IOException("Container schema " + name + " not found.");
		if (!"file".equals(url.getProtocol()))
			throw new IOException("Container schema " + url + " is not a file and cannot be changed.");
		try
		{
			return new File(url.toURI());
		}
		catch (URISyntaxException e)
		{
			IOException ioe = new IOException("Bad container schema location: " + url);
			ioe.initCause(e);
			throw ioe;
		}
	}

	private static String readFile(File file) throws IOException
	{
		StringBuffer content = new StringBuffer();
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
