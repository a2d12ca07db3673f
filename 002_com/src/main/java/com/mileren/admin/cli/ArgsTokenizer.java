/*
 * Splits a command line on whitespace into arguments and rejoins double-quoted runs into single
 * arguments with their outer quotes removed. The constructor does all the work, and the two
 * accessors then hand the results out in order.
 */
package com.mileren.admin.cli;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class ArgsTokenizer {

	private String[] args;
	private int currentIndex = 0;
	
	public ArgsTokenizer(String input) {
		StringTokenizer stringTokenizer = new StringTokenizer(input);
		int tokenCount = stringTokenizer.countTokens();
		String[] argsArray = new String[tokenCount];
		for (int i = 0; i < tokenCount; i++)
			argsArray[i] = stringTokenizer.nextToken();
		
		ArrayList<String> args = new ArrayList<String>();
		// Example: copy "a b" c gives the tokens copy, "a, b" and c, and the arguments copy, a b
		// and c. Joined pieces get exactly one space between them, so runs of whitespace inside
		// quotes collapse.
		for (int i = 0; i < argsArray.length; i++) {
			if (argsArray[i].length() > 0 && argsArray[i].charAt(0) == '"') {
				if (argsArray[i].length() > 1 && argsArray[i].charAt(argsArray[i].length()-1) == '"') {
					args.add(argsArray[i].substring(1, argsArray[i].length()-1));
					continue;
				}
				StringBuilder sb = new StringBuilder();
				sb.append(argsArray[i].substring(1));
				i++;
				for (; i < argsArray.length; i++) {
					if (argsArray[i].length() > 0 && argsArray[i].charAt(argsArray[i].length()-1) == '"') {
						sb.append(" ").append(argsArray[i].substring(0,argsArray[i].length()-1));
						args.add(sb.toString());
						break;
					}
					sb.append(" ").append(argsArray[i]);
				}
				// If no closing quote was found, the rest of the line becomes one argument.
				if (i == argsArray.length)
					args.add(sb.toString());
			}
			else
				args.add(argsArray[i]);
		}
		this.args = args.toArray(new String[args.size()]); 
	}
	
	public int countTokens() { 
		return args.length;
	}
	
	public String nextToken() { 
		return args[currentIndex++];
	}
}
