/*
 * Holds the top-level cache tables: classes by name and by number, transactions, entries,
 * templates and terminating-transaction info. The constructor registers a null class with no
 * fields under both NULL_CLASS and number 0, so both lookups find it from the start.
 */
package com.torvelio.core.cache;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import java.util.Hashtable;

import net.jini.core.transaction.server.ServerTransaction;

/**
 * Root of the cache structures.
 */
public class PRoot 
{
	static public final String NULL_CLASS = "com.torvelio.core.cache.NullClass";
	static public final int NULL_CLASS_NUMERATION = 0;
    public PTypeMap m_ClassEnumeration;
    public Hashtable<String, PType> m_ClassTable;
    public ConcurrentMap<ServerTransaction, PXtn> m_XtnTable;
    public TerminatingFifoXtnsInfo _terminatingXtnsInfo;
    public ConcurrentHashMap<String, PEntry> m_Entries;
    /**
     * Never set here, so it stays 0 unless assigned elsewhere.
     */
    public int m_lruCacheSize;
    public ConcurrentHashMap<String, PTemplate> m_Templates;
    public PType m_NullClassInfo;

    public PRoot(boolean fifoGroupsMainIdx) {
        m_ClassTable = new Hashtable<String, PType>();
        m_ClassEnumeration = new PTypeMap();

        m_NullClassInfo = new PType(PRoot.NULL_CLASS, new String[0], new String[0], new boolean[0], false, fifoGroupsMainIdx, false);
        m_ClassTable.put(PRoot.NULL_CLASS, m_NullClassInfo);
        m_ClassEnumeration.put(PRoot.NULL_CLASS_NUMERATION, m_NullClassInfo);

        m_XtnTable = new ConcurrentHashMap<ServerTransaction, PXtn>();
        m_Entries = new ConcurrentHashMap<String, PEntry>();
        m_Templates = new ConcurrentHashMap<String, PTemplate>();
        _terminatingXtnsInfo = new TerminatingFifoXtnsInfo();

    }


    }
