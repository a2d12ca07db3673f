/*
 * Command-line tool that copies every entry from a source space into a destination space, and with
 * -move then cleans the source. main reads the two URLs from the first two arguments, parses the
 * options and calls execute. execute installs an RMI security manager if none is set, looks up
 * both spaces, and asks the destination's admin to pull a copy from the source URL. If a
 * SecurityException escapes, execute retries once after setting security contexts, read from the
 * console with -l or taken from the u1/p1 and u2/p2 options. Failures become a CommandException,
 * which main logs before exiting 0.
 */
package com.torvelio.cli;

import com.torvelio.core.IJSpace;
import com.torvelio.core.SecurityContext;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.support.OptionParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This command line interface program copies the content of a source space to a destination space <code>spaceCopy()<code>
 * 
 */
public class CopySpace implements ICommand
{
    /**
     * The source URL is used twice: to look up the source space and as the argument the
     * destination admin copies from, so setUrls must run before execute.
     */
    private String sourceUrl;
    private String destinationUrl;
    /**
     * Kept as a field so the SecurityException handler in execute can read the login options; it
     * is assigned first inside the try so it is set before anything there can throw.
     */
    private Map options;

    /** logs error messages */
    private static Logger LOGGER = Logger.getLogger("com.mileren.admin");

    /**
     * Option keys, matching the names given to OptionParser in main; u1/p1 are for the source
     * space and u2/p2 for the destination.
     */
    static private final String LOGIN_KEY = "l";
    private static final String HELP_KEY = "h";
    private static final String USER1_KEY = "u1";
    private static final String USER2_KEY = "u2";
    private static final String PASS1_KEY = "p1";
    private static final String PASS2_KEY = "p2";
    private static final String MOVE_KEY = "move";

	/*
	 *Constructor 
	 */ 
    public CopySpace()
    {
                
    }
    
    public void setUrls(String sourceUrl, String destinationUrl)
    {
        this.sourceUrl = sourceUrl;
        this.destinationUrl = destinationUrl;
    }

    public void execute(Map options, PrintWriter writer) throws CommandException
    {
        IJSpace sourceSpace = null;
        IJSpace destinationSpace = null;

        // A -h option only prints usage and returns before any lookup is tried.
        if(options.containsKey(HELP_KEY))
        {
            usage(writer);
            return;
        }

        try 
        {
            /** assign options */
            this.options = options;
            // Installs the RMI security manager only when the JVM has none, so an existing manager
            // is left in place.
            if (System.getSecurityManager() == null) {
                System.setSecurityManager (new RMISecurityManager());
            }       
            
            System.out.println ("Look up for " + sourceUrl);
            /** Lookup registered space name */
            sourceSpace = (IJSpace) SpaceFinder.find(sourceUrl);

            /** if space not found */
            if (sourceSpace == null)
            {
                System.out.println (sourceUrl + " space not found!\nProgramm terminated.\n");
                // A missing source or destination space ends the process with exit code 1 instead
                // of throwing.
                System.exit(1);
            }
            
            System.out.println ("Look up for " + destinationUrl);
            /** Lookup registered space name */
            destinationSpace = (IJSpace) SpaceFinder.find(destinationUrl);

            /** if space not found */
            if (destinationSpace == null)
            {
                System.out.println (destinationUrl + " space not found!\nProgramm terminated.\n");
                System.exit(1);
            }

            // The copy is done by the destination side, which pulls from sourceUrl; the source
            // proxy is not used for it.
            copyObjects(destinationSpace);
            
            /** Deleting all objects from source space */
            if(options.containsKey(MOVE_KEY))
            	sourceSpace.clean();
        }
        
        /** if exception occurs try to authenticate */
        catch(SecurityException se)
        {            
            // Login paths are tried in order: -l, then u1/p1, then u2/p2. Only the first match
            // runs. It copies once more and returns, and a failure is logged and thrown as a
            // CommandException. Each path repeats the -move clean.
            if (this.options.containsKey(LOGIN_KEY)) 
            {
                try 
                {
                    // Only secured spaces get a security context; an unsecured space is used as it
                    // is.
                    if (sourceSpace.isSecured()) 
                        login(sourceSpace);
                    if (destinationSpace.isSecured()) 
                        login(destinationSpace);
                    // The copy is tried a second time, now with the security contexts in place.
                    copyObjects(destinationSpace);
                    if(this.options.containsKey(MOVE_KEY))
                        sourceSpace.clean();
                }
                catch(Exception ex)
                {
                    LOGGER.log(Level.SEVERE,se.toString(),ex);
                    throw new CommandException(ex.toString(), ex);
                }
                return;
            }
            // In this branch the destination still takes its credentials from the u2/p2 keys, not
            // from u1/p1.
            if (this.options.containsKey(USER1_KEY) && this.options.containsKey(PASS1_KEY))
            {
                try 
                {
                    if (sourceSpace.isSecured()) 
                        authenticate (sourceSpace, (String)this.options.get(USER1_KEY), (String)this.options.get(PASS1_KEY)); 
                    if (destinationSpace.isSecured()) 
                        authenticate (destinationSpace, (String)this.options.get(USER2_KEY), (String)this.options.get(PASS2_KEY));
                    copyObjects(destinationSpace);                  
                    if(this.options.containsKey(MOVE_KEY))
                        sourceSpace.clean();
                }
                catch(Exception ex)
                {
                    LOGGER.log(Level.SEVERE,ex.toString(),ex);                    
                    throw new CommandException(ex.toString(), ex);
                }    
                return;
            }

            // Reached only when the u1/p1 pair is not both present; the source is still given the
            // u1/p1 values.
            if (this.options.containsKey (USER2_KEY) && this.options.containsKey(PASS2_KEY))
            {
                try 
                {
                    if (sourceSpace.isSecured()) 
                        authenticate (sourceSpace, (String)this.options.get(USER1_KEY), (String)this.options.get(PASS1_KEY));
                    if (destinationSpace.isSecured()) 
                        authenticate (destinationSpace, (String)this.options.get(USER2_KEY), (String)this.options.get(PASS2_KEY));
                    copyObjects(destinationSpace);                  
                    if(this.options.containsKey(MOVE_KEY))
                        sourceSpace.clean();
                }
                catch(Exception ex)
                {
                    LOGGER.log(Level.SEVERE,ex.toString(),ex);                    
                    throw new CommandException(ex.toString(), ex);
                }    
                return;
            }            
            /** if exception occurs print error on standard error output */
            LOGGER.log(Level.SEVERE,se.toString(),se);
            // With none of the login options present, the original SecurityException is logged and
            // rethrown as a CommandException.
            throw new CommandException(se.toString(), se);
        }        
        /** if exception occurs print error on standard error output */
        catch(Exception e)
        {
            // Any other failure, including RemoteException from lookup or copy, is logged and
            // wrapped without a retry.
            LOGGER.log(Level.SEVERE,e.toString(),e);
            throw new CommandException(e.toString(), e);
        }
    }    
   
    /** 
     * copies all objects of the source space into the specified space 
     */
    public void copyObjects(IJSpace destinationSpace) throws SecurityException, RemoteException
    {
        // The destination admin must be an IRemoteJSpaceAdmin for the cast to succeed.
        IRemoteJSpaceAdmin admin = (IRemoteJSpaceAdmin)destinationSpace.getAdmin();
	
        // The printed count is whatever spaceCopy returns for the copy from sourceUrl.
        System.out.println("Loaded objects: " + admin.spaceCopy(sourceUrl, null, false, 1000));
    }

    /** authenticate specified space reading user name and password from standard input in run-time */
    public void login(IJSpace space) throws SecurityException, Exception
    {        
        String userName = null;        
        String password = null;    
        String framework = null;
        String mechanism = null;        

        // Reads the credentials line by line from standard input; readLine gives null at end of
        // input, and that value is passed on as it is.
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));        
        
        System.out.println ("\nLogin to " + space.getName());
        System.out.println("User name: ");

        userName = in.readLine();
        System.out.println("Password: ");

        password = in.readLine();                

        // The context is set on the given space proxy before copyObjects runs again.
        space.setSecurityContext(new SecurityContext(userName, password));
        System.out.println ("OK.");  
    }

    /** authenticate specified space with specified user name and password */
    public void authenticate(IJSpace space , String userName, String password) throws SecurityException, Exception
    {
        // Same effect as login, but with credentials taken from the command line instead of the
        // console.
        space.setSecurityContext(new SecurityContext(userName, password));
    }
    
    /** Prints instructions for the user. */
    public void usage(PrintWriter writer)
    {
        System.out.println("\n*****************************************************\n");
        System.out.println("Usage: com.torvelio.cli.CopySpace [source-space-url] [destination-space-url] <options>");
        System.out.println(" options:");
        System.out.println(" -h  (help)     This help");
        System.out.println(" -l  (login)    Enter user name and password for secure space in run-time mode");
        System.out.println(" -u1 (user1)    Set user name for source secure space");
        System.out.println(" -p1 (pass1)    Set password for source secure space");
        System.out.println(" -u2 (user2)    Set user name for source destination space");
        System.out.println(" -p2 (pass2)    Set password for source destination secure space");
        System.out.println(" Usage example : com.torvelio.cli.CopySpace [source-space-url] [destination-space-url] -l");
        System.out.println(" Usage example : com.torvelio.cli.CopySpace [source-space-url] [destination-space-url] -u1 USER1 -p1 PASS1");
        System.out.println(" Usage example : com.torvelio.cli.CopySpace [source-space-url] [destination-space-url] -u1 USER1 -p1 PASS1 -u2 USER2 -p2 PASS2");
        System.out.println("\n*****************************************************\n");        
    }
    
    //*************************************** ENTRY POINT ********************************************//
    public static void main (String[] args)
    {

        // Options can be more than one letter, such as u1 or move.
        OptionParser optionParser = new OptionParser ("h,l,u1,u2,p1,p2,move");
        
        try
        {
        	final CopySpace cliOps = new CopySpace();
            // With fewer than two arguments, usage is printed and the process exits with 1.
            if (args.length < 2)
            {
            	cliOps.usage(new PrintWriter (System.out));
            	System.exit(1); // exit from java program
            }
	            
            cliOps.setUrls(args[0], args[1]); //source and destination urls
            
            final Map mapOptions = optionParser.parse(args);
	            
            cliOps.execute(mapOptions, new PrintWriter (System.out));
        }            
        catch (Exception ex)
        {
            // Exceptions, including CommandException from execute, are only logged, so the exit
            // code below is 0 even on failure.
            LOGGER.log(Level.SEVERE,ex.toString(),ex);
        }    

        System.exit(0);  // exit from java program
    }
}
