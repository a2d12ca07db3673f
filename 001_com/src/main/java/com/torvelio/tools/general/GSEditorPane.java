package com.torvelio.tools.general;

import javax.swing.JEditorPane;

/**
 * Implementation of <code>JEditorPane</code>.
 */
public class GSEditorPane extends JEditorPane {
    /**
     * Fixed stream version keeps serialized editor panes compatible across builds.
     */
    public static final long serialVersionUID = 0L;
}
