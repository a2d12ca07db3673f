package com.torvelio.tools.general;

import javax.swing.JTextField;

/**
 * Implementation of <code>JTextField</code>.
 */
public class GSTextField extends JTextField {

    /**
     * Fixed stream version keeps serialized text fields readable across builds.
     */
    public static final long serialVersionUID = 0L;
    
}
