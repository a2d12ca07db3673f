/*
 * Benchmark task that runs a put, a second put, a get and a remove through an IMapDriver for each
 * key in the thread's range. The time of the put pair goes into totalOps, the get into
 * totalLatency and the remove into totalElapsed. The constructor picks the driver from the
 * map.driver system property, prepare builds the message and sets the range, and doOperation then
 * loops while BenchmarkState.running stays true.
 */
package com.torvelio.support;

import com.torvelio.examples.benchmark.MessageFactory;
import com.torvelio.examples.benchmark.BenchmarkOutput;
import com.torvelio.examples.benchmark.IMapDriver;
import com.torvelio.examples.benchmark.IMessage;

/**  Put (2 time), Get, Remove operations.
 */
public class MapOperation extends BenchmarkTask {
   public Object message;
   public IMapDriver driver;
   public int[] keys;

   public MapOperation(BenchmarkConfig config, int index,ProgressCounter session,BenchmarkOutput output) {
      super(config, index,session,output);
      // Without the property a DefaultMapDriver is used. Any failure in loading or init is
      // printed, then shown in GUI mode or ends the process with exit code -1.
      try {
         String driverName = System.getProperty("map.driver");
         if (driverName == null) {
            driver = new DefaultMapDriver();
			driver.init(config);
         } else {
            driver = (IMapDriver) classForName(driverName);
			driver.init(config);
         }         
      } catch (Exception e) {
         e.printStackTrace();
         if (settings.guiMode) {
            output.showException("Exception", e);
         } else {
            System.exit(-1);
         }
      }
   }

   /**
    * With changingContent, each counter gets a fresh message with a payload buffer of the
    * configured length. Otherwise the message from prepare is reused and its counter overwritten.
    */
   private void updateMessage(int counter) {
      if(settings.changingContent)
        message = MessageFactory.getMessage(settings.objectType, counter, new byte[settings.payload.length]);
      else
        ((IMessage)message).setCounter(counter);
   }

   public void prepare() {
      // The first message carries counter -1 and the configured payload; updateMessage then
      // replaces its counter or the whole message on each iteration.
      message = MessageFactory.getMessage(settings.objectType, -1L, settings.payload);
      // rangeFirstTo (the range end) is exclusive. Without a range, thread index 2 with 500 iterations covers
      // 1000..1499.
      if(settings.isRangeFirst){
         minValue = settings.rangeFirstFrom;
         maxValue = settings.rangeFirstTo - 1;        
      }else{
         minValue = index * settings.numberOfIterations;
         maxValue = minValue + settings.numberOfIterations-1;   	            
      }   
      
   }

   public void doOperation() {        
      // Both bounds are inclusive, and the loop stops early once BenchmarkState.running is
      // cleared.
      for(int i = minValue; i <= maxValue  && BenchmarkState.running; i++) {
    	  updateMessage(i);
    	  // Times are wall-clock milliseconds, so a fast operation can add 0.
    	  long lastPut = System.currentTimeMillis();
    	  driver.put(String.valueOf(i), message);    	      	  
    	  driver.put(String.valueOf(i), message);    	  
    	  lastPut = (System.currentTimeMillis() - lastPut);                         
    	  totalOps += lastPut;    	  
    	  long lastGet = System.currentTimeMillis();
    	  driver.get(String.valueOf(i));
    	  lastGet = System.currentTimeMillis() - lastGet;
    	  totalLatency += lastGet;     	  
    	  long lastRemove = System.currentTimeMillis();
    	  driver.remove(String.valueOf(i));
    	  lastRemove = System.currentTimeMillis() - lastRemove;
    	  totalElapsed += lastRemove;   	  
    	  if(settings.isWriteRate){
              // The counter is shared across threads. The first increment records the start time,
              // and a rate line is printed every writeRate operations, for example after
              // operations 100, 200 and so on when writeRate is 100.
              int number = settings.writeRateCounter.getAndIncrement();
              if(number == 0)
                 settings.globalInitialRateTime = System.currentTimeMillis();
              if((number+1) % settings.writeRate == 0)
                 printRate("BENCHMAP",(number+1));    	          
          }                
          if(settings.isThreadThroughput){
             if(i == minValue)
                lastTime = System.currentTimeMillis();
             // Tests the key value itself rather than a per-thread count, so with a range starting
             // at 1000 and 500 iterations per report it prints at key 1499 with 1500.
             if((i+1) % settings.threadThroughputIterations == 0L)
                 printThreadThroughput("BENCHMAP",(i+1));
          }          
          if(settings.isGlobalThroughput){        	  
        	  // Same scheme over the second global counter, which TakeOperation also uses outside
        	  // all runs.
        	  int number = settings.globalThroughputSecondOperationCounter.getAndIncrement();
        	  if(number == 0)
        	     settings.globalThroughputSecondInitialTime = System.currentTimeMillis();
        	  if((number+1) % settings.globalThroughputIterations == 0)
        	     printGlobalOperationThroughput("BENCHMAP",(number+1));
          }
      } 
   }

}
