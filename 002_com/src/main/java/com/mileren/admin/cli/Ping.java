/*
 * Measures round-trip time to spaces by repeatedly writing a Message entry and then reading or
 * taking it back by its counter. process parses the command's options into counts and timeouts and
 * picks the target. Without -url, the target is a list of spaces chosen through the inherited
 * selection. With -url, it is whatever the URL finds: a container's chosen spaces, every member of
 * a cluster (-c), chosen cluster members, or one plain space. Every path ends in performPing,
 * which times the write/read loop and can run it inside one transaction per space that it commits
 * at the end. Option errors print the message and the usage text.
 */
package com.mileren.admin.cli;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.ISpaceState;
import com.torvelio.core.NoSuchNameException;
import com.torvelio.core.client.FinderException;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.SpaceURLParser;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.kernel.JSpaceUtilities;

import java.io.BufferedReader;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import net.jini.core.entry.Entry;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionFactory;
import net.jini.core.transaction.server.TransactionManager;

public class Ping extends AbstractSpaceCommand {

    /**
     * Kept between calls, so a later call without -url prints the URL from an earlier -url call on
     * this instance, or "-" while it is still null.
     */
    private String finderURL;
    private OptionHandler validOptions;
    public static final String OPERATION_NAME = "ping";

    public Ping() {
        // The names that OptionHandler accepts after a leading "-"; searchedSpaceState is passed
        // to CLIFinder when cluster members are collected.
        String validOptionsArray[] = {
                "i", "url",
                "c","cluster",
                "s","t",
                "h", "help",
                "read", "take", "x", "ft"};
        validOptions = new OptionHandler(Formatter.fromArray(validOptionsArray));
        operationName = Ping.OPERATION_NAME;
        searchedSpaceState = ISpaceState.STARTED;
    }

    public String process(String input, BufferedReader br) {
        try{
            Map<String, String> args = validOptions.getOptions(input);

            Transaction xtn = null;
            // Defaults: 5 iterations, a 100-byte payload, an unlimited lease and read/take wait,
            // and a 5000 ms lookup timeout.
            int numberOfIteration = 5;
            long messageLength = 100;
            long leaseTimeout = Long.MAX_VALUE;
            long finderTimeout = 5000;

            String msgAddition = "";

            if (args.containsKey("h") || args.containsKey("help"))
                return getUsage();

            // A non-numeric value throws NumberFormatException, which is an
            // IllegalArgumentException, so it reaches the catch below that prints the message and
            // the usage text.
            if (args.containsKey("s"))
                messageLength = Long.parseLong(args.get("s"));

            if (args.containsKey("i"))
                numberOfIteration = Integer.parseInt(args.get("i"));

            if (args.containsKey("t"))
                leaseTimeout = Long.parseLong(args.get("t"));

            if (args.containsKey("ft"))
                finderTimeout = Long.parseLong(args.get("ft"));

            // The payload is the same zero-filled buffer for every entry; a negative size throws
            // NegativeArraySizeException, which the generic catch logs.
            byte[] messageBuf = new byte[(int)messageLength];
            boolean isCreateTransaction = args.containsKey("x");

            // Integer division: -t 30000 prints "30 seconds" and -t 1500 prints "1 seconds".
            String leaseTimeoutStr =  leaseTimeout == Long.MAX_VALUE ? "FOREVER": (leaseTimeout/1000) + " seconds";
            // Here msgAddition stays empty even with -x, although pingSpaces still creates a
            // transaction per space.
            if (!args.containsKey("url")) {
                IJSpace[] spaces = getSelectedSpaceProxies(br);
                printPingInfo(null, finderURL, msgAddition, leaseTimeoutStr, finderTimeout, messageLength, numberOfIteration);
                pingSpaces(spaces, leaseTimeout, numberOfIteration, args, messageBuf, isCreateTransaction);
                return "";
            }

            finderURL = args.get("url");
            // A -url with no following value parses to an empty string, because OptionHandler
            // joins only the tokens up to the next option.
            if(JSpaceUtilities.isEmpty(finderURL, true)){
                CLIUtilities.printMissingValueMessage("url");
                return "";
            }

            Object foundObj = null;
            try{
                // The finder timeout travels as the URL's "timeout" attribute; the returned URL is
                // also the one printed and parsed later.
                finderURL = SpaceURL.concatAttrIfNotExist(finderURL, "timeout", new Long(finderTimeout).toString());
                foundObj = find(finderURL);
            }catch (FinderException e) {
                // A lookup failure ends the command without printing anything here.
                return "";
            }
            if(foundObj == null){ // no space found
                CLIUtilities.printWrongServiceURLMessage(finderURL);
                return "";
            }
            IJSpace space = null;
            if (foundObj instanceof IJSpaceContainer) {
                SpaceURL spaceURL = SpaceURLParser.parseURL(finderURL);
                // The container's spaces are listed for the URL's protocol, and the user then
                // picks from them through br.
                ServiceItem[] serviceItemsArray = getContainerSpaces((IJSpaceContainer)foundObj, spaceURL.getProtocol());

                IJSpace[] spacesArray = getSelectedFromListSpaceProxies(serviceItemsArray, br);
                if (spacesArray != null && spacesArray.length > 0){
                    printPingInfo(null, finderURL, msgAddition, leaseTimeoutStr, finderTimeout, messageLength, numberOfIteration);
                    pingSpaces(spacesArray, leaseTimeout, numberOfIteration, args, messageBuf, isCreateTransaction);
                }
                return "";
            }else if(foundObj instanceof IJSpace)
                space = (IJSpace)foundObj;

            // Reached when the found object is neither a container nor a space.
            if(space == null){
                String warningMessage = "Space was not found using the SpaceURL: " + finderURL;
                System.out.println(warningMessage);
                return "";
            }

            // start space ping operation
            String spaceName = space.getName();
            if (isCreateTransaction)
                msgAddition = " [ using transaction ] ";
            printPingInfo(spaceName, finderURL, msgAddition, leaseTimeoutStr, finderTimeout, messageLength, numberOfIteration);

            // A non-null policy marks a clustered space; it then decides whether to ping all
            // members or only the members the user chooses.
            ClusterPolicy clusterPolicy = getClusterPolicy(space);

            if( clusterPolicy != null ){
                if ( args.containsKey("c") || args.containsKey("cluster")) {
                    System.out.println("Attempting to receive cluster members...");
                    pingClusterMembers(clusterPolicy, leaseTimeout, numberOfIteration, args.containsKey("take"), messageBuf, isCreateTransaction);
                } else { // user does not want to ping cluster but select some cluster members
                    IJSpace[] selectedClusterMembers = getAllClusterMembers(clusterPolicy, br);
                    // The returned text becomes the command output instead of an empty string.
                    if (selectedClusterMembers == null)
                        return "No cluster members found.";
                    pingSpaces(selectedClusterMembers, leaseTimeout, numberOfIteration, args, messageBuf, isCreateTransaction);
                }

            } else {
                if (isCreateTransaction)
                    xtn = createTransaction(space);
                // The single-space path honours -take the same way as pingSpaces and
                // pingClusterMembers; -read is accepted but changes nothing, since read is the
                // default.
                performPing(space, leaseTimeout, numberOfIteration, args.containsKey("take"), messageBuf, xtn);
            }
            return "";

        }
        catch (IllegalArgumentException e) {
            if (e.getMessage() != null)
                System.out.println(e.getMessage());
            else
                System.out.println(e.toString());
            System.out.println(getUsage());
            return "";
        }
        catch (Exception ex) {
            _logger.log(Level.SEVERE, ex.toString(), ex);
            return "";
        }

    }

    /**
     * prints the general Information on Ping operation
     */
    private void printPingInfo(String spaceName, String finderURL, String msgAddition,
                               String leaseTimeoutStr, long finderTimeout, long messageLength,
                               int numberOfIteration) {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(operationName); // operation name
        if (spaceName != null)
            strBuffer.append(" from <").append(spaceName).append("> space\n");
        strBuffer.append(" with:\n");
        strBuffer.append("Finder URL: ").append(finderURL == null ? "-" : finderURL);
        strBuffer.append("\nLease Timeout: ").append(msgAddition);
        strBuffer.append(" ").append(leaseTimeoutStr); // lease timeout
        strBuffer.append("\nLookupFinder timeout: ").append(finderTimeout).append(" milliseconds\n");
        strBuffer.append("Buffer Size: ").append(messageLength); // buffer size for message
        strBuffer.append("\nIterations: ").append(numberOfIteration);
        strBuffer.append("\n");
        System.out.println(strBuffer.toString());
    }

    private void pingSpaces(IJSpace[] spaces, long leaseTimeout, int numberOfIteration, Map<String, String> args,
                            byte[] messageBuf, boolean isCreateTransaction) throws RemoteException, LeaseDeniedException{
        // xtn stays null unless -x was given; when it was, it is replaced by a new transaction for
        // each space.
        if (spaces == null)
            return;
        Transaction xtn = null;
        int selSpacesAmount = spaces.length;
        for (int i = 0; i < selSpacesAmount; ++i) {
            String spaceName = spaces[i].getName(); // get space names
            System.out.println("Started to ping <" + spaceName + "> space (" + (i+1) + " of " + selSpacesAmount + ")...");
            if (isCreateTransaction)
                xtn = createTransaction(spaces[i]);
            // A failed ping marks only this space as failed and the loop goes on, but an exception
            // from createTransaction above ends the whole loop.
            try {
                performPing(spaces[i], leaseTimeout, numberOfIteration, args.containsKey("take"), messageBuf, xtn);
                System.out.println(" successful\n");
            } catch (Exception e) {
                System.out.println(" fail");
                _logger.log(Level.SEVERE, e.toString(), e);
            }
        }
    }

    private void performPing(IJSpace space, long leaseTimeout, int numberOfIteration,
                             boolean isPerformTake, byte[] messageBuf, Transaction xtn) throws Exception {
        long initialTime = System.currentTimeMillis();
        Message template;
        // Counters start at 1, so iteration n writes an entry with m_counter n and then matches it
        // with a template whose content is null; in Jini template matching a null field matches
        // any value, so only the counter selects the entry.
        for (int counter = 1; counter <= numberOfIteration; counter++) {
            // The same value serves as the write lease and, below, as the read/take wait time.
            space.write(new Message(counter, messageBuf), xtn, leaseTimeout);

            template = new Message(counter, null);
            // take removes each entry, while read leaves all of them in the space until their
            // leases end.
            if (isPerformTake)
                space.take(template, xtn, leaseTimeout);
            else
                space.read(template, xtn, leaseTimeout);
        }
        // One commit covers every write and read/take of this run.
        if (xtn != null)
            xtn.commit();

        // Integer average: 5 iterations taking 123 ms print 24; with -i 0 the loop never runs and
        // the division throws ArithmeticException.
        long avrTime = (System.currentTimeMillis() - initialTime) / numberOfIteration;
        System.out.println("Average Time = " + avrTime + " milliseconds");
    }


    private Transaction createTransaction(IJSpace space) throws RemoteException, LeaseDeniedException {
        TransactionManager xtnManager = LocalTransactionManager.getInstance(space);
        // The transaction itself has an unlimited lease and stays open until performPing commits
        // it.
        Transaction.Created xtnCreated = TransactionFactory.create(xtnManager,
                Long.MAX_VALUE);
        return xtnCreated.transaction;
    }

    public String getUsage() {
        StringBuffer stringBuffer = getBasicUsage();
        stringBuffer.append("\t-t     set lease timeout in milliseconds\n");
        stringBuffer.append("\t-ft    set Jini LookupFinder timeout in milliseconds\n");
        stringBuffer.append("\t-s     set byte size of the object.\n");
        stringBuffer.append("\t-i     set number of iteration.\n");
        stringBuffer.append("\t-read|take   read or take written object from space, read is invoked by default\n");
        stringBuffer.append("\t-x     under transaction\n");
        stringBuffer.append("\n*****************************************************\n\n");
        return stringBuffer.toString();
    }

    private void pingClusterMembers(ClusterPolicy clusterPolicy, long leaseTimeout, int numberOfIteration,
                                    boolean isPerformTake, byte[] messageBuf, boolean isCreateTransaction)
            throws RemoteException, FinderException, NoSuchNameException {
        // Maps member name to proxy for members in the state chosen in the constructor.
        Map<String, IJSpace> spaceProxiesMap = CLIFinder.getClusterMembersSpaceProxies(clusterPolicy, searchedSpaceState);
        Set<Map.Entry<String, IJSpace>> entriesSet = spaceProxiesMap.entrySet();
        System.out.println("There are " + spaceProxiesMap.size() + " cluster spaces to be pinged.");
        int counter =0;
        Transaction xtn = null;
        for (Map.Entry<String, IJSpace> spaceProxyEntry : entriesSet) {
            String memberName = spaceProxyEntry.getKey();
            IJSpace spaceProxy = spaceProxyEntry.getValue();
            try{
                // The counter is printed before it is incremented, so numbering starts at 0, and
                // it advances whether the ping succeeds or fails.
                String msg = counter+" Ping <" + memberName + "> cluster member...";
                System.out.print(msg);
                if (isCreateTransaction)
                    xtn = createTransaction(spaceProxy);
                performPing(spaceProxy, leaseTimeout, numberOfIteration, isPerformTake, messageBuf, xtn);
                System.out.println(" successful.");
                counter++;
            } catch(Exception e){
                System.out.println(" fail.");
                _logger.log(Level.SEVERE, e.toString(), e);
                counter++;
            }
        }
    }
    /**
     * Both fields are public object types, and the public no-argument constructor lets the space
     * create instances; m_counter is an Integer so that a template can leave it null.
     */
    public static class Message implements Entry {
        public Integer m_counter;
        public byte[] m_content;

        public Message(){
        }

        public Message(int initVal, byte[] content){
            m_content = content;
            m_counter = Integer.valueOf(initVal);
        }

        public String toString(){
            return " reading  from space " + m_counter + " times.";
        }
        /**
         * Names m_counter as the field the space should index, which is the field every template
         * in performPing matches on.
         */
        public static String[] __getSpaceIndexedFields() {
        String[] indexedFields = {"m_counter"};
        return indexedFields;
        }
    }
}
