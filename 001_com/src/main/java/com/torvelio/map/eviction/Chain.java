package com.torvelio.map.eviction;

import com.torvelio.core.client.cache.map.BaseCacheEntry;
import com.torvelio.map.Attribute;

/**
 * A Chain is a double linked list of Cells.
 * Cells are inserted at the tail.
 *
 * <p/> Cells can be removed from the Chain by reference.
 * <p/> The Chain can be crawled with nextCell.
 *
 **/



public class Chain
{
    private CacheEntryCell head;
    private CacheEntryCell tail;

    public Chain()
    {
        // Head and tail are sentinel cells that never hold entries, so every real cell always has
        // non-null neighbours and insert and remove need no end checks.
        this.head = new CacheEntryCell(null, null, null, 0, 0, null, null);
        this.tail = new CacheEntryCell(null, null, null, 0, 0, this.head, null);
        CacheEntryCell.setNext(head, tail);
    }

    /**
     * Add a new cell to the tail of the chain.
     */
    public synchronized CacheEntryCell insert(Object key, Object value, Attribute[] attributes, long version, int lastChange)
    {
        // The links passed here are set again by appendCell, so they only matter for construction.
        CacheEntryCell cell = new CacheEntryCell(key, value, attributes, version, lastChange, CacheEntryCell.getPrev(tail), tail);
        return appendCell(cell);
    }

    private CacheEntryCell appendCell(CacheEntryCell cell)
    {
        // The cell must point at the old last cell and the tail before their links change;
        // updating tail.prev first would lose the old last cell.
        cell.setReferences(CacheEntryCell.getPrev(tail), tail);
        CacheEntryCell.setNext(CacheEntryCell.getPrev(tail), cell);
        CacheEntryCell.setPrev(tail, cell);
        CacheEntryCell.setLinked(cell,true);
        return cell;
    }

    /**
     * Remove a cell from the Chain if it is still linked.
     */
    public synchronized void remove(CacheEntryCell cell)
    {
        // The linked flag makes removal idempotent: removing a cell twice would otherwise relink
        // its stale neighbours and corrupt the chain.
        if (CacheEntryCell.isLinked(cell))
        {
         // An unlinked cell keeps its prev and next pointers, so a crawler holding it can still
         // step forward, possibly onto stale cells.
         CacheEntryCell.setLinked(cell,false);
         CacheEntryCell.setNext(CacheEntryCell.getPrev(cell), CacheEntryCell.getNext(cell));
         CacheEntryCell.setPrev(CacheEntryCell.getNext(cell), CacheEntryCell.getPrev(cell));
        }
    }

    /**
     * Removes the cell from the chain and append it to the tail.
     */
    public synchronized CacheEntryCell touch(CacheEntryCell cell)
    {
        // Touching an unlinked cell appends it again, because remove does nothing for it.
        remove(cell);
        return appendCell(cell);
    }

    /**
     * Return the LRU Cell and remove it from the chain.
     */

    public synchronized CacheEntryCell removeLRU()
    {
        // The cell after head is the least recently inserted or touched; an empty chain returns
        // null.
        if (CacheEntryCell.getNext(head) != tail)
        {
            CacheEntryCell lru = CacheEntryCell.getNext(head);
            remove(lru);
            return lru;
        }
        return null;
    }

    /**
     * <p/> Return the next cell.
     * If this is the last cell then return null.
     * There is no guarantee that the next cell is still alive or has not
     * been removed after this method is called.
     */
    public synchronized CacheEntryCell nextCell(CacheEntryCell h)
    {
        return CacheEntryCell.getNext(h) == tail ? null : CacheEntryCell.getNext(h);
    }


    /**
     * Each cell is itself a cache entry and carries its own list links.
     */
    protected static class CacheEntryCell
        extends BaseCacheEntry
    {
        private CacheEntryCell prev;
        private CacheEntryCell next;
        private boolean linked=true;

        public CacheEntryCell(Object key, Object value, Attribute[] attributes, long version, int lastChangeAction,
                              CacheEntryCell prev, CacheEntryCell next)
        {
            super(key, value, attributes, version, lastChangeAction);
            this.prev = prev;
            this.next = next;
        }

        public void setReferences(CacheEntryCell prev, CacheEntryCell next)
        {
            this.prev = prev;
            this.next = next;
        }

        public static CacheEntryCell setNext(CacheEntryCell c, CacheEntryCell n)
        {
            c.next = n;
            return n;
        }

        public static CacheEntryCell getPrev(CacheEntryCell c)
        {
            return c.prev;
        }

        public static CacheEntryCell setPrev(CacheEntryCell c, CacheEntryCell p)
        {
            c.prev = p;
            return p;
        }

        public static boolean setLinked(CacheEntryCell c, boolean b)
        {
            c.linked = b;
            return b;
        }

        public static boolean isLinked(CacheEntryCell c)
        {
            return c.linked;
        }


        public static CacheEntryCell getNext(CacheEntryCell c)
        {
            return c.next;
        }


    }

}
