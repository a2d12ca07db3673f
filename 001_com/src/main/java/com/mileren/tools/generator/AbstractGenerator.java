/*
 * Runs a template-based generator in three steps from startGenerator. First, init builds the
 * Velocity engine, records the current date and lets the subclass fill default options. Next,
 * parseArguments stores command-line options and hands them to the subclass. Last, generate
 * renders the template into a file. Options live in the arguments map, whose keys
 * fillDefaultArguments fixes, so init must run before parsing.
 */
package com.mileren.tools.generator;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractGenerator implements GSGeneratorFinals {

    private static final Logger logger = Logger.getLogger("com.mileren.pojo");

	public static final String CURR_DATE_PARAM = "currDate";

	
	public VelocityTemplateEngine vEngine;

	private String templateFileName;
	private String xmlFileName;

	
	public void generate() throws GeneratorEngineException {			
		writeOutputFile();		
	}



	public void init() throws GeneratorEngineException {

		try {
			vEngine = new VelocityTemplateEngine();
			vEngine.init();
			
			vEngine.addStringParameter(CURR_DATE_PARAM, (new Date()).toString());						
			
			fillDefaultArguments();
			
		} catch (Exception e) {
			throw new GeneratorEngineException("Failed to init", e);
		}
	}

		
	abstract public void fillDefaultArguments();

	/**
	 * Any failure is printed here and rethrown unchecked.
	 */
	public void startGenerator(String[] arguments) {
		try {
			init();
			parseArguments(arguments);			
			generate();
		} catch( Exception e ) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	private void writeOutputFile() throws GeneratorEngineException {
		try {
												
			// Resets the output buffer and the template choice but keeps the context, so
			// parameters set by the subclass are still present for this render.
			vEngine.cleanForAnotherExecution();
			vEngine.setTemplateFile(this.getTemplateFileName());										
			vEngine.transform();
			
			if (logger.isLoggable(Level.FINE)) {
			    logger.fine("\n" + vEngine.getOutput());
			}			

			// overrideFile is read with Boolean.parseBoolean, so only a case-insensitive "true"
			// overwrites an existing file.
			GeneratorUtil.writeFile(this.getXmlFileName(),
							        vEngine.getOutput(),									
									Boolean.parseBoolean((String)arguments.get("overrideFile")));
			
		} catch (Exception e) {
			throw new GeneratorEngineException(e);
		}		
	}

	public String getTemplateFileName() {
		return templateFileName;
	}

	public void setTemplateFileName(String templateFileName) {
		this.templateFileName = templateFileName;
	}

	public String getXmlFileName() {
		return xmlFileName;
	}

	public void setXmlFileName(String xmlFileName) {
		this.xmlFileName = xmlFileName;
	}

	abstract public void parseVelocityArguments(String[] argv) throws GeneratorEngineException;
		
	public void parseArguments(String[] argv) throws GeneratorEngineException {
		
		storeArguments(argv);
		parseVelocityArguments(argv);
	}
	
	private void storeArguments(String[] argv) throws GeneratorEngineException {

		String argName;
		String argValue;
		int    i;

		i = 0;

		while (i < argv.length) {
			
			if ('-' != argv[i].charAt(0)) {
				throw new GeneratorEngineException(
						"Argument doesn't start with a hyphen (-) (" + argv[i] + ")");
			}
			
			argName = argv[i].substring(1);
			
			// Only names already present as keys are accepted; keys that the defaults set to null
			// still count, since containsKey sees them.
			if (!arguments.containsKey(argName)) {
				throw new GeneratorEngineException(
						"Unknown argument received (" + argName + ")");				
			}	
			
			// Options come in pairs: "-beanName Foo" stores Foo under beanName, and i then moves
			// past both elements.
			argValue = argv[++i];
			arguments.put(argName, argValue);
			
			++i;
		}
	}

	public Map arguments = new HashMap();
	
}
