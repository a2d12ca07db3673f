/*
 * Loads logging settings from the config/gs_logging.properties resource once per process and turns
 * them into java.util.logging setup. The lazily built singleton reads the file, creates at most
 * one file handler and one console handler from the "handlers" list, then walks every
 * "<logger>.level" key. For each such key whose logger the LogManager does not know yet, it
 * creates the logger, sets its level, attaches both handlers and stops it from using parent
 * handlers. The typed getters fall back to the caller's default when a key is absent or its value
 * cannot be used.
 */
package com.torvelio.support;

import com.mileren.logger.GSSimpleFormatter;
import com.torvelio.kernel.JSpaceUtilities;

import java.io.File;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.XMLFormatter;

public class LogConfigLoader {
    private Properties properties = new Properties();
    private final static String CONFIG_FILE = "config/gs_logging.properties";
    /**
     * Read once when the class loads; Boolean.getBoolean is true only when the system property
     * equals "true", ignoring case.
     */
    private final static boolean DEBUG = Boolean.getBoolean("com.gs.logging.debug");
    private final static String FILE_HANDLER = "java.util.logging.FileHandler";
    private final static String CONSOLE_HANDLER = "java.util.logging.ConsoleHandler";
    private final static String HANDLERS_KEY = "handlers";
    private final static String LEVEL_SUFFIX = ".level";
    private final static String SIMPLE_FORMATTER_CLASS = "com.mileren.logger.GSSimpleFormatter";
    private final static String LOG_PATTERN = "mileren%g_%u.log";
    private static LogConfigLoader instance = null;
    /**
     * Stays null when the file has no "handlers" key, and then no handler is created.
     */
    public Vector handlerNames = null;
    /** the loggers configured here: the log manager holds loggers weakly, this keeps their settings */
    private final Vector configuredLoggers = new Vector();

    private LogConfigLoader() {
        loadConfig();
    }

    /**
     * When "com.gs.logging.disabled" is true this returns null and leaves instance null, so each
     * later call checks the property again. Failures while loading are caught inside loadConfig,
     * so otherwise an instance is always created.
     */
    public static synchronized LogConfigLoader getInstance() {
        if (instance == null)
            if (!Boolean.parseBoolean(System.getProperty("com.gs.logging.disabled", "false")))
            {
                instance = new LogConfigLoader();
            }
        return instance;
    }

    private void loadConfig() {
        if (DEBUG)
            System.out.println("CONFIG: Loading MileRen log configuration from "
                    + CONFIG_FILE + " ...");
        // A missing resource makes getResourceAsStream return null, and Properties.load then
        // throws; the catch below reports it and leaves no loggers configured.
        try {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

            InputStream stream = classLoader.getResourceAsStream(CONFIG_FILE);
            properties.load(stream);
            configureLoggers();
        } catch (Throwable t) {
            System.err.println("Error opening/reading GS logging configuration file "
                    + CONFIG_FILE);
            if (DEBUG)
                t.printStackTrace(System.err);
        }
        if (DEBUG)
            System.out.println("CONFIG: MileRen log configuration loaded successfully from "
                    + Thread.currentThread().getContextClassLoader().getResource(
                    CONFIG_FILE));
    }

    private void configureLoggers() {

        loadHandlerNames();
        FileHandler fh = null;
        ConsoleHandler ch = null;
        LogManager lm = LogManager.getLogManager();

        //create configured Handlers (Console, fileHandler)
        if (handlerNames != null) {
            int size = handlerNames.size();
            for (int i = 0; i < size; i++) {
                // Names are matched ignoring case, but createHandler gets the exact constant. A
                // name listed twice builds a second handler that replaces the first in fh or ch,
                // and only the last one is attached. A null from createHandler leaves that handler
                // out.
                if (((String) handlerNames.elementAt(i)).equalsIgnoreCase(FILE_HANDLER))
                    fh = (FileHandler) createHandler(FILE_HANDLER);
                else
                    if (((String) handlerNames.elementAt(i)).equalsIgnoreCase(CONSOLE_HANDLER))
                        ch = (ConsoleHandler) createHandler(CONSOLE_HANDLER);
            }
        }

        Enumeration propertyNames = properties.propertyNames();
        while (propertyNames.hasMoreElements()) {
            String propName = ((String) (propertyNames.nextElement())).trim();
            if (!(propName.endsWith(LEVEL_SUFFIX)))
                continue;
            // The root level key and the two handler level keys also end in ".level" but name no
            // logger, so they are skipped.
            if (propName.equalsIgnoreCase(".level") ||
                    propName.equalsIgnoreCase(FILE_HANDLER + LEVEL_SUFFIX) ||
                    propName.equalsIgnoreCase(CONSOLE_HANDLER + LEVEL_SUFFIX))
                continue;

            // Drops the six characters of ".level", for example "com.mileren.kernel.level" becomes
            // logger name "com.mileren.kernel".
            String loggerName = propName.substring(0, propName.length() - 6);
            Logger existingLogger = lm.getLogger(loggerName);

            // A logger that any earlier code has already created keeps its own settings.
            if (existingLogger != null)
                // if the logger is already configured, skip
                continue;


            // Passing null as the default makes an unparsable value detectable, so that logger is
            // skipped rather than given an arbitrary level.
            Level level = getLevel(propName, null);
            if (level == null) {
                System.err.println("GSLogConfigLoader: Bad level value for logger: "
                        + propName);
                continue;
            }
            Logger logger = Logger.getLogger(loggerName);

            if (logger == null)
                continue;
            configuredLoggers.add(logger);
            logger.setLevel(level);
            if (fh != null)
                logger.addHandler(fh);
            if (ch != null)
                logger.addHandler(ch);
            // All configured loggers share the same two handler instances. Without this line each
            // record would also reach the root logger's handlers and could be printed twice.
            logger.setUseParentHandlers(false);
        }
    }

    private void loadHandlerNames() {
        handlerNames = parseHandlerList(HANDLERS_KEY);
    }

    /**
     * Returns null when the file handler cannot be created under either pattern. Any other failure
     * is caught below and returns the handler as far as it was set up. For example, an unknown
     * encoding makes setEncoding throw after the filter, formatter and level are already set, so
     * the handler keeps the default encoding.
     */
    private Handler createHandler(String handlerName) {
        Handler h = null;

        try {
            Filter filter = getFilter(handlerName + ".filter", null);
            String encoding = getString(handlerName + ".encoding", null);
            Formatter formatter;
            Level level;

            if (handlerName.equals(FILE_HANDLER)) {
                formatter = getFormatter(handlerName + ".formatter",
                        new XMLFormatter());
                level = getLevel(handlerName + ".level", Level.ALL);
                // FileHandler rejects a negative limit or a count below one, so bad values are
                // clamped instead: limit 0 means no size limit and count 1 means a single file.
                int limit = getInt(handlerName + ".limit", 0);
                if (limit < 0)
                    limit = 0;
                int count = getInt(handlerName + ".count", 1);
                if (count <= 0)
                    count = 1;
                boolean append = getBoolean(handlerName + ".append", false);
                // Only a pattern equal to "../logs/mileren%g_%u.log", ignoring case, is moved
                // under the home directory: the leading ".." is replaced, giving home +
                // "/logs/mileren%g_%u.log". Other patterns are used as given.
                String pattern = "../logs/" + LOG_PATTERN;
                String filePattern = getProperty(handlerName + ".pattern");
                if (!(JSpaceUtilities.isEmpty(filePattern, true)) && filePattern.equalsIgnoreCase(pattern))
                {
                    String homeDir = MileRenHome.getHomeDir();
                    filePattern = homeDir + filePattern.substring(2);
                    pattern = filePattern;
                }
                // With no pattern property filePattern is null, and creation fails into the fallback
                // below.
                ensureLogDirectory(filePattern);
                try {
                    h = new FileHandler(filePattern, limit, count, append);
                    if (DEBUG)
                        System.out.println("CONFIG: GSLogConfigLoader: logfile <"
                                + filePattern + "> was successfully created");
                } catch (Throwable e1) {
                    if (DEBUG) {
                        System.out
                                .println("WARNING: GSLogConfigLoader: Error occurred during FileHandler creation "
                                        + e1.toString());
                        e1.printStackTrace(System.err);
                    }
                    // The fallback writes mileren%g_%u.log relative to the working directory.
                    try {
                        // default file handler creation
                        h = new FileHandler(LOG_PATTERN, limit, count, append);
                        if (DEBUG)
                            System.out.println("CONFIG: GSLogConfigLoader: logfile <"
                                    + pattern + LOG_PATTERN
                                    + "> was successfully created");
                    } catch (Throwable e2) {
                        if (DEBUG) {
                            System.out
                                    .println("ERROR: GSLogConfigLoader: Cannot create logfile "
                                            + e1.toString());
                            e1.printStackTrace(System.err);
                        }
                        return null;
                    }
                }
            } else {
                formatter = getFormatter(handlerName + ".formatter",
                        new SimpleFormatter());
                level = getLevel(handlerName + LEVEL_SUFFIX, Level.INFO);
                h = new ConsoleHandler();
            }
            // These settings apply to both kinds of handler; a null filter means no filtering and
            // a null encoding keeps the platform default.
            h.setFilter(filter);
            h.setFormatter(formatter);
            h.setLevel(level);
            h.setEncoding(encoding);
        } catch (Throwable t) {
            if (DEBUG) {
                System.err
                        .println("GSLogConfigLoader: Error occurred during log handlers creation ");
                t.printStackTrace(System.err);
            }
        }
        return h;
    }

    /**
     * The directory is the text before the last '/'. For example, "/opt/x/logs/mileren%g_%u.log"
     * gives "/opt/x/logs". A pattern without '/' makes substring throw, and a null pattern throws
     * too; both are caught, and handler creation goes ahead without the directory.
     */
    private void ensureLogDirectory(String pattern) {
        String dir = null;
        try
        {
            dir = pattern.substring(0, pattern.lastIndexOf("/"));
            File gsDir = new File(dir);
            if (!gsDir.exists())
                gsDir.mkdirs();
        } catch (Throwable e) {
            if (DEBUG)
            {
                if (dir != null)
                    System.err.println("GSLogConfigLoader: Error occurred during logs directory creation: " + dir);
                else
                    System.err.println("GSLogConfigLoader: Error occurred during logs directory creation: " + pattern);
                e.printStackTrace(System.err);
            }
        }
    }

    private String getProperty(String key) {
        return properties.getProperty(key);
    }

    /**
     * Trims the value. An absent key returns the default untrimmed.
     */
    public String getString(String key, String defaultValue) {
        String s = getProperty(key);
        if (s == null)
            return defaultValue;
        return s.trim();
    }

    /**
     * A value that is not a decimal integer after trimming, such as "10k", gives the default.
     */
    public int getInt(String key, int defaultValue) {
        String v = getProperty(key);
        if (v == null)
            return defaultValue;
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception ex) {
        }
        return defaultValue;
    }

    /**
     * Accepts "true"/"1" and "false"/"0" in any case. The value is not trimmed, so one with
     * trailing spaces falls back to the default.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        String v = getProperty(key);
        if (v == null)
            return defaultValue;
        v = v.toLowerCase();
        if (v.equals("true") || v.equals("1"))
            return true;
        else if (v.equals("false") || v.equals("0"))
            return false;
        return defaultValue;
    }

    /**
     * Level.parse accepts level names such as "FINE" as well as integer values; anything else
     * yields the default.
     */
    public Level getLevel(String key, Level defaultValue) {
        String v = getProperty(key);
        if (v == null) {
            return defaultValue;
        }
        try {
            return Level.parse(v.trim());
        } catch (Exception ex) {
        }
        return defaultValue;
    }

    public Filter getFilter(String key, Filter defaultValue) {
        String v = null;
        try {
            v = getProperty(key);
            if (v == null) {
                return defaultValue;
            }
            // The named class must be a Filter with a public no-argument constructor. A missing
            // class, a failed construction or a failed cast all land in the catch, which returns
            // the default.
            Class cls = Thread.currentThread().getContextClassLoader().loadClass(v);
            return (Filter) cls.newInstance();
        } catch (Exception ex) {

        }
        if (DEBUG)
            System.err.println("Failed loading " + v
                    + " filter. Default filter will be used");

        return defaultValue;
    }

    public Formatter getFormatter(String key, Formatter defaultValue) {
        String v = null;

        try {
            v = getProperty(key);
            if (v == null) {
                return defaultValue;
            }

            Class cls = getContextClassLoader2().loadClass(v);

            Formatter ret = (Formatter) cls.newInstance();
            // Only an exact match of the class name gets the extra "<class>.format" property, and
            // that property may be absent, so setFormat can receive null.
            if (v.equals(SIMPLE_FORMATTER_CLASS)) {
                String formatStr = getProperty(v + ".format");
                GSSimpleFormatter simpleFormatter = (GSSimpleFormatter) ret;
                simpleFormatter.setFormat(formatStr);
            }

            return ret;
        } catch (Exception ex) {
        }
        if (DEBUG)
            System.err.println("Failed loading " + v + " formatter. Default formatter will be used");

        return defaultValue;
    }

    /**
     * Splits on commas and whitespace. For "a, b", the comma ends "a", the space then yields an
     * empty token that is skipped, and "b" follows, giving [a, b].
     */
    private Vector parseHandlerList(String key) {
        String v = getProperty(key);
        if (v == null)
            return null;
        v = v.trim();

        int next = 0;
        int l = v.length();
        Vector handlers = new Vector();

        while (next < l) {
            int i = next;
            while (next < l) {
                char c = v.charAt(next);
                if (Character.isWhitespace(c))
                    break;
                if (c == ',')
                    break;
                next++;
            }
            String name = v.substring(i, next);
            next++;
            name = name.trim();
            if (name.length() == 0)
                continue;
            handlers.add(name);
        }
        return handlers;
    }

    /**
     * Reads the context class loader inside doPrivileged, so under a security manager the check
     * runs against this class's permissions rather than its callers'.
     */
    public static ClassLoader getContextClassLoader2() {
        final Thread thread = Thread.currentThread();
        return (ClassLoader) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return thread.getContextClassLoader();
            }
        });
    }


}
