/*
 * A benchmark task that reads entries from a space by template. For each value in its range it
 * sets the counter of one reused message and reads a matching entry, and it fails when none is
 * found unless the run is parallel. prepare must run first: it snapshots the message type, creates
 * the template and fixes the range from the thread index, a configured partition range, or a
 * random sequence. Reads can run under a transaction, committed every txIterations reads or once
 * per thread in single-transaction mode, and throughput is reported per thread and globally at
 * fixed intervals.
 */
package com.torvelio.support;

import com.torvelio.examples.benchmark.MessageFactory;
import com.torvelio.examples.benchmark.BenchmarkOutput;
import com.torvelio.examples.benchmark.IMessage;
import com.torvelio.examples.benchmark.messages.MessageConstants;
import com.torvelio.examples.benchmark.messages.MessageUID;

import java.rmi.RemoteException;

/**
 * Read Template Thread.
 *
 */
public class ReadTemplateThread extends BenchmarkTask {
    /** Sample of what had been read from template by me at the last time. */
    private Object readEntry;
    /** Protocol message object. */
    private Object message = null;

    /**
     * Constructor
     * @param conf Benchmark configuration attributes.
     * @param startValue	thread index/start value
     * @param tm		TransactionManager.
     * @param out 	The InfoOut object.
     */
    public ReadTemplateThread(BenchmarkConfig conf, int startValue,
            ProgressCounter tm, BenchmarkOutput out) {
        super(conf, startValue, tm, out);

        // define remote space proxy object
        if (settings.remoteSpace != null) {
            // A configured remote space proxy takes precedence over the local space.
            space = settings.remoteSpace;
        } else {
            space = settings.space;
        }
    }

    /**
     * Prepares object for the benchmark.
     */
    public void prepare() {

        try {
            // take a snapshot of the message template
            space.snapshot(MessageFactory.getMessage(settings.objectType));
            // The template is created once and reused; nextMessage changes its counter before
            // every read.
            message = MessageFactory.getMessage(settings.objectType, -1L, null);

            // With 1000 iterations, thread index 3 reads values 3000..3999.
            minValue = (index * settings.numberOfIterations);
            maxValue = minValue + settings.numberOfIterations - 1;

            // in partition mode use the configured range
            if (settings.isRangeSecond) {
                // Partition mode overrides the index-based range. From 100 to 200 gives 100..199,
                // because rangeSecondTo is exclusive.
                minValue = settings.rangeSecondFrom;
                maxValue = settings.rangeSecondTo - 1;
            }

            // presetting random sequence if required
            if (settings.isRandom) {
                // outside partition mode the random values cover all entries
                if (!settings.isRangeSecond) {
                    // With random order and no partition, the loop runs randomIterations times
                    // starting from 0, and the values read come from randomValues.
                    minValue = 0;
                    maxValue = (settings.randomIterations - 1);
                }
                randomValues = randomGenerator();
            }

        }
        catch (RemoteException ex) {
            ex.printStackTrace();
            if (settings.guiMode) {
                output.showException("Exception", ex);
            } else {
                System.exit(-1);
            }
        }
    }


    /**
     * Creates protocol message.
     * @return createEntryInfo message.
     */
    private Object nextMessage(int currentValue) {
        int value = 0;

        // get random value if required
        if (settings.isRandom) {
            // randomIndex advances on every call, so each loop iteration uses up one element of
            // randomValues.
            value = randomValues[randomIndex++];
        } else {
            value = currentValue;
        }

        // updating value field from current or random income value
        ((IMessage) message).setCounter(value);

        // when message type is MessageUID, fill in the entry info
        if (settings.objectType == MessageConstants.MESSAGE_TYPE_UID) {
            createEntryInfo((MessageUID) message);
        }

        // Returns the same instance every time, so the template passed to read changes in place
        // between iterations.
        return message;
    }

    /**
     * A do operation method.
     */
    public void doOperation() {
        Object templ;
        int currentValue = 0;
        try {
            for (currentValue = minValue; currentValue <= maxValue; currentValue++) {
                if (!BenchmarkState.running) {
                    break;
                }
                // initialize new request message
                templ = nextMessage(currentValue);

                // read request message from space
                readEntry = space.read(templ, transaction, settings.timeout);

                // return object must match the templ object
                if (readEntry == null) {
                    // because of using the while loop for parallel run mode
                    // some times an entry may not be found in a space but then will appear.
                    if (settings.isParallel) {
                        // try to get the entry using blocking read
                        space.read(templ, transaction,
                                Long.MAX_VALUE);
                    } else {
                        // In parallel mode a missed entry is retried with a read that waits up to
                        // Long.MAX_VALUE, and that result is not stored. Otherwise a null read
                        // aborts the loop through the catch below.
                        throw new Exception(
                                "Thread " + Thread.currentThread().getName() +
                                " get NULL entry by READ operation of template");
                    }
                }

                // paused after the entry was read
                if (settings.readTakeDelay != 0) {
                    // The delay falls inside the measured intervals, so it lowers the reported
                    // throughput.
                    Thread.sleep(settings.readTakeDelay);
                }

                // committing transaction
                if (transaction != null) {
                    // Single-transaction mode commits once, when currentValue + 1 reaches a
                    // multiple of numberOfIterations. For index-based ranges that is the last
                    // value, and no new transaction is begun.
                    if ((settings.isSingleTransaction) &&
                        ((currentValue + 1) % settings.numberOfIterations == 0)) {
                        transaction.commit();
                    } else if ((currentValue + 1) % settings.txIterations == 0) {
                        // Otherwise the transaction commits every txIterations reads; with
                        // txIterations of 100 that is after values 99, 199 and so on. A new
                        // transaction is begun unless this was the last value.
                        transaction.commit();
                        // get new transaction if required
                        if (currentValue < maxValue) {
                            transaction = beginTransaction();
                        }
                    }
                }

                // evaluate the thread read throughput each interval time
                if (settings.isThreadThroughput) {
                    // evaluating statistics
                    if (currentValue == minValue) {
                        lastTime = System.currentTimeMillis();
                    }
                    // The reported count is currentValue + 1, an absolute value rather than the
                    // number of reads this thread has done.
                    if ((currentValue + 1) % settings.threadThroughputIterations == 0) {
                        printThreadThroughput("READ",
                                              currentValue + 1);
                    }
                }

                // evaluate the global read throughput each interval time
                if (settings.isGlobalThroughput) {
                    // All reading threads share this counter, which is separate from the
                    // first-operation counter; the thread that draws 0 sets the start time.
                    int currentValueGlobal = settings.globalThroughputSecondOperationCounter.getAndIncrement();
                    // evaluating statistics
                    if (currentValueGlobal == 0) {
                        settings.globalThroughputSecondInitialTime = System.currentTimeMillis();
                    }

                    if ((currentValueGlobal + 1) % settings.globalThroughputIterations == 0) {
                        printGlobalOperationThroughput("READ",
                                currentValueGlobal + 1);
                    }
                }

            }
        }
        catch (Exception ex) {
            System.out.println("Thread " + Thread.currentThread().getName() +
                               " failed to complete READ operation of template");
            ex.printStackTrace();
            if (settings.guiMode) {
                output.showException("Exception", ex);
            } else {
                // Outside GUI mode, any read failure exits the JVM.
                System.exit(-1);
            }
        }
    }

}
