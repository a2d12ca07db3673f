package com.torvelio.kernel.logfile;

import com.torvelio.support.LogPosition;

import java.util.Properties;

/**
 * Shared contract for an append log with a separate reader; every failure is surfaced as
 * LogFileException.
 */
public interface ILogFile {
    /**
     * The three mode values are the only ones init accepts; any other value fails init.
     */
    int COLD_INIT_MODE = 1;
    int WARM_INIT_MODE = 2;
    /**
     * Destroy removes the log and leaves the file unusable for reading or seeking.
     */
    int DESTROY_INIT_MODE = 3;
    /**
     * These are long values; FOREVER is the largest possible long.
     */
    long NO_WAIT = 1;
    long FOREVER = Long.MAX_VALUE;

    /**
     * Init this log file.
     *
     * @param mode        cold, warm or destroy init mode.
     * @param properties  configuration properties.
     *                    base-path=<path>/<prefix>
     *                    max-operations=10000
     *                    sync-interval-operations=1000
     *                    sync-intr-ms=5000
     * @throws LogFileException in case of init error.
     */
    public void init(int mode, Properties properties) throws LogFileException;

    /**
     * Read next record from log file, or wait if the position was reached.
     *
     * @return position of the read log record.
     * @throws LogFileException
     */
    public LogPosition readNext(long timeout)
            throws LogFileException;

    /**
     * Read next record from log file, or wait if the position was reached.
     *
     * @return position of the read log record.
     * @throws LogFileException
     */
    public LogPosition readNext()
            throws LogFileException;

    /**
     * write the object into the log.
     *
     * @param obj .
     * @throws LogFileException .
     */
    public void write(Object obj)
            throws LogFileException;

    /**
     * Seek to the position of the last written record, persisted in the backup file.
     *
     * @return position to seek to.
     * @throws LogFileException in case of backup file error.
     */
    public LogPosition seek(String backupFilePath)
            throws LogFileException;

    /**
     * Close the log file.
     */
    public void close();

}
