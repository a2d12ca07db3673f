package com.torvelio.core.client;

import net.jini.core.entry.Entry;

/**
 * An SQLQuery used as a continuous query.
 * 
 */
public class ContinousQuery<T> extends SQLQuery<T>
{
    /**
     * Default Constructor of ContinousQuery
     */
    public ContinousQuery()
    {
        // Adds no fields or behaviour. Every constructor passes its arguments to SQLQuery
        // unchanged, so the type itself is what sets it apart from a plain SQLQuery.
        super();
    }

    /**
     * Constructor with specified class name and sql where string
     * 
     * @param className name of entry to build template from
     * @param sqlQuery sql where string
     */
    public ContinousQuery(String className, String sqlQuery)
    {
        super(className, sqlQuery);
    }

    /**
     * Constructor with specified template object and sql where string
     * 
     * @param template template
     * @param sqlQuery sql where string
     */
    public ContinousQuery(Class<T> clazz, String sqlQuery)
    {
        super(clazz, sqlQuery);
    }

    public ContinousQuery(Object template, String sqlQuery)
    {
        super(template, sqlQuery);
    }

    /**
     * Constructor with specified entry and sql where string
     * 
     * @param template of type Entry
     * @param sqlQuery sql where string
     */
    public ContinousQuery(Entry template, String sqlQuery)
    {
        super(template, sqlQuery);
    }

}
