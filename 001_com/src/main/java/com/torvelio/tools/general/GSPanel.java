package com.torvelio.tools.general;

import java.awt.Color;

import javax.swing.JPanel;

/**
 * Implementation of <code>JPanel</code>. Sets a fixed background color.
 */
public class GSPanel extends JPanel   {

    public static final long serialVersionUID = 0L;
    
    public GSPanel() {
        // Every panel starts with this RGB background; callers may override it.
        setBackground(new Color(243,255,204));
    }
}
