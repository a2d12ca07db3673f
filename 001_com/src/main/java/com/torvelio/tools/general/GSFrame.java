package com.torvelio.tools.general;

import javax.swing.JFrame;

/**
 * Implementation of <code>JFrame</code>.
 */
public class GSFrame extends JFrame {
    /**
     * Fixed stream version keeps serialized frames readable across builds.
     */
    public static final long serialVersionUID = 0L;
}
