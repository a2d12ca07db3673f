/*
 * Hands out one BenchMarkPanel per space proxy through a single shared factory instance, caching
 * each panel under the proxy of the browser's selected node so that later requests reuse it. On a
 * first request it gets the container's host name through SpaceBrowser.addContainerToMap and only
 * then builds the panel.
 */
package com.torvelio.tools.spacebrowser.benchmark;

import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

/**
 * Purpose: Singleton. The purpose of this class is to create instances 
 * of BenchMarkPanel per space. 
 */
public class BenchMarkPanelFactory {

	private static BenchMarkPanelFactory instance = new BenchMarkPanelFactory();
	/**
	 * Keys are IJSpace proxies, matched by their own equals and hashCode; nothing in this class
	 * removes an entry.
	 */
	private Map mapping = new HashMap();
	
	private BenchMarkPanelFactory(){ 
		
	}
	
	public static BenchMarkPanelFactory instance(){
		return instance;
	}
	
	public BenchMarkPanel getPanel(SpaceBrowser spaceBrowser, JSpaceProxyWrapper selectedProxyNode, IJSpaceContainerAdmin containerAdmin) {
		IJSpace proxy = (IJSpace)spaceBrowser.getSelectedSpaceNode().proxy();
		// On a hit the cached panel is returned at once, and containerAdmin is not used.
		BenchMarkPanel benchMarkPanel = (BenchMarkPanel)mapping.get(proxy);
		if (benchMarkPanel != null)
			return benchMarkPanel;
		
		ContainerConfig containerConfig = null;
		try {
			containerConfig = SpaceBrowser.addContainerToMap(containerAdmin);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		String containerHostName = containerConfig.containerHostName;
		
		benchMarkPanel = new BenchMarkPanel(spaceBrowser,containerHostName);
		mapping.put(proxy, benchMarkPanel);
		return benchMarkPanel;
	}
}
