package com.torvelio.tools.general;

import javax.swing.JColorChooser;

/**
 * Implementation of <code>JColorChooser</code>.
 */
public class GSColorChooser extends JColorChooser {
    /**
     * Fixed stream version keeps serialized choosers readable across builds.
     */
    public static final long serialVersionUID = 0L;
}
