/*
 * Drives one benchmark thread's stream of puts into a map through an IMapDriver chosen at
 * construction. prepare must run before doOperation, since it builds the template message and sets
 * the inclusive key range minValue to maxValue that the loop walks. Each iteration stamps or
 * rebuilds the message, puts it under the decimal string of its number, and may report write rate
 * and thread or global throughput, with the counters in settings deciding when a report is due.
 */
package com.torvelio.support;

import com.torvelio.examples.benchmark.MessageFactory;
import com.torvelio.examples.benchmark.BenchmarkOutput;
import com.torvelio.examples.benchmark.IMapDriver;
import com.torvelio.examples.benchmark.IMessage;

public class MapPutOperation
    extends BenchmarkTask {
    public IMapDriver driver;
    public Object entry;
    public int[] counters;

    public MapPutOperation(BenchmarkConfig config, int threadId, ProgressCounter session, BenchmarkOutput out) {
        super(config, threadId, session, out);
        try {
            String driverClassName = System.getProperty("map.driver");
            if (driverClassName == null) {
                driver = new DefaultMapDriver();
                driver.init(config);
            } else {
                // The object returned for the named class is cast to IMapDriver; a class that does
                // not implement it throws ClassCastException, which the catch below handles.
                driver = (IMapDriver) classForName(driverClassName);
                driver.init(config);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (settings.guiMode)
                out.showException("Exception", e);
            else
                System.exit(-1);
        }
    }

    /**
     * Either builds a new message per key with a payload array of the configured length, or reuses
     * the template from prepare and only sets its counter, which needs that template to be an
     * IMessage.
     */
    private void prepareEntry(int i) {
        if (settings.changingContent) {
            entry = MessageFactory.getMessage(settings.objectType, i, new byte[settings.payload.length]);
        } else {
            ((IMessage) entry).setCounter(i);
        }

    }

    @Override
    public void prepare() {
        entry = MessageFactory.getMessage(settings.objectType, -1L, settings.payload);
        // rangeFirstTo (the range end) is exclusive. Otherwise each thread gets its own block: index 2 with 1000
        // operations per thread covers keys 2000 to 2999.
        if (settings.isRangeFirst) {
            minValue = settings.rangeFirstFrom;
            maxValue = settings.rangeFirstTo - 1;
        } else {
            minValue = index * settings.numberOfIterations;
            maxValue = (minValue + settings.numberOfIterations) - 1;
        }
    }

    @Override
    public void doOperation() {
        for (int i = minValue; i <= maxValue && BenchmarkState.running; i++) {
            prepareEntry(i);
            driver.put(String.valueOf(i), entry);

            if (settings.isWriteRate) {
                int j = settings.writeRateCounter.getAndIncrement();
                if (j == 0)
                    settings.globalInitialRateTime = System.currentTimeMillis();
                if ((j + 1) % settings.writeRate == 0)
                    printRate("PUT", j + 1);
            }
            if (settings.isThreadThroughput) {
                if (i == minValue)
                    lastTime = System.currentTimeMillis();

                // Keyed on i itself, not on a count of this thread's puts: a thread covering 2000
                // to 2999 with an interval of 1000 reports once, at i = 2999.
                if ((i + 1) % settings.threadThroughputIterations == 0)
                    printThreadThroughput("PUT", i + 1);
            }
            if (settings.isGlobalThroughput) {
                int j = settings.globalThroughputFirstOperationCounter.getAndIncrement();
                if (j == 0)
                    settings.globalThroughputFirstInitialTime = System.currentTimeMillis();
                if ((j + 1) % settings.globalThroughputIterations == 0)
                    printGlobalOperationThroughput("PUT", j + 1);
            }
        }
    }
}
