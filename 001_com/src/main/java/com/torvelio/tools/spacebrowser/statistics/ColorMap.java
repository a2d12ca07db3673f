/*
 * Keeps one shared set of colors for seven space operations, loaded from gsbrowser.config in the
 * home directory when that file exists and saved back as decimal RGB integers. Two maps expose it:
 * colorMapping, from operation label to Color, which callers may edit, and nameMapping, from Color
 * back to label. Edits made to colorMapping reach the seven color fields only through updateVars
 * inside doSave, while doLoad rewrites the fields first and then rebuilds both maps from them.
 */
package com.torvelio.tools.spacebrowser.statistics;

import com.torvelio.support.MileRenHome;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ColorMap 
{
	public final static Color COLOR_READ_DEFAULT = Color.RED;
	public final static Color COLOR_WRITE_DEFAULT = Color.GREEN;
	public final static Color COLOR_UPDATE_DEFAULT = Color.BLUE;
	public final static Color COLOR_TAKE_DEFAULT = new Color(243,165,252);
	public final static Color COLOR_NOTIFY_REGISTRATION_DEFAULT = Color.ORANGE;
	public final static Color COLOR_NOTIFY_SENT_DEFAULT = new Color(90,37,80);
	public final static Color COLOR_NOTIFY_ACKNOWLEDGED_DEFAULT = new Color(46,82,46);
	
	public final static String COLOR_READ_STR = "Read";
	public final static String COLOR_WRITE_STR = "Write";
	public final static String COLOR_UPDATE_STR = "Update";
	public final static String COLOR_TAKE_STR = "Take";
	public final static String COLOR_NOTIFY_REGISTRATION_STR = "Notify registration";
	public final static String COLOR_NOTIFY_SENT_STR = "Notify sent";
	public final static String COLOR_NOTIFY_ACKNOWLEDGED_STR = "Notify ack.";
	
	/**
	 * Created during class initialisation, so the constructor and its file read run the first time
	 * ColorMap is used.
	 */
	private static ColorMap instance = new ColorMap();
	private static Properties browserProperties = new Properties();
	
	private ColorMap()
	{
		colorRead = COLOR_READ_DEFAULT;
		colorWrite = COLOR_WRITE_DEFAULT;
		colorUpdate = COLOR_UPDATE_DEFAULT;
		colorNotifyRegistration = COLOR_NOTIFY_REGISTRATION_DEFAULT;
		colorNotifySent = COLOR_NOTIFY_SENT_DEFAULT;
		colorNotifyAcknowledged = COLOR_NOTIFY_ACKNOWLEDGED_DEFAULT;
		colorTake = COLOR_TAKE_DEFAULT;
		colorMapping = new HashMap();
		nameMapping = new HashMap();
		updateColorMapping();
		updateNameMapping();
		
		//Attempt to load file from the home directory
		String filePath = MileRenHome.getHomeDir() + COLORS_FILE;
		try
		{
			// doLoad catches its own exceptions, so only a missing file, reported by the
			// FileInputStream constructor, reaches the catch below and leaves the defaults in
			// place.
			doLoad(new FileInputStream(filePath));
		}
		catch(FileNotFoundException fnfe)
		{
			//nothing to do. It is OK on first run.
		}		
	}

	public static ColorMap instance()
	{
		return instance;
	}
	
	/**
	 * These are declared after the constructor, but instance initialisers run before the
	 * constructor body, so their nulls never overwrite the defaults the constructor assigns.
	 */
	private Color colorRead = null;
	private Color colorWrite = null;
	private Color colorUpdate = null;
	private Color colorNotifyRegistration = null;
	private Color colorNotifySent = null;
	private Color colorNotifyAcknowledged = null;
	private Color colorTake = null;
	
	private Map nameMapping= null;
	private Map colorMapping = null;
	
	public Map getNameMapping()
	{
		return nameMapping;
	}
	
	public Map getColorMapping()
	{
		return colorMapping;
	}	
	
	private void updateNameMapping()
	{
		// The map is cleared first because its keys are Colors, and after a load the old Color
		// keys would otherwise remain. If two operations share a color, the later put wins, so
		// Notify ack. takes that color's label.
		nameMapping.clear();
		nameMapping.put(colorRead,COLOR_READ_STR);
		nameMapping.put(colorWrite,COLOR_WRITE_STR);
		nameMapping.put(colorUpdate,COLOR_UPDATE_STR);
		nameMapping.put(colorTake,COLOR_TAKE_STR);
		nameMapping.put(colorNotifyRegistration,COLOR_NOTIFY_REGISTRATION_STR);
		nameMapping.put(colorNotifySent,COLOR_NOTIFY_SENT_STR);
		nameMapping.put(colorNotifyAcknowledged,COLOR_NOTIFY_ACKNOWLEDGED_STR);
	}
	
	private void updateColorMapping()
	{
		// No clear is needed here, since the same seven label keys are overwritten each time.
		colorMapping.put(COLOR_READ_STR,colorRead);
		colorMapping.put(COLOR_WRITE_STR,colorWrite);
		colorMapping.put(COLOR_UPDATE_STR,colorUpdate);
		colorMapping.put(COLOR_TAKE_STR,colorTake);
		colorMapping.put(COLOR_NOTIFY_REGISTRATION_STR,colorNotifyRegistration);
		colorMapping.put(COLOR_NOTIFY_SENT_STR,colorNotifySent);
		colorMapping.put(COLOR_NOTIFY_ACKNOWLEDGED_STR,colorNotifyAcknowledged);
}
	
	public static final String COLORS_FILE = "gsbrowser.config";
 
	public void doSave(OutputStream outStream,String comment)
	{
		// Copies any colors a caller put into colorMapping back into the fields before they are
		// written.
		updateVars();
		Properties props = new Properties();
		// getRGB includes alpha, so opaque red is stored as -65536; new Color(int) in doLoad
		// ignores the top byte and gives back the same opaque red.
		props.put(COLOR_READ_STR,""+colorRead.getRGB());
		props.put(COLOR_WRITE_STR,""+colorWrite.getRGB());
		props.put(COLOR_UPDATE_STR,""+colorUpdate.getRGB());
		props.put(COLOR_NOTIFY_REGISTRATION_STR,""+colorNotifyRegistration.getRGB());
		props.put(COLOR_NOTIFY_SENT_STR,""+colorNotifySent.getRGB());
		props.put(COLOR_NOTIFY_ACKNOWLEDGED_STR,""+colorNotifyAcknowledged.getRGB());
		props.put(COLOR_TAKE_STR,""+colorTake.getRGB());		
		
		browserProperties = props;
		
		try
		{
			props.store(outStream,comment);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public Properties getProperties()
	{
		// Built from the fields, not from colorMapping, so changes made to the map show here only
		// after doSave or doLoad has run.
		Properties props = new Properties();
		props.put(COLOR_READ_STR,""+colorRead.getRGB());
		props.put(COLOR_WRITE_STR,""+colorWrite.getRGB());
		props.put(COLOR_UPDATE_STR,""+colorUpdate.getRGB());
		props.put(COLOR_NOTIFY_REGISTRATION_STR,""+colorNotifyRegistration.getRGB());
		props.put(COLOR_NOTIFY_SENT_STR,""+colorNotifySent.getRGB());
		props.put(COLOR_NOTIFY_ACKNOWLEDGED_STR,""+colorNotifyAcknowledged.getRGB());
		props.put(COLOR_TAKE_STR,""+colorTake.getRGB());		
		return props;
	}
	
	private void updateVars()
	{
		colorRead = (Color)colorMapping.get(COLOR_READ_STR);
		colorWrite = (Color)colorMapping.get(COLOR_WRITE_STR);
		colorUpdate = (Color)colorMapping.get(COLOR_UPDATE_STR);
		colorNotifyRegistration = (Color)colorMapping.get(COLOR_NOTIFY_REGISTRATION_STR);
		colorNotifySent = (Color)colorMapping.get(COLOR_NOTIFY_SENT_STR);
		colorNotifyAcknowledged = (Color)colorMapping.get(COLOR_NOTIFY_ACKNOWLEDGED_STR);
		colorTake = (Color)colorMapping.get(COLOR_TAKE_STR);
	}
	
	public void doLoad(InputStream inStream)
	{
		Properties props = new Properties();
		try
		{
			props.load(inStream);
			// Read, Write, Update and Take are required. A missing key makes parseInt receive null
			// and throw NumberFormatException, which the catch below prints; the fields already
			// set stay changed, but neither map is rebuilt.
			colorRead= new Color(Integer.parseInt((String)props.get(COLOR_READ_STR)));
			colorWrite= new Color(Integer.parseInt((String)props.get(COLOR_WRITE_STR)));	
			colorUpdate= new Color(Integer.parseInt((String)props.get(COLOR_UPDATE_STR)));
			
			//notify entries may be missing; fall back to the defaults
			String notifyRegistration = (String)props.get(COLOR_NOTIFY_REGISTRATION_STR);
			if (notifyRegistration != null)
				colorNotifyRegistration= new Color(Integer.parseInt(notifyRegistration));
			else
				colorNotifyRegistration = COLOR_NOTIFY_REGISTRATION_DEFAULT;
			
			String notifySent = (String)props.get(COLOR_NOTIFY_SENT_STR);
			if (notifySent != null)
				colorNotifySent= new Color(Integer.parseInt(notifySent));
			else
				colorNotifySent = COLOR_NOTIFY_SENT_DEFAULT;
			
			String notifyAck = (String)props.get(COLOR_NOTIFY_ACKNOWLEDGED_STR);
			if (notifyAck != null)
				colorNotifyAcknowledged= new Color(Integer.parseInt(notifyAck));
			else
				colorNotifyAcknowledged = COLOR_NOTIFY_ACKNOWLEDGED_DEFAULT;
			
			colorTake = new Color(Integer.parseInt((String)props.get(COLOR_TAKE_STR)));
			
			updateColorMapping();
			updateNameMapping();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}		
}
