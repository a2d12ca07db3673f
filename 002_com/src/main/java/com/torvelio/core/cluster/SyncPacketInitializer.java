/*
 * Prepares replication sync packets for sending. It fills each packet's value from the current
 * cache state while holding that entry's lock, attaches type descriptors, and filters packets
 * against a transmission policy. fillSyncPacketWithValue handles one packet per operation type and
 * turns it into DISCARD when the entry or template is missing, deleted or expired. The list
 * methods apply the single-packet methods to each SyncPacket through a visitor. The class names
 * whose type info has been attached are kept in _typesSent across calls until cleanTypeSendTable
 * clears them. transform later marks packets DISCARD when the policy lacks the letter for their
 * operation.
 */
package com.torvelio.core.cluster;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.EntryPacketFactory;
import com.torvelio.core.IEntryPacket;
import com.torvelio.core.ITypeDescriptor;
import com.torvelio.core.NotifyTemplateHolder;
import com.torvelio.core.TemplatePacketFactory;
import com.torvelio.core.cache.Context;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.core.server.TypeTableEntry;
import com.torvelio.kernel.locks.ILockObject;
import com.torvelio.kernel.time.SystemTime;

import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SyncPacketInitializer {
    /**
     * Class names whose type descriptor has already been attached to a packet. Entries persist
     * between calls, so the descriptor goes out once per class until cleanTypeSendTable empties
     * the set.
     */
    private final HashSet<String> _typesSent = new HashSet<String>();
    private final Replicator _replicator;
    private final IReplicationChannel _replChannel;
    /**
     * When true, a WRITE, UPDATE or NOTIFY packet that already carries an entry packet of object
     * type 1 is sent with that carried value instead of a value rebuilt from the cache.
     */
    private final boolean _replicateOrignalState;
    private static final Logger _logger = Logger.getLogger("com.mileren.core.cluster.replication");

    SyncPacketInitializer(Replicator replicator, IReplicationChannel replChannel, boolean replicateOrignalState) {
        _replicator = replicator;
        _replChannel = replChannel;
        _replicateOrignalState = replicateOrignalState;
    }

    /**
     * Fills a given SyncPacket with the actual value.
     * This function does the job of filling both the value and the typeInfo, in case the corresponding value exists
     * in the space in it's pure form; in case it doesn't, the packet is discarded.
     */
    public void fillSyncPacketWithValue(Context context, SyncPacket packet) throws SAException {
        TypeTableEntry tte;
        ILockObject entryLock;
        // A break inside the try blocks below leaves the whole switch, but the matching finally
        // still runs first.
        switch (packet.getOperation()) {
            case WRITE:
            case UPDATE:
            case NOTIFY:
                tte = null;
                entryLock = null;
                try {
                    // The value the packet arrived with. It is kept as-is only on the
                    // original-state path; every other case rebuilds the value from the cache
                    // under a lock.
                    IEntryPacket entryPacket = packet.getValue();
                    // object type 1 is an entry packet
                    if (entryPacket == null || !_replicateOrignalState || packet.m_ObjectType != 1) {
                        // get the entry (lightweight entry for cache only without type info )
                        EntryHolder entryHolder = null;
                        // cache policy 1 keeps all entries in cache; otherwise entries are locked by uid
                        if (_replicator.m_Engine.getCacheManager().getCachePolicy() != 1 && packet.m_ObjectType == 1)
                            entryLock = _replicator.m_Engine.getCacheManager().getLockManager().getLockObject(packet.getUid());
                        else {
                            // When the cache policy is 1 or the packet is not an entry, the holder
                            // is fetched before locking. Entries are looked up by uid and class
                            // name, templates by uid alone.
                            if (packet.m_ObjectType == 1)
                                entryHolder = _replicator.m_Engine.getCacheManager().getEntry(context, packet.getUid(), packet.m_Classname, null, false);
                            else
                                entryHolder = _replicator.m_Engine.getCacheManager().getTemplate(packet.getUid());

                            // An early miss here breaks before entryLock is assigned. The finally
                            // then frees nothing and, because the operation is now DISCARD,
                            // attaches no type info.
                            if (entryHolder == null || entryHolder.m_Deleted || entryHolder.m_ExpirationTime <= SystemTime.timeMillis()) {
                                packet.setOperation(ReplicationOperationType.DISCARD);
                                break;
                            }
                            // Locks on the holder itself, unlike the uid-based lock of the other
                            // path. Either lock is released through freeLockObject in the finally.
                            entryLock = _replicator.m_Engine.getCacheManager().getLockManager().getLockObject(entryHolder, false);
                        }
                        // The re-read, the field copy and the value build all happen under this
                        // one lock, so they reflect a single state of the entry.
                        synchronized (entryLock) {
                            // On the uid-lock path the entry is read only now, inside the lock.
                            // With an external DB and a carried entry packet, a selection template
                            // built from that packet (uid, version -1) is passed to getEntry;
                            // otherwise the template is null.
                            if (_replicator.m_Engine.getCacheManager().getCachePolicy() != 1 && packet.m_ObjectType == 1) {
                                EntryHolder selectionTemplate = null;
                                if (_replicator.m_Engine.getCacheManager().isCacheExternalDB() && entryPacket != null)
                                    selectionTemplate = new EntryHolder(entryPacket, packet.getUid(), -1, 0, null, 0);
                                entryHolder = _replicator.m_Engine.getCacheManager().getEntry(context, packet.getUid(), packet.m_Classname, selectionTemplate, false);
                            }
                            // The check is repeated here. On the uid path this is the first look
                            // at the entry; on the holder path the entry may have changed between
                            // lookup and locking. A break here frees the lock, because entryLock
                            // is already set.
                            if (entryHolder == null || entryHolder.m_Deleted || entryHolder.m_ExpirationTime <= SystemTime.timeMillis()) {
                                packet.setOperation(ReplicationOperationType.DISCARD);
                                break;
                            }
                            // A missing class name is taken from the holder, so both the type
                            // table lookup and the later type-info step have a key.
                            if (packet.m_Classname == null)
                                packet.m_Classname = entryHolder.getClassName();
                            tte = packet.m_Classname == null ? null : (TypeTableEntry) _replicator.m_Engine.m_Directory.getSafeTypeTable().get(packet.m_Classname);
                            // When a transaction holds the write lock and a shadow exists, the
                            // shadow's fields and version are replicated instead of the holder's
                            // own.
                            EntryHolder subject = entryHolder;
                            if (entryHolder.getWriteLockTransaction() != null && entryHolder.hasShadow())
                                subject = entryHolder.getShadow();

                            // The fields and version are read as a pair under the uid's monitor,
                            // so the version matches the fields it is sent with.
                            Object[] fieldsValues;
                            int versionID;

                            // read the field values and version under the uid lock
                            synchronized (entryHolder.getUID()) {
                                fieldsValues = subject.m_FieldsValues;
                                versionID = subject.m_VersionID;
                            }

                            // Long.MAX_VALUE means no expiration and passes through unchanged.
                            // Otherwise the remaining milliseconds are used: an expiration of
                            // 10,500 read at time 10,000 gives 500.
                            long timeToLive = entryHolder.m_ExpirationTime != Long.MAX_VALUE ? (entryHolder.m_ExpirationTime - SystemTime.timeMillis()) : entryHolder.m_ExpirationTime;
                            boolean isNotifyTemplate = packet.getOperation() == ReplicationOperationType.NOTIFY;
                            // With no type table entry the value carries no fields. Non-notify
                            // packets that have a uid get a uid-and-version packet. Notify
                            // packets, or packets without a uid, get an empty packet of the
                            // request type, which falls back to ENTRY when the notify template has
                            // none.
                            if (tte == null) {
                                ITypeDescriptor.Type requestType = isNotifyTemplate ? ((NotifyTemplateHolder) entryHolder).getRequestType() : ITypeDescriptor.Type.ENTRY;
                                if (requestType == null)
                                    requestType = ITypeDescriptor.Type.ENTRY;
                                if (packet.getUid() != null && !isNotifyTemplate) {
                                    if (packet.getOperation().isTemplate()) {
                                        packet.setValue(TemplatePacketFactory.createUIDPacket(packet.getUid(), versionID, false));
                                    } else {
                                        packet.setValue(EntryPacketFactory.createUIDPacket(packet.getUid(), versionID, false));
                                    }
                                } else {
                                    if (packet.getOperation().isTemplate()) {
                                        packet.setValue(TemplatePacketFactory.createEmptyPacket(requestType));
                                    } else {
                                        packet.setValue(EntryPacketFactory.createEmptyPacket(requestType));
                                    }
                                }
                            } else {
                                // With a type table entry, a full packet is built from the fields
                                // read above. Notify templates use their own request type and
                                // m_UidToOperateBy as the uid; other packets use the type's object
                                // type and the packet's uid. Template operations use the template
                                // factory.
                                ITypeDescriptor.Type requestType = isNotifyTemplate ? ((NotifyTemplateHolder) entryHolder).getRequestType() : tte.getObjectType();
                                String uid = packet.getUid();
                                if (isNotifyTemplate)
                                    uid = ((NotifyTemplateHolder) entryHolder).m_UidToOperateBy;

                                if (packet.getOperation().isTemplate()) {
                                    packet.setValue(TemplatePacketFactory.createFullPacket(null, uid, tte, requestType, fieldsValues,
                                            versionID, timeToLive, tte.isFifo(), entryHolder.m_Transient, false, 0, false));
                                } else {
                                    packet.setValue(EntryPacketFactory.createFullPacket(null, uid, tte, requestType, fieldsValues,
                                            versionID, timeToLive, tte.isFifo(), entryHolder.m_Transient, false, 0, false));
                                }
                            }

                            // finally, pass the fixed expiration time
                            packet.m_Duration = timeToLive;

                            // Notify packets get their notify info, token field and object type 3
                            // or 5 from the template. Every other packet is marked as an entry
                            // packet (type 1).
                            if (isNotifyTemplate)
                                fillNotifySyncPacketWithValues(packet, (NotifyTemplateHolder) entryHolder);
                            else
                                packet.m_ObjectType = 1;
                        }
                    } else {
                        // replicate the original state carried by the packet
                        packet.m_Classname = entryPacket.getClassName();
                        // On the original-state path, the class name and TTL are read from the
                        // carried entry packet, and the value is sent as it came.
                        packet.m_Duration = entryPacket.getTTL();
                    }
                } finally {
                    // This runs on every exit from the case, including the DISCARD breaks. The
                    // lock is freed only if one was acquired.
                    if (entryLock != null)
                        _replicator.m_Engine.getCacheManager().getLockManager().freeLockObject(entryLock);
                    // Type info is attached only to the first non-discarded packet of each class
                    // since the last cleanTypeSendTable. Later packets of that class go without
                    // it.
                    if (packet.getOperation() != ReplicationOperationType.DISCARD) {
                        if (packet.m_Classname != null) {
                            if (!_typesSent.contains(packet.m_Classname)) {
                                fillTypeInfoForPacket(packet);
                                _typesSent.add(packet.m_Classname);
                            }
                        }
                    }
                }
                break;
            case TAKE:
                // When a TAKE packet has no value, only the entry type is set. It comes from the
                // type table, or is null when the class is unknown or its name is null.
                // Separately, on a channel that is not the external DB channel, the value is
                // dropped when clustered external DB is enabled.
                if (packet.getValue() == null) {
                    tte = packet.m_Classname == null ? null : (TypeTableEntry) _replicator.m_Engine.m_Directory.getSafeTypeTable().get(packet.m_Classname);
                    ITypeDescriptor.Type type = tte != null ? tte.getObjectType() : null;
                    packet.setEntryType(type);
                }

                //preparing remove packet for external DB in case of a clustered space
                if (!_replChannel.isExternalDBChannel() &&
                        _replicator.m_Engine.getCacheManager().isClusteredExternalDBEnabled())
                    packet.setValue(null); // do not save massive value in box in given case


                break;
            case EXTEND_LEASE:
                // The lease extension uses the same two locking paths as above. It only needs the
                // remaining lease time, not the field values.
                entryLock = null;
                try {
                    EntryHolder entryHolder = null;
                    if (_replicator.m_Engine.getCacheManager().getCachePolicy() != 1 && packet.m_ObjectType == 1)
                        entryLock = _replicator.m_Engine.getCacheManager().getLockManager().getLockObject(packet.getUid());
                    else {
                        if (packet.m_ObjectType == 1)
                            entryHolder = _replicator.m_Engine.getCacheManager().getEntry(context, packet.getUid(), packet.m_Classname, null, false);
                        else
                            entryHolder = _replicator.m_Engine.getCacheManager().getTemplate(packet.getUid());
                        if (entryHolder == null || entryHolder.m_Deleted || entryHolder.m_ExpirationTime <= SystemTime.timeMillis()) {
                            packet.setOperation(ReplicationOperationType.DISCARD);
                            break;
                        }
                        entryLock = _replicator.m_Engine.getCacheManager().getLockManager().getLockObject(entryHolder, false);
                    }
                    synchronized (entryLock) {
                        // Under the uid lock with an external DB, the entry is read from the pure
                        // cache alone. If it is absent there, the packet is discarded by the check
                        // below; without an external DB, getEntry is used.
                        if (_replicator.m_Engine.getCacheManager().getCachePolicy() != 1 && packet.m_ObjectType == 1) {
                            //for external db entry might be null
                            if (_replicator.m_Engine.getCacheManager().isCacheExternalDB())
                                entryHolder = _replicator.m_Engine.getCacheManager().getEntryByUidFromPureCache(packet.getUid());
                            else
                                entryHolder = _replicator.m_Engine.getCacheManager().getEntry(context, packet.getUid(), packet.m_Classname, null, false);
                        }
                        if (entryHolder == null || entryHolder.m_Deleted || entryHolder.m_ExpirationTime <= SystemTime.timeMillis()) {
                            packet.setOperation(ReplicationOperationType.DISCARD);
                            break;
                        }
                        // m_Duration becomes the lease remaining at this moment, for example an
                        // expiration of 20,000 read at 15,000 gives 5,000.
                        if (packet.m_Classname == null)
                            packet.m_Classname = entryHolder.getClassName();
                        // set the remaining time
                        packet.m_Duration = entryHolder.m_ExpirationTime - SystemTime.timeMillis();
                    }
                } finally {
                    // This is reached after DISCARD breaks as well. The uid-lock path always has a
                    // lock to free here.
                    if (entryLock != null)
                        _replicator.m_Engine.getCacheManager().getLockManager().freeLockObject(entryLock);
                }
                break;
            case DISCARD:
                break;
            // DISCARD and LEASE_EXPIRATION packets are left exactly as they are.
            case LEASE_EXPIRATION:
                //no handling
                break;
            // An unrecognised operation is only logged, and the packet stays unchanged.
            default:
                if (_logger.isLoggable(Level.SEVERE))
                    _logger.severe("Internal Error: unidentified packet type: " + packet.getOperation());
        }

    }

    /**
     * Copies the notify info and token field of a notify template into the packet. It sets object
     * type 5 for a null template and 3 otherwise, which is what transform later tests for. It uses
     * no instance state.
     */
    public static void fillNotifySyncPacketWithValues(SyncPacket syncEvent, NotifyTemplateHolder templateHolder) {
        syncEvent.setNotifyInfo(templateHolder.getNotifyInfo());
        // 5: null notify template, 3: notify template
        syncEvent.m_ObjectType = templateHolder.isNullTemplate() ? 5 : 3;
        syncEvent.m_TokenField = templateHolder.m_TokenField;
    }

    /**
     * Links the value of every packet contained in replicationPackets to their operation
     */

    public void fillSyncPacketsWithValues(final Context context, List<IReplicationPacket> syncPackets)
            throws SAException {
        // The visitor overrides only the SyncPacket visit. An SAException stops the loop and
        // propagates to the caller; any other exception is swallowed and the loop moves on to the
        // next packet.
        for (IReplicationPacket replicationPacket : syncPackets) {
            try {
                final IReplicationPacket replPacket = replicationPacket;
                replPacket.accept(new ReplicationPacketVisitor() {
                    public void visit(SyncPacket syncPacket)
                            throws SAException {
                        fillSyncPacketWithValue(context, syncPacket);
                    }
                });
            }
            catch (SAException e) {
                throw e;
            } catch (Exception e) {
            }
        }

    }

    /**
     * Links the type of the value of a packet to their operation
     */


    public void fillSyncPacketWithTypeInfo(SyncPacket packet) {
        switch (packet.getOperation()) {
            case WRITE:
            case UPDATE:
            case NOTIFY:
                // Unlike the path in fillSyncPacketWithValue, this step does not first check
                // _typesSent. It attaches the type info again and then records the class.
                if (packet.m_Classname == null)
                    return; //Nothing to be done here

                fillTypeInfoForPacket(packet);

                //mark the type as 'sent'
                _typesSent.add(packet.m_Classname);
                break;
            // Under clustered external DB, the value is replaced by a full template packet built
            // from the current value's field values and the class's type table entry. For that
            // reason a value must be present at this point.
            case TAKE:
                // we need to send the entry in case of a clustered replicated space while using external db
                if (_replicator.m_Engine.getCacheManager().isClusteredExternalDBEnabled()) {
                    TypeTableEntry tte = (TypeTableEntry) _replicator.m_Engine.m_Directory.getSafeTypeTable().get(packet.m_Classname);
                    IEntryPacket ep = TemplatePacketFactory.createFullPacket(null,
                            null,
                            tte,
                            packet.getValue().getFieldValues(),
                            0,
                            0,
                            tte.isFifo(),
                            packet.isTransient(),
                            false,
                            0,
                            true); // we need NO uid nor versionId for take packets
                    packet.setValue(ep); // override the original entry packet
                }
                break;
            // Lease extensions, discards and lease expirations carry no type info.
            case EXTEND_LEASE:
                break;
            case DISCARD:
                break;
            case LEASE_EXPIRATION:
                //no handling
                break;
            default:
                if (_logger.isLoggable(Level.SEVERE))
                    _logger.severe("Internal Error: unidentified packet type: " + packet.getOperation());
        }

    }

    public void fillSyncPacketsWithTypeInfo(List<IReplicationPacket> syncPackets) {
        // Each class name is deduplicated once per call in this local set, independently of
        // _typesSent.
        final HashSet<String> alreadyFilledPackets = new HashSet<String>();
        for (int i = 0; i < syncPackets.size(); i++) {
            IReplicationPacket syncEvent = syncPackets.get(i);
            //if it was discarded then no need for type transmission
            if (syncEvent.isDiscarded())
                continue;
            // An exception from one packet is ignored, and the remaining packets are still
            // processed.
            try {
                syncEvent.accept(new ReplicationPacketVisitor() {
                    public void visit(SyncPacket packet) {
                        if (packet.getOperation() != ReplicationOperationType.DISCARD) {
                            // add returns false for a repeated class name, including null, so only
                            // the first non-discarded packet of each name in the list is filled,
                            // whatever its operation. For example, a TAKE followed by a WRITE of
                            // the same class leaves the WRITE unfilled by this call.
                            if (alreadyFilledPackets.add(packet.m_Classname))
                                fillSyncPacketWithTypeInfo(packet);
                        }
                    }
                });
            } catch (Exception e) {
                // ignore exceptions
            }
        }
    }

    /**
     * The type table entry is null when the class name is null. The descriptor is written into the
     * packet's current value, which must already be an IEntryPacket.
     */
    private void fillTypeInfoForPacket(SyncPacket packet) {
        TypeTableEntry tte = packet.m_Classname == null ? null : (TypeTableEntry) _replicator.m_Engine.m_Directory.getSafeTypeTable().get(packet.m_Classname);

        IEntryPacket packetValue = (IEntryPacket) packet.getValue();
        packetValue.updateTypeDescriptor(tte, true, true);
    }

    /**
     * cleans the list of types which has being sent to target. this will cause
     * them being resend again with new packets.
     */
    public void cleanTypeSendTable() {
        // Only the shared set is cleared; fillSyncPacketsWithTypeInfo keeps its own per-call set.
        _typesSent.clear();
    }

    /**
     * transform The syncPackets To Transmission Matrix according to user filter
     * if necessary
     */
    public static void trasformToTransmissionMatrix(List<IReplicationPacket> syncPackets,
                                                    final ReplicationTransmissionPolicy transMatrix) {
        // The size is read once, so the list must not grow or shrink during the loop. An exception
        // from any packet is swallowed.
        int sSize = syncPackets.size();
        for (int i = 0; i < sSize; i++) {
            IReplicationPacket packet = syncPackets.get(i);
            try {
                packet.accept(new ReplicationPacketVisitor() {
                    public void visit(SyncPacket syncPacket) {
                        transform(transMatrix, syncPacket);
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Each operation requires a letter in m_RepTransmissionOperations, and a packet whose letter
     * is absent becomes DISCARD. Notify templates (object type 3 or 5) always need 'N', whatever
     * the operation.
     */
    static void transform(ReplicationTransmissionPolicy transMatrix, SyncPacket packet) {
        switch (packet.getOperation()) {
            case WRITE:
            case UPDATE:
            case EXTEND_LEASE:
                // object types 3 and 5 are notify templates
                if (packet.m_ObjectType == 3 ||
                        packet.m_ObjectType == 5) {
                    // For example, with operations "WT" a WRITE of object type 3 is discarded,
                    // while a WRITE of object type 1 is kept.
                    if (transMatrix.m_RepTransmissionOperations.indexOf((int) 'N') == -1)
                        packet.setOperation(ReplicationOperationType.DISCARD);
                } else if (transMatrix.m_RepTransmissionOperations.indexOf((int) 'W') == -1)
                    packet.setOperation(ReplicationOperationType.DISCARD);

                break;
            case TAKE:
            case LEASE_EXPIRATION:
                // A TAKE or LEASE_EXPIRATION of an ordinary entry needs 'T'; with operations "W"
                // alone, such a packet is discarded.
                if (packet.m_ObjectType == 3 ||
                        packet.m_ObjectType == 5) {
                    if (transMatrix.m_RepTransmissionOperations.indexOf((int) 'N') == -1)
                        packet.setOperation(ReplicationOperationType.DISCARD);
                } else if (transMatrix.m_RepTransmissionOperations.indexOf((int) 'T') == -1)
                    packet.setOperation(ReplicationOperationType.DISCARD);
                break;
            case NOTIFY:
                // A NOTIFY operation needs 'N' regardless of its object type.
                if (transMatrix.m_RepTransmissionOperations.indexOf((int) 'N') == -1)
                    packet.setOperation(ReplicationOperationType.DISCARD);
                break;
            case DISCARD:
                break;
            // An unrecognised operation is only logged and keeps its operation.
            default:
                if (_logger.isLoggable(Level.SEVERE))
                    _logger.severe("Internal Error: unidentified packet type: " + packet.getOperation());
        }
    }
}
