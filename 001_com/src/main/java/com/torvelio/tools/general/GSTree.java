package com.torvelio.tools.general;

import javax.swing.JTree;

/**
 * Implementation of <code>JTree</code>.
 */
public class GSTree extends JTree   {
    /**
     * Fixed stream version keeps serialized trees readable across builds.
     */
    public static final long serialVersionUID = 0L;
}
