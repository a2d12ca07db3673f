/*
 * Builds the cluster viewer's View menu and turns item actions into calls on the owner's
 * ServiceManagerImpl, calls on the owner dialog, or writes to public static flags (freeze,
 * backward replication, oval shapes, ping mode) that other code can read. The owner must already
 * have its service manager when this is constructed, because setup ends by selecting the speed
 * item that matches it. Update speeds are kept in milliseconds: High, Normal and Low map to 1000,
 * 5000 and 10000, and any other value shows as Custom. Every menu item registers this object as
 * its listener, and a single actionPerformed dispatches on the event source.
 */
package com.torvelio.tools.cluster.view;

import com.torvelio.tools.cluster.EditCluster;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;

/** 
 * Defines the View menu of the cluster viewer, adding all its menu items.
 * @see com.torvelio.tools.cluster.view.ClusterViewDlg
 */
public class ClusterViewMenuBar
    extends    JMenuBar
    implements ActionListener {

    /**
     * Do or not to do the space freeze ? 
     */
    public static boolean  FREEZE_ALL_MEMBERS;
    
    /*
     * The flag for showing the Backward Replication 
     */
    public static boolean  SHOW_BACKWARD_REPLICATION;    

    /**
     * Show oval or rectangle shapes ? 
     */
    public static boolean  SHOW_OVAL;

    /**
     * Ping mode on or off ? 
     */
    static public boolean PING_MODE;


    /**
     * Owner dialog; actions call back into it for zoom, its service manager and the current
     * cluster's tree.
     */
    public  ClusterViewDlg  m_owner;
    /**
     * Taken from the owner once at construction; speed changes go through this reference.
     */
    public  ServiceManagerImpl serviceManager;

//  MenuItem Group - View:    

    public JMenu        menuView = new JMenu();

    public JMenuItem    menuItemRefresh = new JMenuItem();
    public JMenu        menuUpdateSpeed = new JMenu();
    /**
     * The five speed items join one ButtonGroup in jbInit, so at most one is selected at a time.
     */
    public JRadioButtonMenuItem menuItemUpdateSpeedHigh = new JRadioButtonMenuItem();
    public JRadioButtonMenuItem menuItemUpdateSpeedNormal = new JRadioButtonMenuItem();
    public JRadioButtonMenuItem menuItemUpdateSpeedLow = new JRadioButtonMenuItem();
    public JRadioButtonMenuItem menuItemUpdateSpeedPaused = new JRadioButtonMenuItem();
    public JRadioButtonMenuItem menuItemUpdateSpeedCustom = new JRadioButtonMenuItem();

    public JMenu        menuShapeMode = new JMenu();
    public JRadioButtonMenuItem menuItemShapeModeOval = new JRadioButtonMenuItem();
    public JRadioButtonMenuItem menuItemShapeModeRect = new JRadioButtonMenuItem();

    public JCheckBoxMenuItem chboxMenuShowLegend  = new JCheckBoxMenuItem();

//  MenuItem Group - Options:

    public JMenu           menuOptions = new JMenu();
    public JCheckBoxMenuItem chboxMenuItemFreezeAllMembers = new JCheckBoxMenuItem();
    public JCheckBoxMenuItem chboxMenuItemShowBackwardReplication = new JCheckBoxMenuItem();
    public JCheckBoxMenuItem chboxMenuItemPingMode = new JCheckBoxMenuItem();
    /**
     * The zoom items are radio items in their own group; each click still fires an action, so
     * repeated clicks on Zoom In zoom in again.
     */
    private JMenu menuZoom = new JMenu("Zoom");
    
    private JRadioButtonMenuItem menuItemZoomIn = new JRadioButtonMenuItem("Zoom In");
    private JRadioButtonMenuItem menuItemZoomOut = new JRadioButtonMenuItem("Zoom Out");
    
    private static Logger _logger = Logger.getLogger("com.mileren.ui.cluster.view");
    
    /** Creates a new menu bar, initializing its menu items and their action listeners.
     *  @param owner  ClusterViewDlg
     */
    public ClusterViewMenuBar( ClusterViewDlg owner ) {

        // The static defaults are set again on every construction, so a new menu bar resets
        // SHOW_OVAL and PING_MODE for every reader.
        this.m_owner = owner;

        // initialize default values:
        SHOW_OVAL  = true;
        PING_MODE = true;

        // Setup errors are logged at SEVERE level and not rethrown.
        try {
            this.serviceManager = m_owner.getServiceManager();
             jbInit();
       }
       catch(Exception e) {
         if (_logger.isLoggable(Level.SEVERE))
        	 _logger.log(Level.SEVERE, e.toString(), e);
       } 
    }

    /**
     *  initialize all JMenuItem's of the menuBar.
     */
    private void jbInit()
        throws Exception {

        // VIEW_MENU:
        menuView.setText("View");

        menuItemRefresh.setText("Refresh Now");
        menuItemRefresh.addActionListener(this);

        menuUpdateSpeed.setText("Update Speed");
        menuItemUpdateSpeedHigh.setText("High");
        menuItemUpdateSpeedNormal.setText("Normal");
        menuItemUpdateSpeedLow.setText("Low");
        menuItemUpdateSpeedPaused.setText("Paused");
        menuItemUpdateSpeedCustom.setText("Custom...");

        menuShapeMode.setText("Shape Mode");
        menuItemShapeModeOval.setText("Oval");
        menuItemShapeModeRect.setText("Rectangle");

        chboxMenuShowLegend.setText("Show Legend");
        chboxMenuShowLegend.addActionListener(this);

        // MENU_OPTIONS:
        menuOptions.setText("Options");

        chboxMenuItemFreezeAllMembers.setText("Freeze All Members");
        chboxMenuItemFreezeAllMembers.addActionListener(this);
        
        chboxMenuItemShowBackwardReplication.setText("Backward Replication");
        chboxMenuItemShowBackwardReplication.addActionListener(this);        


        chboxMenuItemPingMode.setText("Ping mode");
        chboxMenuItemPingMode.addActionListener(this);

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(menuItemUpdateSpeedHigh);
        buttonGroup.add(menuItemUpdateSpeedNormal);
        buttonGroup.add(menuItemUpdateSpeedLow);
        buttonGroup.add(menuItemUpdateSpeedPaused);
        buttonGroup.add(menuItemUpdateSpeedCustom);
        
        ButtonGroup zoomButtonGroup = new ButtonGroup();
        zoomButtonGroup.add(menuItemZoomIn);
        zoomButtonGroup.add(menuItemZoomOut);
        menuItemZoomIn.addActionListener(this);
        menuItemZoomOut.addActionListener(this);

        // Listeners are attached by walking the group, so each speed item gets exactly one.
        Enumeration e = buttonGroup.getElements();
        while (e.hasMoreElements())
            ((JRadioButtonMenuItem) e.nextElement()).addActionListener(this);
        
        // Oval and Rectangle form a separate group, independent of the speed and zoom groups.
        ButtonGroup oldshapeGroup = new ButtonGroup();
        oldshapeGroup.add(menuItemShapeModeOval);
        oldshapeGroup.add(menuItemShapeModeRect);
        
        e = oldshapeGroup.getElements();
        while (e.hasMoreElements())
            ((JRadioButtonMenuItem) e.nextElement()).addActionListener(this);

        menuView.add(menuItemRefresh);
        menuView.add(menuUpdateSpeed);
        
        menuUpdateSpeed.add(menuItemUpdateSpeedHigh);
        menuUpdateSpeed.add(menuItemUpdateSpeedNormal);
        menuUpdateSpeed.add(menuItemUpdateSpeedLow);
        menuUpdateSpeed.add(menuItemUpdateSpeedPaused);
        menuUpdateSpeed.add(menuItemUpdateSpeedCustom);
        
        menuView.add(new JSeparator());
        menuView.add(menuShapeMode);
        
        menuShapeMode.add(menuItemShapeModeOval);
        menuShapeMode.add(menuItemShapeModeRect);
        
        menuView.add(menuZoom);
        menuZoom.add(menuItemZoomIn);
        menuZoom.add(menuItemZoomOut);
        // Options is nested inside View rather than added as its own top-level menu.
        menuView.add(menuOptions);
        menuView.add(new JSeparator());

        // add to options (sub menu of view)
        menuOptions.add(chboxMenuItemFreezeAllMembers);
        menuOptions.add(chboxMenuItemShowBackwardReplication);

        // Only View is added to this bar; getMenu exposes the same menu so it can be placed
        // elsewhere.
        add(menuView);

        // resetMenuToDefault selects Normal, and selectDefaultSpeedMenu then overrides that from
        // the manager's real state, so this order matters.
        resetMenuToDefault();
        selectDefaultSpeedMenu();
    }

    /**
     * Return the present JMenu 
     * @return JMenu
     */
    public JMenu getMenu()
    {
        return menuView;
    }

    /**
     *  Reset all menu items to its default modes.
     */
    public void resetMenuToDefault() {
        // initialize default values:
        menuItemUpdateSpeedNormal.setSelected(true);
        menuItemShapeModeOval.setSelected(true);
        chboxMenuShowLegend.setSelected(true);

        chboxMenuItemFreezeAllMembers.setSelected(false);
        chboxMenuItemShowBackwardReplication.setSelected(false);
        // The ping item follows the static flag instead of a fixed default.
        chboxMenuItemPingMode.setSelected( PING_MODE );
        menuItemZoomIn.setSelected(true);
    }
    
    /**
     * Set the state of zoomInMenu.
     * @param isSelected 
     * 
     */
    public void setSelectedZoomIncreaseOption(boolean isSelected)
    {
    	menuItemZoomIn.setSelected(isSelected);
    }

    /**
     *  Select the Update Speed radio button that matches the service manager's
     *  current state.
     */
    public void selectDefaultSpeedMenu() {
        // Paused takes precedence over the stored speed value.
        if (this.serviceManager.isPaused()) {
            menuItemUpdateSpeedPaused.setSelected(true);
            return;
        }

        // For example, a custom speed of 3000 ms matches no case and selects Custom.
        switch (this.serviceManager.getUpdateSpeed()) {
            case 1*1000:
                menuItemUpdateSpeedHigh.setSelected(true);
                break;
            case 5*1000:
                menuItemUpdateSpeedNormal.setSelected(true);
                break;
            case 10*1000:
                menuItemUpdateSpeedLow.setSelected(true);
                break;
            default:
                menuItemUpdateSpeedCustom.setSelected(true);
                break;
        }
    }

    /**
     * Handles the menu item actions.
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        if (source.equals(menuItemRefresh)) {
            
        	// Refresh briefly unpauses the manager for about 100 ms, then restores the paused
        	// state read beforehand. The sleep runs on the thread that delivers the menu event.
        	boolean isPaused = m_owner.getServiceManager().isPaused();
            m_owner.getServiceManager().paused(false,false);
            
            try {
           	  Thread.sleep(100);
        	  }
            catch (Exception ex)
            {}
            m_owner.getServiceManager().paused(isPaused,false);
            return;
        }
        else if (source.equals(chboxMenuItemFreezeAllMembers)) {
         // Only the static flag changes here; nothing is redrawn.
         FREEZE_ALL_MEMBERS = chboxMenuItemFreezeAllMembers.isSelected();
         return;
        }
        
        else if (source.equals(chboxMenuItemShowBackwardReplication)) {
            SHOW_BACKWARD_REPLICATION = chboxMenuItemShowBackwardReplication.isSelected();
            // After the flag changes, the current cluster's tree re-runs its selected-node action;
            // when no cluster is current, only the flag changes.
            EditCluster curEditCluster = m_owner.getCurEditCluster();
            if (curEditCluster != null)
            {
                String clusterName = curEditCluster.getClusterName();
            	m_owner.getClusterTree(clusterName).performSelectedNodeAction();
            }
            return;
        }
        
        else if (source.equals(chboxMenuItemPingMode)) {
         PING_MODE = chboxMenuItemPingMode.isSelected();
         return;
        }

        // Values are in milliseconds and match the cases in selectDefaultSpeedMenu.
        if (source.equals(menuItemUpdateSpeedHigh)) {
            this.serviceManager.setUpdateSpeed(1*1000);
            return;
        }

        if (source.equals(menuItemUpdateSpeedNormal)) {
            this.serviceManager.setUpdateSpeed(5*1000);
            return;
        }

        if (source.equals(menuItemUpdateSpeedLow)) {
            this.serviceManager.setUpdateSpeed(10*1000);
            return;
        }
        
        if (source.equals(menuItemUpdateSpeedPaused)) {
         this.serviceManager.paused(true,false);
         return;
       }


        if (source.equals(menuItemUpdateSpeedCustom)) {
        	
        	// Input is whole seconds: "4" becomes 4000 ms and "0" becomes 0. A negative number
        	// fails the abs check, and non-numeric text throws NumberFormatException; both show
        	// this message and reselect the item for the manager's real speed. Cancel returns null
        	// and also reselects.
        	String invalidValueMessage = "Try to input only integer number, not negative.";
            
        	String seconds = JOptionPane.showInputDialog(m_owner, "Update speed in seconds: ");
            if (seconds != null) {
                try {
                    int updateTime = Integer.parseInt(seconds);
                    if (updateTime != Math.abs(updateTime)) {
                       JOptionPane.showMessageDialog(m_owner, invalidValueMessage);
                       selectDefaultSpeedMenu();
                       return;
                    }
                    updateTime *= 1000;
                    this.serviceManager.setUpdateSpeed(updateTime);
                }
                catch (Exception ex) {
                    JOptionPane.showMessageDialog(m_owner, invalidValueMessage);
                    selectDefaultSpeedMenu();
                }
            }
            else {
                // menu cancel
                selectDefaultSpeedMenu();
            }
            return;
        }

        // Shape choice only sets the static flag read by drawing code.
        if (source.equals(menuItemShapeModeOval)) {
            SHOW_OVAL = true;
            return;
        }

        if (source.equals(menuItemShapeModeRect)) {
            SHOW_OVAL = false;
            return;
        }

       	// Zoom items delegate to the owner, which forwards to its group panel.
       	if (source.equals(menuItemZoomIn)) {
       	 m_owner.increaseZoom();
       	 return;
       	}
       	
       	if (source.equals(menuItemZoomOut)) {
       	 m_owner.decreaseZoom();
       	 return;
       	}
    }
}
