/*
 * Reads through a data storage. It uses key-based load for map entries when the storage supports
 * it and falls back to object-based read otherwise.
 */
package com.torvelio.sadapter.datasource.visitors;

import com.mileren.datasource.DataSourceException;
import com.torvelio.sadapter.datasource.DataStorage;

import java.util.Map;

public class ReadDataVisitor implements DataProviderVisitor {

    protected DataStorage<Object> _storage;

    public ReadDataVisitor(DataStorage<Object> storage) {
        _storage = storage;
    }

    /**
     * Requires the storage to be a data provider; otherwise it fails with an unchecked exception
     * instead of a DataSourceException.
     */
    public Object visit(Object object) throws DataSourceException {
        if (_storage.isDataProvider()) {
            return _storage.read(object);
        }

        throw new UnsupportedOperationException("Failed to read - operation not supported by the data source.");
    }

    /**
     * Only the key is used for the load, so the entry's value is ignored; without load support,
     * the whole entry is passed to read as a plain object.
     */
    public Object visit(Map.Entry mapEntry) throws DataSourceException {
        if (_storage.canLoad()) {
            return _storage.load(mapEntry.getKey());
        }
        return visit((Object) mapEntry);
    }
}
