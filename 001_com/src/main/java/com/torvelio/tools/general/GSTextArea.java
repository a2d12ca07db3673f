package com.torvelio.tools.general;

import javax.swing.JTextArea;

/**
 * Implementation of <code>JTextArea</code>.
 */
public class GSTextArea extends JTextArea   {
    /**
     * Fixed stream version keeps serialized text areas readable across builds.
     */
    public static final long serialVersionUID = 0L;
}
