package com.torvelio.support;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.CodeSource;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * 
 * Calculate the com.gs.home directory.
 * 
 * GS_HOME is typically specified through the system property ${com.gs.home}.
 * Otherwise the GS_HOME value is calculated as follows: 
 * 
 * 1. Find the location of the code containing the Class implementing the current method. 
 * 
 * 2. The GS_HOME is the parent directory of the lib/ to which class location
 * belongs.
 * 
 * 
 */
public class MileRenHome
{

    /**
     * Computed once and cached; later calls return it unchanged.
     */
    private static String                 homeDir   = null;
    private static boolean                homeLogged  = false;

    /*
     * Set "com.gs.home" if not already set (-Dcom.gs.home=dir); otherwise it
     * is computed from this class's location.
     */
    public static String getHomeDir() {
	if(homeDir == null){
            // An explicit com.gs.home property takes precedence over the computed location.
            if (System.getProperty("com.gs.home") != null) {
                homeDir= System.getProperty("com.gs.home");
            } else {
                homeDir= computeHomeDir();
            }

            // Make sure homeDir ends at File.separator
            if (!homeDir.endsWith(File.separator)) {
        	// Callers append names like "config" directly, so the trailing separator is required.
        	homeDir += File.separator;
            }

            // Writes the normalized value back so later readers of the property see the same path.
            System.setProperty("com.gs.home", homeDir);
            
            if(!homeLogged){
                // Printed at most once per JVM, when the value is first resolved.
                homeLogged = true;
                System.out.println("CONFIG: Sets the system property ${com.gs.home} with value: " + homeDir);
            }

        }
	return homeDir;
    }

    /**
     * @return pathname of schemas directory
     */
    public static String getSchemasDir() {
	String gSHome = MileRenHome.getHomeDir();
	String schemaDir = gSHome + "config" + File.separator + "schemas";

	// Make sure the directory exists. create it if not.
	File dir = new File(schemaDir);
	if (!dir.exists()) {
	    // mkdirs also creates missing parents; the path is returned whether or not creation
	    // succeeded.
	    dir.mkdirs();
	}
	return schemaDir;
    }

    /**
     * @return pathname of config directory
     */
    public static String getConfigDir() {
	String gsHome = MileRenHome.getHomeDir();
	String configDir = gsHome + "config";

	// Make sure the directory exists. create it if not.
	File dir = new File(configDir);
	if (!dir.exists()) {
	    // mkdir creates only the last level, so it depends on the home directory existing.
	    dir.mkdir();
	}
	return configDir;
    }

    /** 
     * @return Returns the jms dir from the main config dir (as string)
     */
    public static String getJmsDir() {

	String configDir = MileRenHome.getConfigDir();
	// Unlike the config and schema paths, this one ends with a separator.
	String jmsDir = configDir + File.separator + "jms" + File.separator;

	// Make sure the directory exists. create it if not.
	File dir = new File(jmsDir);
	if (!dir.exists()) {
	    dir.mkdir();
	}
	return jmsDir;
    }

    /**
     * Based upon this class location, find parentDir of the "lib/" to which
     * this class belongs. Similar to getHomeDir, but based upon the
     * current Class's location.
     */
    private static String computeHomeDir() {
	MileRenHome thisGSHome = new MileRenHome();
	Class thisClass = thisGSHome.getClass();
	CodeSource source = thisClass.getProtectionDomain().getCodeSource();
	if (source == null) {
	    throw new RuntimeException("CodeSource is null, while calculating GSHomeDir");
	}
	String thisJarPath = source.getLocation().getPath();
	try {
	    // Decodes escaped characters such as spaces so the path can be used as a file path.
	    String decodedPath = source.getLocation().toURI().getPath();
	    if (decodedPath != null) {
		thisJarPath = decodedPath;
	    }
	}
	catch (URISyntaxException e) {
	    // Keep the raw path when the location is not a valid URI.
	}
    String thisJarName = null;
	if (thisJarPath == null) {
	    throw new RuntimeException("unable to determine load location, while calculating GSHomeDir");
	}

	// First check "/", then "\"
	String slash = "/";

	// Falls back to "\" only when the path has no "/" at all.
	int idx = thisJarPath.lastIndexOf(slash);
	if (idx < 0) {
	    slash = "\\";
	    idx = thisJarPath.lastIndexOf(slash);
	}
	
	// For example, "/opt/gs/lib/a.jar" splits into "/opt/gs/lib" and "a.jar".
	thisJarName = thisJarPath.substring(idx + 1);
	thisJarPath = thisJarPath.substring(0, thisJarPath.lastIndexOf(slash));

	String libParentDirMaybe = validateDir(thisJarPath);

	// Move up one hierarchy.
	{
	    String libParent = libParentDirMaybe;
	    try {
		// Moves one level above the jar's directory, e.g. "/opt/gs"; on an IOException the jar's
		// own directory is kept.
		libParent = new File(libParentDirMaybe).getParentFile().getCanonicalPath();
	    }
	    catch (IOException e) {
		e.printStackTrace();
	    }
	    libParentDirMaybe = validateDir(libParent);
	}

	String mileRenHome = null;
	// Look for the lib dir containing this jar, ascending the hierarchy.
	try {
	    // From "/opt/gs/" this finds "/opt/gs/lib/" because it holds "a.jar"; that directory's
	    // parent becomes the home.
	    String libParentDir = findAncestorDir(libParentDirMaybe, "lib"+File.separator,
							null, thisJarName);
	    // Return the dir above the lib dir
	    mileRenHome = new File(libParentDir + File.separator + "..").getCanonicalPath();
	}
	catch(Exception e){
	    Logger logger = Logger.getLogger("com.mileren.core.config");
	    // Any failure in the search falls back to the current directory.
	    mileRenHome=".";
	    System.out.println(e.toString());
	    if (logger.isLoggable(Level.CONFIG))
		logger.log(Level.CONFIG,
			   "Since system variable \"com.gs.home\" was not set and " +
			   "Exception was thrown, \".\" will be used as the GS Home fallback directory.");
	}
	return mileRenHome;
    }
    
    /**
     * Given a starting base directory (baseDir), and sub directory (e.g. "lib") this
     * method attempts to walk up the hierarchy until it finds the sub directory
     * containing the given file. 
     * The starting point of this search is defined by "baseDir".
     * 
     * If the sub-directory is found, its path is returned. 
     * 
     * This method fails if the sub directory could not be found.
     * For example, we may walk to FS root, without the subDir found.
     * 
     * @param baseDir
     *            Parent directory search starts here. Ends at fs root.
     * @param subDirName
     *            eg, lib, bin, conf
     * @param subDirLocArg
     *            optional path appended to subDirName, or null.
     * @param subDirLocArgValue
     *            file name that must exist in the found directory.
     * 
     * @return Ancestral directory.
     * 
     * @throws IllegalArgumentException
     *             if it could not be found.
     */
    private static String findAncestorDir(String baseDir, String subDirName, String subDirLocArg,
					    String subDirLocArgValue) {
	if (baseDir == null) {
	    throw new NullPointerException("baseDir is null");
	}
	if (subDirName == null) {
	    throw new NullPointerException("subDirName is null");
	}
	String startDir = baseDir;
	String ancestralDir = null;
	// walk up parent's parent, until we find subDirName.
	while (ancestralDir == null) {
	    try {
		if (subDirLocArg != null) {
		    ancestralDir = validateDir(baseDir + subDirName + subDirLocArg);
		} else {
		    ancestralDir = validateDir(baseDir + subDirName);
		}
		// The subdirectory counts only if the named file exists inside it.
		if (!(new File(ancestralDir + subDirLocArgValue).exists())) {
		    baseDir = validateDir(baseDir + ".." );	    
		    ancestralDir = null;
		}
	    } catch (IllegalArgumentException iae) {
		try {
		    // A missing or unreadable candidate means climbing; if the parent also fails
		    // validation, the search ends with IllegalArgumentException.
		    baseDir = validateDir(baseDir + ".."); // walk up the tree
		} catch (IllegalArgumentException iae2) {
		    String errorLoc = subDirName;
		    if (subDirLocArg != null) {
			errorLoc = subDirName + File.separator + subDirLocArg;
		    }
		    String errorLocValue = "";
		    if (subDirLocArgValue != null) {
			errorLocValue = "" + subDirLocArgValue;
		    }
		    throw new IllegalArgumentException("Ascending from base directory [" + startDir + "], "+
					 "unable to locate " + "[" + errorLoc + errorLocValue + "]");
		}
	    }
	}
	return ancestralDir;
    }

    /**
     * @param dir
     *            to be validated as a base
     * 
     * @return validated directory (with ending "File.separator")
     * 
     * @throws IllegalArgumentException
     *             if dir is not valid.
     */
    private static String validateDir(String dir) {
	if (dir == null) {
	    throw new NullPointerException("dir is null");
	}
	File dirFile = new File(dir);
	if (!dirFile.exists()) {
	    throw new IllegalArgumentException("directory [" + dir + "] does not exist");
	}
	if (!dirFile.canRead()) {
	    throw new IllegalArgumentException("no read access to directory [" + dir + "]");
	}
	// The trailing separator lets callers concatenate names directly.
	if (!dir.endsWith(File.separator)) {
	    dir = dir + File.separator;
	}
	return dir;
    }
/**
 * Retrieve the parent directory of the casses class
 * @param clazz - the class instance
 * @return - class location accordning to the class location
 */
    public static String getClassDir(Class clazz) {
        URL url = MileRenHome.getCodeLocation(clazz);
        String classPath = url.getPath();
        // URL paths always use "/": "/opt/gs/lib/a.jar" gives "/opt/gs/lib", and a directory
        // location ending in "/" gives that directory.
        return classPath.substring(0, classPath.lastIndexOf("/"));
    }
    
    /**
     * Extract the class's code location
     * @param clazz - class instance
     * @return class's code location as accordning to the class location
     */
    public static URL getCodeLocation(Class clazz) {
        URL url;
        CodeSource source = clazz.getProtectionDomain().getCodeSource();
        if (source == null) {
            // Classes from the bootstrap loader have no CodeSource, so this throws for them.
            throw new RuntimeException("CodeSource is null");
        }
        url = source.getLocation();
        return url;
    }
}
