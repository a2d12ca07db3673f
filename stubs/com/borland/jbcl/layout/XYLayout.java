/*
 * Stand-in for com.borland.jbcl.layout.XYLayout (JBuilder layout library, not served by Maven Central):
 * small working replacement written from its callers. Places each component at the position and size
 * given by its XYConstraints.
 */
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Absolute layout: every component is placed where its {@link XYConstraints} say, inside the
 * container's insets. The preferred size of the container is the width/height set with
 * {@link #setWidth}/{@link #setHeight}, or, where one is not set (0 or less), the extent of the
 * components.
 */
public class XYLayout implements LayoutManager2, Serializable {
    private static final long serialVersionUID = 1L;

    private static final XYConstraints DEFAULT = new XYConstraints();

    private int width;
    private int height;
    private final Map<Component, XYConstraints> constraints = new HashMap<Component, XYConstraints>();

    public XYLayout() {
    }

    public XYLayout(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void addLayoutComponent(Component comp, Object constraint) {
        if (constraint instanceof XYConstraints)
            constraints.put(comp, (XYConstraints) ((XYConstraints) constraint).clone());
        else if (constraint == null)
            constraints.remove(comp);
        else
            throw new IllegalArgumentException("XYLayout takes XYConstraints, not " + constraint.getClass().getName());
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
        constraints.remove(comp);
    }

    private XYConstraints constraintsOf(Component comp) {
        XYConstraints c = constraints.get(comp);
        return c == null ? DEFAULT : c;
    }

    /** The bounds a component gets: its constraints, with negative width/height taken from its preferred size. */
    private java.awt.Rectangle boundsOf(Component comp) {
        XYConstraints c = constraintsOf(comp);
        Dimension pref = null;
        int w = c.width;
        int h = c.height;
        if (w < 0 || h < 0)
            pref = comp.getPreferredSize();
        if (w < 0)
            w = pref.width;
        if (h < 0)
            h = pref.height;
        return new java.awt.Rectangle(c.x, c.y, w, h);
    }

    private Dimension layoutSize(Container target) {
        synchronized (target.getTreeLock()) {
            int right = 0;
            int bottom = 0;
            if (width <= 0 || height <= 0) {
                for (int i = 0; i < target.getComponentCount(); i++) {
                    Component comp = target.getComponent(i);
                    if (!comp.isVisible())
                        continue;
                    java.awt.Rectangle r = boundsOf(comp);
                    right = Math.max(right, r.x + r.width);
                    bottom = Math.max(bottom, r.y + r.height);
                }
            }
            Insets in = target.getInsets();
            int w = (width > 0 ? width : right) + in.left + in.right;
            int h = (height > 0 ? height : bottom) + in.top + in.bottom;
            return new Dimension(w, h);
        }
    }

    public Dimension preferredLayoutSize(Container target) {
        return layoutSize(target);
    }

    public Dimension minimumLayoutSize(Container target) {
        return layoutSize(target);
    }

    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    public void invalidateLayout(Container target) {
    }

    public void layoutContainer(Container target) {
        synchronized (target.getTreeLock()) {
            Insets in = target.getInsets();
            for (int i = 0; i < target.getComponentCount(); i++) {
                Component comp = target.getComponent(i);
                if (!comp.isVisible())
                    continue;
                java.awt.Rectangle r = boundsOf(comp);
                comp.setBounds(in.left + r.x, in.top + r.y, r.width, r.height);
            }
        }
    }

    public String toString() {
        return "XYLayout[width=" + width + ",height=" + height + "]";
    }
}
