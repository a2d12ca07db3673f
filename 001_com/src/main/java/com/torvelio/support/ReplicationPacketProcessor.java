/*
 * Fills in redo-log packets before they go out. prepare rewrites a packet's value, class name,
 * lease duration or op code from what the engine currently holds for its UID. retrieve attaches
 * the class description from the type table the first time each class passes on a connection.
 * typesSent is shared by all callers and guarded by its own lock, and reset empties it so a new
 * connection gets every description again. The replicator supplies the engine for every lookup.
 */
package com.torvelio.support;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.cluster.Replicator;
import com.torvelio.core.cluster.SyncPacket;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.time.SystemTime;

import java.util.HashSet;
import java.util.List;

/**
 * Prepares the redo-log packets a replication channel sends to its target.
 * <ul>
 * <li>prepare: a write (0) or update (3) packet that carries no value, or any of them when the
 * current state is replicated rather than the original one, gets the entry's current value from
 * the cache; a packet whose entry is gone (deleted or expired) is marked filtered (4) and not
 * applied by the target; write, update and lease renewal (2) packets carry the entry's remaining
 * lease as their duration.</li>
 * <li>retrieve: the packets' values get the description of their class (field names and types,
 * indexes, super classes), once per class per connection; reset forgets the classes sent.</li>
 * </ul>
 */
public class ReplicationPacketProcessor
{
	private final Replicator replicator;
	private final boolean replicateOriginalState;
	// classes whose description was sent on the current connection
	private final HashSet typesSent = new HashSet();

	/** @param channel the channel the packets are sent on */
	public ReplicationPacketProcessor(Replicator replicator, ReplicationChannel channel, boolean replicateOriginalState)
	{
		this.replicator = replicator;
		this.replicateOriginalState = replicateOriginalState;
	}

	public void prepare(OperationContext context, List packets) throws SAException
	{
		// Packets are prepared in list order; an SAException stops at the failing packet and
		// leaves the later ones unprepared.
		for (int i = 0; i < packets.size(); i++)
			prepare(context, (SyncPacket) packets.get(i));
	}

	public void prepare(OperationContext context, SyncPacket packet) throws SAException
	{
		if (packet.m_OpCode == 2)
		{
			prepareRenew(context, packet);
			return;
		}
		if (packet.m_OpCode != 0 && packet.m_OpCode != 3)
			return;
		// When original state is replicated, a packet that already carries its value is sent as it
		// was logged.
		if (packet.m_Value != null && replicateOriginalState)
			return;

		SpaceEngine engine = replicator.spaceEngine;
		// With cache policy 1 the entry is read first and locked through its holder; otherwise the
		// lock is taken by UID and released in the finally block.
		boolean lockedInCache = engine.storage.m_CachePolicy == 1;
		Object lock = lockedInCache ? null : engine.entryCache.getLockObjectByUid(packet.m_UID);
		try
		{
			EntryHolder holder;
			if (lockedInCache)
			{
				holder = engine.storage.readEntryByUid(context, packet.m_UID, packet.m_Classname, null, false);
				if (holder == null)
				{
					packet.m_OpCode = 4;
					return;
				}
				lock = engine.entryCache.getLockObject(holder.m_UID, holder, true);
			}
			synchronized (lock)
			{
				// Read again under the lock, so the value and the lease both come from one state
				// and not from the first read.
				holder = engine.storage.readEntryByUid(context, packet.m_UID, packet.m_Classname, null, false);
				if (!takeLease(packet, holder))
					return;
				// The new value copies the holder's fields, version and transient flag, together
				// with the remaining lease just computed.
				packet.m_Value = new EntryPacket(holder.m_ClassName, holder.m_UID, null, 0, 0, 0,
						holder.m_FieldsValues, holder.m_VersionID, packet.m_Duration, false, holder.m_Transient, false, (short) 0);
			}
		} finally
		{
			if (!lockedInCache)
				engine.entryCache.releaseLockObject(packet.m_UID, false);
		}
	}

	/**
	 * A lease renewal (2) is logged without its time: it gets the entry's or template's remaining
	 * lease and class name; one whose holder is gone is marked filtered (4).
	 */
	private void prepareRenew(OperationContext context, SyncPacket packet) throws SAException
	{
		SpaceEngine engine = replicator.spaceEngine;
		// Object type 1 is read as an entry, any other type as a template.
		EntryHolder holder = packet.m_ObjectType == 1
				? engine.storage.readEntryByUid(context, packet.m_UID, packet.m_Classname, null, false)
				: engine.storage.getTemplateByUid(packet.m_UID);
		takeLease(packet, holder);
	}

	/**
	 * Gives the packet its holder's class name and remaining lease (Long.MAX_VALUE: no expiry), or
	 * marks it filtered (4) when the holder is gone or expired.
	 *
	 * @return false when the packet was marked filtered
	 */
	private static boolean takeLease(SyncPacket packet, EntryHolder holder)
	{
		long now = SystemTime.timeMillis();
		// An expiration time equal to now already counts as expired.
		if (holder == null || holder.m_Deleted || holder.m_ExpirationTime <= now)
		{
			packet.m_OpCode = 4;
			return false;
		}
		if (packet.m_Classname == null)
			packet.m_Classname = holder.m_ClassName;
		// Example: an entry expiring 5000 ms from now gives a duration of 5000; Long.MAX_VALUE is
		// passed on unchanged.
		packet.m_Duration = holder.m_ExpirationTime != Long.MAX_VALUE ? holder.m_ExpirationTime - now : holder.m_ExpirationTime;
		return true;
	}

	public void retrieve(List packets)
	{
		for (int i = 0; i < packets.size(); i++)
			retrieve((SyncPacket) packets.get(i));
	}

	public void retrieve(SyncPacket packet)
	{
		EntryPacket value = packet.m_Value;
		// a filtered packet (4) is sent without its value, so its class counts as not sent
		if (value == null || packet.m_Classname == null || packet.m_OpCode == 4)
			return;
		synchronized (typesSent)
		{
			if (typesSent.contains(packet.m_Classname))
				return;
		}
		TypeTableEntry tte = (TypeTableEntry) replicator.spaceEngine.typeTable.getTypeTable().get(packet.m_Classname);
		// A class missing from the type table is not recorded, so the next packet of that class
		// tries again.
		if (tte == null)
			return;
		value.m_CodeBase = tte.m_CodeBase;
		// a packet names only the strict super classes (the type table's list adds the class and Object)
		value.m_SuperClasses = tte.getStrictSuperClasses(tte.m_SuperClassesNames);
		value.m_FieldsNames = tte.m_FieldsNames;
		value.m_FieldsTypes = tte.m_FieldsTypes;
		value.m_IndexIndicators = tte.m_IndexedFields;
		value.m_Replicatable = tte.m_Replicatable;
		value.m_SuperClassesChecksum = tte.m_SuperClassesChecksum;
		value.m_FieldsNamesChecksum = tte.m_FieldsNamesChecksum;
		value.m_FieldsTypesChecksum = tte.m_FieldsTypesChecksum;
		synchronized (typesSent)
		{
			// Recorded only after the fields are set, so later packets of this class go out
			// without a description.
			typesSent.add(packet.m_Classname);
		}
	}

	/** forgets the classes sent; called between connections */
	public void reset()
	{
		synchronized (typesSent)
		{
			typesSent.clear();
		}
	}
}
