/*
 * Bridges a cache's loader contract to Hibernate. init builds the SessionFactory from a
 * hibernate.cfg.xml under the configured storage adapter URL and records a default entity name.
 * load, loadAll and iterator each open their own Session and turn a cache key or query into a get
 * by identifier or an HQL "from" query. Each loaded object then goes through the shared converter
 * to become a cache entry. Mapping metadata is cached per entity name in _metaDataTable, and init
 * must run before any other method because all of them use _sessionFactory.
 */
package com.mileren.hibernate;

import com.mileren.converter.IPojoToEntryConverter;
import com.mileren.datasource.hibernate.SessionFactoryBuilder;
import com.torvelio.core.IGSEntry;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.JSpaceProxyUtil;
import com.torvelio.core.client.SQLQuery;
import com.torvelio.javax.cache.CacheIterator;
import com.torvelio.javax.cache.CacheIteratorFactory;
import com.torvelio.javax.cache.CacheLifeCycleManager;
import com.torvelio.javax.cache.CacheLoader;
import com.torvelio.javax.cache.CacheQuery;

import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.jini.core.entry.UnusableEntryException;

import org.hibernate.CacheMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.metadata.ClassMetadata;

public class HibernateCacheLoaderImpl implements CacheLoader, CacheLifeCycleManager, CacheIteratorFactory {
    /**
     * Entity name queried when a key or template carries a map entry instead of a typed object;
     * init sets it from "persistent.entity-class", or to an empty string when that property is
     * absent.
     */
    protected String _pojoName;
    protected SessionFactory _sessionFactory;
    //contains classMetaData for classes
    protected Hashtable<String, ClassMetadata> _metaDataTable = new Hashtable<String, ClassMetadata>();
    /**
     * Shared converter that turns each loaded Hibernate object into a cache entry in load and
     * loadAll.
     */
    protected IPojoToEntryConverter convertor = JSpaceProxyUtil.converter;

    /**
     * @see com.torvelio.javax.cache.CacheLifeCycleManager#init(java.lang.String, java.lang.String, java.lang.String, java.util.Properties)
     */
    public Properties init(String dbURL, String user, String password, Properties properties) {
        try {

            String pojoName = (String) properties.getProperty("persistent.entity-class", "");
            String StorageAdapterURL = properties.getProperty("persistent.StorageAdapterURL");
            // The URL is joined without a separator, so it must end with one: "file:/conf/" gives
            // "file:/conf/hibernate.cfg.xml".
            String hibernateFile = (StorageAdapterURL == null) ? null : (StorageAdapterURL + "hibernate.cfg.xml");

            _sessionFactory = SessionFactoryBuilder.getFactory(hibernateFile);
            _pojoName = pojoName;

            // The caller's Properties object is modified in place and returned with this flag
            // added.
            properties.setProperty("supports-inheritance", Boolean.TRUE.toString());

            return properties;
        } catch (Exception e) {
            throw new RuntimeException("Exception caught while executing init.", e);
        }
    }


    public CacheIterator iterator(CacheQuery exprationEntry) {
        String sqlQuery = null;
        Query query = null;
        CacheIterator iter = null;
        Object queryObject = exprationEntry.getQuery();  //ExternalEntry | SQLQuery

        // On success the session belongs to the returned iterator, so it is closed here only when
        // building the query fails.
        Session session = _sessionFactory.openSession();

        try {
        //getting query
        if (queryObject instanceof SQLQuery)
            query = buildQuery(exprationEntry, session);
        else if (queryObject instanceof IGSEntry) {
            // Map-style templates query the configured entity, and typed templates query their own
            // class; class "Person" gives "from Person", which selects every row of that entity.
            if (((IGSEntry) queryObject).getMapEntry() != null)
                sqlQuery = "from " + getEntryName();
            else
                sqlQuery = "from " + ((IGSEntry) queryObject).getClassName();
            query = session.createQuery(sqlQuery);
        }
            // Bypasses the second-level cache and marks results read-only, so loaded objects are
            // not dirty-checked.
            query.setCacheMode(CacheMode.IGNORE);
            query.setCacheable(false);
            query.setReadOnly(true);

            iter = new HibernateCacheIterator(query, _sessionFactory, session);
        } catch (Exception e) {
            session.close();
            throw new RuntimeException("Exception caught upon construction of Iterator.", e);
        }

        return (iter == null) ? new HibernateCacheIterator() : iter;
    }

    public Object load(Object key) {
        Object value = null;
        Object pojoKey = null;
        String pojoName;

        Session session = _sessionFactory.openSession();

        try {
            // The key must be an IGSEntry; any other type fails the cast and is rethrown wrapped.
            Map.Entry mEntry = ((IGSEntry) key).getMapEntry();
            if (mEntry != null) {
                // For map entries the map key itself is the Hibernate identifier.
                pojoKey = ((Map.Entry) mEntry).getKey();
                pojoName = getEntryName();
            } else {
                // The identifier comes from the entry field named by the mapping; it is null when
                // the class has no Hibernate mapping.
                pojoKey = getId((IGSEntry) key);
                pojoName = ((IGSEntry) key).getClassName();
            }

            // Looks up one row by entity name and identifier, so the identifier must be
            // Serializable.
            Object pojo = session.get(pojoName, (Serializable) pojoKey);
            value = convertor.toEntry(pojo);
        } catch (Exception e) {
            throw new RuntimeException("Exception caught while executing load on key: " + key, e);
        } finally {
            // Conversion already happened above, so the session can close on both success and
            // failure.
            session.close();
        }

        return value;
    }


    public Map loadAll(Collection keys) {
        // LinkedHashMap keeps results in query order and then in row order.
        Map<Object, Object> results = new LinkedHashMap<Object, Object>();
        if (keys != null) {
            Iterator<CacheQuery> keyIter = keys.iterator();

            // One session serves every query in the collection.
            Session session = _sessionFactory.openSession();
            try {
                while (keyIter.hasNext()) {
                    CacheQuery exprationEntry = keyIter.next();
                    Object key = exprationEntry.getQuery();
                    Query query = null;
                    String sqlQuery = null;

                    //getting query
                    if (key instanceof SQLQuery)
                        query = buildQuery(exprationEntry, session);
                    else if (key instanceof IGSEntry) {
                        if (((IGSEntry) key).getMapEntry() != null)
                            sqlQuery = "from " + getEntryName();
                        else
                            sqlQuery = "from " + ((IGSEntry) key).getClassName();
                        query = session.createQuery(sqlQuery);
                    }


                    query.setCacheMode(CacheMode.IGNORE);
                    query.setCacheable(false);
                    query.setReadOnly(true);

                    // Unlike iterator, list loads all matching rows into memory at once.
                    List<Object> dataList = query.list();
                    Iterator<Object> iter = dataList.iterator();

                    while (iter.hasNext()) {
                        Object pojo = iter.next();
                        Object value = convertor.toEntry(pojo);
                        // Each converted entry is both key and value, so equal entries collapse
                        // into one map slot and the later put replaces the earlier one.
                        Object id = value;

                        results.put(id, value);
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException("Exception caught while executing loadAll.", e);
            } finally {
                session.close();
            }
        }
        return results;
    }

    /**
     * @see com.torvelio.javax.cache.CacheLifeCycleManager#shutdown()
     */
    public void shutdown() {
        // The null and isClosed checks make shutdown do nothing when called before init or a
        // second time.
        if (_sessionFactory != null) {
            if (!_sessionFactory.isClosed())
                _sessionFactory.close();
        }
    }

    /**
     * @see com.torvelio.javax.cache.CacheLifeCycleManager#dropTable(java.lang.String)
     */
    public void dropTable(String className) {
    }

    /**
     * The name comes from the entry's class name, or the Java class for other objects. Only
     * non-null metadata is cached, so an unmapped name is looked up again on every call.
     */
    protected ClassMetadata getMetadata(Object entry) {
        String pojoName = null;
        if (entry instanceof IGSEntry)
            pojoName = ((IGSEntry) entry).getClassName();
        else
            pojoName = entry.getClass().getName();

        ClassMetadata entryClassMetadata = _metaDataTable.get(pojoName);
        if (entryClassMetadata == null) {
            entryClassMetadata = _sessionFactory.getClassMetadata(pojoName);
            if (entryClassMetadata != null)
                _metaDataTable.put(pojoName, entryClassMetadata);
        }
        return entryClassMetadata;
    }

    protected String getEntryName() {
        return _pojoName;
    }


    protected Object getId(IGSEntry entry) throws Exception {
        Object id = null;

        ClassMetadata classMetaData = getMetadata(entry);
        if (classMetaData == null)
            return null;

        // With identifier property "id", this reads the entry's field named "id".
        id = entry.getFieldValue(classMetaData.getIdentifierPropertyName());
        return id;
    }

    private Query buildQuery(CacheQuery cacheQuery, Session session) {
        String statment;
        SQLQuery sqlQuery = (SQLQuery) cacheQuery.getQuery();
        // With class "Person" and query "age > ? and name = ?", this builds "from Person where age
        // > ? and name = ?".
        statment = "from "
                + sqlQuery.getClassName()
                + " where "
                + sqlQuery.getQuery();
        Query query = session.createQuery(statment);
        ExternalEntry ee = null;

        try {
            ee = ((IGSEntry) cacheQuery).getExternalEntry(null);
        } catch (UnusableEntryException ex) {
            //not handle
        }

        // Template values come from the external entry and are checked against the mapping of its
        // class.
        ClassMetadata classMetaData = getMetadata(ee);
        if (classMetaData == null)
            throw new RuntimeException("no persistent classes found for query class: " + ee.getClassName() + "; no matching hibernate mapping.");

        Object[] fieldValues = ee.getFieldsValues();
        Object[] rangeValues = ee.getRangeValues();
        String[] fieldNames = ee.getFieldsNames();

        // lastpos advances only for non-null values, so placeholders are filled first by non-null
        // field values in field order and then by non-null range values. With field values [null,
        // 30, "Bob"], 30 binds to position 0 and "Bob" to position 1. The query must therefore
        // have exactly as many placeholders as non-null values.
        int lastpos = 0;
        //iterate over ee.getFieldsValues() >> data in the query
        for (int i = 0; (fieldValues != null && i < fieldValues.length); i++) {
            if (fieldValues[i] != null) {
                // Properties whose mapped type is an entity are bound with setEntity, and all
                // others with setParameter.
                if (classMetaData.getPropertyType(fieldNames[i]).isEntityType())
                    query.setEntity(lastpos, fieldValues[i]);
                else
                    query.setParameter(lastpos, fieldValues[i]);
                lastpos++;
            }
        }
        // Range values share the same fieldNames indexes and continue numbering from where the
        // field-value pass stopped.
        for (int i = 0; (rangeValues != null && i < rangeValues.length); i++) {
            if (rangeValues[i] != null) {
                if (classMetaData.getPropertyType(fieldNames[i]).isEntityType())
                    query.setEntity(lastpos, rangeValues[i]);
                else
                    query.setParameter(lastpos, rangeValues[i]);
                lastpos++;
            }
        }
        return query;
    }
}
