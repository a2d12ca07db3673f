package com.torvelio.support;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.cache.PEntry;

public class WaitingNotification extends TransactionState
{
    public PEntry entry;
    public TemplateHolder template;
    public EntryWrapper templateWrapper; 


    public WaitingNotification(EntryHolder entryPart, PEntry setPart,
			      TemplateHolder templatePart, EntryWrapper templateWrapper)
    {
        // Only the entry part goes to the superclass; the set entry, template and its wrapper are kept
        // here.
        super(null, entryPart, null, 0L);

        this.entry = setPart;
	this.template = templatePart;
        this.templateWrapper = templateWrapper;
    }
}
