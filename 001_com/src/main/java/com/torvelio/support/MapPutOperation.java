package com.torvelio.support;

import com.torvelio.examples.benchmark.BenchmarkOutput;
import com.torvelio.examples.benchmark.IMapDriver;
import com.torvelio.examples.benchmark.IMessage;

/**
 * Benchmark thread that puts one entry per key, keyed by the decimal string of each counter from
 * minValue to maxValue.
 */
public class MapPutOperation
    extends BenchmarkThread {
    public IMapDriver driver;
    public Object entry;
    public int[] counters;

    public MapPutOperation(BenchmarkConfig config, int threadId, BenchmarkSession session, BenchmarkOutput out) {
        super(config, threadId, session, out);
        try {
            // The map.driver property names the driver class, otherwise DefaultMapDriver is used.
            // On failure a non-interactive run exits with -1.
            String driverClassName = System.getProperty("map.driver");
            if (driverClassName == null) {
                driver = new DefaultMapDriver();
                driver.init(config);
            } else {
                driver = (IMapDriver) classForName(driverClassName);
                driver.init(config);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (config.interactive)
                out.showException("Exception", e);
            else
                System.exit(-1);
        }
    }

    private void prepareEntry(int i) {
        if (config.recreateMessage) {
            // A fresh message per key, with a zero-filled payload of the same length. Otherwise
            // the entry from prepare() is reused and only its counter changes.
            entry = MessageFactory.createMessage(config.messageType, i, new byte[config.payload.length]);
        } else {
            ((IMessage) entry).setCounter(i);
        }

    }

    @Override
    public void prepare() {
        entry = MessageFactory.createMessage(config.messageType, -1L, config.payload);
        // rangeEnd is exclusive. Otherwise each thread gets its own block: index 2 with 1000
        // operations per thread covers keys 2000 to 2999.
        if (config.useRange) {
            minValue = config.rangeStart;
            maxValue = config.rangeEnd - 1;
        } else {
            minValue = index * config.operationsPerThread;
            maxValue = (minValue + config.operationsPerThread) - 1;
        }
    }

    @Override
    public void doOperation() {
        for (int i = minValue; i <= maxValue && BenchmarkState.running; i++) {
            prepareEntry(i);
            driver.put(String.valueOf(i), entry);

            if (config.reportRate) {
                // This counter is shared by all threads, and whichever one draws 0 stamps the
                // start time.
                int j = config.rateCounter.getAndIncrement();
                if (j == 0)
                    config.rateStartTime = System.currentTimeMillis();
                if ((j + 1) % config.rateInterval == 0)
                    printRate("PUT", j + 1);
            }
            if (config.reportThreadThroughput) {
                if (i == minValue)
                    lastTime = System.currentTimeMillis();

                // This is tested on the key, not a per-thread count, so a block starting at 2000
                // with interval 100 first reports at 2100.
                if ((i + 1) % config.threadThroughputInterval == 0)
                    printThreadThroughput("PUT", i + 1);
            }
            if (config.reportGlobalThroughput) {
                int j = config.globalCounter.getAndIncrement();
                if (j == 0)
                    config.globalStartTime = System.currentTimeMillis();
                if ((j + 1) % config.globalThroughputInterval == 0)
                    printGlobalOperationThroughput("PUT", j + 1);
            }
        }
    }
}
