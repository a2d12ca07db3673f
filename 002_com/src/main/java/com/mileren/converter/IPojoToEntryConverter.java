/*
 * Contract for converting POJOs into IGSEntry objects, and back from either a jini Entry or an
 * IGSEntry.
 */
package com.mileren.converter;

import com.torvelio.core.IGSEntry;

import net.jini.core.entry.Entry;

public interface IPojoToEntryConverter {
	
 
    public IGSEntry toEntry(Object pojo);

    public IGSEntry toEntry(Object pojo, boolean deepSearch);
    
    public Object toPojo(Entry entry);    

    public Object toPojoFromIGSEntry(IGSEntry gsEntry);
    
    /**
     * clean all data structure. help gc
     */
    public void clean();
}
