package com.torvelio.core;

import com.torvelio.core.client.ClientUIDHandler;
import com.torvelio.kernel.time.SystemTime;

import java.io.Serializable;
import java.rmi.MarshalledObject;
import java.util.ArrayList;
import java.util.List;

import net.jini.core.transaction.server.ServerTransaction;

/**
 * Base class that holds the necessary engine proprietary sys fields of an
 * IEntry. EntryHolder is basically a container for EntryPackets which adds the
 * fields that are seen only by the engine itself, such as Xid values and
 * expiration date.
 */

public class EntryHolder implements Serializable {
    static final private long serialVersionUID = 4644488972190391027L;
    /**
     * Unique ID.
     */
    public String m_UID;
    /**
     * ID of EntryHolder entry version.
     */
    public int m_VersionID;
    /**
     * full class name of the entry.
     */
    public String m_ClassName;
    /**
     * EntryHolder entry class position in the type table.
     */
    public transient int m_ClassNumeration = -1;
    /**
     * Array of property values matched by the space class type.
     */
    public Object m_FieldsValues[];
    /**
     * expiration date of EntryHolder entry (absolute time).
     */
    public long m_ExpirationTime;
    /**
     * Xact that originated the entry
     */
    public ServerTransaction m_XidOriginated;
    /**
     * last time when updated (either insert or update)
     */
    public long m_SCN;
    /**
     * order of insertion.
     */
    public int m_Order;
    /**
     * is EntryHolder entry transient.
     */
    public boolean m_Transient;
    /**
     * Indicates whether this instance is an intermediate copy of the entry
     * as it was at one point.
     */
    public transient boolean m_Shadow;
    /**
     * Holds the uid of the replaced entry while update is in progress (in case
     * matching template was a template with uid)
     */
    public transient String m_OtherUpdateUid;
    /**
     * List of read-lock owner with the same tx
     */
    private transient ArrayList<ServerTransaction> m_ReadLockOwners;
    /**
     * Write-lock owner
     */
    public ServerTransaction m_WriteLockOwner;
    /**
     * write lock operation: END,UPDATE,TAKE
     */
    public int m_WriteLockOperation;
    /**
     * indication that the entry was deleted.
     */
    public transient volatile boolean m_Deleted;
    /**
     * True if m_XidOriginated != null
     */
    public volatile boolean m_MaybeUnderXtn;
    /**
     * Indicates that currently there are some waitingfor templates dependent on
     * this object, used to lazy deletetion indication
     */
    public transient volatile boolean m_HasWaitingFor;
    /**
     * The entry was written without a lease object returned to the client (copied from the packet).
     */
    public transient boolean m_NOWriteLease;
    /**
     * Time the entry was removed from the space, or the time it is kept until after an update.
     */
    public transient long m_DeathTime;
    //************************  CONSTRUCTORS AND CTORS HELPERS  ************************* //

    /**
     * default constructor
     */
    public EntryHolder() {
    }// EntryHolder


    public EntryHolder(String uid) {
        m_UID = uid;
    }// EntryHolder


    protected EntryHolder(EntryPacket ep, String uid, int classNumeration, String className, long expiration, XtnEntry xidOriginated, long sCN) {
        m_UID = uid;
        m_VersionID = ep.m_VersionID;
        m_ClassName = className;
        m_ClassNumeration = classNumeration;
        m_FieldsValues = ep.m_FieldsValues;
        m_ExpirationTime = expiration;
        m_XidOriginated = (xidOriginated == null) ? null : xidOriginated.m_Transaction;
        // Keeps m_MaybeUnderXtn true exactly when an originating transaction was given, as its
        // field comment states.
        m_MaybeUnderXtn = (xidOriginated != null);
        m_SCN = sCN;
        m_Transient = ep.m_Transient;
    }// EntryHolder.CTOR(2)


    public EntryHolder(EntryPacket ep, String uid, int classNumeration, long expiration, XtnEntry xidOriginated, long sCN) {
        this(ep, uid, classNumeration, ep.m_ClassName, expiration, xidOriginated, sCN);
    }// EntryHolder.CTOR(2)


    /**
     * Engine form: the originating transaction is given as the ServerTransaction itself.
     * renewable tells whether the lease may be renewed; the holder keeps no flag for it.
     */
    public EntryHolder(EntryPacket ep, String uid, int classNumeration, long expiration, boolean renewable, ServerTransaction xidOriginated, long sCN) {
        this(ep, uid, classNumeration, ep.m_ClassName, expiration, (XtnEntry) null, sCN);
        m_XidOriginated = xidOriginated;
        m_MaybeUnderXtn = (xidOriginated != null);
    }


    /**
     * This copy shares the same m_FieldsValues array, so changes to one holder's values show in
     * the other. Lock owners, m_Order, m_WriteLockOperation and the transient flags are not copied
     * and start at their defaults.
     */
    public EntryHolder(EntryHolder eh) {
        m_UID = eh.m_UID;
        m_VersionID = eh.m_VersionID;
        m_ClassName = eh.m_ClassName;
        m_ClassNumeration = eh.m_ClassNumeration;
        m_FieldsValues = eh.m_FieldsValues;
        m_ExpirationTime = eh.m_ExpirationTime;
        m_XidOriginated = eh.m_XidOriginated;
        m_MaybeUnderXtn = eh.m_MaybeUnderXtn;
        m_SCN = eh.m_SCN;
        m_Transient = eh.m_Transient;
    }

    public EntryHolder(IGSEntry entry, TypeTableEntry tte) {

        // With no UID supplied, the value at tte._firstIndexesPos must be non-null, since its
        // toString() builds the UID.
        if (entry.getUID() != null)
            m_UID = entry.getUID();
        else {
            //the caller didn't supply a UID, create one from the first index field
            m_UID = ClientUIDHandler.createUIDFromName(entry.getFieldValue(tte._firstIndexesPos).toString(), entry.getClassName());
        }
        m_ClassName = tte.m_ClassName;
        m_ClassNumeration = tte.m_ClassNumeration;
        m_FieldsValues = entry.getFieldsValues();
        // Long.MAX_VALUE as an absolute expiration time means the entry never expires in practice.
        m_ExpirationTime = Long.MAX_VALUE;

        m_VersionID = entry.getVersion();

        m_Transient = entry.isTransient();

        m_XidOriginated = null;
        m_MaybeUnderXtn = false;
        // The SCN starts as the current wall-clock time in milliseconds.
        m_SCN = SystemTime.timeMillis();
    }


    //******************************  LOCKS  ********************************************

    /**
     * Returns the list of read-lock owners.
     *
     * @return List<ServerTransaction> Entry's read-lock owners, or <code>null</code> if
     * the list was not initialized.
     */
    public List<ServerTransaction> getReadLockOwners() {
        return m_ReadLockOwners;
    }//getReadLockOwners


    /**
     * create read lock list if it does not exists.
     *
     * @return List<ServerTransaction> Entry's read-lock owners
     */
    public List<ServerTransaction> initReadLockOwners() {
        // Built lazily, so getReadLockOwners() returns null until this is first called. Later
        // calls return the same list.
        if (m_ReadLockOwners == null)
            m_ReadLockOwners = new ArrayList<ServerTransaction>();
        return m_ReadLockOwners;
    }//initReadLockOwners


    public void acquireTransactionWriteLock() { //empty impl
    };

    public void releaseTransactionWriteLock() { //empty impl
    };


    //************************  GENERAL STATIC METHODS  ************************
    static public boolean quickReject(Object[] fieldsVals, TemplateHolder templ) {

        final int numOfFields = templ.m_FieldsValues.length;
        for (int i = 0; i < numOfFields; i++) {
            if (templ.m_FieldsValues[i] == null) // match any value
                continue;

            if (fieldsVals[i] == null) {//template requires a value
                return true;
            } else {
                // Values that are equal have equal hash codes, so differing codes prove a
                // mismatch.
                if (templ.m_FieldsValues[i].hashCode() != fieldsVals[i].hashCode()) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * This is the single-field form of the check above. For example, template value 5 against
     * entry value 6 rejects, and template null accepts any value.
     */
    static public boolean quickReject(Object[] fieldsVals, TemplateHolder templ, int fieldNum) {

        if (templ.m_FieldsValues[fieldNum] == null) //match any value
            return false;

        if (fieldsVals[fieldNum] == null)// template requires a value
            return true;
        else {//match by hashCode
            return templ.m_FieldsValues[fieldNum].hashCode() != fieldsVals[fieldNum].hashCode();
        }
    }

    /**
     * @return Returns MarshalledObject. for event
     */

    public  MarshalledObject getHandback() {
        return null;
    }

    public int getNotifyType(){

        return 0 ;
    }

    public void setWriteLockOwner(XtnEntry owner) {
        m_WriteLockOwner = (owner == null) ? null : owner.m_Transaction;
    }

    public ServerTransaction getWriteLockOwner() {
        return m_WriteLockOwner;
    }

    public ServerTransaction getWriteLockTransaction() {
        return m_WriteLockOwner;
    }

    public void setXidOriginated(XtnEntry xidOriginated) {
        m_XidOriginated = (xidOriginated == null) ? null : xidOriginated.m_Transaction;
    }

    public ServerTransaction getXidOriginated() {
        return m_XidOriginated;
    }

    public ServerTransaction getXidOriginatedTransaction() {
        return m_XidOriginated;
    }

    /**
     * Factory of EntryHolder
     */
    public static class EntryHolderFactory {
        private static final EntryHolderFactory _factory = new EntryHolderFactory();

        protected EntryHolderFactory() {
        }

        public static EntryHolderFactory getInstance() {
            return _factory;
        }

        public EntryHolder createEntryHolder(EntryPacket packet, String uid,
                                             TypeTableEntry entryTypeDesc, long expiration,
                                             XtnEntry xidOriginated, long SCN) {
            return new EntryHolder(packet, uid, entryTypeDesc.m_ClassNumeration, entryTypeDesc.m_ClassName, expiration, xidOriginated, SCN);
        }

        public EntryHolder createEntryHolder(EntryPacket packet, String uid, int classNumeration,
                                             long expiration, boolean renewable,
                                             ServerTransaction xidOriginated, long SCN) {
            return new EntryHolder(packet, uid, classNumeration, expiration, renewable, xidOriginated, SCN);
        }

        public EntryHolder createEntryHolder(EntryHolder other) {
            return new EntryHolder(other);
        }

    }

}
