/*
 * Holds entries that each remember their logic space. It reads the space from the packet's
 * _logicID when a holder is built, or copies it from another holder. All constructors are private,
 * so holders come only from the nested singleton factory. DynamicJSpaceEngine installs that
 * factory, so the holders it makes carry the logic space that its rawMatch compares against
 * templates.
 */
package com.torvelio.core.cluster.dynamic.kernel;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.XtnEntry;

import net.jini.core.transaction.server.ServerTransaction;

public class DynamicEntryHolder extends EntryHolder
{

    /**
     * Fixed at construction and never changed. DynamicJSpaceEngine.rawMatch compares it with the
     * template's logic space.
     */
    final public int _logicSpace;

    private DynamicEntryHolder(DynamicEntryHolder other )
    {
        super(other);
        this._logicSpace=other._logicSpace;
    }

    private DynamicEntryHolder(EntryPacket entryPacket, String uid,
            TypeTableEntry typeDesc, long expirationTime,
            XtnEntry txn, long sCN) {
        // The base constructor gets the class number and name unpacked from the type descriptor;
        // the logic space then comes from the packet.
        super(entryPacket, uid, typeDesc.m_ClassNumeration, typeDesc.m_ClassName, expirationTime, txn, sCN);
        this._logicSpace=entryPacket._logicID;
    }

    private DynamicEntryHolder(EntryPacket entryPacket, String uid, int classNumeration,
            long expirationTime, boolean renewable, ServerTransaction txn, long sCN) {
        super(entryPacket, uid, classNumeration, expirationTime, renewable, txn, sCN);
        this._logicSpace=entryPacket._logicID;
    }

    public static class DynamicEntryHolderFactory extends EntryHolder.EntryHolderFactory
    {
        /**
         * Created eagerly; getInstance always returns this one object.
         */
        private final static DynamicEntryHolderFactory _factory= new DynamicEntryHolderFactory();
        protected DynamicEntryHolderFactory()
        {
        }
        public static DynamicEntryHolderFactory getInstance()
        {
            return _factory;
        }
        @Override
        public EntryHolder createEntryHolder( EntryPacket entryPacket, String uid,
                TypeTableEntry typeDesc, long expirationTime,
                XtnEntry txn, long sCN)
        {
            return new DynamicEntryHolder( entryPacket,  uid, typeDesc,  expirationTime, txn,  sCN);
        }

        @Override
        public EntryHolder createEntryHolder(EntryPacket entryPacket, String uid, int classNumeration,
                long expirationTime, boolean renewable, ServerTransaction txn, long sCN)
        {
            return new DynamicEntryHolder(entryPacket, uid, classNumeration, expirationTime, renewable, txn, sCN);
        }

        public EntryHolder createEntryHolder(EntryHolder other) 
        {
            // The cast throws ClassCastException if other is not a DynamicEntryHolder; the copy
            // keeps the same logic space.
            return new DynamicEntryHolder((DynamicEntryHolder)other);
        }

    }
}
