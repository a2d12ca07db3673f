/*
 * Writes each visited item to storage immediately, by key for map entries when possible and as a
 * whole object otherwise.
 */
package com.torvelio.sadapter.datasource.visitors;

import com.mileren.datasource.DataSourceException;
import com.torvelio.sadapter.datasource.DataStorage;

import java.util.Map;

public class WriteDataVisitor implements DataSourceVisitor {
    protected DataStorage _storage;

    public WriteDataVisitor(DataStorage storage) {
        _storage = storage;
    }

    /**
     * Only persister storage accepts writes; any other storage throws an unchecked exception.
     */
    public void visit(Object object) throws DataSourceException {
        if (_storage.isDataPersister()) {
            _storage.write(object);
        }
        else {
            throw new UnsupportedOperationException("Failed to insert new object - operation not supported by the data source.");
        }
    }

    /**
     * Stores key and value directly. Without key storage, the entry itself is written as one
     * object and still needs a persister.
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
