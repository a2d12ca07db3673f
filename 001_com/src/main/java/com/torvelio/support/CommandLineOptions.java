/*
 * Parses arguments of the form -name value into a map from option name to value, throwing
 * IllegalArgumentException for any name isValidOption rejects.
 */
package com.torvelio.support;

import java.util.HashMap;
import java.util.Map;

public class CommandLineOptions
{
	private final String validOptions;

	public CommandLineOptions(String validOptions)
	{
		this.validOptions = validOptions;
	}

	public Map parse(String[] args) throws IllegalArgumentException
	{
		Map options = new HashMap();
		for (int i = 0; i < args.length; i++)
		{
			String arg = args[i];

			if (arg.startsWith("-"))
			{
				String opt = arg.substring(1);
				if (!isValidOption(opt))
					throw new IllegalArgumentException("Invalid option : -" + opt + ". use -h for help.");

				// The value joins every following argument up to the next one starting with "-",
				// separated by single spaces; "-n a b -x" maps n to "a b" and x to "". A repeated
				// option keeps its last value.
				String value = readValue(args, i);
				options.put(opt, value);
			}
		}	
		
		return options;
	}

	private String readValue(String[] args, int startIndex)
	{
		StringBuffer sb = new StringBuffer();
			
		for (int i = startIndex + 1; i < args.length && !args[i].startsWith("-"); i++)
		{
			sb.append(args[i]);
			sb.append(' ');
		}
		
		return sb.toString().trim();
	}

	public boolean isValidOption(String opt)
	{
		// A name passes when it occurs anywhere in validOptions; with "hnp", both "n" and "np"
		// pass.
		if (validOptions.indexOf(opt) == -1)
			return false;			
		
		return true;
	}

}
