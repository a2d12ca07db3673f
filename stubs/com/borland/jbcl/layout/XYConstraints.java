/*
 * Stand-in for com.borland.jbcl.layout.XYConstraints (JBuilder layout library, not served by Maven Central):
 * small working replacement written from its callers. Position and size of one component under XYLayout.
 */
package com.borland.jbcl.layout;

import java.io.Serializable;

/**
 * Where a component sits in an {@link XYLayout} container: x and y of its top-left corner and its
 * width and height. A width or height below 0 means the component's preferred width or height.
 */
public class XYConstraints implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    int x;
    int y;
    int width;
    int height;

    public XYConstraints() {
        this(0, 0, -1, -1);
    }

    public XYConstraints(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Object clone() {
        return new XYConstraints(x, y, width, height);
    }

    public String toString() {
        return "XYConstraints[" + x + "," + y + "," + width + "," + height + "]";
    }
}
