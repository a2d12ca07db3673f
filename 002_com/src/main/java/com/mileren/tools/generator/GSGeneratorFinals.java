/*
 * Names the argument keys that the generators share; on the command line each is given as a hyphen
 * plus the name, followed by its value.
 */
package com.mileren.tools.generator;

/**
 * Finals for MileRen generators, used for command line
 * use the arg file names
 */
public interface GSGeneratorFinals
{

    public static final String OUTPUT_DIR = "outputDir";
    public static final String BEAN_NAME = "beanName";
    public static final String IS_HIBERNATE = "isHibernate";
    public static final String APPLICATION_TYPE = "applicationType";
    public static final String IS_FIFO = "isFifo";
    public static final String IS_PERSISTENT = "isPersistent";
    public static final String IS_REPLICATABLE = "isReplicatable";

    public static final String HIBERNATE_CONFIG_FILE = "hibernateConfigFile";
    /**
     * Parsed as a boolean; any value but "true" leaves an existing output file alone and writes a
     * ".new" file beside it instead.
     */
    public static final String OVERRIDE_FILE = "overrideFile";

    public static final String INDEX_LEVEL = "indexingMode";
}
