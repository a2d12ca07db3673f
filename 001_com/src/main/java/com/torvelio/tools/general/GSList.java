package com.torvelio.tools.general;

import javax.swing.JList;

/**
 * Implementation of <code>JList</code>.
 */
public class GSList extends JList{
    /**
     * Fixed stream version keeps serialized lists readable across builds.
     */
    public static final long serialVersionUID = 0L;
}
