/*
 * Stand-in for aw.gui.chart.ITrace2D (chart library, not served by Maven Central in this package):
 * small working replacement written from its callers. One line of (x, y) points drawn by Chart2D.
 */
package aw.gui.chart;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeListener;

/**
 * A named, coloured series of points. Chart2D listens for changes ("points", "color", "name",
 * "units") and repaints.
 */
public interface ITrace2D {

    void addPoint(double x, double y);

    /** The points in the order they were added (a copy). */
    Point2D.Double[] getPoints();

    void setColor(Color color);

    Color getColor();

    void setName(String name);

    String getName();

    void setPhysicalUnits(String xUnit, String yUnit);

    String getPhysicalUnitsX();

    String getPhysicalUnitsY();

    /** Largest x of the points held, 0 when there are none. */
    double getMaxX();

    double getMinX();

    double getMaxY();

    double getMinY();

    void addPropertyChangeListener(PropertyChangeListener l);

    void removePropertyChangeListener(PropertyChangeListener l);
}
