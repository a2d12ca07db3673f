/*
 * Holds the settings and running state of one benchmark run as public mutable fields that the rest
 * of the benchmark reads and writes directly. Only the label is passed in; every other field
 * starts from its declared initializer or the Java default of false, zero or null. The counters
 * and lists for global throughput come in first, second and third sets, and none of them is
 * created here, so they stay null until other code assigns them.
 */
package com.torvelio.support;

import com.torvelio.core.IJSpace;
import com.torvelio.examples.benchmark.messages.MessageConstants;
import com.torvelio.map.IMap;

import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicInteger;

import java.text.DecimalFormat;
import java.util.LinkedList;

import net.jini.core.transaction.server.TransactionManager;

public class BenchmarkConfig {
    public int stressRepeats = 1;
    public boolean isRandom;
    public boolean closed;
    public boolean isNotify;
    public boolean cacheEnabled;
    public boolean isBench;
    public boolean isSingleTransaction;
    public boolean isMultiple;
    public String label;
    public String spaceURL;
    public IJSpace space;
    public IMap localMap;
    public IMap remoteMap;
    public IJSpace remoteSpace;
    public TransactionManager txManager;
    public TransactionManager backupTxManager;
    public int readTakeDelay;
    public int writeDelay;
    public boolean isAll;
    public AtomicInteger writeRateCounter;
    public AtomicInteger operationCounter;
    public long globalThroughputFirstInitialTime;
    public int iterations = 1000;
    public boolean isOnlyOneOperation;
    public boolean isRangeSecond;
    public int rangeFirstTo;
    public int rangeSecondTo;
    public int rangeSecondFrom;
    public int pageIndex;
    public int totalBytesIn;
    public int txIterations;
    /**
     * Copied from iterations when the object is built, so it starts at 1000; assigning iterations
     * later leaves this value unchanged.
     */
    public int numberOfIterations = iterations;
    public int payloadSize = 100;
    public long globalThroughputFirstFinalTime;
    /**
     * Starts at the largest long, so any real timestamp recorded later compares smaller than this
     * initial value.
     */
    public long globalThroughputSecondInitialTime = Long.MAX_VALUE;
    public int rangeFirstFrom;
    public long sessionId = 1L;
    public long clientId = 1L;
    public int threadCount = 1;
    /**
     * Sized from payloadSize at construction, giving 100 bytes; changing payloadSize afterwards
     * does not resize this array.
     */
    public byte[] payload = new byte[payloadSize];
    public boolean isStress;
    public String targetURL;
    public boolean isRangeFirst;
    public short tag;
    public boolean isGlobalThroughput;
    public boolean exitWhenDone = true;
    /**
     * Read once when the class loads; Boolean.valueOf yields true only for the text "true" in any
     * letter case, so an unset property gives false.
     */
    public static final boolean DEBUG = Boolean.valueOf(System.getProperty("com.gs.debug", "false"));
    public boolean suspended;
    public boolean isParallel;
    public int writeRate = 1000;
    public AtomicInteger globalThroughputFirstOperationCounter;
    public AtomicInteger globalThroughputSecondOperationCounter;
    public AtomicInteger evictionCount;
    public long startTimestamp;
    public long lastUpdateTimestamp;
    public long elapsed;
    public long idleTime;
    public long totalIdleTime;
    public long baseTime;
    public LinkedList waitingQueue;
    public LinkedList processingList;
    public LinkedList completedList;
    /**
     * Always prints three decimal places, so 1.5 becomes "1.500" and 2 becomes "2.000".
     */
    public static final DecimalFormat FORMAT = new DecimalFormat("0.000");
    public boolean isWriteRate;
    public long pollInterval = 1000L;
    public boolean guiMode;
    public boolean rebalancing;
    public static final long DEFAULT_TIMEOUT = 60000L;
    public boolean updateMode;
    public short objectType = MessageConstants.MESSAGE_TYPE_ENTRY;
    public boolean changingContent;
    public int randomIterations;
    public int readTimes = 1;
    public int writeTimes = 1;
    public long timeout;
    public long lease = Long.MAX_VALUE;
    public boolean isThreadThroughput;
    public int threadThroughputIterations = 1000;
    public int globalThroughputIterations = 1000;
    public LinkedList globalThroughputFirstList;
    public LinkedList globalThroughputSecondList;
    public LinkedList globalThroughputThirdList;
    public AtomicInteger globalThroughputThirdOperationCounter;
    public int numOfBatches;
    public int batchAmount;
    public long globalThroughputThirdFinalTime;
    public long globalThroughputThirdInitialTime;
    public long globalThroughputSecondFinalTime;
    public long globalInitialRateTime;

    /**
     * Sets only the label; the constructor does no validation and creates none of the counters,
     * lists or space handles.
     */
    public BenchmarkConfig(String label) {
        this.label = label;
    }
}
