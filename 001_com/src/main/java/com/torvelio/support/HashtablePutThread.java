/*
 * A benchmark task that puts one shared message object into a Hashtable again and again under
 * string keys. Before each put it sets the message counter to the key's number. prepare must run
 * before doOperation: it creates the message and sets this thread's inclusive key range from its
 * index. The loop stops early when BenchmarkState.running turns false, and it can report
 * per-thread and global throughput at fixed iteration intervals.
 */
package com.torvelio.support;

import com.torvelio.examples.benchmark.MessageFactory;
import com.torvelio.examples.benchmark.BenchmarkOutput;
import com.torvelio.examples.benchmark.IMessage;

import java.util.Hashtable;

/**
 * Hashtable Put Thread.
 */
public class HashtablePutThread extends BenchmarkTask {
    /** Hashtable in process. */
    private Hashtable oTable;
    /** Protocol message object. */
    private Object message;

    /**
     * Constructor
     * @param conf Benchmark configuration attributes.
     * @param startValue	thread index/start value
     * @param tm		TransactionManager.
     * @param table 	Hashtable
     * @param out 	The InfoOut object.
     */
    public HashtablePutThread(BenchmarkConfig conf, int startValue,
            ProgressCounter tm, Hashtable table, BenchmarkOutput out) {
        super(conf, startValue, tm, out);
        this.oTable = table;
    }

    /**
     * Sets the message counter value.
     * @param value - Message counter value.
     */
    private void setMessageCounter(int value) {
        // set dynamic message counter field
        ((IMessage) message).setCounter(value);

        // if set, the content is replaced by a new array of the configured length
        if (settings.changingContent) {
            ((IMessage) message).setContent(new byte[settings.payload.length]);
        }
    }

    /**
     * Prepares object for the benchmark
     */
    public void prepare() {
        // create the message object reused for all puts
        message = MessageFactory.getMessage(settings.objectType, -1L, settings.payload);

        // Each thread gets its own block of keys. With 1000 iterations, index 0 covers 0..999 and
        // index 2 covers 2000..2999.
        minValue = (index * settings.numberOfIterations);
        maxValue = minValue + settings.numberOfIterations - 1;
    }

    /**
     * A do operation method.
     */
    public void doOperation() {
        int currentValue = 0;
        try {
            for (currentValue = minValue; currentValue <= maxValue; currentValue++) {
                if (!BenchmarkState.running) {
                    break;
                }
                // creating and loading protocol message		
                setMessageCounter(currentValue);

                // Every put stores the same message instance, so all keys end up referring to one
                // object that holds the last counter set.
                String key = String.valueOf(currentValue);

                // inserting message into map			
                oTable.put(key, message);

                // evaluate the thread write throughput each interval time
                if (settings.isThreadThroughput) {
                    // evaluating statistics
                    if (currentValue == minValue) {
                        // lastTime is set only on the first iteration, as the start of the first
                        // thread interval.
                        lastTime = System.currentTimeMillis();
                    }
                    // The reported count is currentValue + 1. With an interval of 500 and a range
                    // starting at 0, reports come after keys 499, 999 and so on. For a range
                    // starting at 2000 the counts are absolute key numbers, not the number of puts
                    // this thread has done.
                    if ((currentValue + 1) % settings.threadThroughputIterations == 0) {
                        printThreadThroughput("HASHTABLE_PUT",
                                              currentValue + 1);
                    }
                }

                // evaluate the global write throughput each interval time
                if (settings.isGlobalThroughput) {
                    // All threads share the global counter through getAndIncrement, so exactly one
                    // thread draws 0 and records the global start time.
                    int currentValueGlobal = settings.globalThroughputFirstOperationCounter.getAndIncrement();
                    // evaluating start time of global statistic
                    if (currentValueGlobal == 0) {
                        settings.globalThroughputFirstInitialTime = System.currentTimeMillis();
                    }
                    if ((currentValueGlobal + 1) % settings.globalThroughputIterations == 0) {
                        printGlobalOperationThroughput("HASHTABLE_PUT",
                                currentValueGlobal + 1);
                    }
                }

            }
        }
        catch (Exception ex) {
            System.out.println("Thread " + Thread.currentThread().getName() +
                               " failed to complete HASHTABLE_PUT operation of entry");
            ex.printStackTrace();
            if (settings.guiMode) {
                output.showException("Exception", ex);
            } else {
                // Outside GUI mode any failure ends the whole JVM, which stops the other benchmark
                // threads as well.
                System.exit(-1);
            }
        }
    }
}
