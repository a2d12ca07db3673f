/*
 * Loads *.gs.xml mapping documents into a Configuration from classpath resources, jar files and
 * directory trees, then completes each POJODescription with the data of the classes it references.
 * The three setters resolve their locations and store them, and afterPropertiesSet feeds streams,
 * jars and directories to the Configuration in that order before post-processing every description
 * in the shared map. When isInvokePropSet is true, each setter runs afterPropertiesSet at once and
 * the processed locations are cleared. Otherwise the caller must call afterPropertiesSet after
 * setting locations.
 */
package com.mileren.converter.pojo;

import com.mileren.annotation.pojo.SpaceClass;
import com.mileren.converter.ConversionException;
import com.mileren.converter.ConverterTracer;
import com.torvelio.kernel.ResourceLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import java.beans.PropertyDescriptor;
import org.apache.commons.beanutils.PropertyUtils;

public class ConverterHelper {

    /**
     * Streams opened by setMappingResources; they are consumed and closed when afterPropertiesSet
     * passes them to Configuration.addInputStream.
     */
    private InputStream[] mappingLocations;

    private File[] mappingDirectoryLocations;

    private File[] mappingJarLocations;

    protected Configuration configuration;

    /**
     * When true, each setter processes its locations immediately instead of waiting for an
     * explicit afterPropertiesSet call.
     */
    private boolean isInvokePropSet = false;

    public ConverterHelper() {
        configuration = newConfiguration();
    }


    public ConverterHelper(boolean isInvokePropSet) {
        this.isInvokePropSet = isInvokePropSet;
        configuration = newConfiguration();
    }


    public void setMappingResources(String[] mappingResources) throws IOException {
        mappingLocations = new InputStream[mappingResources.length];
        for (int i = 0; i < mappingResources.length; i++) {
            // Each name is trimmed and opened right away, so a missing resource fails here with
            // FileNotFoundException before anything is parsed.
            mappingLocations[i] = getInputStream(mappingResources[i].trim());
        }
        if (isInvokePropSet) {
            try {
                afterPropertiesSet();
            } catch (Exception e) {
                // ConversionException is unchecked, since fillNext throws it without declaring it;
                // it passes through unchanged, and other failures are wrapped.
                if (e instanceof ConversionException)
                    throw (ConversionException) e;
                throw new ConversionException("Failed to invoke the afterPropertiesSet() method", e);
            }
        }
    }

    public void setMappingJarLocations(String[] mappingJarLocations) throws
            FileNotFoundException,
            IOException {
        this.mappingJarLocations = new File[mappingJarLocations.length];
        for (int i = 0; i < mappingJarLocations.length; i++) {
            // Each location is trimmed, resolved to a URL through ResourceLoader and turned into a
            // File, so the jar must be reachable as a resource.
            this.mappingJarLocations[i] = getFile(getURL(mappingJarLocations[i].trim()));
        }
        if (isInvokePropSet) {
            try {
                afterPropertiesSet();
            } catch (Exception e) {
                if (e instanceof ConversionException)
                    throw (ConversionException) e;
                throw new ConversionException("Failed to invoke afterPropertiesSet() method", e);
            }
        }
    }

    public void setMappingDirectoryLocations(String[] mappingDirectoryLocations) throws
            FileNotFoundException,
            IOException {
        this.mappingDirectoryLocations = new File[mappingDirectoryLocations.length];
        for (int i = 0; i < mappingDirectoryLocations.length; i++) {
            // Resolved the same way as jar locations; whether each one is a directory is checked
            // only in afterPropertiesSet.
            this.mappingDirectoryLocations[i] = getFile(
                    getURL(mappingDirectoryLocations[i].trim()));
        }
        if (isInvokePropSet) {
            try {
                afterPropertiesSet();
            } catch (Exception e) {
                if (e instanceof ConversionException)
                    throw (ConversionException) e;
                throw new ConversionException("Failed to invoke afterPropertiesSet() method", e);
            }
        }
    }

    public static File getFile(URL resourceUrl) throws FileNotFoundException {
        // Decodes URL escapes in the path, so a URL file part such as /opt/my%20maps becomes the
        // File /opt/my maps.
        return new File(URLDecoder.decode(resourceUrl.getFile()));
    }


    public URL getURL(String path) throws IOException {
        URL url = null;

        {
            // Resolution goes through ResourceLoader only; unlike getInputStream, there is no
            // context class loader fallback.
            url = ResourceLoader.getResourceURL(path);
            if (ConverterTracer.getLogger().isLoggable(Level.FINE))
                ConverterTracer.getLogger().log(Level.FINE, "*.gs.xml files are loaded from : {0}",
                        url);
        }

        // Check URL.
        if (url == null) {
            throw (new FileNotFoundException(
                    path + " cannot be resolved to URL because it does not exist"));
        }

        return url;
    }


    public InputStream getInputStream(String path) throws IOException {
        InputStream is = null;

        is = ResourceLoader.getResourceStream(path);

        // fall back to the context class loader
        if (is == null) {
            // Only if this second lookup also returns null is FileNotFoundException thrown.
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            is = cl.getResourceAsStream(path);
        }

        // Check stream.
        if (is == null) {
            throw (new FileNotFoundException(
                    path + " cannot be opened because it does not exist"));
        }
        return is;
    }

    public void afterPropertiesSet() throws Exception {


        // Recreated only when it has been left null; otherwise documents from repeated calls
        // accumulate in the same Configuration.
        if (configuration == null) {

            configuration = newConfiguration();
        }

        try {
            if (mappingLocations != null) {
                for (int i = 0; i < mappingLocations.length; i++)
                    configuration.addInputStream(mappingLocations[i]);
                // Clearing processed locations keeps the next setter-triggered run from adding the
                // same documents again.
                if (isInvokePropSet)
                    mappingLocations = null;
            }

            if (mappingJarLocations != null) {
                for (int i = 0; i < mappingJarLocations.length; i++) {
                    File file = mappingJarLocations[i];
                    configuration.addJar(file);
                }

                if (isInvokePropSet)
                    mappingJarLocations = null;
            }

            if (mappingDirectoryLocations != null) {
                for (int i = 0; i < mappingDirectoryLocations.length; i++) {
                    File file = mappingDirectoryLocations[i];
                    if (file != null) {
                        // A location that resolves to a plain file is rejected, and null entries
                        // are skipped; the IllegalArgumentException is wrapped into
                        // ConversionException by the catch below.
                        if (!file.isDirectory()) {
                            throw new IllegalArgumentException(
                                    "Mapping directory location [" + mappingDirectoryLocations[i] +
                                            "] does not denote a directory");
                        }

                        configuration.addDirectory(file);
                    }
                }

                if (isInvokePropSet)
                    mappingDirectoryLocations = null;
            }
            // Runs over a copy of the map's values, so the list can be drained without touching
            // the map while the descriptions themselves are changed in place.
            updatePojoDescriptorsWithSubPojodescriptors(
                    new ArrayList<POJODescription>(configuration.getExternalEntryMap().values()),
                    configuration.getExternalEntryMap());

            if (ConverterTracer.getLogger().isLoggable(Level.FINEST))
                ConverterTracer.getLogger().log(Level.FINEST,
                        "The *.gs.xml mapping file structure: {0} ",
                        configuration.getExternalEntryMap().values());

            if (ConverterTracer.getLogger().isLoggable(Level.FINE) &&
                    configuration.getExternalEntryMap().values().isEmpty())
                ConverterTracer.getLogger().log(Level.FINE,
                        " No *.gs.xml files were found under config/mapping folder.");
        } catch (Exception ex) {
            // ConversionException passes through unchanged; any other exception is wrapped once.
            if (ex instanceof ConversionException)
                throw ex;
            throw new ConversionException(ex);
        }
    }

    /**
     * Names of descriptions already merged with their referenced classes during one run of
     * updatePojoDescriptorsWithSubPojodescriptors; shared with fillNext and cleared at the end of
     * each run.
     */
    private HashMap<String, String> filledDescriptionNames = new HashMap<String, String>();

    private void updatePojoDescriptorsWithSubPojodescriptors(
            List<POJODescription> pojoDescriptionList, Map<String, POJODescription> externalEntryList) {

        for (Iterator<POJODescription> iter = pojoDescriptionList.iterator();
             iter.hasNext(); ) {
            POJODescription pojoDescription = iter.next();
            try {
                // A description already filled while a subclass was processed is not filled twice;
                // a failure in fillNext or postProcess is logged, and the loop moves on.
                if (filledDescriptionNames.get(pojoDescription.name) == null)
                    fillNext(pojoDescription, pojoDescriptionList, externalEntryList);
                pojoDescription.postProcess();
            } catch (Exception e) {
                if (ConverterTracer.getLogger().isLoggable(Level.SEVERE))
                    ConverterTracer.getLogger().log(Level.SEVERE,
                            "PojoDescription.postProcess() method of " + pojoDescription.name +
                                    " failed.",
                            e);

            }
            // Marked and removed even after a failure, so a failed description is not retried in
            // this run.
            filledDescriptionNames.put(pojoDescription.name, pojoDescription.name);
            iter.remove();
        }
        filledDescriptionNames.clear();
    }


    protected void fillNext(POJODescription pojoDescription, List<POJODescription> pojoDescriptionList,
                            Map<String, POJODescription> externalEntryList) {

        // For IMPLICIT inclusion, fields also come from the class's bean properties; the getter
        // must be declared on the class itself, so inherited properties are left to the referenced
        // class's description.
        if (pojoDescription.getFieldInclusion() == SpaceClass.IncludeProperties.IMPLICIT) {
            Class pojoClass = null;
            try {
                pojoClass = Thread.currentThread().getContextClassLoader().loadClass(pojoDescription.name);
            } catch (ClassNotFoundException e) {
                throw new ConversionException("Failed to load class [" + pojoDescription.name + "]", e);
            }
            PropertyDescriptor[] propertyDescriptors = PropertyUtils.getPropertyDescriptors(pojoClass);
            for (int aa = 0; aa < propertyDescriptors.length; aa++) {
                if (propertyDescriptors[aa].getReadMethod() != null
                        && propertyDescriptors[aa].getReadMethod().getDeclaringClass() == pojoClass) {
                    // Names the mapping already lists are skipped, so no field appears twice.
                    if (!pojoDescription.getFieldNames().contains(propertyDescriptors[aa].getName())) {
                        pojoDescription.getFieldNames().add(propertyDescriptors[aa].getName());
                    }
                }

            }
        }

        // sort field names
        Collections.sort(pojoDescription.fieldNames, new Comparator<String>() {
            @Override
            public int compare(String f1, String f2) {
                // Uses plain String order, which is case-sensitive; for example, Zeta sorts before
                // alpha.
                return f1.compareTo(f2);
            }
        });

        // Iterates a copy because unionPojoDescription changes refClasses; classes appended by a
        // merge are not visited in this loop.
        List<String> refClasses = new ArrayList<String>(pojoDescription.getRefClasses());
        for (Iterator<String> iter2 = refClasses.iterator(); iter2.hasNext(); ) {
            String superClass = iter2.next();
            POJODescription pojoDescriptionRef = externalEntryList.get(superClass);
            if (pojoDescriptionRef != null) {
                // The referenced description is filled first, so its own ancestors are already
                // merged into it when it is unioned here.
                if (filledDescriptionNames.get(pojoDescriptionRef.name) == null)
                    fillNext(pojoDescriptionRef, pojoDescriptionList, externalEntryList);

                // Ancestor fields end up first: a child listing [b, d, a] is sorted to [a, b, d],
                // and merging a parent [a, c] gives [a, c, b, d].
                unionPojoDescription(pojoDescription, pojoDescriptionRef);
                filledDescriptionNames.put(pojoDescriptionRef.name, pojoDescriptionRef.name);

            } else {
                if (ConverterTracer.getLogger().isLoggable(Level.INFO))
                    ConverterTracer.getLogger()
                            .log(Level.INFO, "The class name {0} has no declared gs xml file",
                                    superClass);
            }
        }
    }

    protected void unionPojoDescription(POJODescription pojoDescription,
                                        POJODescription pojoDescriptionRef) {

        // Removing and then inserting at index 0 puts the parent's fields first, in the parent's
        // order, with no duplicates.
        pojoDescription.fieldNames.removeAll(pojoDescriptionRef.fieldNames);
        pojoDescription.fieldNames.addAll(0, pojoDescriptionRef.fieldNames);


        // Primary keys and their auto-generation entries are inherited only when the child
        // declares none.
        if (pojoDescription.fieldPks.isEmpty()) {
            pojoDescription.fieldAutoPkGen.addAll(pojoDescriptionRef.fieldAutoPkGen);
            pojoDescription.fieldPks.addAll(pojoDescriptionRef.fieldPks);
        }

        // Parent indexes are added when the child has none, or when getIndexingMode() is true, in
        // which case both sets are combined.
        if (pojoDescription.fieldIndexs.isEmpty() || pojoDescription.getIndexingMode()) {
            pojoDescription.fieldIndexs.addAll(pojoDescriptionRef.fieldIndexs);
        }

        // Parent entries are copied first and the child's are laid over them, so child values win;
        // a parent {x:-1, y:0} with a child {x:5} leaves the child with {x:5, y:0}.
        Map<String, String> defaultNullValue =
                new HashMap<String, String>(pojoDescriptionRef.defaultStringNullValueFields);
        defaultNullValue.putAll(pojoDescription.defaultStringNullValueFields);
        pojoDescription.defaultStringNullValueFields.putAll(defaultNullValue);

        Map<String, Integer> serializationTypeFields =
                new HashMap<String, Integer>(pojoDescriptionRef.serializationTypeFields);
        serializationTypeFields.putAll(pojoDescription.serializationTypeFields);
        pojoDescription.serializationTypeFields.putAll(serializationTypeFields);

        // Each remove-then-add pair adds the parent's entries to the child's collection without
        // repeating shared ones.
        pojoDescription.refClasses.removeAll(pojoDescriptionRef.refClasses);
        pojoDescription.refClasses.addAll(pojoDescriptionRef.refClasses);

        pojoDescription.hashBasedKey.removeAll(pojoDescriptionRef.hashBasedKey);
        pojoDescription.hashBasedKey.addAll(pojoDescriptionRef.hashBasedKey);

        pojoDescription.versioned.removeAll(pojoDescriptionRef.versioned);
        pojoDescription.versioned.addAll(pojoDescriptionRef.versioned);

        pojoDescription.persist.removeAll(pojoDescriptionRef.persist);
        pojoDescription.persist.addAll(pojoDescriptionRef.persist);

        pojoDescription.routing.removeAll(pojoDescriptionRef.routing);
        pojoDescription.routing.addAll(pojoDescriptionRef.routing);

        pojoDescription.exclude.removeAll(pojoDescriptionRef.exclude);
        pojoDescription.exclude.addAll(pojoDescriptionRef.exclude);

        pojoDescription.lazyDeserialization.removeAll(pojoDescriptionRef.lazyDeserialization);
        pojoDescription.lazyDeserialization.addAll(pojoDescriptionRef.lazyDeserialization);

        pojoDescription.payload.removeAll(pojoDescriptionRef.payload);
        pojoDescription.payload.addAll(pojoDescriptionRef.payload);

        pojoDescription.isValidPOJODescription();
    }

    /**
     * Factory hook used by both constructors and afterPropertiesSet; a subclass can return its own
     * Configuration type.
     */
    protected Configuration newConfiguration() {
        return new Configuration();
    }


    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Returns the Configuration's own map, so descriptions read through it reflect every merge
     * done by afterPropertiesSet.
     */
    protected Map<String, POJODescription> getPOJODescriptorsMap() {
        return configuration.getExternalEntryMap();
    }

}
