/*
 * Modal dialog that collects a user name and password and logs in to a secured space or container
 * chosen in the browser tree. showDialog must run first: it stores the tree node, disables the
 * browser's space and container controls, clears the fields and opens the dialog. On OK,
 * loginToSpace finds the space proxy and container name from the node's user object and sets a
 * security context on the proxy. It then calls getAdmin to check the rights, replaces the node's
 * user object with a SpaceTreeNode, and asks the browser to reselect the node and refresh its
 * space configuration. Cancel instead reselects the parent container node and refreshes its
 * configuration.
 */
package com.torvelio.tools.spacebrowser;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;
import com.torvelio.core.IJSpace;
import com.torvelio.core.SecurityContext;
import com.torvelio.core.SpaceSecurityException;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.kernel.JSpaceUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextPane;
import javax.swing.tree.DefaultMutableTreeNode;

public class BrowserLoginDialog extends JDialog {
    private JPanel topPanel = new JPanel();
    private JPanel centerPanel = new JPanel();
    private JPanel buttomPanel = new JPanel();
    private JPanel innerButtonPanel = new JPanel();
    private JPanel helpPanel = new JPanel();
    private JPanel userPanel = new JPanel();
    private JPanel passwordPanel = new JPanel();
    private JPanel picturePanel = new JPanel();

    private JButton cancelButton = new JButton();
    private JButton helpButton = new JButton();
    private JButton loginButton = new JButton();

    private JTextPane descTP = new JTextPane();

    private JLabel userNameL = new JLabel();
    private JLabel passwordL = new JLabel();

    private  JPasswordField passTF = new JPasswordField();
    /**
     * Editable, so a new name can be typed; names from successful logins are added to its list for
     * reuse.
     */
    private JComboBox userNameCB = new JComboBox();

    private SpaceBrowser m_browser;
    private JLabel loginIcon = new JLabel();
    /**
     * Node under login, set by showDialog; both button handlers read it, so they rely on
     * showDialog having run.
     */
    private DefaultMutableTreeNode m_secureNode;


    public BrowserLoginDialog(SpaceBrowser browser) {
        // Modal, so the show call in showDialog blocks the caller until the dialog is disposed.
        super(browser, "Login to Space...", true);
        m_browser = browser;
        try {
            // Exceptions while building the components are only printed, leaving the dialog partly
            // built.
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Initialises Login dialog window components.
     */
    private void jbInit() throws Exception  {
    	getContentPane().setLayout(new BorderLayout());
        cancelButton.setText("Cancel");
        loginButton.setText("OK");
        descTP.setText("Please enter security information.");
        userNameL.setText("User Name: ");
        passwordL.setText("Password:  ");
        descTP.setEnabled(false);
        descTP.setBorder(null);
        descTP.setBackground(loginButton.getBackground());
        descTP.setEditable(false);
        centerPanel.setLayout(new VerticalFlowLayout());
        userPanel.setLayout(new BorderLayout());
        passwordPanel.setLayout(new BorderLayout());

        topPanel.setLayout(new BorderLayout());
        // Small preferred width; the BorderLayout CENTER slot stretches the combo across the row.
        userNameCB.setPreferredSize(new Dimension(4, 21));
        userNameCB.setEditable(true);
        picturePanel.setLayout(new BoxLayout2());
        topPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        picturePanel.setBorder(BorderFactory.createCompoundBorder
                               (BorderFactory.createEtchedBorder(Color.white,new Color(142,142,142)),
                                BorderFactory.createEmptyBorder(5,3,5,5)));
        loginIcon.setBorder(BorderFactory.createEmptyBorder(0,0,0,8));
        buttomPanel.setLayout(new BorderLayout());
        helpButton.setText("Help");
        centerPanel.setBorder(BorderFactory.createEmptyBorder(5,0,7,0));
 
        topPanel.add(picturePanel, BorderLayout.CENTER);
        picturePanel.add(loginIcon, null);
        picturePanel.add(descTP, null);


        loginIcon.setIcon(new ImageIcon(getClass().getResource("/image/browser/loginSpace.gif")));
        
        getContentPane().add(topPanel, BorderLayout.NORTH);
        getContentPane().add(buttomPanel,  BorderLayout.SOUTH);
        getContentPane().add(centerPanel, BorderLayout.CENTER);
        buttomPanel.add(innerButtonPanel, BorderLayout.CENTER);
        innerButtonPanel.add(loginButton, null);
        innerButtonPanel.add(cancelButton, null);
        centerPanel.add(userPanel, null);
        centerPanel.add(passwordPanel, null);
        userPanel.add(userNameCB, BorderLayout.CENTER);
        userPanel.add(userNameL, BorderLayout.WEST);

        passwordPanel.add(passTF, BorderLayout.CENTER);
        passwordPanel.add(passwordL, BorderLayout.WEST);

        // Positioned relative to the browser window once here; showDialog packs again when the
        // description text changes.
        JSpaceUtilities.setLocationRelativeTo(this,m_browser);
        setResizable(false);
        loginButton.addActionListener(new ActionListener()  {
            public void actionPerformed(ActionEvent e) {
                loginToSpace();
            }});
        cancelButton.addActionListener(new ActionListener()  {
            public void actionPerformed(ActionEvent e) {
                // The dialog closes first, then the browser is returned to the secured node's
                // parent container.
                dispose();

                //restore previous state
                //get parent container of space that is in login mode
                    DefaultMutableTreeNode containerNode =
                        (DefaultMutableTreeNode)m_secureNode.getParent();
                    m_browser.setSelectedTreeNode(containerNode,true,false);
                    // The parent's user object is unwrapped if it is a JSpaceProxyWrapper and is
                    // then cast to IJSpaceContainerAdmin for the config refresh.
                    Object containerObject = containerNode.getUserObject();
                    if(containerObject instanceof JSpaceProxyWrapper)
                    {
                        JSpaceProxyWrapper proxy = (JSpaceProxyWrapper)containerObject;
                        containerObject = proxy.proxy();
                    }

                    m_browser.updateContainerConfig((IJSpaceContainerAdmin)containerObject);
            }});

 // Closing the window only disposes it, without the parent reselection that Cancel performs.
 addWindowListener(new WindowAdapter() {
  public void windowClosing(WindowEvent e) {
   dispose();
  }
 });
        pack();
    }

    /**
     * This method perform login to Space.
     */
    private void loginToSpace() {
        IJSpace spaceProxy;             //local space proxy of remote one
        String containerName;           //name of the container
        try {
            Object secureObject = m_secureNode.getUserObject();
            spaceProxy = null;
            containerName = null;

            //get user parameters: username,password
            String username = (String)userNameCB.getSelectedItem();
            // getPassword returns a char array, which is turned into a String for the
            // SecurityContext.
            String password = new String(passTF.getPassword());
            //check user's input data correction
            if(JSpaceUtilities.isEmpty(username,true)){
                JOptionPane.showMessageDialog(this,"Please enter the Username.");
                return;
            }

            //in case login to Space
            if(secureObject instanceof SecureSpaceNode) {
                //get parameters for space and container login
                SecureSpaceNode spaceNode = (SecureSpaceNode)secureObject;
                spaceProxy = spaceNode.getSpaceProxy();
                containerName = spaceNode.getContainerName();

            }
                //in case login to Container
            else{
                // The dialog closes and the thrown RemoteException is reported by the catch block
                // below as "Connection refused".
                if(secureObject instanceof StaleSpaceService){
                    dispose();
                    throw new RemoteException("Connection with space lost." +
                                              "Reason: Container was shutdowned or Space was destroyed.");
                }
                // Otherwise the object must be a JSpaceProxyWrapper; the container name comes from the
                // parent node's text.
                JSpaceProxyWrapper proxy = (JSpaceProxyWrapper)secureObject;
                spaceProxy = (IJSpace)proxy.proxy();
                // For a container login, the container name is the parent node's display text.
                containerName = ((DefaultMutableTreeNode)m_secureNode.getParent()).toString();
            }

            //do login to space
            spaceProxy.setSecurityContext(new SecurityContext(username,password));
            //check if rights are really changed
            spaceProxy.getAdmin();
            
            //place SpaceTreeNode object instead
            m_secureNode.setUserObject(new SpaceTreeNode(spaceProxy,spaceProxy.getContainer()));
            //refresh records for new user
            m_browser.setSelectedTreeNode(m_secureNode);
            //refresh Space config
            m_browser.updateSpaceConfig(containerName,spaceProxy);

            //add new user name to list of user names
            DefaultComboBoxModel model =
                (DefaultComboBoxModel)userNameCB.getModel();
            // getIndexOf returns -1 when the name is not yet listed, so each name is added only
            // once.
            if(model.getIndexOf(username)==-1)
                userNameCB.addItem(username);

            // The dialog is disposed only on success; after a reported error it stays open for
            // another try.
            dispose();

        }
        catch(RemoteException re){
            // Only RemoteException and SpaceSecurityException are handled here; other exceptions,
            // such as a failed cast of the user object, propagate out of the button listener.
            JOptionPane.showMessageDialog(this,re.getMessage(),
                                          "Connection refused",JOptionPane.ERROR_MESSAGE );
        }

        catch(SpaceSecurityException se){
            JOptionPane.showMessageDialog(this,se.getMessage(),
                                          "Login failed",JOptionPane.ERROR_MESSAGE );
        }
    }

    /**
     * Show Login dialog window.
     * @param secureNode Space or Container tree node that requires LogIn.
     */
    public void  showDialog(DefaultMutableTreeNode secureNode){
        // The browser's space and container controls are disabled before the node is stored and
        // the dialog opens.
        m_browser.setEnable(m_browser.spaceEnableComp,false);
        m_browser.setEnable(m_browser.containerEnableComp,false);
        m_secureNode = secureNode;
        // Both fields are cleared on each opening, so earlier credentials are not shown.
        userNameCB.setSelectedItem("");
        passTF.setText("");
        // The prompt names the container currently shown in the browser's container config panel.
        descTP.setText("Please specify [" + m_browser.getContainerConfigPanel().getContainerName()
                       + "] " +"\ncontainer administrator user \nname and password");
        
        // pack runs again because the new description may change the preferred size; show then
        // blocks until dispose, since the dialog is modal.
        pack();
        show();
    }
}
