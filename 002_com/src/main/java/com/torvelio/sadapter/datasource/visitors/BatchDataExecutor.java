/*
 * Implemented by visitors that buffer work and send it to storage in one call.
 */
package com.torvelio.sadapter.datasource.visitors;

import com.mileren.datasource.DataSourceException;

public interface BatchDataExecutor {
    void executeBatch() throws DataSourceException;
}
