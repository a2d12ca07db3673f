/*
 * Holds fixed version and build strings and formats them into a display string, a build tag and a
 * small properties file. main logs the official version string and, when given any argument, first
 * appends buildnumber, tag and versionnumber lines to build.properties in the working directory.
 */
package com.torvelio.kernel;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class holds the MileRen platform version name and number, and the
 * build number.
 *
 */
public class PlatformVersion {
    /**
     * The MileRen platform version number
     */
    public static String V_NUM = "5.2Cache";
    /**
     * The MileRen platform version number for the license check
     */
    public static String V_LICENSE_NUM = "5.0Cache";

    /**
     * The MileRen Platform build Number
     */
    public static final String BUILD_NUM = "1708";
    /**
     * The MileRen platform version name
     */
    public static final String V_NAME = "MileRen Platform(TM)";

    private static Logger _logger = java.util.logging.Logger.getLogger("com.mileren.kernel");

    /**
     * Returns the official version string (name, version number and build number).
     */
    public static String getOfficialVersion() {
        return "" + V_NAME + " " + V_NUM + " Build: " + BUILD_NUM;
    }

    /**
     * create build number property file.
     */
    public static void createBuildNumberPropertyFile() {
        FileOutputStream fileOut = null;
        PrintStream ps = null;
        try {
            // The second argument opens the file in append mode, so each run adds three more lines
            // instead of replacing the file.
            fileOut = new FileOutputStream("build.properties", true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // If the file cannot be opened, the stack trace is printed and nothing is written.
            return;
        }

        ps = new PrintStream(fileOut);
        ps.println("buildnumber=" + BUILD_NUM);
        ps.println("tag=" + getTag());
        ps.println("versionnumber=" + V_NUM);
        // Closing the PrintStream also closes fileOut.
        ps.close();
    }

    /**
     * @return the tag.
     */
    public static String getTag() {
        // The date part follows the default locale's short format, so the tag text depends on
        // locale and on the current day; it reads build1708_ followed by that date.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        String date = dateFormat.format(new Date());
        return "build" + BUILD_NUM + "_" + date;
    }

    public static String getBuildNumber() {
        return BUILD_NUM;
    }

    public static String getVersionNumber() {
        return V_NUM;
    }

    public static void main(String args[]) {

        // Any argument at all, whatever its value, triggers writing the file.
        if (args.length != 0) {
            createBuildNumberPropertyFile();
        }

        if (_logger.isLoggable(Level.INFO))
            _logger.info("********************************************\n " + getOfficialVersion() + "\n********************************************\n");
    }
}
