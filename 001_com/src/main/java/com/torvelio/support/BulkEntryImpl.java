/*
 * Wraps a cached entry together with a short operation code so it can be handed out as a
 * bulk-operation item. getEntry returns the wrapper itself rather than an inner object.
 */
package com.torvelio.support;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.javax.cache.CacheBulk;

public class BulkEntryImpl 
    extends CacheEntry2
    implements CacheBulk.BulkEntry
{
    /**
     * toString shows code 1 as ERASE and code 2 as STORE; any other value prints as UNKNOWN.
     */
    private final short operation;
    
    public BulkEntryImpl( EntryHolder entryHolder, TypeTableEntry typeDes,
            short operType )
    {
        super( entryHolder,  typeDes );
        
        operation = operType;
    }
    
    @Override
    public Object getEntry() {
        return this;
    }

    @Override
    public short getOperation() {
        return operation;
    }

    @Override
    public String toString() {
        String op;
        
        if( operation == 1 )
            op = "ERASE";
        else
            if( operation == 2 )
                op = "STORE";
            else
                op = "UNKNOWN";
        return "BulkEntry<Op: "+ op + ", " + super.toString() + ">";
    }
}
