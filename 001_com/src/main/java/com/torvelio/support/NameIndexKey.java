/*
 * Pairs a name with an integer index as a composite key; two keys are equal when both the name
 * strings and the indexes match, and the hash combines both.
 */
package com.torvelio.support;

public class NameIndexKey
{
    public String name;
    public int index;

    public NameIndexKey()
    {
    }

    public NameIndexKey(String name, int index)
    {
        this.name=name;
        this.index=index;                
    }

    public boolean equals(Object obj)
    {
        NameIndexKey key=(NameIndexKey)obj;
        if (this.name.equals(key.name) && (this.index == key.index))
            return true;
        return false;
    }
    
    public int hashCode()
    {
    return name.hashCode() * index;     
    }
}
