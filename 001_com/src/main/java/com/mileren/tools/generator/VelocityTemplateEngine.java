/*
 * Wraps a Velocity engine that renders either a template resource or a template string into an
 * in-memory buffer. init must be called before any parameter is added, since it creates the
 * context and the output writer. After transform, getOutput returns the text.
 * cleanForAnotherExecution keeps the parameters for a further render, while fullClean also
 * discards them. The class also implements Velocity's LogSystem, forwarding messages to
 * java.util.logging at FINE.
 */
package com.mileren.tools.generator;

import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.log.LogSystem;

public class VelocityTemplateEngine implements LogSystem {
    
    /** Velocity Engine */    
    private static VelocityEngine engine; 
    
    /** Velocity Template Context */
    private VelocityContext context = null;
    
    /** Transformation Result */
    private StringWriter output;
    
    /** Velocity Template */
    private String templateFile;
    
    /** Temp buffer to support set of transformation */
    private String templateBuffer;
    
    /** Logger */
    private static final Logger logger = Logger.getLogger("com.mileren.pojo");

    public VelocityTemplateEngine() {
    	// The engine field is static, so each new instance replaces the engine used by all
    	// instances.
    	engine = new VelocityEngine();				
		engine.setProperty("file.resource.loader.path", System.getProperty("systemRoot"));
		// Templates are resolved by the class-path resource loader, so a name such as gs.xml is
		// looked up on the class path.
		engine.setProperty("file.resource.loader.class",
			"org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
		
		// The log path is relative to the working directory.
		engine.setProperty(engine.RUNTIME_LOG, "../logs/velocity.log");
		
    	try {
			engine.init();
		} catch (Exception e) {			
			throw new RuntimeException("Failed to init velocity engine");
		}		
    }
    
    
    public void init() throws GeneratorEngineException {
        try {
            context = new VelocityContext();            
            output = new StringWriter();
        } catch(Exception e) {
            throw new GeneratorEngineException("Problem in init of velocity engine", e);
        }
    }
    
    public void addParameter(String paramName, Object paramValue) {    	
    	context.put(paramName, paramValue);
    }
    
    public void addStringParameter(String paramName, String paramValue) {
    	addParameter(paramName, (Object)paramValue);
    }    
    
    public Object getParameter(String paramName) {
    	return context.get(paramName);
    }
    
    /**
     * Fails at once if the engine cannot find the named template.
     */
    public void setTemplateFile(String aTemplate) throws GeneratorEngineException {
        
        this.templateFile = aTemplate;
        if(!this.templateFileExists()) {
            throw new GeneratorEngineException("Invalid template file name ('" + aTemplate + "'), not found as resource");
        }
    }
    
    public void setTemplateBuffer(String aTemplate) {
        this.templateBuffer = aTemplate;
    }
    
    private boolean templateFileExists() {
        return engine.templateExists(templateFile);
    }
    
    public void transform() throws GeneratorEngineException {
        try {
            // Exactly one source must be set; both or neither is rejected before rendering.
            if(null != templateFile && null != templateBuffer) {
                throw new GeneratorEngineException("Transformation can not use template file and template buffer");
            }
            
            if(null == templateFile && null == templateBuffer) {
                throw new GeneratorEngineException("Transformation requires template file or template buffer");
            }
            
            // Rendering writes into output without resetting it, so a second transform without a
            // clean appends to the earlier text.
            if(null != templateFile) {
                engine.mergeTemplate(templateFile, context, output);
            } else {
                engine.evaluate(context, output, "VelocityOperation", templateBuffer);
            }
        } catch (GeneratorEngineException gee) {
            // Rethrown as is, so these messages are not wrapped as merge problems.
            throw gee;
        } catch (Exception e) {
          throw new GeneratorEngineException("Problem in merge of template", e);
        }
            
    }
 
    public String getOutput() {
        return output.toString();
    }
    
    
    /**
     * Keeps the context, so parameters stay set for the next render.
     */
    public void cleanForAnotherExecution() {
    	output = new StringWriter();
    	templateBuffer = null;
    	templateFile = null;
    }
    
    public void fullClean() {
    	context = new VelocityContext();            
    	templateBuffer = null;
    	templateFile = null;
    	output = new StringWriter();
    }
    
    
    

	public void init(RuntimeServices services) {
	}

	public void logVelocityMessage(int level, String message) {
	    if (logger.isLoggable(Level.FINE)) {
	        logger.fine("logVelocityMessage :: level = " + level + " message  = " + message);
	    }
		
	}
	
	
}
