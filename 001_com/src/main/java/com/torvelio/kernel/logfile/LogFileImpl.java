/*
 * Adapts an object-log writer and a log-file reader to the ILogFile contract, and turns their
 * IOExceptions into LogFileException. Both share one mutable position store built from the base
 * path. init must run first: it reads four properties with defaults, builds the writer, then
 * prepares it by mode. Warm and cold modes also create the reader. Destroy mode returns before
 * that, so the reader stays null. close is idempotent.
 */
package com.torvelio.kernel.logfile;

import com.torvelio.support.LogFileReader;
import com.torvelio.support.LogPosition;
import com.torvelio.support.MutableLogPosition;
import com.torvelio.support.ObjectLog;

import java.io.IOException;
import java.util.Properties;

public class LogFileImpl
        implements ILogFile {
    private LogFileReader reader;
    private ObjectLog writer;
    private MutableLogPosition logStore;
    private boolean closed;

    public static final String BASE_PATH_PROP = "base-path";
    public static final String MAX_OPER_PROP = "max-operations";
    public static final String SYNC_INTR_OPER_PROP = "sync-interval-operations";
    public static final String SYNC_MAX_INTR_MS_PROP = "sync-intr-ms";

    public void init(int mode, Properties properties) throws LogFileException {
        // A missing property takes its default. A non-numeric value makes Integer.parseInt throw
        // NumberFormatException, which is not wrapped.
        String basePath = properties.getProperty(BASE_PATH_PROP, "./giga-log.");
        int maxOper = Integer.parseInt(properties.getProperty(MAX_OPER_PROP, "10000"));
        int syncIntr = Integer.parseInt(properties.getProperty(SYNC_INTR_OPER_PROP, "1000"));
        int syncIntrMs = Integer.parseInt(properties.getProperty(SYNC_MAX_INTR_MS_PROP, "5000"));

        // This one store is passed to both the writer and the reader built below.
        logStore = new MutableLogPosition(basePath);
        try {
            writer = new ObjectLog(basePath, logStore, maxOper, syncIntr, syncIntrMs);
            if (mode == WARM_INIT_MODE) {
                writer.initExisting();
            } else if (mode == COLD_INIT_MODE) {
                writer.initCold();
            } else if (mode == DESTROY_INIT_MODE) {
                // Returning here skips reader creation.
                writer.destroy();
                return;
            } else {
                // Any mode other than the three constants is rejected after the writer has already
                // been constructed.
                throw new LogFileException("Unknown init operation: " + mode);
            }
            reader = new LogFileReader(logStore, basePath);
        } catch (IOException e) {
            throw new LogFileException(e.getMessage(), e);
        }
    }

    public LogPosition readNext(long timeout) throws LogFileException {
        try {
            // Catches Exception, not just IOException, so runtime failures also surface as
            // LogFileException.
            return reader.readRecord(timeout);
        } catch (Exception e) {
            throw new LogFileException(e.getMessage(), e);
        }

    }

    public LogPosition readNext() throws LogFileException {
        // A zero timeout is passed straight through; its meaning is up to readRecord.
        return readNext(0L);
    }

    public void write(Object obj) throws LogFileException {
        try {
            writer.write(obj);
        } catch (IOException e) {
            throw new LogFileException(e.getMessage(), e);
        }
    }

    public LogPosition seek(String backupFilePath) throws LogFileException {
        return reader.seekPosition(backupFilePath);
    }

    /**
     * Synchronization plus the closed flag makes repeated or concurrent calls close the writer
     * once. Readers are woken only after the writer is closed.
     */
    public synchronized void close() {
        if (closed) //already closed
            return;


        if (writer != null) {
            writer.close();
        }

        if (reader != null)
            reader.wakeUpReaders();

        closed = true;
    }

    public String toString() {
        // Delegates to the writer, so it relies on init having run.
        return writer.toString();
    }
}
