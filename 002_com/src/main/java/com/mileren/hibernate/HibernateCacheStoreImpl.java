/*
 * Adds writes to the Hibernate loader: store, storeAll, erase, eraseAll and a bulk store. Each
 * public write opens its own session and transaction, commits on success and rolls back on any
 * exception. It then wraps the exception in a RuntimeException and always closes the session.
 * savePojo and removePojo resolve class name and id the same way the loader does. They then merge,
 * or fetch and delete, within the caller's session.
 */
package com.mileren.hibernate;

import com.torvelio.core.IGSEntry;
import com.torvelio.javax.cache.CacheBulk;
import com.torvelio.javax.cache.CacheStore;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.metadata.ClassMetadata;

public class HibernateCacheStoreImpl extends HibernateCacheLoaderImpl
        implements CacheStore, CacheBulk {

    public HibernateCacheStoreImpl() {
        super();
    }

    /**
     * @see com.torvelio.javax.cache.CacheStore#store(java.lang.Object, java.lang.Object)
     */
    public void store(Object key, Object value) {
        //this must be inside transaction
        Transaction tx = null;

        Session session = _sessionFactory.openSession();
        try {
            tx = session.beginTransaction();

            // savePojo does nothing when no id can be found, so an unmapped class is skipped
            // without error.
            savePojo(key, value, session);

            tx.commit();
        } catch (Exception e) {
            if (tx != null)
                tx.rollback();
            throw new RuntimeException("Can't execute store", e);
        } finally  {
            session.close();
        }
    }

    /**
     * @see com.torvelio.javax.cache.CacheStore#storeAll(java.util.Map)
     */
    public void storeAll(Map map) {
        //this must be inside transaction
        Transaction tx = null;

        Session session = _sessionFactory.openSession();

        try {
            // Keys and values are read through two iterators of the same map, so pairing relies on
            // both views walking the map in the same order.
            Iterator<Object> keyIter = map.keySet().iterator();
            Iterator<Object> valueIter = map.values().iterator();

            // All pairs share one transaction; a failure on any pair rolls back every save made
            // before it.
            tx = session.beginTransaction();
            while (keyIter.hasNext()) {
                savePojo(keyIter.next(), valueIter.next(), session);
            }
            tx.commit();
        } catch (Exception e) {
            if (tx != null)
                tx.rollback();
            throw new RuntimeException("Can't execute storeAll", e);
        } finally  {
            session.close();
        }
    }

    /**
     * @see com.torvelio.javax.cache.CacheStore#erase(java.lang.Object)
     */
    public void erase(Object key) {
        //this must be inside transaction
        Transaction tx = null;

        Session session = _sessionFactory.openSession();
        try {
            tx = session.beginTransaction();

            removePojo(key, session);

            tx.commit();
        } catch (Exception e) {
            if (tx != null)
                tx.rollback();
            throw new RuntimeException("Can't execute erase", e);
        } finally  {
            session.close();
        }
    }

    /**
     * @see com.torvelio.javax.cache.CacheStore#eraseAll(java.util.Collection)
     */
    public void eraseAll(Collection keys) {
        //this must be inside transaction
        Transaction tx = null;

        Session session = _sessionFactory.openSession();
        try {
            if (keys != null) {
                tx = session.beginTransaction();
                for (Iterator<Object> iter = keys.iterator(); iter.hasNext();) {
                    // erase opens its own session and commits its own transaction for each key.
                    // Each key is therefore committed on its own, apart from the transaction begun
                    // here.
                    erase((iter.next()));
                }

                tx.commit();
            }
        } catch (Exception e) {
            if (tx != null)
                tx.rollback();
            throw new RuntimeException("Can't execute eraseAll", e);
        } finally  {
            session.close();
        }
    }

    /**
     * @see com.torvelio.javax.cache.CacheStore#eraseAll()
     */
    public void eraseAll() {
        //leave it empty. no Hibernate analog
    }

    /**
     * Looks up by class name in the same cache the loader's getMetadata fills.
     */
    private ClassMetadata getMetadata(String pojoName) {

        ClassMetadata entryClassMetadata = _metaDataTable.get(pojoName);
        if (entryClassMetadata == null) {
            entryClassMetadata = _sessionFactory.getClassMetadata(pojoName);
            if (entryClassMetadata != null)
                _metaDataTable.put(pojoName, entryClassMetadata);
        }
        return entryClassMetadata;
    }


    /**
     * All operations in the bulk list run in one transaction and commit together, or roll back
     * together on the first exception.
     */
    public void store(List<BulkEntry> bulk) {
        //this must be inside transaction, all elements  should be saved or none
        Transaction tx = null;


        Iterator<BulkEntry> iter = bulk.iterator();
        Session session = _sessionFactory.openSession();

        try {
            tx = session.beginTransaction();

            while (iter.hasNext()) {
                BulkEntry bulkEntry = iter.next();
                Object entry = bulkEntry.getEntry();
                // Operation 1 deletes the entry and 2 saves it; any other code is skipped.
                switch (bulkEntry.getOperation()) {
                    case 1:
                        removePojo(entry, session);
                        break;
                    case 2:
                        // For a bulk entry the entry itself is both the key for name and id and
                        // the value to save.
                        savePojo(entry, entry, session);
                        break;
                    default:
                        break;
                }
            }
            tx.commit();
        } catch (Exception e) {
            if (tx != null)
                tx.rollback();
            throw new RuntimeException("Can't execute bulk store.", e);
        } finally  {
            session.close();
        }
    }

    private void savePojo(Object key, Object value, Session session) throws Exception {
        Object pojoKey;
        String pojoName;
        Object pojo = null;
        // For a map entry the map's own value replaces the passed value. It is converted only when
        // it is an IGSEntry, otherwise it is saved as it is.
        Map.Entry mEntry = ((IGSEntry) key).getMapEntry();
        if (mEntry != null) {
            pojoKey = ((Map.Entry) mEntry).getKey();
            value = ((Map.Entry) mEntry).getValue();
            pojoName = getEntryName();

            if (value instanceof IGSEntry)
                pojo = convertor.toPojoFromIGSEntry((IGSEntry) value);
            else
                pojo = value;
        } else {
            pojoKey = getId((IGSEntry) key);
            pojoName = ((IGSEntry) key).getClassName();
            pojo = convertor.toPojoFromIGSEntry((IGSEntry) value);
        }

        if (pojoKey == null)
            return;
        // merge inserts or updates by the POJO's state under the named entity, without attaching
        // the POJO to the session.
        session.merge(pojoName, pojo);
    }

    private void removePojo(Object key, Session session) throws Exception {
        Object pojoKey;
        String pojoName;

        Map.Entry mEntry = ((IGSEntry) key).getMapEntry();

        if (mEntry != null) {
            pojoKey = ((Map.Entry) mEntry).getKey();
            pojoName = getEntryName();
        } else {
            pojoKey = getId((IGSEntry) key);
            pojoName = ((IGSEntry) key).getClassName();
        }

        if (pojoKey == null)
            return;

        // The row is loaded first, so erasing an id with no stored row does nothing.
        Object pojo = session.get(pojoName, (Serializable) pojoKey);
        if (pojo != null) {
            session.delete(pojo);
            // The flush sends the delete to the database at once, before the caller's commit.
            session.flush();
        }
    }
}
