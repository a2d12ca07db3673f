/*
 * Holds one template in the cache, together with its positions in its type's index lists and, for
 * waiting IfExists templates, the list of entries it waits on.
 */
package com.torvelio.support;

import com.torvelio.core.TemplateHolder;
import com.torvelio.kernel.IStoredList;

import java.util.ArrayList;

/**
 * Cache record of a template: the holder, its references in the type's index lists and the
 * entries it waits for.
 */
public class EntryWrapper
{
	public TemplateHolder template;
	/** the template's places in the index lists (IObjectInfo), in index order */
	public ArrayList indexRefs;
	/** entries this template waits for (read/take IfExists with a timeout) */
	public IStoredList waitingEntries;
	/** true while the template is being inserted into or removed from the cache */
	public volatile boolean removed;

	/**
	 * waitingEntries is created only for an IfExists operation (3, 5 or 7) with a nonzero
	 * expiration time.
	 */
	public EntryWrapper(TemplateHolder template, boolean removed)
	{
		this.template = template;
		// Example: operation 5 with expiration 0 gets no list, so waitingEntries stays null and
		// its users must check for that.
		if (template.m_ExpirationTime != 0 &&
				(template.m_TemplateOperation == 3 || template.m_TemplateOperation == 5 || template.m_TemplateOperation == 7))
			waitingEntries = StoredListFactory.createDefaultStoredList();
		this.removed = removed;
	}

	/** replaces any existing list */
	public void initIndexRefs(int size)
	{
		indexRefs = new ArrayList(size);
	}
}
