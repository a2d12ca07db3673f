package com.torvelio.support;

import com.torvelio.examples.benchmark.BenchmarkOutput;
import com.torvelio.examples.benchmark.IMapDriver;

public class MapRemoveWorker extends BenchmarkTask {
	
	private Object removedValue = null;
	private String currentKey	= "";
	
    public IMapDriver driver;

	public MapRemoveWorker(BenchmarkConfig config, int index, ProgressCounter data, BenchmarkOutput output){
		super(config, index, data, output);
		try {
			
			String driverClassName = System.getProperty("map.driver");
			
			if (driverClassName==null){
				driver =  new DefaultMapDriver();
				driver.init(config);
			}else{
			    driver = (IMapDriver) classForName(driverClassName);
				driver.init(config);
			}
			
			
			
		} catch (Exception e) {
			// Without a dialog, a failed driver setup exits the whole process.
			e.printStackTrace();
			if(settings.guiMode)
				output.showException("Exception",e);
			else
				System.exit(-1);
		}
	}
	
	private String keyFor(int i){
        if(settings.isRandom){
            // Random keys are read in order from randomValues; randomIndex advances once per key.
            return String.valueOf(randomValues[randomIndex++]);
        }
        return String.valueOf(i);
    }

    public void prepare() {
		// Each thread removes its own block, e.g. numberOfIterations 1000 and index 2 give keys
		// 2000..2999.
		minValue = index * settings.numberOfIterations;
		maxValue = minValue + settings.numberOfIterations - 1;
		
    	// if limits defined as a range - overwrite limits. 
		if (settings.isRangeSecond) {
			// rangeSecondTo (the range end) is exclusive, and every thread then covers the same range.
			minValue = settings.rangeSecondFrom;
			maxValue = settings.rangeSecondTo - 1;
		}
    	
    	//if RANDOM_KEYS prepare data for operation
        if(settings.isRandom){
            if(!settings.isRangeSecond){
                minValue = 0;
                // With random keys and no range, the loop runs randomIterations times, e.g. 500 gives
                // 0..499.
                maxValue = settings.randomIterations - 1;
            }
        	randomValues = randomGenerator();
        }        
	}

	public void doOperation(){
		try{
            for (int i = minValue; i <= maxValue && BenchmarkState.running; i++) {
                currentKey = keyFor(i);
                removedValue = driver.remove(currentKey);
				if (removedValue == null){
					if ( settings.remoteSpace != null &&
							settings.isAll){
						while(driver.remove(currentKey) == null && BenchmarkState.running)
							Thread.yield();
					}else{
						// Any other missing entry fails the run.
						throw new Exception ("Thread " + Thread.currentThread().getName() + " get NULL entry by REMOVE operation of object");
					}
                }

				if(settings.isThreadThroughput){
                    if(i == minValue) lastTime = System.currentTimeMillis();
                    if(((i + 1 )% settings.threadThroughputIterations) == 0){
                    	printThreadThroughput("REMOVE", (i+1));
                    }
                }
                
                if(settings.isGlobalThroughput)
                    if(settings.isAll){
                        int removeCount;
						// The counter is shared by all threads: the first removal anywhere sets
						// the start time, and every globalThroughputIterations-th removal prints the rate.
						removeCount = settings.globalThroughputThirdOperationCounter.getAndIncrement();
                        if(removeCount==0)
                            settings.globalThroughputThirdInitialTime = System.currentTimeMillis();
                        if(( (removeCount+1) % settings.globalThroughputIterations) == 0)
                            printGlobalOperationThroughput("REMOVE", removeCount+1);
                    }else{
                        int removeCount;
						removeCount = settings.globalThroughputSecondOperationCounter.getAndIncrement();
                        if(removeCount==0)
                            settings.globalThroughputSecondInitialTime = System.currentTimeMillis();
                        if(( (removeCount+1) % settings.globalThroughputIterations) == 0)
                            printGlobalOperationThroughput("REMOVE", removeCount+1);
                    }
            }
        }
		catch (Exception e){
            System.out.println("Thread " + Thread.currentThread().getName() + " failed to complete Remove operation of object");
            e.printStackTrace();
			// Any failure stops this thread's loop; without a dialog the process exits.
			if (settings.guiMode){
                output.showException("Exception",e);
            }else{
                System.exit(-1);                
            }
        }                			
    }

}
