/*
 * Builds a Swing panel with a single button that starts a space browser. The constructor casts the
 * passed object to a ServiceItem, adds the button, then casts the item's service to IJSpace. Any
 * failure is logged as severe instead of thrown. A bad item type therefore leaves the panel
 * without its button, and a service that is not an IJSpace leaves the field null while the button
 * still works.
 */
package com.torvelio.core.service.ui;

import com.torvelio.core.IJSpace;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.jini.core.lookup.ServiceItem;

public class JSpaceServiceUI extends JPanel
{

	private static final long	serialVersionUID	= 3257003237629375796L;
	
	private ServiceItem item;
	private IJSpace service;
    private static Logger _logger = Logger.getLogger("com.mileren.admin");
	
	public JSpaceServiceUI(Object serviceItem)
	{
		this.getAccessibleContext().setAccessibleName("JSpaceServiceUI");
		try
		{
			this.item = (ServiceItem) serviceItem;
			JButton tempButton = new JButton("Start space browser");
			tempButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e){
					startSpaceBrowser();
				}
			});
			this.add(tempButton);
			
			this.service = (IJSpace) this.item.service;
		}
		catch(Exception e)
		{
			if (_logger.isLoggable(Level.SEVERE))
				_logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	private void startSpaceBrowser()
	{
		// These properties are set before the browser's main runs so that they are in effect for
		// it, and they stay set for the whole JVM afterwards.
		System.setProperty("com.gs.browser.httpd.enabled", "true");
		System.setProperty("com.gs.embeddedQP.enabled", "true");
        SpaceBrowser.main(new String[]{"false", "false"});
	}

}
