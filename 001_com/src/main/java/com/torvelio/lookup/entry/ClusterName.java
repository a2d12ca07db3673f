package com.torvelio.lookup.entry;

import net.jini.core.entry.Entry;

/**
 * The <code>ClusterName</code> is responsible for identifying a cluster. It
 * contains the name as a field. It extends GenericEntry so that it can also
 * narrow down the queries.
 */
public class ClusterName
    extends GenericEntry
{
    /**
     * The no-arg constructor leaves this null, which matches any cluster name when the entry is
     * used as a lookup template.
     */
    public String name;

    public ClusterName()
    {
        super();
    }

    public ClusterName( String name )
    {
        this();
        this.name = name;
    }

    @Override
    public Entry fromString( String file )
    {
        return new ClusterName( file );
    }
}
