package com.torvelio.lookup.entry;

import net.jini.core.entry.Entry;

/**
 * The <code>HostName</code> is responsible for identifying a host where a container is
 * running. It contains the name as a field. It extends GenericEntry so that it can
 * also narrow down the queries.
 */
public class HostName
    extends GenericEntry
{
    public String name;

    public HostName()
    {
        super();
    }

    public HostName( String name )
    {
        this();
        this.name = name;
    }

    public static String getHostNameFrom( Entry[] attrSets )
    {
        if ( attrSets != null )
        {
            for ( Entry attrSet : attrSets )
                if ( attrSet instanceof HostName )
                    return (( HostName ) attrSet ).name;

        }
        return null;
    }

    @Override
    public Entry fromString( String file )
    {
        return new HostName( file );
    }
}
