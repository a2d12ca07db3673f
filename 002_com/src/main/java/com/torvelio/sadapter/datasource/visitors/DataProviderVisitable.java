/*
 * Lets an object hand itself to a read-style visitor and pass back that visitor's result.
 */
package com.torvelio.sadapter.datasource.visitors;

import com.mileren.datasource.DataSourceException;

public interface DataProviderVisitable {
    Object accept(DataProviderVisitor visitor) throws DataSourceException;
}
