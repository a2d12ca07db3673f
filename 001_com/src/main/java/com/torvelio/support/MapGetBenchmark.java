package com.torvelio.support;

import com.torvelio.examples.benchmark.BenchmarkOutput;
import com.torvelio.examples.benchmark.IMapDriver;

/**
 * The MapGetBenchmark class runs the map get benchmark through an IMapDriver.
 */
public class MapGetBenchmark extends BenchmarkTask
{
    private Object      value;
    private IMapDriver  driver;

    /**
     * Creates a new get benchmark.
     */
    public MapGetBenchmark (BenchmarkConfig config, int index, ProgressCounter session,
                            BenchmarkOutput output)
    {
        super(config, index, session, output);
        try
        {
            // The map.driver system property names an IMapDriver class; when unset,
            // DefaultMapDriver is used.
            String clazzName = System.getProperty("map.driver");
            if (clazzName == null)
            {
                driver = new DefaultMapDriver();
                driver.init(config);
            }
            else
            {
                driver = (IMapDriver)classForName(clazzName);
                driver.init(config);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            // A failed driver setup ends the JVM unless a stop was already requested.
            if (settings.guiMode)
            {
                output.showException("Exception", e);
            }
            else
            {
                System.exit(-1);
            }
        }
    }

    private String keyFor(int i)
    {
        // In a throughput test the index is ignored and keys come from the permutation, advancing
        // randomIndex on every call.
        if (settings.isRandom)
            return String.valueOf(randomValues[randomIndex++]);
        else
            return String.valueOf(i);
    }

    /**
     * This method called by the Benchmark framework to prepare itself
     * for the base operation.
     */
    public void prepare()
    {
        // Each thread gets its own contiguous slice: index 2 with 1000 objects per thread reads
        // keys 2000 to 2999.
        this.minValue = this.index * settings.numberOfIterations;
        this.maxValue = this.minValue + settings.numberOfIterations - 1;

        // Every thread then reads the same shared range, rangeSecondFrom to rangeSecondTo - 1 (-rangesecond).
        if(settings.isRangeSecond)
        {
            this.minValue = settings.rangeSecondFrom;
            this.maxValue = settings.rangeSecondTo - 1;
        }
        if( settings.isRandom )
        {
            // Without a range, each thread reads every key from 0 to randomIterations - 1 in
            // its own random order.
            if(!settings.isRangeSecond)
            {
                this.minValue = 0;
                this.maxValue = settings.randomIterations - 1;
            }
            //generate permutation for current range of  [this.minValue , this.maxValue]
            this.randomValues = randomGenerator();
        }
    }


    /**
     * This method called by the Benchmark framework to execute
     * the base operation.
     */
    public void doOperation()
    {
        try
        {
            int i = 0;
            for( i = this.minValue; i <= this.maxValue && BenchmarkState.running; i++ )
            {
                String key = keyFor(i);

                // Read an object.
                value = driver.get(key);

                if (value == null)
                {
                    // A missing entry is an error unless the gets run on a -target replica, where
                    // they wait for replication.
                    if (settings.remoteSpace == null)
                    {
                        throw new Exception("Thread " + Thread.currentThread().getName() +
                                " get NULL entry by GET operation of object");
                    }
                    // wait until the entry becomes available
                    while (driver.get(key) == null && BenchmarkState.running)
                        Thread.yield();
                }

                if (settings.isThreadThroughput)
                {
                    if (i == this.minValue)
                        lastTime = System.currentTimeMillis();

                    // Counts use the key index, not operations done by this thread: with interval
                    // 100, i = 2099 reports 2100.
                    if ((i + 1) % settings.threadThroughputIterations == 0l)
                    {
                        printThreadThroughput("GET", i + 1);
                    }
                }
                if(settings.isGlobalThroughput)
                {
                    // The counter is shared by all threads; only the first operation overall sets
                    // the global start time.
                    int ordinal = settings.globalThroughputSecondOperationCounter.getAndIncrement();
                    if (ordinal==0){
                        settings.globalThroughputSecondInitialTime = System.currentTimeMillis();
                    }
                    if ((ordinal + 1) % settings.globalThroughputIterations == 0)
                    {
                        printGlobalOperationThroughput("GET", ordinal+1);
                    }
                }

            }
        }
        catch( Exception e )
        {
            System.out.println("Thread " + Thread.currentThread().getName() +
                    " failed to complete GET operation of object");
            e.printStackTrace();

            if(settings.guiMode)
            {
                output.showException("Exception", e);
            }
            else
            {
                System.exit(-1);
            }
        }
    }
}
