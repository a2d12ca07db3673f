package com.torvelio.tools.general;

import javax.swing.JRadioButton;

/**
 * Implementation of <code>JRadioButton</code>.
 */
public class GSRadioButton  extends JRadioButton    {
    /**
     * Fixed stream version keeps serialized radio buttons readable across builds.
     */
    public static final long serialVersionUID = 0L;
}
