package com.torvelio.lookup.entry;

import net.jini.core.entry.Entry;

/**
 * ContainerName  is responsible for identifying a container. It contains the name as a
 * field. It extends GenericEntry so that it can also narrow down the queries.
 */
public class ContainerName extends GenericEntry
{
    public String name;

    public ContainerName()
    {
        super();
    }

    public ContainerName( String name )
    {
        this();
        this.name = name;
    }

    @Override
    public Entry fromString( String s )
    {
        return new ContainerName( s );
    }
}
