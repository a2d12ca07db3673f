/*
 * Consumes PendingAnswerPacket objects from a queue and either delivers a result to a template's
 * proxy listener or asks that listener whether its proxy is still alive. Both paths retry failed
 * remote calls by decrementing the packet's TTL and sleeping a random 10 to 10000 ms. The answer
 * path retries by putting the packet back on the engine's m_PendingAnswersWG queue, while the
 * alive check loops in place. Both paths may remove the template's UID from the engine's
 * m_PendingAnswers, and the alive check signals waiting threads through the packet's own monitor.
 * A take answer the proxy does not accept can be written back into the space with its remaining
 * lease.
 */
package com.torvelio.core;

import com.torvelio.kernel.IConsumerObject;
import com.torvelio.kernel.time.SystemTime;

import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PendingAnswerHandler implements IConsumerObject
{
	JSpaceEngine	m_Engine;
    
    private final static Logger _logger = Logger.getLogger("com.mileren.core.engine");


	public PendingAnswerHandler(JSpaceEngine engine)
	{
		m_Engine = engine;
	}

	/**
	 * The packet's m_CheckIfProxyAlive flag selects the alive check; any other packet is treated
	 * as an answer to deliver.
	 */
	public void dispatch(PendingAnswerPacket pendingAnswerPacket)
	{
		if (pendingAnswerPacket.m_CheckIfProxyAlive)
			checkProxyAlive(pendingAnswerPacket);
		else
			returnResult(pendingAnswerPacket);
	}

	/**
	 * Nothing to release, since the handler keeps only the engine reference.
	 */
	public void cleanUp()
	{
	}

	private void returnResult(PendingAnswerPacket pendingAnswerPacket)
	{
		// The packet's entry holder must be a TemplateHolder, or this cast throws
		// ClassCastException.
		TemplateHolder template = (TemplateHolder)pendingAnswerPacket.m_EntryHolder;

        try
		{
            /**
             * returnVal[0] - was entry taken
             * returnVal[1] - was the pending answer processed or expired.
             */
            boolean[] returnVal = template.m_ProxyListener.answerArrived(pendingAnswerPacket.m_EntryPacket,
                                            template.m_ProxyAnswerId, pendingAnswerPacket.m_Ex);

			// The template is dropped from the engine's pending answers only when the second
			// returned flag is false.
			if (!returnVal[1])
			{
				m_Engine.m_PendingAnswers.remove(template.m_UID);
			}
            
            //a pending take returned an entry which must be re-inserted
            if (!returnVal[0] && pendingAnswerPacket.m_Ex == null && m_Engine.m_ReInsertTakenEntries &&
                pendingAnswerPacket.m_EntryPacket != null &&
                template.getXidOriginatedTransaction()==null&& (template.m_TemplateOperation == 4
                                                || template.m_TemplateOperation == 5 ) )
            {
                // Re-insertion needs all of these: the proxy did not take the entry, no exception,
                // the engine's re-insert flag, a non-null answer, no XID transaction, and
                // operation code 4 or 5. The null check is on m_EntryPacket, but
                // m_ActualEntryPacket is the one written.
                reInsertTakenEntry(pendingAnswerPacket.m_ActualEntryPacket, pendingAnswerPacket.m_ExpirationTime);
            } 

		}
		catch (RemoteException re)
		{
            if (_logger.isLoggable(Level.FINE)) {
                _logger.log(Level.FINE,
                       "Failed notifying proxy: " + " (template UID=" + template.m_UID + " ; proxyListener=" + template.m_ProxyListener + " ; proxyAnswerId=" + template.m_ProxyAnswerId,
                       re);
            }
            
			// Each failed delivery uses up one TTL unit; starting from 3, the call is tried three
			// times before giving up.
			pendingAnswerPacket.m_TTL--;

			//retry after some random time
			if (pendingAnswerPacket.m_TTL > 0)
			{
                if (_logger.isLoggable(Level.FINE)) 
                    _logger.fine("Retrying: TTL=" + pendingAnswerPacket.m_TTL); 
				try
				{
					//random between 10 and 10000 milliseconds
					long sleepTime = (long)(10 + Math.random() * (10000 - 10));
					// 10 + random[0,1) * 9990 gives a pause from 10 ms up to just under 10000 ms,
					// which blocks this consumer thread.
					Thread.sleep(sleepTime);
				}
				catch (InterruptedException e)
				{
                    if (_logger.isLoggable(Level.FINE)) 
                        _logger.log(Level.SEVERE, "Interrupted while sleeping: " + e, e); 
				}
				// Even if the sleep was interrupted, the packet is still queued again for another
				// attempt.
				m_Engine.m_PendingAnswersWG.enqueueBlocked(pendingAnswerPacket);
			}
            else          	
            {
                if (_logger.isLoggable(Level.FINE)) 
                    _logger.fine("Giving up on client callback: TTL=0");
               //a pending take returned an entry which must be re-inserted
                if (m_Engine.m_ReInsertTakenEntries&& pendingAnswerPacket.m_EntryPacket != null &&
                    template.getXidOriginatedTransaction()==null&& (template.m_TemplateOperation == 4
                                                    || template.m_TemplateOperation == 5 ) )
                {
                    // After the last try fails, the proxy's decision is unknown, so the take check
                    // is made without the returned flags.
                    reInsertTakenEntry(pendingAnswerPacket.m_ActualEntryPacket, pendingAnswerPacket.m_ExpirationTime);
                }
            }
		}
	}
    /**
     * re-insert a taken entry with the rest of its original lease 
     * 
     * @param entryPacket
     * @param expiratiomTime
     */
    void reInsertTakenEntry(EntryPacket entryPacket, long expiratiomTime)
    {
        //We do write only if the Entry has a positive lease
        if (expiratiomTime != Long.MAX_VALUE && SystemTime.timeMillis() >= expiratiomTime)
            return;
        // Remaining lease: an expiration 5000 ms from now gives lease 5000, and Long.MAX_VALUE
        // keeps an unlimited lease. Expired entries were already skipped above.
        long lease = expiratiomTime != Long.MAX_VALUE ? expiratiomTime - SystemTime.timeMillis() : Long.MAX_VALUE;
        
        if (_logger.isLoggable(Level.FINE)) 
            _logger.fine("after take failed to return entry-reinserting it");
        try
        {
            // Checksums are copied from the engine's type table entry for the class. If none is
            // found, the write still goes ahead after a severe log.
            TypeTableEntry tte = m_Engine.getTypeTableEntry(entryPacket.m_ClassName);
            if (tte != null)
            {
                entryPacket.m_FieldsNamesChecksum   = tte.m_FieldsNamesChecksum;
                entryPacket.m_FieldsTypesChecksum   = tte.m_FieldsTypesChecksum;
                entryPacket.m_SuperClassesChecksum  = tte.m_SuperClassesChecksum;
            }
            else
            {
                _logger.severe("TTE from PendingAnswerHandler.reInsertTakenEntry is null!");
            }
            // The write runs outside any transaction; failures are only logged, so the entry can
            // be lost.
            m_Engine.unsafeWrite(
                entryPacket, null/*txn*/, lease, false, null, null, null, true, 0, false);
        }
        catch (Exception ex)
        {
            _logger.log(Level.SEVERE, "Failed to reinsert taken entry: " + ex, ex);
        }        
    }
    
	private void checkProxyAlive(PendingAnswerPacket pendingAnswerPacket)
	{
		TemplateHolder template = (TemplateHolder)pendingAnswerPacket.m_EntryHolder;

		// A FIFO template gets exactly one attempt.
		if (template.m_FifoTemplate)
			pendingAnswerPacket.m_TTL = 1;	//no retries cause only one chance to contact the proxy
		
		while (true)
		{
			try
			{
				// The flag is only ever set to true here, never cleared.
				if (template.m_ProxyListener.isProxyAlive(template.m_ProxyAnswerId))
					pendingAnswerPacket.m_ProxyIsAlive = true;

				// The flag is set before notify() so a thread waiting on this packet sees the
				// check as finished when it wakes.
				synchronized (pendingAnswerPacket)
				{
					pendingAnswerPacket.m_CheckedIfProxyAlive = true;
					pendingAnswerPacket.notify();
				}
				break;
			}
			catch (Exception e1)
			{
                if (_logger.isLoggable(Level.FINE)) 
                    _logger.log(Level.FINE, "ProxyListener.isProxyAlive: " + e1, e1);
				
				pendingAnswerPacket.m_TTL--;

				//retry after some random time
				if ((pendingAnswerPacket.m_TTL > 0) && (e1 instanceof RemoteException))
				{
					try
					{
						//random between 10 and 10000 milliseconds
						long sleepTime = (long)(10 + Math.random() * (10000 - 10));
						Thread.sleep(sleepTime);
						// Repeats the isProxyAlive call; an interrupted sleep instead falls
						// through to the failure path.
						continue;
					}
					catch (InterruptedException e2)
					{
                        if (_logger.isLoggable(Level.FINE)) 
                            _logger.log(Level.FINE, "Interrupted while sleeping: " + e2, e2); 
					}
				}

				// On failure the template leaves the pending answers and m_ProxyIsAlive stays
				// unset, but waiting threads are still woken.
				m_Engine.m_PendingAnswers.remove(template.m_UID);

				synchronized (pendingAnswerPacket)
				{
					pendingAnswerPacket.m_CheckedIfProxyAlive = true;
					pendingAnswerPacket.notify();
				}						
				break;
			}
		}
	}

	/**
	 * Queue entry point; every packet must be a PendingAnswerPacket.
	 */
	public void dispatch(Object packet)
	{
		dispatch((PendingAnswerPacket)packet);
	}
}
