/*
 * Delivers one queued notification per dispatch call: the entry's event goes to its template's
 * remote listener, with further tries after remote failures while the template is not deleted. The
 * outcome decides whether the filter notifier runs its after-notify step or only releases the
 * entry's reference counter. The engine and space name are fixed at construction and shared by
 * every dispatch.
 */
package com.torvelio.support;

import com.torvelio.core.TemplateHolder;
import com.torvelio.kernel.IConsumerObject;

import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;

/**
 * Consumer of the Notifier pool: sends each NotificationEntry's event to the template's listener,
 * trying up to its retries on remote failures, then runs the after-notify filter triggers.
 */
public class NotifierTask implements IConsumerObject
{
	private static final Logger logger = Logger.getLogger("com.mileren.core.notify");

	private final String spaceName;
	private final SpaceEngine engine;

	public NotifierTask(String spaceName, SpaceEngine engine)
	{
		this.spaceName = spaceName;
		this.engine = engine;
	}

	public void dispatch(Object task)
	{
		NotificationEntry entry = (NotificationEntry) task;
		TemplateHolder template = entry.template;
		RemoteEventListener listener = template.m_REListener;
		boolean sent = false;
		try
		{
			// Zero or negative retries still give one try; retries of 3 allow up to three notify
			// calls.
			int tries = Math.max(1, entry.retries);
			// A null listener or a deleted template ends the loop with sent still false.
			for (int i = 0; i < tries && listener != null && !template.m_Deleted; i++)
			{
				try
				{
					listener.notify(entry.event);
					sent = true;
					break;
				} catch (RemoteException e)
				{
					if (logger.isLoggable(Level.FINE))
						logger.log(Level.FINE, spaceName + ": failed to notify listener of template "
								+ template.m_UID + " (try " + (i + 1) + " of " + tries + ")", e);
				} catch (UnknownEventException e)
				{
					if (logger.isLoggable(Level.FINE))
						logger.log(Level.FINE, spaceName + ": listener of template " + template.m_UID
								+ " does not know the event", e);
					// The listener rejected the event, so the remaining tries are skipped.
					break;
				}
			}
		} catch (RuntimeException e)
		{
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, spaceName + ": listener of template " + template.m_UID + " failed", e);
		} finally
		{
			// Exactly one of these two calls runs, also after a runtime failure in the listener.
			if (sent)
				engine.filterNotifier.afterNotify(entry.referenceCounter, template);
			else
				engine.filterNotifier.release(entry.referenceCounter);
		}
	}

	public void cleanUp()
	{
	}
}
