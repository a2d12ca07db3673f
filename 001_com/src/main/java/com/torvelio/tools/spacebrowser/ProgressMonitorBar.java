package com.torvelio.tools.spacebrowser;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.ProgressMonitor;

/**
 * The 'ProgressMonitorBar' class implements the 'ProgressMonitor' element.
 */
public class ProgressMonitorBar extends Thread {
	/**
	 * Progress runs from 0 to 200. With the default 200 ms sleep the bar fills in about 40
	 * seconds, and reaching the maximum closes the Swing monitor on its own.
	 */
	private int MIN = 0;
	private int MAX = 200;
	private int cnt = 0;
	private ProgressMonitor pm;
	private Component parentComponent;
	private String message;
	private String node;
	private boolean isStop = false;
	private long timeToSleep;

	private Cursor hourglassCursor;
	private Cursor normalCursor;
	

	/**
	 * Construct {@code ProgressMonitorBar}
	 *
	 * @param parentComponent - parent Component which call {@code ProgressMonitorBar}.
	 * @param title - title message for progress bar.
	 * @param note - note for progress bar.
	 */
	public ProgressMonitorBar(Component parentComponent, String title, String note) {
		this(parentComponent, title, note, 200);
	}


	/**
	 * Construct {@code ProgressMonitorBar}
	 *
	 * @param parentComponent - parent Component which call {@code ProgressMonitorBar}.
	 * @param title - title message for progress bar.
	 * @param note - note for progress bar.
	 * @param timeToSleep - sets bar sleeping interval.
	 */
	public ProgressMonitorBar(Component parentComponent, String title, String note, long timeToSleep) {
		this.parentComponent = parentComponent;
		this.timeToSleep = timeToSleep;
		pm = new ProgressMonitor(parentComponent, title, note, MIN, MAX);
		
		hourglassCursor = new Cursor(Cursor.WAIT_CURSOR);
		normalCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	}


	/**
	 * Start execution.
	 */
	public void run() {
		// Stops on terminate() or at MAX. An interrupted sleep just moves on to the next step.
		while (!isStop && cnt != MAX) {
			pm.setProgress(++cnt);
			try {
				sleep(timeToSleep);
			} catch (InterruptedException ie) {
			}
		}
	}//run()

	/**
	 * terminate Progres bar
	 */
	public void terminate() {
		isStop = true;
		pm.close();
		parentComponent.setCursor(normalCursor);
	}//terminate()
	
	
	/**
	 * @see java.lang.Thread#start()
	 */
	public synchronized void start()
	{
		// The wait cursor is set before the thread starts. terminate() puts back the default
		// cursor.
		parentComponent.setCursor(hourglassCursor);
		super.start();
	}
	
}//class ProgressMonitorBar
