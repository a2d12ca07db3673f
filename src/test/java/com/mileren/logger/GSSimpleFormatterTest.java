/*
 * Formats hand-built LogRecords with GSSimpleFormatter and checks the text. The {0} placeholder is
 * filled from the record's parameters, and FINER records add the source class and method. At FINE,
 * a checked exception prints only a cause line, while a runtime exception prints its stack frames.
 */
package com.mileren.logger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Test;

public class GSSimpleFormatterTest {

    /**
     * Every record has the same logger name, source and single parameter space1, so the message
     * "opened {0}" formats as "opened space1".
     */
    private static LogRecord record(Level level, String msg, Throwable t) {
        LogRecord r = new LogRecord(level, msg);
        r.setLoggerName("com.mileren.test");
        r.setSourceClassName("a.B");
        r.setSourceMethodName("run");
        r.setParameters(new Object[]{"space1"});
        r.setThrown(t);
        return r;
    }

    @Test
    public void finerRecordsNameClassAndMethodOthersDoNot() {
        GSSimpleFormatter f = new GSSimpleFormatter();
        String detailed = f.format(record(Level.FINER, "opened {0}", null));
        assertTrue(detailed, detailed.contains("Class: a.B Method: run") && detailed.contains("[com.mileren.test]: opened space1"));
        String simple = f.format(record(Level.INFO, "opened {0}", null));
        assertFalse(simple, simple.contains("Class:"));
        assertTrue(simple, simple.contains("INFO [com.mileren.test]: opened space1"));
    }

    @Test
    public void belowTheExceptionsLoggersLevelOnlyRuntimeExceptionsGetAStackTrace() {
        GSSimpleFormatter f = new GSSimpleFormatter();
        String checked = f.format(record(Level.FINE, "m", new IOException("disk")));
        // No "\tat " line means that no stack frames were printed.
        assertTrue(checked, checked.contains("Caused by: java.io.IOException: disk") && !checked.contains("\tat "));
        String runtime = f.format(record(Level.FINE, "m", new IllegalStateException("bad")));
        assertTrue(runtime, runtime.contains("java.lang.IllegalStateException: bad") && runtime.contains("\tat "));
    }
}
