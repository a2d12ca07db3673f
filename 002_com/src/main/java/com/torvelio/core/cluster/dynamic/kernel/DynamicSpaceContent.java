package com.torvelio.core.cluster.dynamic.kernel;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.SpaceContent;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.cluster.ReplicationPolicy;
import com.torvelio.core.cluster.SyncPacket;
import com.torvelio.core.cluster.dynamic.EntriesCleaner;
import com.torvelio.core.cluster.dynamic.mapping.MigrationEntryPacket;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.time.SystemTime;

import java.rmi.RemoteException;
import java.util.List;

public class DynamicSpaceContent extends SpaceContent 
{
	/** used for cleaning entries in migration **/ 
	private EntriesCleaner _entriesCleaner;

	public DynamicSpaceContent(DynamicJSpaceEngine engine,	ReplicationPolicy replPolicy) throws RemoteException 
	{
		super(engine, replPolicy);
	}
	
	@Override
	protected EntryPacket constructEntryPacket(EntryHolder entryHolder, TypeTableEntry typeDesc)
	{
		EntryPacket ep=super.constructEntryPacket(entryHolder, typeDesc);
		// Copies the holder's logic space into the packet, so packets sent from here keep their
		// mapping.
		ep._logicID=((DynamicEntryHolder)entryHolder)._logicSpace;
		return ep;
	}
	
	public synchronized void init(String targetMember, EntryPacket ep, boolean useReplicationPolicy, boolean includeNotifyTemplates, boolean transientOnly) 
				throws RemoteException, SAException, Exception 
	{
		super.init(targetMember, ep, useReplicationPolicy, includeNotifyTemplates, transientOnly);
		// Only a migration packet creates a cleaner, which uses the target member, logic id and
		// backup number.
		if (ep instanceof MigrationEntryPacket)
		{
			MigrationEntryPacket mep=(MigrationEntryPacket)ep;
			_entriesCleaner = new EntriesCleaner(targetMember,mep._logicID,mep.getBackupNum(),(DynamicJSpaceEngine)_engine);
		}
	}
	
	/**
	 * Returns the next chunk of sync packets; during migration they are also handed to the entries cleaner.
	 * 
	 * @param max_entry_num - number of entries to read
	 * @return list of SyncPacket
	 * @throws SAException 
	 * @throws RemoteException 
	 */
	synchronized public List<SyncPacket> get(int max_entry_num) throws RemoteException, SAException, Exception 
	{
		List<SyncPacket> result = super.get(max_entry_num);
		// A null chunk is returned unchanged and is not passed to the cleaner.
		if (result != null && _entriesCleaner != null)
		{
			_entriesCleaner.add(result);
		}
		return result;
	}

	/**
	 * Builds a template holder that keeps the logic space of the template packet.
	 */
	protected TemplateHolder constructTemplateHolder(EntryPacket template, int typeCode)
	{
			// Never expires, uses the current time as its SCN, and allows multiple ids when the
			// template has no class name.
			return new DynamicTemplateHolderImpl(template,
												 _engine.m_UIDStringFactory.newId(null), //uid 
												 typeCode,
												 Long.MAX_VALUE,
												 false, //visibilityOnly
												 null, //xtnEntry
												 SystemTime.timeMillis(),
												 2, //template operation
												 template.m_ClassName == null /*multipleIDs*/,
												 0,
												 null,
												 0);
	}

	public synchronized void close() throws RemoteException, SAException, Exception 
	{
		super.close();
		// Cleaning runs only after super.close has finished.
		if (_entriesCleaner!=null)
			_entriesCleaner.clean();
	}
	
}
