package com.torvelio.sadapter.GenericPA;

import org.garret.perst.Persistent;

/**
 * The Record class represents a serialized entry that should
 * be stored in the data storage. It holds:
 * uid - a unique entry identifier
 * fieldValues - an array of the entry's field values
 * type - a type table number of the entry.
 */
public class Record extends Persistent
{
    public Object uid;
    public Object[] fieldValues;
    public int type;
    
    /**
     * The fieldValues array is kept as given, not copied, so later changes by the caller show in
     * the record.
     */
    public Record(Object uid, Object[] fieldValues, int type)
    {
        this.uid = uid;
        this.fieldValues = fieldValues;
        this.type        = type;
    }
    
    public Record(){}
}
