/*
 * Keeps column indexes in two levels of Hashtable: class name to field number to index. The inner
 * table is made on the first put for a class. Both methods lock this object, so two first puts for
 * one class cannot each make an inner table and lose one.
 */
package com.torvelio.sadapter.GenericPA;

import java.util.Hashtable;

/**
 * In-memory table of the column indexes of the Perst repository, keyed by class name and field
 * number.
 */
public class PersIndexTable
{
    private final Hashtable classes = new Hashtable();

    public synchronized Object get(String className, int fieldNumber)
    {
        Hashtable fields = (Hashtable) classes.get(className);
        // An unknown class or field gives null.
        return fields == null ? null : fields.get(Integer.valueOf(fieldNumber));
    }

    public synchronized void put(String className, int fieldNumber, Object columnIndex)
    {
        Hashtable fields = (Hashtable) classes.get(className);
        if (fields == null)
        {
            fields = new Hashtable();
            classes.put(className, fields);
        }
        // Hashtable rejects null keys and values, so a null class name or index throws
        // NullPointerException.
        fields.put(Integer.valueOf(fieldNumber), columnIndex);
    }
}
