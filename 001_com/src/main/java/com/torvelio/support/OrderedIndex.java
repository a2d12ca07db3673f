package com.torvelio.support;

import com.torvelio.core.cache.PEntry;
import com.torvelio.kernel.IObjectInfo;
import com.torvelio.kernel.IStoredList;

import edu.emory.mathcs.backport.java.util.concurrent.locks.Lock;
import edu.emory.mathcs.backport.java.util.concurrent.locks.ReadWriteLock;
import edu.emory.mathcs.backport.java.util.concurrent.locks.ReentrantReadWriteLock;

import java.util.ArrayList;

/**
 * Ordered index. The index consists of:
 * <ul>
 * <li>A <b>balanced index tree</b> to support ordered insert, delete and search operations based on
 * keys. Each tree node holds the positions of the entries of its KEY.
 * <li>An ordered stored list of all the entries; the tree node of a KEY holds the first and last
 * elements of that KEY in this list, which allows range scans.
 * </ul>
 */
public class OrderedIndex
{
    /**
     * List of all entries in key order. Tree node values point at the first and last element of
     * each key in this list.
     */
    public IStoredList entries;
    public AVLTree        tree;
    private ClassIndex  owner; 

    /**
     * Insert and remove take the write lock. Scan initialization takes the read lock.
     */
    final private ReadWriteLock rwLock = new ReentrantReadWriteLock();
    final private Lock readLock  = rwLock.readLock();
    final private Lock writeLock = rwLock.writeLock();

    /* this structure is used for the tree-nodes' values, it holds
     * the first and the last info-objects stored for a certain key.
     */

    public static class PositionsTreeNodeValue
    {
        public IObjectInfo first;
        public IObjectInfo last;

        public PositionsTreeNodeValue(IObjectInfo newFirst, IObjectInfo newLast)
        {
            first = newFirst;
            last = newLast;
        }
    }

    /**
     * Stored as the subject of each list element. remove() reads it back through getSubject().
     */
    public static class OrderedIndexInfo
    {
        public Object  key;
        public PEntry entry;
        public AVLTree.AVLNode node; // the tree node holding the positions of this key
        public volatile boolean removed;

        public OrderedIndexInfo(Object newKey, PEntry newEntry)
        {
            key     = newKey;
            entry   = newEntry;
        }
    }

    public OrderedIndex(ClassIndex own, boolean duplicates)
    {
        tree      = new AVLTree(null,true);
        entries   = StoredListFactory.createStoredList(false, duplicates);
        owner       = own;
    }

    /**
     * inserts a new value to our posTree
     */
    public IObjectInfo insert(Object newKey, Object newData)
    {
        OrderedIndexInfo info = new OrderedIndexInfo(newKey, (PEntry)newData);
        // Created outside the lock. insertNode decides whether this node is linked in or an
        // existing node for the key is used.
        AVLTree.AVLNode    node = tree.createNode(newKey, null);
        PositionsTreeNodeValue value;
        IObjectInfo first = null;

        writeLock.lock();
        try
        {
            value = null;   	// assume a new key is added for now.

            // finds the node whose key is the closest upper/equal to the required key.
            AVLTree.AVLNode foundNode = tree.insertNode(node);

            if (foundNode != null)
            {
                value = (PositionsTreeNodeValue)foundNode.value;
                first = value.first;
            }

            // The new entry is stored before the current first element found above. The returned
            // element is its position in the list.
            first = entries.storeBeforeCeiling(first,info);

            // When the key already exists, the new entry becomes that key's first element and last
            // is left unchanged. A new key gets a node whose first and last are both the new
            // element.
            if (node.key == null) // node wasn't inserted
            {
                value.first = first;
                info.node = foundNode;
            }
            else // the node was actually inserted into avl tree
            {
                node.value = new PositionsTreeNodeValue(first, first);
                info.node = node;
            }
        } finally {
            writeLock.unlock();
        }
        return first;
    }

    public void remove(IObjectInfo oi)
    {
        OrderedIndexInfo info;
        PositionsTreeNodeValue value;
        writeLock.lock();
        try
        {
            // entry to remove
            info = (OrderedIndexInfo)oi.getSubject();
            if (info == null)
                throw new RuntimeException("OrderedIndexInfo::remove, internal error, value in master SL is null");
            value = (PositionsTreeNodeValue)info.node.value;

            // The entry is the only one for its key, so the tree node is removed. Otherwise the
            // key's first or last bound moves to the neighbouring element.
            if (value.last == oi && value.first == oi)
            { 
                tree.removeNode(info.key,info.node);  // last element in this range

                info.node = null;
            }
            else
            { 
                if (value.last == oi) 
                    value.last = entries.getSmallerInOrder(oi); 

                if (value.first == oi)
                    value.first = entries.getLargerInOrder(oi);
            }
            // The neighbours are looked up before this removal, while oi is still linked in the
            // list.
            entries.remove(oi);
        } finally { writeLock.unlock(); }
    }

    /**
     * Only flags the entry. It stays in the tree and the list until remove() is called.
     */
    public void markRemoved(IObjectInfo oi)
    {
        ((OrderedIndexInfo)oi.getSubject()).removed = true;
    }

    public void removeAll(ArrayList toRemove)
    {
        int s = toRemove.size();
        // The write lock is held across the whole batch. Each remove() locks again, which works
        // because the lock is reentrant.
        writeLock.lock();
        try
        {
            for(int i=0;i < s; i++)
                remove((IObjectInfo)toRemove.get(i));
        } finally
        {	writeLock.unlock(); }
    }


    public OrderedIndexScan scan(Object key, short where, Object keyTo, boolean forward)
    {
        // Checked without the lock. An empty index, like an exhausted scan, yields null rather
        // than an empty scan.
        if (entries.isEmpty())
            return null;

        OrderedIndexScan result = new OrderedIndexScan();

        readLock.lock();
        try
        {
            result.initScan(owner,key,where,keyTo,forward);
        } finally { readLock.unlock(); }

        if (result.isExhausted())	// the returned result is exhausted
            return null;

        return result;
    }

    public int size()
    {
        return entries.size();
    }
}
