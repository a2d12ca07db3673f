package com.torvelio.support;

import com.torvelio.kernel.logfile.LogFileException;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * encapsulates a set of log files and provides some utility methods.
 */
public class LogFileSet {
    public String path;

    public File dir;

    public String prefix;

    public File file;

    private final static Logger logger = Logger.getLogger("com.mileren.kernel");

    public LogFileSet(File dir, String prefix) {
        this.dir = dir;
        this.prefix = prefix;
    }

    /**
     * Create a new LogFileSet. Create your logging directory if it doesn't
     * exist.
     * 
     * @param pathName Can point to a filepath, directory, or a nonexisting file
     *            in an existing directory.
     * @throws LogFileException If the logging directory could not be created
     */

    public LogFileSet(String pathName) throws LogFileException {
        try {
            // Canonical form resolves "." and ".." so getName and getParent below see real path
            // parts; if that fails, the absolute path is used as it stands.
            dir = new File(pathName).getCanonicalFile();
        }
        catch (IOException ioe) {// fall back on absolute path if call to canonical fails.
            dir = new File(pathName).getAbsoluteFile();
        }

        // An existing directory holds files named by index alone, so the prefix is empty.
        if (dir.isDirectory()) {
            prefix = "";
        }
        else {
            // Otherwise the last path part becomes the prefix, e.g. "logs/tx" gives directory
            // "logs" and prefix "tx.".
            prefix = dir.getName();

            String parent = dir.getParent();
            // A path with no parent falls back to the current directory.
            if (parent == null) parent = ".";
            dir = new File(parent);
            // Makes sure a dot separates prefix and index: "tx" becomes "tx.", while "tx." is left
            // as is.
            if (prefix.charAt(prefix.length() - 1) != '.') prefix += '.';
        }

        boolean success;
        // An existing non-directory fails. mkdir creates only the last level, so its parent must
        // already exist.
        if (dir.exists()) success = dir.isDirectory();
        else success = dir.mkdir(); // create directory if it doesn't exist

        if (!success) throw new LogFileException("could not create directory for log: " + dir);

        // Uses forward slashes on every platform.
        path = new File(dir, prefix).getPath().replace('\\', '/');
    }

    /**
     * Obtain a list of all files that share the same prefix and parent
     * directory.
     * 
     * @param result List to add File objects to
     * @return Maximum index
     */

    public int collectFiles(Collection result) {
        if (logger.isLoggable(Level.FINE))
            logger.fine("Scanning " + dir + " for " + prefix);
        String[] names = dir.list();
        if (names == null) names = new String[0];
        TreeMap tm = new TreeMap();
        int maxIndex = -1;
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            if (name.startsWith(prefix)) {
                // parse out index
                int index;
                try {
                    index = Integer.parseInt(name.substring(prefix.length()));
                    if (index > maxIndex) maxIndex = index;
                }
                catch (NumberFormatException nfe) {
                    // parse problem, skip to next file
                    continue;
                }
                // Keyed by parsed index, so "tx.01" and "tx.1" share key 1 and the one listed
                // later wins.
                tm.put(new Integer(index), new File(dir, name));
            }
        }
        if (result != null) result.addAll(tm.values());
        if (logger.isLoggable(Level.FINE) && result != null) {
            logger.fine("returning " + result.size() + " files");
            for (Iterator it = result.iterator(); it.hasNext();)
                logger.fine(it.next().toString());
        }
        return maxIndex;
    }

    /**
     * delete all associated log files.
     */
    public void deleteAll() throws IOException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Destroy all files in " + dir + " directory associated with this tream: "
                    + prefix);
        }
        final ArrayList errors = new ArrayList();
        ArrayList logFiles = new ArrayList();
        collectFiles(logFiles);// Collect all the files associated with this log.
        for (int i = 0; i < logFiles.size(); i++) {
            File f = (File) logFiles.get(i);
            try {
                if (!f.delete())
                    errors.add(new IOException("couldn't delete " + f));
            }
            catch (SecurityException e) {
                errors.add(e);
            }
        }

        if (errors.size() == 0) return;
        throw new IOException("Removing logs") {
            public static final long serialVersionUID = 5708956268216175935L;

            public void printStackTrace(PrintStream ps) {
                super.printStackTrace(ps);
                for (int i = 0; i < errors.size(); i++) {
                    ps.println("nested exception " + i + ":");
                    ((Exception) errors.get(i)).printStackTrace(ps);
                }
            }

            public void printStackTrace(PrintWriter pw) {
                super.printStackTrace(pw);
                for (int i = 0; i < errors.size(); i++) {
                    pw.println("nested exception " + i + ":");
                    ((Exception) errors.get(i)).printStackTrace(pw);
                }
            }
        };
    }
}
