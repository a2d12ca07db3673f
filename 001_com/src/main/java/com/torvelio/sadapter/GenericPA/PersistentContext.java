/*
 * Carries two values that the adapter sets and the persistence implementation reads back. Nothing
 * is checked, so both are null until set and are returned exactly as stored.
 */
package com.torvelio.sadapter.GenericPA;

/**
 * Context handed to every IBasicPersistence call. It carries the object the persistence
 * implementation works through (a Perst Storage, a JDBC Connection, ...) and the database name.
 */
public class PersistentContext
{
    private Object implementationUserContext;
    private String dbName;

    public Object getImplementationUserContext()
    {
        return implementationUserContext;
    }

    public void setImplementationUserContext(Object implementationUserContext)
    {
        this.implementationUserContext = implementationUserContext;
    }

    public String getDbName()
    {
        return dbName;
    }

    public void setDbName(String dbName)
    {
        this.dbName = dbName;
    }
}
