/*
 * Benchmark task that, for each ID in its range, writes an entry, updates it, reads it and takes
 * it, adding the elapsed milliseconds of each phase to separate counters. prepare must run before
 * doOperation: it builds the reusable entry, snapshots its template and computes the ID range. The
 * loop also commits transactions at set intervals and drives rate and throughput counters shared
 * through settings. It stops early when BenchmarkState.running becomes false.
 */
package com.torvelio.support;

import com.torvelio.examples.benchmark.MessageFactory;
import com.torvelio.examples.benchmark.BenchmarkOutput;
import com.torvelio.examples.benchmark.IMessage;
import com.torvelio.examples.benchmark.messages.MessageConstants;
import com.torvelio.examples.benchmark.messages.MessageUID;

import java.rmi.RemoteException;

public class WriteReadTakeWorker extends BenchmarkTask{

    private Object currentEntry;
    
    
    public WriteReadTakeWorker(BenchmarkConfig   settings,
                        int               index,
                        ProgressCounter  session,
                        BenchmarkOutput   output){
        
        super(settings,index,session,output);        
        
        // In notify mode, with a remote space configured, all operations go to the remote space;
        // otherwise they go to settings.space.
        if (settings.isNotify && settings.remoteSpace != null)
            space = settings.remoteSpace;
        else
            space = settings.space;        
    }    
    
    /**
     * Initialize operation
     */
    public void prepare() {    
        
        try {
            currentEntry = MessageFactory.getMessage(settings.objectType, -1L, settings.payload);
            // The snapshot is always taken on settings.space, even when the worker uses the remote
            // space.
            settings.space.snapshot(MessageFactory.getMessage(settings.objectType));  
                                    
            // In range mode every worker uses the same inclusive range from rangeFirstFrom to
            // rangeFirstTo-1. Otherwise each worker gets its own block; for example, index 2 with
            // 1000 iterations gives IDs 2000 to 2999.
            if (settings.isRangeFirst) {
                minValue = settings.rangeFirstFrom;
                maxValue = settings.rangeFirstTo-1;
            } else {
                minValue = index * settings.numberOfIterations;
                maxValue = minValue + settings.numberOfIterations - 1;
            }
        } catch (RemoteException e) {
            // On a remote failure the exception is shown in GUI mode; otherwise the process exits
            // with status -1.
            e.printStackTrace();
            if (settings.guiMode)
                output.showException("Exception", e);
            else
                System.exit( -1);
        }
    }
    
    /**
     * Prepare an entry
     * 
     * @param uid
     */
    private void prepareEntry(long uid){
        
        ((IMessage) currentEntry).setCounter(settings.isNotify?index:uid);
        
        // the uid message type carries a UID
        if (settings.objectType == MessageConstants.MESSAGE_TYPE_UID)
            createEntryInfo((MessageUID)currentEntry);
        
        // Puts a new array of the payload's length into the entry on each iteration.
        if (settings.changingContent)
             ((IMessage) currentEntry).setContent(new byte[settings.payload.length]);
            
    }
    
    public void doOperation() {
        
        try {           
            long currentID = minValue;
            // writing and reading items
            for (; currentID <= maxValue && BenchmarkState.running; currentID++){
            
                // create entry
                prepareEntry(currentID);
                
                // write
                long writeStart = System.currentTimeMillis();
                // Write and update are timed together and added to totalOps. Read time goes to
                // totalLatency and take time to totalElapsed, so the counter names do not match
                // the phases they measure.
                space.write(currentEntry, transaction, settings.lease);
                space.update(currentEntry, transaction, settings.lease,60000L);
                long writeElapsed = System.currentTimeMillis() - writeStart;
                totalOps+= writeElapsed;
                
                // read
                long readStart = System.currentTimeMillis();
                // The read result, and then the take result, become the entry used as the template
                // for the next step and for the next iteration.
                currentEntry= space.read(currentEntry, transaction,settings.timeout);
                long readElapsed = System.currentTimeMillis() - readStart;
                totalLatency+= readElapsed;
                
                // take
                long takeStart = System.currentTimeMillis();
                currentEntry= space.take(currentEntry, transaction,settings.timeout);
                long takeElapsed = System.currentTimeMillis() - takeStart;
                totalElapsed+= takeElapsed;

                // pause
                if (settings.writeDelay != 0)
                    Thread.sleep(settings.writeDelay);
                
                // commit current transaction
                if (transaction != null) 
                    if (settings.isSingleTransaction && (currentID + 1)
                        % settings.numberOfIterations == 0){
                        // In single-transaction mode the commit happens when currentID+1 is a
                        // multiple of numberOfIterations, and no new transaction is started.
                        // Otherwise a commit happens every txIterations IDs and a new transaction
                        // begins unless the last ID has been reached; with txIterations 100 and
                        // IDs 0 to 249, commits follow IDs 99 and 199.
                        transaction.commit();
                    }
                    else if ((currentID + 1) % settings.txIterations == 0){
                        transaction.commit();
                        if (currentID < maxValue)
                            // start new transaction
                            transaction = beginTransaction();
                    }
                
                // aggregate progress counter
                if (settings.isWriteRate){
                    // The counter is shared by all workers. The first increment records the global
                    // start time, and a rate line is printed every writeRate operations; with
                    // writeRate 1000 it is printed when the counter returns 999.
                    int counter = settings.writeRateCounter.getAndIncrement();
                    if (counter == 0)
                        settings.globalInitialRateTime = System.currentTimeMillis();
                    if ((counter + 1) % settings.writeRate == 0)
                        printRate("BENCH",counter+1);
                }
                
                // aggregate rate counter
                if (settings.isThreadThroughput){
                    // Per-thread timing starts at the first ID. The print test uses the absolute
                    // ID, so a range starting at 2000 prints on multiples of
                    // threadThroughputIterations counted from 0, not from the start of the range.
                    if (currentID == minValue)
                        lastTime = System.currentTimeMillis();
                    if ((currentID + 1) % settings.threadThroughputIterations == 0)
                        printThreadThroughput("BENCH",currentID+1);
                }
                
                // show counters
                if (settings.isGlobalThroughput){
                    // This counter is shared across workers like the write-rate counter. Its first
                    // increment sets the start time, and a line is printed every
                    // globalThroughputIterations operations.
                    int counter = settings.globalThroughputSecondOperationCounter.getAndIncrement();
                    if (counter == 0)
                        settings.globalThroughputSecondInitialTime = System.currentTimeMillis();
                    if ((counter + 1) % settings.globalThroughputIterations == 0)
                        printGlobalOperationThroughput("BENCH",counter+1);
                }
                
            } // ++currentID
        } catch (Exception  e) {
            // Any failure ends the loop for this worker; outside GUI mode the whole process exits.
            System.out.println("Thread " + Thread.currentThread().getName() + " failed to complete WRITE operation of entry");
            e.printStackTrace();
            if (settings.guiMode)
                output.showException("Exception", e);
            else
                System.exit( -1);
        }
    }

}
