/*
 * Removes data from storage, by key for map entries when key-based storage is available and by
 * whole object otherwise.
 */
package com.torvelio.sadapter.datasource.visitors;

import com.mileren.datasource.DataSourceException;
import com.torvelio.sadapter.datasource.DataStorage;

import java.util.Map;

public class RemoveDataVisitor implements DataSourceVisitor {
    protected DataStorage<Object> _storage;

    public RemoveDataVisitor(DataStorage<Object> storage) {
        _storage = storage;
    }

    /**
     * Only a persister can remove; any other storage throws an unchecked exception.
     */
    public void visit(Object object) throws DataSourceException {
        if (_storage.isDataPersister()) {
            _storage.remove(object);
        }
        else {
            throw new UnsupportedOperationException("Failed to remove object - operation not supported by the data source.");
        }
    }

    /**
     * Erase uses only the key, so the value is ignored. When the storage cannot store by key, the
     * whole entry goes through the object path and needs a persister.
     */
    public void visit(Map.Entry mapEntry) throws DataSourceException {
        if (_storage.canStore()) {
            _storage.erase(mapEntry.getKey());
        }
        else {
            visit((Object) mapEntry);
        }
    }
}
