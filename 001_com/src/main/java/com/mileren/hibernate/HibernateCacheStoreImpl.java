/*
 * Adds writes to the loader: single and bulk stores and deletes of IGSEntry objects, each in its
 * own session and a single transaction that is committed at the end, or rolled back on any failure
 * and rethrown unchecked. All paths go through two helpers: mergeEntry turns the entry into a pojo
 * and merges it under its class or the configured entity name, and deleteEntry loads the row by id
 * and deletes it. Both find the id as load does, from a map entry's key or the metadata identifier
 * property, and skip an entry whose id is null. The inherited SessionFactory, converter and
 * metadata table come from the loader, so init must have run.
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

/**
 * Implementation of {@link CacheStore CacheStore} and
 * {@link CacheBulk CacheBulk}; supports bulk load, bulk store;
 */

public class HibernateCacheStoreImpl extends HibernateCacheLoaderImpl  implements CacheStore, CacheBulk 
{

	/**
	 * Stores into the database
	 *  
	 * @param Object entry
	 * @param Object value
	 */
	public void store(Object entry, Object value) {


		Session sess = null;
		Transaction tx = null;

		sess = _sessionFactory.openSession();
		try {
			tx = sess.beginTransaction();

			mergeEntry(entry, value, sess);

			//commit changes to database
			tx.commit();			
		} catch (Exception e) {						
			if (tx != null) {
				tx.rollback();
			}						
			throw new RuntimeException("Can't execute store",e);							
		} finally {
			sess.close();
		}
	}

	/**
	 * Stores all entries which exist in CacheStore
	 * 
	 * @param map 
	 *            Map represent all values to set in the map.
	 */

	public void storeAll(Map map) {

		Session sess = null;
		Transaction tx = null;
		Iterator keys = null;
		Iterator values = null;
		Object entry = null;
		Object value = null;

		sess = _sessionFactory.openSession();
		try {
			keys = map.keySet().iterator();
			values = map.values().iterator();
			// All merges share one transaction, so one failing entry rolls back the whole map.
			tx = sess.beginTransaction();

			//puting all objects in the database
			while (keys.hasNext()) {
				// Keys and values are paired by walking both views in step, which relies on them
				// visiting entries in the same order.
				entry = keys.next();
				value = values.next();
				mergeEntry(entry, value, sess);
			}

			//commit changes to database
			tx.commit();			
		} catch (Exception e) {						
			if (tx != null) {
				tx.rollback();
			}						

			throw new RuntimeException("Can't execute storeAll",e);								
		} finally {
			sess.close();
		}
	}

	/**
	 * Removes an instance from the database.
	 * 
	 * @param Object entry
	 * 
	 */
	public void erase(Object entry) {
		Session sess = null;
		Transaction tx = null;

		sess = _sessionFactory.openSession();
		try {
			tx = sess.beginTransaction();

			deleteEntry(entry,sess);

			//commit changes to database
			tx.commit();			
		} catch (Exception e) {						
			if (tx != null) {
				tx.rollback();
			}						

			throw new RuntimeException("Can't execute erase",e);								
		} finally {
			sess.close();
		}
	}

	/**
	 * Removes all objects in the collection from the database.
	 * 
	 * @param col
	 * 
	 */

	public void eraseAll(Collection col) {

		Session sess = null;
		Transaction tx = null;
		Iterator i = null;

		sess = _sessionFactory.openSession();
		try {
			// A null collection commits nothing; the session is only opened and closed.
			if (col != null) {
				tx = sess.beginTransaction();

				// delete all the entries from the database
				i = col.iterator();
				while (i.hasNext()) {
					Object entry = i.next();					

					deleteEntry(entry, sess);

				}
				//commit changes to database
				tx.commit();				
			}
		} catch (Exception e) {						
			if (tx != null) {
				tx.rollback();
			}
			throw new RuntimeException("Can't execute eraseAll",e);										
		} finally {
			sess.close();
		}

	}

	public void eraseAll() {

	}


	/**
	 * Implementation of execute CacheBulk methods.
	 * 
	 */
	public void store(List entries) {
		BulkEntry bulkEntry = null;
		Object entry = null;
		Object value = null;
		Session sess = null;
		Transaction tx = null;
		Iterator i = entries.iterator();

		sess = _sessionFactory.openSession();
		try {
			tx = sess.beginTransaction();

			while (i.hasNext()) {
				bulkEntry = (CacheBulk.BulkEntry) i.next();

				entry = bulkEntry.getEntry();
				// Operation 1 leads to deleteEntry and 2 to mergeEntry; any other code is ignored.
				// For a write the entry doubles as the value, so a non-map entry is converted from
				// itself.
				switch (bulkEntry.getOperation()) {
				case 1:

					deleteEntry( entry, sess);

					break;
				case 2:

					value = entry;

					mergeEntry(entry, value, sess);
					break;

				default:
					break;
				}
			}
			//commit changes to database
			tx.commit();			
		} catch (Exception e) {						
			if (tx != null) {
				tx.rollback();
			}						
			throw new RuntimeException("Can't execute bulk store.",e);									
		} finally {
			sess.close();
		}

	}

	private ClassMetadata getCachedMetadata(String className) {

		ClassMetadata classmetadata = null;

		classmetadata = (ClassMetadata) _metaDataTable.get(className);

		if (classmetadata == null) {
			classmetadata =  _sessionFactory.getClassMetadata(className);

			if (classmetadata != null) {
				_metaDataTable.put(className, classmetadata);
			}
		}
		return classmetadata;
	}


	private void mergeEntry(Object entry, Object value, Session sess)throws Exception
	{
		Object id = null;
		String className =null;
		IGSEntry igEntry = ((IGSEntry ) entry);
		Object obj = null;

		// For a map entry the key is the id and the map value is the object to persist, converted
		// only if it is an IGSEntry; otherwise the separate value argument is converted and the id
		// comes from metadata.
		Map.Entry mapEntry = igEntry.getMapEntry();

						
		if (mapEntry != null) {
			//entry is map
			id = mapEntry.getKey();
			obj = mapEntry.getValue();
			className = getEntryName();
			
			if (obj instanceof IGSEntry) {
				obj = convertor.toPojoFromIGSEntry((IGSEntry) obj);
			} 			
		} else {
			//entry is Ojbect
			id = getId(igEntry);			
			className = igEntry.getClassName();
			obj = convertor.toPojoFromIGSEntry((IGSEntry) value);	
		}
		// check if id is null no entry is update in the database.
		if (id == null) {
			return;
		}		

		// merge copies the pojo's state onto the persistent row with that id, inserting when none
		// exists, so a store acts as an upsert.
		sess.merge(className, obj);	

	}

	private void deleteEntry(Object entry, Session sess)throws Exception
	{
		Object id = null;
		String className =null;
		IGSEntry igEntry = ((IGSEntry ) entry);
		Object obj = null;

		Map.Entry mapEntry = igEntry.getMapEntry();

						
		if (mapEntry != null) {
			//entry is map
			id = mapEntry.getKey();
			className = getEntryName();			
		} else {
			//entry is Ojbect
			id = getId(igEntry);			
			className = igEntry.getClassName();			
		}
		// check if id is null no entry is update in the database.
		if (id == null) {
			return;
		}		

		// Loading first means a missing row is passed over instead of failing the delete.
		obj = sess.get(className, (Serializable)id);

		if (obj != null) {
			sess.delete(obj);
			// The flush sends each delete to the database at once, still inside the open
			// transaction.
			sess.flush();
		}
	}
	
}
