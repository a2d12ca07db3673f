/*
 * Batching write visitor: each visit fills the inherited map and list, and executeBatch sends each
 * of them to storage in one call.
 */
package com.torvelio.sadapter.datasource.visitors;

import com.mileren.datasource.DataSourceException;
import com.torvelio.sadapter.datasource.DataStorage;

public class WriteBatchDataVisitor extends BatchDataAggregator implements BatchDataExecutor {
    public WriteBatchDataVisitor(DataStorage storage) {
        super(storage);
    }

    /**
     * The map is sent first, then the list, and an empty buffer skips its storage call. Both are
     * cleared after sending so the visitor can collect a new batch. If storeAll throws, the map is
     * not cleared and the list is neither written nor cleared, so a retry resends them.
     */
    public void executeBatch() throws DataSourceException {
        //store and clear map
        if (!_map.isEmpty()) {
            _storage.storeAll(_map);
        }
        _map.clear();
        //write and clear list
        if (!_list.isEmpty()) {
            _storage.writeBatch(_list);
        }
        _list.clear();
    }

}
