package com.torvelio.core.cache;

import com.torvelio.kernel.AVLTree;
import com.torvelio.kernel.IObjectInfo;
import com.torvelio.kernel.IStoredList;
import com.torvelio.support.StoredListFactory;

import edu.emory.mathcs.backport.java.util.concurrent.locks.Lock;
import edu.emory.mathcs.backport.java.util.concurrent.locks.ReadWriteLock;
import edu.emory.mathcs.backport.java.util.concurrent.locks.ReentrantReadWriteLock;

import java.util.ArrayList;

/**
 * This class implements the goal of being able to save ranges of values in
 * a space, in order to be able to search against them in a following time.
 * <p/>
 * In order to be able to do some searches, insertion and removal requires some
 * eventual delay, but a denser representation is the goal here. The same is true
 * for the scans.
 */
@SuppressWarnings("unchecked")
public class OrderedIndex<K> {
    /**
     * Links one stored value to its key's tree node. m_LogicallyDeleted marks it without
     * unlinking, unlike remove.
     */
    public static class OrderedIndexInfo<K> {
        public K m_Key;
        public PEntry m_pEntry;
        public AVLTree.AVLNode<K, PositionsTreeNodeValue<K>> m_Avn;
        public volatile boolean m_LogicallyDeleted;

        OrderedIndexInfo(K key, PEntry pEntry) {
            m_Key = key;
            m_pEntry = pEntry;
        }
    }

    ;

    /**
     * Holds the first and last master-list positions of a key. All values of one key lie
     * contiguously between them.
     */
    public static class PositionsTreeNodeValue<K> {
        IObjectInfo<OrderedIndexInfo<K>> m_MinPos;
        IObjectInfo<OrderedIndexInfo<K>> m_MaxPos;

        PositionsTreeNodeValue(IObjectInfo<OrderedIndexInfo<K>> minPos, IObjectInfo<OrderedIndexInfo<K>> maxPos) {
            m_MinPos = minPos;
            m_MaxPos = maxPos;
        }
    }

    ;


    IStoredList<OrderedIndexInfo<K>> m_MasterList;

    AVLTree<K, PositionsTreeNodeValue<K>> m_PositionsTree;

    private PFieldMapEntry<K> m_FieldMapEntry;

    private final ReadWriteLock m_rwl = new ReentrantReadWriteLock();
    private final Lock m_readLock = m_rwl.readLock();
    private final Lock m_writeLock = m_rwl.writeLock();

    public OrderedIndex(PFieldMapEntry<K> fieldMapEntry, boolean sf) {
            m_PositionsTree = new AVLTree<K, PositionsTreeNodeValue<K>>(null, true);
                m_MasterList = StoredListFactory.createStoredList(false, sf);
            m_FieldMapEntry = fieldMapEntry;
    }


    //----------------------------------------------------------------------------------------------------------
    // Here are the primitives.


    public IObjectInfo<OrderedIndexInfo<K>> insertValue(K key, PEntry value) {
        // Hook the two objects one to each other.
        OrderedIndexInfo<K> oio = new OrderedIndexInfo<K>(key, value);

        // The node is created before taking the lock, which keeps the locked section short.
        AVLTree.AVLNode<K, PositionsTreeNodeValue<K>> avn = 
            m_PositionsTree.getNewNode(key, null);

        IObjectInfo<OrderedIndexInfo<K>> mypos = null;
        m_writeLock.lock();
        try {
            AVLTree.AVLNode<K, PositionsTreeNodeValue<K>> ceilavn = null;
            PositionsTreeNodeValue<K> ceilvalue = null;

            // If the key already exists, the code below relies on avn.m_Key being null afterwards
            // and on ceilavn being that key's node.
            ceilavn = m_PositionsTree.getCeilingAndInsertIfUnique(avn);

            IObjectInfo<OrderedIndexInfo<K>> ceilpos = null;

            if (ceilavn != null) {              // Save the appropriate side of the position as an ceiling value.
                ceilvalue = ceilavn.m_Value;
                ceilpos = ceilvalue.m_MinPos;
            }               // Note that the notion of minimum is the lowest in the collection. For example x<5: Results are in the numbers below 5.

            // Storing before the ceiling's minimum keeps the master list in key order. An existing
            // key's new value becomes its new minimum; the maximum does not change.
            mypos = m_MasterList.storeBeforeCeiling(ceilpos, oio);

            if (avn.m_Key == null) {
                // Replace an item which exists. Now setting the minimum of it is easy.
                ceilvalue.m_MinPos = mypos;
                oio.m_Avn = ceilavn;
            } else {
                // Create a new item.
                avn.m_Value = new PositionsTreeNodeValue<K>(mypos, mypos);
                oio.m_Avn = avn;
            }
        } finally {
            m_writeLock.unlock();
        }
        return mypos;
    }

    @SuppressWarnings("unchecked")
	public void remove(IObjectInfo<OrderedIndexInfo<K>> mypos) {
        this.m_writeLock.lock();
        try {
            OrderedIndexInfo<K> oio = mypos.getSubject();

            if (oio == null)
                throw new RuntimeException("OrderedIndexInfo::remove, internal error, value in master SL is null");

            PositionsTreeNodeValue<K> nodeval = (PositionsTreeNodeValue<K>) oio.m_Avn.m_Value;

            // Last position of its key: the tree node goes too. Otherwise a bound that points here
            // moves inward, for example the max moves to the previous position.
            if (nodeval.m_MaxPos == mypos && nodeval.m_MinPos == mypos)
            {
                // This is the last remaining position for key - practically remove the AVL entry for this key as well.
                m_PositionsTree.remove(oio.m_Key, oio.m_Avn);
                oio.m_Avn = null;
            } else {
                if (nodeval.m_MaxPos == mypos)
                    nodeval.m_MaxPos = m_MasterList.getSmallerInOrder(mypos);

                if (nodeval.m_MinPos == mypos)
                    nodeval.m_MinPos = m_MasterList.getLargerInOrder(mypos);
            }

            // Must come after the bound updates, because they look up neighbours through mypos.
            m_MasterList.remove(mypos);
        }   // synch
        finally {
            this.m_writeLock.unlock();
        }
    }

    /**
     * Takes no lock: only the volatile flag is set, and the tree and master list are left
     * unchanged.
     */
    public void removeLogically(IObjectInfo<OrderedIndexInfo<K>> mypos) {
        OrderedIndexInfo<K> oio = mypos.getSubject();
        oio.m_LogicallyDeleted = true;
    }

    public void removeAll(ArrayList<IObjectInfo<OrderedIndexInfo<K>>> bunch)
    {
        int size = bunch.size();

        // The lock is reentrant, so the nested lock in remove succeeds and the whole batch is
        // removed under one hold.
        this.m_writeLock.lock();
        try {
            for (int i = 0; i < size; i++) {
                IObjectInfo<OrderedIndexInfo<K>> pos = bunch.get(i);
                remove(pos);
            }
        }   // synch
        finally {
            this.m_writeLock.unlock();
        }
    }


    public OrderedIndexScan<K> establishScan(K startPos, short relation, K endPos, boolean endPosInclusive) {
        // Null is returned both for an empty index and for a scan that starts at EOF, so callers
        // must handle null.
        if (m_MasterList.isEmpty())
            return null;

        OrderedIndexScan<K> ois = new OrderedIndexScan<K>();
        m_readLock.lock();
        try {
            ois.initialize(m_FieldMapEntry, startPos, relation, endPos, endPosInclusive);
        }
        finally {
            m_readLock.unlock();
        }

        if (ois.isEOF())
            return null;
        return ois;
    }

    /**
     * This counts stored values, including duplicates of one key, not distinct keys.
     */
    public int getNumKeyValues() {
        return m_MasterList.size();
    }
}
