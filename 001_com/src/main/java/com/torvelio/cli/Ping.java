/*
 * Parses ping options and hands them to PingCommand, passing the first two arguments as its
 * constructor values. Fewer than two arguments are allowed only with -url; otherwise usage is
 * printed and the process exits with status 1.
 */
package com.torvelio.cli;

import com.torvelio.support.OptionParser;
import com.torvelio.support.PingCommand;

import java.io.PrintWriter;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Ping
{
    private static Logger logger = Logger.getLogger("com.mileren.admin");

    public static void main(String p[])
    {
        OptionParser parser = new OptionParser("i,s,t,h,l,read,take,r,g,x,ft,url");
        Map options = parser.parse(p);
        try
        {
        	if ( p.length < 2 && !options.containsKey("url") ) {
        		new PingCommand().usage(new PrintWriter(System.out));
                System.exit(1);
        	} else {
	            // With -url alone the second argument may be missing, so null is passed in its
	            // place.
	            new PingCommand(p[0], p.length > 1 ? p[1] : null).execute(options, new PrintWriter(
	                System.out));
	            System.exit(0);
        	}
        }
        catch (CommandException e)
        {
        	// On CommandException, main logs it and exits with status 1.
        	logger.log(Level.SEVERE,e.toString(), e);
        	System.exit(1);
        }
       
    }
}
