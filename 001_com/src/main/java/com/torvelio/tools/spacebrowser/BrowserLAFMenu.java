/*
 * Menu of four radio items that switch the Swing look and feel. Each item carries its
 * look-and-feel class name as its action command and is enabled only if that class loads and
 * reports itself supported on this platform. Picking an item installs that look and feel through
 * UIManager, then refreshes the owner's component tree and each non-null component in the members
 * vector. Metal starts selected and is recorded as the current name, and choosing the current item
 * again does nothing.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.support.ClassLoaderUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class BrowserLAFMenu extends JMenu
    implements ActionListener {


    /**
     * Look And Feel names and class names.
     */
    private static final String lafMetal = "Metal";
    private static final String lafMac = "Mac";
    private static final String lafMotif = "Motif";
    private static final String lafWindows = "Windows";
    private static final String lafMetalClassName = "javax.swing.plaf.metal.MetalLookAndFeel";
    private static final String lafMacClassName = "com.sun.java.swing.plaf.mac.MacLookAndFeel";
    private static final String lafMotifClassName = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
    private static final String lafWindowsClassName = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";

    public JRadioButtonMenuItem lafMetalMenuItem;
    public JRadioButtonMenuItem lafMacMenuItem;
    public JRadioButtonMenuItem lafMotifMenuItem;
    public JRadioButtonMenuItem lafWindowsMenuItem;

    public Component  owner;
    /**
     * Extra components refreshed after a switch; each element is cast to Component and null
     * entries are skipped.
     */
    public Vector  members;

    /**
     * Action command of the last chosen item, compared against each new selection so repeats are
     * ignored.
     */
    public String lafCurrentName = lafMetalClassName;

    /**
     * With no owner or members, a change only sets the global UIManager look and feel, and this
     * menu refreshes no existing window.
     */
    public BrowserLAFMenu() {
        this(null, "Look & Feel", null);
    }
    public BrowserLAFMenu(Component  owner, String  label) {
        this(owner, label, null);
        
    }

    public BrowserLAFMenu(Component  owner, String  label, Vector  members) {
        this.owner = owner;
        this.members = members;

        setText(label);

        lafMetalMenuItem = new JRadioButtonMenuItem(lafMetal);
        lafMetalMenuItem.setMnemonic('M');
        lafMetalMenuItem.setActionCommand(lafMetalClassName);
        // An unavailable look-and-feel class leaves its item disabled, so it cannot be chosen.
        lafMetalMenuItem.setEnabled(isAvailableLookAndFeel(lafMetalClassName));
        lafMetalMenuItem.setSelected(true);

        lafMacMenuItem = new JRadioButtonMenuItem(lafMac);
        lafMacMenuItem.setMnemonic('C');
        lafMacMenuItem.setActionCommand(lafMacClassName);
        lafMacMenuItem.setEnabled(isAvailableLookAndFeel(lafMacClassName));

        lafMotifMenuItem = new JRadioButtonMenuItem(lafMotif);
        lafMotifMenuItem.setMnemonic('O');
        lafMotifMenuItem.setActionCommand(lafMotifClassName);
        lafMotifMenuItem.setEnabled(isAvailableLookAndFeel(lafMotifClassName));

        lafWindowsMenuItem = new JRadioButtonMenuItem(lafWindows);
        lafWindowsMenuItem.setMnemonic('W');
        lafWindowsMenuItem.setActionCommand(lafWindowsClassName);
        lafWindowsMenuItem.setEnabled(isAvailableLookAndFeel(lafWindowsClassName));

        // The group makes the four items mutually exclusive, so selecting one deselects the rest.
        ButtonGroup lafButtonGroup  = new ButtonGroup();
        lafButtonGroup.add(lafMetalMenuItem);
        lafButtonGroup.add(lafMacMenuItem);
        lafButtonGroup.add(lafMotifMenuItem);
        lafButtonGroup.add(lafWindowsMenuItem);

        add(lafMetalMenuItem);
        add(lafMacMenuItem);
        add(lafMotifMenuItem);
        add(lafWindowsMenuItem);

        lafMetalMenuItem.addActionListener(this);
        lafMacMenuItem.addActionListener(this);
        lafMotifMenuItem.addActionListener(this);
        lafWindowsMenuItem.addActionListener(this);


    }

    /**
     * Loads the class by name, instantiates it and asks isSupportedLookAndFeel; any exception,
     * such as a missing class or a failed cast, yields false.
     */
    public boolean  isAvailableLookAndFeel (String  lafClassName) {
        try {
            LookAndFeel laf = (LookAndFeel)
                ClassLoaderUtil.loadClass(lafClassName).newInstance();
            return laf.isSupportedLookAndFeel();
        }
        catch (Exception ex) {
        }
        return false;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals(lafCurrentName)) {
            return;
        }

        // Recorded before the switch is attempted, so it changes even when setLookAndFeel throws.
        lafCurrentName = e.getActionCommand();

        try {

            // Change Look And Feel globally
            UIManager.setLookAndFeel(lafCurrentName);

            // Update changes in owner window (if exist)
            if (owner != null)  {
                // updateComponentTreeUI reapplies UI delegates to every component under the owner,
                // so the new look appears without reopening the window.
                SwingUtilities.updateComponentTreeUI(owner);
            }

            if (members != null) {
                for (int i=0; i < members.size(); i++) {

                    Component c = (Component ) members.elementAt(i);
                    if (c == null) {
                        continue;
                    }
                    SwingUtilities.updateComponentTreeUI(c);
                }
            }

        } catch (Exception ex) {
            System.out.println("Failed loading LoolAndFeel: " + lafCurrentName);
            ex.printStackTrace();
        }
    }

}
