/*
 * Stand-in for aw.gui.chart.Chart2D (chart library, not served by Maven Central in this package):
 * small working replacement written from its callers. A Swing component drawing its traces as lines
 * with Java2D.
 */
package aw.gui.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Draws every trace as a polyline in its colour, on axes scaled to the range of all points
 * (y always includes 0), with tick labels, optional grid lines, the physical units of the first
 * trace as axis titles and a legend of trace names. Repaints whenever a trace changes.
 */
public class Chart2D extends JComponent {
    private static final long serialVersionUID = 1L;

    private static final int TICKS = 5;
    private static final int PAD = 6;

    private final List<ITrace2D> traces = new ArrayList<ITrace2D>();
    private final PropertyChangeListener repainter = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            repaint();
        }
    };
    private boolean gridX;
    private boolean gridY;
    private Color gridColor = Color.LIGHT_GRAY;
    private int decimalsX = 2;
    private int decimalsY = 2;

    public Chart2D() {
        setBackground(Color.WHITE);
        setForeground(Color.BLACK);
        setOpaque(true);
        setPreferredSize(new Dimension(400, 300));
    }

    public void addTrace(ITrace2D trace) {
        synchronized (traces) {
            if (traces.contains(trace))
                return;
            traces.add(trace);
        }
        trace.addPropertyChangeListener(repainter);
        repaint();
    }

    public void removeTrace(ITrace2D trace) {
        boolean removed;
        synchronized (traces) {
            removed = traces.remove(trace);
        }
        if (removed) {
            trace.removePropertyChangeListener(repainter);
            repaint();
        }
    }

    /** The traces shown, in the order they were added (a copy). */
    public List<ITrace2D> getTraces() {
        synchronized (traces) {
            return new ArrayList<ITrace2D>(traces);
        }
    }

    public void setGridX(boolean gridX) {
        this.gridX = gridX;
        repaint();
    }

    public void setGridY(boolean gridY) {
        this.gridY = gridY;
        repaint();
    }

    public void setGridColor(Color gridColor) {
        this.gridColor = gridColor;
        repaint();
    }

    public void setDecimalsX(int decimals) {
        this.decimalsX = decimals;
        repaint();
    }

    public void setDecimalsY(int decimals) {
        this.decimalsY = decimals;
        repaint();
    }

    private static NumberFormat format(int decimals) {
        NumberFormat f = NumberFormat.getNumberInstance();
        f.setMinimumFractionDigits(decimals);
        f.setMaximumFractionDigits(decimals);
        return f;
    }

    protected void paintComponent(Graphics g0) {
        Graphics2D g = (Graphics2D) g0.create();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            Insets in = getInsets();
            int w = getWidth() - in.left - in.right;
            int h = getHeight() - in.top - in.bottom;
            if (isOpaque()) {
                g.setColor(getBackground());
                g.fillRect(in.left, in.top, w, h);
            }
            List<ITrace2D> shown = getTraces();
            List<Point2D.Double[]> data = new ArrayList<Point2D.Double[]>();
            double minX = Double.POSITIVE_INFINITY, maxX = Double.NEGATIVE_INFINITY;
            double minY = 0, maxY = 0;
            for (ITrace2D t : shown) {
                Point2D.Double[] pts = t.getPoints();
                data.add(pts);
                for (Point2D.Double p : pts) {
                    minX = Math.min(minX, p.x);
                    maxX = Math.max(maxX, p.x);
                    minY = Math.min(minY, p.y);
                    maxY = Math.max(maxY, p.y);
                }
            }
            if (minX > maxX) {
                minX = 0;
                maxX = 1;
            }
            if (maxX == minX)
                maxX = minX + 1;
            if (maxY == minY)
                maxY = minY + 1;

            FontMetrics fm = g.getFontMetrics();
            NumberFormat fx = format(decimalsX);
            NumberFormat fy = format(decimalsY);
            int labelW = Math.max(fm.stringWidth(fy.format(maxY)), fm.stringWidth(fy.format(minY)));
            String xUnit = shown.isEmpty() ? "" : shown.get(0).getPhysicalUnitsX();
            String yUnit = shown.isEmpty() ? "" : shown.get(0).getPhysicalUnitsY();
            int legendH = shown.isEmpty() ? 0 : fm.getHeight() + PAD;
            int left = in.left + PAD + labelW + PAD;
            int top = in.top + PAD + (yUnit.length() > 0 ? fm.getHeight() : 0);
            int right = in.left + w - PAD - fm.stringWidth(fx.format(maxX)) / 2;
            int bottom = in.top + h - PAD - legendH - fm.getHeight() - (xUnit.length() > 0 ? fm.getHeight() : 0);
            int pw = right - left;
            int ph = bottom - top;
            if (pw <= 0 || ph <= 0)
                return;

            // grid and tick labels
            for (int i = 0; i <= TICKS; i++) {
                double vx = minX + (maxX - minX) * i / TICKS;
                int px = left + (int) Math.round((double) pw * i / TICKS);
                if (gridX && i > 0) {
                    g.setColor(gridColor);
                    g.drawLine(px, top, px, bottom);
                }
                g.setColor(getForeground());
                g.drawLine(px, bottom, px, bottom + 3);
                String s = fx.format(vx);
                g.drawString(s, px - fm.stringWidth(s) / 2, bottom + 3 + fm.getAscent());

                double vy = minY + (maxY - minY) * i / TICKS;
                int py = bottom - (int) Math.round((double) ph * i / TICKS);
                if (gridY && i > 0) {
                    g.setColor(gridColor);
                    g.drawLine(left, py, right, py);
                }
                g.setColor(getForeground());
                g.drawLine(left - 3, py, left, py);
                s = fy.format(vy);
                g.drawString(s, left - 4 - fm.stringWidth(s), py + fm.getAscent() / 2);
            }
            g.setColor(getForeground());
            g.drawLine(left, top, left, bottom);
            g.drawLine(left, bottom, right, bottom);
            if (yUnit.length() > 0)
                g.drawString(yUnit, in.left + PAD, in.top + PAD + fm.getAscent() - 2);
            if (xUnit.length() > 0)
                g.drawString(xUnit, right - fm.stringWidth(xUnit), bottom + 3 + fm.getHeight() + fm.getAscent());

            // traces
            g.setStroke(new BasicStroke(1.5f));
            java.awt.Shape oldClip = g.getClip();
            g.clipRect(left, top - 1, pw + 1, ph + 2);
            for (int t = 0; t < shown.size(); t++) {
                Point2D.Double[] pts = data.get(t);
                if (pts.length == 0)
                    continue;
                g.setColor(shown.get(t).getColor());
                Path2D.Double path = new Path2D.Double();
                for (int i = 0; i < pts.length; i++) {
                    double px = left + (pts[i].x - minX) * pw / (maxX - minX);
                    double py = bottom - (pts[i].y - minY) * ph / (maxY - minY);
                    if (i == 0)
                        path.moveTo(px, py);
                    else
                        path.lineTo(px, py);
                }
                if (pts.length == 1) {
                    Point2D p = path.getCurrentPoint();
                    g.fillOval((int) p.getX() - 2, (int) p.getY() - 2, 4, 4);
                } else {
                    g.draw(path);
                }
            }
            g.setClip(oldClip);

            // legend
            int lx = left;
            int ly = in.top + h - PAD - fm.getDescent();
            for (ITrace2D t : shown) {
                String name = t.getName();
                if (name == null || name.length() == 0)
                    continue;
                g.setColor(t.getColor());
                g.fillRect(lx, ly - fm.getAscent() + 2, 10, fm.getAscent() - 3);
                g.setColor(getForeground());
                g.drawString(name, lx + 14, ly);
                lx += 14 + fm.stringWidth(name) + 2 * PAD;
            }
        } finally {
            g.dispose();
        }
    }
}
