/*
 * Restarts one or more spaces from an admin command line, choosing the targets in one of four
 * ways. process parses the options, and with no -url it restarts the spaces the user picks through
 * the inherited selection prompt that reads from br. With -url it looks the service up and
 * branches on what it found: a container, a clustered space or a single space. Cluster members
 * come either from their admin handles (-c/-cluster) or from an interactive member list. Every
 * path ends in restartSpace, which calls restart on a space's remote admin; progress goes to
 * standard output and failures are logged.
 */
package com.mileren.admin.cli;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.ISpaceState;
import com.torvelio.core.NoSuchNameException;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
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

import net.jini.core.lookup.ServiceItem;

/**
 * Restarts space.
 * Used by Admin Tool space "restart" operation.
 * Supports the "-url", -c/-cluster and -h/-help options.
 */
public class RestartSpace extends AbstractSpaceCommand
{
    /**
     * Parses the input line against the five accepted option names; it is built once in the
     * constructor and reused by every process call.
     */
    private OptionHandler validOptions;
    public static final String OPERATION_NAME = "restart";
    
    /**
     * Sets the inherited operationName and searchedSpaceState fields, here the restart name and
     * the started state, before any process call runs.
     */
    public RestartSpace()
    {
        String[] validOptionsArray =
            {"h",
             "help",
             "url", "c", "cluster" };

        validOptions = new OptionHandler(Formatter.fromArray( validOptionsArray ));
        
        operationName = OPERATION_NAME;
        searchedSpaceState = ISpaceState.STARTED;
    }
    
    /**
     * Reuses the base usage text and only appends a closing separator line.
     */
    public String getUsage()
    {
        StringBuffer strBuffer = getBasicUsage();
        strBuffer.append("\n*****************************************************\n");
        
        return strBuffer.toString();
    }    
    
    public String process( String input, BufferedReader br )
    {
        try
        {
            Map<String,String> args = validOptions.getOptions( input );
            
            // Help wins over every other option, so "-url x -h" only prints the usage.
            if( args.containsKey( "h" ) || args.containsKey( "help" ) )
                return getUsage();
            
            // Without -url the targets come from the interactive selection read from br; a null
            // selection does nothing in restartSpaces.
            if( !args.containsKey( "url" ) )
            {   
                //get all selected spaces
                IJSpace[] spaces = getSelectedSpaceProxies( br );
                
                //restart all selected spaces
                restartSpaces( spaces );
                
                return "";
            }
            
            //take finderURL value 
            String finderURL = args.get( "url" );
            
            // An -url option given without a usable value is reported, and nothing is restarted.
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
                // A lookup failure ends the command quietly with an empty result and no usage
                // text.
                return "";
            }            

            // A lookup that returns nothing means no service answered at that URL.
            if( foundObj == null )
            {
                CLIUtilities.printWrongServiceURLMessage( finderURL );
                return "";
            }

            IJSpace spaceProxy = null;
            
            //in case of container
            if( foundObj instanceof IJSpaceContainer )
            { 
                // A container has no single space to restart, so the URL is parsed again only to
                // get its protocol. The container's spaces under that protocol are listed, and the
                // user chooses which of them to restart.
                SpaceURL spaceURL = SpaceURLParser.parseURL( finderURL );
                
                ServiceItem[] serviceItemsArray =
                    getContainerSpaces( ( (IJSpaceContainer)foundObj ), spaceURL.getProtocol() );
                
                IJSpace[] spacesArray = getSelectedFromListSpaceProxies( serviceItemsArray, br );
                
                restartSpaces( spacesArray );
                
                return "";
            }            
            //in case of the space proxy
            else if( foundObj instanceof IJSpace )
                spaceProxy = (IJSpace)foundObj;
            
            // A non-null cluster policy marks a clustered space, and then the whole cluster
            // becomes the target instead of the one proxy that was found.
            ClusterPolicy clusterPolicy = getClusterPolicy( spaceProxy );
            
            String spaceName = spaceProxy.getName();
            
            if( clusterPolicy != null )//cluster space case
            {
                // With -c/-cluster each member is reached through its admin handle from the
                // cluster policy, with no prompting. Otherwise the member list is built with br
                // and restarted like a selection.
                if( ( args.containsKey( "c" ) || args.containsKey( "cluster" ) ) )
                {                    
                    System.out.println( "Attempting to receive cluster members..." );
                    
                    restartClusterMembers( clusterPolicy );                    
                    
                    return "";
                }
                else//restart all cluster members
                {                    
                    IJSpace[] selectedClusterMembers = getAllClusterMembers( clusterPolicy, br );
                    
                    // getAllClusterMembers may return null, which is sent back as the command
                    // result rather than printed.
                    if( selectedClusterMembers == null )
                        return "No cluster members found.";
                    
                    restartSpaces( selectedClusterMembers );
                    
                    return "";
                }
            }
            
            //single space case
            System.out.print( "Restart space <" + spaceName + "> ... " );
            // The progress line above is printed without a newline, so " successful." here, or "
            // fail." from the catch below, finishes the same line.
            restartSpace( (IRemoteJSpaceAdmin)spaceProxy.getAdmin() );
            System.out.println( " successful." );
            
            return "";
        }
        catch( IllegalArgumentException e )
        {
            // Option errors print the message, or the exception itself when it has no message,
            // then the usage, and fall through to the final empty return.
            if( e.getMessage() != null )
                System.out.println( e.getMessage() );
            else
                System.out.println( e.toString() );
            
            System.out.println( getUsage() );
        }
        catch( Exception ex )
        {
            // Any other failure, including a remote error from restart, finishes the pending
            // progress line with " fail." and logs the stack trace at SEVERE.
            System.out.println( " fail." );
            _logger.log( Level.SEVERE, ex.toString(), ex );
            return "";
        } 
        
        return "";
    }
    
    /**
     * Restarts every member in the admin map taken from the cluster policy, one at a time; a
     * failing member is reported and logged, and the loop moves on to the next.
     */
    private void restartClusterMembers( ClusterPolicy clusterPolicy ) throws RemoteException, 
                                                                             FinderException, 
                                                                             NoSuchNameException
    {
        //get admins of all cluster members
        Map<String, IRemoteJSpaceAdmin> adminSpacesMap =
                                getClusterMembersAdminSpaces( clusterPolicy );
        
        Set< Map.Entry< String,IRemoteJSpaceAdmin > > entriesSet = adminSpacesMap.entrySet();
        
        System.out.println( "There are " + adminSpacesMap.size() +
                            " cluster spaces to be restarted." );
        
        // The printed counter is zero-based, so three members show as 0, 1 and 2, unlike the
        // one-based "i of n" numbering in restartSpaces.
        int counter = 0;
        
        for( Map.Entry< String,IRemoteJSpaceAdmin > mapEntry : entriesSet )
        {
            IRemoteJSpaceAdmin adminSpace = mapEntry.getValue();
            
            String memberName = mapEntry.getKey();
            
            try
            {
                
                System.out.print( counter + " Restart <" + memberName +
                                                        "> cluster member... " );
                
                restartSpace( adminSpace );
                
                System.out.println( " successful" );                
            }
            catch( Exception e )
            {
                System.out.println( " fail" );
                _logger.log( Level.SEVERE, e.toString(), e );
            }
            finally
            {
                // Incrementing in finally keeps the numbering in step even when a member's restart
                // throws.
                counter++;
            }
        }                
    }
    
    /**
     * Restarts each space in array order; a null array does nothing and an empty one prints
     * nothing.
     */
    private void restartSpaces( IJSpace[] spaces )
    {
        if( spaces != null )
        {            
            int selSpacesAmount = spaces.length;
            
            for( int i = 0; i < selSpacesAmount; i++ )
            {
                // getName runs outside the try, so an exception from it leaves the loop and
                // reaches the caller's handler instead of being reported for that space alone.
                String spaceName = spaces[i].getName();
                
                // With 3 spaces, the second prints "Started to restart <name> space (2 of 3)...".
                System.out.print( "Started to restart <" + spaceName + "> space" +
                    " (" + ( i + 1 ) + " of " + selSpacesAmount + ")" + "..." );
                
                // A failed restart is reported on the same line and logged, and the next space is
                // still tried.
                try
                {
                    restartSpace( (IRemoteJSpaceAdmin)spaces[i].getAdmin() );
                    
                    System.out.println( " successful" );
                }
                catch ( Exception e )
                {
                    System.out.println( " fail" );
                    
                    _logger.log( Level.SEVERE, e.toString(), e );
                }
            }                
        }
    }
    
    /**
     * The only place that actually restarts a space. RemoteException is left to the caller, which
     * decides whether it ends the whole command or just one entry.
     */
    private void restartSpace( IRemoteJSpaceAdmin adminSpace ) throws RemoteException
    {
        adminSpace.restart();                
    }
}
