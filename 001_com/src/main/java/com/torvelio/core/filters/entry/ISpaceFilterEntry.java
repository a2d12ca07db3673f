package com.torvelio.core.filters.entry;

import com.torvelio.core.IGSEntry;

import java.rmi.MarshalledObject;

/**
 * An entry as a space filter sees it: the entry (or template) and, for a notify template, its
 * handback and notify type.
 */
public interface ISpaceFilterEntry extends IGSEntry
{
	/** @return the notify template's handback, or null */
	MarshalledObject getHandback();

	/** @return the notify template's notify type, or 0 */
	int getNotifyType();
}
