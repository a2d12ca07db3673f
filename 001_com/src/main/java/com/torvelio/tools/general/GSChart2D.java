package com.torvelio.tools.general;

import aw.gui.chart.Chart2D;

/**
 * Implementation of <code>Chart2D</code>.
 */
public class GSChart2D extends Chart2D {
}
