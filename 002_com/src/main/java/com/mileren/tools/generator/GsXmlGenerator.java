package com.mileren.tools.generator;

import com.mileren.converter.pojo.IGSXMLContstant;
import com.torvelio.support.ClassLoaderUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import java.beans.PropertyDescriptor;
import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.metadata.ClassMetadata;

/**
 * Writes one "<class>.gs.xml" file from the gs.xml template for the bean and for each of its
 * superclasses. In Hibernate mode it does this for every mapped entity.
 */
public class GsXmlGenerator extends AbstractGenerator implements IGSXMLContstant, GSGeneratorFinals {

    private Map<String, String> primaryKeyFields = new HashMap<String, String>();
    /**
     * Kept across handleSinglePojo calls, so a superclass shared by several Hibernate entities
     * gets a file only once.
     */
    private List<String> alreadyHandleClasses = new ArrayList<String>();
    private static final Logger _logger = Logger.getLogger("com.mileren.pojo");


    /**
     * Fixed name. setTemplateFileName has no effect on this class.
     */
    public String getTemplateFileName() {
        return "gs.xml";
    }


    /**
     * validate that all input are valid
     *
     * @param argument The arguments that received
     */
    private void validate(Map argument) throws GeneratorEngineException {
        String className = arguments.get(BEAN_NAME);
        boolean isHibernate = Boolean.parseBoolean(arguments.get(IS_HIBERNATE));

        // A missing value or anything but "true" means single-bean mode, which requires -beanName.
        if (isHibernate == false && className == null) {
            throw new GeneratorEngineException("isHibernate is false and there is no class name to generate!.");
        }

        String outputDir = arguments.get(OUTPUT_DIR);
        if (outputDir == null) {
            outputDir = ".";
        }
        // A missing directory becomes "./" and "out" becomes "out/". The file name is built by
        // plain concatenation, so the slash is needed.
        if (!outputDir.endsWith("/")) {
            outputDir = outputDir + "/";
            arguments.put(OUTPUT_DIR, outputDir);
        }
    }


    protected void parseVelocityArguments(String[] args) throws GeneratorEngineException {
        try {
            // validate the class name and the isHibernate argument
            validate(arguments);
            boolean isHibernate = Boolean.parseBoolean(arguments.get(IS_HIBERNATE));
            if (isHibernate == false) {
                handleSinglePojo();
            } else {//Hibernate
                handleHibernatePojo();
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new GeneratorEngineException(e);
        }


    }

    /**
     * Entry for all generator parameter
     */
    private void setGeneralVelocityParameters() {

        // Set again because fullClean replaces the context, which drops the value added in init.
        vEngine.addStringParameter(CURR_DATE_PARAM, new Date().toString());
        vEngine.addParameter(APPLICATION_TYPE, arguments.get(APPLICATION_TYPE));
        vEngine.addParameter(IS_FIFO, arguments.get(IS_FIFO));
        vEngine.addParameter(IS_PERSISTENT, arguments.get(IS_PERSISTENT));
        vEngine.addParameter(IS_REPLICATABLE, arguments.get(IS_REPLICATABLE));
        vEngine.addParameter(INDEX_LEVEL, arguments.get(INDEX_LEVEL));

    }

    private void handleHibernatePojo() throws Exception {
        Configuration cfg = null;
        String config = arguments.get(HIBERNATE_CONFIG_FILE);
        if (_logger.isLoggable(Level.FINE))
            _logger.fine("The hibernate configuration file : " + config);
        //configure hibernate
        if (config != null) {
            // configure() with no argument uses Hibernate's default hibernate.cfg.xml resource.
            cfg = new Configuration().configure(config);
        } else {
            cfg = new Configuration().configure();
        }

        SessionFactory sf = cfg.buildSessionFactory();
        //get all the class meta data for use
        Map classes = sf.getAllClassMetadata();
        if (_logger.isLoggable(Level.FINE))
            _logger.fine(classes.toString());
        Collection col = classes.values();
        Iterator iter = col.iterator();
        while (iter.hasNext()) {

            // get class metadata and run on all classes
            ClassMetadata md = (ClassMetadata) iter.next();
            // Holds only the current entity's identifier property, mapped to "true".
            // handleSinglePojo passes it on as fieldsPk.
            primaryKeyFields.clear();
            primaryKeyFields.put(md.getIdentifierPropertyName(), "true");
            // The entity name is loaded as a class name, so it must be a loadable class.
            arguments.put(BEAN_NAME, md.getEntityName());
            handleSinglePojo();
            // handleSinglePojo leaves its last file unwritten. It is written here for every entity
            // except the last; generate() in AbstractGenerator writes that one after parsing
            // returns. fullClean then gives the next entity an empty context.
            if (iter.hasNext()) {
                generate();
                vEngine.fullClean();

            }

        }


    }

    private void handleSinglePojo() throws Exception {


        // velocity parameters
        setGeneralVelocityParameters();

        String className = arguments.get(BEAN_NAME);
        String outputDir = arguments.get(OUTPUT_DIR);
        if (_logger.isLoggable(Level.FINE))
            _logger.fine("inputs , class :" + className + ", dir : " + outputDir);
        // set the output file name
        setXmlFileName(outputDir + className + ".gs.xml");

        Class clazz = ClassLoaderUtil.loadClass(className);
        // The instance is discarded. This call fails unless the bean is concrete with an
        // accessible no-arg constructor.
        clazz.newInstance();
        // get all superclass for the class
        List<String> classes = GeneratorUtil.getSuperClasses(ClassLoaderUtil.loadClass(className));
        // Copied before the bean is inserted, so refClasses[i] is the superclass of classes[i].
        // For C extends B extends A: classes [C, B, A], refClasses [B, A].
        List<String> refClasses = new ArrayList<String>(classes);
        // insert the class that receive from the user
        classes.add(0, className);
        vEngine.addParameter("classes", classes);
        vEngine.addParameter("refClasses", refClasses);
        // parameter for fill properties class
        List<List<String>> fieldsOfClasses = new ArrayList<List<String>>();
        List<String> fieldsList = new ArrayList<String>();
        Map<String, String> fieldsPk = new HashMap<String, String>();


        // checks which properties the class has and which of them not already
        // include in super class
        for (int i = classes.size() - 1; i > -1; i--) {
            String clazz2 = classes.get(i);

            Class cla = ClassLoaderUtil.loadClass(clazz2);
            Map properties;
            List<String> fields = null;
            int modifiers = cla.getModifiers();
            // an abstract class can't be instantiated, read its property descriptors instead
            if (java.lang.reflect.Modifier.isAbstract(modifiers)) {
                fields = new ArrayList<String>();
                // get the bean's fields
                PropertyDescriptor[] propertyDescriptors = PropertyUtils.getPropertyDescriptors(ClassLoaderUtil.loadClass(clazz2));
                for (int aa = 0; aa < propertyDescriptors.length; aa++) {
                    fields.add(propertyDescriptors[aa].getName());
                }
            } else {//concrete class
                // Concrete classes in the hierarchy also need a no-arg constructor.
                Object o = ClassLoaderUtil.loadClass(clazz2).newInstance();
                // fill properties by default of specific bean
                properties = PropertyUtils.describe(o);
                // get the bean properties
                fields = new ArrayList<String>(properties.keySet());
            }

            // if super class has already this property, not write it
            for (int rr = 0; rr < fieldsList.size(); rr++) {
                fields.remove(fieldsList.get(rr));
            }
            // "class" comes from getClass() and is never written.
            fields.remove("class");
            // add to the final property for superclass list
            fieldsList.addAll(fields);
            // A superclass handled for an earlier entity is dropped from classes; the bean itself
            // is always kept. Its properties still
            // go into fieldsList, so subclasses do not repeat them. Removing index i is harmless
            // because the loop only moves to lower indices.
            if (i == 0 || !alreadyHandleClasses.contains(clazz2)) {
                fieldsOfClasses.add(fields);
                alreadyHandleClasses.add(clazz2);
            } else {
                classes.remove(i);
            }
        }
        // contains only the primary keys
        fieldsPk.putAll(primaryKeyFields);
        // Fields were gathered top-down. Reversing lines them up with classes, bean first: [A, B,
        // C] becomes [C, B, A].
        Collections.reverse(fieldsOfClasses);
        //add parameters
        vEngine.addParameter("fieldsOfClasses", fieldsOfClasses);
        vEngine.addParameter("fieldsPk", fieldsPk);
        // for each class will generate a single xml file
        for (int ii = 0; ii < classes.size(); ii++) {
            // Each file gets a fresh context holding only its own class, superclass, fields and
            // keys.
            vEngine.fullClean();
            setGeneralVelocityParameters();
            List<String> oneClass = new ArrayList<String>();
            List<String> oneClassRef = null;
            List<List<String>> onefieldsOfClasses = null;

            className = classes.get(ii);
            setXmlFileName(outputDir + className + ".gs.xml");
            oneClass.add(className);
            // The topmost class has no entry left and gets a null superclass reference.
            if (!refClasses.isEmpty()) {
                oneClassRef = new ArrayList<String>();
                oneClassRef.add(refClasses.remove(0));
            }
            // velocity parameters
            vEngine.addParameter("classes", oneClass);
            vEngine.addParameter("refClasses", oneClassRef);
            onefieldsOfClasses = new ArrayList<List<String>>();
            // Removing the head keeps fieldsOfClasses in step with ii.
            onefieldsOfClasses.add(fieldsOfClasses.remove(0));
            vEngine.addParameter("fieldsOfClasses", onefieldsOfClasses);
            vEngine.addParameter("fieldsPk", fieldsPk);
            // not last iteration
            if (classes.size() - (ii + 1) > 0) {
                generate();
            }
        }


    }


    public static void main(String[] args) {
        try {
            AbstractGenerator gen = new GsXmlGenerator();
            // startGenerator prints its own failures and answers false, so this catch sees only
            // what escapes it.
            if (gen.startGenerator(args))
                System.out.println( "Generate succeeded!.");
        }
        catch (Exception exp) {

            System.out.println("Unknown error during generator execution" );
            exp.printStackTrace(System.out);
        }

    }

    /**
     * Keys with null defaults are still registered, so -outputDir, -beanName and
     * -hibernateConfigFile are accepted.
     */
    protected void fillDefaultArguments() {
        arguments.put(OUTPUT_DIR, null);
        arguments.put(BEAN_NAME, null);
        arguments.put(IS_HIBERNATE, "false");
        arguments.put(APPLICATION_TYPE, "space");
        arguments.put(IS_FIFO, "false");
        arguments.put(IS_PERSISTENT, "true");
        arguments.put(IS_REPLICATABLE, "true");
        arguments.put(HIBERNATE_CONFIG_FILE, null);
        arguments.put(OVERRIDE_FILE, "false");
        arguments.put(INDEX_LEVEL, "true");
    }


}
