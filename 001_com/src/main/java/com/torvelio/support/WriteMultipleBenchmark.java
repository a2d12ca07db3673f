/*
 * Benchmark task in which each thread writes the same prebuilt batch of messages with
 * writeMultiple, numOfBatches times. prepare builds the batch and must run first. doOperation
 * commits and renews the transaction based on the running count of objects written, which is the
 * number of batches done times batchAmount.
 */
package com.torvelio.support;

import com.torvelio.examples.benchmark.messages.MessageConstants;
import com.torvelio.examples.benchmark.MessageFactory;
import com.torvelio.examples.benchmark.BenchmarkOutput;

import java.rmi.RemoteException;

import net.jini.core.entry.Entry;

public class WriteMultipleBenchmark extends BenchmarkTask
{
    private Object[] _entries;

    public WriteMultipleBenchmark (BenchmarkConfig settings, int unitIndex, ProgressCounter session, BenchmarkOutput reporter)
    {
        super(settings, unitIndex, session, reporter);

        // POJO batches use a plain Object array. Other types use an Entry array, so only Entry
        // messages can be stored in it.
        if (settings.objectType == MessageConstants.MESSAGE_TYPE_POJO)
            _entries = new Object[settings.batchAmount];
        else
           _entries = new Entry[settings.batchAmount];
        
        if (settings.isNotify && settings.remoteSpace != null)
            this.space = settings.remoteSpace;
        else
            this.space = settings.space;
    }

    public void prepare ()
    {
        int multiple = index+1;

        for (int i=0; i < settings.batchAmount; i++)
        {
            // Values are spaced by the thread's index plus one, so index 2 gives 0, 3, 6 and so
            // on. With changing content, the payload of entry i is i bytes longer than the
            // configured payload.
            int _value = multiple*i;
            if (settings.changingContent)
                _entries[i] = MessageFactory.getMessage(settings.objectType,_value,new byte[settings.payload.length+i]);
            else
                _entries[i] = MessageFactory.getMessage(settings.objectType,_value,settings.payload);
        }

        try 
        {
            space.snapshot( MessageFactory.getMessage(settings.objectType) );
    
        } 
        catch( RemoteException ex ) 
        {
            ex.printStackTrace();
            if (settings.guiMode)
                output.showException("Exception", ex);
            else
                System.exit(-1);
        } 
    }

    public void doOperation ()
    {
        String _msg = "Thread " + Thread.currentThread().getName() + " failed to complete WRITE MULTIPLE operation of batch";
        try
        {
            for (int i=1;i<=settings.numOfBatches && BenchmarkState.running;i++)
            {
                // The same array is written on every pass, so each batch repeats the same values.
                space.writeMultiple(_entries, transaction, settings.lease);
                if(settings.writeDelay !=0)
                {   
                    Thread.sleep(settings.writeDelay);
                }

                /***************  TRANSACTION - COMMIT **************/
                if (transaction != null)
                    if(settings.isSingleTransaction && (i*settings.batchAmount)%settings.numberOfIterations == 0)
                        transaction.commit();
                    else if((i*settings.batchAmount)%settings.txIterations == 0)
                    {
                        // For example, batchAmount 10 with txIterations 50 commits after batches
                        // 5, 10 and 15. A new transaction is begun unless the last batch was just
                        // written.
                        transaction.commit();
                        if (i < settings.numOfBatches)
                            transaction = beginTransaction();
                    }
                    
            }//for
            
        }
        catch(Exception e)
        {
            System.out.println(_msg);
            e.printStackTrace();
            if (settings.guiMode)
                output.showException("Exception", e);
            else
                System.exit(-1);
        }
    }
}
