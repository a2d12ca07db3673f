/*
 * Plain holder filled field by field by its user. Neither constructor sets m_EntryUidCoumnName or
 * m_CColsHandlingMethod, so those stay null until assigned.
 */
package com.torvelio.sadapter.GenericJDBC;

/**
 * Describes one complex column of an entry table and how the complex columns handler
 * (IComplexColumns) stores it.
 */
public class ComplexColumnAttributes
{
    public String m_EntryTableName;
    public String m_EntryClassName;
    public String m_ComplexColumnName;
    public String m_ComplexColumnClassName;
    public String m_EntryUidCoumnName;
    public ComplexColsHandlingMethod m_CColsHandlingMethod;

    /**
     * Leaves every field null.
     */
    public ComplexColumnAttributes()
    {
    }

    /**
     * Keeps the four names as given, without checks; null names are accepted.
     */
    public ComplexColumnAttributes(String entryTableName, String entryClassName,
                                   String complexColumnName, String complexColumnClassName)
    {
        m_EntryTableName = entryTableName;
        m_EntryClassName = entryClassName;
        m_ComplexColumnName = complexColumnName;
        m_ComplexColumnClassName = complexColumnClassName;
    }

    /** Where the handler keeps the column: an embedded column, child tables, or both. */
    public static class ComplexColsHandlingMethod
    {
        public String m_EmbeddedColumnName;
        public boolean m_ChildTables;
    }
}
