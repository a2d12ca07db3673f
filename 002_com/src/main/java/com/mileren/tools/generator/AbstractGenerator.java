package com.mileren.tools.generator;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Subclasses put every accepted option into arguments in fillDefaultArguments.
 * parseCommnadArguments rejects any name not already a key, so the defaults map is also the list
 * of allowed options.
 */
public abstract class AbstractGenerator implements GSGeneratorFinals
{
    private final static Logger _logger = Logger.getLogger("com.mileren.pojo");
    public static final String CURR_DATE_PARAM = "currDate";

    /**
     * The velocity utility
     */
    protected VelocityTemplateEngine vEngine;

    /**
     * The template file which for that specific generator
     */
    private String templateFileName;

    /**
     * The generator output file, with some pojo variation
     */
    private String xmlFileName;

    /**
     * The Map arguments - pojo , output dir, override file etc.
     */
    protected Map<String, String> arguments = new HashMap<String, String>();


    /**
     * Run generator,
     */
    public void generate() throws GeneratorEngineException
    {
        generateFile();
    }

    /**
     * set default arguments
     */
    protected abstract void fillDefaultArguments();

    /**
     * init the velocity
     */
    protected void init() throws GeneratorEngineException
    {
        try {
            vEngine = new VelocityTemplateEngine();
            vEngine.init();
            vEngine.addStringParameter(CURR_DATE_PARAM, new Date().toString());
            // Defaults are filled here, so init must run before parseArguments. Otherwise every
            // option is rejected as unknown.
            fillDefaultArguments();

        } catch (Exception e) {
            throw new GeneratorEngineException("Failed to init", e);
        }
    }

    /**
     * the generator
     *
     * @param argv arguments used in generator
     */
    public boolean startGenerator(String[] argv)
    {
        try {
            init();
            parseArguments(argv);
            generate();
            return true;
        }
        catch (Exception exp) {
            // Failures are printed here and answered with false, so the caller can report them.
            exp.printStackTrace();
            return false;
        }
    }


    private void generateFile() throws GeneratorEngineException
    {
        try {
            // Only the writer and template are reset. Parameters already in the context stay for
            // this transform.
            vEngine.cleanForAnotherExecution();
            vEngine.setTemplateFile(getTemplateFileName());
            vEngine.transform();
            if (_logger.isLoggable(Level.FINE))
                _logger.fine("\n" + vEngine.getOutput());
            // Only "true" (any case) overwrites an existing file. Any other value, or none, makes
            // writeFile use the ".new" name.
            GeneratorUtil.writeFile(getXmlFileName(), vEngine.getOutput(), Boolean.parseBoolean(arguments.get(OVERRIDE_FILE)));
        }
        catch (Exception e) {
            throw new GeneratorEngineException(e);
        }
    }


    public String getTemplateFileName()
    {
        return templateFileName;
    }

    public void setTemplateFileName(String templateFileName)
    {
        this.templateFileName = templateFileName;
    }

    public String getXmlFileName()
    {
        return xmlFileName;
    }

    public void setXmlFileName(String xmlFileName)
    {
        this.xmlFileName = xmlFileName;
    }

    abstract protected void parseVelocityArguments(String[] args) throws GeneratorEngineException;

    /**
     * parse all argumetns (velocity , hibernate ...)
     *
     * @param args the arguments
     */
    protected void parseArguments(String[] args) throws GeneratorEngineException
    {
        parseCommnadArguments(args);
        // abstract, must be implemented by a child class
        parseVelocityArguments(args);
    }

    private void parseCommnadArguments(String[] argv) throws GeneratorEngineException
    {
        String argument;
        String name = null;
        char findArgInd = 0;

        // Options come in pairs such as "-outputDir out". A name given last, with no value after
        // it, makes argv[++i] throw ArrayIndexOutOfBoundsException. An empty element makes
        // charAt(0) throw.
        for (int i = 0; i < argv.length; i++) {
            findArgInd = argv[i].charAt(0);

            if (findArgInd != '-') {
                throw new GeneratorEngineException("Argument doesn't start with a hyphen (-) (" + argv[i] + ")");
            } else {
                name = argv[i].substring(1);
                // Keys with a null default still count as known, because HashMap keeps keys whose
                // values are null.
                if (!arguments.containsKey(name))
                    throw new GeneratorEngineException("Unknown argument received (" + name + ")");
                argument = argv[++i];
                // A repeated option keeps its last value.
                arguments.put(name, argument);
            }
        }
    }


}
