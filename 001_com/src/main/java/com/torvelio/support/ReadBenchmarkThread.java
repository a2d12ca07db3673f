package com.torvelio.support;

import com.torvelio.examples.benchmark.BenchmarkOutput;
import com.torvelio.examples.benchmark.IMessage;
import com.torvelio.examples.benchmark.messages.MessageUID;

import java.rmi.RemoteException;

public class ReadBenchmarkThread extends BenchmarkThread{
	
	private Object lastEntry;
	private Object template;
	
	public ReadBenchmarkThread(BenchmarkConfig settings, int index,
		    BenchmarkSession benchmarkSession,BenchmarkOutput out) {
		super(settings, index, benchmarkSession , out);
		if (settings.remoteSpace != null)
			space = settings.remoteSpace;
		else
			space = settings.space;
	}

	public void prepare(){
	    try {
	    	space.snapshot(MessageFactory.createMessage(settings.messageType));
			// One template object is reused; each read overwrites its counter.
			template = MessageFactory.createMessage(settings.messageType, -1L,null);
			// Each thread reads its own slice: index 2 with messagesPerThread 1000 reads counters
			// 2000 to 2999.
			minValue = index*settings.messagesPerThread;
			maxValue = minValue+settings.messagesPerThread-1;
			if (settings.useRange) {
		        minValue = settings.rangeStart;
		        // rangeEnd is exclusive, so start 0 and end 500 give 0 to 499, the same for every
		        // thread.
		        maxValue = settings.rangeEnd - 1;
		      }
			
			//init random values
		    if (settings.randomOrder){
		    	if (!settings.useRange){
		    		// Random order without a range spans all messages, 0 to totalMessages-1, in
		    		// every thread.
		    		minValue = 0;
		    		maxValue = settings.totalMessages-1;
		    	}
		    	randomValues = randomGenerator();
		    }
	    }
		catch (RemoteException e) {
			e.printStackTrace();
			if (settings.guiMode){
		    	ExceptionDisplay.showException("Exception",e);
		    }
			else
				System.exit(-1);
		}
	}
	
	private Object prepareMessage(int current){
		int counter;
		if (settings.randomOrder){
			// rate serves as the cursor into randomValues, one slot per read.
			counter = randomValues[rate++];
		}
		else
			counter = current;
		
		//prepare the message
		((IMessage)template).setCounter(counter);
    	if (settings.messageType == 6) {
    		// Type 6 templates are MessageUID and get createEntryInfo after each counter change.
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
	    		lastEntry = space.read(message,transaction,settings.readTimeout);		    		
	    		// A missed read counts as failure; the catch below exits the process unless in GUI
	    		// mode.
	    		if(lastEntry == null)
	    			throw new Exception ("Thread " + Thread.currentThread().getName() + " get NULL "+
	    					"entry by READ operation of template");
	    		
	    		//update the entry that was read
	    		
    			lastEntry = space.update(lastEntry, transaction, settings.updateLease, 60 * 1000L);
	    		
	    		
    			if (settings.sleepTime != 0)
    	    		Thread.sleep(settings.sleepTime);
    			
    			//check transaction and commit if needed
    			if (transaction != null){
    		    	// Counts use current+1, so with commitBatchSize 100, commits follow counters
    		    	// 99, 199 and so on.
    		    	if (settings.commitPerThread && (current+1) % settings.messagesPerThread == 0){
    		    		//commit data into gs
    		    		transaction.commit();
    		    	}
    		    	else if ((current+1)%settings.commitBatchSize==0){
    		    		//commit data into gs
    		    		transaction.commit();
    		    		//don't create new transaction, if it was the last operation
    		       		if (current + 1 < maxValue)
    		       			transaction = beginTransaction();
    		        }
    			}
    			
    			//show thread throughput
    			if (settings.showThreadThroughput){
	        		// Per-thread timing starts on the first iteration.
	        		if (current == minValue)
	        			lastTime = System.currentTimeMillis();
	        		if ((current+1) % settings.threadThroughputInterval == 0){
	        			printThreadThroughput("READ",current+1);
	        		}
	        	}
	        	
	        	//show global throughput
	        	if (settings.showGlobalThroughput){
	        		// globalCounter is shared by all threads; whichever thread draws 0 sets the
	        		// global start time.
	        		int val = settings.globalCounter.getAndIncrement();
	        		if (val == 0)
	        			settings.globalStartTime = System.currentTimeMillis();

	        		if ((val+1)%settings.globalThroughputInterval == 0)
	            		printGlobalOperationThroughput("READ",val+1);
	        	}
	    	}
		}
		catch(Exception e){
	    	System.out.println("Thread " + Thread.currentThread().getName() + " failed to complete READ operation of template");
	    	e.printStackTrace();
	    	if (settings.guiMode){
		    	ExceptionDisplay.showException("Exception",e);
		    }
			else
				System.exit(-1);

	    	
	    }
	}
}
