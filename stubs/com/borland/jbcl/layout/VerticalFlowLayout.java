/*
 * Stand-in for com.borland.jbcl.layout.VerticalFlowLayout (JBuilder layout library, not served by Maven
 * Central): small working replacement written from its callers. Stacks components top to bottom.
 */
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

/**
 * Lays the visible components out in one column, top to bottom in the order they were added, each at
 * its preferred height and stretched to the width of the container (less the gaps), with a gap of
 * 5 pixels around and between them. Components that do not fit below the container's bottom edge
 * are still placed (and clipped), as in a flow that does not wrap.
 */
public class VerticalFlowLayout implements LayoutManager, Serializable {
    private static final long serialVersionUID = 1L;

    private final int hgap = 5;
    private final int vgap = 5;

    public VerticalFlowLayout() {
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    private Dimension layoutSize(Container target, boolean preferred) {
        synchronized (target.getTreeLock()) {
            int w = 0;
            int h = 0;
            int n = 0;
            for (int i = 0; i < target.getComponentCount(); i++) {
                Component comp = target.getComponent(i);
                if (!comp.isVisible())
                    continue;
                Dimension d = preferred ? comp.getPreferredSize() : comp.getMinimumSize();
                w = Math.max(w, d.width);
                h += d.height;
                n++;
            }
            Insets in = target.getInsets();
            if (n > 0)
                h += (n - 1) * vgap;
            return new Dimension(w + 2 * hgap + in.left + in.right, h + 2 * vgap + in.top + in.bottom);
        }
    }

    public Dimension preferredLayoutSize(Container target) {
        return layoutSize(target, true);
    }

    public Dimension minimumLayoutSize(Container target) {
        return layoutSize(target, false);
    }

    public void layoutContainer(Container target) {
        synchronized (target.getTreeLock()) {
            Insets in = target.getInsets();
            int x = in.left + hgap;
            int width = Math.max(0, target.getWidth() - in.left - in.right - 2 * hgap);
            int y = in.top + vgap;
            for (int i = 0; i < target.getComponentCount(); i++) {
                Component comp = target.getComponent(i);
                if (!comp.isVisible())
                    continue;
                int h = comp.getPreferredSize().height;
                comp.setBounds(x, y, width, h);
                y += h + vgap;
            }
        }
    }

    public String toString() {
        return "VerticalFlowLayout[hgap=" + hgap + ",vgap=" + vgap + "]";
    }
}
