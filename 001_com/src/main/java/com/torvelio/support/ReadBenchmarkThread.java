package com.torvelio.support;

import com.torvelio.examples.benchmark.messages.MessageConstants;
import com.torvelio.examples.benchmark.MessageFactory;
import com.torvelio.examples.benchmark.BenchmarkOutput;
import com.torvelio.examples.benchmark.IMessage;
import com.torvelio.examples.benchmark.messages.MessageUID;

import java.rmi.RemoteException;

public class ReadBenchmarkThread extends BenchmarkTask{
	
	private Object lastEntry;
	private Object template;
	
	public ReadBenchmarkThread(BenchmarkConfig settings, int index,
		    ProgressCounter benchmarkSession,BenchmarkOutput out) {
		super(settings, index, benchmarkSession , out);
		if (settings.remoteSpace != null)
			space = settings.remoteSpace;
		else
			space = settings.space;
	}

	public void prepare(){
	    try {
	    	space.snapshot(MessageFactory.getMessage(settings.objectType));
			// One template object is reused; each read overwrites its counter.
			template = MessageFactory.getMessage(settings.objectType, -1L,null);
			// Each thread reads its own slice: index 2 with numberOfIterations 1000 reads counters
			// 2000 to 2999.
			minValue = index*settings.numberOfIterations;
			maxValue = minValue+settings.numberOfIterations-1;
			if (settings.isRangeSecond) {
		        minValue = settings.rangeSecondFrom;
		        // rangeSecondTo (the range end) is exclusive, so start 0 and end 500 give 0 to 499, the same for every
		        // thread.
		        maxValue = settings.rangeSecondTo - 1;
		      }
			
			//init random values
		    if (settings.isRandom){
		    	if (!settings.isRangeSecond){
		    		// Random order without a range spans all messages, 0 to randomIterations-1, in
		    		// every thread.
		    		minValue = 0;
		    		maxValue = settings.randomIterations-1;
		    	}
		    	randomValues = randomGenerator();
		    }
	    }
		catch (RemoteException e) {
			e.printStackTrace();
			if (settings.guiMode){
		    	output.showException("Exception",e);
		    }
			else
				System.exit(-1);
		}
	}
	
	private Object prepareMessage(int current){
		int counter;
		if (settings.isRandom){
			// randomIndex serves as the cursor into randomValues, one slot per read.
			counter = randomValues[randomIndex++];
		}
		else
			counter = current;
		
		//prepare the message
		((IMessage)template).setCounter(counter);
    	if (settings.objectType == MessageConstants.MESSAGE_TYPE_UID) {
    		// Uid templates are MessageUID and get createEntryInfo after each counter change.
    		createEntryInfo((MessageUID)template);
    	}
    	
    	return template;
	}
    
	public void doOperation(){
		try{
	    	int current;
	    	for (current = minValue; current <= maxValue &&
	    		BenchmarkState.running  ; current++){
	    		Object message = prepareMessage(current);
	    		//read message from space
	    		lastEntry = space.read(message,transaction,settings.timeout);		    		
	    		// A missed read counts as failure; the catch below exits the process unless in GUI
	    		// mode.
	    		if(lastEntry == null)
	    			throw new Exception ("Thread " + Thread.currentThread().getName() + " get NULL "+
	    					"entry by READ operation of template");
	    		
	    		//update the entry that was read
	    		
    			lastEntry = space.update(lastEntry, transaction, settings.lease, 60 * 1000L);
	    		
	    		
    			if (settings.readTakeDelay != 0)
    	    		Thread.sleep(settings.readTakeDelay);
    			
    			//check transaction and commit if needed
    			if (transaction != null){
    		    	// Counts use current+1, so with txIterations 100, commits follow counters
    		    	// 99, 199 and so on.
    		    	if (settings.isSingleTransaction && (current+1) % settings.numberOfIterations == 0){
    		    		//commit data into gs
    		    		transaction.commit();
    		    	}
    		    	else if ((current+1)%settings.txIterations==0){
    		    		//commit data into gs
    		    		transaction.commit();
    		    		//don't create new transaction, if it was the last operation
    		       		if (current < maxValue)
    		       			transaction = beginTransaction();
    		        }
    			}
    			
    			//show thread throughput
    			if (settings.isThreadThroughput){
	        		// Per-thread timing starts on the first iteration.
	        		if (current == minValue)
	        			lastTime = System.currentTimeMillis();
	        		if ((current+1) % settings.threadThroughputIterations == 0){
	        			printThreadThroughput("READ",current+1);
	        		}
	        	}
	        	
	        	//show global throughput
	        	if (settings.isGlobalThroughput){
	        		// globalThroughputSecondOperationCounter is shared by all threads; whichever thread draws 0 sets the
	        		// global start time.
	        		int val = settings.globalThroughputSecondOperationCounter.getAndIncrement();
	        		if (val == 0)
	        			settings.globalThroughputSecondInitialTime = System.currentTimeMillis();

	        		if ((val+1)%settings.globalThroughputIterations == 0)
	            		printGlobalOperationThroughput("READ",val+1);
	        	}
	    	}
		}
		catch(Exception e){
	    	System.out.println("Thread " + Thread.currentThread().getName() + " failed to complete READ operation of template");
	    	e.printStackTrace();
	    	if (settings.guiMode){
		    	output.showException("Exception",e);
		    }
			else
				System.exit(-1);

	    	
	    }
	}
}
