/*
 * Copies entries from a source member into the local engine during a space copy or recovery. call
 * drains the content source in chunks of _chunkSize until it returns null or an empty list. Each
 * chunk goes through the replicator's input filter when a replicator exists, and then each packet
 * is visited. Sync packets are written to the engine or kept as pending notify templates. Results
 * go into a per-call status, while a shared status only supplies the running counter used for
 * progress logging.
 */
package com.torvelio.core;

import com.torvelio.core.client.EntryAlreadyInSpaceException;
import com.torvelio.core.cluster.IReplicationPacket;
import com.torvelio.core.cluster.ReplicationPacketVisitor;
import com.torvelio.core.cluster.Replicator;
import com.torvelio.core.cluster.SyncPacket;

import java.rmi.RemoteException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.TransactionException;

public class DataRecoveryTask implements Callable<SpaceCopyStatus>
{
	final static Logger _logger = Logger.getLogger("com.mileren.core.engine");

	final private String                             _sourceMemberName;
	final private int                                _chunkSize;
	final private short                              _operType;
	final private ISpaceContent                      _ct;
	final private Replicator.RecoveryValidator       _replRecoveryStatus;
	final private boolean                            _isMemoryRecoveryOperation;
	final private String                             _targetMember;
	/**
	 * Shared across tasks for its counter; the per-call localCopyStatus is what call returns.
	 */
	final private SpaceCopyStatus _copyStatus;
	final private JSpaceEngine _engine;
	
	public DataRecoveryTask(String v_SourceMemberName, int v_ChunkSize, short operType, ISpaceContent ct, 
		Replicator.RecoveryValidator replRecoveryStatus, boolean v_IsMemoryRecoveryOperation, String targetMemberName , SpaceCopyStatus copyStatus , JSpaceEngine engine)
	{
		_sourceMemberName = v_SourceMemberName;
		_chunkSize = v_ChunkSize;
		_operType = operType;
		_ct = ct;
		_replRecoveryStatus = replRecoveryStatus;
		_isMemoryRecoveryOperation = v_IsMemoryRecoveryOperation;
		_targetMember = targetMemberName;
		_copyStatus = copyStatus;
		_engine = engine;
	}


	public SpaceCopyStatus call() throws Exception
	{
		
		final SpaceCopyStatus localCopyStatus = new SpaceCopyStatus(_operType, _targetMember);

		while (true)
		{
			// Returns a null or empty list when the source is exhausted, which is the loop's only
			// exit.
			final List<IReplicationPacket> chunkPackets = _ct.get(_chunkSize);

			if (chunkPackets == null || chunkPackets.size() == 0)
			{
				return localCopyStatus;
			}

			if (_engine.m_Replicator != null)
			{
				_engine.m_Replicator.getReplicationFilterManager().invokeReplicationInputFilter(_sourceMemberName, chunkPackets);
			}
						
			ReplicationPacketVisitor writer = new ReplicationPacketVisitor() {  
				  public void visit (SyncPacket syncPacket) throws Exception {
					  write(localCopyStatus, syncPacket);
		        }
				};
				
			for (IReplicationPacket packet : chunkPackets)
			{
				// Discarded packets are counted as dummy objects and are never written.
				if (packet.isDiscarded())
				{
					localCopyStatus.incrementTotalDummyObjects();
					continue;
				}
				
				localCopyStatus.setTotalBlockedEntriesByFilter();
				
	                packet.accept (writer);
			}
		}

	}

	/**
	 * Unless the write throws, memory recovery reports every sync packet, entries and templates
	 * alike, to the validator after it is handled.
	 */
	private void write(SpaceCopyStatus localCopyStatus, SyncPacket syncPacket) throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException
	{
		try
		{
			// object type 1 is an entry, anything else is a notify template
			if (syncPacket.m_ObjectType == 1)
			{
		    	// The flag passed after the duration is true exactly when this engine has a
		    	// replicator.
		    	_engine.write(syncPacket.getValue(), 
					null, 
					syncPacket.m_Duration, 
					( _engine.m_Replicator != null) ? true : false, 
					null, 
					null, 
					0);
		    	
				localCopyStatus.addWriteEntry(	syncPacket.getValue().getClassName());							
			
				// The counter is shared by all tasks on _copyStatus, so with _chunkSize 500 a
				// progress line is logged each time the combined total reaches 500, 1000 and so
				// on.
				int counter = _copyStatus.incrementCounter();
				// operation type 2 is a space copy
				if ((counter % _chunkSize) == 0 && _logger.isLoggable(Level.FINEST))
					_logger.finest("<" + _targetMember + "> space " + (_operType == 2 ? "copied " : "recovered ") + counter + " entries from <" + _sourceMemberName + "> space.");						
			}
			else
			{
				localCopyStatus.addPendingNotifyTemplate(syncPacket);
			}


			if (_isMemoryRecoveryOperation)
			{
				_replRecoveryStatus.watchRecoveredEvent(syncPacket);
			}
		}
		catch (EntryAlreadyInSpaceException ex)
		{
			//we assume it is ok, someone has created the entry..
			localCopyStatus.addDublicateUID(syncPacket.getValue().getClassName(), syncPacket.getValue().getUID());
		}
	}

	
}
