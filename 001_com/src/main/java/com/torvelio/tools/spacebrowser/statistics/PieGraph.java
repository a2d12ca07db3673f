/*
 * Draws the operation counts of one space as a bar chart. Each value gets one colored bar with its
 * count, its change per time unit when earlier values exist, and the operation label found by
 * looking up the bar's color in ColorMap's name mapping. The value tables and timeTp are static,
 * so every PieGraph shares them: the tables are keyed by the space object each graph was given,
 * and timeTp holds whatever the latest setPie call on any instance passed. Nothing is drawn until
 * setPie has stored values for this space.
 */
package com.torvelio.tools.spacebrowser.statistics;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JComponent;

@SuppressWarnings("serial")
public class PieGraph extends JComponent 
{
	private static final double SCALE_FACTOR = 1.05;
	private static final double OFFSET_FACTOR = 20.0;
	private static final int Y_AXIS_X_START = 55;
	private static ArrayList slices = null;
	private static ArrayList slicesTp = null;
	private static final int AXIS_HALF_WIDTH = 5;
	private static final int NUM_OF_INTERVALS = 10;
	private static final int Y_AXIS_TEXT_START = 5;
	private static final int TEXT_X_OFFSET = 5;
	private static final int TEXT_Y_OFFSET = 15;
	private static final double HEIGHT_OFFSET = OFFSET_FACTOR;	
	
	
	private static Hashtable slicesHash = new Hashtable();
	private static Hashtable slicesTpHash = new Hashtable();
	private Object space;
	private static int timeTp = 1;
	  
	public PieGraph(Object space) 
	{
		this.space = space;		
		setBackground(Color.WHITE);    
	}

	public void setPie(ArrayList pv, int timeTp) 
	{
		PieGraph.timeTp = timeTp;
		// The list replaced here becomes the baseline that drawBar subtracts to get throughput. On
		// the first call there is none, and bars beyond the baseline's length also show only their
		// count.
		if (slicesHash.get(space) != null)
		{
			slicesTpHash.put(space,slicesHash.get(space));
		}
		slicesHash.put(space,pv);
		repaint();
	}
	
	public PieValue getPieValue(int value,Color c)
	{
		return new PieValue(value,c);
	}

	public void paint(Graphics graphics) 
	{
		super.paint(graphics);      

		if (slicesHash.get(space) != null)
		{
			drawBar((Graphics2D) graphics, getBounds(), (ArrayList)slicesHash.get(space),(ArrayList)slicesTpHash.get(space),timeTp);
		}
	}
	
	class PieValue
	{    
		public double value;
		public Color color;
		
		public PieValue(double value,Color color)
		{
			this.value = value;
			this.color = color;
		}
	}	
	
	/**
	 * Draws a bar chart of the given values, with throughput
	 * computed against the previous values when available.
	 */
	public void drawBar(Graphics2D g2, Rectangle2D bounds, ArrayList values, ArrayList tpValues, int timeTp) 
	{ 
		double sum = 0;
		double max = 0;
		int numOfUnits = 0;

		double deltaY = 0;
		
		int nValues = values.size();
		for (int i = 0; i < nValues; i++)
		{
			int val = (int)(((PieValue)values.get(i)).value);
			sum += val;
			if (max < val)
				max = val;
		}

		// Draw Y-axis
		double height = bounds.getHeight() - HEIGHT_OFFSET;

		// Values are scaled against max times 1.05 plus 20 to leave headroom: with a drawing
		// height of 200 and a max of 1000, scaleFactor is 1070 and the tallest bar is 186 pixels.
		double scaleFactor = max * SCALE_FACTOR + HEIGHT_OFFSET;
		double maxScaled;

		maxScaled = max / scaleFactor * height;
		drawAxis(g2, bounds, values, (int) maxScaled, scaleFactor);
		
		for (int i = 0; i < nValues; i++)
		{
			int valueInt = (int)(((PieValue)values.get(i)).value);
			int v = (int) (height * (valueInt / scaleFactor));
			int y = (int) (height - v);
			int h = v;
			// The width is split into 2n+1 equal columns with bars in the odd ones: 700 pixels and
			// three values give w 100 and bars at x 100, 300 and 500.
			int w = (int) (bounds.getWidth() / (2 * nValues + 1));
			int x = (1 + 2 * i) * w;
		    g2.setColor(((PieValue) values.get(i)).color);
		    g2.fill3DRect(x, y, w, h, true);
		    
		    //Draw TP value
		    String strValue = new Integer(valueInt).toString();
		    if (tpValues != null && tpValues.size() > i)
		    {
		    	// This is integer division by timeTp, which must be non-zero: 500 now, 300 before
		    	// and a timeTp of 2 give 100 TP.
		    	int tpValue = (valueInt - (int)((PieValue)tpValues.get(i)).value)/timeTp;
		    	strValue = strValue + ", " + new Integer(tpValue).toString() + " TP"; 
		    }
		    g2.drawString("" + strValue, x + TEXT_X_OFFSET, y - 1);
		    
		    //Draw kind of op mapping
		    g2.setColor(Color.BLACK);
		    // Every bar color must be a key of the name mapping, or strColor is null and the
		    // equals call below throws NullPointerException.
		    String strColor = (String)ColorMap.instance().getNameMapping().get(((PieValue) values.get(i)).color);
		    int xxx = x;
		    if (strColor.equals(ColorMap.COLOR_NOTIFY_REGISTRATION_STR))
		    {
		    	xxx = x - 20;
		    }
		    g2.drawString(strColor, xxx + TEXT_X_OFFSET,
					(int) height + TEXT_Y_OFFSET);
		    
		    g2.draw3DRect(x, y, w, h, true);
		    g2.setColor(Color.GRAY);
		}
	}

	private void drawAxis(Graphics2D g2, Rectangle2D bounds,
			ArrayList values, int maxScaled, double scaleFactor)
	{
		int deltaY;
		int height = (int) (bounds.getHeight() - HEIGHT_OFFSET);
		g2.setColor(Color.BLACK);
		g2.drawLine(Y_AXIS_X_START, 0, Y_AXIS_X_START, height);
		// Ticks step up by a tenth of the height from the x-axis and stop once within 20 pixels of
		// the top. Each label inverts the bar scaling, so at height 200 and scaleFactor 1070 the
		// tick 20 pixels up reads 107.
		deltaY = height / NUM_OF_INTERVALS;
		int y = height;
		while (y > HEIGHT_OFFSET)
		{
			g2.drawLine(Y_AXIS_X_START - AXIS_HALF_WIDTH, y, Y_AXIS_X_START
					+ AXIS_HALF_WIDTH, y);
			
			int valY = (int) ((height - y) * scaleFactor / height);
			g2.drawString("" + valY, Y_AXIS_TEXT_START, y - 1);
			y = y - deltaY;
		}

		// Draw X-axis
		g2.drawLine(Y_AXIS_X_START, height, (int) bounds.getWidth(), height);
	}	
}
