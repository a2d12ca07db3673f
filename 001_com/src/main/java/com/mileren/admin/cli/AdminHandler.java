/*
 * Dispatches "admin <command> [options]" lines: the first token is dropped, the second selects a
 * sub-handler from a static map, and the remaining tokens are passed on to that handler. The
 * static block registers the handlers and loads logging configuration once, when the class loads.
 */
package com.mileren.admin.cli;

import com.mileren.admin.cli.multicast.MulticastTest;
import com.torvelio.support.LogConfigLoader;

import java.io.BufferedReader;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class AdminHandler implements GS.OptionHandler , Constants {
	
	public static final String OPERATION_NAME = "admin";
	
    public static final String urlArgPrefix = "gs.space.url.arg.";
	
	public boolean enabled = true;
	
	

	/**
	 * Sub-command handlers, keyed by command name.
	 */
	private static Map handlers = new HashMap();

	static {
        handlers.put("userAdmin", new UserAdministrator());
        handlers.put("multicastTest", new MulticastTest());
				
		LogConfigLoader.getInstance();	
	}
	
	private String separator;
	
	
	
	public AdminHandler() {
		this.separator = "-------------------------------------------------------------------";
	}

	
	


	public String process(String commandLine, BufferedReader in) {
		StringTokenizer st = new StringTokenizer(commandLine);
		
		// The first token is the operation name itself and is discarded; an empty line throws
		// NoSuchElementException here.
		String operation = st.nextToken();
		
		if (!st.hasMoreTokens()) {
			return getUsage();
		}
						
		operation = st.nextToken();

		GS.OptionHandler handler = (GS.OptionHandler)handlers.get(operation);
		
		if (handler == null) {
			System.out.println("Unknown option : " + operation);
			return getUsage();
		}

		// Tokens are re-joined with single spaces and a trailing one, e.g. "admin userAdmin -h"
		// passes "-h ".
		String cmd = "";
		while (st.hasMoreTokens()) {
			cmd+= st.nextToken()+" ";
		}
		return handler.process(cmd, in);
	}
	
	
	/**
	 * The command names listed here must match the keys registered in the static block.
	 */
	public String getUsage() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("usage: " + OPERATION_NAME+" command [options]\n");
		sb.append("\nAvailable commands (select a single command):");
		sb.append("\n\t");
        sb.append("userAdmin");
        sb.append(" | ");
        sb.append("multicastTest");
        sb.append("\noptions:");		
		sb.append("\n\t-h/-help");
		
		return sb.toString();
	}
}
