package com.torvelio.cli;

import com.torvelio.support.MileRenHome;
import com.torvelio.support.TextFileEditor;

import java.io.File;
import java.io.IOException;

public class CreateContainer
{

	/**
	 * Copies the configuration files of a container under a new container name.
	 * @param fromContainerName name of the existing container
	 * @param toContainerName name of the container to create
	 * @throws IOException if the source container files are missing or cannot be copied
	 */
	public static void copyContainer(String fromContainerName, String toContainerName)
		throws IOException
	{
		// For container "a", the files are <home>/config/a-config.xml and
		// <home>/config/a-server.xml.
		String mileRenHome = MileRenHome.getHomeDir();
		
		String configDir = mileRenHome + File.separator + "config";
		File fromContainer_Config = new File(configDir + File.separator + fromContainerName + "-config.xml");
		File fromContainer_Server = new File(configDir + File.separator + fromContainerName + "-server.xml");
		
		// Throws only when both files are missing. If just one exists, that one is copied.
		if (!fromContainer_Config.exists() && !fromContainer_Server.exists())
			throw new IOException(fromContainerName + " container not found.");
		
		String config = configDir + File.separator + toContainerName + "-config.xml";
		String server = configDir + File.separator + toContainerName + "-server.xml";
		TextFileEditor in;
		if (fromContainer_Config.exists())
		{
			TextFileEditor.copyFile(fromContainer_Config.getPath(), config);
			in = new TextFileEditor(config);
			// Occurrences of the source name in the copied text are replaced, so the new files refer
			// to the new container.
			in.replaceAll(fromContainerName, toContainerName);
			in.save();
		}
		
		if (fromContainer_Server.exists())
		{
			TextFileEditor.copyFile(fromContainer_Server.getPath(), server);
			in = new TextFileEditor(server);
			in.replaceAll(fromContainerName, toContainerName);
			in.save();
		}
		
	}
	
	public static void main(String[] args) throws IOException
	{
		if (args.length < 2)
		{
			System.out.println("Usage: CreateContainer <source container> <target container>");
			System.exit(1);
		}
		// An IOException from copyContainer propagates out of main.
		copyContainer(args[0], args[1]);
		System.out.println(args[1]	+ " container created successfully.");
	}
	
}
