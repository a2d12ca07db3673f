/*
 * Adds one abstract conversion, fromString, to the Jini AbstractEntry base; each subclass
 * implements it to build an entry of its own type from text.
 */
package com.torvelio.lookup.entry;

import net.jini.core.entry.Entry;
import net.jini.entry.AbstractEntry;

/**
 * Base of the lookup attributes the program registers its services with (container, host,
 * cluster, state...): a Jini entry that can also be made from its string form, so a query can be
 * narrowed down by a value given as text.
 */
public abstract class GenericEntry extends AbstractEntry
{
    private static final long serialVersionUID = 1L;

    /**
     * @return an entry of this type holding the value given as text
     */
    public abstract Entry fromString(String s);
}
