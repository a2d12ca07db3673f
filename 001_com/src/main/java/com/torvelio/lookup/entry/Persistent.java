package com.torvelio.lookup.entry;

import net.jini.core.entry.Entry;

/**
 * A <code>Persistent</code> determines if a space will be persistent or not. It contains the type
 * as a field. It extends GenericEntry so that it can also narrow down the queries.
 */
public class Persistent
    extends GenericEntry
{
    /**
     * The no-arg constructor leaves this null, which matches any type when the entry is used as a
     * template.
     */
    public String type;

    public Persistent()
    {
        super();
    }

    public Persistent( String type )
    {
        this();
        this.type = type;
    }

    @Override
    public Entry fromString( String file )
    {
        return new Persistent( file );
    }
}
