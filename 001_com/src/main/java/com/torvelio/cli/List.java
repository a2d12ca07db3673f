package com.torvelio.cli;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.JSpaceState;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.core.admin.StatisticsAdmin;
import com.torvelio.core.client.FinderException;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.core.filters.FilterOperationCodes;
import com.torvelio.core.filters.StatisticsContext;
import com.torvelio.support.OptionParser;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.PrintWriter;
import java.rmi.ConnectException;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.ServerError;
import java.rmi.UnmarshalException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.DiscoveryListener;
import net.jini.discovery.LookupDiscovery;
import net.jini.discovery.LookupDiscoveryManager;

/**
 * Instance fields carry state between the steps of execute: the option map, the container and host
 * names, the discovery timeout and the most recent statistics admin.
 */
public class List implements ICommand {

    /**
     * Parsed command-line options, keyed by option name without the leading dash; set at the start
     * of execute and read again by listLookupServices.
     */
    private Map options = null;

    // container name
    private String containerName;
    /**
     * Set only when -r is given, and a missing or empty value becomes localhost. A non-empty value
     * also turns on the table header printed for each container, so group-mode listings print rows
     * without a header.
     */
    private String hostName;

    /**
     * Held in milliseconds: -ttl seconds are multiplied by 1000, so -ttl 10 gives 10000. Used both
     * as the group-discovery wait and as the -listLUS wait.
     */
    private int timeout = 30000; // default 30 seconds for LookupServices discovery

    // output format
    private int[] columnWidths = { 20, 12, 7, 10, 11, 11 };
    /**
     * Parallel to columnWidths: formatRow pads cell i to columnWidths[i], so every row passed to
     * formatRow must have no more items than columnWidths, in this column order.
     */
    private String[] columnHeaders = { "Space name", "count", "secure", "clustered", "cache-size", "state" };

    /**
     * Shared with ListLUSs through getLogger; logException writes at FINE, so those traces appear
     * only when the logger level allows FINE.
     */
    private static Logger logger = Logger.getLogger("com.mileren.admin");

    // -------- List option constants --------------
    private static final String TTL_OPT       = "ttl"; // sets the timeout for discovery to collect Lookup Services
    /**
     * These option names are the keys of the parsed map and must match the list handed to
     * OptionParser in main.
     */
    private final static String HELP_OPT      = "h";
    private final static String GROUPS_OPT    = "groups";
    private final static String ENTRIES_OPT   = "ent";
    /**
     * Skips getRuntimeInfo, which leaves the count column as "-" and turns off -ent output, since
     * spaceRTI then stays null.
     */
    private final static String NO_RTI_OPT    = "noRTI";
    /**
     * Matched by value: a container is skipped when any option value equals its name.
     */
    private final static String NOT_OPT       = "not";
    private final static String HOST_OPT      = "r";
    /**
     * Seconds between passes; its presence alone makes the do-while loop repeat, and it also sets
     * the statistics sampling rate.
     */
    private final static String REFRESH_OPT   = "t";
    /**
     * Matched by value: only spaces whose name equals some option value are listed.
     */
    private final static String SPACE_OPT     = "sp";
    private final static String STAT_OPT      = "stat"; // prints the statistics of filters
    private final static String LIST_LUS_OPT  = "listLUS"; // gets all the registered lookup services
    // ---------------------------------------------

    private StatisticsAdmin statisticsAdmin = null; // statistics administration per one space

    /**
     * CLI cmd constructor
     */
    public List() {
    }

    /**
	 *  Container action name should be the first param
	 */
    public void setContainerName( String actionName ) {
        // An argument starting with "-" is an option, not a name, so containerName stays null;
        // execute then needs -groups or it raises a CommandException that ends the command.
        if ( !actionName.startsWith("-") )
            containerName = actionName;
    }

    /**
	 * Executes container request
	 *
	 * @param opts container/space exec params
     */
    public void execute( Map opts, PrintWriter out ) throws CommandException {
        // Stored in a field so that listLookupServices can read -ttl as well.
        options = opts;

        // Filled either from a lookup service (-groups) or with the one container found by URL. If
        // group discovery fails on the first pass it stays null, and on later passes it keeps the
        // earlier pass's containers.
        IJSpaceContainer[] containers = null;

        final int count = Integer.MAX_VALUE; // Lookup Service returns these many matches

        // Header row built once, before any option is checked; printed only in the per-container
        // block when a host name is set.
        String fr = formatRow( columnHeaders );
        String ln = "-------------------------------------------------------------------";

        // Help takes precedence over every other option and returns before the security manager is
        // installed or anything is looked up.
        if( options.containsKey( HELP_OPT ) ) {
            usage( out );
            return;
        }

        // -ttl is given in seconds; a non-numeric value prints a message and ends the command
        // before any lookup.
        if( options.containsKey( TTL_OPT ) ) {
            try {
                timeout = Integer.parseInt( (String)options.get(TTL_OPT) )*1000;
            }
            catch( NumberFormatException e ) {
                System.out.println(
                "Wrong format in -timeout parameter.\n" +
                "For example -timeout 10, see also -help."
                );
                return;
            }
            catch( Exception e ) {
                logException( e );
                return;
            }
        }

        // RMI will not load remote stub classes without a security manager. One is installed only
        // when none is set, so an existing manager is kept.
        if( System.getSecurityManager() == null )
            System.setSecurityManager( new RMISecurityManager() );

        // -listLUS replaces the normal listing: discovery runs once and the command returns,
        // ignoring -t and every listing option.
        if( options.containsKey( LIST_LUS_OPT ) ) {
            try {
                listLookupServices();
                return;
            }
            catch( Exception e ) {
                logException( e );
                return;
            }
        }

        // Runs once, or repeatedly while -t is present. A continue jumps to the while test, so
        // without -t a group discovery that finds no registrar ends the command.
        do {

            // Group mode: discover lookup services in the named groups, then take the containers
            // registered with the first one found.
            if( options.containsKey( GROUPS_OPT ) ) {
                LookupDiscovery discover = null;
                try {
                    String strGroups = (String)options.get( GROUPS_OPT );
                    // -groups given with no value ("" from the option parser) falls back to all groups.
                    String[] groups = LookupDiscovery.ALL_GROUPS;
                    if( strGroups != null && strGroups.length() > 0 ) {
                        // Groups are comma-separated and trimmed, so "g1, g2" gives g1 and g2.
                        // StringTokenizer drops empty tokens, so "a,,b" yields two groups, not
                        // three.
                        StringTokenizer st = new StringTokenizer( strGroups, "," );
                        groups = new String[st.countTokens()];
                        int index = 0;
                        while( st.hasMoreTokens() )
                            groups[index++] = st.nextToken().trim();
                    }

                    discover = new LookupDiscovery( groups );
                    // Discovery runs on its own threads; this fixed sleep for the whole timeout is
                    // the only wait before reading whatever registrars have been found by then.
                    Thread.sleep( timeout );

                    ServiceRegistrar[] regs = discover.getRegistrars(); // getting all lookup services
                    if ( regs == null || regs.length == 0 ) {
                        System.out.println( "No Lookup services were found in the jini groups < " + options.get( GROUPS_OPT ) + " >." );
                        continue; // retried only when a refresh time is set
                    }

                    // Only the first registrar is queried, so containers registered solely with
                    // other discovered lookup services do not appear.
                    if( regs[0] != null ) {
                        ServiceRegistrar reg = regs[0];
                        // The template matches any service implementing IJSpaceContainer, with no
                        // service ID or attribute constraint.
                        ServiceMatches result = reg.lookup(
                        new ServiceTemplate( null, new Class[] {IJSpaceContainer.class}, null ), count );

                        // create containers array
                        containers = new IJSpaceContainer[result.totalMatches];
                        // One container is read per reported match, taking each item's service
                        // proxy as it stands.
                        for( int i=0; i < result.totalMatches; i++ )
                            containers[i] = (IJSpaceContainer)result.items[i].service;
                    }
                }
                catch( ArrayIndexOutOfBoundsException e ) {
                    System.out.println( "Registrar not found." );
                    logException( e );
                }
                catch( ConnectException e ) {
                    // Connection failures are logged at SEVERE, unlike the other failures here,
                    // which go to FINE through logException.
                    logger.log(Level.SEVERE,e.toString(), e);
                }
                catch( Exception e ) {
                    logException( e );
                }
                finally {
                    // terminate stops the discovery threads on every pass, whether or not
                    // registrars were found or an exception was thrown.
                    if( discover != null )
                        discover.terminate();
                }
            }

            try {
                // URL mode: without -groups, one container is located by name on each pass.
                if( !options.containsKey( GROUPS_OPT ) ) {
                    // Caught below, where it is logged and the loop is left, so a missing name
                    // ends the command with no console message unless FINE logging is on.
                    if( containerName == null )
                        throw new CommandException( "\nA Container name must be specified." );

                    String url = null;

                    containers  = new IJSpaceContainer[1];
                    if( !options.containsKey(HOST_OPT) ){
                        url = "jini://*/" + containerName;
                    }
                    else {
                        hostName = (String)options.get(HOST_OPT);
                        // -r with no value falls back to localhost.
                        if (hostName == null || hostName.length() == 0 )
                            hostName = "localhost";
                        url = "rmi://" + hostName + '/' + containerName;
                    }

                    System.out.println("Looking for the SpaceURL: " + url);

                    // SpaceFinder.find can throw FinderException, which is handled below by
                    // printing "not found" and leaving the loop.
                    containers[0] = (IJSpaceContainer)SpaceFinder.find( url );

                    // The return also ends any refresh loop, so a container that vanishes stops
                    // further passes.
                    if ( containers[0] == null ) { // site not found
                        System.out.println( " < " + containerName + " > container not found." );
                        return;
                    }
                }

                // The null test covers a first pass in which group discovery produced no
                // containers.
                for( int i=0; containers != null && i < containers.length; i++ ) {
                    try {
                        String name = containers[i].getName();
                        // The exclusion is checked before the other remote calls on the container,
                        // so an excluded container costs only a getName call.
                        if( options.containsKey( NOT_OPT ) && options.containsValue(name) )
                            continue;

                        String spNames[] = containers[i].getSpaceNames();
                        // Sorted so spaces print in name order within each container.
                        Arrays.sort( spNames );

                        System.out.println( "\nContainer name: " + containers[i].getName() );

                        // hostName is set only in rmi mode, so the header and separator lines are
                        // printed only there.
                        if( hostName != null && hostName.length() > 0 ) {
                            System.out.println( "Hostname: " + hostName + '\n' +
                                    ln +'\n'  +
                                    fr + '\n' +
                                    ln + '\n');
                        }

                        // Holds the statistics text built for a space, printed after that space's
                        // row in the finally block below.
                        StringBuffer statiscticsSB = null;
                        for( int j = 0; j < spNames.length; j++ ) {
                            // -sp filters by name here, before getSpace is called for the space.
                            if( options.containsKey( SPACE_OPT ) && !options.containsValue(spNames[j]) )
                                continue;

                            IJSpace space = containers[i].getSpace( spNames[j], false );
                            // A null space is skipped and gets no row.
                            if( space == null )
                                continue;

                            // -stat needs getAdmin to return a StatisticsAdmin; for any other
                            // admin no statistics are printed, but the row still follows.
                            if( options.containsKey( STAT_OPT ) ) {

                                /*
                                 * Display statistics
                                 */

                                try {
                                    Object obj = space.getAdmin();
                                    if( obj instanceof StatisticsAdmin ) {
                                        // Kept in a field so the refresh step after the container
                                        // loop can set its sampling rate; it holds the last
                                        // statistics admin obtained.
                                        statisticsAdmin = (StatisticsAdmin)obj;

	                                    if( !statisticsAdmin.isStatisticsAvailable() ) {
	                                        String errorMsg = "Statistics for Space \"" + spNames[j] + "\" not Available. Please " +
	                                                          "Start the Statistics Filter.";
	
	                                        System.out.println( errorMsg );
	                                    }
	                                    else {
	                                        statiscticsSB = new StringBuffer();
	                                        statiscticsSB.append("\n------ Space < " + spNames[j] + " > Statistics -----------------------------");
	
	                                        // The map is keyed by Integer operation codes and maps
	                                        // each to a StatisticsContext; every entry adds a
	                                        // titled block, the context's text and a separator
	                                        // line.
	                                        java.util.Map statisticsMap = statisticsAdmin.getStatistics(); // retrieve statistical cumulative context
	                                        Set opKeys = statisticsMap.keySet();
	
	                                        Iterator it = opKeys.iterator();
	                                        while( it.hasNext() ) {
	                                            Integer operationCode = (Integer)it.next();
	                                            String operation = FilterOperationCodes.operationCodeToString( operationCode );
	                                            StatisticsContext context = (StatisticsContext)statisticsMap.get(Integer.valueOf(operationCode));

	                                            statiscticsSB.append("\nStatistics for < " + operation + " > space operation:" );
	                                            statiscticsSB.append(context + "\n");
	                                            statiscticsSB.append(ln + "\n");
	                                            statiscticsSB.append("\n");
	                                       }
	                                    }
                                    }
                                }
                                catch (Exception e) {
                                    System.out.println("Exception thrown while fetching statistics for space " + spNames[j]);
                                    logException(e);
                                    // A statistics failure skips this space's whole row, not only
                                    // its statistics.
                                    continue;
                                }
                            }

                            // Defaults shown when the admin calls below fail or when -noRTI is
                            // set.
                            String clust = "-";
                            String secure = "false";
                            String cacheSize = "-";
                            String entryCount = "-";
                            String state = "-";

                            SpaceRuntimeInfo spaceRTI = null;

                            try {
                                // The cast assumes the admin also implements IRemoteJSpaceAdmin; a
                                // ClassCastException goes to the catch and the row keeps its
                                // defaults.
                                IRemoteJSpaceAdmin remoteSpaceAdmin  = (IRemoteJSpaceAdmin)space.getAdmin();

                                // State is read first, so it still appears when the later
                                // runtime-info or config calls fail.
                                state       = JSpaceState.convertToString( Integer.valueOf(remoteSpaceAdmin.getState()) );

                                if( !options.containsKey( NO_RTI_OPT ) ) {
                                    spaceRTI    = remoteSpaceAdmin.getRuntimeInfo();
                                    entryCount  = countEntries( spaceRTI );
                                }

                                // The config is fetched separately for each of the two values, one
                                // remote call apiece.
                                clust      = String.valueOf( remoteSpaceAdmin.getConfig().isClustered() );
                                cacheSize  = String.valueOf( remoteSpaceAdmin.getConfig().getCacheManagerSize() );
                            }
                            catch (Exception e) {
                                logException(e);
                            }
                            finally {
                                // The finally block prints the row even when an admin call failed,
                                // using whatever fields were filled before the failure.
                                if( space.isSecured() ) secure = "true";

                                System.out.println(formatRow( new String[] {spNames[j], entryCount, secure, clust, cacheSize, state}));

                                // -ent needs runtime info, so it prints nothing with -noRTI or
                                // after getRuntimeInfo failed.
                                if( options.containsKey( ENTRIES_OPT ) && spaceRTI != null )
                                    printEntryClasses( spaceRTI );

                                if( statiscticsSB != null )
                                    System.out.println(statiscticsSB.toString());
                            }
                        }
                    }
                    catch( UnmarshalException e ) {
                        // These failures end the listing for this container only; the loop carries
                        // on with the next one.
                        System.out.println( "Cannot access remote container.\n" +
                            "Incorrect class version." );
                        logException( e );
                    }
                    catch( ServerError e ) {
                        logException( e );
                    }
                    catch( ConnectException e ) {
                        logException( e );
                    }
                }

                // Refresh step: runs after every container is listed, then sleeps before the next
                // pass.
                if( options.containsKey( REFRESH_OPT ) ) {
                    try {
						// Setting the StatisticSamplingRate for the filter
						if (options.containsKey(REFRESH_OPT)
								&& statisticsAdmin != null) {
							// The sampling rate is the same -t seconds value in milliseconds, so
							// -t 5 gives 5000. It is set only on the last statistics admin
							// obtained.
							Long samplingRate = null;

							try {
								samplingRate = Long
										.valueOf(
												Long
														.parseLong((String) options
																.get(REFRESH_OPT)) * 1000);
								statisticsAdmin
										.setStatisticsSamplingRate( samplingRate );
							} catch (Exception e) {
								logException(e);
							}
							System.out.println("set the statistics sampling rate to: "
									+ (String) options.get(REFRESH_OPT)
									+ " seconds.");
						}
	
			   			// Pause between passes, -t seconds multiplied by 1000.
			   			Thread.sleep( Integer.parseInt( (String)options.get(REFRESH_OPT) )*1000 );
                    } catch (Exception e) {
                        logException( e );
                    }
                }
            }
            catch( FinderException e ) {
                // A container that cannot be found by URL ends the command rather than being
                // retried on the next pass.
                System.out.println( "< " + containerName + " > container not found." );
                logException( e );
                break;
            }
            catch( CommandException e ) {
                logException( e );
                break;
            }
            catch( Exception e ) {
                // Any other failure is logged and, when -t is set, the next pass still runs.
                logException( e );
            }
        } while( options.containsKey( REFRESH_OPT ) );
    }

	/*
	 * 
	 * Returns the total entries per space
	 * 
	 */
    private String countEntries( SpaceRuntimeInfo info ) {
        // Sums the per-class counts in m_NumOFEntries; counts 3, 0 and 12 give "15", and an empty
        // list gives "0".
        int total = 0;
        for( int i=0; i < info.m_NumOFEntries.size(); i++ )
            total += info.m_NumOFEntries.get(i).intValue();

		return String.valueOf( total );
    }

    /**
     * Pads each cell with spaces to its column width. A cell as long as its width or longer is cut
     * to width minus one characters plus ".", so "clustered" at width 7 gives "cluste." with no
     * padding, while "true" gives "true" plus three spaces.
     */
    private String formatRow( String[] arr ) {
        String s = "";
        for( int i=0; i < arr.length; i++ ) {

            if( arr[i].length() >= columnWidths[i] )
                s += arr[i].substring(0,columnWidths[i]-1).concat(".");
            else
                s += arr[i];

            for( int j=0; j < columnWidths[i]-arr[i].length(); j++ )
                s += ' ';
        }

        return s;
    }

	/*
	 * 
	 * Prints the entry classes      
	 * 
	 */
    private void printEntryClasses( SpaceRuntimeInfo info ) {
        try {
            // Nothing is printed, not even the blank line, when the space reports no classes.
            if( info.m_ClassNames.size() <= 0 )
                return;
    
            // m_ClassNames and m_NumOFEntries are read as parallel lists: index i of one matches
            // index i of the other.
            for( int i = 0; i < info.m_ClassNames.size(); i++ )
                System.out.println("[ "+ info.m_ClassNames.get(i) +" : " +
                        info.m_NumOFEntries.get(i) + " ]" );
    
            System.out.println();

		} catch( SecurityException e ) {
        	// A SecurityException is reported on the console as missing admin permission before
        	// being logged.
        	System.out.println( "No admin permission for anonymous user." );
            logException( e );
        } catch( Exception e ) {
            logException( e );
        }
    }

    /**
     * Every exception routed here goes to FINE, so the console shows only the printed messages
     * unless logging is raised.
     */
    private void logException( Throwable e ) {
       	logger.log( Level.FINE, e.toString(), e );
    }

    /**
     * Lists the options accepted by main; shown for -h, or by main when it gets no arguments.
     */
    public void usage( PrintWriter out ) {
		System.out.println("\n***************************************************************\n");
		System.out.println(" Usage:    com.torvelio.cli.List [container] <options>");
		System.out.println(" options:");
		System.out.println("           -h        This help screen");
		System.out.println("           -groups   Lookup for registered containers in the specified jini lookup groups,");
		System.out.println("                     if no value was passed, the default will be \"all\" ");
		System.out.println("           -r        Specified container rmi registry hostname.");
		System.out.println("           -ttl      Timeout for LookupDiscovery in seconds");
		System.out.println("           -ent      List of entries class names in each space");
		System.out.println("           -noRTI    No runtime info (i.e. count, class name )");
		System.out.println("           -not      Not include this container");
		System.out.println("           -t        Refresh time in seconds.");
		System.out.println("                     Redisplays selected statistics, pausing interval seconds");
		System.out.println("                     between each display.  Press CTRL+C to stop redisplaying");
		System.out.println("                     statistics.  If omitted, list will print the current");
		System.out.println("                     configuration information once.");
		System.out.println("                     Note: This value might also be used with -stat switch.");
		System.out.println("           -sp       specified single space\n");
		System.out.println("           -stat     Statistics of the specified space. \n");
		System.out.println("           -listLUS  Discovers all registered Jini Lookup Services. \n");
		System.out.println();
		System.out.println(" Example:  com.torvelio.cli.List containerA -r hostName -ent");
		System.out.println("           com.torvelio.cli.List containerA -r hostName -stat -t 5");
		System.out.println("           com.torvelio.cli.List -groups mygroup1,group2 -ttl 10 -not containerB -t 5");
		System.out.println("\n***************************************************************");
    }

    /**
     * Discovers all registered Jini Lookup Services and prints their details.
     */ 
    private void listLookupServices() {
        // Creating ListLUSs starts discovery. This thread only sleeps for the timeout while the
        // listener prints each lookup service as it is found, then the finally block stops
        // discovery.
        System.out.println("Searching for available Jini Lookup Services...");

        ListLUSs lusLister = new ListLUSs();

        try {
            // The field already defaults to 30000 ms, so both branches wait the same time unless
            // -ttl changed it.
            if( options.containsKey( TTL_OPT ) )
                Thread.sleep( timeout );
            else
                Thread.sleep( 30000 ); // default time-out is 30 seconds
        }
        catch( InterruptedException e ) {
            /** Exits normally */
        }
        finally {
            // terminate the discovery manager
	        if( lusLister != null && lusLister.discoveryManager != null )
	            lusLister.discoveryManager.terminate();
        }
        
    }

    /**
     * Discovery listener that prints each lookup service reported to it and every service
     * registered there. Discovery starts in the constructor, and callers stop it through
     * discoveryManager.
     */
    public static class ListLUSs implements DiscoveryListener {

        public ServiceTemplate template;
        public LookupDiscoveryManager discoveryManager = null;

        public ListLUSs() {

            template = new ServiceTemplate( null, new Class[0], new Entry[0] ); // all the items will be included

            try {
				// ALL_GROUPS with no locators discovers lookup services of every group, and this
				// listener receives the results.
				discoveryManager = new LookupDiscoveryManager( DiscoveryGroupManagement.ALL_GROUPS, null, this);
			} catch (IOException e) {
	            // If creation fails, discoveryManager stays null, which listLookupServices checks
	            // before terminating it.
	            List.getLogger().log(Level.SEVERE,e.toString(), e);
			}

        }


        /**
         * Called when Jini lookup services have been discovered. Prints the details of each discovered lookup service.
         * 
         * @param event A remote event that describes the lookup services that were discovered.
         */
        public void discovered( DiscoveryEvent event ) {
            // One event can carry several registrars; each gets its own printed block and its own
            // error handling.
            ServiceRegistrar registrars[] = event.getRegistrars();
            for ( int i = 0; i < registrars.length; i++ ) {
                ServiceRegistrar registrar = registrars[ i ];

                try {

                    LookupLocator locator = registrar.getLocator();
                    System.out.println( "\n-----------------------------------------------------------------------" +
                                        "\n-- Discovered Lookup Service at host [ " + locator.getHost() + ":" + locator.getPort() + " ].");

                    // Timing brackets only the lookup call; 1500 ms prints as [1500] millis and
                    // [1] seconds, because the integer division truncates.
                    long now = System.currentTimeMillis();
                    ServiceMatches matches = registrar.lookup( template, Integer.MAX_VALUE );
                    long then = System.currentTimeMillis();

                    // The group list is printed only when getGroups returns non-null.
                    final String[] groups = registrar.getGroups();
                    if (groups != null) {
	                    System.out.println( "-- Lookup Service registered to the following jini groups: " );
	                    for( int j=0; j < groups.length; j++ )
	                        System.out.println( "\t\t Group [ " + groups[j] + " ]" );
                    }


                    if( matches != null ) {
                        System.out.println( "-- Lookup Service has [" + matches.items.length + "] " +
                                            "services, lookup took [" + ( then-now ) + "] millis, " +
                                            "[" + ( ( then-now )/1000 ) + "] seconds: " );

                        for( int j=0; j < matches.items.length; j++ ) {
                            ServiceItem item = matches.items[j];

                            // Items whose service is null are not printed, though they are counted
                            // in the total printed above.
                            if( item != null && item.service != null ) {
                                Object proxy = item.service;
                                ServiceID serviceID = item.serviceID;
                                System.out.println( "\t\t Service Class: " + proxy.getClass().getName() + " | " + serviceID );

                                Entry[] attr = item.attributeSets;
                                if( attr != null ) {
                                    System.out.println( "\t\t Service Attributes Set: " + Arrays.toString( attr ) + "\n" );
                                }
                            }
                        }
                    }

                }
                catch( RemoteException e ) {
        			List.getLogger().log(Level.SEVERE,e.toString(), e);
                }
                catch (Exception e) {
                    // An InvalidClassException is printed to the console in short form; other
                    // failures are logged at SEVERE.
                    if( e instanceof InvalidClassException )
                        System.out.println(e.toString());
                    else
            			List.getLogger().log(Level.SEVERE,e.toString(), e);
                }

            } // for

        } // discovered
    
        /**
         * Losing a lookup service prints nothing.
         */
        public void discarded( DiscoveryEvent event ) {
        }

    } // ListLUSs

    public static void main( String args[] ) {

        // The option list must contain every key execute reads; the literal "h" matches HELP_OPT.
        OptionParser parser = new OptionParser("h,"+
                List.GROUPS_OPT+","+
                List.TTL_OPT+","+
                List.ENTRIES_OPT+","+
                List.NO_RTI_OPT+","+
                List.NOT_OPT+","+
                List.HOST_OPT+","+
                List.REFRESH_OPT+","+
                List.SPACE_OPT+",debug,"+ // Sets debug flag
                List.STAT_OPT+","+
                List.LIST_LUS_OPT );

        try {
            List list = new List();

            // With no arguments at all, usage is printed and the JVM exits with status 1.
            if( args.length < 1 ) {
                list.usage( new PrintWriter( System.out ) );
                System.exit(1);
            }

            // The first argument is tried as the container name, but the whole array, that
            // argument included, still goes to the parser.
            list.setContainerName( args[0] );
            list.execute( parser.parse(args), new PrintWriter( System.out ) );
        }
        catch( Exception e ) {
    		// Failures from parsing or execute are logged at SEVERE, and the exit status still
    		// ends up 0.
    		logger.log(Level.SEVERE,e.toString(), e);
        }

        // System.exit also ends any discovery or RMI threads still running, which would otherwise
        // keep the JVM alive.
        System.exit(0);
    }
    
    /**
     * gets the default 'com.mileren.admin' logger.
     */
    public static Logger getLogger() {
    	return logger;
    }

}
