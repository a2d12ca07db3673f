/*
 * Write-style visitor with one overload for plain objects and one for key-value map entries.
 */
package com.torvelio.sadapter.datasource.visitors;

import com.mileren.datasource.DataSourceException;

import java.util.Map;

public interface DataSourceVisitor {
    void visit(Object object) throws DataSourceException;
    void visit(Map.Entry mapEntry) throws DataSourceException;
}
