/*
 * Measures space round-trip time from a command line. Options in the map set the entry size, the
 * iteration count, the read lease and the lookup timeout, and either a full space URL is taken or
 * one is built from the container and space names. The space is found and a transaction is
 * optionally started. Each iteration writes one Message and then reads or takes it back by its
 * counter, and the average time per iteration is printed. Any exception ends the run as a
 * CommandException carrying the stack trace text.
 */
package com.torvelio.support;

import com.torvelio.cli.CommandException;
import com.torvelio.cli.ICommand;
import com.torvelio.core.IJSpace;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.client.LookupFinder;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.core.client.SpaceURL;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionFactory;
import net.jini.core.transaction.server.TransactionManager;
import net.jini.space.JavaSpace;

public class PingCommand implements ICommand {
	private String containerName;
	private String spaceName;
	private String spaceUrl;

	private static Logger logger = Logger
			.getLogger("com.mileren.admin");

	public static final String KEY_HELP = "h";
	public static final String KEY_URL = "url";

	/**
	 * Prints the stack trace into a string buffer; the flush pushes any text still held by the
	 * PrintWriter into the StringWriter before it is returned.
	 */
	static private StringWriter getStackTraceWriter(Exception e) {
		StringWriter out = new StringWriter();
		PrintWriter pw = new PrintWriter(out);
		e.printStackTrace(pw);
		pw.flush();
		return out;
	}

	public PingCommand() {
	}

	public PingCommand(String containerName, String spaceName) {
		this.containerName = containerName;
		this.spaceName = spaceName;
	}

	public void execute(Map map, PrintWriter out) throws CommandException {
		try {
			// Defaults are a 100-byte payload, 5 iterations, reads that wait forever
			// (Long.MAX_VALUE) and a 5000 ms lookup timeout.
			long size = 100;
			int iters = 5;
			Transaction transaction = null;
			String tm = "";
			long leaseExpiration = Long.MAX_VALUE;
			long finderTimeout = 5000;
			if (map.containsKey(KEY_HELP)) {
				usage(out);
				return;
			}
			// Get object size
			if (map.containsKey(KEY_SIZE))
				size = Long.parseLong((String) map.get(KEY_SIZE));
			// get number of iterations
			if (map.containsKey(KEY_ITERATIONS))
				iters = Integer.parseInt((String) map.get(KEY_ITERATIONS));
			// A full URL is used as given, so the -t and -ft options are read only when the URL is
			// built from names.
			if (map.containsKey(KEY_URL)) {
				this.spaceUrl = (String) map.get(KEY_URL);
			} else {
				if (map.containsKey(KEY_TIMEOUT)) {
					leaseExpiration = Long.parseLong((String) map.get(KEY_TIMEOUT));
				}
				this.spaceUrl = SpaceUrlBuilder
						.buildUrl(containerName, spaceName, map);

				if (map.containsKey(KEY_FINDER_TIMEOUT)) {
					finderTimeout = Long.parseLong((String) map
							.get(KEY_FINDER_TIMEOUT));
					// The finder timeout is added to the URL as its timeout attribute through
					// SpaceURL.concatAttrIfNotExist, so -ft 10000 gives timeout=10000.
					spaceUrl = SpaceURL.concatAttrIfNotExist(spaceUrl,
							"timeout", new Long(finderTimeout).toString());
				}
			}
			JavaSpace space = (JavaSpace) SpaceFinder.find(spaceUrl);

			if (space == null) {
				System.out
						.println(spaceName
								+ " space was not found using the SpaceURL: "
								+ spaceUrl);
				System.exit(-1);
			}
			if (map.containsKey(KEY_TRANSACTION)) {
				TransactionManager manager;
				// An IJSpace gets its local transaction manager. Any other space needs a manager
				// found through lookup, using the -l locators and a 60000 ms wait; if none is
				// found, a message is printed and the method returns.
				if (space instanceof IJSpace)
					manager = LocalTransactionManager
							.getInstance((IJSpace) space);
				else {
					String lookupLocators = (String) map.get("l");

					Class[] classes = new Class[] { TransactionManager.class };
					manager = (TransactionManager) LookupFinder.find(
							null, classes, null,
							lookupLocators, null,
							60000L, null);

					if (manager == null) {
						System.out.println("Transaction Manager could not be found.");
						return;
					}
				}
				// The transaction lease is Long.MAX_VALUE, and the commit below happens once,
				// after all iterations.
				transaction = TransactionFactory.create(manager,
						Long.MAX_VALUE).transaction;
				tm = " [ using transaction ] ";
			}
			// One shared payload array goes into every entry; size is cast to int, and a negative
			// size throws, which is reported as a CommandException.
			byte[] buffer = new byte[(int) size];

			System.out.print(map.containsKey(KEY_TAKE) ? "\nStarted to TAKE"
					: "\nStarted to READ");
			System.out.println(" from <" + spaceName + "> space with");
			System.out.print("FinderURL: " + spaceUrl + "\nLEASE TIMEOUT: "
					+ tm);
			// Timeouts print in whole seconds by integer division, so a lease of 30000 ms prints
			// 30 seconds and 1500 ms prints 1.
			System.out
					.println(leaseExpiration == Long.MAX_VALUE ? "FOREVER"
							: leaseExpiration / 1000 + " seconds");
			System.out.println("LookupFinder timeout: "
					+ finderTimeout / 1000 + " seconds");
			System.out.println("BUFFERSIZE: " + size
					+ "\nITERATIONS: " + iters);
			long startTime = System.currentTimeMillis();

			for (int i = 1; i <= iters; i++) {
				// Each entry is written with an unlimited lease. The template leaves m_content
				// null, so under JavaSpace matching only m_counter i must match, and the read or
				// take waits up to leaseExpiration.
				space.write(new Message(i, buffer), transaction, Long.MAX_VALUE);
				{
					Message template = new Message(i, null);
					if (map.containsKey(KEY_TAKE)) {
						space.take(template, transaction, leaseExpiration);
					} else {
						space.read(template, transaction, leaseExpiration);
					}

				}
			}
			if (transaction != null) // transaction
				transaction.commit();
			long stopTime = System.currentTimeMillis();

			// Timing covers the writes, the reads or takes and the commit. Integer division means
			// 1234 ms over 5 iterations prints 246; an iteration count of 0 throws
			// ArithmeticException, which is reported as a CommandException.
			long average = (stopTime - startTime) / iters;
			System.out.println("AVERAGE TIME = " + average
					+ " milliseconds");
		} catch (Exception e) {
			// in case of any exception - we should notify the client
			throw new CommandException(getStackTraceWriter(e).toString());
		}
	}

	/* Print out usage */
	public void usage(PrintWriter out) {
		System.out
				.println("\n*****************************************************\n");
		System.out.println("Usage: Ping [container name] [space name] or");
		System.out.println("Usage: Ping "+"-"+KEY_URL+" <full SpaceURL>");
		System.out.println("  options:");
		System.out.println("  -" + KEY_HELP + "     prints help");
		System.out.println("  -" + KEY_TIMEOUT
				+ "     set timeout in milliseconds");
		System.out.println("  -" + KEY_FINDER_TIMEOUT
				+ "    set LookupFinder timeout in milliseconds");
		System.out.println("  -" + KEY_SIZE
				+ "     set byte size of the object.");
		System.out.println("  -" + KEY_ITERATIONS + "     set number of "
				+ "iteration.");
		System.out.println("  -" + KEY_READ + "  read from space");
		System.out.println("  -" + KEY_TAKE + "  take from space");
		System.out.println("  -l"
				+ "     lookup service hostname (unicast discovery)");
		System.out.println("  -r"
				+ "     RMI registry hostname");
		System.out.println("  -g" + "     lookup groups");
		System.out.println("  -" + KEY_TRANSACTION + "     under transaction");
		System.out.println("  -" + KEY_URL + "   Space URL");
		System.out.println(" "
				+ "Usage example with Lookup: Ping [container name] [space name] -"
				+ KEY_FINDER_TIMEOUT
				+ " 10000 "
				+ "-l"
				+ " lookuphost -g"
				+ " group1 group2"
				+ " or "
				+ "\n"
				+" Usage example with SpaceURL: Ping "+"-"+KEY_URL+" jini://*/myCache_container/myCache?"
				+ "timeout=30000&groups=myGroup"
				+ " or " 
				+"\n"
			    + "Usage example with RMI registry: Ping [container name] [space name] -r"
				+ " rmiRegistryHost ");
		System.out
				.println("\n*****************************************************\n");

	}

	public static final String KEY_SIZE = "s";
	public static final String KEY_ITERATIONS = "i";
	public static final String KEY_TIMEOUT = "t";
	public static final String KEY_FINDER_TIMEOUT = "ft";
	public static final String KEY_READ = "read";
	public static final String KEY_TAKE = "take";

	public static final String KEY_TRANSACTION = "x";

	/**
	 * Entry that the ping loop writes and matches; as JavaSpace entries need, its fields are
	 * public objects and it has a public no-arg constructor.
	 */
	public static class Message implements Entry {
		public Integer m_counter;

		public String toString() {
			return " reading  from space " + m_counter + " times.";
		}

		public byte[] m_content;

		public Message() {
		}

		public Message(int counter, byte[] content) {
			m_content = content;
			m_counter = Integer.valueOf(counter);
		}

		/**
		 * Returns m_counter as the only name, the field the loop matches on.
		 */
		public static String[] __getSpaceIndexedFields() {
			return new String[] { "m_counter" };
		}
	}
}
