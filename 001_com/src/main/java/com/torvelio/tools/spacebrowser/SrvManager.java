package com.torvelio.tools.spacebrowser;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.lookup.entry.ContainerName;
import com.torvelio.lookup.entry.HostName;
import com.torvelio.tools.IServiceManager;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.DefaultMutableTreeNode;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

/**
 * The <code>SrvManager</code> runs in background and is responsible to
 * collect discovered services (containers & spaces) and add all newly
 * collected services into the space browser's tree, as well as removing
 * services that were reported as removed.
 */
public class SrvManager extends Thread implements IServiceManager
{
    public SpaceBrowser         m_browser;

    public String               m_threadName;

    public Vector               removedServices;

    public Hashtable            addedServices;
	private static final Logger _logger = Logger.getLogger("com.mileren.ui.spacebrowser");


	/**
     * Create a thread with specified name for managing all added and removed 
     * registered spaces and containers.
     * 
     * @param threadName
     *            SrvManager worker thread name.
     * @param browser
     *            SpaceBrowser Owner.
     */
    public SrvManager(String threadName, SpaceBrowser browser)
    {

        m_browser   = browser;
        m_threadName = threadName;          
        removedServices = new Vector();
        addedServices = new Hashtable();
        
        // The worker starts inside the constructor, so every field it reads must be assigned
        // before this call.
        start();
    }
    
    public SrvManager(SpaceBrowser browser)
    {
        this("SpaceBrowserSrvManager", browser);
    }

    /**
     * Add newly added service item to the internal addedServices table,
     * unless it is already known to the browser.
     * 
     * @param item
     *            Service item.
     */
    public void addService(ServiceItem item)
    {
        if (item.service == null)
            return;
        
        if (m_browser.m_proxyServiceTable.containsKey(item.service)) 
            return;

        // Keyed by the proxy object, so reporting the same proxy again before the next pass
        // replaces the earlier item rather than queueing it twice.
        addedServices.put(item.service, item);
        // Cancels a pending removal for this ID, so a service that went away and came back between
        // passes is not taken out again.
        removedServices.remove(item.serviceID);
    } // addService

    /**
     * Add removed <code>ServiceID</code> item to removedServices vector.
     */
    public void removeService(ServiceID serviceID)
    {
        // Duplicate IDs are ignored, so each removal is queued once.
        if (!removedServices.contains(serviceID))
            removedServices.add(serviceID);        
    } // removeService

    /*
     ****************************************************************
     * Run method. Self thread that adds a new JSpace Containers & 
     * JSpace Proxies into the tree periodically.
     ****************************************************************
     */
    public void run()
    { 
        // Runs for the life of the process; each pass handles additions first, then removals, then
        // sleeps for 3 seconds.
        while (true)
        {
            try // top level try for preventing the thread from destruction.
            {
                // Iterates through services collection and add them into the
                // tree:
                if (!addedServices.isEmpty()) 
                {

                    Hashtable pending = (Hashtable) addedServices.clone();
                    Enumeration enumeration = pending.elements();
                    while (enumeration.hasMoreElements())
                    {
                        ServiceItem srvItem = (ServiceItem) enumeration.nextElement();
                        Object service = srvItem.service;
                        
                        // Get service attributes
                        Entry attrs[] = srvItem.attributeSets;
                        try
                        {
                            if (service instanceof IJSpaceContainer)
                            {
                                m_browser.addContainerTree(srvItem);
                                // Containers need no attribute lookup; only spaces are matched to
                                // a container node below.
                                continue;
                            }

                            // Check provided IJSpace object
                            String containerName = null;
                            String remoteHostName = null;

                            // If several ContainerName or HostName entries are present, the last
                            // one in the array wins.
                            for (int i = 0; i < attrs.length; i++)
                            {
                                if ((attrs[i] instanceof ContainerName))
                                    containerName = ((ContainerName) attrs[i]).name;

                                if ((attrs[i] instanceof HostName))
                                    remoteHostName = ((HostName) attrs[i]).name;
                            }

                            // Attributes stamp not found, continue to the next
                            // registered service:
                            if (containerName == null)
                                continue;

                            // Container nodes are keyed by the container's name (their wrapper's toString()).
                            // A space is attached only when its container node is already in the
                            // tree; otherwise it is skipped for this pass.
                            DefaultMutableTreeNode conNode = SpaceBrowser.getContainerTreeNode(containerName);

                            // Component not found, continue to the next
                            // registered service:
                            if (conNode == null)
                                continue;

                            Object conObj = conNode.getUserObject();

                            // Unknown Object type (not a JSpaceProxyWrapper)
                            // is not associated with tree. So, continue to
                            // the next registered service:
                            if (!(conObj instanceof JSpaceProxyWrapper))
                                continue;

                            // The wrapper held by a container node is assumed to wrap an
                            // IJSpaceContainer; any other proxy fails this cast and is logged at
                            // SEVERE below.
                            IJSpaceContainer jspaceContainer = (IJSpaceContainer) ((JSpaceProxyWrapper) conObj).proxy();

                            try 
                            {
                                // A RemoteException here is logged only at FINE; any other failure
                                // for this item reaches the SEVERE handler, and the loop moves on
                                // to the next item.
                                m_browser.addSpaceNode(jspaceContainer, (IJSpace) service, srvItem.serviceID);
                            }catch (RemoteException e)
                            {
							    if (_logger.isLoggable(Level.FINE))
								    _logger.log(Level.FINE, e.toString(), e);								
                            }
                        }catch (Exception e)
                        {
                        	if (_logger.isLoggable(Level.SEVERE))
								_logger.log(Level.SEVERE, "Failed to add service to the browser space/cotainer tree: " + e.toString(), e);
                        } 
                    } // while

                    // Skipped items are dropped as well, so a space whose container was not in the
                    // tree yet comes back only if addService reports it again.
                    Enumeration processed = pending.keys();
                    while (processed.hasMoreElements())
                    {
                        Object key = processed.nextElement();
                        synchronized (addedServices)
                        {
                            if (addedServices.get(key) == pending.get(key))
                                addedServices.remove(key);
                        }
                    }

                } // if no added services are present.

                // Starts to remove services:
                if (!removedServices.isEmpty())
                for (int i = 0; i < removedServices.size(); ++i)
                {
                    ServiceID id = (ServiceID) removedServices.remove(i);
                    
                    // IDs the browser has no node for are discarded, because the ID was already
                    // taken off the queue.
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode)m_browser.m_serviceIDtable.get(id);

                    // Node not found
                    if (node == null)
                        continue;

                    // The user object could be either a JSpaceProxyWrapper
                    // or a SecureSpaceNode:
                    Object space = null;                    
                    Object userObj = node.getUserObject();
                    
                    // The kind of proxy behind the node decides whether the whole container
                    // subtree or a single space node is removed.
                    if (userObj instanceof JSpaceProxyWrapper)
                        space = ((JSpaceProxyWrapper)userObj).proxy();                    
                    else if (userObj instanceof SecureSpaceNode)
                        space = ((SecureSpaceNode)userObj).getSpaceProxy();
                    else
                        continue;
                    
                    // Is it a container ?
                    if (space instanceof IJSpaceContainer) 
                        m_browser.removeContainerTree(id);
                    else
                        m_browser.removeSpaceNode(id);
                }
            } // try
            catch (Exception e)
            {
            	// Failures never stop the thread: they are logged at FINE, or printed to standard
            	// error when FINE is off.
            	if (_logger.isLoggable(Level.FINE))
            		_logger.log(Level.FINE, e.toString(), e);
                else 
                    e.printStackTrace();
            }
            finally 
            {
                try {
                    // An interrupt only cuts this sleep short; the loop keeps running.
                    Thread.sleep(3000);
                }catch (InterruptedException e) {}
            }
        } // while
    } // run

} // SrvManager
