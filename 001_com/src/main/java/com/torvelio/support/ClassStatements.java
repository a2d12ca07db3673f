/*
 * Caches one connection's prepared statements for one class so each is prepared once and then
 * reused. The entries select is stored together with the SelectEntriesAttributes it was prepared
 * with. A later select may reuse it only when its attributes are equal, which means the same SQL
 * text. busy keeps two iterators from reading the same select at once.
 */
package com.torvelio.support;

import com.torvelio.core.TemplateHolder;

import java.sql.PreparedStatement;

/**
 * The prepared statements one connection keeps for one class (one NameIndexKey), reused until
 * the context is closed or the class is dropped.
 */
public class ClassStatements
{
    public PreparedStatement insertStatement;
    public PreparedStatement updateStatement;
    public PreparedStatement deleteStatement;
    public PreparedStatement updateExpiryStatement;
    public PreparedStatement updateWriteLockStmt;
    public PreparedStatement templateStatement;
    public PreparedStatement deleteStmt;

    /** Entries select (non-FIFO and FIFO) of the entries iterator and the filters it was built with. */
    public PreparedStatement selectStatement;
    public PreparedStatement fifoSelectStatement;
    public SelectEntriesAttributes selectAttributes;
    public SelectEntriesAttributes fifoSelectAttributes;
    /** True while an iterator reads from the cached entries select. */
    public boolean busy;

    /** Templates select of the templates iterator, its SQL, and whether an iterator reads from it. */
    public PreparedStatement statement;
    public String sql;
    public boolean stale;

    /**
     * Filters a cached entries select was prepared with: the template and whether the SCN and
     * lease filters are used.
     */
    public static class SelectEntriesAttributes
    {
        public TemplateHolder template;
        public long scnFilter;
        public long leaseFilter;

        public SelectEntriesAttributes(TemplateHolder template, long scnFilter, long leaseFilter)
        {
            this.template = template;
            this.scnFilter = scnFilter;
            this.leaseFilter = leaseFilter;
        }

        /** Same SQL text: same template shape and the same filters in use. */
        public boolean equals(Object obj)
        {
            if (obj == null)
                return false;
            SelectEntriesAttributes other = (SelectEntriesAttributes) obj;
            // Only whether each filter is zero counts, not its value: selects with SCNs 5 and 9
            // compare equal, while SCNs 0 and 5 do not.
            return template.isSameJDBCStatement(other.template)
                && ((scnFilter == 0) == (other.scnFilter == 0))
                && ((leaseFilter == 0) == (other.leaseFilter == 0));
        }

        public int hashCode()
        {
            // Built from the same two zero tests that equals checks, so equal attributes always
            // hash alike. Example: scnFilter 5 and leaseFilter 0 give 1; both nonzero give 3.
            return (scnFilter == 0 ? 0 : 1) + (leaseFilter == 0 ? 0 : 2);
        }
    }
}
