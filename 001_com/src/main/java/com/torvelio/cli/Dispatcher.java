package com.torvelio.cli;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Dispatcher sends a command to a number of remote agents over sockets.
 * It reads a file called "hosts" from the current directory, which contains
 * one host per row, and connects to the agent on each host until the
 * requested number of agents is reached (hosts that fail are skipped).
 * Each agent gets the same command, extended with the dynamic parameters:
 * - total_members;  the upper bound of the ids range.
 * - id;		the id assigned to this host.
 * Afterwards every line typed by the user is sent to all agents, until
 * 'kill' or 'stop' is typed.
 */
public class Dispatcher
{

	  /** logger */
	  private static Logger LOG = Logger.getLogger("com.mileren.admin");

	public static void main(String[] args)
	{
		// By default connect on port 9991
		int port = 9991;
		String hostsFileName = "hosts";

		int okArgsCount = 0;
		int minArgsCount = 1;
		int minCmdParamCount = 2;
		int maxCmdParamCount = 2;
		int argsCmdIdx = 3;


		// Two or three arguments are accepted: the id range, the command, and an optional port.
		if (args.length <  minCmdParamCount || args.length > argsCmdIdx)
		{
			System.out.println("usage: [<start id->hosts' ids range] [command] <port>" +
									"\nexample: 2-8 \"./run.sh\" 9991" +
									"\nexample: 8 \"./run.sh\" 9991" +
									"\nFor more info, please refer to " +
									"MileRen \"Distributed Shell Utility\" " +
									"documentation.\n");
			System.exit(1);
		}

		// Only a third argument overrides the default port. A non-numeric value throws and is
		// logged by the generic catch.
		if (args.length == argsCmdIdx)
			port = Integer.parseInt(args[2]); // Override the default if given.

		// Initialize.
		BufferedReader hostsBr;
		BufferedReader inbr;

		try
		{
			hostsBr      = new BufferedReader(new FileReader(hostsFileName));
			// "2-8" gives [2, 8]. At most two numbers are read, so anything after a second dash is
			// ignored.
			StringTokenizer starttoks = new StringTokenizer(args[0], "-");



			int rangeVals[] = new int[maxCmdParamCount];
			int idx;
			for (idx=0 ; starttoks.hasMoreTokens() && idx < rangeVals.length ; idx++)
				rangeVals[idx] = Integer.parseInt(starttoks.nextToken());
			// A single number N means ids 1 to N, so "8" becomes [1, 8].
			if (idx == 1)
			{
				rangeVals[1] = rangeVals[0];
				rangeVals[0] = 1;
			}
			// For "2-8" this is 7 agents. They get -Did=2 through 8 and each gets
			// -Dtotal_members=8.
			int num_of_members = rangeVals[1] - rangeVals[0] + 1;

			// Connect to the appropriate servers...
			List clientSocketList = new ArrayList();
			List clientBufferList = new ArrayList();
			List failedHostsList  = new ArrayList();
			Iterator failedIter;

			System.out.println("Connecting to agents in hosts file.");
			System.out.print("| ...");
			for (int ii = 0 ; ii < num_of_members ; ii++)
			{
				String curhost = hostsBr.readLine();
				// The end of the file or a blank line stops the host scan, even if too few agents
				// are connected.
				if ( curhost == null || curhost.equalsIgnoreCase(""))
					break;
				try  // Try connecting with the listening agent
				{
					Socket sock = new Socket(curhost, port);
					OutputStream os = sock.getOutputStream();

					clientSocketList.add(sock);
					clientBufferList.add(new PrintStream(os));
					System.out.print(".");
				}
				catch (IOException disfunc) // Failed, try next one.
				{
					failedHostsList.add(curhost);
					// A failed host does not count toward the total, so the loop reads one more
					// line in its place.
					ii--;
					continue;
				}
			}

			System.out.println();

			if (! failedHostsList.isEmpty())
			{
				for (failedIter = failedHostsList.iterator() ; failedIter.hasNext() ; )
					System.out.println("\tFail connecting with agent: " + failedIter.next());
			}

			// Partial dispatch is not allowed: with fewer connected agents than requested, nothing
			// is sent and the process exits.
			if (clientBufferList.size() < num_of_members)
			{
    		    System.out.println("\tNo more available agents in hosts file to connect to.");
				System.exit(1);
			}

			// Send the command to the servers and assign them an id.
			for (idx = 0 ; idx < clientBufferList.size() ; idx++)
			{
				((PrintStream)clientBufferList.get(idx)).println(args[okArgsCount + 1] +
																	" -Dtotal_members=" + rangeVals[1] +
																	" -Did=" + (idx +rangeVals[okArgsCount]));
			}

			// Command was assigned to all. They should be up and run.
			System.out.println("Dispatched command: " + args[okArgsCount + 1] + "\n" +
						   "type command to be executed on agents;\n" +
						   "\t  type 'kill' to end dispatcher; 'stop' to also end agents.\n");

			inbr = new BufferedReader(new InputStreamReader(System.in));
			String userinput=null;
			do{
				System.out.println("> ");
				userinput= inbr.readLine();
				// Every line is forwarded, including the final 'kill' or 'stop', so agents see it
				// before the sockets close.
				for (int i=0; i<clientBufferList.size(); i++)
					((PrintStream)clientBufferList.get(i)).println(userinput);

			} while (! (userinput.equalsIgnoreCase("kill") || userinput.equalsIgnoreCase("stop")) );

			// Close user session.
                        for (Iterator iter=clientSocketList.iterator(); iter.hasNext(); )
                                ((Socket)iter.next()).close();
		} // try
		catch(FileNotFoundException nofile)
		{
			 if ( LOG.isLoggable( Level.SEVERE ) )
			     LOG.log( Level.SEVERE, "Error while reading file " + hostsFileName + "\n" +
						"Please make sure this file is under the dshell utility executing directory\n", nofile);

		}
		catch(Exception e)
		{
                    // Number-format errors in the range or port and socket I/O failures end up
                    // here and are logged.
                    LOG.log( Level.SEVERE, e.toString(), e);

		}

	}

}
