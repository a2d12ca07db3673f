package com.torvelio.support;

import com.torvelio.examples.benchmark.BenchmarkOutput;
import com.torvelio.examples.benchmark.IMapDriver;

/**
 * Each thread reads every key of its range and writes the value straight back under the same key.
 */
public class MapGetWorker
    extends BenchmarkTask {
  // Reference to the data storage driver
  public IMapDriver driver;

  // Last key and value read and written back by the thread
  private Object lastValue = null;
  private String lastKey = "";

  public MapGetWorker(BenchmarkConfig component, int id,
                      ProgressCounter session, BenchmarkOutput benchmarkLogger) {
    super(component, id, session, benchmarkLogger);

    try {
      // The driver class can be chosen with the map.driver system property; otherwise
      // DefaultMapDriver is used.
      String driverName = System.getProperty("map.driver");

      if (driverName == null) {
        driver = new DefaultMapDriver() ;
        driver.init(component);
      }
      else {
        driver = (IMapDriver) classForName(driverName);
        driver.init(component);
      }
    }

    catch (Exception e) {
      e.printStackTrace();

      // After a stop request the failure is only reported; otherwise the whole JVM exits.
      if (settings.guiMode) {
        benchmarkLogger.showException("Exception", e);
      }

      else {
        System.exit(-1);
      }
    }
  }

  /**
   * Returns the key for the given record number, or the next
   * pre-generated random key when random keys are used.
   *
   * @return key's name
   */
  private String formatKey(int recNumber) {
    if (settings.isRandom)
      return String.valueOf(randomValues[randomIndex++]);
    else
      return String.valueOf(recNumber);
  }

  public void prepare() {
    // For example, index 2 with 1000 records per thread covers keys 2000 to 2999.
    minValue = index * settings.numberOfIterations;
    maxValue = minValue + settings.numberOfIterations - 1;

    if (settings.isRangeSecond) {
      // rangeSecondTo (the range end) is exclusive: rangeSecondFrom 0 and rangeSecondTo 500 give keys 0 to 499.
      minValue = settings.rangeSecondFrom;
      maxValue = settings.rangeSecondTo - 1;
    }

    if (settings.isRandom) {
      if (!settings.isRangeSecond) {
        minValue = 0;
        maxValue = settings.randomIterations - 1;
      }

      randomValues = randomGenerator();
    }
  }

  /**
   * Reads each object of this thread's key range from the map
   * and puts it back under the same key
   */
  public void doOperation() {
    try {
      for (int i = minValue; i <= maxValue && BenchmarkState.running; i++) {
        lastKey = formatKey(i);
        lastValue = driver.get(lastKey);
        driver.put(lastKey, lastValue);

// check if entry has been read
        if (lastValue == null)
          throw new Exception("Thread " + Thread.currentThread().getName() +
                              " get NULL entry by GET operation of object");

// Individual throughput
        if (settings.isThreadThroughput) {
          if (i == minValue)
            lastTime = System.currentTimeMillis();

          // The key number is tested, not this thread's count: with interval 100 and minValue
          // 2000, the first report is at i = 2099.
          if ((i + 1) % settings.threadThroughputIterations == 0)
            printThreadThroughput("GET", i + 1);
        }

// Global throughput
        if (settings.isGlobalThroughput) {
          // The counter is shared by all threads, so every operation gets a distinct number. Only
          // the one that gets 0 sets the start time.
          int countGlob = settings.globalThroughputSecondOperationCounter.getAndIncrement();
          if (countGlob == 0)
            settings.globalThroughputSecondInitialTime = System.currentTimeMillis();

          if ((countGlob + 1) % settings.globalThroughputIterations == 0)
            printGlobalOperationThroughput("GET", countGlob + 1);
        }

      }
    }

    catch (Exception e) {
      System.out.println("Thread " +
                         Thread.currentThread().getName() +
                         " failed to complete GET operation of object");
      e.printStackTrace();

      if (settings.guiMode) {
        output.showException("Exception", e);
      }

      else {
        System.exit(-1);
      }
    }
  }


}
