/*
 * Holds a name and a Class together in public, mutable fields that the constructor sets.
 */
package com.torvelio.support;

/**
 * Pairs a name with a class.
 */
public class NameClassPair
{
    public String name = null;
    public Class  type = null;

    public NameClassPair( String n, Class t)
    {
        name = n;
        type = t;
    }
}
