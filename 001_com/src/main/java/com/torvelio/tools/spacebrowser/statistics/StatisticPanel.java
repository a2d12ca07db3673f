/*
 * Builds a Swing panel that polls one space's statistics admin and shows its operation counts in a
 * pie chart and a history graph. The history graph shows either scaled totals or per-second
 * throughput. The constructor resolves the selected space proxy, checks that its admin offers
 * statistics, and lays out the charts with two GraphElements control sets. The legend set has
 * colour swatches and filters the pie; the scaling set has scale combos and radio buttons and
 * drives both graphs. Each refresh reads the counters, rebuilds the pie, adds one point per
 * operation to both graphs, then shows whichever graph the radios select.
 */
package com.torvelio.tools.spacebrowser.statistics;

import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.StatisticsAdmin;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.core.filters.StatisticsContext;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.spacebrowser.SpaceBrowser;
import com.torvelio.tools.spacebrowser.utils.RefreshPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.MatteBorder;
import javax.swing.border.TitledBorder;

/**
 * Panel showing the space operation statistics as a pie and as history graphs.
 *
 */
public class StatisticPanel extends JPanel implements IRefreshable
{
    private PieGraph            pie;
    private LineGraph           lineGraph;
    /**
     * Throughput graph; it shares the second chart row with lineGraph, and replaceGraph swaps
     * which of the two is shown.
     */
    private LineGraph           tpGraph;
    private JPanel				chartControlPanel;
    private JPanel             	chartsPanel;
    private SpaceBrowser		browser;
    /**
     * Per-instance tables keyed by the selected space's object ID; they start empty, so the
     * constructor's lookup finds nothing and creates both control sets.
     */
    private Hashtable			pieElements 	= new Hashtable();
    private Hashtable			lineElements 	= new Hashtable();
    private GraphElements		pieElementsOBJ;
    private GraphElements		lineElementsOBJ;
    private JButton				clearButton;
    private IJSpace				space;
    private Object				spaceObj;
    /**
     * Pie slices of the latest refresh; a new list is built each time, so an unchecked operation
     * drops out of the pie at once.
     */
    private ArrayList			pieData;

    private Object admin = null;
    /**
     * Set only when the admin implements StatisticsAdmin; refresh reads every counter through it.
     */
    private StatisticsAdmin stats;

    // previous values for working out TP
    private int readValueTP			  = 0;
    private int writeValueTP 		  = 0;
    private int updateValueTP		  = 0;
    private int takeValueTP 		  = 0;
    private int notifyRegistrationValueTP = 0;
    private int notifySentValueTP 	  = 0;
    private int notifyAckValueTP		  = 0;

    public static final String RESOURCE_DIR       = "/image/browser";
    public static final String START_IMG          = "/startedRuntime.gif";
    public static final String STOP_IMG           = "/stoppedRuntime.gif";
	private static final Logger _logger = Logger.getLogger( "com.mileren.ui.spacebrowser" );

    /**
     * Limits the error dialog in refresh to the first unexpected exception for the life of this
     * panel; later ones are only logged.
     */
    private boolean isExceptionShown = false;

    private RefreshPanel refreshPanel;


    /**
     * Reads the selected space node twice: once for its object ID and once for its proxy. If the
     * admin is not a StatisticsAdmin, statistics are off, or getAdmin throws RemoteException, the
     * constructor returns early. In that case the refresh panel, the clear-button listener and the
     * charts are never added.
     */
    public StatisticPanel(SpaceBrowser browser)
    {
        super();
		setBackground(Color.WHITE);
        clearButton = new JButton("Clear Graph");
        
        this.browser = browser;
        chartsPanel = new JPanel();
        chartsPanel.setLayout(new GridLayout(2,1));

		spaceObj = browser.getSelectedSpaceNode().getSpaceObjectID();
		try {
			pieElementsOBJ = (GraphElements) pieElements.get(spaceObj);
			lineElementsOBJ = (GraphElements) lineElements.get(spaceObj);
			// The scaling set is created with isTP true, so only it holds the radio buttons and
			// scale combos that refresh reads; the legend set supplies the pie checkboxes.
			if (pieElementsOBJ == null)
			{
				pieElementsOBJ = new GraphElements("Legend", false);
			    pieElements.put(spaceObj,pieElementsOBJ);

				lineElementsOBJ = new GraphElements("Graph Scalling", true);
			    lineElements.put(spaceObj,lineElementsOBJ);
			}
		}
		catch (Exception e) { e.printStackTrace();}

        setPreferredSize(new java.awt.Dimension(800,600));
        setBackground(Color.WHITE);
        setLayout(new BorderLayout());

        pie = new PieGraph(spaceObj);
        lineGraph = new LineGraph();

        lineGraph.setBorder(new TitledBorder("Operations Statistics History"));

        tpGraph = new LineGraph();
        tpGraph.setBorder(new TitledBorder("TP Statistics History"));


		setBackground(Color.WHITE);
		pie.setBackground(Color.WHITE);
		chartsPanel.setBackground(Color.WHITE);

		// create the panel for the legend and the graph scaling
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(2,1));
		// Legend on top and scaling below, each taking half of the east column.
		panel.add(pieElementsOBJ);
		panel.add(lineElementsOBJ);
		chartControlPanel = new JPanel(new BorderLayout());
		chartControlPanel.add(panel, BorderLayout.CENTER);
		chartControlPanel.add(clearButton, BorderLayout.SOUTH);

        JSpaceProxyWrapper selectedSpaceNode = browser.getSelectedSpaceNode();
		space = (IJSpace) selectedSpaceNode.proxy();
		try
		{
			admin = space.getAdmin();
			if( !(admin instanceof StatisticsAdmin) )
				return;

			stats = (StatisticsAdmin) admin;

            if( !stats.isStatisticsAvailable() )
            {
            	// Modal dialog with a single OK choice; its result is ignored and the constructor
            	// returns without building the charts.
            	JOptionPane.showConfirmDialog(browser, "Statistics for Space "
            			+ "\"" + selectedSpaceNode.getProxyName() + "\" "
					+ "not Available. Please Start the Statistics Filter."
                    , "Space Statistics", JOptionPane.DEFAULT_OPTION);
            	return;
            }
		}
		catch(RemoteException e)
		{
			return;
		}
		

		// Clears both graphs, including the one not shown, so switching graph type after a clear
		// also starts from an empty history.
		clearButton.addActionListener(new ActionListener(){
			public void actionPerformed (ActionEvent evt)
			{
				lineGraph.clearGraph();
				tpGraph.clearGraph();
			}
		});
		

		// Its sleep interval, in milliseconds, is the step length that refresh divides by to get
		// per-second rates.
		refreshPanel = new RefreshPanel(this, true);


		// add the pie and, initially, the line graph
		JPanel panel1 = new JPanel();
		panel1.setLayout(new BorderLayout());
		panel1.setBackground(Color.WHITE);
		panel1.setBorder(new TitledBorder("Operations Statistics Status"));
		panel1.add(pie,BorderLayout.CENTER);
		chartsPanel.add(panel1);
		// The count graph is placed first even though the scaling set starts with the TP radio
		// selected, so the first refresh swaps in tpGraph.
		chartsPanel.add(lineGraph);
		
		//add the panels to the main panel
        this.add(chartsPanel, BorderLayout.CENTER);
        this.add(refreshPanel, BorderLayout.NORTH);
		this.add(chartControlPanel,BorderLayout.EAST);

	}


	/**
	 * Called at the end of every refresh, so repeated calls must change nothing. isValid is true
	 * only for the graph currently laid out in chartsPanel, and removing a graph invalidates it.
	 * With true requested and tpGraph already shown, lineGraph is invalid, so nothing is removed
	 * and no relayout happens.
	 */
	public void replaceGraph(boolean isTPGraphSelect)
	{
		if (isTPGraphSelect)
		{
			if (lineGraph.isValid())
			{
				chartsPanel.remove(lineGraph);
				chartsPanel.add(tpGraph);
				// validate lays out chartsPanel again, so the added graph gets its bounds and
				// reports isValid true to the guard on the next call.
				chartsPanel.validate();
			}
		}
		else
		{
			if (tpGraph.isValid())
			{
				chartsPanel.remove(tpGraph);
				chartsPanel.add(lineGraph);
				chartsPanel.validate();
			}
		}
	}


	/**
	 * A column of seven operation rows, each a checkbox plus either a colour swatch (legend mode)
	 * or a scale combo (scaling mode), and an option area that holds the graph-type radios only in
	 * scaling mode. The outer panel's refresh reads these fields directly.
	 */
	private static class GraphElements extends JPanel
	{

		private class ColorPane extends JPanel{
			 public ColorPane() {
				 super();
				 // The matte border paints the system control colour over the edges, so of the 55
				 // by 20 box only a 49 by 11 patch shows the operation colour.
				 MatteBorder border = new MatteBorder(new Insets(6,0,3,6),SystemColor.control);
				 this.setBorder(border);
				 Dimension box = new Dimension(55,20);
				 this.setPreferredSize(box);
				 this.setMaximumSize(box);
			 }
		}




		private JCheckBox writeCBox    			   = new JCheckBox("Write");
		private JCheckBox readCBox    			   = new JCheckBox("Read");
		private JCheckBox takeCBox    			   = new JCheckBox("Take");
		private JCheckBox updateCBox   			   = new JCheckBox("Update");
		private JCheckBox notifyRegistrationCBox   = new JCheckBox("Notify registration");
		private JCheckBox notifySentCBox    	   = new JCheckBox("Notify sent");
		private JCheckBox notifyAcknowledgedCBox   = new JCheckBox("Notify ack.");
		private ColorPane writeColor;
		private ColorPane readColor   ;
		private ColorPane takeColor   ;
		private ColorPane notifyRegistrationColor;
		private ColorPane notifySentColor   	  ;
		private ColorPane notifyAckColor		  ;
		private ColorPane updateColor   		  ;


		/**
		 * Keys must match the strings used in updateBackgrounds and refresh exactly, since a key
		 * missing from the map yields a null colour.
		 */
		private Map colorMapping						   = ColorMap.instance().getColorMapping();
		private ScallingCombo writeScalling 		   = new ScallingCombo((Color)colorMapping.get("Write"));
		private ScallingCombo readScalling  		   = new ScallingCombo((Color)colorMapping.get("Read"));
		private ScallingCombo takeScalling 			   = new ScallingCombo((Color)colorMapping.get("Take"));
		private ScallingCombo notifyRegistrationScalling= new ScallingCombo((Color)colorMapping.get("Notify registration"));
		private ScallingCombo notifySentScalling 	   = new ScallingCombo((Color)colorMapping.get("Notify sent"));
		private ScallingCombo notifyAckScalling 	   = new ScallingCombo((Color)colorMapping.get("Notify ack."));
		private ScallingCombo updateScalling 		   = new ScallingCombo((Color)colorMapping.get("Update"));

		/**
		 * Makes the two radios mutually exclusive; refresh reads only tpRadio, so opertionRadio
		 * takes effect only through this group.
		 */
		private ButtonGroup   graphType  = new ButtonGroup();

		public JRadioButton opertionRadio = new JRadioButton("Total Operations Count History");
		public JRadioButton tpRadio = new JRadioButton("TP[Operations/Sec] History");
		/**
		 * Axis 1 is BoxLayout.Y_AXIS, stacking the rows; the row boxes below use 0, X_AXIS.
		 */
		private Box gridBox = new Box(1);
		private JPanel optionPanel;

		/** Constructor */
		private GraphElements(String title, boolean isTP)
		{
			super();
			this.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
			// Three rows: the label, the TP radio and the count radio, filled only in scaling
			// mode.
			optionPanel = new JPanel(new GridLayout(3,0));

			this.setBorder(new TitledBorder(title));


			writeColor = new ColorPane();
			readColor = new ColorPane();
			takeColor = new ColorPane();
			notifyRegistrationColor = new ColorPane();
			notifySentColor = new ColorPane();
			notifyAckColor = new ColorPane();
			updateColor = new ColorPane();
			// Must follow the ColorPane creation above, since it sets their backgrounds.
			updateBackgrounds();


			graphType.add(opertionRadio);
			graphType.add(tpRadio);

			// Every operation starts checked, so the pie and both graphs show all series until the
			// user unchecks one.
			writeCBox.setSelected(true);
			readCBox.setSelected(true);
			updateCBox.setSelected(true);
			notifyRegistrationCBox.setSelected(true);
			notifySentCBox.setSelected(true);
			notifyAcknowledgedCBox.setSelected(true);
			takeCBox.setSelected(true);

			// Row size: 125 for the checkbox plus 55 for the swatch or combo fits within 185.
			Dimension dim = new Dimension(185,20);
			Box b1 = new Box(0);
			Box b2 = new Box(0);
			Box b3 = new Box(0);
			Box b4 = new Box(0);
			Box b5 = new Box(0);
			Box b6 = new Box(0);
			Box b7 = new Box(0);
			b1.setPreferredSize(dim);
			b1.setMaximumSize(dim);
			b2.setPreferredSize(dim);
			b2.setMaximumSize(dim);
			b3.setPreferredSize(dim);
			b3.setMaximumSize(dim);
			b4.setPreferredSize(dim);
			b4.setMaximumSize(dim);
			b5.setPreferredSize(dim);
			b5.setMaximumSize(dim);
			b6.setPreferredSize(dim);
			b6.setMaximumSize(dim);
			b7.setPreferredSize(dim);
			b7.setMaximumSize(dim);

			b1.add(writeCBox);
			// Each row gets either the combo or the swatch, chosen by isTP. Only the JComboBox
			// itself is added, not its ScallingCombo wrapper.
			if (isTP)
				b1.add(writeScalling.scallingCombo);
			else
				b1.add(writeColor);

			b2.add(readCBox);
			if (isTP)
				b2.add(readScalling.scallingCombo);
			else
				b2.add(readColor);

			b6.add(takeCBox);
			if (isTP)
				b6.add(takeScalling.scallingCombo);
			else
				b6.add(takeColor);

			b7.add(updateCBox);
			if (isTP)
				b7.add(updateScalling.scallingCombo);
			else
				b7.add(updateColor);

			b3.add(notifyRegistrationCBox);
			if (isTP)
				b3.add(notifyRegistrationScalling.scallingCombo);
			else
				b3.add(notifyRegistrationColor);

			b4.add(notifySentCBox);
			if (isTP)
				b4.add(notifySentScalling.scallingCombo);
			else
				b4.add(notifySentColor);

			b5.add(notifyAcknowledgedCBox);
			if (isTP)
				b5.add(notifyAckScalling.scallingCombo);
			else
				b5.add(notifyAckColor);


			// Rows are stacked as write, update, read, take, notify registration, sent, ack, which
			// does not follow the b1 to b7 numbering.
			gridBox.add(b1);
			gridBox.add(b7);
			gridBox.add(b2);
			gridBox.add(b6);
			gridBox.add(b3);
			gridBox.add(b4);
			gridBox.add(b5);
			gridBox.add(Box.createVerticalGlue());

			Dimension optionSize;

			if (isTP)
			{
				// TP starts selected, so refresh shows the throughput graph from its first call.
				tpRadio.setSelected(true);
				optionPanel.add(new JLabel("presents:"));
				optionPanel.add(tpRadio);
				optionPanel.add(opertionRadio);
				optionSize = new Dimension(180,50);
			}
			else
			{
				// In legend mode the option panel stays empty and is pinned to 1 pixel high, so it
				// takes no visible space.
				optionSize = new Dimension(180,1);
			}

			optionPanel.setPreferredSize(optionSize);
			optionPanel.setMinimumSize(optionSize);
			optionPanel.setMaximumSize(optionSize);


			// 140 is seven rows of 20.
			Dimension boxSize = new Dimension(185,140);
			gridBox.setPreferredSize(boxSize);
			gridBox.setMinimumSize(boxSize);
			gridBox.setMaximumSize(boxSize);

			add(gridBox);

			if (isTP)
				add(Box.createVerticalStrut(40));

			add(optionPanel);

			setCheckBoxesSize();
			setComboBoxesSize();
		}

		private void setCheckBoxesSize()
		{
			Dimension size = new Dimension(125,20);
			writeCBox.setPreferredSize(size);
			readCBox.setPreferredSize(size);
			takeCBox.setPreferredSize(size);
			notifyRegistrationCBox.setPreferredSize(size);
			notifySentCBox.setPreferredSize(size);
			notifyAcknowledgedCBox.setPreferredSize(size);
			updateCBox.setPreferredSize(size);

			writeCBox.setMinimumSize(size);
			readCBox.setMinimumSize(size);
			takeCBox.setMinimumSize(size);
			notifyRegistrationCBox.setMinimumSize(size);
			notifySentCBox.setMinimumSize(size);
			notifyAcknowledgedCBox.setMinimumSize(size);
			updateCBox.setMinimumSize(size);

			writeCBox.setMaximumSize(size);
			readCBox.setMaximumSize(size);
			takeCBox.setMaximumSize(size);
			notifyRegistrationCBox.setMaximumSize(size);
			notifySentCBox.setMaximumSize(size);
			notifyAcknowledgedCBox.setMaximumSize(size);
			updateCBox.setMaximumSize(size);
		}

		private void setComboBoxesSize()
		{
			Dimension size = new Dimension(50,20);
			writeScalling.setPreferredSize(size);
			readScalling.setPreferredSize(size);
			takeScalling.setPreferredSize(size);
			notifyRegistrationScalling.setPreferredSize(size);
			notifySentScalling.setPreferredSize(size);
			notifyAckScalling.setPreferredSize(size);
			updateScalling.setPreferredSize(size);

			writeScalling.setMaximumSize(size);
			readScalling.setMaximumSize(size);
			takeScalling.setMaximumSize(size);
			notifyRegistrationScalling.setMaximumSize(size);
			notifySentScalling.setMaximumSize(size);
			notifyAckScalling.setMaximumSize(size);
			updateScalling.setMaximumSize(size);
		}

		/**
		 * Rereads the shared mapping on each call, so a colour changed in ColorMap shows on the
		 * next refresh. Both the swatches and the scale wrappers are recoloured, whichever mode is
		 * in use.
		 */
		public void updateBackgrounds()
		{
			colorMapping                      = ColorMap.instance().getColorMapping();
			writeColor.setBackground((Color)colorMapping.get("Write"));
			takeColor.setBackground((Color)colorMapping.get("Take"));
			readColor.setBackground((Color)colorMapping.get("Read"));
			updateColor.setBackground((Color)colorMapping.get("Update"));
			notifyRegistrationColor.setBackground((Color)colorMapping.get("Notify registration"));
			notifySentColor.setBackground((Color)colorMapping.get("Notify sent"));
			notifyAckColor.setBackground((Color)colorMapping.get("Notify ack."));

			writeScalling.setBackground((Color)colorMapping.get("Write"));
			takeScalling.setBackground((Color)colorMapping.get("Take"));
			readScalling.setBackground((Color)colorMapping.get("Read"));
			updateScalling.setBackground((Color)colorMapping.get("Update"));
			notifyRegistrationScalling.setBackground((Color)colorMapping.get("Notify registration"));
			notifySentScalling.setBackground((Color)colorMapping.get("Notify sent"));
			notifyAckScalling.setBackground((Color)colorMapping.get("Notify ack."));
		}

	}// end of GraphElements

	// start of Scalling class
	private static class ScallingCombo extends JPanel
	{
		 public JComboBox scallingCombo;
		 public JLabel scal = new JLabel("Scale:");


		 /**
		  * The wrapper's background is the operation colour, so its Scale label sits on that
		  * colour.
		  */
		 public ScallingCombo(Color c) {
			 super();
			 this.setLayout(new BorderLayout());
			 this.setBackground(c);
			 // getSelected parses these entries as floats. With no explicit selection the first
			 // entry, 1, is selected, which leaves counts unscaled.
			 scallingCombo = new JComboBox(new Object[] {
				  "1", "0.1", "0.01", "0.001", "10", "100", "1000"});

			 add(new JLabel("Scale:"), BorderLayout.WEST);
			 add(scallingCombo, BorderLayout.CENTER);

			 Dimension combos = new Dimension(55,20);
			 scallingCombo.setPreferredSize(combos);
			 scallingCombo.setMaximumSize(combos);

			 scallingCombo.addActionListener(new ActionListener() {
				  public void actionPerformed(ActionEvent evt) {
				  }
				 });
		 }
		 /**
		  * Parses the selected entry: for example, 0.01 scales a count of 2573 to 25.73, which
		  * refresh truncates to 25.
		  */
		 public float getSelected(){
			 return new Float((String)scallingCombo.getSelectedItem()).floatValue();
		 }
	}// end of ScallingCombo


    /** Refresh the component */
    public void refresh()
    {
    	// All points are built inside one try, so an exception skips the remaining series for this
    	// tick. The graph swap after the try still runs.
    	pieData = new ArrayList();
        try
        {
        	pieElementsOBJ.updateBackgrounds();
        	lineElementsOBJ.updateBackgrounds();

            // When statistics are switched off, nothing is drawn and the previous-value fields
            // keep their old values.
            if( stats.isStatisticsAvailable() )
            {
        	 //get the statistics
            StatisticsContext readStatA = stats.getStatistics(new Integer(2));
            StatisticsContext readStatB = stats.getStatistics(new Integer(12));
            StatisticsContext writeStat = stats.getStatistics(new Integer(0));
            StatisticsContext updateStat = stats.getStatistics(new Integer(9));
            StatisticsContext notifyRegStat = stats.getStatistics(new Integer(4));
            StatisticsContext notifySentStat = stats.getStatistics(new Integer(15));
            StatisticsContext notifyAckStat = stats.getStatistics(new Integer(16));
            StatisticsContext takeStatA = stats.getStatistics(new Integer(3));
            StatisticsContext takeStatB = stats.getStatistics(new Integer(14));
            // set the vars with a default of 0 if null
            int read         = readStatA == null ? 0:(int)readStatA.getCurrentCount();
            int readB        = readStatB == null ? 0:(int)readStatB.getCurrentCount();
            // Each count is narrowed to int before any summing or scaling.
            int write        = writeStat == null ? 0:(int)writeStat.getCurrentCount();
            int update       = updateStat == null ? 0:(int)updateStat.getCurrentCount();
            int take         = takeStatA == null ? 0:(int)takeStatA.getCurrentCount();
            int takeB        = takeStatB == null ? 0:(int)takeStatB.getCurrentCount();
            int notifyReg    = notifyRegStat == null ? 0:(int)notifyRegStat.getCurrentCount();
            int notifySent 	 = notifySentStat == null ? 0:(int)notifySentStat.getCurrentCount();
            int notifyAck    = notifyAckStat == null ? 0:(int)notifyAckStat.getCurrentCount();

            // read and take are each counted under two operation codes
            take = take + takeB;
            read = read + readB;

            // add the data to the pie
            Map colorMapping = ColorMap.instance().getColorMapping();


            // The pie follows the legend set's checkboxes, while the graphs below follow the
            // scaling set's, so the two can show different operations.
            if(pieElementsOBJ.writeCBox.isSelected())
			{
				pieData.add(pie.getPieValue(write,(Color)colorMapping.get("Write")));
			}
            if(pieElementsOBJ.updateCBox.isSelected())
            {
            	pieData.add(pie.getPieValue(update,(Color)colorMapping.get("Update")));
            }
            if(pieElementsOBJ.readCBox.isSelected())
			{
				pieData.add(pie.getPieValue(read,(Color)colorMapping.get("Read")));
			}
            if(pieElementsOBJ.takeCBox.isSelected())
            {
            	pieData.add(pie.getPieValue(take,(Color)colorMapping.get("Take")));
            }
            if(pieElementsOBJ.notifySentCBox.isSelected())
			{
				pieData.add(pie.getPieValue(notifySent,(Color)colorMapping.get("Notify sent")));
			}
            if(pieElementsOBJ.notifyAcknowledgedCBox.isSelected())
            {
            	pieData.add(pie.getPieValue(notifyAck,(Color)colorMapping.get("Notify ack.")));
			}
            if(pieElementsOBJ.notifyRegistrationCBox.isSelected())
            {
            	pieData.add(pie.getPieValue(notifyReg,(Color)colorMapping.get("Notify registration")));
			}

            // Integer division: a 5000 ms interval gives 5. An interval under 1000 ms gives 0, and
            // the divisions below then throw ArithmeticException, which the last catch handles.
            int intervalSeconds = refreshPanel.getSleepInterval()/1000;
            // The pie receives only the checked slices, plus the interval in whole seconds.
            pie.setPie(pieData,intervalSeconds);

            /** scalling data for tp to make the graph more clear!*/
            int readTP	   		  = (int)(lineElementsOBJ.readScalling.getSelected() * read);
    		// Scale, then truncate: scale 10 on a write count of 37 gives 370. The count graph
    		// plots these scaled values, not the raw counts.
    		int writeTP 		  = (int)(lineElementsOBJ.writeScalling.getSelected() * write);
    		int updateTP		  = (int)(lineElementsOBJ.updateScalling.getSelected() * update);
    		int takeTP 	   		  = (int)(lineElementsOBJ.takeScalling.getSelected() * take);
    		int notifyRegistrationTP = (int)(lineElementsOBJ.notifyRegistrationScalling.getSelected() * notifyReg);
    		int notifySentTP 	  = (int)(lineElementsOBJ.notifySentScalling.getSelected() * notifySent);
    		int notifyAckTP	 	  = (int)(lineElementsOBJ.notifyAckScalling.getSelected() * notifyAck);

    		/** add the values to the count graph and the TP graph */
    		// add read value
    		lineGraph.addTracepoint(0, readTP, lineElementsOBJ.readCBox.isSelected());
    		// Rate comes from the change in scaled count since the last refresh: going from 1000
    		// to 1600 over 5 seconds gives 120. On the first refresh the previous value is 0, so
    		// the whole count is treated as one interval's change.
    		int tpRead = (readTP - readValueTP)/intervalSeconds;
    		// A negative delta is drawn as 0. This happens when a counter drops, or when the scale
    		// is lowered between refreshes, because the stored value is in the old scale: 1000 at
    		// scale 1 followed by 105 at scale 0.1.
    		tpGraph.addTracepoint(0, tpRead < 0 ? 0 : tpRead, lineElementsOBJ.readCBox.isSelected());

    		// add write value
    		lineGraph.addTracepoint(1, writeTP, lineElementsOBJ.writeCBox.isSelected());
    		// The call is made whether or not the box is checked; the flag is passed along for the
    		// graph to use.
    		int tpWrite = (writeTP - writeValueTP)/intervalSeconds;
    		tpGraph.addTracepoint(1, tpWrite < 0 ? 0 : tpWrite, lineElementsOBJ.writeCBox.isSelected());

    		// add update value
    		lineGraph.addTracepoint(2,updateTP, lineElementsOBJ.updateCBox.isSelected());
    		int tpUpdate = (updateTP - updateValueTP)/intervalSeconds;
    		tpGraph.addTracepoint(2, tpUpdate < 0 ? 0 : tpUpdate, lineElementsOBJ.updateCBox.isSelected());

    		// add take value
    		lineGraph.addTracepoint(4, takeTP, lineElementsOBJ.takeCBox.isSelected());
    		// Series indices are fixed per operation in both graphs (read 0, write 1, update 2,
    		// registration 3, take 4, sent 5, ack 6) and do not follow the order of these blocks.
    		int tpTake = (takeTP - takeValueTP)/intervalSeconds;
    		tpGraph.addTracepoint(4, tpTake < 0 ? 0 : tpTake, lineElementsOBJ.takeCBox.isSelected());

    		// add notify registration value
    		lineGraph.addTracepoint(3,notifyRegistrationTP, lineElementsOBJ.notifyRegistrationCBox.isSelected());
    		int tpRegistration = (notifyRegistrationTP - notifyRegistrationValueTP)/intervalSeconds;
    		tpGraph.addTracepoint(3, tpRegistration < 0 ? 0 : tpRegistration, lineElementsOBJ.notifyRegistrationCBox.isSelected());

    		// add notify sent value
    		lineGraph.addTracepoint(5, notifySentTP, lineElementsOBJ.notifySentCBox.isSelected());
    		int tpSent = (notifySentTP - notifySentValueTP)/intervalSeconds;
    		tpGraph.addTracepoint(5, tpSent < 0 ? 0 : tpSent, lineElementsOBJ.notifySentCBox.isSelected());

    		// add the notify ack vlaue
    		lineGraph.addTracepoint(6, notifyAckTP, lineElementsOBJ.notifyAcknowledgedCBox.isSelected());
    		int tpAck = (notifyAckTP - notifyAckValueTP)/intervalSeconds;
    		tpGraph.addTracepoint(6, tpAck < 0 ? 0 : tpAck, lineElementsOBJ.notifyAcknowledgedCBox.isSelected());

    		// set the previous value
    		readValueTP = readTP;
    		// These are stored only after all points are added, so every delta above uses the
    		// previous refresh's values. They hold scaled values, not raw counts.
    		writeValueTP = writeTP;
    		updateValueTP = updateTP;
    		takeValueTP = takeTP;
    		notifyRegistrationValueTP = notifyRegistrationTP;
    		notifySentValueTP = notifySentTP;
    		notifyAckValueTP = notifyAckTP;

    		// draw
    		lineGraph.updateColors();
    		// Each graph advances by one step only after all seven points are in, keeping its
    		// series aligned.
    		lineGraph.doStep(1);

    		tpGraph.updateColors();
    		tpGraph.doStep(1);
            }
        }
        catch(NoSuchObjectException nsoe)
        {
            // Connection-type RMI failures are logged at FINE only and open no dialog, so a space
            // that goes away does not raise a popup on every tick.
            if( _logger.isLoggable( Level.FINE ) )
                _logger.log( Level.FINE, nsoe.toString(), nsoe );

        }
        catch(ConnectException ce)
        {
            if( _logger.isLoggable( Level.FINE ) )
                _logger.log( Level.FINE, ce.toString(), ce );
        }
        catch(ConnectIOException cioe)
        {
            if( _logger.isLoggable( Level.FINE ) )
                _logger.log( Level.FINE, cioe.toString(), cioe );
        }
         catch (Exception e)
        {
			 if( _logger.isLoggable( Level.FINE ) )
	               _logger.log( Level.FINE, e.toString(), e );
			 // Only the first such exception opens a dialog; the flag is never reset.
			 if (!isExceptionShown){
               SpaceBrowser.showException( e.toString(), e );
              isExceptionShown = true;
			 }
        }

        // show the graph selected by the radio buttons
		if (lineElementsOBJ.tpRadio.isSelected())
			replaceGraph(true);
		else
			replaceGraph(false);

    }

    /**
     * Lifecycle hooks of IRefreshable; here they do nothing and always report not running.
     */
    public boolean isRunning() { return false;}
    public void start() {};
    public void stop() {};

    /**
     * Delegates to the refresh panel built in the constructor.
     */
    public void stopRefresh() {
        refreshPanel.stopStatusRuntime();
    }
}
