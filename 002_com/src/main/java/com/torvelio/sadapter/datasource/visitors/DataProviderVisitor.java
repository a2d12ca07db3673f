/*
 * Read-style visitor with one overload for plain objects and one for key-value map entries, each
 * returning what was read.
 */
package com.torvelio.sadapter.datasource.visitors;

import com.mileren.datasource.DataSourceException;

import java.util.Map;

public interface DataProviderVisitor {
    Object visit(Object object) throws DataSourceException;
    Object visit(Map.Entry mapEntry) throws DataSourceException;
}
