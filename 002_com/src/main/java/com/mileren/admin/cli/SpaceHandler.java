/*
 * Dispatches a "space" command line to the sub-command handler named by its second word, passing
 * the remaining words on as that handler's argument string. Handlers are built once when the class
 * loads and kept in a static map shared by all instances. Each sub-command object, and any state
 * it caches between calls, therefore lives for the whole run.
 */
package com.mileren.admin.cli;

import com.torvelio.support.LogConfigLoader;


import java.io.BufferedReader;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;

public class SpaceHandler implements GS.OptionHandler, Constants
{
    public static final String OPERATION_NAME = "space";
	static final String SPACE_PROPERTY_PREFIX = "gs.space.url.arg.";
	boolean isDebug = true;
	
	/**
	 * Keys are the sub-command words the user types; getUsage lists them by hand, so a new entry
	 * also needs a matching line there.
	 */
	private static Map<String, GS.OptionHandler> handlresMap = new HashMap<String, GS.OptionHandler>();

	static {
		handlresMap.put("config", new SpaceConfiguration());
		handlresMap.put("list", new ListSpaces());
		handlresMap.put("clean", new CleanSpace());		
		handlresMap.put("create", new CreateSpace());		
		handlresMap.put("destroy", new DestroySpace());
		handlresMap.put("ping", new Ping());
		handlresMap.put("restart", new RestartSpace());
		handlresMap.put("start", new StartSpace());
		handlresMap.put("stop", new StopSpace());
		handlresMap.put("list", new ListSpaces());
		handlresMap.put("copy", new CopySpace());
		handlresMap.put(SpaceSQL.OPERATION_NAME, new SpaceSQL());
		handlresMap.put("cluster-members", new ClusterMembers());
		handlresMap.put("shutdownContainer", new ShutDownContainer());
		LogConfigLoader.getInstance();
	}

	protected static final Logger _logger = Logger.getLogger("com.mileren.admin.cli");

	private String sep = "-------------------------------------------------------------------";

	/**
	 * input must hold at least one token, the command word itself, or nextToken throws
	 * NoSuchElementException. The remaining tokens are re-joined with one space after each. For
	 * example, "space sql -url u -query select  *" dispatches to "sql" with "-url u -query select
	 * * ", so runs of whitespace inside an argument collapse to one space.
	 */
	public String process(String input, BufferedReader br)
	{
		StringTokenizer tok = new StringTokenizer(input);

		//remove space command
		tok.nextToken();
		if (!tok.hasMoreTokens())
			return getUsage();
		
		String value = tok.nextToken();

		GS.OptionHandler handler = handlresMap.get(value);

		if (handler == null)
		{
			System.out.println("Unknown option : " + value);

			return getUsage();
		}

		String args = "";

		while (tok.hasMoreTokens())
			args = args + tok.nextToken() + " ";

		return handler.process(args, br);
	}

	/**
	 * Text listing the sub-commands, kept by hand in step with the keys of handlresMap.
	 */
	public String getUsage()
	{
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("usage: space command [options]\n");
		strBuffer.append("\nAvailable commands (select a single command):");
		strBuffer.append("\n\t");
		strBuffer.append("clean | ");
		strBuffer.append("config | ");
		strBuffer.append("create | ");
		strBuffer.append("destroy");
		strBuffer.append("\n\t");
		strBuffer.append("list | ");
		strBuffer.append("ping | ");
		strBuffer.append("restart | ");
		strBuffer.append("start");
		strBuffer.append("\n\t");
		strBuffer.append("stop | ");
		strBuffer.append("copy | ");
		strBuffer.append(SpaceSQL.OPERATION_NAME + " | ");
		strBuffer.append("shutdownContainer");
		strBuffer.append("\n\t");
		strBuffer.append("cluster-members");
		strBuffer.append("\n");
		strBuffer.append("options:");
		strBuffer.append("\n\t-h/-help");
		return strBuffer.toString();
	}      
}
