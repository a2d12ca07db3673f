/*
 * Updates data in storage with the same dispatch as WriteDataVisitor, except that plain objects go
 * to update instead of write.
 */
package com.torvelio.sadapter.datasource.visitors;

import com.mileren.datasource.DataSourceException;
import com.torvelio.sadapter.datasource.DataStorage;

import java.util.Map;

public class UpdateDataVisitor implements DataSourceVisitor {
    protected DataStorage _storage;

    public UpdateDataVisitor(DataStorage storage) {
        _storage = storage;
    }

    /**
     * Storage that is not a persister throws an unchecked exception rather than a
     * DataSourceException.
     */
    public void visit(Object object) throws DataSourceException {
        if (_storage.isDataPersister()) {
            _storage.update(object);
        }
        else {
            throw new UnsupportedOperationException("Failed to update new object - operation not supported by the data source.");
        }
    }

    /**
     * Key-based storage receives store(key, value), the same call the write visitor makes, so for
     * map entries insert and update look alike. Otherwise the entry is updated as a plain object.
     */
    public void visit(Map.Entry mapEntry) throws DataSourceException {
        if (_storage.canStore()) {
            _storage.store(mapEntry.getKey(),mapEntry.getValue());
        }
        else {
            visit((Object) mapEntry);
        }
    }
}
