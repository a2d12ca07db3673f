/*
 * Contract for building an SQL query from an entry template and its type table entry.
 */
package com.torvelio.sadapter.datasource;

import com.torvelio.core.TemplateHolder;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.client.SQLQuery;

public interface SQLQueryBuilder {
    SQLQuery build(TemplateHolder template, TypeTableEntry typeTableEntry);
}
