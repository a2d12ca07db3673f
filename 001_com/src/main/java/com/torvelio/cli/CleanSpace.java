/*
 * Command-line tool that finds a space by container and space name and empties it. It either
 * clears all entries with clean(), or, with -t, removes only entries matching a class template
 * through clear(). main parses the options and builds a CleanSpace from the first two arguments.
 * execute then builds the space URL from those names and the options, looks the space up and runs
 * the chosen removal. Any exception inside execute becomes a CommandException that carries the
 * whole stack trace as text; main logs it and exits with -1, and otherwise exits with 0.
 */
package com.torvelio.cli;

import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.client.BasicTypeInfo;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.support.SpaceUrlBuilder;
import com.torvelio.support.OptionParser;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This command line interface program cleans external space <code>clean()<code>
 * 
 */
public class CleanSpace implements ICommand
{
    /**
     * Set only by the two-argument constructor and used with spaceName to build the lookup URL, so
     * on a no-arg instance both stay null.
     */
    private String containerName;
    private String spaceName;
    
    /**
     * Option keys, matching the letters given to OptionParser in main.
     */
    private static final String HELP_KEY = "h";
    private static final String CLASS_TEMPLATE_KEY = "t";

    /** constructor */
    public CleanSpace() {}


    /** 
     * @param containerName container name
     * @param spaceName space name
     */
    public CleanSpace(String containerName, String spaceName)
    {
    	this.containerName = containerName;
        this.spaceName = spaceName;        
    }
    
    
    /**
     * Prints instructions for the user.
     */
    public void usage(PrintWriter writer)
    {
        System.out.println("\n*****************************************************\n");
        System.out.println("Usage: com.torvelio.cli.CleanSpace [container name] [space name]");
        System.out.println(" options:");
        System.out.println(" -h    prints help");
        System.out.println(" -l    lookup service hostname");
        System.out.println(" -r    RMI registry hostname");
        System.out.println(" -g    lookup groups");
        System.out.println(" -t    class template");
        System.out.println(" Usage example with Lookup: com.torvelio.cli.CleanSpace [container name] [space name] " +
                        "-l lookuphost -g group1 group2 or \nUsage example with RMI registry: com.torvelio.cli.CleanSpace [container name] [space name] -r rmiRegistryHost -t className");
        System.out.println("\n*****************************************************\n");        
    }

    /**
     * A -h option only prints usage and returns before any lookup is tried.
     */
    public void execute(Map options, PrintWriter writer) throws CommandException
    {
        if(options.containsKey(HELP_KEY))
        {
            usage(writer);
            return;
        }
        
        try 
        {

            /** Lookup registered space name */
            IJSpace space = (IJSpace) SpaceFinder.find(SpaceUrlBuilder.buildUrl(containerName, spaceName, options));
            
            /** if space not found */
            if (space == null)
            {
                // A missing space ends the whole process with -1 here rather than throwing a
                // CommandException.
                System.out.println (spaceName + " space is not found.");
                System.exit(-1);
            }

             System.out.println ("Started to clean <" + spaceName + "> space in <" + containerName + "> container...");
             
            // With -t the space is cleared only of entries matching a template built from the
            // named class; without it, every entry is cleaned.
            if(options.containsKey(CLASS_TEMPLATE_KEY))
            {
            	space.clear(createTemplateEntry((String)options.get(CLASS_TEMPLATE_KEY), space), null);
            }
            else
            	space.clean();
            
            System.out.println ("The <" + spaceName + "> space cleaned successfully.");
        }
        catch(Exception e)
        {
            // The exception message is the full printed stack trace, not just e.toString().
            throw new CommandException(stackTraceToWriter(e).toString());
        }
    }

    /**
     * Renders the stack trace into a string; the flush pushes anything buffered in the PrintWriter
     * into the StringWriter before it is returned.
     */
    static private StringWriter stackTraceToWriter(Exception e){
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();
        return sw;
    }

    /**
     * Builds a match-all template for className: one null value for each field, plus the field
     * names and types read from the space admin, which must be an IRemoteJSpaceAdmin. For a class
     * with 3 fields the values are Object[3] of nulls. A null or blank name returns null.
     */
    private ExternalEntry createTemplateEntry(String className, IJSpace space) throws RemoteException {
		ExternalEntry entry = null;

		if( (className != null) && (className.trim().length()>0) ){
			BasicTypeInfo typeInfo = ((IRemoteJSpaceAdmin)space.getAdmin()).getClassTypeInfo(className);
			String[] fieldsNames  	= typeInfo.getFieldsNames();
			int fieldsLength		= fieldsNames.length;

			// Create an entry with the same number of fields as the class, but with no values
			entry = new ExternalEntry(className, new Object[fieldsLength]);
			entry.m_FieldsNames	= fieldsNames;
			entry.m_FieldsTypes	= typeInfo.getFieldsTypes();
		}
		return entry;
	}

	
    private static Logger LOGGER = Logger.getLogger("com.mileren.admin");
    
    public static void main (String[] args)
    {        
        OptionParser optionParser = new OptionParser ("h,l,g,r,t");
        try
        {
            
            // With fewer than two arguments only usage is printed, and the program still reaches
            // exit code 0.
            if (args.length < 2)
                new CleanSpace().usage(new PrintWriter (System.out));
            else
                new CleanSpace(args[0], args[1]).execute(optionParser.parse(args), new PrintWriter (System.out));
        }            
        catch (CommandException ex)
        {
            LOGGER.log(Level.SEVERE,ex.toString(),ex);
            System.exit(-1);
        }    

        // Exits with 0 only when no CommandException has been raised.
        System.exit(0);  // exit from java program
    }

}
