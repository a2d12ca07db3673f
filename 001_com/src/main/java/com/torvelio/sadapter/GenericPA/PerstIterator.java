package com.torvelio.sadapter.GenericPA;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.garret.perst.FieldIndex;
import org.garret.perst.GenericIndex;
import org.garret.perst.Index;
import org.garret.perst.IPersistent;
import org.garret.perst.Storage;

/**
 * Iterates over the Records of one class through a Perst index iterator: the class's primary
 * index yields the Records themselves, a column or FIFO field index yields SecondaryRecords and
 * FifoRecords whose Oid names the Record. Records deleted since the index entry was made are
 * skipped.
 */
public class PerstIterator implements Iterator
{
    private final Iterator it;
    private final Storage storage;
    private final GenericIndex index;
    private final String className;

    private Record nextRecord;
    private Record current;

    public PerstIterator(Iterator it, Storage storage, GenericIndex index, String className)
    {
        this.it = it;
        this.storage = storage;
        this.index = index;
        this.className = className;
    }

    public boolean hasNext()
    {
        while (nextRecord == null && it.hasNext())
            nextRecord = toRecord(it.next());
        return nextRecord != null;
    }

    public Object next()
    {
        if (!hasNext())
            throw new NoSuchElementException();
        current = nextRecord;
        nextRecord = null;
        return current;
    }

    /**
     * Deletes the Record returned last: it leaves the class's primary index and the storage (and
     * the field index iterated, when this iterates one). Entries of other field indexes that name
     * it are skipped from then on.
     */
    public void remove()
    {
        if (current == null)
            throw new IllegalStateException();
        Indexes root = (Indexes) storage.getRoot();
        root.indexTable.exclusiveLock();
        try
        {
            if (index instanceof FieldIndex)
                it.remove();
            Index primary = (Index) root.indexTable.get(className);
            if (primary != null)
                primary.remove(PerstUtil.generateKey(current.uid), current);
            current.deallocate();
        }
        finally
        {
            root.indexTable.unlock();
            current = null;
        }
    }

    private Record toRecord(Object o)
    {
        if (o instanceof Record)
            return (Record) o;
        int oid;
        if (o instanceof SecondaryRecord)
            oid = ((SecondaryRecord) o).Oid;
        else if (o instanceof FifoRecord)
            oid = ((FifoRecord) o).Oid;
        else
            return null;
        IPersistent p = storage.getObjectByOID(oid);
        return (p instanceof Record) ? (Record) p : null;
    }
}
