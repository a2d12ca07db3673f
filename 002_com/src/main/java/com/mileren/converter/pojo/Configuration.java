/*
 * Collects POJO mapping descriptions parsed from *.gs.xml documents into one
 * name-to-POJODescription map. Each add method, whether it reads a file, URL, classpath resource,
 * class name, jar or directory tree, ends up passing an InputStream to add, which has the GSBinder
 * bind the document against a Mappings built from that map. getPOJODescription instead parses one
 * class's document into a list and picks the matching entry. A stream handed to addInputStream or
 * getPOJODescriptionList is closed by that method whether parsing succeeds or fails.
 */
package com.mileren.converter.pojo;

import com.mileren.converter.ConversionException;
import com.mileren.converter.ConverterTracer;
import com.torvelio.kernel.ResourceLoader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.zip.ZipEntry;

public class Configuration implements Serializable {

    /**
     * Binds each document against a Mappings built over externalEntryMap, the map that
     * ConverterHelper later reads descriptions from.
     */
    private GSBinder gsBinder;

    // MapHolders keyed by class loader: the wrapped Map and a boolean value - true if gs.xml files were added
    private Map<Object, MapHolder> classLoaderMapHolders;

    /**
     * Looked up in ConverterHelper by class names taken from refClasses; getExternalEntryMap
     * returns this same map, so changes callers make to its descriptions stay here.
     */
    private Map<String, POJODescription> externalEntryMap;

    public Configuration() {
        reset();
    }

    /**
     * Starts over with a new binder and an empty description map; classLoaderMapHolders is not
     * touched.
     */
    protected void reset() {
        gsBinder = new GSBinder();
        externalEntryMap = new HashMap<String, POJODescription>();
    }

    public Configuration addFile(File xmlFile) throws ConversionException {

        if (ConverterTracer.getLogger().isLoggable(Level.FINE)) {
            ConverterTracer.getLogger().log(Level.FINE, "Reading mappings from file:{0} ",
                    xmlFile.getPath());
        }

        try {
            // The FileInputStream is closed by addInputStream; any failure, including a missing
            // file, is rewrapped with the file path.
            addInputStream(new FileInputStream(xmlFile));
        } catch (Exception e) {
            throw new ConversionException(
                    "Could not read mapping document from file: " + xmlFile.getPath(), e);
        }

        return this;
    }

    public Configuration addXML(String xml) throws ConversionException {

        if (ConverterTracer.getLogger().isLoggable(Level.FINE)) {
            ConverterTracer.getLogger().log(Level.FINE, "Mapping XML:{0}", xml);
        }

        try {
            // getBytes encodes with the platform default charset; a ByteArrayInputStream needs no
            // closing, so add is called directly rather than addInputStream.
            ByteArrayInputStream xmlInputStreamByte = new ByteArrayInputStream(xml.getBytes());
            add(xmlInputStreamByte);

        } catch (Exception e) {
            throw new ConversionException("Could not parse the mapping document in the XML string",
                    e);
        }
        return this;
    }

    public Configuration addURL(URL url) throws ConversionException {

        if (ConverterTracer.getLogger().isLoggable(Level.FINE)) {
            ConverterTracer.getLogger()
                    .log(Level.FINE, "Reading mapping document from URL: {0}", url);
        }

        try {
            // The stream opened from the URL is closed by addInputStream, and any failure is
            // rewrapped with the URL.
            addInputStream(url.openStream());
        } catch (Exception e) {
            throw new ConversionException(
                    "Could not read the mapping document from the URL: " + url, e);
        }
        return this;
    }

    public Mappings createMappings() {
        // Each call builds a new Mappings from the current externalEntryMap.
        return new Mappings(getExternalEntryMap());
    }

    public Configuration addResource(String path) throws ConversionException {

        if (ConverterTracer.getLogger().isLoggable(Level.FINE)) {
            ConverterTracer.getLogger().log(Level.FINE, "Reading mappings from resource: {0}", path);
        }

        InputStream rsrc = ResourceLoader.getResourceStream(path);
        // A null stream means the resource was not found, and this is reported before any parsing
        // is attempted.
        if (rsrc == null)
            throw new ConversionException("Resource: " + path + " not found");
        try {
            return addInputStream(rsrc);
        } catch (ConversionException me) {
            // Parse errors already wrapped by addInputStream are wrapped once more so the message
            // names the resource path.
            throw new ConversionException(
                    "Could not read the mapping document from resource: " + path, me);
        }
    }

    public Configuration addClass(Class persistentClass) throws ConversionException {
        return addClass(persistentClass.getName());
    }

    public Configuration addClass(String persistentClass) throws ConversionException {
        // Maps a class name to its classpath document; for example, com.acme.Order becomes
        // /com/acme/Order.gs.xml.
        String fileName = "/" + persistentClass.replace('.', '/') + ".gs.xml";
        if (ConverterTracer.getLogger().isLoggable(Level.FINE)) {
            ConverterTracer.getLogger().log(Level.FINE, "Reading mappings from resource: {0}",
                    fileName);
        }
        InputStream rsrc = ResourceLoader.getResourceStream(fileName);
        if (rsrc == null)
            throw new ConversionException("Resource: " + fileName + " not found");
        try {
            return addInputStream(rsrc);
        } catch (ConversionException me) {
            throw new ConversionException(
                    "Could not read the mapping documents from resource: " + fileName, me);
        }
    }

    public POJODescription getPOJODescription(String persistentClass) throws ConversionException {
        String fileName = "/" + persistentClass.replace('.', '/') + ".gs.xml";
        if (ConverterTracer.getLogger().isLoggable(Level.FINE)) {
            ConverterTracer.getLogger().log(Level.FINE, "Reading mappings from resource: {0}",
                    fileName);
        }
        InputStream rsrc = ResourceLoader.getResourceStream(fileName);
        if (rsrc == null)
            throw new ConversionException("Resource: " + fileName + " not found");
        try {
            // The document may describe several classes; only the entry whose name equals
            // persistentClass is returned, and null if none matches.
            List<POJODescription> pojoList = getPOJODescriptionList(rsrc);
            for (POJODescription pojoDesc : pojoList) {
                if (pojoDesc.name != null && pojoDesc.name.equals(persistentClass))
                    return pojoDesc;
            }
            return null;
        } catch (ConversionException me) {
            throw new ConversionException(
                    "Could not read the mapping documents from resource: " + fileName, me);
        }
    }

    /**
     * The finally block closes the stream in every case; a close failure is only logged at
     * WARNING, so an exception from add still propagates unchanged in cause.
     */
    public Configuration addInputStream(InputStream xmlInputStream) throws ConversionException {
        try {
            add(xmlInputStream);
        } catch (Exception e) {
            throw new ConversionException("Could not parse the mapping document in input stream", e);
        } finally {
            try {
                xmlInputStream.close();
            } catch (IOException ioe) {
                if (ConverterTracer.getLogger().isLoggable(Level.WARNING)) {
                    ConverterTracer.getLogger().log(Level.WARNING, "Could not close input stream",
                            ioe);

                }
            }
        }
        return this;
    }

    /**
     * Parses with getRoot and returns the resulting description list; the stream is closed the
     * same way as in addInputStream.
     */
    public List<POJODescription> getPOJODescriptionList(InputStream xmlInputStream)
            throws ConversionException {
        try {
            return gsBinder.getRoot(xmlInputStream, createMappings());
        } catch (Exception e) {
            throw new ConversionException("Could not parse the mapping document in input stream", e);
        } finally {
            try {
                xmlInputStream.close();
            } catch (IOException ioe) {
                if (ConverterTracer.getLogger().isLoggable(Level.WARNING)) {
                    ConverterTracer.getLogger().log(Level.WARNING, "Could not close input stream",
                            ioe);

                }
            }
        }
    }

    public Configuration addJar(File jar) throws ConversionException {

        if (ConverterTracer.getLogger().isLoggable(Level.FINE)) {
            ConverterTracer.getLogger().log(Level.FINE,
                    "Searching for mapping documents in jar: {0}", jar.getName());
        }
        JarFile jarFile = null;
        try {
            // Opening the jar is wrapped on its own so that an unreadable jar gets its own
            // message, and jarFile stays null for the finally block.
            try {
                jarFile = new JarFile(jar);
            } catch (IOException ioe) {
                throw new ConversionException(
                        "Could not read the mapping documents from jar: " + jar.getName(), ioe);

            }
            java.util.Enumeration jarEntries = jarFile.entries();
            while (jarEntries.hasMoreElements()) {
                ZipEntry ze = (ZipEntry) jarEntries.nextElement();
                // Only entries ending in .gs.xml are read; the first one that fails stops the scan
                // and throws, so later entries are not added while earlier ones stay added.
                if (ze.getName().endsWith(".gs.xml")) {
                    ConverterTracer.getLogger().log(Level.FINE,
                            "Found the mapping document in jar: {0}", ze.getName());
                    try {
                        addInputStream(jarFile.getInputStream(ze));
                    } catch (Exception e) {
                        throw new ConversionException(
                                "Could not read the mapping documents from jar: " + jar.getName(), e);
                    }
                }
            }
        } finally {
            try {
                // jarFile is null when opening failed, so there is nothing to close.
                if (jarFile != null)
                    jarFile.close();
            } catch (IOException ioe) {
                ConverterTracer.getLogger().log(Level.WARNING, "could not close jar ", ioe);
            }
        }

        return this;
    }

    /**
     * Walks the tree depth first, recursing into subdirectories; unlike addJar, a .gs.xml file
     * that fails is logged at SEVERE and skipped so the remaining files still load.
     */
    public Configuration addDirectory(File dir) throws ConversionException {
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                addDirectory(files[i]);
            } else if (files[i].getName().endsWith(".gs.xml")) {
                try {
                    addFile(files[i]);
                } catch (Exception ex) {
                    if (ConverterTracer.getLogger().isLoggable(Level.SEVERE))
                        ConverterTracer.getLogger().log(Level.SEVERE,
                                "Failed to parse gs.xml file name " + files[i], ex);
                }
            }
        }
        return this;
    }

    /**
     * Failures are logged at SEVERE here and then rethrown, so callers such as addInputStream wrap
     * them a second time.
     */
    protected void add(InputStream is) throws ConversionException {
        try {
            gsBinder.bindRoot(is, createMappings());
        } catch (Exception e) {
            if (ConverterTracer.getLogger().isLoggable(Level.SEVERE))
                ConverterTracer.getLogger().log(Level.SEVERE, "Failed to parse input stream ", e);
            throw new ConversionException("Failed to parse input stream", e);
        }
    }

    public Map<String, POJODescription> getExternalEntryMap() {
        return externalEntryMap;
    }

    /**
     * Inner class, so each holder is bound to its enclosing Configuration; the flag starts false
     * and the map is whatever the constructor is given.
     */
    public class MapHolder {

        boolean isLoadedXmlFiles = false;
        Map<String, POJODescription> externalEntryMap = null;

        public MapHolder(Map<String, POJODescription> map) {
            externalEntryMap = map;
        }
    }


    public Map<Object, MapHolder> getClassLoaderMapHolders() {
        return classLoaderMapHolders;
    }
}
