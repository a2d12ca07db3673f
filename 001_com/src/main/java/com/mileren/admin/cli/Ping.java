/*
 * Pings spaces by timing a round trip of entries through them. process parses the options and
 * resolves the targets: spaces picked interactively when no url is given, spaces chosen from a
 * container, all or chosen members of a clustered space, or the single space found at the URL. For
 * each target, pingSpace writes a numbered Message carrying a byte payload and then reads or takes
 * it back by its counter, optionally inside a local transaction that is committed at the end. It
 * then prints the average time per iteration.
 */
package com.mileren.admin.cli;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.NoSuchNameException;
import com.torvelio.core.client.FinderException;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.SpaceURLParser;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.kernel.JSpaceUtilities;

import java.io.BufferedReader;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import net.jini.core.entry.Entry;
import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionFactory;

/**
 * Define the operation of pinging a space . The space takes or reads messages from the space.
 */
public class Ping extends AbstractSpaceCommand {
	/**
	 * Finder URL used for lookup and shown in the operation banner. As an instance field it keeps
	 * its value between calls to process, and it is replaced whenever the url option is given.
	 */
	private String finderUrl;
	private OptionHandler optionHandler;
	public static final String OPERATION_NAME = "ping";
	
	
	public Ping() {
		// Accepted options: i is iterations, s is payload size, t is the read/take timeout and ft
		// is the lookup timeout. take chooses take over read, x wraps each space's run in a
		// transaction, and c/cluster pings every cluster member without prompting.
		String [] registeredOptions = { "i", "url", "c", "cluster", "s", "t", "h", "help","read", "take", "x", "ft"};
		optionHandler = new OptionHandler(Formatter.fromArray(registeredOptions));
		this.operationName = OPERATION_NAME;
		this.searchedSpaceState = 1;
	}
	
	
	public String process(String line, BufferedReader reader) {
		try {
			Map options = optionHandler.getOptions(line);
			Transaction txn = null;
			// Defaults when options are absent: 5 iterations, a 100-byte payload, an unbounded
			// timeout shown as FOREVER, and a 5000 ms lookup timeout.
			int iterations = 5;
			long objectSize = 100;
			long timeout = Long.MAX_VALUE;
			long finderTimeOut = 5000;
			String lease = "";
			if(options.containsKey("h") || options.containsKey("help"))
				return getUsage();
			if(options.containsKey("s")) {
				objectSize = Long.parseLong((String)options.get("s"));
			}
			
			if(options.containsKey("i")) {
				iterations = Integer.parseInt((String)options.get("i"));
			}
			
			// The lookup timeout is added to the URL only when t is absent; if both are given, ft
			// is ignored.
			if(options.containsKey("t")) {
			   timeout = Long.parseLong((String)options.get("t"));
			}
			else if(options.containsKey("ft")){
				finderTimeOut = Long.parseLong((String)options.get("ft"));
				finderUrl = SpaceURL.concatAttrIfNotExist(finderUrl, "timeout", new Long(finderTimeOut).toString());
			}
			// The payload is allocated once and reused by every written Message. The size is
			// narrowed to int, so the default of 100 gives a 100-byte array.
			byte[] content = new byte[(int)objectSize];
			// x controls only whether a transaction is used; whether entries are read or taken is
			// chosen separately by the take option.
			boolean takeMode = options.containsKey("x");
			
			
			String startedMessage = options.containsKey("take") ? "\nStarted to TAKE" : "\nStarted to READ";
			String timeoutStr;
			if(timeout == Long.MAX_VALUE)
				timeoutStr = "FOREVER";
			else
				timeoutStr = timeout/1000 + " seconds";
			
			// Without a url, the user picks spaces interactively from the reader and each chosen
			// space is pinged.
			if(!options.containsKey("url")) {
				IJSpace[] spaces = getSelectedSpaceProxies(reader);
				printOperationInfo(null, finderUrl, lease, timeoutStr, finderTimeOut, objectSize, iterations);
				pingSpaces(spaces, timeout, iterations, options, content, takeMode);
				return "";
			}
			
			finderUrl = (String)options.get("url");
			
			if(JSpaceUtilities.isEmpty(finderUrl, true)) {
				CLIUtilities.printMissingValueMessage("url");
				return "";
			}
			// Same rule as above: the lookup timeout attribute is added only if t was not given.
			if(!options.containsKey("t") && options.containsKey("ft"))
				finderUrl = SpaceURL.concatAttrIfNotExist(finderUrl, "timeout", new Long(finderTimeOut).toString());
			Object space = null;
			try {
				space = find(finderUrl);
			} catch (FinderException e) {
				return "";
			}
			if(space == null) {
				CLIUtilities.printWrongServiceURLMessage(finderUrl);
				return "";
			}
			IJSpace origSpace = null;
			// A container URL resolves to its hosted spaces and the user chooses among them.
			// Nothing is pinged if the selection is null or empty.
			if(space instanceof IJSpaceContainer) {
				SpaceURL spaceURL = SpaceURLParser.parseURL(finderUrl);
				IJSpace[] spacesList = getContainerSpaces((IJSpaceContainer)space, spaceURL.getProtocol());
				IJSpace[] selectedSpaces = getSelectedFromListSpaceProxies(spacesList, reader);
				if(selectedSpaces != null && selectedSpaces.length > 0) {
					printOperationInfo(null, finderUrl, lease, timeoutStr, finderTimeOut, objectSize, iterations);
					pingSpaces(selectedSpaces, timeout, iterations, options, content, takeMode);	
				}
				return "";
			}
			else if (space instanceof IJSpace){
				origSpace = (IJSpace)space;
			}

			if (origSpace == null) {
				String text = "Space was not found using the SpaceURL: " + finderUrl;
				System.out.println(text);
				return "";
			}
			String spaceName = origSpace.getName();
			String transaction = "";
			if(takeMode)
				transaction = " [ using transaction ] ";
			// In this path the Lease Timeout line shows the transaction marker text instead of a
			// lease value.
			printOperationInfo(spaceName, finderUrl, transaction, timeoutStr, finderTimeOut, objectSize, iterations);
			/***  work with single space ***/
			ClusterPolicy cp = getClusterPolicy(origSpace);
			// A clustered space is never pinged directly. With c/cluster every member proxy from
			// the finder is pinged; otherwise the user chooses among the members.
			if(cp != null) {
				if(options.containsKey("c") || options.containsKey("cluster")) {
					System.out.println("Attempting to receive cluster members...");
					pingClusterMembers(cp, timeout, iterations, options.containsKey("take"), content, takeMode);
					return "";
				}
				
				IJSpace[] clusterMembers = getAllClusterMembers(cp, reader);
				if(clusterMembers == null)
					return "No cluster members found.";
				
				pingSpaces(clusterMembers, timeout, iterations, options, content, takeMode);
				return "";
			}
			// A non-clustered space runs once, inside a transaction only when x was given.
			if(takeMode)
				txn = beginTransaction(origSpace);
			pingSpace(origSpace, timeout, iterations, options.containsKey("take"), content, txn);
			return "";
		}catch (IllegalArgumentException e) {
			if(e.getMessage() != null)
			   System.out.println(e.getMessage());
			else
				System.out.println(e.toString());
			System.out.println(getUsage());
			return "";
		}
		catch (Exception e) {
			_logger.log(Level.SEVERE, e.toString(), e);
			return "";
		}
		
	}
	
	
	private void printOperationInfo(String spaceName, String finderURL, String lease, String timeoutStr, long finderTimeout, long objectSize, int iterCount) {
		// Builds the banner printed before pinging. The space name line appears only when a single
		// space is known, and the lookup timeout is shown in whole seconds.
		StringBuffer strbuf = new StringBuffer();
		strbuf.append(operationName);
		if(spaceName != null)
			strbuf.append(" from <").append(spaceName).append("> space\n");
		strbuf.append(" with:\n");
		strbuf.append("Finder URL: ").append(finderURL);
		strbuf.append("\nLease Timeout: ").append(lease);
		strbuf.append(" ").append(timeoutStr);
		strbuf.append("\nLookupFinder timeout: ").append(finderTimeout/1000).append(" seconds\n");
		strbuf.append("Buffer Size: ").append(objectSize);
		strbuf.append("\nIterations: ").append(iterCount);
		strbuf.append("\n");
		System.out.println(strbuf.toString());
	}
	
	/**
	 * Pings each space in turn; a failure on one space is printed and logged, and the loop goes on
	 * to the next. With takeMode a new transaction is begun per space and committed inside
	 * pingSpace.
	 */
	private void pingSpaces(IJSpace[] spaces, long timeout, int iterations, Map options, byte[] content, boolean takeMode) throws RemoteException, LeaseDeniedException {
		if(spaces == null)
			return;
		Transaction txn = null;
		int length = spaces.length;
		for (int i = 0; i < length; i++) {
			String name = spaces[i].getName();
			System.out.println("Started to ping <" + name + "> space (" + (i+1) + " of " + length + ")" + "...");
			if(takeMode)
				txn = beginTransaction(spaces[i]);
			try {
				pingSpace(spaces[i], timeout, iterations, options.containsKey("take"), content, txn);
				System.out.println(" successful\n");
			} catch (Exception e) {
				System.out.println(" fail");
				_logger.log(Level.SEVERE, e.toString(), e);
			}
		}
	}
	
	/**
	 * Each iteration writes an entry tagged with its counter, then reads or takes it back with a
	 * template whose null content matches any payload, so matching is by counter alone. Entries
	 * are written with Lease.FOREVER, so in read mode they remain in the space.
	 */
	private void pingSpace(IJSpace space, long timeout, int iterations, boolean takeMode, byte[] content, Transaction txn) throws Exception {
		long startTime = System.currentTimeMillis();
		for(int i=1;i<=iterations && true;i++) {
			space.write(new Message(i, content), txn, Lease.FOREVER);
			Message mess = new Message(i, null);
			if(takeMode)
				space.take(mess, txn, timeout);
			else
				space.read(mess, txn, timeout);		
		}
		// Committing after the loop makes all writes and takes of this run take effect together;
		// without a transaction each operation stands alone.
		if(txn != null)
			txn.commit();
		// Elapsed time covers all writes, lookups and the commit, divided by the iteration count
		// with truncation: 5 iterations over 253 ms print 50 ms. An iteration count of zero makes
		// this division throw ArithmeticException.
		long averageTime = (System.currentTimeMillis() - startTime)/iterations;
		System.out.println("Average Time = " + averageTime + " milliseconds");
	}
	
	
	private Transaction beginTransaction(IJSpace space) throws RemoteException, LeaseDeniedException {
		// Creates a transaction from the space's local transaction manager with an unlimited
		// lease; pingSpace commits it after its loop.
		Transaction.Created trc = TransactionFactory.create(LocalTransactionManager.getInstance(space), Lease.FOREVER);
		return trc.transaction;
	}
	
	public String getUsage() {
		StringBuffer info = getBasicUsage();
		info.append("\t-t     set timeout in milliseconds\n");
		info.append("\t-ft    set LookupFinder timeout in milliseconds\n");
		info.append("\t-s     set byte size of the object.\n");
		info.append("\t-i     set number of iteration.\n");
		info.append("\t-read  read from space\n");
		info.append("\t-take  take from space\n");
		info.append("\t-x     under transaction\n");
		info.append("\n*****************************************************\n\n");
		return info.toString();
	}
	
	/**
	 * Pings every member the finder returns, keyed by member URL, without prompting. The take flag
	 * picks take over read and takeMode picks a transaction; numbering starts at 0 and advances on
	 * success and failure alike.
	 */
	private void pingClusterMembers(ClusterPolicy cp, long timeout, int iterations, boolean take, byte[] content, boolean takeMode) throws RemoteException, FinderException, NoSuchNameException {
		Map activeSpaces = CLIFinder.getClusterMembersSpaceProxies(cp);
		Set entries = activeSpaces.entrySet();
		System.out.println("There are " + activeSpaces.size() + " cluster spaces to be pinged.");
		int i = 0;
		Transaction txn = null;
		for (Iterator iter = entries.iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			String url = (String)entry.getKey();
			IJSpace space = (IJSpace)entry.getValue();
			try {
				String message = (i) + " Ping <" + url + "> cluster member...";
				System.out.print(message);
				if(takeMode)
					txn = beginTransaction(space);
				pingSpace(space, timeout, iterations, take, content, txn);
				System.out.println(" successful.");
				i++;
			} catch (Exception e) {
				System.out.println(" fail.");
				_logger.log(Level.SEVERE, e.toString(), e);
				i++;
			}
		}
	}
	
	/**
	 * Entry type used both as the written object and as the lookup template. Jini entries need a
	 * public no-argument constructor and public object-typed fields, which is why the counter is
	 * an Integer rather than an int.
	 */
	public static class Message implements Entry {
		public Integer m_counter;
		public byte[] m_content;
		public Message() {}
		public Message(int counter, byte[] content){
			m_content = content;
			m_counter=Integer.valueOf(counter);
		}
		public String toString() {  
			return " reading  from space "+m_counter+" times.";
		}
		/**
		 * Names m_counter as the indexed field, the one every template built in this class sets.
		 */
		public static String[] __getSpaceIndexedFields() {
			return new String[] { "m_counter"};
		}
	}
}
