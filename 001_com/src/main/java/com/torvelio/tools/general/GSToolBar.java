package com.torvelio.tools.general;

import javax.swing.JToolBar;

/**
 * Implementation of <code>JToolBar</code>.
 */
public class GSToolBar extends JToolBar {
    /**
     * Fixed stream version keeps serialized toolbars readable across builds.
     */
    public static final long serialVersionUID = 0L;
}
