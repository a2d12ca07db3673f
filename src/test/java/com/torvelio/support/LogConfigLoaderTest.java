/*
 * Checks that the logging configuration loaded through LogConfigLoader.getInstance is still in
 * force on the com.mileren logger after garbage collection.
 */
package com.torvelio.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mileren.logger.GSSimpleFormatter;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Test;

/**
 * The logging configuration the shell and the browser load (config/gs_logging.properties).
 */
public class LogConfigLoaderTest
{
    @Test
    public void theShippedConfigurationStaysAppliedAfterAGarbageCollection() throws Exception
    {
        LogConfigLoader.getInstance();
        for (int i = 0; i < 3; i++)
        {
            // Three collections with pauses give the JVM the chance to drop the weakly held
            // loggers of java.util.logging, so settings kept only on a collected logger would be
            // lost here.
            System.gc();
            Thread.sleep(50);
        }
        // Looked up only after the collections: its level must still be INFO, with exactly one
        // handler that uses the shipped formatter.
        Logger logger = Logger.getLogger("com.mileren");
        assertEquals(Level.INFO, logger.getLevel());
        assertEquals(1, logger.getHandlers().length);
        assertTrue(logger.getHandlers()[0].getFormatter() instanceof GSSimpleFormatter);
    }
}
