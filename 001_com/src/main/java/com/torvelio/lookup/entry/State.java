/*
 * Lookup entry carrying a space's state as text; the int constructor converts through
 * JSpaceState.convertToString, and fromString builds a new entry from a string.
 */
package com.torvelio.lookup.entry;

import com.torvelio.core.JSpaceState;

import net.jini.core.entry.Entry;

/**
 * The <code>State</code> holds the current state of the space.
 */
public class State
    extends GenericEntry
{
    private static final long serialVersionUID = 1L;

    public String state;


    public State( String state )
    {
        super();
        // The int constructor also lands here, so a conversion yielding null fails too; only the
        // no-arg constructor leaves state null.
        if ( state == null )
            throw new NullPointerException( "state is null" );
        this.state = state;
    }

    public State( int state )
    {
        this( JSpaceState.convertToString( Integer.valueOf( state ) ) );
    }

    public State()
    {
        super();
    }

    @Override
    public Entry fromString( String arg )
    {
        return new State( arg );
    }


}
