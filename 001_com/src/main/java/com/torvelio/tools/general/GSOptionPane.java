package com.torvelio.tools.general;

import javax.swing.JOptionPane;

/**
 * Implementation of <code>JOptionPane</code>.
 */
public class GSOptionPane extends JOptionPane{
    /**
     * Fixed stream version keeps serialized option panes readable across builds.
     */
    public static final long serialVersionUID = 0L;
}
