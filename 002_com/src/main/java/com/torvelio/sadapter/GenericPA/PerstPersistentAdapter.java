/*
 * Stores class records in a Perst storage whose root holds two string-keyed indexes: one maps a
 * class name to a primary index of Record objects keyed by uid, the other maps it to an int-keyed
 * index of ColumnIndex entries. Each ColumnIndex wraps a field index of SecondaryRecord
 * (serialized field value plus record oid) or, under key 3333, of FifoRecord ordered by SCN, Order
 * and oid. init opens the storage and rebuilds the in-memory colIndexTable from those persisted
 * entries. createClassTable must run for a class before insert, update or delete touch it. Writes
 * take the root indexTable's exclusive lock and reads its shared lock; shutDown sets stop under
 * that lock, so most later calls return early.
 */
package com.torvelio.sadapter.GenericPA;

import com.torvelio.core.sadapter.SAException;
import com.torvelio.support.ClassLoaderUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.garret.perst.AssertionFailed;
import org.garret.perst.FieldIndex;
import org.garret.perst.IPersistent;
import org.garret.perst.Index;
import org.garret.perst.Key;
import org.garret.perst.Storage;
import org.garret.perst.StorageError;
import org.garret.perst.StorageFactory;

public class PerstPersistentAdapter  implements IBasicPersistence,
ITransactionalPersistentAdapter, IQueryblePersistentAdapter {
	
	/**
	 * Page pool size in bytes handed to Storage.open; it is static, so init on any instance
	 * overwrites it for every instance.
	 */
	private static int pagePoolSize = 32 * 1024 * 1024;
	/**
	 * Field number reserved for the FIFO column index; it keys that entry both in the class's
	 * secondary index and in colIndexTable, so no real field position may equal it.
	 */
	private static int FIFO_INDEX = 3333;
	private String dbName = null;
	private Storage db;
	/**
	 * In-memory map from class name and field number to ColumnIndex. initIndexTable rebuilds it
	 * from storage, createClassTable and createIndex add to it, and select and getIndexPosition
	 * read only this map.
	 */
	private PersIndexTable colIndexTable;
	/**
	 * Monitor that serializes opening, closing and re-creating db.
	 */
	private Object cs = new Object();
	/**
	 * Set once by shutDown while it holds the exclusive lock; most operations check it after
	 * locking and return early.
	 */
	private boolean stop = false;
	
	private static Logger _logger = Logger.getLogger("com.mileren.persistent");
	
	public PerstPersistentAdapter() {
		colIndexTable = new PersIndexTable();
	}
	
	/**
	 * Only the first call, while db is still null, opens storage. The page pool property is read
	 * in kilobytes: absent gives 4096 * 1024 = 4,194,304 bytes, "8192" gives 8,388,608. A
	 * non-numeric value or null properties surfaces as SAException.
	 */
	public void init(String url, String user, String password, boolean isColdMode, Properties properties) throws SAException {
		try {
			if (db == null) {
				synchronized (cs) {
					dbName = url;
					String propString = properties.getProperty("persistent.Page_Pool_Size");
					pagePoolSize = Integer.parseInt(null == propString ? String.valueOf(4096) : propString) * 1024;
					initDatabase();
				}
			}
		}
		catch (StorageError se) {
			if (_logger.isLoggable(Level.SEVERE)) {
				// Logs the underlying exception that Perst wrapped, not the StorageError itself.
				_logger.log(Level.SEVERE, "Failed to initialize Perst.", se.getOriginalException());
			}
			throw new SAException(se);
		}
		catch (Exception e) {
			throw new SAException(e);
		}
	}
	
	//initializing database and root
	
	private void initDatabase() {
		// These properties and the class loader are set before open so that they apply when stored
		// Records are loaded with application classes.
		db = StorageFactory.getInstance().createStorage();
		db.setProperty("perst.serialize.transient.objects", Boolean.TRUE);
		db.setProperty("perst.concurrent.iterator", Boolean.TRUE);
		db.setClassLoader(ClassLoaderUtil.getContextClassLoader());
		db.open(dbName, pagePoolSize);
		// A freshly created file has no root, so an empty one with two unique string-keyed indexes
		// is built and stored.
		if ( db.getRoot() == null ) {
			_root = new Indexes();
			_root.indexTable = db.createIndex(String.class, true);
			_root.secondaryIndexTable = db.createIndex(String.class, true);
			db.setRoot(_root);
		}
		
		// Reading the root back makes _root the persistent root object in both the new-file and
		// existing-file cases.
		_root = (Indexes)db.getRoot();

		// Restores colIndexTable, which is not persisted, from the secondary indexes in storage.
		initIndexTable();
		
	}
	
	/**
	 * Contexts are not used; every call works directly on the shared storage.
	 */
	public void initContext(PersistentContext context) throws SAException {
	}
	
	public void closeContext(PersistentContext context) throws SAException {
		
	}
	
	/**
	 * The class must already have a primary index from createClassTable; otherwise get returns
	 * null and the put below throws.
	 */
	public void insert(PersistentContext context, PersistentEntry entry) throws SAException {
		Indexes root = getRoot();
		root.indexTable.exclusiveLock();
		
		try
		{
			if (stop)
				return;
			
			Index primIndex = (Index)root.indexTable.get(entry.getClazzName());
			Record rec = new Record(entry.getUID(), entry.getFieldsValues(), entry.getClazzType());
			Key pKey = PerstUtil.generateKey(rec.uid);
			primIndex.put(pKey, rec);
			
			// The put above makes rec persistent, so getOid returns its storage id, which
			// secondary entries store instead of a reference to the record.
			int oid = rec.getOid();
			Index secondIndex = (Index) root.secondaryIndexTable.get(entry.getClazzName());
			if(secondIndex !=null)
			{	
				Iterator iter = secondIndex.iterator(null, null, Index.ASCENT_ORDER);
				while(iter.hasNext()) {
					try
					{
						ColumnIndex colIndex = (ColumnIndex)iter.next();
						// A regular column entry keys on the serialized field value; when that
						// value converts to null, no entry is stored, and update relies on this.
						if(colIndex.field_number != FIFO_INDEX)
						{
							SecondaryRecord sRec = new SecondaryRecord();
							sRec.key = ByteArray.convertObjectToArray(entry.getFieldsValues()[colIndex.field_number]);
							if(sRec.key!=null) {
								sRec.Oid = oid;
								colIndex.fieldIndex.put(sRec);
								
							}
							
						}
						else
						{
							// FIFO values are read from fixed slots at the end of the field array
							// as strings: SCN at length-5 and Order at length-4. With 10 fields
							// they are indices 5 and 6.
							Object[] fieldsList = entry.getFieldsValues();
							int sz = fieldsList.length;
							
							//the two values are for FIFO use
							
							FifoRecord sRec = new FifoRecord();
							sRec.Order  = Integer.parseInt((String)fieldsList[sz-4]);
							sRec.SCN = Long.parseLong((String)fieldsList[sz-5]);
							sRec.Oid = oid;
							colIndex.fieldIndex.put(sRec);
						}
					}
					catch(Exception ex)
					{
						if (_logger.isLoggable(Level.FINE)) {
							_logger.log(Level.FINE, ex.toString(), ex);
						}
					}
					
				}
			}
		}
		finally {
			root.indexTable.unlock();
		}
	}
	
	/**
	 * Returns 1 when a record with the given uid was removed and 0 otherwise. A null uid clears
	 * the whole class, primary and every column index, and still returns 0.
	 */
	public int delete(PersistentContext context, String className, Object uid) throws SAException {
		Indexes root = getRoot();
		int count = 0;
		root.indexTable.exclusiveLock();
		
		try
		{
			if (stop)
				return 0;
			
			Index primIndex = (Index)root.indexTable.get(className);
			if(primIndex != null) {
				if(uid == null) {
					primIndex.clear();
					Index secondIndex = (Index) root.secondaryIndexTable.get(className);
					if(secondIndex != null) {
						Iterator iter = secondIndex.iterator(null, null, Index.ASCENT_ORDER);
						while(iter.hasNext()) {
							((ColumnIndex)iter.next()).fieldIndex.clear();
						}
					}
				} else {
					
					Key pKey = PerstUtil.generateKey(uid);
					Record rec;
					try {
						// Perst throws when the key is absent; both catches turn a missing uid
						// into a result of 0.
						rec = (Record)primIndex.remove(pKey);
					} catch(AssertionFailed e) {
						return 0;
					} catch (Exception e) {
						return 0;
					}

					count++;
					int oid = rec.getOid();
					byte[] byteValue;

					Index secondIndex = (Index) root.secondaryIndexTable.get(className);
					if(secondIndex !=null) {
						Iterator iter = secondIndex.iterator(null, null, Index.ASCENT_ORDER);
						while(iter.hasNext()) {
							try
							{
								ColumnIndex colIndex = (ColumnIndex)iter.next();
								// The range runs over every SCN and Order with the oid as the last
								// component; the loop then removes only the entry whose Oid equals
								// this record's oid.
								if(colIndex.field_number == FIFO_INDEX)
								{
									Integer oidValue = Integer.valueOf(oid);
									Key fromKey = new Key(new Object[] {Long.valueOf(0), Integer.valueOf(0), oidValue});
									Key toKey = new Key(new Object[] {new Long(Long.MAX_VALUE), new Integer(Integer.MAX_VALUE), oidValue});
									IPersistent[] sRecordArray = colIndex.fieldIndex.get(fromKey,toKey);
									int sz = sRecordArray.length;
									for (int i=0;i<sz;++i)
									{
										if(((FifoRecord)sRecordArray[i]).Oid == oid) {
											colIndex.fieldIndex.remove(sRecordArray[i]);
											sRecordArray[i].deallocate();
											break;
										}
									}
								}
								else
								{
									// Rebuilds the same compound key (value bytes, oid) used at
									// insert, so an exact get finds the stored entry; the Oid
									// check confirms it before removal.
									byteValue = ByteArray.convertObjectToArray(rec.fieldValues[colIndex.field_number]);
									Key key = new Key(new Object[] {byteValue, Integer.valueOf(oid)});
									IPersistent[] sRecordArray = colIndex.fieldIndex.get(key,key);
									int sz = sRecordArray.length;
									for (int i=0;i<sz;++i)
									{
										if(((SecondaryRecord)sRecordArray[i]).Oid == oid) {
											colIndex.fieldIndex.remove(sRecordArray[i]);
											sRecordArray[i].deallocate();
											break;
										}
									}
								}
							}
							catch(Exception ex)
							{
								if (_logger.isLoggable(Level.FINE)) {
									_logger.log(Level.FINE, ex.toString(), ex);
								}
							}
						}
					}
					// The record itself is freed only after the secondary entries that point to
					// its oid are gone.
					rec.deallocate();
				}
			}
		}
		finally {
			root.indexTable.unlock();
		}
		return count;
	}
	
	/**
	 * An unknown class or uid changes nothing. For each column index, the entry keyed on the
	 * stored value is replaced by one keyed on the new value, and only then are the record's field
	 * values swapped.
	 */
	public void update(PersistentContext context, PersistentEntry entry) throws SAException {
		Indexes root = getRoot();
		root.indexTable.exclusiveLock();
		
		try
		{
			if (stop)
				return;
			
			Index primIndex = (Index)root.indexTable.get(entry.getClazzName());
			if(primIndex != null) {
				Key pKey = PerstUtil.generateKey(entry.getUID());
				Record rec = (Record)primIndex.get(pKey);
				if(rec == null)
					return;
				int oid = rec.getOid();
				byte[] byteValue;
				Index secondIndex = (Index) root.secondaryIndexTable.get(entry.getClazzName());
				if(secondIndex !=null)
				{
					Iterator iter = secondIndex.iterator(null, null, Index.ASCENT_ORDER);
					while(iter.hasNext()) {
						try
						{
							ColumnIndex colIndex = (ColumnIndex)iter.next();
							byteValue = ByteArray.convertObjectToArray(rec.fieldValues[colIndex.field_number]);
							// A null old value means insert skipped this column, so there is
							// nothing to remove.
							if(byteValue == null) {
								// No secondary entry was stored for a null value; add one for the
								// new value.
								SecondaryRecord sRec = new SecondaryRecord();
								sRec.key = ByteArray.convertObjectToArray(entry.getFieldsValues()[colIndex.field_number]);
								if(sRec.key!=null) {
									sRec.Oid = oid;
									colIndex.fieldIndex.put(sRec);
								}
								continue;
							}
							Key key = new Key(new Object[] {byteValue, Integer.valueOf(oid)});
							IPersistent[] sRecordArray = colIndex.fieldIndex.get(key,key);
							int sz = sRecordArray.length;
							for (int i=0;i<sz;++i)
							{
								if(((SecondaryRecord)sRecordArray[i]).Oid == oid) {
									colIndex.fieldIndex.remove(sRecordArray[i]);
									sRecordArray[i].deallocate();
									// A deallocated object cannot be stored again, so a fresh
									// SecondaryRecord carries the new key.
									sRecordArray[i] = new SecondaryRecord();
									key = PerstUtil.generateKey(entry.getFieldsValues()[colIndex.field_number]);
									((SecondaryRecord)sRecordArray[i]).key = ByteArray.convertObjectToArray(entry.getFieldsValues()[colIndex.field_number]);
									((SecondaryRecord)sRecordArray[i]).Oid = oid;
									colIndex.fieldIndex.put(sRecordArray[i]);
									break;
								}
							}
						}
						catch(Exception ex)
						{
							if (_logger.isLoggable(Level.FINE)) {
								_logger.log(Level.FINE, ex.toString(), ex);
							}
						}
					}
				}
				if(rec!=null) {
					rec.fieldValues = entry.getFieldsValues();
					// modify marks the record changed so Perst writes the new field array on the
					// next commit.
					rec.modify();
				}
			}
		}
		finally {
			root.indexTable.unlock();
		}

	}
	
	//perst has no tables. Index classes instead
	public void createClassTable(PersistentContext context, String className, String[] fieldNames, String[] fieldTypes,
			String uidFieldName, String uidFieldType, boolean[] indexIndicators,
			boolean isFifoSupported) throws SAException {
		
		// The class's secondary index is created lazily on the first indexed field or FIFO
		// request, so a class with neither has no entry in secondaryIndexTable. For example,
		// indicators {false, true, true} with FIFO give entries under keys 1, 2 and 3333.
		String cN = className;
		Indexes root = getRoot();
		boolean first = true;
		Index secondaryIndex = null;

		try {
			root.indexTable.exclusiveLock();
			
			if (stop)
				return;
			
			// The primary key type follows the uid field type through PerstUtil.convertClass.
			Index primaryindex = db.createIndex(PerstUtil.convertClass(uidFieldType), true);
			root.indexTable.put(cN, primaryindex);
			
			for(int i =0; i < indexIndicators.length; ++i) {
				if(indexIndicators[i]) {
					ColumnIndex colIndex;
					if(first) {
						secondaryIndex = db.createIndex(int.class, true);
						root.secondaryIndexTable.put(cN, secondaryIndex);
						first = false;
					}
					colIndex = new ColumnIndex();
					colIndex.fieldIndex = createColunmIndex(fieldTypes[i], i);
					colIndex.field_number = i;
					colIndex.className = cN;
					secondaryIndex.put(new Key(i), colIndex);
					colIndexTable.put(cN,i,colIndex);
				}
			}
			
			if(isFifoSupported) {
				ColumnIndex colIndex = new ColumnIndex();
				colIndex.fieldIndex = db.createFieldIndex(FifoRecord.class, new String[] {"SCN", "Order", "Oid"}, false);
				colIndex.field_number = FIFO_INDEX;
				colIndex.className = cN;
				if(first) {
					secondaryIndex = db.createIndex(int.class, true);
					root.secondaryIndexTable.put(cN, secondaryIndex);
					first = false;
				}
				secondaryIndex.put(new Key(FIFO_INDEX), colIndex);
				colIndexTable.put(cN,FIFO_INDEX,colIndex);
			}
		}
		catch (Exception e)	{
			// Exceptions are logged at FINE and swallowed; the caller is not told the class setup
			// failed.
			if (_logger.isLoggable(Level.FINE)) {
				_logger.log(Level.FINE, e.toString(), e);
			}
			return;
		}
		finally	{
			root.indexTable.unlock();
		}
		
		
	}
	
	public void dropClassTable(PersistentContext context, String className) throws SAException {

		// A null class name drops the whole database: commit and close, delete the file, create an
		// empty one, then reopen through initDatabase with the same page pool size. After
		// shutDown, nothing happens.
		if(className == null) { //drop all database situation
			Indexes root = getRoot();
			root.indexTable.exclusiveLock();
			try	{
				synchronized (cs) {
					if (false == stop) {
						db.commit();
						db.close();
						File dbFile = new File(dbName);
						if (dbFile.exists()) {
							if (!dbFile.delete()) {
								throw new IOException("Failed to delete perst database file.");
							}
						}
						if (!dbFile.createNewFile()) {
							throw new IOException("Failed to create new perst database file.");
						}
						// db is cleared before initDatabase so the new storage replaces the closed
						// one, and initDatabase also replaces _root.
						db = null;
						initDatabase();
					}
				}
			}
			catch (IOException e) {
				if (_logger.isLoggable(Level.SEVERE)) {
					_logger.log(Level.SEVERE, e.toString(), e);
				}
				return;
			}
			finally	{
				root.indexTable.unlock();
			}
			return;
		}

		Indexes root = getRoot();
		root.indexTable.exclusiveLock();

		try
		{
			if (stop)
				return;
			
			// Removes the class's primary index mapping, then the class's secondary index entries
			// and the indexes they hold.
			root.indexTable.remove(className);
			Key key = new Key(className);
			Iterator iter = root.secondaryIndexTable.iterator(key, key, Index.ASCENT_ORDER);
			while(iter.hasNext()) {
				Index secondaryIndex = (Index)iter.next();
				root.secondaryIndexTable.remove(className, secondaryIndex);
				secondaryIndex.deallocate();
			}
		}
		finally{
			root.indexTable.unlock();
		}
		
	}
	
	/**
	 * With uids, returns an iterator over the Records found; missing uids are skipped. With null
	 * uids, returns an iterator over the whole class. An unknown class gives null. The iterator is
	 * used after the shared lock is released.
	 */
	public Iterator getEntries(PersistentContext context, String className, Object[] uids) throws SAException {
		Iterator iter = null;
		ArrayList<Record> vec = new ArrayList<Record>();
		Indexes root = getRoot();
		root.indexTable.sharedLock();
		
		try	{
			if (stop)
				return null;
			
			Index primIndex = (Index)root.indexTable.get(className);
			if(primIndex != null) {
				if(uids != null) {
					int sz = uids.length;
					for(int i =0;i<sz;){
						Key key = PerstUtil.generateKey(uids[i]);
						Record rec;
						rec = (Record)primIndex.get(key);
						if(rec != null)
							vec.add(rec);
						i++;
					}
					iter = vec.iterator();
				}
				else {
					// template types are returned as the raw index iterator
					if (className.equals("N_TEMPLATE")) {
						iter = primIndex.iterator(null, null, Index.ASCENT_ORDER);
					}
					else {
						// Non-template classes get the index iterator wrapped in PerstIterator and
						// then PAdapterIterator.
						iter = primIndex.iterator(null, null, Index.ASCENT_ORDER);
						PerstIterator iterPrest = new PerstIterator(iter, db, primIndex, className);
						PAdapterIterator paIter = new PAdapterIterator(iterPrest, className);
						iter = paIter;
					}
				}
			}
		}
		finally {
			root.indexTable.unlock();
		}
		return iter;
	}

	/**
	 * Returns null when the class or uid is unknown; otherwise builds a new PersistentEntry from
	 * the stored record's fields.
	 */
	public PersistentEntry getEntry(PersistentContext context, String className, Object uid) throws SAException {
		PersistentEntry entry = null;
		Indexes root = getRoot();
		root.indexTable.sharedLock();
		
		try	{
			if (stop)
				return null;
			
			Index primIndex = (Index)root.indexTable.get(className);
			if(primIndex != null) {
				Key key = PerstUtil.generateKey(uid);
				Record rec = (Record)primIndex.get(key);
				if(rec != null) {
					entry = new PersistentEntry();
					entry.setClazzName(className);
					entry.setUID(rec.uid);
					entry.setFieldsValues(rec.fieldValues);
					entry.setClazzType(rec.type);
				}
			}
		}
		finally {
			root.indexTable.unlock();
		}
		return entry;
	}
	
	/**
	 * Setting stop while holding the exclusive lock means no mutation is mid-flight when the final
	 * commit and close run.
	 */
	public void shutDown() throws SAException {
		synchronized (cs) {
			if (db != null) {
				Indexes root = getRoot();
				root.indexTable.exclusiveLock();
				stop = true;
				try {
					db.commit();
					db.close();
				}
				finally {
					root.indexTable.unlock();
				}
			}
		}
	}
	
	/**
	 * The FIFO path iterates the class's FIFO index in ascending SCN, then Order, then oid order,
	 * so the class must have been created with FIFO support. Otherwise the first indexed non-null
	 * template field drives a key range, and with none, the whole class is scanned. Null field
	 * values or any exception give a null result.
	 */
	public Iterator select(PersistentContext context, PersistentMatchTemplate template) throws SAException {
		Iterator iter = null;
		try	{
			if (template.m_Fifo) {
				try {
					getRoot().indexTable.sharedLock();
					
					if (stop)
						return null;
					
					// select all via FIFO index
					ColumnIndex colIndex = (ColumnIndex) colIndexTable.get(template.m_ClassName, FIFO_INDEX);
					colIndex.fieldIndex.get(null,
							new Key(new Object[] { Long.valueOf(Long.MAX_VALUE), Integer.valueOf(Integer.MAX_VALUE), Integer.valueOf(Integer.MAX_VALUE) }));
					Iterator iterDB = colIndex.fieldIndex.iterator(null,
							new Key(new Object[] { Long.valueOf(Long.MAX_VALUE), Integer.valueOf(Integer.MAX_VALUE), Integer.valueOf(Integer.MAX_VALUE) }),
							Index.ASCENT_ORDER);
					iter = new PerstIterator(iterDB, db, colIndex.fieldIndex, template.m_ClassName);
				}
				finally {
					getRoot().indexTable.unlock();
				}
			}
			else {
			
				if(template.getFieldValues() != null) {
					int pos = 0;
					ColumnIndex colIndex = getIndexPosition(template.getClazzName(), template.getFieldValues(), pos);
					if(colIndex != null) {
						pos = colIndex.field_number;
						// With no match codes the operation defaults to 0, the equality range.
						short operation = (template.getMatchCodes() != null) ? template.getMatchCodes()[pos] : 0;
						iter = getUidByExpresion(context, template.getClazzName(), colIndex, template.getFieldValues()[pos], operation);
					}
					else {
						iter = getEntries(context, template.getClazzName(), null);
					}
				}
			}
		}
		catch (Exception ex) {
			if (_logger.isLoggable(Level.FINE)) {
				_logger.log(Level.FINE, ex.toString(), ex);
			}
		}
		return iter;
	}
	
	/**
	 * There is no separate start step; changes accumulate in storage until commit.
	 */
	public void begin(PersistentContext context) throws SAException {
		
	}
	
	/**
	 * The exclusive lock keeps a commit from interleaving with an insert, update or delete.
	 */
	public void commit(PersistentContext context) throws SAException {
		Indexes root = getRoot();
		root.indexTable.exclusiveLock();
		try	{
			if (false == stop)
				db.commit();
		}
		finally {
			root.indexTable.unlock();
		}
		
	}
	
	/**
	 * Undoes storage changes since the last commit while holding the exclusive lock.
	 */
	public void rollback(PersistentContext context) throws SAException {
		Indexes root = getRoot();
		root.indexTable.exclusiveLock();
		try	{
			db.rollback();
		}
		finally {
			root.indexTable.unlock();
		}
	}
	
	/**
	 * Every column index uses the same non-unique compound key of value bytes followed by oid; the
	 * type and position arguments do not change the result. A failure is logged and yields null.
	 */
	private FieldIndex createColunmIndex(String type, int pos) {
		FieldIndex fieldIndex = null;
		
		try {
			fieldIndex = db.createFieldIndex(SecondaryRecord.class, new String[] { "key", "Oid" }, false);
		}
		catch (Exception e) {
			if (_logger.isLoggable(Level.FINE)) {
				_logger.log(Level.FINE, e.toString(), e);
			}
		}
		return fieldIndex;
	}
	
	/**
	 * Scans template fields in order and returns the column index of the first non-null field that
	 * has one. Example: values {null, "a", 5} with an index only on field 2 return field 2's
	 * index. A class without a secondary index yields null.
	 */
	private ColumnIndex getIndexPosition(String className, Object[] fieldValues, int pos) {
		ColumnIndex colIndex = null;
		Indexes root = getRoot();
		Index classIndex = (Index) root.secondaryIndexTable.get(className);
		if(classIndex !=null) {
			for(int i = 0;  i < fieldValues.length; i++) {
				if(fieldValues[i] != null) {
					colIndex = (ColumnIndex) colIndexTable.get(className, i);
					if(colIndex != null)
						return colIndex;
				}
				
			}
		}
		return colIndex;
	}
	
	/**
	 * Builds a range over the (value bytes, oid) key. Code 0 spans (v, MIN) to (v, MAX) inclusive,
	 * every oid holding v. Code 2 starts after (v, MAX), giving values sorting above v. Code 3
	 * starts at (v, MIN), giving v and above. Code 4 ends before (v, MIN), giving values below v.
	 * Code 5 ends at (v, MAX), giving v and below. Ordering follows Perst's comparison of the
	 * serialized bytes, which may differ from the values' own ordering.
	 */
	private Iterator getUidByExpresion(PersistentContext context, String className, ColumnIndex colIndex, Object value, short operation) {
		Iterator iter = null;
		Key maxKey = null;
		Key minKey = null;
		Indexes root = null;
		byte[] byteValue = ByteArray.convertObjectToArray(value);
		
		try	{
			// build the key range for the match code
			switch (operation) {
			case 0:
				minKey = new Key(new Object[] { byteValue, new Integer(Integer.MIN_VALUE) }, true);
				maxKey = new Key(new Object[] { byteValue, new Integer(Integer.MAX_VALUE) }, true);
				break;
			// Not equal: no single range holds it, so the whole index is scanned and the caller's
			// template match drops the equal values.
			case 1:
				minKey = null;
				maxKey = null;
				break;
			case 2:
				minKey = new Key(new Object[] { byteValue, new Integer(Integer.MAX_VALUE) }, false);
				maxKey = null;
				break;
			case 3:
				minKey = new Key(new Object[] { byteValue, new Integer(Integer.MIN_VALUE) }, true);
				maxKey = null;
				break;
			case 4:
				minKey = null;
				maxKey = new Key(new Object[] { byteValue, new Integer(Integer.MIN_VALUE) }, false);
				break;
			case 5:
				minKey = null;
				maxKey = new Key(new Object[] { byteValue, new Integer(Integer.MAX_VALUE) }, true);
				break;
			default:
				minKey = null;
				maxKey = null;
				break;
			}
			
			root = getRoot();
			root.indexTable.sharedLock();
			// The lock covers only creating the iterator; the caller iterates after it is
			// released.
			Iterator iterDB = colIndex.fieldIndex.iterator(minKey, maxKey, Index.ASCENT_ORDER);
			iter = new PerstIterator(iterDB, db, colIndex.fieldIndex, className);
			
		}
		catch (Exception e) {
			if (_logger.isLoggable(Level.FINE)) {
				_logger.log(Level.FINE, e.toString(), e);
			}
			return iter;
		}
		finally {
			root.indexTable.unlock();
		}
		return iter;
	}
	
	/**
	 * Registers every ColumnIndex found in every class's secondary index, restoring colIndexTable
	 * after an existing file is reopened.
	 */
	private void initIndexTable()
	{
		Indexes root = getRoot();
		try{
			root.indexTable.sharedLock();
			Iterator iterClass = root.secondaryIndexTable.iterator(null, null, Index.ASCENT_ORDER);
			while(iterClass.hasNext()) {
				Index secondIndex = (Index)iterClass.next();
				Iterator iter = secondIndex.iterator(null, null, Index.ASCENT_ORDER);
				while(iter.hasNext()) {
					ColumnIndex colIndex = (ColumnIndex)iter.next();
					colIndexTable.put(colIndex.className, colIndex.field_number, colIndex);
				}
			}
		}
		finally {
			root.indexTable.unlock();
		}
	}
	
	/**
	 * Set only by initDatabase; it stays null until init succeeds, so other calls need init first.
	 */
	private Indexes _root;
	
	private Indexes getRoot()
	{
		return _root;
	}
	
	/**
	 * The new column index is registered only if the class already has a secondary index;
	 * otherwise it is created but left unreferenced.
	 */
	public void createIndex(PersistentContext context, String className, String fieldType, int fieldPosition) throws SAException {
		
		Indexes root = getRoot();
		root.indexTable.exclusiveLock();
		try{
			Index primIndex = (Index)root.indexTable.get(className);
			ColumnIndex colIndex = new ColumnIndex();
			colIndex.fieldIndex = createColunmIndex(fieldType,fieldPosition);
			colIndex.field_number = fieldPosition;
			colIndex.className = className;
			Index secondaryIndex = (Index) root.secondaryIndexTable.get(className);
			if(secondaryIndex!=null) {
				secondaryIndex.put(new Key(fieldPosition), colIndex);
				colIndexTable.put(className, fieldPosition, colIndex);
			}
		}
		finally {
			root.indexTable.unlock();
		}
	}
	
	public void dropIndex(PersistentContext context, String className, String indexName) throws SAException {
		
	}
	
	/**
	 * Flushing is the same as committing.
	 */
	public void flush(PersistentContext context) throws SAException {
		commit(context);
	}
	
	/**
	 * Counts records in the class's primary index; an unknown class gives 0.
	 */
	public int getCount(PersistentContext context, String className) throws SAException {
		int count = 0;
		Indexes root = getRoot();
		
		root.indexTable.sharedLock();
		try {
			Index primIndex = (Index)root.indexTable.get(className);
			if(primIndex!=null) {
				count = primIndex.size();
			}
		}
		finally {
			root.indexTable.unlock();
		}
		return count;
	}
}
