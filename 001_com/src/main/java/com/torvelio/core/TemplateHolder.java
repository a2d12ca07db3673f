/*
 * Holds a template kept by the space: EntryHolder data plus an operation code, notify listener and
 * handback, uid targets, per-field match codes, operation modifiers and transient search-phase
 * state. The predicates derive the template's behaviour from the operation code, the modifiers,
 * the uid targets and the field values. The if-exists flag and the FIFO state (pending buffer,
 * initial-phase flag and start transaction number) are changed only through paired set and reset
 * methods. A singleton factory builds instances through the two public field-setting constructors.
 */
package com.torvelio.core;

import com.torvelio.core.client.IJSpaceProxyListener;
import com.torvelio.core.client.ReadTakeModifiers;
import com.torvelio.support.FifoXtnTracker;
import com.torvelio.support.OperationResult;
import com.torvelio.support.RecentEntryBuffer;

import java.rmi.MarshalledObject;

import net.jini.core.event.RemoteEventListener;
import net.jini.core.transaction.server.ServerTransaction;

public class TemplateHolder extends EntryHolder {

    private static final long serialVersionUID = -1;
    //template specific fields
    public int m_TemplateOperation;

    public MarshalledObject m_Handback;
    /**
     * Transient, so serializing the holder drops the listener while m_Handback travels with it.
     */
    public transient RemoteEventListener m_REListener;
    public boolean m_IsNull;
    public long m_EventId;
    public long m_SequenceNumber;
    public IJSpaceProxyListener m_ProxyListener;
    public int m_NotifyType;
    public int m_ProxyAnswerId;
    public boolean m_PendingRemoteException;
    /**
     * Index of the token field, or -1 for none; every constructor starts it at -1, and isToken
     * tests for a value above -1.
     */
    public int m_TokenField;
    /**
     * When non-null, the template targets one uid, and isFifoSearch then returns false.
     */
    public String m_UidToOperateBy;
    /**
     * list of uids to operate by.
     */
    public String[] m_MultipleUIDs;
    public boolean m_ReturnOnlyUid;

    /**
     * Set only through setFifoTemplate here; isFifoSearch also requires that no uid targets are
     * present.
     */
    public boolean m_FifoTemplate;
    // in case of extended templates holds the match code per field 
    public short[] m_ExtendedMatchCodes;
    public Object[] m_RangeValues;
    public transient EntryHolder m_UpdatedEntry;
    public transient OperationResult m_aHolder;
    /**
     * Volatile, so a value written by one thread is seen by threads reading it without a lock;
     * transient, so it is not serialized.
     */
    public transient volatile boolean m_IsAnswerHolder;
    public transient volatile boolean m_TemplateInCache;
    /**
     * Checked through ReadTakeModifiers in isExclusiveReadLockOperation; it is 0 when the shorter
     * constructor is used.
     */
    public int m_OperationModifiers;
    // flag is set in the initial ifExists search phase.
    private transient boolean _initialIfExistSearchActive;
    // copied from the entry packet: set when the template came from a clustered proxy
    public transient boolean _isFromClusteredProxy;

    //<values needed for fifo searches>
    /**
     * pending FIFO search object
     */
    private transient RecentEntryBuffer _pendingFifoSearch;
    /**
     * flag is set in the initial fifo search phase.
     */
    private transient boolean _initialFifoSearchActive;
    /**
     * xtn number recorded at the start of the FIFO search
     */
    private transient long _fifoXtnNumberOnSearchStart = FifoXtnTracker.UNSET_TIME;
    //</values needed for fifo searches>

    public TemplateHolder(EntryPacket entryPacket,
                          String uid,
                          int classNumeration,
                          long expiration,
                          boolean renewable,
                          ServerTransaction xtn,
                          long sCN,
                          int TemplateOperation,
                          RemoteEventListener remoteEventListener,
                          MarshalledObject handback,
                          boolean isNull,
                          long EventID,
                          IJSpaceProxyListener pListener,
                          int proxyAnswerId) {
        // Delegates with returnOnlyUid false and operationModifiers 0.
        this(entryPacket, uid, classNumeration, expiration, renewable, xtn, sCN,
                TemplateOperation, remoteEventListener, handback, isNull, EventID, pListener,
                proxyAnswerId, false, 0 /* operationModifiers */);
    }

    public TemplateHolder(EntryPacket entryPacket,
                          String uid,
                          int classNumeration,
                          long expiration,
                          boolean renewable,
                          ServerTransaction xtn,
                          long sCN,
                          int TemplateOperation,
                          RemoteEventListener remoteEventListener,
                          MarshalledObject handback,
                          boolean isNull,
                          long EventID,
                          IJSpaceProxyListener pListener,
                          int proxyAnswerId,
                          boolean returnOnlyUid,
                          int operationModifiers) {
        // The EntryHolder part receives the packet, uid, class numeration, expiration, renewal
        // flag, transaction and sCN; every later argument is template-only.
        super(entryPacket, uid, classNumeration, expiration, renewable, xtn, sCN);
        m_TemplateOperation = TemplateOperation;
        m_REListener = remoteEventListener;
        m_Handback = handback;
        m_IsNull = isNull;
        m_EventId = EventID;
        m_ProxyListener = pListener;
        m_ProxyAnswerId = proxyAnswerId;
        m_ReturnOnlyUid = returnOnlyUid;
        this.m_TokenField = -1;
        this.m_OperationModifiers = operationModifiers;
        // Taken from the packet at construction; being transient, the value is not kept when the
        // holder is serialized.
        this._isFromClusteredProxy = entryPacket._isFromClusteredProxy;
    }

    /**
     * Apart from the initializer of the FIFO start number, only m_TokenField is set here, to -1,
     * so isToken reports false.
     */
    public TemplateHolder() {
        m_TokenField = -1;
    }

    /**
     * Compares the shape of two templates, not their values: both null templates, or the same
     * class name, the same extended match codes and the same pattern of null and non-null field
     * values. For example, fields {5, null} and {7, null} match, but {5, null} against {null,
     * null} does not.
     */
    public boolean isSameJDBCStatement(TemplateHolder t1) {
        if (m_IsNull)
            return t1.m_IsNull;
        else if (t1.m_IsNull)
            return false;

        TemplateHolder t2 = this;

        if (!t1.m_ClassName.equals(t2.m_ClassName)) return false;

        //check extended matches
        if (m_ExtendedMatchCodes != null) {
            // One side with match codes and the other without means a different statement.
            if (t1.m_ExtendedMatchCodes == null)
                return false;
            // Codes are compared position by position, so {1, 2} against {1, 3} fails at index 1.
            for (int i = 0; i < m_ExtendedMatchCodes.length; i++)
                if (m_ExtendedMatchCodes[i] != t1.m_ExtendedMatchCodes[i])
                    return false;
        } else if (t1.m_ExtendedMatchCodes != null)
            return false;

        // Only nullness is compared, so differing non-null values still count as the same
        // statement.
        for (int i = 0; i < t2.m_FieldsValues.length; i++) {
            if (t2.m_FieldsValues[i] == null) {
                if (t1.m_FieldsValues[i] != null)
                    return false;
            } else if (t1.m_FieldsValues[i] == null)
                return false;
        }

        //ignore different ONLY_IF_EXISTS values

        return true;
    }

    public boolean isToken() {
        // For example, -1 gives false and 0 gives true, meaning field 0 is the token.
        return m_TokenField > -1;
    }

    public int getTokenFieldNumber() {
        return m_TokenField;
    }

    public MarshalledObject getHandback() {
        return m_Handback;
    }

    public int getNotifyType() {
        return this.m_NotifyType;
    }

    public boolean isInitialIfExistSearchActive() {
        return _initialIfExistSearchActive;
    }

    /**
     * Paired with resetInitialIfExistSearchActive; the flag is private and transient, and only
     * these two methods change it.
     */
    public void setInitialIfExistSearchActive() {
        this._initialIfExistSearchActive = true;
    }

    public void resetInitialIfExistSearchActive() {
        this._initialIfExistSearchActive = false;
    }

    /**
     * A null template counts as empty; otherwise empty means every field value is null, which
     * includes a template with zero fields.
     */
    public boolean isEmptyTemplate() {
        if (m_IsNull)
            return true;
        for (int i = 0; i < m_FieldsValues.length; i++)
            if (m_FieldsValues[i] != null)
                return false;

        return true;
    }

    public boolean isNullTemplate() {
        return m_IsNull;
    }

    public boolean hasExtendedMatchCodes() {
        return this.m_ExtendedMatchCodes != null;
    }

    public boolean isExclusiveReadLockOperation() {
        // Needs operation code 2 or 3, the exclusive read lock modifier, and a non-null
        // m_XidOriginated; if any one is missing the result is false.
        return (this.m_TemplateOperation == 2 || this.m_TemplateOperation == 3) &&
                ReadTakeModifiers.isExclusiveReadLock(this.m_OperationModifiers) &&
                this.m_XidOriginated != null;
    }

    public boolean isFifoSearch() {
        // For example, the FIFO flag set with no uid and an empty m_MultipleUIDs array gives true,
        // but a single m_UidToOperateBy turns it false.
        return this.m_FifoTemplate && this.m_UidToOperateBy == null &&
                (m_MultipleUIDs == null || m_MultipleUIDs.length == 0);
    }

    public void setFifoTemplate() {
        this.m_FifoTemplate = true;
    }

    public boolean isIfExist() {
        // Codes 5 and 7 also count in isWriteLockOperation.
        return this.m_TemplateOperation == 3 || this.m_TemplateOperation == 5 || this.m_TemplateOperation == 7;
    }

    public boolean isInsertedTemplate() {
        return m_TemplateInCache;
    }

    //<values needed for fifo searches>
    public void removePendingFifoSearchObject(boolean resetSearchActive) {
        // The buffer is always cleared; the initial FIFO flag is cleared only when
        // resetSearchActive is true, otherwise it is left as is.
        this._pendingFifoSearch = null;
        if (resetSearchActive)
            this.resetInitialFifoSearchActive();
    }

    public void setPendingFifoSearchObject(RecentEntryBuffer fifoSearch) {
        this._pendingFifoSearch = fifoSearch;
    }

    public RecentEntryBuffer getPendingFifoSearchObject() {
        return this._pendingFifoSearch;
    }

    public boolean isInitialFifoSearchActive() {
        return _initialFifoSearchActive;
    }

    /**
     * The flag changes only here, in resetInitialFifoSearchActive, and in
     * removePendingFifoSearchObject(true).
     */
    public void setInitialFifoSearchActive() {
        this._initialFifoSearchActive = true;
    }

    public void resetInitialFifoSearchActive() {
        this._initialFifoSearchActive = false;
    }

    public long getFifoXtnNumberOnSearchStart() {
        return _fifoXtnNumberOnSearchStart;
    }

    public void setFifoXtnNumberOnSearchStart(long fifoXtnNumberOnStart) {
        this._fifoXtnNumberOnSearchStart = fifoXtnNumberOnStart;
    }

    public void resetFifoXtnNumberOnSearchStart() {
        // Restores FifoXtnTracker.UNSET_TIME, the value the field starts with, so the getter again
        // reports no recorded start.
        this._fifoXtnNumberOnSearchStart = FifoXtnTracker.UNSET_TIME;
    }
    //</values needed for fifo searches>

    public boolean isWriteLockOperation() {
        // Codes 1, 4, 5 and 7 always count; codes 2 and 3 count only when
        // isExclusiveReadLockOperation holds.
        return this.m_TemplateOperation == 1 || this.m_TemplateOperation == 4 || this.m_TemplateOperation == 5 || this.m_TemplateOperation == 7 || isExclusiveReadLockOperation();
    }

    /**
     * Stateless singleton; each call builds a new holder through the matching constructor.
     */
    public static class TemplateHolderFactory {
        private static final TemplateHolderFactory instance = new TemplateHolderFactory();

        public static TemplateHolderFactory getInstance() {
            return instance;
        }

        public TemplateHolder createTemplateHolder(EntryPacket entryPacket,
                                                   String uid,
                                                   int classNumeration,
                                                   long expiration,
                                                   boolean renewable,
                                                   ServerTransaction xtn,
                                                   long sCN,
                                                   int TemplateOperation,
                                                   RemoteEventListener remoteEventListener,
                                                   MarshalledObject handback,
                                                   boolean isNull,
                                                   long EventID,
                                                   IJSpaceProxyListener pListener,
                                                   int proxyAnswerId) {
            // Uses the 14-argument constructor, so returnOnlyUid is false and the modifiers are 0.
            return new TemplateHolder(entryPacket, uid, classNumeration, expiration, renewable, xtn,
                    sCN, TemplateOperation, remoteEventListener, handback, isNull,
                    EventID, pListener, proxyAnswerId);
        }

        public TemplateHolder createTemplateHolderWithModifiers(EntryPacket entryPacket,
                                                                String uid,
                                                                int classNumeration,
                                                                long expiration,
                                                                boolean renewable,
                                                                ServerTransaction xtn,
                                                                long sCN,
                                                                int TemplateOperation,
                                                                RemoteEventListener remoteEventListener,
                                                                MarshalledObject handback,
                                                                boolean isNull,
                                                                long EventID,
                                                                IJSpaceProxyListener pListener,
                                                                int proxyAnswerId,
                                                                boolean returnOnlyUid,
                                                                int operationModifiers) {
            // Passes returnOnlyUid and operationModifiers straight through to the full
            // constructor.
            return new TemplateHolder(entryPacket, uid, classNumeration, expiration, renewable, xtn,
                    sCN, TemplateOperation, remoteEventListener, handback, isNull,
                    EventID, pListener, proxyAnswerId, returnOnlyUid, operationModifiers);
        }
    }

}
