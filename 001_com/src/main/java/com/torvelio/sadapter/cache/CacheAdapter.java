/*
 * Layers an external cache loader over the in-memory storage adapter: each operation first runs
 * the MemorySA version and then forwards to the loader through CacheDelegate. init must run first,
 * because it sets the delegate, type table and flags that every other method reads. Writes are
 * skipped when the loader has no store, and updates are skipped for transient entries or for
 * redo-confirmed work against a central data source. Queries turn a template into one
 * CacheQueryEntry per class name, optionally with an SQL condition, and chain the loader's
 * iterators. Failures are logged at FINER and rethrown as SAException.
 */
package com.torvelio.sadapter.cache;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.IGSEntry;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.cache.PEntry;
import com.torvelio.core.client.SQLQuery;
import com.torvelio.core.cluster.RedoConfirmation;
import com.torvelio.core.cluster.ReplicationPolicy;
import com.torvelio.core.sadapter.ISAdapterIterator;
import com.torvelio.core.sadapter.MemorySA;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.javax.cache.CacheBulk;
import com.torvelio.kernel.lrmi.MarshObject;
import com.torvelio.support.CacheDelegate;
import com.torvelio.support.CacheEntry2;
import com.torvelio.support.BulkEntryImpl;
import com.torvelio.support.SpaceEngine;
import com.torvelio.support.TypeTable2;
import com.torvelio.support.ValueHolder;
import com.torvelio.support.ChainedEntryIterator;
import com.torvelio.support.CacheQueryEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.transaction.server.ServerTransaction;

/**
 * Extension of the {@link MemorySA MemorySA} that allows CacheLoader to manage data.
 * The cache loader is initialized and shut down only if it has a life cycle manager (the
 * {@link CacheDelegate#hasLifeCycleManager() CacheDelegate.hasLifeCycleManager()} method);<BR>
 *
 * <br>Insert/Update Entry - Will store entries at CacheLoader unless central and there is a redo confirmation.<br>
 * <br>Remove Entry - will erase entries from a cache loader unless central and redo confirmation, or from recovery.<br>
 * <br>Get Entry - will load the entry from the cache loader.<br>
 * <br>Entries Iterator - will query cache only, does not include memory elements!<br>
 * <br>Count - will count cache elements only<br>
 * <br>Prepare - will use bulks if supported for storage or erase depending on operations
 * performed under the transaction.<br>
 * <br>Bulk - issues cache bulk storage - will fail if neither bulk nor store is implemented.
 * <br>
 * @see MemorySA
 */
public class CacheAdapter extends MemorySA {
	
	private static final Logger logger = Logger.getLogger("com.mileren.persistent"); 
	/**
	 * Built in init from the persistent.CacheLoaderClass property; every has* check and every
	 * store, erase or load call goes through it.
	 */
	public CacheDelegate cacheLoader;
	public TypeTable2 typeTable;
	/**
	 * When true, operations that carry a redo confirmation are not forwarded to the loader.
	 */
	public boolean centralDataSource;
	/**
	 * Defaults to false and is set only from the loader's life-cycle properties; when true,
	 * queries use only the first class name.
	 */
	public boolean supportsInheritance;
	
	/**
	 * super.init runs first so the engine's storage is ready before its flags are read. Only the
	 * three reflective exceptions are wrapped here; runtime failures propagate unchanged.
	 */
	public void init(Properties props_, SpaceEngine engine_, String containerName_, String spaceName, Hashtable xtnTable_, Hashtable xtnIdTable_, int initMode_, ReplicationPolicy replicationPolicy) throws SAException {
		try {
			super.init(props_, engine_,  containerName_, spaceName,xtnTable_, xtnIdTable_, initMode_, replicationPolicy);
			
			typeTable = engine_.typeTable;
			centralDataSource = engine_.storage.isCentralDataSource();

			cacheLoader = new CacheDelegate(props_.getProperty("persistent.CacheLoaderClass"));
			
			if (cacheLoader.hasLifeCycleManager()) {
				// The loader returns an optional property set that can switch on inheritance and
				// versioning.
				Properties p = cacheLoader.init(
						props_.getProperty("persistent.DataBaseName"),
						props_.getProperty("persistent.userName"),
						props_.getProperty("persistent.password"), props_);

				// check inheritance required
				if (p != null) {
					// parseBoolean yields true only for the text "true" in any case, so a
					// malformed value turns the flag off.
					if (p.containsKey("supports-inheritance"))
						supportsInheritance = Boolean.parseBoolean(p.getProperty("supports-inheritance"));

					if (p.containsKey("supports-versioning")) {
						boolean versioned = Boolean.parseBoolean(p.getProperty("supports-versioning"));
						// Versioning is stored on the engine's storage, not in this adapter.
						engine_.storage.setSupportsVersioning(versioned);						
					}
					
					if (logger.isLoggable(Level.CONFIG)) {
						StringBuffer sb = new StringBuffer();
						sb.append("\nLife-cycle properties:\n\t Supports inheritance: ").append(supportsInheritance); 
						sb.append("\n\t Supports versioning:  ").append(engine_.storage.isSupportsVersioning());
						sb.append("\n");
						logger.config(sb.toString());
					}
				}
			}

			// This configuration dump is logged whether or not a life-cycle manager exists.
			if (logger.isLoggable(Level.CONFIG)) {
				StringBuffer sb = new StringBuffer();
				sb.append("\nschema-xml configuration:");
				sb.append("\n<persistent>");
				sb.append("\n\t <CacheLoaderClass>").append(
						props_.getProperty("persistent.CacheLoaderClass"))
						.append("</CacheLoaderClass>");
				sb.append("\n\t <StorageAdapterClass>").append(
						props_.getProperty("persistent.StorageAdapterClass"))
						.append("</StorageAdapterClass>");
				sb.append("\n\t <entity-class>").append(
						props_.getProperty("persistent.entity-class")).append(
						"</entity-class>");
				sb.append("\n</persistent>");
				sb.append("\ncluster-xml configuration:");
				sb.append("\n<cache-loader>");
				sb.append("\n\t <external-data-source>").append(
						engine_.storage.isExternalDataSource()).append("</external-data-source>");
				sb.append("\n\t <central-data-source>").append(
						engine_.storage.isCentralDataSource()).append("</central-data-source>");
				sb.append("\n</cache-loader>");
				sb.append("\n");
				logger.config(sb.toString());
			}

		} catch (ClassNotFoundException e) {
			if (logger.isLoggable(Level.FINER))
				logger.throwing(CacheAdapter.class.getName(), "Initialize", e);
			throw new SAException(e);
		} catch (InstantiationException e) {
			if (logger.isLoggable(Level.FINER))
				logger.throwing(CacheAdapter.class.getName(), "Initialize", e);
			throw new SAException(e);
		}
		catch (IllegalAccessException e) {
			if (logger.isLoggable(Level.FINER))
				logger.throwing(CacheAdapter.class.getName(), "Initialize", e);
			throw new SAException(e);
		}
	}
	
	/**
	 * The in-memory lookup's result is discarded, so the entry always comes from the loader.
	 */
	public EntryHolder getEntry(ValueHolder valueHolder, Object uid_, String typeName_, EntryHolder entryHolder_) throws SAException {
		try {
			super.getEntry(valueHolder, uid_, typeName_,entryHolder_);
			// The type entry is found by the holder's class name and may be null if that name is
			// not in the type table.
			CacheEntry2 ce = new CacheEntry2(entryHolder_,getTypeEntry(entryHolder_.m_ClassName));
			IGSEntry entry = (IGSEntry) cacheLoader.load(ce);
			
			// A null from the loader means the entry is not found.
			if (entry == null)
				return null;
			else {
				// The type entry is looked up from the loaded entry itself, so a subclass instance
				// gets its own type.
				TypeTableEntry tte = typeTable.getEntry(entry,false);
				return new EntryHolder(entry,tte);
			}
		} catch (Throwable e) {
			if (logger.isLoggable(Level.FINER))
				logger.throwing(CacheAdapter.class.getName(), "Get Entry", e);
			throw new SAException(e);
		}
	}
    
	/**
	 * The memory insert has already happened when the loader store runs, so a store failure leaves
	 * memory updated but still throws SAException.
	 */
	public void insertEntry(ValueHolder valueHolder, EntryHolder entryHolder_, boolean shouldReplicate, RedoConfirmation redoConfirmation_,String positionKey, long replicationFifoPosition) throws SAException 
    {
		try {
			super.insertEntry(valueHolder, entryHolder_, shouldReplicate, redoConfirmation_, positionKey ,replicationFifoPosition); 
			
			if (!cacheLoader.hasStore())
				return;
			
			if (entryHolder_.m_Transient )
				return;
			
			// Redo-confirmed inserts against a central data source are not written to the loader.
			if (redoConfirmation_ != null && centralDataSource)
				return;
			
			CacheEntry2 ce = new CacheEntry2(entryHolder_,getTypeEntry(entryHolder_.m_ClassName));
			cacheLoader.store(ce, ce);
		} catch (Throwable e) {
			if (logger.isLoggable(Level.FINER))
				logger.throwing(CacheAdapter.class.getName(), "Insert Entry", e);
			throw new SAException(e);
		}
	}

	// cache store all
	public void insertEntries(ValueHolder valueHolder, EntryHolder[] entryHolders_, boolean[] shouldReplicate,String positionKey) throws SAException {
		try {
			super.insertEntries(valueHolder, entryHolders_, shouldReplicate, positionKey);
			
			if (!cacheLoader.hasStore())
				return;

    		// Each CacheEntry2 is its own key and value, so entries equal under CacheEntry2.equals
    		// collapse into one map slot.
    		Map map = new HashMap(entryHolders_.length);
    			    		    		
    		for (EntryHolder e: entryHolders_) {    			
    			if (!e.m_Transient) {
    				CacheEntry2 ce = new CacheEntry2(e,getTypeEntry(e.m_ClassName));
        			map.put(ce, ce);
    			}
    		}
			
    		// storeAll is not called with an empty map, for example when every entry is transient.
    		if (!map.isEmpty())
    			cacheLoader.storeAll(map);
    		
    		map.clear();
    		map = null;
		} catch (Throwable e) {
			if (logger.isLoggable(Level.FINER))
				logger.throwing(CacheAdapter.class.getName(), "Insert Entries", e);
			throw new SAException(e);
		}
	}

	/**
	 * Same filters as insertEntry; the updated entry is written with store, not a separate update
	 * call.
	 */
	public void updateEntry(ValueHolder valueHolder, EntryHolder entryHolder_, boolean shouldReplicate, RedoConfirmation redoConfirmation_,String positionKey) throws SAException 
    {
		try {
			super.updateEntry(valueHolder, entryHolder_, shouldReplicate, redoConfirmation_, positionKey);
			
			if (!cacheLoader.hasStore())
				return;
			
			if (entryHolder_.m_Transient)
				return;
			
			if (redoConfirmation_ != null && centralDataSource)
				return;
			
			CacheEntry2 ce = new CacheEntry2(entryHolder_,getTypeEntry(entryHolder_.m_ClassName));
			cacheLoader.store(ce,ce);
		} catch (Throwable e) {
			if (logger.isLoggable(Level.FINER))
				logger.throwing(CacheAdapter.class.getName(), "Update Entry", e);
			throw new SAException(e);
		}	
	}

	/**
	 * Forwards the removal as an erase after the memory removal.
	 */
	public void removeEntry(ValueHolder valueHolder, EntryHolder entryHolder_, boolean shouldReplicate, RedoConfirmation redoConfirmation_, String positionKey, boolean fromLeaseExpiration) throws SAException 
    {
		try {
			super.removeEntry(valueHolder, entryHolder_, shouldReplicate, redoConfirmation_, positionKey, fromLeaseExpiration); 
			
			if (!cacheLoader.hasStore())
				return;
			
			// Lease-expiration removals are also not passed on. Unlike insert and update, transient
			// entries are not filtered out.
			if ((redoConfirmation_ != null && centralDataSource) || fromLeaseExpiration)
				return;
			
			CacheEntry2 ce = new CacheEntry2(entryHolder_,getTypeEntry(entryHolder_.m_ClassName));
			cacheLoader.erase(ce);
		} catch (Throwable e) {
			if (logger.isLoggable(Level.FINER))
				logger.throwing(CacheAdapter.class.getName(), "Remove Entry", e);
			throw new SAException(e);
		}	
	}

	/**
	 * Queries the loader only; entries held only in memory are not returned. A transient template
	 * returns null, which count treats as zero.
	 */
	public ISAdapterIterator makeEntriesIter(ValueHolder valueHolder, TemplateHolder template_, long timeToLive_, long viewType_, String[] allSubClassesNames_, boolean returnUids_) throws SAException 
    {
		try {
			super.makeEntriesIter(valueHolder, template_, timeToLive_, viewType_, allSubClassesNames_, returnUids_); 
			
			if (template_.m_Transient )
				return null;

			// The type resolver lets the chained iterator map loaded objects back to type-table
			// entries.
			ChainedEntryIterator ci = new ChainedEntryIterator();
			ci.setTypeResolver(typeTable);
			
			if (cacheLoader.hasIteratorFactory()) {
				// An empty template without extended match codes is queried with no SQL condition.
				if ((template_.isEmptyTemplate() && !template_.hasExtendedMatchCodes())) {
					// Names ["A","B","C"] give three iterators; with supportsInheritance only "A"
					// is queried, so the first name is expected to cover its subclasses.
					for (int i =0;i < allSubClassesNames_.length; i++) {
						CacheQueryEntry qe = new CacheQueryEntry(template_, getTypeEntry(allSubClassesNames_[i]));
						qe.setClassName(allSubClassesNames_[i]);
						ci.addIterator(cacheLoader.iterator(qe));
						if (supportsInheritance) break;
					}
				}
				else {
					// One SQLQuery built on the template's class is re-targeted to each class name
					// before that name's iterator is requested.
					String sql = buildSqlCondition(template_);
					SQLQuery query = new SQLQuery(template_.m_ClassName,sql);
					for (int i =0;i < allSubClassesNames_.length; i++) {
						CacheQueryEntry qe = new CacheQueryEntry(template_, getTypeEntry(allSubClassesNames_[i]),query);
						qe.setClassName(allSubClassesNames_[i]);
						query.setClassName(allSubClassesNames_[i]);
						ci.addIterator(cacheLoader.iterator(qe));
						if (supportsInheritance) break;
					}
				}
				return ci;
			} else {
				// With inheritance support the limit is 1, so at least one class name is expected.
				int limit = supportsInheritance?1:allSubClassesNames_.length;
				Collection queries = new ArrayList(limit);
				
				if (template_.isEmptyTemplate() && !template_.hasExtendedMatchCodes()) {
					for (int i =0;i < limit; i++) {
						CacheQueryEntry qe = new CacheQueryEntry(template_, getTypeEntry(allSubClassesNames_[i]));
						qe.setClassName(allSubClassesNames_[i]);
						queries.add(qe);
					}
				}
				else {				
					String sql = buildSqlCondition(template_);
					for (int i =0;i < limit; i++) {
						// Each class name gets its own SQLQuery here, because all queries are
						// collected before loadAll runs.
						SQLQuery query = new SQLQuery(allSubClassesNames_[i],sql);
						CacheQueryEntry qe = new CacheQueryEntry(template_, getTypeEntry(allSubClassesNames_[i]),query);
						qe.setClassName(allSubClassesNames_[i]);
						queries.add(qe);
					}
				}
				
				// One loadAll call covers every query; the values of its result map become the
				// single chained iterator.
				ci.addIterator(cacheLoader.loadAll(queries).values().iterator());
				queries.clear();
			}
			
			return ci;
		} catch (Throwable e) {
			if (logger.isLoggable(Level.FINER))
				logger.throwing(CacheAdapter.class.getName(), "Entries Iterator", e);
			throw new SAException(e);
		}
	}	
	
	/**
	 * Counts only loader entries by draining the iterator that makeEntriesIter builds. The
	 * super.count result is not used.
	 */
	public int count(ValueHolder valueHolder, TemplateHolder template_, String[] allSubClassesNames_) throws SAException 
    {
		try {
			super.count(valueHolder, template_, allSubClassesNames_); 
				
	        // The -1 values are passed for time-to-live and view type, and no uids are requested.
	        ISAdapterIterator iter = makeEntriesIter(valueHolder,template_,-1, -1, allSubClassesNames_,false);
	        int count = 0;
	        if (iter == null)
	            return count;
	        while(iter.next() != null) 
	            count++;

			return count;
		} catch (SAException e) {
			throw e;
		} catch (Throwable e) {
			if (logger.isLoggable(Level.FINER))
				logger.throwing(CacheAdapter.class.getName(), "Count", e);
			throw new SAException(e);
		}
	}

	/**
	 * If the cache supports bulks or store, the entries locked by the transaction
	 * are stored or erased in the cache depending on the operation performed under it,
	 * via cache bulk if supported, otherwise one by one.
	 */
	public long prepare(ValueHolder valueHolder, ServerTransaction xtn, ArrayList commitList, boolean storeEntries, boolean []shouldReplicate, MarshObject serializedXtn, int xtnOperation, boolean singleParticipant, String positionKey)
	throws SAException {
		try {
			// This applies only when storeEntries is set. The loader is written before
			// super.prepare, so a loader failure stops the prepare before memory is prepared.
			if (((cacheLoader.hasBulk() || cacheLoader.hasStore())) && storeEntries) {
				List entries = new ArrayList(commitList.size());
				for (int i = 0;i < commitList.size(); i++) {
					EntryHolder eh = ((PEntry) commitList.get(i)).m_EntryHolder;
					// Only live, non-transient entries whose write lock is held by this
					// transaction are sent. Write lock operations [1, 3, 7] yield STORE, ERASE,
					// STORE in commit-list order.
					if (eh != null && !eh.m_Deleted && !eh.m_Transient && eh.m_WriteLockOwner != null && eh.m_WriteLockOwner.equals(xtn)) {
						// write lock operations 1 and 7 become store (2), all others erase (1)
						switch (eh.m_WriteLockOperation) {
						case 1:
						case 7:
							entries.add(new BulkEntryImpl(eh,getTypeEntry(eh.m_ClassName),CacheBulk.STORE));
							break;
						default:
							entries.add(new BulkEntryImpl(eh,getTypeEntry(eh.m_ClassName),CacheBulk.ERASE));
						}
					}
				}

				// if there are still properly defined entries
				if (!entries.isEmpty()) {
					// With bulk support the whole list goes in one call; otherwise each entry is
					// stored or erased in turn.
					if (cacheLoader.hasBulk())
						cacheLoader.store(entries);
					else
						for (Iterator it = entries.iterator(); it.hasNext();) {
						CacheBulk.BulkEntry be = (CacheBulk.BulkEntry) it.next();
						switch (be.getOperation()) {
						case CacheBulk.STORE:
							// store
							cacheLoader.store(be.getEntry(), be.getEntry());
							break;
						case CacheBulk.ERASE:
							cacheLoader.erase(be.getEntry());
							break;
						}
					}
				}
			}

			return super.prepare(valueHolder, xtn,commitList,storeEntries, shouldReplicate,serializedXtn,xtnOperation, singleParticipant, positionKey);			
		} catch (Throwable e) {
			if (logger.isLoggable(Level.FINER))
				logger.throwing(CacheAdapter.class.getName(), "Prepare", e);
			throw new SAException(e);
		}
	}
	
	/**
	 * Applies the given bulk entries to the cache; fails if the cache
	 * supports neither bulks nor store.
	 */
	public void bulkOperations(ValueHolder valueHolder, List entries, RedoConfirmation redoConfirmation_) throws SAException {
		// Unlike prepare, this does no transient or lock filtering; the given list is applied as
		// is.
		try {
			// This SAException is thrown inside the try, so the catch below wraps it in another
			// SAException.
			if (!cacheLoader.hasBulk() && !cacheLoader.hasStore())
				throw new SAException("Cache Storage does not implement CacheBulk or CacheStore.");

			if (!entries.isEmpty()) {
				if (cacheLoader.hasBulk())
					cacheLoader.store(entries);
				else
					for (Iterator it = entries.iterator(); it.hasNext();)	 {
					CacheBulk.BulkEntry be = (CacheBulk.BulkEntry) it.next();
					// Operations other than STORE and ERASE are ignored.
					switch(be.getOperation()) {
						case CacheBulk.STORE:
							// store
							cacheLoader.store(be.getEntry(),be.getEntry());
							break;
						case CacheBulk.ERASE:
							cacheLoader.erase(be.getEntry());
							break;
					}
				}
			}			
			// Memory is updated only after the loader succeeds, so a loader failure leaves memory
			// unchanged.
			super.bulkOperations(valueHolder,entries, redoConfirmation_);
									
		} catch (Throwable e) {
			if (logger.isLoggable(Level.FINER))
				logger.throwing(CacheAdapter.class.getName(), "Bulk", e);
			throw new SAException(e);
		}

	}

	/**
	 * Memory is shut down first. The loader is shut down only when it has a life-cycle manager,
	 * just as in init.
	 */
	public void shutDown() throws SAException {
		try{
			super.shutDown();
			
			if (!cacheLoader.hasLifeCycleManager())
				return;
			
			cacheLoader.shutdown();
		} catch (Throwable e) {
			if (logger.isLoggable(Level.FINER))
				logger.throwing(CacheAdapter.class.getName(), "Shutdown", e);
			throw new SAException(e);
		}
	}
	
	public void dropClass(ValueHolder valueHolder, String className_) throws SAException {
		try{
			super.dropClass(valueHolder, className_);
			
			if (!cacheLoader.hasLifeCycleManager())
				return;
			
			// The class name is passed to the loader as the table to drop.
			cacheLoader.dropTable(className_);
				
		} catch (Throwable e) {
			if (logger.isLoggable(Level.FINER))
				logger.throwing(CacheAdapter.class.getName(), "Drop Class", e);
			throw new SAException(e);
		}
	}

	private TypeTableEntry getTypeEntry(String typeName_) {
		return (TypeTableEntry) typeTable.getTypeTable().get(typeName_);
	}

	/**
	 * Indexed by match code: 0 is equals through 5 is less-or-equal, and 6 and 7 are the null
	 * tests, which take no placeholder.
	 */
	private static final String[] operators = { " = ", " != ", " > ", " >= ", " < ", " <= "," is null "," is not null "};
    
	//	 builds condition string for SQLQueries
	private String buildSqlCondition(TemplateHolder template) {
		
		// Builds an "and"-joined condition with ? placeholders, taking field names by index from
		// the template's type entry. Fields [name, age] with values ["x", null] and match codes
		// [0, 6] give "name = ? and age is null ".
		TypeTableEntry tte = getTypeEntry(template.m_ClassName);
		
		StringBuffer sql = new StringBuffer();
		// field values and null / not null conditions
		for (int j = 0; j < template.m_FieldsValues.length; j++) {
			
			if (template.m_FieldsValues[j] != null) {
				if (sql.length() > 0)
					sql.append(" and ");
				sql.append(tte.m_FieldsNames[j]);

				// Without extended match codes, every non-null field becomes an equality.
				if (template.m_ExtendedMatchCodes != null)
					sql.append(getOperatorText(template.m_ExtendedMatchCodes[j]));
				else
					sql.append(" = ");

				sql.append("?");

			} else if (template.m_ExtendedMatchCodes != null) {
				// A null value adds a condition only for the is null and is not null codes; other
				// null fields are left unconstrained.
				if (template.m_ExtendedMatchCodes[j] == 6
						|| template.m_ExtendedMatchCodes[j] == 7) {
					if (sql.length() > 0)
						sql.append(" and ");
					sql.append(tte.m_FieldsNames[j]).append(
							getOperatorText(template.m_ExtendedMatchCodes[j]));
				}

			}

		}

		// range values
		if (template.m_RangeValues != null) {
			// Range values add a second bound on the same field. Match code 2 with a value and a
			// range gives "f > ? and f <= ?", and codes 4 and 5 use >= instead.
			for (int j = 0; j < template.m_RangeValues.length; j++) {

				if (template.m_RangeValues[j] != null) {
					if (sql.length() > 0)
						sql.append(" and ");
					sql.append(tte.m_FieldsNames[j]);

					if (template.m_ExtendedMatchCodes != null)
						switch (template.m_ExtendedMatchCodes[j]) {
						case 2:
						case 3:
							sql.append(getOperatorText((short) 5));
							break;
						case 4:
						case 5:
							sql.append(getOperatorText((short) 3));
							break;
						}

					sql.append("?");
				}
			}
		}
		
		return sql.toString();
	}

	/**
	 * Match codes outside 0 to 7 throw ArrayIndexOutOfBoundsException.
	 */
	private String getOperatorText(short matchCode) {
		return operators[matchCode];
	}
}
