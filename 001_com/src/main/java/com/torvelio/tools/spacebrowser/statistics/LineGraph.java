/*
 * Plots running counts for the seven ColorMap operations as line traces on a Chart2D. The x value
 * is a counter that only doStep advances, so all points added between two steps share one x.
 * clearGraph rebuilds the chart and its traces and resets that counter to 0.
 */
package com.torvelio.tools.spacebrowser.statistics;

import aw.gui.chart.Chart2D;
import aw.gui.chart.ITrace2D;
import aw.gui.chart.Trace2DLtd;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public class LineGraph extends JPanel
{
	private Chart2D chart;
	private int xTime;
	
	private List TRACES;
	
	private ITrace2D trace1;
	private ITrace2D trace2;
	private ITrace2D trace3;
	private ITrace2D trace4;
	private ITrace2D trace5;
	private ITrace2D trace6;
	private ITrace2D trace7;

	public LineGraph()
	{
		setBackground(Color.WHITE);
		setLayout(new BorderLayout());
		initChart();
	}

	private void initChart()
	{
		chart = new Chart2D();
		chart.setGridX(true);
		chart.setGridY(true);
		chart.setDecimalsX(0);
		xTime = 0;
		
		// A trace's position in TRACES is the type index addTracepoint uses: 0 Read, 1 Write, 2
		// Update, 3 Notify registration, 4 Take, 5 Notify sent, 6 Notify ack., following the
		// colors set in updateColors.
		TRACES = new ArrayList();
		// each trace keeps the last 60 points
		trace1 = new Trace2DLtd(60);
		trace2 = new Trace2DLtd(60);
		trace3 = new Trace2DLtd(60);
		trace4 = new Trace2DLtd(60);
		trace5 = new Trace2DLtd(60);
		trace6 = new Trace2DLtd(60);
		trace7 = new Trace2DLtd(60);
		updateColors();

		TRACES.add(trace1);
		TRACES.add(trace2);
		TRACES.add(trace3);
		TRACES.add(trace4);
		TRACES.add(trace5);
		TRACES.add(trace6);
		TRACES.add(trace7);

		chart.addTrace(trace1);
		chart.addTrace(trace2);
		chart.addTrace(trace3);
		chart.addTrace(trace4);
		chart.addTrace(trace5);
		chart.addTrace(trace6);
		chart.addTrace(trace7);

		chart.setGridColor(Color.DARK_GRAY);

		removeAll();
		add(chart, BorderLayout.CENTER);
		revalidate();
		repaint();
	}
	
	public void updateColors()
	{
		// Reads the shared map on each call, so calling it again picks up colors changed in
		// ColorMap since the traces were made.
		Map colors = ColorMap.instance().getColorMapping();
		trace1.setColor((Color)colors.get(ColorMap.COLOR_READ_STR));
		trace2.setColor((Color)colors.get(ColorMap.COLOR_WRITE_STR));
		trace3.setColor((Color)colors.get(ColorMap.COLOR_UPDATE_STR));
		trace5.setColor((Color)colors.get(ColorMap.COLOR_TAKE_STR));
		trace4.setColor((Color)colors.get(ColorMap.COLOR_NOTIFY_REGISTRATION_STR));
		trace6.setColor((Color)colors.get(ColorMap.COLOR_NOTIFY_SENT_STR));
		trace7.setColor((Color)colors.get(ColorMap.COLOR_NOTIFY_ACKNOWLEDGED_STR));
	}

	public void doStep(int step)
	{
		xTime += step;
	}

	public void addTracepoint(int type, int value, boolean show)
	{
		// type must be 0 to 6, or ArrayList.get throws IndexOutOfBoundsException. The point is
		// recorded even when show is false, so a hidden trace keeps its history for when it is
		// shown again.
		ITrace2D trace = ((ITrace2D) TRACES.get(type));
		trace.addPoint(xTime, value);

		int ix = chart.getTraces().indexOf(trace);
		if (!show && ix > -1) // Remove trace
			chart.removeTrace(trace);
		if (show && ix < 0) // Add trace
			chart.addTrace(trace);
	}

	
	public void clearGraph()
	{
		initChart();
	}
}
