/*
 * Benchmark task in which each thread writes one reused message object to the space many times,
 * over a counter range fixed in prepare. Before each write, prepareEntry stamps the counter into
 * the message. After each write, doOperation applies an optional delay and commits, renewing the
 * transaction every configured number of writes. It also feeds shared atomic counters that drive
 * rate and throughput reports across all threads. prepare must run before doOperation, since it
 * creates the message and sets minValue and maxValue.
 */
package com.torvelio.support;

import com.torvelio.examples.benchmark.messages.MessageConstants;
import com.torvelio.examples.benchmark.MessageFactory;
import com.torvelio.examples.benchmark.BenchmarkOutput;
import com.torvelio.examples.benchmark.IMessage;
import com.torvelio.examples.benchmark.messages.MessageFifo;
import com.torvelio.examples.benchmark.messages.MessageUID;

import java.rmi.RemoteException;

import net.jini.core.entry.Entry;

public class WriteEntryBenchmark extends BenchmarkTask {

    //	Object prepared in advance and reused
    private Object message;

    public WriteEntryBenchmark(BenchmarkConfig settings, int id, ProgressCounter session, BenchmarkOutput reporter) {
        super(settings, id, session, reporter);
        // In notify mode the writes go to a separate remote space when one is configured;
        // otherwise they go to the main space.
        if (settings.isNotify && settings.remoteSpace != null)
            this.space = settings.remoteSpace;
        else
            this.space = settings.space;
    }

    public void prepare() {
        try {
            this.message = MessageFactory.getMessage(settings.objectType, -1L, settings.payload);

            // snapshot is always called on settings.space with a fresh template of the object
            // type, even when the writes go to the remote space.
            this.settings.space.snapshot(MessageFactory.getMessage(settings.objectType));
            if (settings.isRangeFirst) {
                minValue = settings.rangeFirstFrom;
                maxValue = settings.rangeFirstTo - 1;
            } else {
                // Without a fixed range, each thread writes its own block of numberOfIterations
                // counters. For example, index 2 with 1000 iterations covers 2000 to 2999.
                minValue = index * settings.numberOfIterations;
                maxValue = minValue + settings.numberOfIterations - 1;
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
            if (settings.guiMode)
                output.showException("Exception", ex);
            else
                System.exit(-1);
        }
    }

    private void prepareEntry(long i) {
        long counter = 0;
        // In notify mode every write carries the thread index as its counter instead of the loop
        // counter.
        if (settings.isNotify)
            counter = index;
        else
            counter = i;

        ((IMessage) message).setCounter(counter);

        if (settings.objectType == MessageConstants.MESSAGE_TYPE_UID)
            createEntryInfo((MessageUID) message);

        if (settings.changingContent)
            ((IMessage) message).setContent(new byte[settings.payload.length]);
    }


    public void doOperation() {
        String _msg = "Thread " + Thread.currentThread().getName() + " failed to complete WRITE operation of entry";
        try {
            // heuristics - decide on call type to avoid instanceof executions
            final boolean isEntry = message instanceof Entry;
            final Entry _entry = isEntry ? (Entry) message : null;

            for (long i = minValue; i <= maxValue && BenchmarkState.running; i++) {

                prepareEntry(i);

                if ( isEntry ) {
                    space.write(_entry, transaction, settings.lease);
                } else {
                    space.write(message, transaction, settings.lease);
                }

                // FIFO messages have their entry info cleared after each write, so the reused
                // object carries none into the next write.
                if (settings.objectType == MessageConstants.MESSAGE_TYPE_FIFO) {
                    ((MessageFifo) message).__setEntryInfo(null);
                }

                if (settings.writeDelay != 0) {
                    Thread.sleep(settings.writeDelay);
                }
                /***************  TRANSACTION - COMMIT **************/
                if (transaction != null)
                    if (settings.isSingleTransaction && (i + 1) % settings.numberOfIterations == 0) {
                        // The else belongs to the inner if. A single-transaction run commits after
                        // every numberOfIterations writes. Otherwise the task commits every
                        // txIterations writes and begins a new transaction unless the last counter
                        // was just written. For example, txIterations 100 starting from 0 commits
                        // after counters 99, 199 and so on.
                        transaction.commit();
                    } else if ((i + 1) % settings.txIterations == 0) {
                        transaction.commit();
                        if (i < maxValue)
                            transaction = beginTransaction();
                    }
                if (settings.isWriteRate) {
                    // This counter is shared by all threads. The thread that draws 0 records the
                    // start time, and a report prints after every writeRate writes across all
                    // threads.
                    int counter = settings.writeRateCounter.getAndIncrement(); // Atomic
                    if (counter == 0)
                        settings.globalInitialRateTime = System.currentTimeMillis();

                    if ((counter + 1) % settings.writeRate == 0)
                        printRate("WRITE", counter + 1);
                }
                if (settings.isThreadThroughput) {
                    //report starting time
                    if (i == minValue)
                        lastTime = System.currentTimeMillis();
                    //report statistics
                    if ((i + 1) % settings.threadThroughputIterations == 0)
                        printThreadThroughput("WRITE", i + 1);
                }
                if (settings.isGlobalThroughput) {
                    int counter = settings.globalThroughputFirstOperationCounter.getAndIncrement(); // Atomic
                    if (counter == 0)
                        settings.globalThroughputFirstInitialTime = System.currentTimeMillis();

                    if ((counter + 1) % settings.globalThroughputIterations == 0)
                        printGlobalOperationThroughput("WRITE", counter + 1);
                }

            } //for
        } catch (Exception e) {
            System.out.println(_msg);
            e.printStackTrace();
            if (settings.guiMode)
                output.showException("Exception", e);
            else
                System.exit(-1);
        }

    }

}
