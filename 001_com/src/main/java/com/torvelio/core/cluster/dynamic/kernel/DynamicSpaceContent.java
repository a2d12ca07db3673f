package com.torvelio.core.cluster.dynamic.kernel;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.SpaceContent;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.cluster.ReplicationPolicy;
import com.torvelio.core.cluster.dynamic.mapping.MigrationEntryPacket;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.time.SystemTime;
import com.torvelio.support.DynamicClusterSpace;
import com.torvelio.support.SpaceTransfer;

import java.rmi.RemoteException;
import java.util.List;

/** 
 * The SpaceContent of a dynamic cluster space: tags entry packets with
 * their logic space and feeds migrated entries to a space transfer.
 */

public class DynamicSpaceContent extends SpaceContent {

	/** Transfer of a migrated logic space's entries. 
	 * Created only when initialized with a MigrationEntryPacket */
	private SpaceTransfer copyer;

	public DynamicSpaceContent(DynamicClusterSpace space, ReplicationPolicy rp) throws RemoteException {
		super(space, rp);
	}
	
	/**
	 * The holder must be a DynamicEntryHolder. The packet carries its logic space ID so the
	 * receiver can map it.
	 */
	public EntryPacket toEntryPacket(EntryHolder eh, TypeTableEntry tte) {
		EntryPacket ep = super.toEntryPacket(eh, tte);
		
		ep._logicID = ((DynamicEntryHolder)eh)._logicSpace;
		
		return ep;
	}
	
	/**
	 * Initiates the space content with the entries from the source space.
	 */
	synchronized public void init(String sourcePrefix, EntryPacket spaceInitPacket, boolean firstTime, boolean recover) 
		throws RemoteException, SAException, Exception {
		
		// Base initialization runs first. A transfer is set up only for a migration packet, so
		// plain copies leave copyer null.
		super.init(sourcePrefix, spaceInitPacket, firstTime, recover);

		if (spaceInitPacket instanceof MigrationEntryPacket){
			MigrationEntryPacket logicIdentity = (MigrationEntryPacket)spaceInitPacket;
			
			DynamicClusterSpace space = (DynamicClusterSpace)engine;
			/** A migration packet starts a SpaceTransfer of the logic space */
			copyer = new SpaceTransfer(sourcePrefix, logicIdentity._logicID, logicIdentity.getBackupNum(), space);
		}

	}
	

	
	/** 
	 * get entries and feed it to copyer if exists
	 */
	synchronized public List get(int chunkSize) throws RemoteException, SAException, Exception {
		// Every chunk handed to the caller is also fed to the transfer; a null chunk is not
		// forwarded.
		List entries = super.get(chunkSize);
		if (entries != null && copyer != null){
			copyer.addPackets(entries);
		}
		return entries;
	}
	
	public TemplateHolder createTemplateHolder(EntryPacket ce, int OperationId) {
		// A null class name marks a notify template.
		boolean isNotifyTemplate = ce.m_ClassName == null;

		// Templates built here never expire.
		long expirationTime = Long.MAX_VALUE;

		TemplateHolder th = new DynamicTemplateHolder(ce, 
				engine.uidFactory.newId(null),
				OperationId, 
				expirationTime, 
				false, 
				null, 
				SystemTime
						.timeMillis(),
				2,
				null,
				null,
				isNotifyTemplate,
				0L, 
				null,
				0);
		return th;
	}
	
	@Override
	synchronized public void close() throws RemoteException, SAException, Exception {
		// The transfer finishes only after the base content is closed.
		super.close();
		
		if ( copyer != null){
			copyer.finish();
			// a pump is closed by its reader and again when the space shuts down: the transfer ends once
			copyer = null;
		}
	}
}
