package com.torvelio.support;

import com.torvelio.examples.benchmark.BenchmarkOutput;

import java.util.Hashtable;

/** 
 * Read entry data from Hashtable
 */
public class HashtableGetOperation extends BenchmarkTask
{
    /** Last object read from the table */
    private Object entry = null;

    /** Key of the current object read from the table */
    private String currentKey = "";

    /** Key to data object table */
    public Hashtable table;

    public HashtableGetOperation(BenchmarkConfig settings,
                                 int index,
                                 ProgressCounter session,
                                 Hashtable table,
                                 BenchmarkOutput outputTable)
    {
        super(settings, index, session, outputTable);

        if (settings.remoteSpace != null)
        {
            space = settings.remoteSpace;
        }
        else
        {
            space = settings.space;
        }

        this.table = table;
    }

    private String keyFor(int currentIndex)
    {
        /** Random over entire key space */
        if (settings.isRandom)
        {
            // Each call consumes the next value of randomValues through the randomIndex counter.
            return "" + randomValues[randomIndex++];
        }

        /** Pre-worked out range, or sequential */
        else
        {
            return "" + currentIndex;
        }
    }

    public void prepare()
    {
        // each task works on its own range of keys, starting from index * numberOfIterations
        minValue = (index * settings.numberOfIterations);
        maxValue = (minValue + settings.numberOfIterations - 1);
        if (settings.isRangeSecond)
        {
            // simply allow specific configurations of min and max
            minValue = settings.rangeSecondFrom;
            // rangeSecondTo (the range end) is exclusive. Example: start 100 and end 200 give keys 100 to 199.
            maxValue = settings.rangeSecondTo - 1;
        }

        // Create random key values  
        if (settings.isRandom)
        {
            if (!settings.isRangeSecond)
            {
                // Without a range, random mode lets every task draw over the whole key space, 0 to
                // randomIterations - 1.
                minValue = 0;
                maxValue = settings.randomIterations - 1;
            }
            randomValues = randomGenerator();
        }
    }
    
    public void doOperation()
    {
        try
        {
            // The loop ends early once BenchmarkState.running becomes false.
            for (int currentIndex = minValue; currentIndex <= maxValue
                                               && BenchmarkState.running; currentIndex++)
            {
                currentKey = keyFor(currentIndex);

                // try getting an object
                entry = table.get(currentKey);

                // A missing key counts as a failure. The catch below ends the JVM unless
                // guiMode is set.
                if (entry == null)
                {
                    throw new Exception("Thread " + Thread.currentThread().getName()
                                        + " get NULL entry by HASHTABLE_GET operation of object");
                }

                // thread throughput tick calculation
                if (settings.isThreadThroughput)
                {
                    if (currentIndex == minValue)
                    {
                        // Per-thread timing starts at the first key of this task's range.
                        lastTime = System.currentTimeMillis();
                    }
                    // The check uses the absolute key index, not a per-thread count. Example:
                    // interval 500 with keys 2000 to 2999 prints only at index 2499, reporting
                    // 2500.
                    if ((currentIndex + 1) % settings.threadThroughputIterations == 0)
                    {
                        printThreadThroughput("HASHTABLE_GET", currentIndex + 1);
                    }
                }

                if (settings.isGlobalThroughput)
                {
                    // The counter is shared by all tasks. Whichever thread draws 0 sets the global
                    // start time.
                    int myIndex = settings.globalThroughputSecondOperationCounter.getAndIncrement();

                    if (myIndex == 0)
                    {
                        settings.globalThroughputSecondInitialTime = System.currentTimeMillis();
                    }

                    if ((myIndex + 1) % settings.globalThroughputIterations == 0)
                    {
                        printGlobalOperationThroughput("HASHTABLE_GET", myIndex + 1);
                    }
                }

            } // end of for

        }
        catch (Exception ex)
        {
            System.out.println("Thread " + Thread.currentThread().getName()
                               + " failed to complete HASHTABLE_GET operation of object");
            ex.printStackTrace();

            if (settings.guiMode)
            {
                output.showException("Exception", ex);
            }
            else
            {
                // Exits the whole JVM, stopping every other running task as well.
                System.exit(-1);
            }
        }
    }
}
