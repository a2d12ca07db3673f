/*
 * Collects writes for a later batch instead of sending each one to storage. Map entries go into a
 * key-value map when the storage can store by key. Everything else, including map entries the
 * storage cannot store by key, goes into an ordered list that a subclass such as
 * WriteBatchDataVisitor flushes.
 */
package com.torvelio.sadapter.datasource.visitors;

import com.mileren.datasource.DataSourceException;
import com.torvelio.sadapter.datasource.DataStorage;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class BatchDataAggregator implements DataSourceVisitor {

    protected HashMap<Object, Object> _map = new HashMap<Object, Object>();
    protected LinkedList<Object> _list = new LinkedList<Object>();
    protected DataStorage<Object> _storage;

    public BatchDataAggregator(DataStorage<Object> storage) {
        _storage = storage;
    }

    /**
     * Putting by key means a later entry with the same key replaces the earlier value in the
     * batch; without key storage, the entry falls through as a plain object.
     */
    public void visit(Map.Entry mapEntry) throws DataSourceException {
        if (_storage.canStore()) {
            _map.put(mapEntry.getKey(), mapEntry.getValue());
        }
        else {
            visit((Object) mapEntry);
        }
    }

    /**
     * Keeps arrival order. A storage that is not a persister rejects the object at once, with an
     * unchecked exception, rather than at flush time.
     */
    public void visit(Object object) throws DataSourceException {
        if (_storage.isDataPersister()) {
            _list.add(object);
        }
        else {
            throw new UnsupportedOperationException("Failed to insert new object - operation not supported by the data source.");
        }
    }
}
