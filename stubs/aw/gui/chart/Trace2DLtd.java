/*
 * Stand-in for aw.gui.chart.Trace2DLtd (chart library, not served by Maven Central in this package):
 * small working replacement written from its callers. A trace holding only its last N points.
 */
package aw.gui.chart;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * Keeps at most maxSize points: adding one more drops the oldest. Thread-safe, so samples may be
 * added from any thread while the chart paints.
 */
public class Trace2DLtd implements ITrace2D {

    private static final int DEFAULT_MAX_SIZE = 100;

    private final ArrayDeque<Point2D.Double> points = new ArrayDeque<Point2D.Double>();
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private int maxSize;
    private Color color = Color.BLACK;
    private String name = "";
    private String xUnit = "";
    private String yUnit = "";

    public Trace2DLtd() {
        this(DEFAULT_MAX_SIZE);
    }

    public Trace2DLtd(int maxSize) {
        if (maxSize < 1)
            throw new IllegalArgumentException("maxSize must be at least 1: " + maxSize);
        this.maxSize = maxSize;
    }

    public void addPoint(double x, double y) {
        synchronized (this) {
            points.addLast(new Point2D.Double(x, y));
            while (points.size() > maxSize)
                points.removeFirst();
        }
        changes.firePropertyChange("points", null, null);
    }

    public synchronized Point2D.Double[] getPoints() {
        return points.toArray(new Point2D.Double[points.size()]);
    }

    /** Changes the capacity; when it shrinks, the oldest points beyond it are dropped. */
    public void setMaxSize(int maxSize) {
        if (maxSize < 1)
            throw new IllegalArgumentException("maxSize must be at least 1: " + maxSize);
        synchronized (this) {
            this.maxSize = maxSize;
            while (points.size() > maxSize)
                points.removeFirst();
        }
        changes.firePropertyChange("points", null, null);
    }

    public synchronized int getMaxSize() {
        return maxSize;
    }

    public synchronized int getSize() {
        return points.size();
    }

    public void setColor(Color color) {
        this.color = color;
        changes.firePropertyChange("color", null, color);
    }

    public Color getColor() {
        return color;
    }

    public void setName(String name) {
        this.name = name;
        changes.firePropertyChange("name", null, name);
    }

    public String getName() {
        return name;
    }

    public void setPhysicalUnits(String xUnit, String yUnit) {
        this.xUnit = xUnit == null ? "" : xUnit;
        this.yUnit = yUnit == null ? "" : yUnit;
        changes.firePropertyChange("units", null, null);
    }

    public String getPhysicalUnitsX() {
        return xUnit;
    }

    public String getPhysicalUnitsY() {
        return yUnit;
    }

    private double extreme(boolean xAxis, boolean max) {
        if (points.isEmpty())
            return 0;
        double r = max ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
        for (Iterator<Point2D.Double> it = points.iterator(); it.hasNext();) {
            Point2D.Double p = it.next();
            double v = xAxis ? p.x : p.y;
            r = max ? Math.max(r, v) : Math.min(r, v);
        }
        return r;
    }

    public synchronized double getMaxX() {
        return extreme(true, true);
    }

    public synchronized double getMinX() {
        return extreme(true, false);
    }

    public synchronized double getMaxY() {
        return extreme(false, true);
    }

    public synchronized double getMinY() {
        return extreme(false, false);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        changes.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        changes.removePropertyChangeListener(l);
    }

    public String toString() {
        return name;
    }
}
