package com.torvelio.tools.spacebrowser;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.LostConnectionException;
import com.torvelio.core.client.IDirectSpaceProxy;
import com.torvelio.core.client.JSpaceProxyWrapper;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * <code>StaleServiceCleanerThread</code> runs in background and is responsible
 * to remove from the tree lost (stale) services, which didn't respond on <code>ping()</code>.
 * 
 */
public class StaleServiceCleanerThread implements Runnable
{
	/** GUI main tool panel. */
	public SpaceBrowser	m_browser;
	
	/** State flag. */
	public boolean		m_pause;
	
	/** The space browser logger. */
	private static final Logger _logger  = Logger.getLogger("com.mileren.ui.spacebrowser");
	
	/** Lost (stale) residents as container or space objects. */
	private Vector staleServiceTable = new Vector();
	
	/**
	 * Creates a new stale service cleaner.
	 * @param browser GUI main tool panel.
	 */
	public StaleServiceCleanerThread(SpaceBrowser browser) 
	{
		m_browser = browser;
	}
	
	/**
	 * Wake up this cleaner thread if paused.
	 */
	public synchronized void wakeUp()
	{
		// Both steps run under this object's monitor, which notify() requires and which matches
		// the wait() in run().
		m_pause = false;
		notify();
	}
	
	/* Marks this thread as paused; it waits until wakeUp() is called.
	 */
	public void gotoSleep()
	{
		// Takes effect only when run() next reaches its pause check; a pass already in progress
		// finishes first.
		m_pause = true;
	}
	
	/**
	 * Adds lost (stale) container component into the vector aggregating
	 * all services that should be deleted by this cleaner.
	 */
	public void addServiceNode(DefaultMutableTreeNode serviceNode)
	{
		// Queued nodes are taken out of the tree by run() on its next pass.
		staleServiceTable.add(serviceNode);			
	}
	
	
	/**
	 * Sends ping to all IJSpaceContainers and updates the state of all space
	 * proxies, removing those that are disconnected.
	 */
	public void pingRegisteredProxy()
	{				
		Vector staleNodes = new Vector();
		
		// Send ping signal to IJSpaceContainers: 
		Hashtable table = (Hashtable)m_browser.m_proxyServiceTable.clone();
		Hashtable table2 = (Hashtable)m_browser.m_proxyServiceTable.clone();
		
		staleNodes.clear();

		// Iterating a copy lets removeContainerTree change the live table without disturbing this
		// loop.
		Iterator iter = table2.keySet().iterator();  
		while (iter.hasNext())
		{
			Object service = iter.next();
			boolean isIContainer = service instanceof IJSpaceContainer;
			
			// proxy of service is a container:
			if (isIContainer) 
			{
				try {   	
					((IJSpaceContainer)service).ping();
				} 
				catch (Exception e) 
				{
					// Ping has been unsuccessful
					if (e instanceof RuntimeException ||
					   (e instanceof RemoteException) || 
					   (e instanceof LostConnectionException)) 
					{
				    	// Only runtime, remote and lost-connection failures mark a container as
				    	// stale; any other exception leaves it in the tree.
				    	staleNodes.add(service);
					}
				}
			}					
		}
		
		// Remove lost containers
		for (iter = staleNodes.iterator(); iter.hasNext();)
			m_browser.removeContainerTree((IJSpaceContainerAdmin)iter.next());
		
		// A fresh copy is taken after the container removals, so spaces removed with their
		// containers are not queried again.
		table = (Hashtable)m_browser.m_proxyServiceTable.clone();
		staleNodes.clear();
		
		for (iter = table.keySet().iterator(); iter.hasNext();) 
		{
		   Object service = iter.next();
   		    		    		
		   // Only direct proxies have their remote state queried; other space proxies are left
		   // untouched here.
		   if (service instanceof IDirectSpaceProxy)
		   {
   			   try {
   				
				   IRemoteJSpaceAdmin remoteSpace = (IRemoteJSpaceAdmin)((IDirectSpaceProxy)service).getRemoteJSpace();
				
				   // Update state of space
				   m_browser.updateSpaceState((IJSpace)service, remoteSpace.getState());
			   }
			   catch (Exception e)
			   {
				   m_browser.debug(e);
				   
				// Ping has been unsuccessful
				if (e instanceof RuntimeException ||
					   (e instanceof RemoteException) || 
					   (e instanceof LostConnectionException)) 
				{
					staleNodes.add(service);
				}
			}
		   }
		}
	
		// Remove lost spaces
		for (iter = staleNodes.iterator(); iter.hasNext();)
			m_browser.removeSpaceNode((IJSpace)iter.next());
		
	}
	
    /**
     * Run method. Remove all stale (lost) containers or proxies 
     */
	public void run() 
	{
		while (true) 
		{
			try
			{								
				// if paused
				synchronized(this) {
				   // Blocks until wakeUp() clears the flag and notifies.
				   if (m_pause)
					   wait();
				}
				
				// Iterate through stale residents (containers or proxies):
				// removes stale components
				if (staleServiceTable.size() > 0) 
				{
						
					DefaultMutableTreeNode treeNode = null;
					DefaultMutableTreeNode parent = null;
					DefaultMutableTreeNode nodeToSetSel = null;
					Object staleNode = null;
	       			 
					DefaultTreeModel treeModel = (DefaultTreeModel)m_browser.conTree.getModel(); 
					DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)treeModel.getRoot();	       			 
	       				 
				    for (int i = 0; i < staleServiceTable.size(); i++)
				    {
				        
				        treeNode = (DefaultMutableTreeNode)staleServiceTable.remove(i);
				        
				        staleNode = treeNode.getUserObject();
				        
				        // Any user object that is not a StaleSpaceService is treated as a
				        // StaleContainerService.
				        if (staleNode instanceof StaleSpaceService)
				        {
							// Remove previous space entries from configuration
							// space table
							Hashtable spaceConfigTable = (Hashtable)m_browser.spaceConfigPanel.conConfigTable.get(((StaleSpaceService)staleNode).getContainerName());
							// The container may have no configuration table, in which case nothing
							// needs removing.
							if (spaceConfigTable != null)
								spaceConfigTable.remove(((StaleSpaceService)staleNode).getSpaceName());
				        	
				        	m_browser.showStatus("<" + ((StaleSpaceService)staleNode).getSpaceName() + "> space was destroyed in <" +
				        			((StaleSpaceService)staleNode).getContainerName() + "> container.");
				        } 
				        else
				        {
				        	m_browser.cleanContainerTables(((StaleContainerService)staleNode).getContainerName(), true);
				        	
				        	m_browser.showStatus("<" + (((StaleContainerService)staleNode).getContainerName() + "> container was shutdowned."));
				        }
							        	
				        
				        // Removals are made under the model's lock, the same lock that guards the
				        // full reset below.
				        synchronized (treeModel) {
					        
					        // A null parent means the node is already detached, so it is skipped.
					        // After the loop, parent still holds the parent of the last node
					        // processed, which drives the selection below.
					        parent = (DefaultMutableTreeNode)treeNode.getParent();
					        
					        if (parent != null)
					        {					        		        
						        if (_logger.isLoggable(Level.FINE))
					        		_logger.fine("1. CHILD COUNT:" + parent.getChildCount());
					        	
						        isNodeInPath(m_browser.conTree.getSelectionPath(), treeNode);
						        
					        	treeModel.removeNodeFromParent(treeNode);
					        	
						        if (_logger.isLoggable(Level.FINE))
					        		_logger.fine("2. CHILD COUNT:" + parent.getChildCount());
					        } // if
				        } // synchronized
				    } // for
		        	
	       		    // Update configPanel (if needed)
	       		    // Zeroizes the configuration panel settings in case all spaces 
	       		    // are disconnected!
	       		    
					 DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)m_browser.getSelectedTreeNode();
					 
					 // Updates right panel (if needed)
					 if (selectedNode != null && 
						!((selectedNode.getUserObject() instanceof StaleContainerService)
						 	|| (selectedNode.getUserObject() instanceof StaleSpaceService) 
						 	|| ((DefaultMutableTreeNode)selectedNode.getParent()).getUserObject() instanceof StaleSpaceService))
						 continue;
					 
	       		    // With no containers left, the tree is reset to a visible root showing the
	       		    // local host, and the configuration panel is cleared.
	       		    if (rootNode.getChildCount() == 0) 
	       		    {
	       		    
	       		    	// Removes all child containers and the stale root component as well:
	       		    	// Decided to clear tree completely:
	       		    	synchronized(treeModel) {       		
	       		    		rootNode.removeAllChildren();
	       		    		rootNode.setUserObject(m_browser.localhost);
       			  
	       		    		m_browser.conTree.setRootVisible(true);
	       		    		treeModel.reload();
	       		    		
	       		    		m_browser.updateContainerConfig(null);	       		    		
	       		    	}
	       		    
	       		    	m_browser.showStatus("Connection with Server lost! Reason: The Server may be shudowned or restarted.");
	       		    } 
	       		    else if (!parent.isRoot()) 
	       		    {
	       		    	// Selection moves to the parent of the last removed node.
	       		    	m_browser.setSelectedTreeNode(parent, true, true);
	       			        					 
		       			if (parent.getUserObject() instanceof JSpaceProxyWrapper) 
		       			{
		       				IJSpaceContainerAdmin containerProxy = (IJSpaceContainerAdmin)((JSpaceProxyWrapper)parent.getUserObject()).proxy();
			        	  
		       				// getName() serves as a liveness probe; if it fails, null is passed so
		       				// the panel is cleared, as in the empty-tree case.
		       				try { containerProxy.getName(); }
		       				catch (Exception e) { containerProxy = null; }
		        	  
		       				m_browser.updateContainerConfig(containerProxy);		        	  
		       			}
	       		    } 
	       		    else 
	       		     {
	       			        // Gets the first child node and sets selected
	       			 	    nodeToSetSel = (DefaultMutableTreeNode)rootNode.getFirstChild();
	       			 	   
	       			        // The root has at least one child here, so getFirstChild() cannot fail
	       			        // on an empty node.
	       			        m_browser.setSelectedTreeNode(nodeToSetSel, true, true);
	       			        
	       		     		// Updates config panel depending on selected node object:
							if (nodeToSetSel.getUserObject() instanceof JSpaceProxyWrapper)
								m_browser.updateContainerConfig((IJSpaceContainerAdmin)((JSpaceProxyWrapper)nodeToSetSel.getUserObject()).proxy());
	       		    }
			} // if 

		    // Ping registered proxies (to control with their connection or status).
		    pingRegisteredProxy();
	       		
		    m_browser.repaint();	
		            
		    synchronized(this) {
		    	// A pass runs at most every 5 seconds; wakeUp() can end the wait early.
		    	wait(5000);	
		    }    
	            
	          } catch (Exception e) {
	    	       	
			    // Exceptions are logged only at FINE and the loop continues, so one failing pass
			    // does not end the cleaner.
			    if (_logger.isLoggable(Level.FINE))
	            	_logger.log(Level.FINE, e.toString(), e);
	          }
		} // while	
	} // run


	
	  /**
     * Searches the node object in selected path.
     * 
     * @param tpath Path
     * @param node Node object
	 * @return True if the node is in path, otherwise false.
     */
    private boolean isNodeInPath(TreePath tpath, DefaultMutableTreeNode node)
    {
    	// A null path (nothing selected) yields false.
    	if (tpath != null) 
    	{
	        Object[] objects = tpath.getPath();
	
	        for (int i = 0; i < objects.length; i++)
	            if (node.equals(objects[i]))
	                return true;		
    	}
    	return false;
    } // isNodeInPath

} // StaleServiceCleanerThread
