package com.torvelio.tools.general;

import javax.swing.JFileChooser;

/**
 * Implementation of <code>JFileChooser</code>.
 */
public class GSFileChooser  extends JFileChooser   {
    /**
     * Fixed stream version keeps serialized file choosers readable across builds.
     */
    public static final long serialVersionUID = 0L;
}
