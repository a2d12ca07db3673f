/*
 * A bundle, fixed at construction, that a notifier works from: the template whose listener gets
 * the event, the remote event, how many times sending may be tried, and the entry's reference
 * counter.
 */
package com.torvelio.support;

import com.torvelio.core.TemplateHolder;

import net.jini.core.event.RemoteEvent;

/**
 * A notification for the Notifier pool: the event to send to the template's listener, the number
 * of tries and the filter reference counter of the entry.
 */
public class NotificationEntry
{
	public final TemplateHolder template;
	public final RemoteEvent event;
	/** times the event is sent before giving up (notifier-retries) */
	public final int retries;
	public final EntryReferenceCounter referenceCounter;

	public NotificationEntry(TemplateHolder template, RemoteEvent event, int retries, EntryReferenceCounter referenceCounter)
	{
		this.template = template;
		this.event = event;
		this.retries = retries;
		this.referenceCounter = referenceCounter;
	}
}
