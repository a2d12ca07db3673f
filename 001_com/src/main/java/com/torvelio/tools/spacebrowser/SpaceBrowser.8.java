package com.torvelio.tools.spacebrowser;

import com.torvelio.core.Constants;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.SpaceURLParser;
import java.io.File;
import java.util.logging.Level;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.tree.DefaultMutableTreeNode;
import net.jini.core.lookup.ServiceID;

/**
 * Main browser frame. The tree is rooted at "Spaces", with container nodes whose children are
 * space nodes, and each node's user object is a JSpaceProxyWrapper.
 */
public class SpaceBrowser
    extends javax.swing.JFrame
    implements Constants.SpaceBrowser, Constants.LookupManager,
    java.awt.event.ActionListener
{
    /**
     * Also serves as the lock the shutdown worker holds while editing the tree.
     */
    private javax.swing.tree.DefaultTreeModel conTreeModel;

    /** Root of all Spaces*/
    private final javax.swing.tree.DefaultMutableTreeNode spacesRoot = 
        new javax.swing.tree.DefaultMutableTreeNode( "Spaces" );

    /** Current selected node in the tree*/
    private javax.swing.tree.DefaultMutableTreeNode curSelectedNode;

    /** Frame for showing dump results */
    private ShowDumpResultsFrame dumpResultsFrame;
    
    /** Logger */
    private static java.util.logging.Logger _logger;

     /**
      * Icon for the container shutdown confirmation.
      */
     public ImageIcon QUESTION_ICON;

     /**
      * Shared by every action for reporting failures.
      */
     public static ExceptionDialog expDialog;

    private SpaceRuntimePanel runtimePanel;
    public ContainerConfigPanel  containerConfigPanel;
    public SpaceConfigPanel spaceConfigPanel;
        
    public HelpAboutDialog helpAboutDialog; 

    /*	------------ ActionListener Classes ------------------- */

    class RestartSpaceAL implements java.awt.event.ActionListener
    {
        public IJSpace                spaceProxy;
        public SpaceBrowser browser;
                
        public RestartSpaceAL(SpaceBrowser browser)
        {
            this.browser = browser;}

        public void actionPerformed (java.awt.event.ActionEvent evt)
        {
            ProgressMonitorBar progressBar = new ProgressMonitorBar(
                SpaceBrowser.this, "Restart space", curSelectedNode.toString(), 250);
            
            // Remote calls run on a worker thread so the event thread stays free. The progress bar
            // is terminated on every path before a dialog is shown.
            final Thread run = new Thread( new Runnable()
            {
                public void run()
                {
                    DefaultMutableTreeNode parentNode = null;
                    try 
                    {	
                        // The selected node is read when the worker runs, not when the menu item
                        // was clicked. Its parent must be the container node.
                        parentNode  = (DefaultMutableTreeNode)curSelectedNode.getParent();
                        spaceProxy = (IJSpace)((JSpaceProxyWrapper)curSelectedNode.getUserObject()).proxy();
                        ((IRemoteJSpaceAdmin)spaceProxy.getAdmin()).restart();
                        
                        //clean space config table and update the space config panel.
                        String conName = parentNode.toString();        
                        // The cached config entries for this space are cleared before the panel is
                        // reloaded from the restarted space.
                        browser.cleanSpaceConfigTable(conName, spaceProxy.getName() );
                        browser.spaceConfigPanel.updateDialog(conName, spaceProxy);
                        
                        // The service ID comes from the parent container's wrapper, not from the
                        // space.
                        ServiceID serviceId = ((JSpaceProxyWrapper)parentNode.getUserObject()).getServiceID();     
                        checkForClusterdSpaceAndAddClusterToTree(spaceProxy, serviceId); 
                        
                        progressBar.terminate();
                        JOptionPane.showMessageDialog(SpaceBrowser.this, spaceProxy.getName() +
                                    " restarted successfully.");

                    } catch (Exception ex) {
                        showStatus("Restart "
                                   +spaceProxy.getName() +" space failed: "+ ex.getMessage());
                        progressBar.terminate();
                        expDialog.showException("Restart "+spaceProxy.getName() +
                                                " space", ex);
                        if (_logger.isLoggable(Level.FINE))
                            _logger.log(Level.FINE, ex.toString(),ex);
                    }
                }
            });

            progressBar.start();
            run.start();
        }
    }

    class StartSpaceAL implements java.awt.event.ActionListener
    {
          public IJSpace                spaceProxy;
          public SpaceBrowser browser;
        public StartSpaceAL(SpaceBrowser browser){this.browser = browser;}

          public void actionPerformed (java.awt.event.ActionEvent evt)
          {             
            ProgressMonitorBar progressBar = new ProgressMonitorBar(SpaceBrowser.this, "Start space", 
                                                                    curSelectedNode.toString(),250);
            
            final Thread run = new Thread( new Runnable()
            {
                public void run()
                {
                    try 
                    {
                        // The parent node must wrap an IJSpaceContainerAdmin. Its name keys the
                        // space config panel.
                        DefaultMutableTreeNode conNode = (DefaultMutableTreeNode)curSelectedNode.getParent();
                        IJSpaceContainerAdmin containerAdmin = 
                                            (IJSpaceContainerAdmin)((JSpaceProxyWrapper)conNode.getUserObject()).proxy();
                        spaceProxy = (IJSpace)((JSpaceProxyWrapper)curSelectedNode.getUserObject()).proxy();
                        ((IRemoteJSpaceAdmin)spaceProxy.getAdmin()).start();
                        
                        //set space config props
                        spaceConfigPanel.updateDialog(containerAdmin.getName(), spaceProxy);
                        // Control enablement is recomputed from the space's state after start.
                        setEnableSpaceControls(spaceProxy);
                        progressBar.terminate();
                        JOptionPane.showMessageDialog(SpaceBrowser.this, spaceProxy.getName() +
                                    " started successfully.");

                    } catch (Exception ex) {
                        showStatus("Start "
                                   +spaceProxy.getName() +" space is failed: "+ ex.getMessage());
                        progressBar.terminate();
                        expDialog.showException("Start "
                                                +spaceProxy.getName() +" space", ex);
                        if (_logger.isLoggable(Level.FINE))
                            _logger.log(Level.FINE, ex.toString(),ex);
                    }
                }
            });

            progressBar.start();
            run.start();
        }
    }
    
    
    
    class RefreshContainerAL implements java.awt.event.ActionListener
    {
        public RefreshContainerAL() {}

        public void actionPerformed (java.awt.event.ActionEvent evt)
        {                               
            DefaultMutableTreeNode conNode = (DefaultMutableTreeNode)getSelectedTreeNode();
            if (conNode == null)
                return;
            
            final IJSpaceContainer containerAdmin = 
                                   (IJSpaceContainer)((JSpaceProxyWrapper)conNode.getUserObject()).proxy();	
                                   
            final ProgressMonitorBar progressBar = 
                new ProgressMonitorBar(SpaceBrowser.this, "Refresh Container:",
                                       conNode.toString());	

            final Thread run = new Thread( new Runnable()
            {	
                public void run()
                {
                    try {
                        // A 1.5 s pause before re-reading the container. An interrupt only ends
                        // the pause early.
                        Thread.sleep(1500);                                 
                    }
                    catch (InterruptedException e) {};	         
                    // assign new containerAdmin to the node
                    addContainerTree(containerAdmin, null, true);
                    showStatus(conNode+" container refreshed successfully");
                    progressBar.terminate();
                }   
            });
            
            // Here the worker starts before the progress bar. The other actions start the bar
            // first.
            run.start();
            progressBar.start();
        }
    }


    class ShutdownContainerAL implements java.awt.event.ActionListener
    {		
        public ShutdownContainerAL() {}

        public void actionPerformed (java.awt.event.ActionEvent evt)
        {
            final DefaultMutableTreeNode conNode = 
                (DefaultMutableTreeNode)getSelectedTreeNode();
            if (conNode == null)
                return;
            final String conName = conNode.toString();
            // Anything but Yes, including closing the dialog, cancels the shutdown before status
            // updates are stopped.
            if ( JOptionPane.showConfirmDialog(
                     SpaceBrowser.this, "Are sure you want to shutdown <" +
                     conName + "> container?", "Question",  
                     JOptionPane.YES_NO_OPTION,  JOptionPane.QUESTION_MESSAGE,  
                     QUESTION_ICON) != JOptionPane.YES_OPTION)
                return;
            
            //stop update Threads
            runtimePanel.stopStatusRuntime(); 
            final ProgressMonitorBar progressBar = 
                new ProgressMonitorBar(SpaceBrowser.this, "Shutdown Container:",
                                       conNode.toString());	
            
            final Thread run = new Thread(new Runnable()
            {
                public void run()
                {
                    try {
                        // Shutdown starts only after this pause, so the bar is visible for at
                        // least 2 s.
                        Thread.sleep(2000);//for the progress bar...								
                    } catch (InterruptedException e) {};	  				
                    IJSpaceContainer container = 
                        (IJSpaceContainer)((JSpaceProxyWrapper)conNode.getUserObject()).proxy();
                    try {
                        container.shutdown();
                        
                        
                        // Tree edits by this worker hold the model's monitor.
                        synchronized(conTreeModel)
                        {
                            // With more than one container, a neighbour is chosen before removal.
                            // Once the node is detached it has no siblings to ask for.
                            if (spacesRoot.getChildCount() > 1)
                            {
                                //get sibling node of removing node
                                //before we remove it.
                                DefaultMutableTreeNode selNode = conNode.getNextSibling();
                                // For the last child, selection falls back to the previous
                                // sibling.
                                if (selNode == null)
                                    selNode = conNode.getPreviousSibling();
                                    
                                removeContainerTree(conNode, true);
                                if (selNode != null)
                                {
                                    setSelectedTreeNode(selNode, true, true);
                                    Object usrObject = selNode.getUserObject();
                                    // The container config panel is refreshed only when the new
                                    // selection wraps a container admin proxy.
                                    if (usrObject instanceof JSpaceProxyWrapper) {
                                        Object proxy = ((JSpaceProxyWrapper)usrObject).proxy();
                                        if ( proxy instanceof IJSpaceContainerAdmin) {
                                            IJSpaceContainerAdmin containerAdmin = (IJSpaceContainerAdmin) proxy;
                                            containerConfigPanel.updateConfig(containerAdmin);
                                        }
                                    }
                                }
                                else
                                    setSelectedTreeNode(spacesRoot, true, false);			
                            }
                            else
                            {
                                //remove node before we clean tables
                                removeContainerTree(conNode, true);
                                // When the only container goes away, the panels are emptied after
                                // the node is removed, and the root is selected.
                                containerConfigPanel.cleanup();
                                spaceConfigPanel.cleanup();
                                setSelectedTreeNode(spacesRoot, true, false);
                            }
                        }
                        progressBar.terminate();
                        showStatus(conName+" container shutdowned successfully");
                        JOptionPane.showMessageDialog(
                            SpaceBrowser.this, "<"+conName + "> container shutdowned successfully.", 
                            "Shutdown container", JOptionPane.INFORMATION_MESSAGE);	
                    } catch (Exception ex) {
                        showStatus("shutdown "+conName +" container failed: "+ ex.getMessage());
                        progressBar.terminate();
                        expDialog.showException("shutdown "+conName +
                                                " container", ex);	
                    }	
                    // Runs on both success and failure of the shutdown.
                    cleanContainerTables(conName, true);
                }   
            });
            progressBar.start();	
            run.start();
        }
    }

    class CleanSpaceAL implements java.awt.event.ActionListener
    {
        public CleanSpaceAL() {}

        public void actionPerformed (java.awt.event.ActionEvent evt)
        {
            
            final DefaultMutableTreeNode spaceNode = (DefaultMutableTreeNode)getSelectedTreeNode();
            if (spaceNode == null)
                return;
            
            // If the config cannot be read, the trace is printed and cleaning proceeds without the
            // cluster prompt.
            try
            {
                // Cast and getAdmin run on the event thread, so a slow remote call here blocks the
                // UI.
                final IJSpace space = (IJSpace)((JSpaceProxyWrapper)spaceNode.getUserObject()).proxy();				
                IRemoteJSpaceAdmin remoteSpace = (IRemoteJSpaceAdmin)space.getAdmin();
                
                // On a clustered space, clean affects only this member, so the user must confirm
                // first.
                if ( remoteSpace.getConfig().isClustered() )
                {
                    if ( JOptionPane.showConfirmDialog( SpaceBrowser.this, "Space " + space.getName() + 
                                                        " is clustered.\nThis will clean only space " + 
                                                        space.getName() + ".\nDo you want to Continue?",
                                                        "Clean cluster space?", JOptionPane.OK_CANCEL_OPTION) 
                                                        != JOptionPane.OK_OPTION )
                    return;    
                }					
            }
            catch( Exception ex ) { ex.printStackTrace(); }			
            

            final ProgressMonitorBar pb = new ProgressMonitorBar(SpaceBrowser.this, "Clean space:", 
                                                                 spaceNode.toString());

            final Thread run = new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {                       
                        IJSpace space = (IJSpace)((JSpaceProxyWrapper)spaceNode.getUserObject()).proxy();

                        space.clean();
                        pb.terminate();
                        showStatus(space.getName() + " space cleaned successfully");
                        JOptionPane.showMessageDialog(SpaceBrowser.this, spaceNode +
                                    " space cleaned successfully.", "Clean Space",  JOptionPane.INFORMATION_MESSAGE);	
                    }
                    catch (SecurityException ex)
                    {
                        // A SecurityException gets a permission message only, with no status line
                        // or exception dialog.
                        pb.terminate();
                        JOptionPane.showMessageDialog(SpaceBrowser.this, 
                                    "You don't have permission to clean " + spaceNode+" space.", 
                                    "Clean Space failed",  JOptionPane.ERROR_MESSAGE);
                    }
                    catch (Exception ex) {
                        showStatus("Clean "+spaceNode +" space failed: "+ ex.getMessage());
                        pb.terminate();
                        expDialog.showException("clean "+spaceNode +" space", ex);
                    }
                }              
            });
            pb.start();
            run.start();
        }
    }

    class PingSpaceAL implements java.awt.event.ActionListener
    {
        public PingSpaceAL() {}

        public void actionPerformed (java.awt.event.ActionEvent evt)
        {
            final DefaultMutableTreeNode spaceNode = (DefaultMutableTreeNode)getSelectedTreeNode();
            if (spaceNode == null)
                return;
            
            // The proxy is resolved on the event thread, and only the remote ping runs in the
            // background.
            final IJSpace spaceAdmin = 
                (IJSpace)((JSpaceProxyWrapper)spaceNode.getUserObject()).proxy();

            final ProgressMonitorBar pb = 
                new ProgressMonitorBar(SpaceBrowser.this, "Ping to space:", spaceNode.toString());

            final Thread run = new Thread( new Runnable()
            {
                /** main thread run processing method */
                public void run()
                {
                    try
                    {
                        spaceAdmin.ping();
                        pb.terminate();
                        showStatus(spaceNode +" space is alive!");
                        JOptionPane.showMessageDialog(SpaceBrowser.this, spaceNode +
                                    " space is alive!", "Ping to Server...", 
                                    JOptionPane.INFORMATION_MESSAGE);
                    }
                    catch (Exception ex) {					
                        showStatus("Ping to "+spaceNode +" space failed: "+ ex.getMessage());
                        pb.terminate();
                        expDialog.showException("ping to "+spaceNode +" space", ex);
                    }
                }				
            });
            pb.start();
            run.start();
        }
    }
    
    class DestroySpaceAL implements java.awt.event.ActionListener
    {
        public DestroySpaceAL() {}

        public void actionPerformed (java.awt.event.ActionEvent evt)
        {
            final DefaultMutableTreeNode spaceNode = 
                (DefaultMutableTreeNode)getSelectedTreeNode();
            if (spaceNode == null)
                return;
            final DefaultMutableTreeNode containerNode = 
                (DefaultMutableTreeNode)spaceNode.getParent();

            String msg = "Are you sure you want to destroy space <" + spaceNode + "> running " +
                         "on \"" + containerNode + "\" ?";

            // YES_OPTION and OK_OPTION are both 0 in Swing, so only a Yes answer goes on.
            if ( JOptionPane.showConfirmDialog(SpaceBrowser.this, 
                     msg, "Confirmation", JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION)
                return;
            
            // A space node without a parent has no container to destroy it from, so nothing
            // happens.
            if (containerNode == null)
                return;	

            // Names are captured before the worker runs, so the messages still have them after the
            // node is removed from the tree.
            final String containerName = containerNode.toString();
            final String spaceName = spaceNode.toString();

            final ProgressMonitorBar pb = new ProgressMonitorBar(
                SpaceBrowser.this, "Destroying space:", spaceNode.toString());

            final Thread run = new Thread( new Runnable()
            {
                public void run()
                {
                    IJSpaceContainer container = (IJSpaceContainer)
                        ((JSpaceProxyWrapper)containerNode.getUserObject()).proxy();
                    try {
                        Thread.sleep(1500);                                 
                    } catch (InterruptedException e) {}
                    try
                    {
                        String spaceNm = spaceNode.toString();
                        container.destroySpace(spaceNm);
                        removeSpaceNode(spaceNode);
                        
                        //stale space: no user message
                        if ( spaceNode.getUserObject() instanceof StaleSpaceService) 
                        {
                            pb.terminate();
                            return;
                        }	

                        pb.terminate();
                        showStatus(spaceNm + " space destroyed successfully");
                        JOptionPane.showMessageDialog(SpaceBrowser.this, spaceNm +
                                    " space destroyed in " + containerName + " container successfully.", 
                                    "Destroy Space", JOptionPane.INFORMATION_MESSAGE);
                    } 
                    catch (IllegalArgumentException ex)
                    {
                        // An IllegalArgumentException from destroySpace is logged only at FINE,
                        // and no dialog is shown.
                        if (_logger.isLoggable(Level.FINE))
                            _logger.log(Level.FINE, ex.toString(),ex);
                    }
                    catch (Exception ex) {					
                        showStatus("Destroy "+spaceName + " space failed: "+ ex.getMessage());
                        pb.terminate();
                        expDialog.showException("destroying "+spaceName + " space", ex);
                    }
                }				
            });
            pb.start();
            run.start();
        }
    }
        
    class ShowContainerDumpAction implements java.awt.event.ActionListener
    {
        public ShowContainerDumpAction () {}
        
        public void actionPerformed(java.awt.event.ActionEvent evt)
        {
            DefaultMutableTreeNode selConNode = (DefaultMutableTreeNode)getSelectedTreeNode();
            if (selConNode == null)
                return;
            
            IJSpaceContainerAdmin containerAdmin = (IJSpaceContainerAdmin) 
                ((JSpaceProxyWrapper)selConNode.getUserObject()).proxy();
            try {
                // The report is fetched on the event thread under a wait cursor. The finally block
                // restores the cursor even when the call fails.
                SpaceBrowser.this.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));   
                // The dump frame is created once and reused for later reports.
                if (dumpResultsFrame == null) {			
                    dumpResultsFrame = new ShowDumpResultsFrame();
                    dumpResultsFrame.setLocationRelativeTo(SpaceBrowser.this);
                }                    
                String msg = containerAdmin.getRuntimeConfigReport();
                dumpResultsFrame.setDump(msg, selConNode.toString());
                dumpResultsFrame.setVisible(true);
                         
            }catch (Exception ex) {
                expDialog.showException("Configuration report results for <"+selConNode.toString()+" >", ex); 
            }
            finally {
                SpaceBrowser.this.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));   
            }
        }
    }	

    class HelpAL implements java.awt.event.ActionListener
    {
        public java.util.Hashtable helpDocFilesTable = 
                                                new java.util.Hashtable();

        public HelpAL()
        {
            //help.menu.docfiles including menu names without mnemonics char.
            String menuNames [] = getResources("help.menu");
            // menuNames is indexed in step with menuDocFiles, so help.menu needs at least as many
            // entries as help.menu.docfiles. The default entry needs at least two doc files.
            String menuDocFiles[] = getResources("help.menu.docfiles");
            
            for (int i = 0; i < menuDocFiles.length; i++)
            {
                if (!menuDocFiles[i].equalsIgnoreCase("none")) {	
                    String filePath = null;
                    if (menuDocFiles[i].startsWith("http"))
                        filePath = menuDocFiles[i];
                    else
                        filePath = "file://"+(new File(menuDocFiles[i])).getAbsolutePath();
                    helpDocFilesTable.put(MenuWithIcon.getMenuNameWithoutMnemonicsChar(menuNames[i]), 
                                          filePath);
                }
            }

            //default file path is the second doc file
            helpDocFilesTable.put("", "file://"+
                                  (new File(menuDocFiles[1])).getAbsolutePath());	
        }

        public void actionPerformed(java.awt.event.ActionEvent evt)
        {            
            helpAboutDialog.show();
        }
    }

    /** 
	 * Background task that looks up a container.
     */
    class ProgressThread extends Thread
    {
        /** Container Url */
        public String URL;

        /** Container Name */
        public String containerName;

        /** Timeout that will happen in the counter */
        public int cnt = 0;

        /** Progress Bar should be displayed for 200*500 = 100 sec */
        public int progMax = 200;
        
        /**
         * Parsed form of URL. Its protocol decides the refresh flag when the container is added.
         */
        public SpaceURL  spaceUrl = null;

        /** Exception that can be thrown while discovering space properties */
        public Exception exception = null;	

        public int i;	
        /**
         * Written by the lookup thread and polled by the loop in run. A non-null value ends the
         * wait.
         */
        public Object proxy = null;

        public ProgressThread() {}

        /**
         * Must be called before start, because run reads URL, spaceUrl and containerName. An
         * unparsable URL throws here and leaves spaceUrl as it was.
         */
        public void setURL(String conURL) throws java.net.MalformedURLException
        {URL = conURL; spaceUrl = SpaceURLParser.parseURL(URL);  containerName = spaceUrl.getContainerName();}	

        /** main thread run processing method */
        public void run ()
        {
            //Runnable task class
            Thread getProxyTask = new Thread(new Runnable()
            {	
                public void run()
                {                                                           
                    try
                    {	
                        // The timeout attribute of 100000 ms is added only when the URL has none,
                        // so by default the lookup gives up at about the same point as the 200 ×
                        // 500 ms polling loop below.
                        proxy = SpaceFinder.find(SpaceURL.concatAttrIfNotExist(URL, 
                                        "timeout", String.valueOf(100000)));

                    }catch (Exception e){e.printStackTrace(); exception = e;}  
                }                         
            });

            ProgressMonitor pb = new ProgressMonitor(
                SpaceBrowser.this, "Looking for Container:", containerName, 0, progMax);

            getProxyTask.start();												

            //wait for the proxy, each 500ms additional 1/200 on progress bar
            while(proxy == null && exception == null && !pb.isCanceled() && cnt != progMax)
            {
                // Each pass advances the monitor by one of progMax steps. The loop ends when a
                // proxy arrives, the lookup fails, the user cancels, or cnt reaches progMax.
                pb.setProgress(++cnt);
                try { Thread.sleep(500); }
                catch (InterruptedException ex) { 
                    if (_logger.isLoggable(Level.FINE))
                        _logger.log(Level.FINE, ex.toString(),ex); }
            }
                
            if (pb.isCanceled())	
            {
                showStatus("Discovery of "+containerName +" container was canceled!");
                pb.close();
                JOptionPane.showMessageDialog(SpaceBrowser.this,
                                              "Container discovery process canceled!",
                                              "Cancellation", JOptionPane.ERROR_MESSAGE);
            }
            
            if (exception != null)
            {
                pb.close();
                showStatus("Discovery of "+containerName+" container failed");
                expDialog.showException("discovering "+containerName + " container", exception);
            }
            
            // Reaching cnt == progMax is the timeout case. The monitor for this path is closed at
            // the end of run.
            if (cnt == progMax)
            {
                showStatus("Discovery of "+containerName +" container time out");
                JOptionPane.showMessageDialog(SpaceBrowser.this,
                                              "The "+containerName +" container can not be found!",
                                              "Time out",  JOptionPane.WARNING_MESSAGE);
            }
            
            // Asks the lookup thread to stop on every outcome, including cancel and timeout.
            getProxyTask.interrupt();		
            
            if ( proxy != null )
            {	
                // Only a protocol starting with "java:" sets the external refresh flag. Any other
                // protocol leaves it false.
                boolean externalConInfoReferesh = spaceUrl.getProtocol().startsWith("java:")?true:false;	
                // A container proxy is added as found. A space proxy contributes its container, so
                // the tree is always keyed by containers.
                if (proxy instanceof IJSpaceContainer) 
                    addContainerTree((IJSpaceContainer)proxy, null, externalConInfoReferesh, true);
                else if (proxy instanceof IJSpace)
                    addContainerTree(((IJSpace)proxy).getContainer(), null,
                                     externalConInfoReferesh, true);
            }
            pb.close();
        }                
    }
    
}
