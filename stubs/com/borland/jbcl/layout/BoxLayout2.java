/*
 * Stand-in for com.borland.jbcl.layout.BoxLayout2 (JBuilder layout library, not served by Maven Central):
 * small working replacement written from its callers. A javax.swing.BoxLayout that can be created
 * before the container it lays out; the work is handed on to BoxLayout.
 */
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.io.Serializable;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.BoxLayout;

/**
 * Callers create it with no arguments and set it on a panel later; javax.swing.BoxLayout needs its
 * container at construction. So one BoxLayout (along the X axis: components side by side) is made
 * for each container this layout is asked about, and every call is passed on to it.
 */
public class BoxLayout2 implements LayoutManager2, Serializable {
    private static final long serialVersionUID = 1L;

    private final int axis = BoxLayout.X_AXIS;
    private transient Map<Container, BoxLayout> layouts;

    public BoxLayout2() {
    }

    private synchronized BoxLayout layoutFor(Container target) {
        if (layouts == null)
            layouts = new WeakHashMap<Container, BoxLayout>();
        BoxLayout layout = layouts.get(target);
        if (layout == null) {
            layout = new BoxLayout(target, axis);
            layouts.put(target, layout);
        }
        return layout;
    }

    private static Container parentOf(Component comp) {
        return comp.getParent();
    }

    public void addLayoutComponent(Component comp, Object constraints) {
        Container parent = parentOf(comp);
        if (parent != null)
            layoutFor(parent).addLayoutComponent(comp, constraints);
    }

    public void addLayoutComponent(String name, Component comp) {
        Container parent = parentOf(comp);
        if (parent != null)
            layoutFor(parent).addLayoutComponent(name, comp);
    }

    public void removeLayoutComponent(Component comp) {
        Container parent = parentOf(comp);
        if (parent != null)
            layoutFor(parent).removeLayoutComponent(comp);
    }

    public Dimension preferredLayoutSize(Container target) {
        return layoutFor(target).preferredLayoutSize(target);
    }

    public Dimension minimumLayoutSize(Container target) {
        return layoutFor(target).minimumLayoutSize(target);
    }

    public Dimension maximumLayoutSize(Container target) {
        return layoutFor(target).maximumLayoutSize(target);
    }

    public float getLayoutAlignmentX(Container target) {
        return layoutFor(target).getLayoutAlignmentX(target);
    }

    public float getLayoutAlignmentY(Container target) {
        return layoutFor(target).getLayoutAlignmentY(target);
    }

    public void invalidateLayout(Container target) {
        layoutFor(target).invalidateLayout(target);
    }

    public void layoutContainer(Container target) {
        layoutFor(target).layoutContainer(target);
    }
}
