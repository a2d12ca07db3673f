package com.torvelio.tools.general;

import aw.gui.chart.Trace2DLtd;

/**
 * Implementation of <code>Trace2DLtd</code>.
 */
public class GSTrace2DLtd extends Trace2DLtd {
}
