package com.mileren.tools.generator;

import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.log.LogSystem;

/**
 * VelocityTemplateEngineBean is a utility that helps user's code to perform
 * actions using Template engine. 1) Init the Velocity engine. 2) Add parameters
 * to velocity use. 3) Select a template
 */
/*
* Important note - *
* the velocity context can be filled using pure java class (bean etc), but must also be acceddible to template file
* according the velocity limit which means that the getter and setter must have the name getXXX , setXXX
* (XXX is the object name according the exposed field within the template file)
* */
public class VelocityTemplateEngine implements LogSystem {

    /**
     * Static but replaced by every constructor, so all instances use the engine built last.
     */
    private static VelocityEngine engine;
    /**
     * The map (used as velocity context) that handles all map arguments
     */
    private VelocityContext context = null;
    /**
     * Collects the transformation output
     */
    private StringWriter writer;
    /**
     * The tmf file that maps the dao xml file
     */
    private String templateFile;
    private String templateBuffer;

    private final static Logger _logger = Logger.getLogger("com.mileren.pojo");

    /**
     * Constructs a VelocityTemplateEngineBean
     */
    public VelocityTemplateEngine() {
        engine = new VelocityEngine();
        // set the resource path relative to the systemRoot property (the working directory when unset)
        engine.setProperty("file.resource.loader.path", System.getProperty("systemRoot", "."));
        // The "file" loader is mapped to ClasspathResourceLoader, so templates such as "gs.xml"
        // resolve on the classpath.
        engine.setProperty("file.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");

        engine.setProperty("runtime.log", "../logs/velocity.log");
        // This class is the log system, so Velocity messages go to java.util.logging at FINE.
        engine.setProperty("runtime.log.logsystem", this);
        try {
            engine.init();
        } catch (Exception e) {
            // Surfaces as an unchecked exception from the constructor. AbstractGenerator.init
            // wraps it in GeneratorEngineException.
            throw new RuntimeException("Failed to init velocity engine");
        }
    }

    /**
     * Inits the VelocityContext and the output writer.
     *
     * @throws GeneratorEngineException
     */
    public void init() throws GeneratorEngineException {
        // Must run before addParameter or getParameter, because context is null until here.
        try {
            context = new VelocityContext();
            writer = new StringWriter();

        } catch (Exception exp) {
            throw new GeneratorEngineException("Problem in init of velocity engine", exp);
        }
    }

    /**
     * Adds a parameter to the VelocityContext.
     * The parameter is structured as name followed by value
     * @param name  the name of the parameter
     * @param param the value of the parameter
     */
    public void addParameter(String name, Object param) {
        // A name already present is replaced.
        context.put(name, param);
    }

    /**
     * Adds a parameter to the VelocityContext.
     * The parameter is structured as name followed by String value
     * @param name  the name of the parameter
     * @param param the value of the parameter
     */
    public void addStringParameter(String name, String param) {
        addParameter(name, param);
    }

    public Object getParameter(String name) {
        return context.get(name);
    }


    /**
     * Sets and checks the tmf file, if the tmf file can't be found - an
     * exception is thrown
     *
     * @param templateFile the tmf file which maps the dao xml file
     * @throws GeneratorEngineException
     */
    public void setTemplateFile(String templateFile) throws GeneratorEngineException {
        this.templateFile = templateFile;

        // Checked here so a missing template fails before transform.
        if (!checkTemplateExistence())
            throw new GeneratorEngineException("Invalid template file name ('" + templateFile + "'), not found as resource");
    }

    /**
     * Sets the transformation template to the give template buffer
     */
    public void setTemplateBuffer(String templateBuffer) {
        this.templateBuffer = templateBuffer;
    }

    /**
     * Checks that the selected template file name is found in the context path
     * classLoader
     */
    private boolean checkTemplateExistence() {
        return engine.templateExists(templateFile);
    }

    /**
     * Transforms properties to the object given in the tmf
     *
     * @throws GeneratorEngineException
     */
    public void transform() throws GeneratorEngineException {
        try {
            // Exactly one of template file and template buffer must be set.
            if (null != templateFile && null != templateBuffer) {
                throw new GeneratorEngineException("Transformation can not use template file and template buffer");
            }
            if (null == templateFile && null == templateBuffer) {
                throw new GeneratorEngineException("Transformation requires template file or template buffer");
            }

            if (null != templateFile) {
                engine.mergeTemplate(templateFile, context, writer);

            } else {
                engine.evaluate(context, writer, "VelocityOperation", templateBuffer);
            }
        } catch (GeneratorEngineException exp) {
            // Rethrown as is, so its own messages are not wrapped a second time.
            throw exp;
        } catch (Exception exp) {
            throw new GeneratorEngineException("Problem in merge of template", exp);
        }
    }

    /**
     * Returns the transformation Result
     *
     * @return the output of the transform
     */
    public String getOutput() {
        // Output accumulates in the same writer until cleanForAnotherExecution or fullClean
        // replaces it.
        return writer.toString();
    }

    /**
     * set the Variable references to NULL value
     */
    public void cleanForAnotherExecution() {
        // Keeps the context and its parameters, unlike fullClean.
        writer = new StringWriter();
        templateBuffer = null;
        templateFile = null;
    }

    public void fullClean() {
        // All parameters, including currDate, are dropped. Callers must add them again.
        context = new VelocityContext();
        templateBuffer = null;
        templateFile = null;
        writer = new StringWriter();

    }

    public void init(RuntimeServices rsvc) {
        // nothing to initialize
    }

    public void logVelocityMessage(int level, String message) {
        if (_logger.isLoggable(Level.FINE))
            _logger.fine("logVelocityMessage :: level = " + level + " message  = " + message);
    }


}
