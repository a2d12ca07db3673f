/*
 * Produces version and build strings from static fields and, when main gets any argument, appends
 * the build number, a dated tag and the version number to build.properties in the working
 * directory, then logs the full version at INFO. V_NUM is computed once at class load from
 * EDITION, so a later change to EDITION reaches getShortOfficialVersion but not V_NUM or
 * V_LICENSE_NUM.
 */
package com.torvelio.kernel;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * The platform version can be altered here.
 *
 */
public class PlatformVersion {
	
	public static String EDITION = "XAP";
	/**
	 * Concatenated without a space, giving "6.0XAP", whereas getShortOfficialVersion gives "6.0
	 * XAP".
	 */
	public static String V_NUM= "6.0"+EDITION;
	public static String V_LICENSE_NUM = V_NUM;
	
	public final static String BUILD_NUM = "2040";
	public final static String V_NAME = "MileRen Platform(TM)";
	
	public static final String EDITION_EDG = "EDG";
	public static final String EDITION_XAP = "XAP";
	public static final String EDITION_XAP_COMMUNITY = "XAPCommunity";

	private static Logger _logger = Logger.getLogger("com.mileren.kernel");

    public static String getOfficialVersion()
	{
		return V_NAME + ' ' +  getShortOfficialVersion() + " edition (build " + BUILD_NUM + ")";
	}

	public static String getShortOfficialVersion() 
	{
		return  "6.0 " + EDITION;	
	}
	
	public static void  createBuildNumberPropertyFile()
	{
		FileOutputStream fileOut = null;
    	
		 PrintStream ps = null;
		 try {
			// Opened in append mode, so each run adds three more lines instead of replacing the
			// file.
			fileOut = new FileOutputStream("build.properties", true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		 ps = new PrintStream(fileOut);
		 
		  ps.println("buildnumber=" + BUILD_NUM);
		  ps.println("tag=" + getTag());
		  ps.println("versionnumber=" + V_NUM);
		  ps.close();
    }

	public static String getTag() 
	{
		// The short date style follows the default locale, so the tag text varies with the machine
		// it runs on.
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
		 String date = dateFormat.format(new java.util.Date());
		 String tag = "build" + BUILD_NUM + "_" + date;
		return tag;

	}
    public static String getBuildNumber() {
		return BUILD_NUM;
		
	}
    public static String getVersionNumber() {
    	return V_NUM;
		
	}
	public static void main( String[] args )
	{
		if ( args.length != 0 )
		{
			createBuildNumberPropertyFile();		
		}
		
		if (_logger.isLoggable(Level.INFO))
            _logger.info("********************************************\n " + getOfficialVersion() + "\n********************************************\n" );
	}
}
