/*
 * Runs a background thread that repeatedly calls refresh on an IRefreshable and pauses for an
 * interval chosen in the combo box. Start and stop buttons toggle a stop flag shared with that
 * thread, and the status label shows its state. Stopping only sets the flag, so the loop ends
 * after its current sleep.
 */
package com.torvelio.tools.spacebrowser.utils;

import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class RefreshPanel extends JPanel implements Runnable{
	
	private FlowLayout buttonsFlowLayout = new FlowLayout();
	private JLabel refreshLabel = new JLabel();
	private JComboBox updateComboBox = new JComboBox();
	private JPanel buttonPanel = new JPanel();
	private int sleepInterval;
	private final static String DIALOG_RUNTIME_LABEL = "dialog.runtime.labels";
	private final static String DIALOG_RUNTIME_EDITBOX = "dialog.runtime.editbox";
	private final static String DIALOG_RUNTIME_TOOLTIP = "dialog.runtime.tooltip";
	private final static String DIALOG_RUNTIME_ICONS = "dialog.runtime.icons";
	private final static String DIALOG_RUNTIME_BUTTON= "dialog.runtime.buttons";

	private JButton stopButton = new JButton();
	private JButton startButton = new JButton();
	private JLabel statusLabel = new JLabel();	
	/**
	 * Shared between the UI thread and the refresh thread; true means no loop should run, so the
	 * panel starts out stopped.
	 */
	private boolean isStop = true;
	private Thread m_runtimeThread;
	private ImageIcon stopIcon;
	private ImageIcon startIcon;
	
	private IRefreshable _refreshListener;
	
	/**
	 * When startNow is true, the refresh thread is launched during construction, after init has
	 * built every component it touches.
	 */
	public RefreshPanel(IRefreshable refreshListener, boolean startNow){
		
		this._refreshListener = refreshListener;
    	this.init();
    	if (startNow)
    		startStatusRuntime();
    	    	
	}

	private void init() {
		
		this.setLayout(new BoxLayout(this,BoxLayout.X_AXIS));

		// Each resource array is indexed directly: labels needs at least two entries, icons and
		// button texts two, and tooltips one; fewer throws an index exception.
		String[] labels = SpaceBrowser.getResources(DIALOG_RUNTIME_LABEL);
		String[] editBoxValues = SpaceBrowser.getResources(DIALOG_RUNTIME_EDITBOX);
		String[] tooltips = SpaceBrowser.getResources(DIALOG_RUNTIME_TOOLTIP);
		String[] icons = SpaceBrowser.getResources(DIALOG_RUNTIME_ICONS);
		String[] buttonTexts = SpaceBrowser.getResources(DIALOG_RUNTIME_BUTTON);
		
		this.refreshLabel.setText(" " + labels[1] + " ");
		//create the edit box		
		for (int i=0 ; i<editBoxValues.length ; i++)
			this.updateComboBox.addItem(editBoxValues[i]);

    	// Selecting the first entry makes calculateSleepInterval yield 1000 ms instead of keeping
    	// the initial zero.
    	if(updateComboBox.getItemCount() > 0)
    		updateComboBox.setSelectedIndex(0);
    	
    	updateComboBox.setPreferredSize(new Dimension(130,20));
    	updateComboBox.setMaximumSize(new Dimension(130,20));
    	
    	stopIcon = new ImageIcon( getClass().getResource("/image/browser/" + icons[0]) ); 
		startIcon = new ImageIcon( getClass().getResource("/image/browser/" + icons[1]) );
    	statusLabel = new JLabel("Stopped  ",stopIcon,SwingConstants.RIGHT);
    	
		startButton.setText(buttonTexts[0]);
		stopButton.setText(buttonTexts[1]);
		buttonPanel.setLayout(buttonsFlowLayout);  
		buttonPanel.add(startButton,null);
		buttonPanel.add(stopButton,null );
		
		add(Box.createHorizontalStrut(1));
		add(refreshLabel);
		add(Box.createHorizontalStrut(2));
		add(updateComboBox);
		add(Box.createHorizontalGlue());
		add(buttonPanel);
		add(Box.createHorizontalGlue());
		add(statusLabel);
		add(Box.createHorizontalStrut(1));

    	this.sleepInterval = calculateSleepInterval();
    	
    	//set tool tip
    	updateComboBox.setToolTipText(tooltips[0]);
    	//set default size
    	updateComboBox.setPreferredSize(new Dimension(130,20));
    	updateComboBox.addItemListener(new ItemListener() {		
    		public void itemStateChanged(ItemEvent e) {
				// A selection change also fires a DESELECTED event for the old item, so filtering
				// on SELECTED recomputes once per change.
				if(e.getStateChange() == ItemEvent.SELECTED)
					sleepInterval = calculateSleepInterval();				
			}
		});
    	
    	startButton.addActionListener(new ActionListener() {
        	public void actionPerformed (ActionEvent e){
        		startStatusRuntime();
        	}
        });
        stopButton.addActionListener(new ActionListener() {
        	public void actionPerformed (ActionEvent e){
        		stopStatusRuntime();
        	}
        });
        stopButton.setEnabled(false);
	}

	
	/**
	 * Runs on the background thread, calling refresh and then sleeping the current interval while
	 * the stop flag is false; a new combo selection takes effect at the next sleep.
	 */
	public void run() {
		int i = 0;
		while ( !this.isStop ) {			
			if ( i >= 100 )
				i = 0;			
			this._refreshListener.refresh();			
    		// An interrupt or other exception only ends the sleep early, and the loop then
    		// rechecks the stop flag.
    		try{
    			Thread.sleep(this.sleepInterval);
    		}
    		catch(Exception e){}
    		i++;
		}
		
		// Start is re-enabled here, not in stopStatusRuntime, so a new thread can't be launched
		// until this loop has exited, which can take up to one sleep interval.
		startButton.setEnabled(true);
		statusLabel.setIcon(stopIcon);
		statusLabel.setText("Stopped  ");
	}
	/** 
	 * start the refresh runtime 
	 */
	private void startStatusRuntime() {
		this.isStop = false;
		this.stopButton.setText("Stop");
		this.startButton.setEnabled(false);
		this.statusLabel.setIcon(startIcon);
		this.statusLabel.setText("Started  ");
		// The listener is told to start before the thread exists, so its first refresh call comes
		// after start.
		this._refreshListener.start();		
		m_runtimeThread = new Thread( this );		
		m_runtimeThread.start();
		this.stopButton.setEnabled(true);
	}

	/** 
	 * stop the refresh runtime 
	 */
	public void stopStatusRuntime() 
	{
		this.isStop = true;
		if(!this.isStop) {
			this.statusLabel.setText("Stopping...");
		}
		this.stopButton.setEnabled(false);
		// The listener is stopped at once, while the thread exits only when it next checks the
		// flag after its sleep.
		this._refreshListener.stop();		
	}
	
	/**
	 * @return sleep interval calculated by combo box selection
	 */
	private int calculateSleepInterval(){
    	// Maps the combo index to milliseconds, e.g. index 1 gives 3000, so refresh runs about
    	// every three seconds; any other index, such as -1 for an empty box, keeps the previous
    	// value.
    	switch(this.updateComboBox.getSelectedIndex()){
    		case 0: sleepInterval = 1000;break;
    		case 1: sleepInterval = 3000;break;
    		case 2: sleepInterval = 5000;break;
    	}
    	return sleepInterval;			
    }
	/**
	 * @return the isStop flag
	 */
	public boolean isStop() {
		return this.isStop;
	}
	/**
	 * @return the stopIcon
	 */
	public ImageIcon getStopIcon() {
		return this.stopIcon;
	}
	/**
	 * @return the startIcon
	 */
	public ImageIcon getStartIcon() {
		return this.startIcon;
	}
	
	public void setStartButtonEnabled(boolean enabled){
		startButton.setEnabled(enabled);
	}
	
	public int getSleepInterval(){
		return sleepInterval;
	}

}
