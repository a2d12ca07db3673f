/*
 * Command-line tool that shuts down one named container. main checks that a container name was
 * given, parses the -h, -l, -g and -r options and hands the resulting map to execute. execute
 * builds a space URL from the name and the options, looks the container up through SpaceFinder and
 * calls shutdown on it. Any exception on that path reaches main as a CommandException whose
 * message is the full stack trace text, and main logs it.
 */
package com.torvelio.cli;

import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.support.OptionParser;
import com.torvelio.support.SpaceUrlBuilder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ShutDownContainer
	implements ICommand
{
	/**
	 * Set only by the one-argument constructor; the no-argument instance that main builds to print
	 * usage leaves it null.
	 */
	private String containerName;
	private static Logger logger = Logger.getLogger("com.mileren.admin");
	
	/**
	 * Option key checked in execute, and also the first name in the option list handed to
	 * OptionParser in main.
	 */
	private final static String helpOption   = "h";
	
	public ShutDownContainer() {}
	
	public ShutDownContainer(String containerName)
	{
		this.containerName = containerName;
	}

	public void usage(PrintWriter out)
	{
		
		System.out.println("\n*****************************************************\n");
		System.out.println("Usage: com.torvelio.cli.ShutDownContainer [container name]");
		System.out.println(" options:");
		System.out.println(" -h    prints help");
		System.out.println(" -l    lookup service hostname");
		System.out.println(" -r    RMI registry hostname");
		System.out.println(" -g    lookup groups");
		System.out.println(" Usage example with Lookup: com.torvelio.cli.ShutDownContainer [container name] -l lookuphost -g group1 group2 or \n"
				+ "Usage example with RMI registry: com.torvelio.cli.ShutDownContainer [container name] -r rmiRegistryHost ");

		System.out.println("\n*****************************************************\n");
		
		
		
		
	}

	public void execute(Map optionsMap, PrintWriter out)
		throws CommandException
	{
		// Print help message if requested
		if (optionsMap.containsKey(helpOption))
		{
			usage(out);
			return;
		}

		//	perform the container shutdown	
		try
		{	
				  String spaceURL = SpaceUrlBuilder.buildUrl(containerName, optionsMap);
			      IJSpaceContainer container = (IJSpaceContainer) SpaceFinder.find(spaceURL);
				
				// A missing container ends the JVM here with status -1, so no CommandException is
				// raised and the catch in main never runs.
				if( container==null ) // container is not found
				{
					System.out.println(containerName + " container is not found.");
					System.exit(-1);
				}
				
				System.out.println("Started to shutdown <" + containerName + "> container...");
				container.shutdown();
				System.out.println("The <" + containerName + "> container has been shutdown successfully.");
			
		}//try
		catch (Exception e)
		{
			// Every failure, including a failed cast or a failed shutdown call, is rethrown as a
			// CommandException carrying the printed stack trace as text.
			throw new CommandException(toStackTraceWriter(e).toString());
		}
	}
	
	private static StringWriter toStackTraceWriter(Exception e)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		// Flushes so that every printed trace line is in the StringWriter before its text is read.
		pw.flush();
		return sw;
	}
	
	// main method
	public static void main(String args[])
	{
		OptionParser parser =  new OptionParser(helpOption + ",l,g,r");
	
		try
		{
			// The container name is positional and required; with none given, usage is printed and
			// the process exits with status 1 before any option parsing.
			if( args.length <1 )
			{
		    	new ShutDownContainer().usage(new PrintWriter(System.out));
		    	System.exit(1);
			}
			
		     // create command
			new ShutDownContainer(args[0]).execute(parser.parse(args), new PrintWriter(System.out));
			
		}//try
		catch (CommandException e)
		{
			logger.log( Level.SEVERE,e.toString(),e );
		}
	}
	
	
}
