package com.torvelio.core.cache;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.NotifyTemplateHolder;
import com.torvelio.core.RecentFifoEntries;
import com.torvelio.core.cluster.RedoConfirmation;
import com.torvelio.core.cluster.SyncPacket;
import com.torvelio.core.cluster.SyncPacketList;
import com.torvelio.core.sadapter.StorageAdapterContext;

import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicBoolean;

import java.util.ArrayList;
import java.util.List;

public class Context
{

	private AtomicBoolean m_inUse = new AtomicBoolean(false);

	private boolean m_isFromPool; // if this cache context is pooled or created as a temp object

	private ArrayList<SAIterBase> m_Iterators;
	
	public StorageAdapterContext m_SAContext;

	public boolean m_FIFOTemplatesExist;
	public RecentFifoEntries.FifoRecentEntryData	_recentFifoObject;
	//reference the class fifo notify of the entry,if we need.
	public EntryHolder						_fifoNotifyNewEntry;
	
	//sync replication related
	public SyncPacketList m_SyncPacketsForSyncReplication;
	//indicate of a multiple operation should create a group of N packets
	//as in case of WriteMultiple
	public boolean m_SyncReplFromMultipleOperation;
	//indicate if sync replication should be disabled during this entry operations
	//as in the case of transient lease
	public boolean m_DisableSyncReplication;
	
	private ArrayList<Object> m_TempResults;
	public  boolean 				_templateInitialSearchThread; 
	private boolean _isFifoThread;
	private int _fifoThreadNumber;
	private boolean _absoluteFifoOrderInWrite;
	
	private boolean _fromReplication;
	private RedoConfirmation _redoConfirmation;
	


	public Context(boolean isFromPool) {
		m_isFromPool = isFromPool;
	}

	public boolean isInUse()
	{
		return m_inUse.get();
	}


	public boolean acquire()
	{
		// Only one caller can win the false-to-true transition. Losers get false and must try
		// another context.
		return m_inUse.compareAndSet( false, true );
	}


	public boolean getAndSetNotInUse()
	{
		// Returns the previous value, so false tells the caller that the context was not in use.
		return m_inUse.getAndSet( false );
	}


	public boolean isFromPool() {
		return m_isFromPool;
	}
	
	/** 
	 * update the replication "queue" with notify related info if required
	 * if the 'template' doesn't replicate notify - override replication info
	 * in the replication packets with no notify
	 */
	public void integrateSyncReplPacketFromTemplateHolder(NotifyTemplateHolder templateHolder)
	{
		// A template that does not replicate notify clears notify info on every accumulated sync packet.
		if (!templateHolder.isReplicateNotify())
		{
			if (m_SyncPacketsForSyncReplication != null)
			{
				for(SyncPacket sp: m_SyncPacketsForSyncReplication)
				{
					sp.setNotifyInfo(null);
				}
			}
			return; 
		}
		
		if (m_SyncPacketsForSyncReplication != null)
		{
			for(SyncPacket sp: m_SyncPacketsForSyncReplication)
			{
				sp.setNotifyInfo(templateHolder.getNotifyInfo());
			}

		}
	}
	
	/** move replication packets from the SAContext to this context */	
	void integrateSyncReplPacketsFromSAContext()
	{
		// Packets move exactly once. The SA context list is cleared and the packets are appended
		// after any already held here.
		List<SyncPacket> ins = m_SAContext.m_SyncPacketsForSyncReplication;
		if (ins == null)
			return;
		m_SAContext.m_SyncPacketsForSyncReplication = null;
		
		if (m_SyncPacketsForSyncReplication == null)
			m_SyncPacketsForSyncReplication = new SyncPacketList();
		m_SyncPacketsForSyncReplication.addAll(ins);
	}

	public int getAccumulatedSyncPackets()
	{
		return m_SyncPacketsForSyncReplication != null ? m_SyncPacketsForSyncReplication.size(): 0;
	}
	
	
	public ArrayList<SAIterBase> getIterators() {
		// Created lazily with capacity 1. getIteratorsIfExist returns null until this runs.
		if (m_Iterators == null) {
			m_Iterators = new ArrayList<SAIterBase>(1);
		}

		return m_Iterators;
	}


	public ArrayList<SAIterBase> getIteratorsIfExist() {
		return m_Iterators;
	}


	public ArrayList getTempResults() {
		return m_TempResults;
	}


	public ArrayList<Object> prepareTempResults() {
		// Reuses the existing list when there is one. Callers must not keep results from a
		// previous call.
		if (m_TempResults != null)
			m_TempResults.clear();
		else
			m_TempResults = new ArrayList<Object>();

		return m_TempResults;
	}

	/**
	 * Returns whether this is a template initial search thread.
	 * <p>
	 * INTERNAL USE ONLY!!!
	 */
	public boolean isTemplateInitialSearch() {
		return _templateInitialSearchThread; 
	}
	

	/**
	 * Marks the context as a template initial search thread.
	 * <p>
	 * INTERNAL USE ONLY!!!
	 */
	public void setTemplateInitialSearchThread() {
		_templateInitialSearchThread = true; 
	}
	
	
	/**
	 * Resets the context setting.
	 * <p>
	 * INTERNAL USE ONLY!!!
	 */
	public void resetTemplateInitialSearchThread() {
		_templateInitialSearchThread = false; 
	}


	public void setFifoThread() {
		_isFifoThread = true;
	}

	public boolean isFifoThread() {
		return _isFifoThread;
	}
	
	public RecentFifoEntries.FifoRecentEntryData getRecentFifoObject() {
		return _recentFifoObject;
	}
	
	public int getFifoThreadNumber() {
		return _fifoThreadNumber;
	}
	public void setFifoThreadNumber(int fifoThreadNumber) {
		// Setting a thread number also marks this context as a FIFO thread.
		setFifoThread();
		_fifoThreadNumber = fifoThreadNumber;
	}
	
	public boolean isAbsoluteFifoOrderInWrite() {
		return _absoluteFifoOrderInWrite;
	}
	public void setAbsoluteFifoOrderInWrite() {
		_absoluteFifoOrderInWrite = true;
	}public void resetAbsoluteFifoOrderInWrite() {
		_absoluteFifoOrderInWrite = false;
	}

	public boolean isFromReplication() {
		return _fromReplication;
	}

	public void setFromReplication(boolean fromReplication) {
		_fromReplication = fromReplication;
	}

	public RedoConfirmation getRedoConfirmation() {
		return _redoConfirmation;
	}

	public void setRedoConfirmation(RedoConfirmation redoConfirmation) {
		this._redoConfirmation = redoConfirmation;
	}

	/**
	 * Resets per-operation fields only. The in-use flag, the pool flag, the iterators and the SA
	 * context are left untouched, so their release stays with the factory.
	 */
	public void clean()
	{
		m_FIFOTemplatesExist = false;
		_recentFifoObject = null;
		_fifoNotifyNewEntry = null;
		m_SyncPacketsForSyncReplication = null; //nullify for next execution
		m_SyncReplFromMultipleOperation = false;
		m_DisableSyncReplication = false;
		resetTemplateInitialSearchThread();
		_isFifoThread = false;
		_fifoThreadNumber = 0;
		_absoluteFifoOrderInWrite = false;
		if (m_TempResults != null)
		{
			// The list is cleared before being dropped, so a caller still holding it sees it
			// empty.
			m_TempResults.clear();
			m_TempResults = null;
		}
		_fromReplication = false;
		_redoConfirmation = null;
	}
}
