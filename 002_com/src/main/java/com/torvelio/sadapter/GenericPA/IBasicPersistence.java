/*
 * Declares the storage operations of a persistence adapter: setup and shutdown, table and index
 * management, and insert, update, delete and lookup of PersistentEntry rows by class name and UID.
 * Every method reports failure as SAException, and every method except init and shutDown takes the
 * PersistentContext it acts within.
 */
package com.torvelio.sadapter.GenericPA;

import com.torvelio.core.sadapter.SAException;

import java.util.Iterator;
import java.util.Properties;

public interface IBasicPersistence {
	/**
	 * Initialize the storage
	 */
	public void init(String dbUrl, String user, String password,
			boolean isColdMode, Properties dataSourceProperties) throws SAException;

	public void initContext(PersistentContext context) throws SAException;

	public void closeContext(PersistentContext context) throws SAException;

	public void insert(PersistentContext context, PersistentEntry entry) throws SAException;

	public int delete(PersistentContext context, String className, Object UID) throws SAException;

	public void update(PersistentContext context, PersistentEntry entry) throws SAException;

	public void createClassTable(PersistentContext context, String className,
			String[] fieldsNames, String[] fieldsTypes,
			String idFieldsName, String idFieldsType,
			boolean[] indexedCollumns, boolean isFifo) throws SAException;

	public void dropClassTable(PersistentContext context, String className) throws SAException;

	/**
	 * UIDs may be null to ask for every entry of the class, as CustomPersistentAbstractAdapter
	 * handles it.
	 */
	public Iterator getEntries(PersistentContext context, String className, Object[] UIDs)	throws SAException;

	/**
	 * CustomPersistentAbstractAdapter returns null when nothing is stored under the UID or the
	 * load fails.
	 */
	public PersistentEntry getEntry(PersistentContext context, String className, Object UID) throws SAException;

	public void shutDown() throws SAException;

	public void createIndex(PersistentContext context, String className, String indexName, int fieldPosition) throws SAException;
	
	public void dropIndex(PersistentContext context, String className, String indexName) throws SAException;

	// Flush all updated objects
	public void flush(PersistentContext context) throws SAException;

	public int getCount(PersistentContext context, String className) throws SAException;
}
