/*
 * Wraps one of four sources behind the engine's iterator. Enumeration and converting modes pass
 * their elements straight through. Chaining and filtering modes go through fetch, which fills the
 * one-element look-ahead that hasNext and next share. Filtering checks each raw row's stored
 * values against the template through the engine, then returns matching rows as EntryHolders whose
 * class number comes from the engine's type table. setEngine must be called before a filtering
 * iterator with template values is read, since matching calls the engine.
 */
package com.torvelio.sadapter.GenericPA;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.sadapter.ISAdapterIterator;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.support.SpaceEngine;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * The iterator the generic persistent adapter hands to the engine, and the one a persistence
 * implementation may return from getEntries/select. Built over:
 * <ul>
 * <li>an Enumeration: returns its elements as they are;</li>
 * <li>a Vector of iterators: returns the elements of each in turn;</li>
 * <li>an Iterator of rows and a class name: returns each row (Record or PersistentEntry) as an
 * EntryHolder of that class;</li>
 * <li>an Iterator of rows and a template: returns, as EntryHolders, only the rows whose stored
 * values match the template (through the engine's matching); with a lease time, only rows
 * expired by then.</li>
 * </ul>
 * next() returns null when nothing is left, as ISAdapterIterator requires.
 */
public class PAdapterIterator implements Iterator, ISAdapterIterator
{
    private Enumeration elements;
    private Vector iterators;
    /**
     * Index of the chained iterator being read; it only moves past iterators that are exhausted or
     * are not Iterators.
     */
    private int iteratorIndex;
    private Iterator source;
    private String className;
    private TemplateHolder template;
    /**
     * Zero means no expiry check; otherwise only rows expiring at or before this time pass.
     */
    private long lease;
    private SpaceEngine engine;

    /** look-ahead of the filtering and chaining modes */
    private Object nextItem;
    /** the iterator that returned the element given out last, for remove() */
    private Iterator lastSource;

    public PAdapterIterator(Enumeration elements)
    {
        this.elements = elements;
    }

    public PAdapterIterator(Vector iterators)
    {
        this.iterators = iterators;
    }

    public PAdapterIterator(Iterator source, String className)
    {
        this.source = source;
        this.className = className;
    }

    public PAdapterIterator(Iterator source, TemplateHolder template)
    {
        this(source, template, 0);
    }

    /**
     * Reads template.m_ClassName at once, so a null template throws NullPointerException here.
     */
    public PAdapterIterator(Iterator source, TemplateHolder template, long lease)
    {
        // Rows are matched with their stored values (system fields included), so a row iterator
        // that only converts is read directly.
        if (source instanceof PAdapterIterator && ((PAdapterIterator) source).isConverting())
            source = ((PAdapterIterator) source).source;
        this.source = source;
        this.template = template;
        this.className = template.m_ClassName;
        this.lease = lease;
    }

    public void setEngine(SpaceEngine engine)
    {
        this.engine = engine;
    }

    private boolean isConverting()
    {
        return source != null && template == null;
    }

    public boolean hasNext()
    {
        // Enumeration and converting modes check their source directly and never use the
        // look-ahead.
        if (elements != null)
            return elements.hasMoreElements();
        if (isConverting())
            return source.hasNext();
        // Repeated hasNext calls keep the element already fetched instead of reading past it.
        if (nextItem == null)
            nextItem = fetch();
        return nextItem != null;
    }

    public Object next()
    {
        // Elements of an Enumeration are not converted, and lastSource stays null in this mode, so
        // remove here throws IllegalStateException.
        if (elements != null)
            return elements.hasMoreElements() ? elements.nextElement() : null;
        if (isConverting())
        {
            if (!source.hasNext())
                return null;
            // Remembered so remove deletes this row from the row iterator.
            lastSource = source;
            return toEntryHolder(source.next());
        }
        if (!hasNext())
            return null;
        // Clears the look-ahead so the next hasNext fetches a new element.
        Object item = nextItem;
        nextItem = null;
        return item;
    }

    public void remove()
    {
        if (lastSource == null)
            throw new IllegalStateException();
        lastSource.remove();
        // Cleared so a second remove without a next in between throws.
        lastSource = null;
    }

    public void close() throws SAException
    {
        nextItem = null;
        // Only chained iterators that are ISAdapterIterators are closed; the row source and the
        // Enumeration are just dropped. With every source null, hasNext then returns false and
        // next returns null in all modes.
        if (iterators != null)
        {
            for (int i = 0; i < iterators.size(); i++)
                if (iterators.get(i) instanceof ISAdapterIterator)
                    ((ISAdapterIterator) iterators.get(i)).close();
            iterators = null;
        }
        elements = null;
        source = null;
    }

    /** Next element of the chaining or filtering mode, null when none is left. */
    private Object fetch()
    {
        if (iterators != null)
        {
            while (iteratorIndex < iterators.size())
            {
                Object o = iterators.get(iteratorIndex);
                // Vector elements that are not Iterators are skipped, and chained elements are
                // returned as they are, without conversion.
                if (o instanceof Iterator && ((Iterator) o).hasNext())
                {
                    lastSource = (Iterator) o;
                    return ((Iterator) o).next();
                }
                iteratorIndex++;
            }
            return null;
        }
        if (source == null)
            return null;
        while (source.hasNext())
        {
            Object row = source.next();
            // Null rows are skipped instead of ending the iteration.
            if (row == null)
                continue;
            if (matches(row))
            {
                lastSource = source;
                return toEntryHolder(row);
            }
        }
        return null;
    }

    /** The stored values of the row match the template, and the row is expired by lease if one is given. */
    private boolean matches(Object row)
    {
        EntryHolder stored = new EntryHolder();
        stored.m_ClassName = className;
        stored.m_FieldsValues = storedValues(row);
        // A template with more values than the row has stored cannot match. For example, 5
        // template values against a 3-value row return false before the engine is asked.
        if (template.m_FieldsValues != null && stored.m_FieldsValues != null
                && template.m_FieldsValues.length > stored.m_FieldsValues.length)
            return false;
        // A null or empty template value array lets every row of the class through to the lease
        // check.
        if (template.m_FieldsValues != null && template.m_FieldsValues.length > 0
                && !engine.matchFieldsExceptIndex(stored, template, -1, true))
            return false;
        // With lease 1000, a row expiring at 900 passes and one expiring at 1100 does not; the row
        // is converted again just for this check.
        if (lease != 0)
            return toEntryHolder(row).m_ExpirationTime <= lease;
        return true;
    }

    private Object[] storedValues(Object row)
    {
        if (row instanceof Record)
            return ((Record) row).fieldValues;
        if (row instanceof PersistentEntry)
            return ((PersistentEntry) row).getFieldsValues();
        // Any other row type fails with ClassCastException.
        return ((EntryHolder) row).m_FieldsValues;
    }

    private EntryHolder toEntryHolder(Object row)
    {
        if (row instanceof EntryHolder)
            return (EntryHolder) row;
        PersistentEntry pEntry;
        if (row instanceof Record)
        {
            // A Record is copied into a new PersistentEntry under this iterator's class name, with
            // the record's uid, values and type.
            Record r = (Record) row;
            pEntry = new PersistentEntry();
            pEntry.setClazzName(className);
            pEntry.setUID(r.uid);
            pEntry.setFieldsValues(r.fieldValues);
            pEntry.setClazzType(r.type);
        }
        else
            pEntry = (PersistentEntry) row;
        // A PersistentEntry without a class name takes the iterator's; one that has a name keeps
        // it.
        if (pEntry.getClazzName() == null)
            pEntry.setClazzName(className);
        EntryHolder eh = pEntry.persistentEntryToEntryHolder();
        // the engine indexes entries by class number, which the rows do not keep (as getEntry)
        Object typeEntry = engine == null || eh.m_ClassName == null ? null : engine.typeTable.getTypeTable().get(eh.m_ClassName);
        // When the engine is unset or the class is not in its type table, the class number stays
        // as the new EntryHolder has it.
        if (typeEntry instanceof TypeTableEntry)
            eh.m_ClassNumeration = ((TypeTableEntry) typeEntry).m_ClassNumeration;
        return eh;
    }
}
