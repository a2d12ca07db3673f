/*
 * Lets an object hand itself to a write-style visitor that returns nothing.
 */
package com.torvelio.sadapter.datasource.visitors;

import com.mileren.datasource.DataSourceException;

public interface DataSourceVisitable {
    void accept(DataSourceVisitor visitor) throws DataSourceException;    
}
