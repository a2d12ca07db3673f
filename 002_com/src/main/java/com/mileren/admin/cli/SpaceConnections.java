/*
 * Lists the open transport connections of one or more spaces as a fixed-width table on standard
 * output. process turns the -url option into a set of service items. With no URL it uses every
 * space found. A container URL gives that container's spaces, and a clustered space gives either
 * one space or all cluster members, asking the user unless -c/-cluster is set. spaceLister then
 * asks each space's container, over a JMX MBeanServerConnection cached per container, for the
 * connections bound to that space's remote object id, and prints one row per connection.
 */
package com.mileren.admin.cli;

import com.mileren.lrmi.TransportProtocolHelper;
import com.mileren.management.client.MBeanServerConnectionFactory;
import com.mileren.management.transport.ITransportConnection;
import com.mileren.management.transport.TransportConstants;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.client.FinderException;
import com.torvelio.core.client.IDirectSpaceProxy;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.SpaceURLParser;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.lookup.entry.ContainerName;

import java.io.BufferedReader;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;

public class SpaceConnections extends AbstractSpaceCommand
{
	private OptionHandler validOptions;

	public static final String OPERATION_NAME = "connections";

	/**
	 * Column widths in characters, one for each entry of m_labels and for each cell passed to
	 * createLabel, so both arrays must stay the same length.
	 */
	private static int m_tabs[] = {15, 30, 25, 25, 29};
	private static String m_labels[] = {"Space Name", "Container Name", "Server IP Address", "Client IP Address", "Connection Time"};

	private static final String YES_VAL = "Yes";
	private static final String NO_VAL = "No";
	/**
	 * Formats connection times with a medium date style and a long time style in the default
	 * locale.
	 */
	private DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG);

	/**
	 * Name, single argument and signature for the getTransportConnections MBean call; params[0] is
	 * overwritten with each space's remote object id just before the invoke, and the signature
	 * names the primitive long.
	 */
	private ObjectName mBeanName;
	private Object[] params;
	private String[] signature;

	/**
	 * Caches one JMX connection per container, so spaces sharing a container connect once for as
	 * long as this command object lives; entries are never removed here.
	 */
	private Map<IJSpaceContainerAdmin, MBeanServerConnection> _mBeanServerConnectionsMap =
			new HashMap<IJSpaceContainerAdmin, MBeanServerConnection>();

	public SpaceConnections()
	{
		String[] validOptionsArray = {"h", "help", "url", "c", "cluster"};
		validOptions = new OptionHandler(Formatter.fromArray(validOptionsArray));
		// Passed unchanged to every CLIFinder lookup in process.
		searchedSpaceState = -1;
		
		params = new Long[1];
		signature = new String[1];

		signature[0] = long.class.getName();
		mBeanName = TransportConstants.MBEAN_NAME;
	}

	public String getUsage()
	{
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("\n*****************************************************\n");
		strBuffer.append("Usage: space connections [options]\n");
		strBuffer.append("options:\n");
		strBuffer.append("\t-h/-help    prints help\n");
		strBuffer.append("\t-url    space url\n");
		strBuffer.append("\t-c/-cluster    cluster operation\n");
		return strBuffer.toString();
	}
  
	/**
	 * Returns the usage text only for -h/-help and an empty string otherwise; results and errors
	 * go straight to standard output or the logger.
	 */
	public String process(String input, BufferedReader br)
	{
		try
		{
			Map<String, String> args = validOptions.getOptions(input);
			if (args.containsKey("h") || args.containsKey("help"))
				return getUsage();

			ServiceItem[] items = null;
			String finderURL = args.get("url");

			if (args.containsKey("url"))
			{
				if (JSpaceUtilities.isEmpty(finderURL, true))
				{
					CLIUtilities.printMissingValueMessage("url");
					return "";
				}

				Object foundObj = null;

				try
				{
					foundObj = find(finderURL);
				}
				catch (FinderException ex)
				{
					// A FinderException ends the command without printing anything here.
					return "";
				}

				if (foundObj == null)
				{
					CLIUtilities.printWrongServiceURLMessage(finderURL);
					return "";
				}

				IJSpace spaceProxy = null;

				// A container URL lists every space in that container, looked up with the protocol
				// parsed from the same URL, and skips the cluster handling below.
				if (foundObj instanceof IJSpaceContainer)
				{
					SpaceURL spaceURL = SpaceURLParser.parseURL(finderURL);
					ServiceItem[] serviceItemsArray = getContainerSpaces((IJSpaceContainer)foundObj, spaceURL.getProtocol());

					spaceLister(serviceItemsArray);
					return "";
				}
				else
					if (foundObj instanceof IJSpace)
						spaceProxy = (IJSpace) foundObj;

				ClusterPolicy clusterPolicy = getClusterPolicy(spaceProxy);
				if (clusterPolicy != null)
				{
					// Without -c/-cluster the user is asked. A null response (end of input) or "c"
					// cancels, and "n" shows only the space at the URL. Any other answer,
					// including "y", shows all cluster members.
					if (!(args.containsKey("c") || args.containsKey("cluster")))
					{
						String response = showClusterWarningMessageAndReadUserInput(br);
						if (response == null || response.equals("c"))
							return "";
						else
							if (response.equals("n"))
								items = CLIFinder.findSpaceServices(finderURL, searchedSpaceState);
							else
							{
								items = CLIFinder.findClusterMembers(clusterPolicy, this.searchedSpaceState);
							}
					}
					else
					{
						System.out.println("Attempting to receive cluster members...");

						items = CLIFinder.findClusterMembers(clusterPolicy, this.searchedSpaceState);
					}
				}
				else
				{
					items = CLIFinder.findSpaceServices(finderURL, searchedSpaceState);
				}
			}
			else
				items = CLIFinder.findAllSpaceServices();

			if (items != null)
				spaceLister(items);
		}
		catch (IllegalArgumentException ex)
		{
			// An IllegalArgumentException prints its message, or its toString when it has no
			// message, followed by the usage text.
			if (ex.getMessage() != null)
				System.out.println(ex.getMessage());
			else
				System.out.println(ex.toString());

			System.out.println(getUsage());
		}
		catch (Exception ex)
		{
			// Any other failure is logged at SEVERE and the command still returns an empty string.
			_logger.log(Level.SEVERE, ex.toString(), ex);
		}

		return "";
	}

	/**
	 * Prints the cluster prompt and returns the next line from br, or null at end of input; being
	 * protected, a subclass can replace the prompt or the input source.
	 */
	protected String showClusterWarningMessageAndReadUserInput(BufferedReader br) throws IOException
	{
		String message = "The space is clustered.Do you want to display connections of all the spaces members in this cluster?\n"
				+ "Enter \"y\" for Yes, \"n\" for displaying connections of only one space.";

		System.out.println(message);

		return br.readLine();
	}

	/**
	 * Prints one header. For each item it prints a row per connection and a count line, with two
	 * blank lines between items. If an item's JMX lookup or call fails, it is logged and the loop
	 * goes on. Null or empty input prints nothing.
	 */
	private void spaceLister(ServiceItem[] items)
	{
		if (items == null || items.length == 0)
			return;

		StringBuffer strBuff = null;
		System.out.println("\n" + createLabel(m_labels));
		String sep = "----------------------------------------------------------------------------------------------------------------------------";
		System.out.println(sep);
		for (int i = 0; i < items.length; i++)
		{
			// The casts and the getContainer call here and below sit outside the try blocks, so a
			// failure on them ends the whole listing and reaches process's handler.
			IJSpace space = (IJSpace) items[i].service;
			String spaceName = space.getName();
			String containerName = "-";
			Entry[] entriesArray = items[i].attributeSets;

			// The ContainerName attribute of the service item wins over the container's own
			// getName. getConfig runs first, so if it throws RemoteException the name stays "-"
			// even when the entry exists.
			ContainerName containerNameEntry = (ContainerName) getEntryClass(entriesArray, ContainerName.class);
			IJSpaceContainer containerProxy = space.getContainer();
			IJSpaceContainerAdmin containerAdmin = (IJSpaceContainerAdmin)containerProxy;

			ContainerConfig containerConfig = null;
			try
			{
				containerConfig = containerAdmin.getConfig();
				if (containerNameEntry != null)
					containerName = containerNameEntry.name;
				else
					if (containerProxy != null)
						containerName = containerProxy.getName();
			}
			catch (RemoteException re)
			{
				if (_logger.isLoggable(Level.FINEST))
					_logger.log(Level.FINEST, re.toString(), re);
			}

			try
			{
				IRemoteJSpaceAdmin remoteAdminSpace = (IRemoteJSpaceAdmin) ((IDirectSpaceProxy) space).getRemoteJSpace();
				long remoteObjID = TransportProtocolHelper.getRemoteObjID(remoteAdminSpace);
				// A negative id makes this item print nothing, not even its count line.
				if (remoteObjID >= 0)
				{
					Long idParam = new Long(remoteObjID);
					params[0] = idParam;
					
					MBeanServerConnection mBeanServerConnection = null;
					
					// containerAdmin is the same reference as containerProxy, so this lookup and
					// the put below use the same map key.
					if (containerProxy != null)
						mBeanServerConnection = _mBeanServerConnectionsMap.get(containerProxy);

					if (mBeanServerConnection == null)
					{
						String jndiURL = containerConfig.jndiUrl;
						
						mBeanServerConnection = MBeanServerConnectionFactory.createMBeanServerConnection(jndiURL);
						if (containerAdmin != null)
							_mBeanServerConnectionsMap.put(containerAdmin, mBeanServerConnection);
					}
					// The MBean returns the connections for the id in params[0]; the unchecked
					// cast relies on the result being a list of ITransportConnection.
					List<ITransportConnection> list = (List<ITransportConnection>)mBeanServerConnection.invoke(mBeanName, "getTransportConnections", params, signature);
					
					for (ITransportConnection transportConnection : list) {
						System.out.println(createLabel(new String[]{spaceName, containerName,
								transportConnection.getServerIPAddress() + ":" + transportConnection.getServerPort(),
								transportConnection.getClientIPAddress() + ":" + transportConnection.getClientPort(),
								df.format(transportConnection.getConnectTime())}));
						System.out.println(sep);
					}
					// For example, "3 connection(s) to "c1:s1" space"; the blank lines that follow
					// are printed only between items, not after the last one.
					System.out.println(JSpaceUtilities.LINE_SEPARATOR + list.size() + " connection(s) to \"" + containerName + ":" + spaceName + "\" space");
					if (i + 1 < items.length)
						System.out.println(JSpaceUtilities.LINE_SEPARATOR + JSpaceUtilities.LINE_SEPARATOR);
				}
			}
			catch (Exception e)
			{
				if (_logger.isLoggable(Level.SEVERE))
					_logger.log(Level.SEVERE, e.toString(), e);
			}
			finally
			{
				if (strBuff != null && strBuff.length() > 0)
					System.out.println(strBuff.toString());
			}
		}
		System.out.println();
	}

	/**
	 * Returns the first entry whose class equals classInstance exactly, so subclasses do not
	 * match; a null array or no match gives null.
	 */
	private Entry getEntryClass(Entry[] entriesArray, Class classInstance)
	{
		if (entriesArray != null)
		{
			for (Entry entry : entriesArray)
			{
				if (entry.getClass().equals(classInstance))
					return entry;
			}
		}
		return null;
	}
	
	/**
	 * Pads each label with spaces to its width in m_tabs, or keeps width minus one characters plus
	 * "." when it is at least that long, so every column is exactly m_tabs[j] wide. In column 0
	 * (width 15), "Space Name" gets five trailing spaces. A 17-character name keeps its first 14
	 * characters plus ".", and the padding loop, with a negative count, adds nothing. labels must
	 * be non-null and no longer than m_tabs.
	 */
	private static String createLabel(String labels[])
	{
		String str = "";
		for (int j = 0; j < labels.length; j++)
		{
			if(labels[j].length() >= m_tabs[j])
				str += labels[j].substring(0, m_tabs[j]-1).concat(".");
			else
				str += labels[j];
			for(int s = 0; s < m_tabs[j]-labels[j].length(); s++)
				str += ' ';
		}
		return str;
	}
}
