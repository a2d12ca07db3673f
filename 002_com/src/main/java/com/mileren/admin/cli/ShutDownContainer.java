/*
 * Shuts down a single space container named by a mandatory -url option. process parses the options
 * and returns the usage for help or a missing URL. It then looks the URL up through CLIFinder and
 * calls shutdown only when the result is a container; any other outcome prints a wrong-container
 * message. Progress goes to standard output and unexpected errors are logged.
 */
package com.mileren.admin.cli;

import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.SpaceURLParser;
import com.torvelio.kernel.JSpaceUtilities;

import java.io.BufferedReader;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Shutdown Space Container.
 * Used by Admin Tool container "shutdownContainer" operation.
 * Supports the -url and -h/-help options.
 */
public class ShutDownContainer implements GS.OptionHandler, Constants
{
    /**
     * Logger for failures in process; this class extends nothing, so it declares its own.
     */
    private static Logger _logger = Logger.getLogger("com.mileren.admin.cli");
    private OptionHandler validOptions;
    public static final String OPERATION_NAME = "shutdownContainer";
    
    public ShutDownContainer()
    {
        String[] validOptionsArray =
            {
            "h",
            "help",
            "url"};

        validOptions = new OptionHandler(Formatter.fromArray( validOptionsArray ));
    }
    
    /**
     * Built by hand rather than from base text, and lists only -h/-help and -url.
     */
    public String getUsage()
    {
        StringBuffer usageStrBuffer = new StringBuffer();
        usageStrBuffer.append("\n*****************************************************\n");
        usageStrBuffer.append( "Usage: space " + OPERATION_NAME + " [options]\n");
        usageStrBuffer.append("options:\n");
        usageStrBuffer.append("\t-h/-help    prints help\n");
        usageStrBuffer.append("\t-url    space url, mandatory option\n");
        usageStrBuffer.append("\n*****************************************************\n\n");
        
        return usageStrBuffer.toString();
    }    

    public String process( String input, BufferedReader br)
    {
        try
        {           
            Map<String,String> args = validOptions.getOptions( input );
            
            if( args.containsKey( "h" ) || args.containsKey( "help" ) )
                return getUsage();
            
            String spaceURL = args.get( "url" );
            
            // Unlike the space commands, a missing URL also returns the usage text as the result.
            if( JSpaceUtilities.isEmpty( spaceURL, true ) )
            {            
                CLIUtilities.printMissingParameterMessage( "url" );
                return getUsage();
            }
            
            //parse spaceURL
            SpaceURL finderURL = SpaceURLParser.parseURL( spaceURL );
            
            Object foundObject = null;
            
            IJSpaceContainer conProxy = null;
            
            try
            {
                // The cast sits inside the try, so a found service that is not a container raises
                // ClassCastException and gets the same wrong-container message as a failed lookup.
                foundObject = CLIFinder.find( finderURL, -1 );
                
                conProxy = (IJSpaceContainer)foundObject;
            }
            catch ( Exception e )
            {
                CLIUtilities.printWrongContainerURLMessage( spaceURL );
                
                return "";
            }

            // The lookup can also return null without throwing, and that case is handled the same
            // way.
            if( conProxy == null )
            {
                CLIUtilities.printWrongContainerURLMessage( spaceURL );                    
                return "";
            }
            
            String containerName = conProxy.getName();
            
            System.out.println( "Started to shutdown <" + containerName + "> container...");
            
            // If shutdown throws, the success line is skipped and the exception is handled by the
            // catches below.
            conProxy.shutdown();
            
            System.out.println( "The <" + containerName + "> container " +
                                "has been shutdown successfully.");
        }
        catch( IllegalArgumentException e )
        {
            // Option errors print the message or the exception itself, then the usage; the method
            // still returns an empty string.
            if( e.getMessage() != null )
                System.out.println( e.getMessage() );
            else
                System.out.println( e.toString() );
            
            System.out.println( getUsage() );
        }
        
        catch( Exception ex )
        {
            // Other failures are only logged, and nothing is printed to finish the start message.
            _logger.log( Level.SEVERE, ex.toString(), ex );
        } 
        
        return "";
    }
}
