package com.torvelio.support;

import com.torvelio.examples.benchmark.BenchmarkOutput;
import com.torvelio.examples.benchmark.IMessage;
import com.torvelio.examples.benchmark.messages.MessageUID;

import java.rmi.RemoteException;

public class WriteReadTakeWorker extends BenchmarkTask{

    private Object currentEntry;
    
    
    public WriteReadTakeWorker(BenchmarkConfig   settings,
                        int               index,
                        BenchmarkSession  session,
                        BenchmarkOutput   output){
        
        super(settings,index,session,output);        
        
        if (settings.useIndex && settings.remoteSpace != null)
            space = settings.remoteSpace;
        else
            space = settings.space;        
    }    
    
    /**
     * Initialize operation
     */
    public void prepare() {    
        
        try {
            currentEntry = MessageFactory.createMessage(settings.messageType, -1L, settings.contentTemplate);
            settings.spaceProxy.snapshot(MessageFactory.createMessage(settings.messageType));  
                                    
            if (settings.useRange) {
                minValue = settings.rangeStart;
                maxValue = settings.rangeEnd-1;
            } else {
                minValue = index * settings.batchSize;
                maxValue = minValue + settings.batchSize - 1;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            if (settings.showExceptions)
                ExceptionDisplay.showException("Exception", e);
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
        
        ((IMessage) currentEntry).setCounter(settings.useIndex?index:uid);
        
        // message type 6 carries a UID
        if (settings.messageType == 6)
            createEntryInfo((MessageUID)currentEntry);
        
        if (settings.withContent)
             ((IMessage) currentEntry).setContent(new byte[settings.contentTemplate.length]);
            
    }
    
    public void doOperation() {
        
        try {           
            long currentID = minValue;
            // writing and reading items
            for (; currentID <= maxValue && BenchmarkRunner.running; currentID++){
            
                // create entry
                prepareEntry(currentID);
                
                // write
                long writeStart = System.currentTimeMillis();
                space.write(currentEntry, transaction, settings.writeTimeout);
                space.update(currentEntry, transaction, settings.writeTimeout,60000L);
                long writeElapsed = System.currentTimeMillis() - writeStart;
                totalOps+= writeElapsed;
                
                // read
                long readStart = System.currentTimeMillis();
                currentEntry= (Object) space.read(currentEntry, transaction,settings.readTimeout);
                long readElapsed = System.currentTimeMillis() - readStart;
                totalLatency+= readElapsed;
                
                // take
                long takeStart = System.currentTimeMillis();
                currentEntry= (Object) space.take(currentEntry, transaction,settings.readTimeout);
                long takeElapsed = System.currentTimeMillis() - takeStart;
                totalElapsed+= takeElapsed;

                // pause
                if (settings.pauseMillis != 0)
                    Thread.sleep(settings.pauseMillis);
                
                // commit current transaction
                if (transaction != null) 
                    if (settings.transactionPerBatch && (currentID + 1)
                        % settings.batchSize == 0){
                        transaction.commit();
                    }
                    else if ((currentID + 1) % settings.commitInterval == 0){
                        transaction.commit();
                        if (currentID + 1 < maxValue)
                            // start new transaction
                            transaction = beginTransaction();
                    }
                
                // aggregate progress counter
                if (settings.showProgress){
                    int counter = settings.progressCounter.getAndIncrement();
                    if (counter == 0)
                        settings.rateStartTime = System.currentTimeMillis();
                    if ((counter + 1) % settings.progressInterval == 0)
                        printRate("BENCH",(int)(counter+1));
                }
                
                // aggregate rate counter
                if (settings.showThreadRate){
                    if (currentID == minValue)
                        lastTime = System.currentTimeMillis();
                    if ((currentID + 1) % settings.threadRateInterval == 0)
                        printThreadThroughput("BENCH",currentID+1);
                }
                
                // show counters
                if (settings.showGlobalRate){
                    int counter = settings.globalCounter.getAndIncrement();
                    if (counter == 0)
                        settings.globalStartTime = System.currentTimeMillis();
                    if ((counter + 1) % settings.globalRateInterval == 0)
                        printGlobalOperationThroughput("BENCH",(int)(counter+1));
                }
                
            } // ++currentID
        } catch (Exception  e) {
            System.out.println("Thread " + Thread.currentThread().getName() + " failed to complete WRITE operation of entry");
            e.printStackTrace();
            if (settings.showExceptions)
                ExceptionDisplay.showException("Exception", e);
            else
                System.exit( -1);
        }
    }

}
