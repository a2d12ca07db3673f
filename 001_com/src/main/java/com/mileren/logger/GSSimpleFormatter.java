package com.mileren.logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Formats records with one of two MessageFormat patterns. Argument slots: 0 record time, 1 source
 * class (or logger name), 2 source method, 3 localized level name, 4 logger name, 5 formatted
 * message.
 */
public class  GSSimpleFormatter extends Formatter {    
    /**
     * Only this pattern can be replaced, through setFormat. An instance builds its MessageFormat
     * once, on its first format call, so later changes do not reach that instance.
     */
    private static String simpleFormatPattern = "{0,date} {0,time}\n{3} [{4}]: {5}\n";    
    private static String detailedFormatPattern = "{0,date} {0,time} Class: {1} Method: {2}\n{3} [{4}]: {5}\n";

    /**
     * The array and date are reused on every call. format is synchronized so that two records
     * never fill them at once.
     */
    private Object arguments[] = new Object[6];
    public Date date = new Date();

    private MessageFormat simpleMessageFormat;
    private MessageFormat detailedMessageFormat;
    private String lineSeparator;
    
    public GSSimpleFormatter() {
        lineSeparator = System.getProperty("line.separator");
    }    
    
    synchronized 

    /** 
     * Format the given log record and return the formatted string. 
     * Records at FINER or below use the detailed pattern, all others the simple one. 
     * If the record has a thrown exception, its stack trace or its string follows. 
     * @param record the log record to be formatted. 
     * @return the formatted log record. 
     **/
    
    public String format(LogRecord record) { 
        StringBuffer sb = new StringBuffer();
        StringBuffer message = new StringBuffer();
        
        if (simpleMessageFormat == null) {
            simpleMessageFormat = new MessageFormat(simpleFormatPattern);
        }
         
        if (detailedMessageFormat == null) {
            detailedMessageFormat = new MessageFormat(detailedFormatPattern);
        }

        fillArguments(record);


        // FINER is 400, so FINER, FINEST, ALL and any custom level at or below 400 also print
        // class and method.
        if (record.getLevel().intValue() <= Level.FINER.intValue()) {
            detailedMessageFormat.format(arguments, message, null);
        } else {
            simpleMessageFormat.format(arguments, message, null);
        }

        sb.append(message);
        
        Throwable throwable = record.getThrown();
        if (throwable != null) {
            // The level check uses this logger, not the record's logger, to decide between a full
            // stack trace and one line.
            Logger exceptionLogger = Logger.getLogger("com.mileren.exceptions");

            // print the stack trace if the exceptions logger is enabled for this level
            // or the exception is a RuntimeException, otherwise print only the exception string...
            if (exceptionLogger.isLoggable(record.getLevel()) || throwable instanceof RuntimeException) {
                
                try {
                    StringWriter sw = new StringWriter();  
                    PrintWriter pw = new PrintWriter(sw);  
                    throwable.printStackTrace(pw);  
                    pw.close();
                    sb.append(sw.toString());           
                } catch (Exception ex) {
                    // A failing stack trace still produces a line naming the exception and the
                    // failure.
                    sb.append("Caused by: " + record.getThrown().toString());
                    sb.append(" - Unable to parse stack trace; Caught: " + ex); 
                }
            } else {
                sb.append("Caused by: " + record.getThrown().toString());               
            }
        }
        // The patterns already end in "\n", so every record is followed by a further platform line
        // separator.
        sb.append(lineSeparator); 
        return sb.toString(); 
    } 
    
    private void fillArguments(LogRecord record) {
        date.setTime(record.getMillis());
        arguments[0] = date;
        
        // The logger name stands in when no source class was inferred. A missing method stays
        // null, and MessageFormat prints it as "null".
        String sourceClassName = null;
        if (record.getSourceClassName() != null) {
            sourceClassName = record.getSourceClassName();
        } else {
            sourceClassName = record.getLoggerName();
        }
        arguments[1] = sourceClassName;
        String sourceMethodName = null;            
        if (record.getSourceMethodName() != null) {
            sourceMethodName = record.getSourceMethodName();
        }
        arguments[2] = sourceMethodName;
        arguments[3] = record.getLevel().getLocalizedName();
        arguments[4] = record.getLoggerName();
        arguments[5] = formatMessage(record);
    }

    /**
     * A null argument is ignored. Only the simple pattern changes, and only for formatters that
     * have not yet formatted anything.
     */
    public static synchronized void setFormat(String newFormat) {
        if (newFormat != null) {
            simpleFormatPattern = newFormat;
        }
    }

}
