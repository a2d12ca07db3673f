/*
 * Writes messages to the space in batches as the write-multiple benchmark step. The inherited
 * run() calls prepare() once, then calls doOperation() once per write cycle, reusing the same
 * entries array each time. prepare() builds batchAmount messages and takes a snapshot of a
 * template. doOperation() writes that array numOfBatches times, commits the transaction at
 * multiples of the configured iteration count and records per-thread and global throughput
 * samples.
 */
package com.torvelio.examples.benchmark;

import com.torvelio.core.client.IMetaDataEntry;

import java.rmi.RemoteException;

import net.jini.core.entry.Entry;

/**
 * @see Operation
 */

public class WriteMultiple extends Operation {

    private Object [] entries;

    WriteMultiple( BenchmarkConfiguration parameters,
                   int indx,
                   ObjectLock objLock,
                   BenchmarkOutput benchmarkOutput) {

        super(parameters,indx,objLock,benchmarkOutput);
        // Message types 4 and 6 get a plain Object array; any other type uses Entry[], so every
        // message stored there must be an Entry or Java throws ArrayStoreException.
        if ( (parameters.messageType == 4) ||
                (parameters.messageType == 6) ) {
            entries = new Object[parameters.batchAmount];
        }else {
            entries = new Entry[parameters.batchAmount];
        }

        // The replication space is used only when notify is on and a replication space is
        // configured.
        if(parameters.isNotify && parameters.repSpace != null)
            space = parameters.repSpace;
        else
            space= parameters.space;
    }

    /**
     * @see Operation#prepare()
     */
    public void prepare() {
        for (int count = 0 ; count < parameters.batchAmount ; count++) {
          // For example, thread 2 at count 3 gets counter 9, and every thread's first message gets
          // counter 0.
          int counter = (threadID+1)*count;

          if( parameters.changeContent) {
              // Each buffer is count bytes longer than messageBuf, so with a 100-byte buffer the
              // sizes run 100, 101, 102 and so on.
              entries[count] = MessageFactory.getMessage(parameters.messageType,counter,new byte[parameters.messageBuf.length + count]);
          }
          else {
              entries[count] = MessageFactory.getMessage(parameters.messageType,counter,parameters.messageBuf);
          }
        }

        try {
           space.snapshot(MessageFactory.getMessage(parameters.messageType));
        }
        catch (RemoteException e) {
            e.printStackTrace();
            if (parameters.isGUI)
                benchmarkOutput.showException("Exception", e);
            else
                System.exit(-1);
        }
    }

    /**
     * prepare an entry
     */
    private void prepareEntry(IMessage message, long iter) {
        long id= iter;
        message.setCounter(id);  // generates a new messages counter

        if (parameters.messageType == 10 ||
                parameters.messageType == 9) {
            /** + NOTIFY Update operation  */
            prepareMessageUIDEntryInfo((IMetaDataEntry)message);
        }// if

        if(parameters.changeContent) { //changes the content of the entries
            message.setContent(new byte[parameters.messageBuf.length]);
        }
    }

    /**
     * @see Operation#doOperation()
     */
    public void doOperation() {
        try {
            int batchesCount = parameters.numOfBatches;
            // Clearing START_STOP_FLAG stops the loop before the next batch.
            for(int batch = 1; batch <= batchesCount && BenchmarkCommand.START_STOP_FLAG; batch++) {

                if (batch == 1) {
                    // The shared first-operation start time is the baseline that
                    // printGlobalOperationThroughput measures from.
                    initialThreadThroughputTime = System.currentTimeMillis();//thread throughput
                    parameters.globalThroughputFirstInitialTime = initialThreadThroughputTime;
                } //global throughput 1st operation

                //writes the entries to the space with commit for each amount of iterations
                if (parameters.messageType == 10 || parameters.messageType == 9) {
                    for (int i = 0; i < entries.length; i++) {
                        // Counters run on across batches: with batchAmount 10, batch 3 and i 4
                        // give 24.
                        prepareEntry((IMessage)entries[i], ((batch - 1) * parameters.batchAmount) + i); //relevant for MessageUID entries
                    }
                }
                space.writeMultiple(entries,transaction,parameters.lease);

                if (parameters.delayWrite != 0) Thread.sleep(parameters.delayWrite); //write delay is finite

                if ( transaction != null ) {
                    if (parameters.isSingleTransaction) {
                        // With batchAmount 100 and numberOfIterations 500, the commit happens
                        // after batch 5. This branch creates no new transaction.
                        if ((batch*parameters.batchAmount) % parameters.numberOfIterations == 0)
                            transaction.commit();
                    }
                    else
                    if( (batch*parameters.batchAmount) % parameters.txIterations == 0 ) {
                        // With batchAmount 50 and txIterations 200, commits fall after batches 4
                        // and 8. Any transaction still open when this returns is committed by
                        // run().
                        transaction.commit(); //txIter

                        //creates new transaction for the next txIter
                        if(batch < parameters.numOfBatches) {
                            transaction = createTx();
                        }
                    }
                }

              if(parameters.isThreadThroughput) {
                  printThreadThroughput(OPER_WRITE_MULTIPLE,batch,parameters.batchAmount);
              }

              if(parameters.isGlobalThroughput) {
                  // The shared counter gives each global sample a 1-based number that is unique
                  // across threads.
                  int globalTpCounter = parameters.globalThroughputFirstOperationCounter.getAndIncrement();
                  printGlobalOperationThroughput(OPER_WRITE_MULTIPLE,globalTpCounter+1,0,parameters.batchAmount);
              }
           }
        }//try
        catch(Exception ex) {
            // Any failure abandons the remaining batches of this cycle.
            System.out.println("Thread " +  Thread.currentThread().getName() + " failed to complete WRITE MULTIPLE operation of batch");
            ex.printStackTrace();
            if (parameters.isGUI)
                benchmarkOutput.showException("Exception", ex);
            else
                System.exit(-1);
        }


    }
}
