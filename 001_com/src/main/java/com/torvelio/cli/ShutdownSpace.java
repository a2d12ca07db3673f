/*
 * Command-line tool that destroys one space inside a named container. main requires a container
 * name and a space name as the first two arguments, parses the -h, -l, -g and -r options and
 * passes the map to execute. execute builds the space URL from both names and the options, finds
 * the space through SpaceFinder and destroys it through its admin object, reporting progress on a
 * single output line. Failures come back to main as a CommandException holding the stack trace
 * text, which main logs.
 */
package com.torvelio.cli;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.support.OptionParser;
import com.torvelio.support.SpaceUrlBuilder;
import com.sun.jini.admin.DestroyAdmin;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ShutdownSpace
implements ICommand
{
    private String containerName;
    private String spaceName;
    private static Logger logger = Logger.getLogger("com.mileren.admin");
    
    private final static String helpOption   = "h";
    /**
     * These option letters are joined with commas in main to form the OptionParser option list,
     * for example "h,l,g,r".
     */
    private final static String rmiOption = "r";
    private final static String lookupOption = "l";
    private final static String groupsOption = "g";
    
    public ShutdownSpace() {}
    
    public ShutdownSpace(String containerName, String spaceName)
    {
        this.containerName = containerName;
        this.spaceName = spaceName;
    }
    
    public void usage(PrintWriter out)
    {
        
        System.out.println("\n*****************************************************\n");
        System.out.println("Usage: com.torvelio.cli.ShutdownSpace [container name] [space name]");
        System.out.println(" options:");
        System.out.println(" -h    prints help");
        System.out.println(" -l    lookup service hostname");
        System.out.println(" -r    RMI registry hostname");
        System.out.println(" -g    lookup groups");
        System.out.println(" Usage example with Lookup: com.torvelio.cli.ShutdownSpace [container name] [space name] -l lookuphost -g group1 group2 or \n"
                + "Usage example with RMI registry: com.torvelio.cli.StopSpace [container name] [space name] -r rmiRegistryHost ");
        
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
        
        //	destroy the space
        try
        {
            
            String spaceURL = SpaceUrlBuilder.buildUrl(containerName, spaceName, optionsMap);
            
            IJSpace space = (IJSpace)SpaceFinder.find(spaceURL);
            
            // When the lookup yields null the process exits with status -1 right away, so execute
            // neither returns nor throws.
            if( space==null ) // space is not found
            {
                System.out.println(containerName + " space is not found.");
                System.exit(-1);
            }
            
            // Printed without a newline so that " successful." or " fail." finishes this same
            // line.
            System.out.print("Destroy <" + spaceName + "> space in <" + containerName + "> container... ");
            // The admin object is cast to the Jini DestroyAdmin interface; if it is of another
            // type, the ClassCastException lands in the catch below.
            DestroyAdmin admin = (DestroyAdmin)space.getAdmin();
            admin.destroy();
            System.out.println(" successful.");
            
            
        }//try
        catch (Exception e)
        {
            // Also printed for failures that happen before the progress line, such as a URL or
            // lookup error, in which case it appears on its own.
            System.out.println(" fail.");
            throw new CommandException(toStackTraceWriter(e).toString());
        }
        
        
    }
    
    private static StringWriter toStackTraceWriter(Exception e)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();
        return sw;
    }
    
    
    // main method
    public static void main(String args[])
    {
        OptionParser parser =  new OptionParser(helpOption
                + "," + lookupOption + "," + groupsOption + "," + rmiOption);
        
        try
        {
            // Both names are positional; fewer than two arguments prints usage and exits with
            // status 1.
            if( args.length <2 )
            {
                new ShutdownSpace().usage(new PrintWriter(System.out));
                System.exit(1);
            }
            
            // create command
            new ShutdownSpace(args[0], args[1]).execute(parser.parse(args), new PrintWriter(System.out));
            
            
        }//try
        catch (CommandException e)
        {
            logger.log( Level.SEVERE,e.toString(),e );
        }
    }
    
    
}
