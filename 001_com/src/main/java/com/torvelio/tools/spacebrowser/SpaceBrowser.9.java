package com.torvelio.tools.spacebrowser;

import com.torvelio.core.Constants;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.support.ClassLoaderUtil;
import com.torvelio.support.MileRenHome;
import com.torvelio.support.LogConfigLoader;
import com.torvelio.support.PolicyLoader;
import com.torvelio.tools.LookupServiceListener;
import com.torvelio.tools.cluster.EditCluster;
import com.torvelio.tools.cluster.view.ClusterViewDlg;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.rmi.RMISecurityManager;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import org.jini.rio.boot.BootUtil;
import org.jini.rio.tools.webster.Webster;

/**
 * SpaceBrowser is the  Swing main browser window that is container to the
 * Container tree, the action buttons panels and the panels tabs.
 */
public class SpaceBrowser extends JFrame
implements Constants.SpaceBrowser,
		   Constants.LookupManager,
		   ActionListener {

    // Main container panel.
    private SpaceBrowserMainContainer mainContainer = new SpaceBrowserMainContainer();

    /** Exception dialog */
    public static ExceptionDialog expDialog;
    public ContainerConfigPanel containerConfigPanel;
	public SpaceConfigPanel spaceConfigPanel;

    /** Tree of containers and spaces */
    public JTree conTree;
    private DefaultTreeModel conTreeModel;

    private ClusterViewDlg m_clusterViewDialog;
    
    /** Remove the JVM when exiting. */
    public boolean m_systemExit;
    
    private static SpaceBrowser instance;
    private boolean isCreatedWithinAnotherGUIAppl;

    public SpaceConfigPanel getSpaceConfigDialog() {
		return spaceConfigPanel;
	}

	public ContainerConfigPanel getContainerConfigPanel() {
		return containerConfigPanel;
	}    
    
    /**
     * Collection of currently discovered Container configurations, items inside
     * are ContainerConfig objects and system name represented by String
     */
    private static HashMap containersMap = new HashMap(3);

    /** Root of the topology tree */
    private final DefaultMutableTreeNode clusterRoot =
        new DefaultMutableTreeNode("Clusters");

    private EditCluster curCluster;
    private DefaultMutableTreeNode curSelectedNode;
    private static Logger _logger;
    private LookupServiceListener sdmListener = null;

    /**
     * Stops the space of the currently selected tree node.
     */
    class StopSpaceAL implements ActionListener {
        public SpaceBrowser browser;
        public IJSpace spaceProxy;

        public StopSpaceAL(SpaceBrowser browser) {
            this.browser = browser;
        }

        public void actionPerformed(ActionEvent event) {
            // The progress bar is terminated on both the success and the failure path, so it never
            // outlives the stop attempt.
            final ProgressMonitorBar pb = new ProgressMonitorBar(SpaceBrowser.this, "Stop space",
                    curSelectedNode.toString(), 250L);
            // The remote stop runs off the calling thread, so the window stays responsive while it
            // waits.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // the parent node holds the container of the selected space
                        IJSpaceContainerAdmin containerAdmin = (IJSpaceContainerAdmin) ((JSpaceProxyWrapper) ((DefaultMutableTreeNode) curSelectedNode.getParent())
                                .getUserObject()).proxy();
                        // The selected node must wrap an IJSpace proxy, and its parent must wrap
                        // the container; any other node types end in the catch below.
                        spaceProxy = (IJSpace) ((JSpaceProxyWrapper) curSelectedNode.getUserObject()).proxy();
                        ((IRemoteJSpaceAdmin) spaceProxy.getAdmin()).stop();
                        spaceConfigPanel.updateDialog(containerAdmin.getName(), spaceProxy);
                        setEnableSpaceControls(spaceProxy);
                        // The bar is closed before the modal message, which would otherwise block
                        // with the bar still showing.
                        pb.terminate();
                        JOptionPane.showMessageDialog(SpaceBrowser.this,
                                spaceProxy.getName() + " stopped successfully.");
                    } catch (Exception e) {
                        showStatus("Stop " + spaceProxy.getName() + " space is failed: " + e.getMessage());
                        pb.terminate();
                        expDialog.showException("Stop " + spaceProxy.getName() + " space", e);
                        if (_logger.isLoggable(Level.FINE))
                            _logger.log(Level.FINE, e.toString(), e);
                    }
                }
            });
            pb.start();
            thread.start();
        }
    }

    /**
     * This stays null unless Webster was started; exit checks it before terminating.
     */
    private static Webster websterHttpServer = null;

    private static void loadWebsterHttpServer() {
        String homeDir = MileRenHome.getHomeDir();
        // Webster serves these two directories, separated by ';'.
        String roots = homeDir + "/lib;" + homeDir + "/lib/jini";
        String port = System.getProperty("com.gs.browser.httpd.port");
        // If the property is unset, or its port cannot be bound, a free port is picked instead. A
        // non-numeric property value throws NumberFormatException out of this method.
        if (port == null || isPortBusy(port)) {
            try {
                port = getAnonymousPort();
            } catch (Exception e) {
                e.printStackTrace();
                // This is the fixed port used when no free port could be obtained.
                port = "9813";
            }
        }
        try {
            System.out.println("Starting Webster...");
            if (_logger.isLoggable(Level.FINE))
                System.setProperty("org.jini.rio.tools.webster.debug", "true");
            websterHttpServer = new Webster(Integer.parseInt(port), roots);

            // append the download jar served by Webster to the existing codebase
            StringBuffer codebase = new StringBuffer();
            // The codebase is a space-separated list, so any existing entries are kept first and
            // the Webster jar is appended after them.
            String existingCodebase = System.getProperty("java.rmi.server.codebase");
            if (existingCodebase != null) {
                codebase.append(existingCodebase);
                codebase.append(' ');
            }
            // The URL must carry the same port Webster was created with, or clients could not
            // download from it.
            codebase.append(BootUtil.getCodebase("JSpaces-dl.jar", port));
            System.setProperty("java.rmi.server.codebase", codebase.toString());
            System.out.println("INFO: java.rmi.server.codebase = " + codebase);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a container name that has not been discovered, in which case
     * addSpaceConfigToContainerConfig throws NullPointerException.
     */
    public static ContainerConfig getContainerConfig(String containerName) {
        return((ContainerConfig)containersMap.get(containerName));
    }

    public void addSpaceConfigToContainerConfig(String containerName, String spaceName, SpaceConfig spcConfig) {
        getContainerConfig(containerName).getSpaceSchemasMap().put(spaceName, spcConfig);
    }

    /**
     * Any failure to load or instantiate the class counts as unavailable.
     */
    public static boolean isAvailableLookAndFeel(String strLFClassName) {
        try {
            LookAndFeel laf = (LookAndFeel) ClassLoaderUtil.loadClass(strLFClassName).newInstance();
            return laf.isSupportedLookAndFeel();
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * The service manager and Webster are shut down before System.exit, which would end the JVM
     * without running them. This requires m_clusterViewDialog to be set. When m_systemExit is
     * false, the frame is only hidden.
     */
    private void exit(int exitStatus) {
        m_clusterViewDialog.getServiceManager().shutdown();

        if (websterHttpServer != null)
            websterHttpServer.terminate();

        if (m_systemExit)
            System.exit(exitStatus);
        else
            setVisible(false);
    }


    public void debug(Throwable e) {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE,e.getMessage(), e);
        }
    }

    /**
     * The returned port is known to be free only at the moment of the check; another process may
     * bind it before the caller does.
     */
    public static String getAnonymousPort() throws IOException {
        // Port 0 lets the system choose a free port.
        final ServerSocket serverSocket = new ServerSocket(0);
        final int port = serverSocket.getLocalPort();

        // this is done in order to free the port immediately
        serverSocket.close();

        return Integer.toString(port);
    }

    public static void showException(String message, Throwable ex) {
        if (expDialog != null)
            expDialog.showException(message, ex);
    }

    /** Returns the container tree */
    public JTree getContainerTree() {
        return conTree;
    }


    public static JPanel getMainPanel(){
        LogConfigLoader.load();
        _logger = Logger.getLogger("com.mileren.ui.spacebrowser");

    	// One shared instance serves every call; the log configuration is reloaded and the logger
    	// re-fetched each time.
    	if (instance == null){
        	instance=new SpaceBrowser(false,true);
        }

        return instance.getMainContainer();
    }
    
    /**
     * Without a policy property, the bundled policy file is loaded. With one, an RMI security
     * manager is installed instead.
     */
    private static void ensureSecurity() {
        if ( System.getProperty("java.security.policy") == null )
            PolicyLoader.loadPolicy("policy/mileren.policy");
        else
            System.setSecurityManager (new RMISecurityManager());
    }

	/**
	 * Starts the browser. The first argument tells whether the shared instance is used,
	 * the second whether a splash screen is shown.
	 */
    public static void main(String[] args) {

        ensureSecurity();
        if ( System.getProperty("java.security.policy") == null )
        	PolicyLoader.loadPolicy("policy/mileren.policy");

        LogConfigLoader.load();
        _logger = Logger.getLogger("com.mileren.ui.spacebrowser");

        boolean externalMode = true;
        boolean firstTime = true;

        try {
        	// Boolean.valueOf gives true only for "true" in any case, so any other value means
        	// false. A missing argument leaves the default of true.
        	if(args != null && args.length >= 1){
        		externalMode = Boolean.valueOf(args[0]).booleanValue();
        	}
        	if(args != null && args.length >= 2){
        		firstTime = Boolean.valueOf(args[1]).booleanValue();
        	}
        } catch(Exception e) {
        	e.printStackTrace();
        }

        try {
            /** Screen dimension */
            Dimension screenSize =
                Toolkit.getDefaultToolkit().getScreenSize();

            ShowLogo dlg = null;
            JFrame frame = null;
            
            // The splash frame and dialog exist only when firstTime is set; the hiding step below
            // is guarded by the same flag.
            if(firstTime){
				/* 
		        * Display a splash screen while the browser starts up.
		    	*/
		        frame = new JFrame();
		        frame.setIconImage(
		            Toolkit.getDefaultToolkit().getImage(
		                frame.getClass().getResource("/image/browser/jspacesIcon.gif")));
		        dlg = new ShowLogo(frame, screenSize);
		        dlg.showSplash();
            }

            // Boolean.getBoolean is true only when the system property equals "true", ignoring
            // case.
            if(Boolean.getBoolean("com.gs.browser.httpd.enabled")){
	            // start an HTTP server for the RMI codebase
	            loadWebsterHttpServer();
            }

			// set XML Imple System props
			JSpaceUtilities.setXMLImplSystemProps();

            // set Look And Feel as in the system
            try {
                String strLF = UIManager.getSystemLookAndFeelClassName();
	            if(Boolean.getBoolean("com.gs.browser.laf.isCross"))
	                strLF = UIManager.getCrossPlatformLookAndFeelClassName();

		        // If the chosen look and feel is unsupported here, the current default stays in
		        // place.
		        if (isAvailableLookAndFeel(strLF))
			        UIManager.setLookAndFeel(strLF);

                System.out.println("Look and Feel:" + UIManager.getLookAndFeel());
            } catch (Exception ex) {
                if(_logger.isLoggable(Level.FINE))
                	_logger.log(Level.FINE,ex.toString(), ex);
            }

            // In external mode the shared instance from getInstance is reused; otherwise a new
            // browser is built on every call.
            if(externalMode == false)
            	instance = new SpaceBrowser(externalMode);
			else
				instance = getInstance();

            if(firstTime){
           	    // The splash is hidden only after the browser has been constructed, so it covers
           	    // the whole start-up.
           	    dlg.setVisible(false);
          	    frame.dispose();
            }

            instance.setVisible(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public JPanel getMainContainer() {
        return mainContainer;
    }

    /**
     * Main container for the controls in SpaceBrowser.
     */
    public class SpaceBrowserMainContainer extends JPanel {

        public SpaceBrowserMainContainer() {}

        /**
         * Removing the panel from its parent closes the browser through onClose.
         */
        public void removeNotify() {
            if (_logger.isLoggable(Level.FINE))
                _logger.fine("Remove Notify");

            onClose();
        }

        /**
         * Only spaces and containers are forwarded. sdmListener must be set before any such
         * service arrives.
         */
        public void serviceAdded(net.jini.core.lookup.ServiceItem serviceItem) {
            if ((serviceItem.service instanceof  IJSpace) ||
                (serviceItem.service instanceof IJSpaceContainer)) {
                sdmListener.serviceAdded(serviceItem);
            }
        }

        public void serviceRemoved(net.jini.core.lookup.ServiceItem serviceItem) {
            if ((serviceItem.service instanceof  IJSpace) ||
                (serviceItem.service instanceof IJSpaceContainer)) {
                sdmListener.serviceRemoved(serviceItem);
            }
        }

        /**
         * Service changes are ignored.
         */
        public void serviceChanged(net.jini.core.lookup.ServiceItem serviceItem) { }
    }

    /**
     * A dialog to display results of container configuration dump.
     */
    public class ShowDumpResultsFrame extends JFrame {
        private JTextArea textArea;
        private JScrollPane scrollPane;
        private JTextField findTextField;
        private JButton findButton;
        private JButton saveAsButton;
        private String curDump;
        private JFileChooser fileChooser;
        private String curContainerName;


		public ShowDumpResultsFrame() {
			textArea = new JTextArea();
			scrollPane = new JScrollPane(textArea);
            findTextField = new JTextField();
            findButton = new JButton("Find");
            saveAsButton = new JButton("Save As...");
			init();
			this.setSize(750,450);
		}

		private void init() {
            this.setIconImage(
                Toolkit.getDefaultToolkit().getImage(
                 getClass().getResource("/image/browser/jspacesIcon.gif")));
			textArea.setEditable(false);
			/** set font for Dump with same font as textfield*/
            textArea.setFont(UIManager.getFont("JTextField.font"));
			getContentPane().add(scrollPane, BorderLayout.CENTER);
            /** Toolbar with find field and button */
            JToolBar toolbar = new JToolBar();
            toolbar.setFloatable(false);
            toolbar.setRollover(true);
            toolbar.add(Box.createHorizontalStrut(1));
            toolbar.add(Box.createHorizontalStrut(3));
            findTextField.setPreferredSize(new Dimension(120, 23));
            findTextField.setMaximumSize(new Dimension(120, 23));
            toolbar.add(findTextField);
            toolbar.add(Box.createHorizontalStrut(3));
            toolbar.add(findButton);
            Box closeBox = createCloseButtonBox();
            getContentPane().add(closeBox, BorderLayout.SOUTH);
            getContentPane().add(toolbar, BorderLayout.NORTH);
            findTextField.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent ekey) {
                    if (ekey.getKeyCode() == KeyEvent.VK_ENTER)
                        invokeFind();
                }
            });

            /** Add find on goal button listener*/
            findButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    invokeFind();
                }
            });
            this.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_ESCAPE )
                        setVisible(false);
                }
            });

        }

        private Box createCloseButtonBox() {
            JButton buttonClose;
            buttonClose = new JButton("Close");
            buttonClose.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    setVisible(false);
                }
            });

            /** Save As button*/
            saveAsButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {

                    if (fileChooser == null) {
                        fileChooser = new JFileChooser(MileRenHome.getHomeDir());
                    }
                    // Colons become underscores so the container name can serve as a file name;
                    // for example, "a:b" is suggested as "a_b.txt". This requires setDump to have
                    // been called first, since curContainerName is null until then.
                    curContainerName = curContainerName.replace(':','_');
                    fileChooser.setSelectedFile(new File(curContainerName + ".txt" ));


                    int retVal =
                        fileChooser.showSaveDialog(ShowDumpResultsFrame.this);



                    if (retVal == JFileChooser.APPROVE_OPTION) {
                        File fileToSave =
                            fileChooser.getSelectedFile();
                        try {
                            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            FileOutputStream fout =
                                new FileOutputStream(fileToSave);
                            // getBytes uses the platform default charset.
                            fout.write(curDump.getBytes());
                            fout.flush();
                            fout.close();
                        } catch (Exception e) {
                            showException(e.toString(), e);
                        } finally {
                            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        }
                    }

                }
            });

            JToolBar buttonsToolbar = new JToolBar();
            buttonsToolbar.setFloatable(false);
            buttonsToolbar.setRollover(true);
            buttonsToolbar.add(saveAsButton);
            buttonsToolbar.add(Box.createHorizontalStrut(10));
            buttonsToolbar.add(buttonClose);
            
            Box box = new Box(BoxLayout.X_AXIS);
            Box innerBox = new Box(BoxLayout.Y_AXIS);
            innerBox.add(Box.createVerticalStrut(2));
            innerBox.add(buttonsToolbar);
            innerBox.add(Box.createVerticalStrut(2));
            box.add(Box.createHorizontalGlue());
            box.add(innerBox);
            box.add(Box.createHorizontalGlue());
            return box;
        }

        /**
         * Searches from the caret and wraps to the top once, unless the caret was already at the
         * top. For example, with the dump "abcab" and the goal "ab", the first find selects 0 to 2
         * and leaves the caret at 2. The next find selects 3 to 5, and the one after that finds
         * nothing past 5 and wraps back to 0. An empty find field does nothing.
         */
        private void invokeFind() {
            if (findTextField.getText().length() > 0) {
                String findGoal = findTextField.getText();
                int curCaretPos = textArea.getCaretPosition();
                int nextFindPos = curDump.indexOf(findGoal, curCaretPos);
                if (nextFindPos < 0 && curCaretPos != 0) {
                    nextFindPos = curDump.indexOf(findGoal, 0);
                }
                if (nextFindPos >= 0) {
                    textArea.select(nextFindPos, nextFindPos + findGoal.length());
                    textArea.grabFocus();
                }
            }
        }

		public void setDump(String value, String curContainerName) {
            this.curContainerName = curContainerName;
            this.curDump = value;
			textArea.setText(value);
            // Puts the caret at the start so the first find searches from the top of the new dump.
            textArea.select(0, 0);
			setTitle(
				"Configuration report results for <"
					+ curContainerName
					+ ">");
		}


    } // end of ShowDumpResultsFrame

    /**
     * Any IOException while binding counts as busy, not just a port already in use.
     */
    private static boolean isPortBusy(int port) {
        try {
            new ServerSocket(port).close();
            return false;
        } catch (IOException ex)  {
            return true;
        }
    }

    private static boolean isPortBusy(String port) {
        return isPortBusy(Integer.parseInt(port));
    }

    /**
     * This is an implementation of the progress bar dialog.
     */
    public static class ProgressDialog extends JDialog {
        private JProgressBar progressBar;
        private JLabel noteLabel = new JLabel();
        private JButton cancelButton = new JButton("Cancel");
        private int incrementIndex = 10;
        private boolean isCancel = false;
        // constructor of progress dialog
        public ProgressDialog(JFrame frame, String title,
                              int min, int max) {

            // The dialog is modal, so setVisible(true) blocks the caller until Cancel or
            // stopProgress hides it. The title argument goes to the note label; the window title
            // is always "Progress...".
            super(frame, "Progress...", true);

            // The bar range is scaled by incrementIndex, and setProgress scales the same way. For
            // example, min 0 and max 20 give a bar of 0 to 200, and setProgress(5) sets it to 50.
            // The painted percentage is therefore unaffected by the scaling.
            progressBar = new JProgressBar(min * incrementIndex,
                                           max * incrementIndex);
            progressBar.setValue(0);
            progressBar.setStringPainted(true);
            noteLabel.setText(title);
            init();
            this.setLocationRelativeTo(frame);

        }

        private void init() {
            progressBar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            progressBar.setMaximumSize(new Dimension(1000, 22));
            progressBar.setPreferredSize(new Dimension(1000, 22));
            Container pane = getContentPane();
            pane.setLayout(new BoxLayout(pane,BoxLayout.Y_AXIS));
            JLabel infoIcon =
                new JLabel(UIManager.getIcon("OptionPane.informationIcon"));
            Box mainPanel = new Box(BoxLayout.X_AXIS);
            Box center = new Box(BoxLayout.X_AXIS);
            Box cancelBox = new Box(BoxLayout.X_AXIS);
            mainPanel.add(Box.createHorizontalStrut(45));
            mainPanel.add(noteLabel);
            mainPanel.add(Box.createHorizontalGlue());
            center.add(Box.createHorizontalStrut(5));
            center.add(infoIcon);
            center.add(Box.createHorizontalStrut(8));
            center.add(progressBar);
            center.add(Box.createHorizontalStrut(5));
            cancelBox.add(Box.createHorizontalGlue());
            cancelBox.add(cancelButton);
            cancelBox.add(Box.createHorizontalGlue());
            pane.add(Box.createVerticalStrut(5));
            pane.add(mainPanel);
            pane.add(Box.createVerticalStrut(4));
            pane.add(center);
            pane.add(Box.createVerticalStrut(7));
            pane.add(cancelBox);
            pane.add(Box.createVerticalStrut(10));
            // The window close button is ignored; only Cancel or stopProgress can hide the dialog.
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
            setSize(250, 125);

            // This is a raw bar value, not scaled, so it is one tenth of a setProgress step.
            progressBar.setValue(1);
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // The flag is set before hiding, so a caller resuming from the modal
                    // setVisible already sees the cancellation through isCancel.
                    isCancel = true;
                    setVisible(false);
                }
            });


        }


        public void setProgress(int curValue){
            progressBar.setValue(curValue * incrementIndex);
        }

        public void stopProgress(){
            setVisible(false);
        }


        public static void main(String[] args) {
            try {
                String strLF = UIManager.getSystemLookAndFeelClassName();
                if(Boolean.getBoolean("com.gs.browser.laf.isCross"))
                    strLF = UIManager.getCrossPlatformLookAndFeelClassName();

		        if (isAvailableLookAndFeel(strLF))
			        UIManager.setLookAndFeel(strLF);

                System.out.println("Look and Feel:" + UIManager.getLookAndFeel());
            } catch (Exception ex) {
                if(_logger.isLoggable(Level.FINE))
                	_logger.log(Level.FINE,ex.toString(), ex);
            }

            JFrame frame = new JFrame("Test");
            frame.setSize(200, 200);
            frame.setVisible(true);
            ProgressDialog progressDialog = new ProgressDialog(frame,"Progress...", 0, 20);

            progressDialog.setVisible(true);
        }

        public boolean isCancel() {
            return isCancel;
        }
    }


	public boolean isCreatedWithinAnotherGUIAppl() {
		return isCreatedWithinAnotherGUIAppl;
	}
	
	/**
	 * A null result from the cluster dialog leaves the tree and the right panel untouched.
	 */
	public void updateDynamicClusterMembers(String clusterName, List urls) {
		EditCluster cluster = m_clusterViewDialog.updateDynamicClusterMembers(clusterName, urls);
        if (cluster == null)
            return;

        // update the correspondent tree node
        int size = clusterRoot.getChildCount();
        for (int i=0; i < size; i++)
        {
        	DefaultMutableTreeNode child = (DefaultMutableTreeNode)clusterRoot.getChildAt(i);
            // Tree nodes are matched by their display name; only the first match is updated.
            if (clusterName.equals(child.toString()))
            {
                child.setUserObject(cluster);
                break;
            }
        }
        
        // The comparison is by identity, so the right panel is refreshed only when the selected
        // cluster is the very object just updated.
        if (curCluster != null && curCluster == cluster)	
        	refreshCurSelectedRigthPanel(false);
	}

	public DefaultTreeModel getContainersTreeModel() {
		return conTreeModel;
	}
}
