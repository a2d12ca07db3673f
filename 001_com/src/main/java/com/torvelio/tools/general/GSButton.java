/*
 * Subclass of JButton that adds no behaviour, only a serialization version constant.
 */
package com.torvelio.tools.general;

import javax.swing.JButton;

/**
 * Implementation of <code>JButton</code>.
 */
public class GSButton extends JButton   {
    public static final long serialVersionUID = 0L;
}
