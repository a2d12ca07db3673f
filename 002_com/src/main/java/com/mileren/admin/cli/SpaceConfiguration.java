/*
 * Prints the configuration of one or more spaces from an admin command line, choosing targets the
 * same way the restart command does. Without -url the user picks spaces through the inherited
 * selection read from br. With -url the found service decides the path: a container lists its
 * spaces for selection, a clustered space prints either every member from the cluster policy
 * (-c/-cluster) or an interactively built member list, and a plain space prints just itself. Every
 * path ends in printSpaceConfig, which asks the space's remote admin for its SpaceConfig and
 * writes the text to standard output and to the log at INFO.
 */
package com.mileren.admin.cli;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.NoSuchNameException;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.client.FinderException;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.SpaceURLParser;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.kernel.JSpaceUtilities;

import java.io.BufferedReader;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.lookup.ServiceItem;

/**
 * Prints space configuration. 
 * Used by Admin Tool space "config" operation.
 * Supports the "-url", -c/-cluster and -h/-help options.
 */
public class SpaceConfiguration extends AbstractSpaceCommand
{
    /**
     * Option parser for -h/-help, -url and -c/-cluster, created once in the constructor.
     */
    private OptionHandler validOptions;
    public static final String OPERATION_NAME = "config";
    
    
    protected static final Logger _logger = Logger.getLogger("com.mileren.admin.cli");
    
    protected static final String YES_OPTION = "Yes";
    protected static final String NO_OPTION = "No";
    
    public SpaceConfiguration()
    {
        String[] validOptionsArray =
            {"h",
             "help",
             "url", "c", "cluster" };

        validOptions = new OptionHandler( Formatter.fromArray( validOptionsArray ));
        
        operationName = OPERATION_NAME;
        // -1 is the state value handed to CLIFinder.getClusterMembersSpaceProxies in
        // printClusterMembers, where the restart command sets the started state.
        searchedSpaceState = -1;
    }
    
    /**
     * Usage is only the base usage text, with no extra lines.
     */
    public String getUsage()
    {
        StringBuffer strBuffer = getBasicUsage();
        
        return strBuffer.toString();
    }    
    
    public String process( String input, BufferedReader br )
    {
        try
        {
            Map<String,String> args = validOptions.getOptions( input );
            
            // Help wins over every other option, including -url.
            if( args.containsKey( "h" ) || args.containsKey( "help" ) )
                return getUsage();
            
            // With no -url, the interactive selection from br decides which spaces are printed.
            if( !args.containsKey( "url" ) )
            {   
                //get all selected spaces
                IJSpace[] spaces = getSelectedSpaceProxies( br );
                
                //print configuration of all selected spaces
                printSpacesConfig( spaces );
                
                return "";
            }
            
            //take finderURL value 
            String finderURL = args.get( "url" );
            
            // An -url option given without a usable value is reported, and nothing is printed.
            if( JSpaceUtilities.isEmpty( finderURL, true ) )
            {            
                CLIUtilities.printMissingValueMessage( "url" );
                return "";
            }
            
            //try to find Space/Container/Mirror service
            Object foundObj = null;
            try
            {
                foundObj = find( finderURL );   
            }
            catch( FinderException e )
            {
                // A lookup failure ends the command with an empty result and no message of its
                // own.
                return "";
            }            

            if( foundObj == null )
            {
                CLIUtilities.printWrongServiceURLMessage( finderURL );
                return "";
            }

            IJSpace space = null;
            
            //in case of container
            if( foundObj instanceof IJSpaceContainer )
            { 
                // For a container the URL is parsed again only for its protocol, which selects
                // which of the container's spaces are offered for selection.
                SpaceURL spaceURL = SpaceURLParser.parseURL( finderURL );
                
                ServiceItem[] serviceItemsArray =
                    getContainerSpaces( ( (IJSpaceContainer)foundObj ), spaceURL.getProtocol() );
                
                IJSpace[] spacesArray = getSelectedFromListSpaceProxies( serviceItemsArray, br );
                
                printSpacesConfig( spacesArray );
                
                return "";
            }            
            //in case of the space proxy
            else if( foundObj instanceof IJSpace )
                space = (IJSpace)foundObj;
            
            String spaceName = space.getName();
            
            // Printed before the cluster check, so it appears for clustered spaces too.
            System.out.println( "Started to print <" + spaceName +
                                                  "> space configuration..." );
            
            ClusterPolicy clusterPolicy = getClusterPolicy( space );
            
            if( clusterPolicy != null )//cluster space case
            {
                // -c/-cluster walks every member proxy from the cluster policy with no prompting;
                // otherwise the member list is built interactively with br.
                if( ( args.containsKey( "c" ) || args.containsKey( "cluster" ) ) )
                {                    
                    System.out.println( "Attempting to receive cluster members..." );
                    
                    printClusterMembers( clusterPolicy );                    
                    
                    return "";
                }
                else//print all cluster members' configs
                {                    
                    IJSpace[] selectedClusterMembers = getAllClusterMembers( clusterPolicy, br );
                    
                    // A null member list becomes the command's result text.
                    if( selectedClusterMembers == null )
                        return "No cluster members found.";
                    
                    printSpacesConfig( selectedClusterMembers );
                    
                    return "";
                }
            }
            
            //print single space case
            printSpaceConfig( space );
            
            return "";
        }
        catch( IllegalArgumentException e )
        {
            // Option errors print the message, or the exception itself when it has none, then the
            // usage, and fall through to the final empty return.
            if( e.getMessage() != null )
                System.out.println( e.getMessage() );
            else
                System.out.println( e.toString() );
            
            System.out.println( getUsage() );
        }
        catch( Exception ex )
        {
            // Any other failure, such as a remote error while reading a single space's config,
            // prints a generic failure line and logs the stack trace at SEVERE.
            System.out.println( "Failed to print configuration." );
            _logger.log( Level.SEVERE, ex.toString(), ex );
            return "";
        } 
        
        return "";
    }
    
    /**
     * Prints each cluster member's configuration in map order. Missing proxies and per-member
     * failures are reported and skipped, so the remaining members still print.
     */
    private void printClusterMembers( ClusterPolicy clusterPolicy ) throws RemoteException, 
                                                                        FinderException, 
                                                                        NoSuchNameException
    {
        //get proxies of all cluster members
        Map<String, IJSpace> proxySpacesMap =
                CLIFinder.getClusterMembersSpaceProxies( clusterPolicy, searchedSpaceState );
        
        Set< Map.Entry< String,IJSpace > > entriesSet = proxySpacesMap.entrySet();
        
        int mapSize = proxySpacesMap.size();
        
        System.out.println( "There are " + mapSize + " cluster space configurations to be printed." );
        
        int counter = 0;
        
        for( Map.Entry< String,IJSpace > mapEntry : entriesSet )
        {
            IJSpace spaceProxy = mapEntry.getValue();
            
            String memberName = mapEntry.getKey();
            
            try
            {
                // A member whose proxy could not be obtained maps to null and only gets the
                // wrong-member message.
                if( spaceProxy == null )
                    CLIUtilities.printWrongClusterMemberMessage( memberName );
                else
                {
                    // Numbering is one-based against the map size, so the first of 4 members shows
                    // "(1 of 4)". The counter still advances for null and failed members through
                    // finally.
                    System.out.println( " " + operationName + " of <" + memberName +
                                        "> cluster member ("
                                        + ( counter + 1 ) + " of " + mapSize + "): " );                
                    
                    printSpaceConfig( spaceProxy );
                }
            }
            catch( Exception e )
            {
                System.out.println( "Failed to print configuration of \"" +
                                    memberName + "\" member" );
                _logger.log( Level.SEVERE, e.toString(), e );
            }
            finally
            {
                counter++;
            }
        }
    }
    
    /**
     * A null array prints nothing. Each space is tried on its own, so one failing config does not
     * stop the others, though the failure message does not name the space.
     */
    private void printSpacesConfig( IJSpace[] spaces )
    {
        if( spaces != null )
        {            
            int selSpacesAmount = spaces.length;
            
            for( int i = 0; i < selSpacesAmount; i++ )
            {
                try
                {
                    printSpaceConfig( spaces[i] );
                }
                catch( Exception e )
                {
                    System.out.println( "Failed to print configuration of spaces list" );
                    _logger.log( Level.SEVERE, e.toString(), e );
                }
            }                
        }
    }
    
    /**
     * Throws Exception so that each caller decides whether a failure ends the command or only one
     * entry; the printed text is whatever SpaceConfig.toString returns.
     */
    private void printSpaceConfig( IJSpace spaceProxy ) throws Exception
    {
        IRemoteJSpaceAdmin spaceAdmin =
            (IRemoteJSpaceAdmin)spaceProxy.getAdmin();
        
        SpaceConfig spaceConfig = spaceAdmin.getConfig();
        
        String spaceConfigDesc = spaceConfig.toString();
        
        System.out.println( spaceConfigDesc );
        
        // The same text is also logged at INFO, so it appears both on the console and in the log.
        _logger.log( Level.INFO, spaceConfigDesc );
    }
}
