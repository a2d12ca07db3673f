package com.torvelio.tools.general;

import javax.swing.JSlider;

/**
 * Implementation of <code>JSlider</code>.
 */
public class GSSlider  extends JSlider {
    /**
     * Fixed stream version keeps serialized sliders readable across builds.
     */
    public static final long serialVersionUID = 0L;
}
