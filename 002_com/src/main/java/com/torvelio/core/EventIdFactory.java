/*
 * Hands out increasing event identifiers starting at 1; the increment runs under the instance
 * lock, so concurrent callers never receive the same id.
 */
package com.torvelio.core;

/**
 * This class is used to generate event identifiers.
 */
public class EventIdFactory
{
    //id sequence
    private long m_Id;

    /**
     * Generate a new event identifier.
     * 
     * @return long - newly generated event identifier.
     */
    public long newId()
    {
        synchronized (this)
        {
            return ++m_Id;
        }

    }
}
