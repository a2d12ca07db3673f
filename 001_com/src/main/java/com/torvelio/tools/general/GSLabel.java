package com.torvelio.tools.general;

import javax.swing.JLabel;

/**
 * Implementation of <code>JLabel</code>.
 */
public class GSLabel extends JLabel {
    /**
     * Fixed stream version keeps serialized labels readable across builds.
     */
    public static final long serialVersionUID = 0L;
}
