/*
 * Benchmark task that registers, for each thread, a NotifyDelegator with itself as the listener,
 * on a template built from the thread index. It counts incoming events in an AtomicLong, since
 * events can arrive on threads other than the registering one. prepare builds the template and
 * each doOperation call adds one registration to delegators. notify counts events and prints
 * throughput, and close cancels every registration and prints the total.
 */
package com.torvelio.examples.benchmark;

import com.torvelio.core.client.NotifyDelegator;
import com.torvelio.core.client.NotifyModifiers;
import com.torvelio.support.BenchmarkConfig;
import com.torvelio.support.BenchmarkTask;
import com.torvelio.support.ProgressCounter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;

/**
 * First operation of a -notify benchmark: registers for notifications on the entries the writer
 * thread with the same index writes (their counter is the thread index), then counts the events
 * as they arrive while the writers run. The registrations stay until close().
 */
public class Notify extends BenchmarkTask implements RemoteEventListener {

    private Object template;
    private final List delegators = new ArrayList();
    private final AtomicLong received = new AtomicLong();

    public Notify(BenchmarkConfig settings, int index, ProgressCounter barrier, BenchmarkOutput output) {
        super(settings, index, barrier, output);
        this.space = settings.space;
    }

    public void prepare() {
        template = MessageFactory.getMessage(settings.objectType, index, null);
    }

    public void doOperation() {
        try {
            // Lease.FOREVER keeps each registration alive until close(). A failure is printed and,
            // outside GUI mode and without an output, ends the VM with -1.
            delegators.add(new NotifyDelegator(space, template, transaction, this, Lease.FOREVER, null, false,
                    NotifyModifiers.NOTIFY_ALL));
        } catch (Exception e) {
            printLine("Thread " + Thread.currentThread().getName() + " failed to register for notifications");
            e.printStackTrace();
            if (output != null)
                output.showException("Exception", e);
            else if (!settings.guiMode)
                System.exit(-1);
        }
    }

    public void notify(RemoteEvent event) {
        long count = received.incrementAndGet();
        if (settings.isThreadThroughput) {
            // The first event starts the per-thread timer, so thread throughput is measured from
            // the first arrival, not from registration.
            if (count == 1)
                lastTime = System.currentTimeMillis();
            // For example, with threadThroughputIterations of 1000, a line is printed at events
            // 1000, 2000 and so on.
            if (count % settings.threadThroughputIterations == 0)
                printThreadThroughput("NOTIFY", count);
        }
        if (settings.isGlobalThroughput && count % settings.globalThroughputIterations == 0) {
            try {
                printGlobalOperationThroughput("NOTIFY", count, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels the registrations and prints how many events arrived.
     */
    public void close() {
        for (Iterator it = delegators.iterator(); it.hasNext(); )
            ((NotifyDelegator) it.next()).close();
        // Clearing the list means a second close does not close the same delegators again.
        delegators.clear();
        printLine(" NOTIFY\treceived=" + received.get());
    }
}
