/*
 * Builds the benchmark panel for the space node currently selected in the browser, passing this
 * panel, the node's proxy cast to IJSpace, its proxy name and the container host name to a new
 * GigaBenchmark.
 */
package com.torvelio.tools.spacebrowser.benchmark;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

import javax.swing.JPanel;

public class BenchMarkPanel extends JPanel {

	public BenchMarkPanel(SpaceBrowser spaceBrowser, String containerHostName) {
		JSpaceProxyWrapper proxyNode = spaceBrowser.getSelectedSpaceNode();
		IJSpace space = (IJSpace)proxyNode.proxy();
		String spaceName = proxyNode.getProxyName();
		new GigaBenchmark(spaceBrowser, this, space, spaceName,containerHostName);
	}
}
