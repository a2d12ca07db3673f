/*
 * Resolves resource names to URLs and streams. getResourceURL holds the lookup order,
 * getResourceStream opens what it finds, and the schema and JMS finders build file names on top of
 * it. getClusterSchemas instead lists directories and jar entries to find schema names. A missing
 * or unreadable resource gives null or is skipped, and the problem is logged instead of thrown.
 */
package com.torvelio.kernel;

import com.torvelio.support.ClassLoaderUtil;
import com.torvelio.support.MileRenHome;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Finds configuration resources (schemas, config files) by name. A name is looked up, in this
 * order: as a file path (absolute, or relative to the working directory); as a path under the
 * home directory (MileRenHome.getHomeDir()), so files there override the defaults; on the class
 * path (the thread's context class loader, then this class's loader).
 */
public class ResourceLoader
{
    /**
     * Shared by all the static methods; failures are logged at FINE or WARNING and never
     * propagated.
     */
    private static final Logger logger = Logger.getLogger("com.mileren.kernel");

    private static final String SCHEMAS_PATH = "config/schemas/";
    private static final String CONTAINER_SCHEMA_SUFFIX = "-container-schema.xml";
    private static final String CLUSTER_SCHEMA_SUFFIX = "-cluster-schema.xml";
    private static final String JMS_CONFIG_PATH = "config/jms/";
    private static final String JMS_CONFIG_DEFAULT = "jms-config.xml";

    private ResourceLoader()
    {
    }

    /**
     * @return the URL of the named resource, or null if there is none
     */
    public static URL getResourceURL(String name)
    {
        if (name == null)
            return null;
        try
        {
            File file = new File(name);
            // isFile ignores directories here, while the home-directory check below uses exists,
            // so a directory under the home directory can be returned.
            if (file.isFile())
                return file.toURI().toURL();

            file = new File(MileRenHome.getHomeDir(), name);
            if (file.exists())
                return file.toURI().toURL();
        }
        catch (MalformedURLException e)
        {
            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, "Bad resource file name: " + name, e);
        }

        // Class loader names use '/' and no leading slash, so "\config\a.xml" and "/config/a.xml"
        // both become "config/a.xml".
        String classPathName = name.replace('\\', '/');
        while (classPathName.startsWith("/"))
            classPathName = classPathName.substring(1);

        URL url = null;
        ClassLoader contextLoader = ClassLoaderUtil.getContextClassLoader();
        if (contextLoader != null)
            url = contextLoader.getResource(classPathName);
        if (url == null)
        {
            ClassLoader ownLoader = ResourceLoader.class.getClassLoader();
            // A null class loader means the bootstrap loader, so the system class loader is asked
            // instead.
            url = ownLoader != null ? ownLoader.getResource(classPathName)
                                    : ClassLoader.getSystemResource(classPathName);
        }
        return url;
    }

    /**
     * @return a stream of the named resource, or null if there is none
     */
    public static InputStream getResourceStream(String name)
    {
        URL url = getResourceURL(name);
        if (url == null)
            return null;
        try
        {
            // The caller owns the returned stream and must close it.
            return url.openStream();
        }
        catch (IOException e)
        {
            if (logger.isLoggable(Level.WARNING))
                logger.log(Level.WARNING, "Failed to open resource " + url, e);
            return null;
        }
    }

    /**
     * @param containerSchemaName name of the schema (e.g. "default")
     * @return a stream of config/schemas/&lt;name&gt;-container-schema.xml, or null
     */
    public static InputStream findContainerSchema(String containerSchemaName)
    {
        // For "default" the name is "config/schemas/default-container-schema.xml", which then
        // follows the usual lookup order.
        return getResourceStream(SCHEMAS_PATH + containerSchemaName + CONTAINER_SCHEMA_SUFFIX);
    }

    /**
     * @param fileName the JMS configuration file, or null for config/jms/jms-config.xml
     * @return a stream of the file (looked up as given, then under config/jms/), or null
     */
    public static InputStream findJMSConfig(String fileName)
    {
        if (fileName == null)
            return getResourceStream(JMS_CONFIG_PATH + JMS_CONFIG_DEFAULT);
        InputStream in = getResourceStream(fileName);
        // A name that is not found as given is retried under config/jms/, so "my.xml" falls back
        // to "config/jms/my.xml".
        if (in == null)
            in = getResourceStream(JMS_CONFIG_PATH + fileName);
        return in;
    }

    /**
     * @param fileName a properties file
     * @return the properties it holds, or null if the file is not found or cannot be read
     */
    public static Properties findCustomPropertiesObj(String fileName)
    {
        InputStream in = getResourceStream(fileName);
        if (in == null)
            return null;
        try
        {
            Properties props = new Properties();
            // Properties.load reads ISO 8859-1 text with escapes; a read failure gives null
            // instead of partial properties.
            props.load(in);
            return props;
        }
        catch (IOException e)
        {
            if (logger.isLoggable(Level.WARNING))
                logger.log(Level.WARNING, "Failed to read properties file " + fileName, e);
            return null;
        }
        finally
        {
            try
            {
                // The stream is closed on success and on failure, because this method opened it.
                in.close();
            }
            catch (IOException e)
            {
                // nothing to do
            }
        }
    }

    /**
     * @return the names of the cluster schemas (files config/schemas/&lt;name&gt;-cluster-schema.xml
     *         under the home directory and on the class path), sorted
     */
    public static String[] getClusterSchemas()
    {
        // The sorted set keeps names in order and removes duplicates when a schema exists both
        // under the home directory and on the class path.
        TreeSet names = new TreeSet();
        addSchemaNames(new File(MileRenHome.getHomeDir(), SCHEMAS_PATH), names);

        try
        {
            ClassLoader loader = ClassLoaderUtil.getContextClassLoader();
            if (loader == null)
                loader = ResourceLoader.class.getClassLoader();
            // Every class path root that has the schemas directory contributes one URL, so both
            // directories and jars can show up.
            Enumeration dirs = loader.getResources(SCHEMAS_PATH);
            while (dirs.hasMoreElements())
            {
                URL dir = (URL) dirs.nextElement();
                if ("file".equalsIgnoreCase(dir.getProtocol()))
                    addSchemaNames(new File(dir.toURI()), names);
                else if ("jar".equalsIgnoreCase(dir.getProtocol()))
                {
                    URLConnection con = dir.openConnection();
                    if (con instanceof JarURLConnection)
                    {
                        JarFile jar = ((JarURLConnection) con).getJarFile();
                        for (Enumeration e = jar.entries(); e.hasMoreElements();)
                        {
                            String entry = ((JarEntry) e.nextElement()).getName();
                            // Only entries directly in the schemas directory count;
                            // "config/schemas/sub/x-cluster-schema.xml" is skipped because a '/'
                            // follows the prefix.
                            if (entry.startsWith(SCHEMAS_PATH) && entry.indexOf('/', SCHEMAS_PATH.length()) < 0)
                                addSchemaName(entry.substring(SCHEMAS_PATH.length()), names);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure stops the class path scan, but the names collected so far are still
            // returned.
            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, "Failed to list the cluster schemas on the class path", e);
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    private static void addSchemaNames(File dir, TreeSet names)
    {
        String[] files = dir.list();
        // list returns null when the path is not a directory or cannot be read, so a missing home
        // schema directory just adds nothing.
        if (files == null)
            return;
        for (int i = 0; i < files.length; i++)
            addSchemaName(files[i], names);
    }

    private static void addSchemaName(String fileName, TreeSet names)
    {
        // The length check drops a file named only "-cluster-schema.xml";
        // "partitioned-cluster-schema.xml" yields "partitioned".
        if (fileName.endsWith(CLUSTER_SCHEMA_SUFFIX) && fileName.length() > CLUSTER_SCHEMA_SUFFIX.length())
            names.add(fileName.substring(0, fileName.length() - CLUSTER_SCHEMA_SUFFIX.length()));
    }
}
