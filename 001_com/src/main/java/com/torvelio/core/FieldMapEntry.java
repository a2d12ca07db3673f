package com.torvelio.core;

import com.torvelio.kernel.IStoredList;
import com.torvelio.support.StoredListFactory;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * This class is an entry that maps template's fields
 * 
 */
public class FieldMapEntry implements Serializable
{
    /**maps entries' fields*/
    public Hashtable m_Entries;
    
    /**maps regular templates' fields*/
    public Hashtable m_RTTemplates;
    
    /**maps notify templates' fields*/
    public Hashtable m_NTemplates;
    
    /**contains entries with null entries*/
    public IStoredList m_NullEntries;
    
    /**contains templates with null entries*/
    public IStoredList m_RTNullTemplates;
    
    /**contains notify templates with null entries*/
    public IStoredList m_NNullTemplates;
    
    /**
     * All six containers are created here, so every public field is non-null after construction.
     * The entry null list is built with createStoredList(true, false), while the two template null
     * lists use the default factory call.
     */
    public FieldMapEntry()
    {
        // Hashtable rejects null keys and values with NullPointerException, so null field values
        // cannot be stored in these maps.
        m_Entries       = new Hashtable();
        m_RTTemplates   = new Hashtable();
        m_NTemplates    = new Hashtable();
        m_NullEntries   = StoredListFactory.createStoredList(true, false);
        m_RTNullTemplates = StoredListFactory.createDefaultStoredList();
        m_NNullTemplates  = StoredListFactory.createDefaultStoredList();
    }
}
