/*
 * Returns 1, 2, 3 and so on, incrementing under the instance lock.
 */
package com.torvelio.support;

public class IdGenerator
{
    private long counter;

    public  long nextId ()
    {
        synchronized( this )
        {
            return ++counter;
        }
    }
}
