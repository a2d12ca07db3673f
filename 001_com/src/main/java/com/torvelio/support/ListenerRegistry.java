/*
 * Runs one daemon Monitor thread per monitored space proxy. Each thread sleeps invocationDelay ms
 * and pings; on failure it retries up to retryCount more times, retryTimeout ms apart. If every
 * ping fails, the thread removes itself from monitors and tells every listener once. terminate
 * sets the shared terminated flag and interrupts every thread, and monitor refuses new work after
 * that, so nothing keeps pinging.
 */
package com.torvelio.support;

import com.torvelio.core.IJSpace;
import com.torvelio.core.cluster.startup.FaultDetectionHandler;
import com.torvelio.core.cluster.startup.FaultDetectionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.lookup.LookupCache;

/**
 * Fault detection handler that pings the monitored space proxies. A service that fails retryCount
 * pings in a row (retryTimeout ms apart) is reported to the registered listeners and no longer
 * monitored. Pings of one service are invocationDelay ms apart.
 * <p>
 * setConfiguration takes entries of the form "&lt;this class name&gt;.&lt;name&gt;=&lt;value&gt;"
 * for retryCount, invocationDelay and retryTimeout; other entries (such as "-") are skipped.
 */
public class ListenerRegistry implements FaultDetectionHandler
{
	private static final Logger logger = Logger.getLogger("com.mileren.cluster.fd");

	private int retryCount = 3;
	private long invocationDelay = 1000;
	private long retryTimeout = 100;

	private final List listeners = new ArrayList();
	private final List monitors = new ArrayList();
	private volatile boolean terminated;

	public void setConfiguration(String[] configuration)
	{
		if (configuration == null)
			return;
		String prefix = getClass().getName() + ".";
		for (int i = 0; i < configuration.length; i++)
		{
			String entry = configuration[i];
			if (entry == null || !entry.startsWith(prefix))
				continue;
			int eq = entry.indexOf('=');
			if (eq < 0)
				continue;
			// Example: "com.torvelio.support.ListenerRegistry.retryCount = 5" gives the name
			// retryCount and the value 5 after trimming; an unknown name is skipped silently.
			String name = entry.substring(prefix.length(), eq).trim();
			String value = entry.substring(eq + 1).trim();
			try
			{
				if (name.equals("retryCount"))
					retryCount = Integer.parseInt(value);
				else if (name.equals("invocationDelay"))
					invocationDelay = Long.parseLong(value);
				else if (name.equals("retryTimeout"))
					retryTimeout = Long.parseLong(value);
			} catch (NumberFormatException e)
			{
				// A malformed number leaves the earlier setting in place.
				if (logger.isLoggable(Level.WARNING))
					logger.warning("Illegal fault detection setting: " + entry);
			}
		}
	}

	public void register(FaultDetectionListener listener)
	{
		synchronized (listeners)
		{
			// Registering the same listener twice has no effect, so each listener hears of each
			// failure once.
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
	}

	public void unregister(FaultDetectionListener listener)
	{
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}

	/**
	 * Starts pinging the service (an IJSpace proxy).
	 * @param cache not used: failures are found by pinging the proxy
	 */
	public void monitor(Object service, Object serviceId, LookupCache cache) throws Exception
	{
		if (!(service instanceof IJSpace))
			throw new IllegalArgumentException("Only space proxies can be monitored: " + service);
		Monitor monitor = new Monitor((IJSpace) service, serviceId);
		synchronized (monitors)
		{
			// Checked under the monitors lock that terminate also takes. A monitor added at the
			// same time as terminate is therefore either interrupted by it or never started.
			if (terminated)
				return;
			monitors.add(monitor);
		}
		monitor.start();
	}

	/** stops monitoring every service */
	public void terminate()
	{
		List running;
		synchronized (monitors)
		{
			terminated = true;
			// The copy lets the threads be interrupted outside the lock, which a failing monitor
			// also takes to remove itself.
			running = new ArrayList(monitors);
			monitors.clear();
		}
		for (int i = 0; i < running.size(); i++)
			((Monitor) running.get(i)).interrupt();
	}

	private void notifyFailure(Object service, Object serviceId)
	{
		FaultDetectionListener[] toNotify;
		synchronized (listeners)
		{
			// Listeners are called on a snapshot, outside the lock, so a listener may register or
			// unregister during the call. A listener that throws does not keep the others from
			// hearing.
			toNotify = (FaultDetectionListener[]) listeners.toArray(new FaultDetectionListener[listeners.size()]);
		}
		for (int i = 0; i < toNotify.length; i++)
		{
			try
			{
				toNotify[i].serviceFailure(service, serviceId);
			} catch (RuntimeException e)
			{
				if (logger.isLoggable(Level.WARNING))
					logger.log(Level.WARNING, "Fault detection listener failed", e);
			}
		}
	}

	/** pings one service until it fails or the registry is terminated */
	private final class Monitor extends Thread
	{
		private final IJSpace space;
		private final Object serviceId;

		Monitor(IJSpace space, Object serviceId)
		{
			super("FaultDetection-" + serviceId);
			setDaemon(true);
			this.space = space;
			this.serviceId = serviceId;
		}

		public void run()
		{
			try
			{
				while (!terminated)
				{
					// An interrupt from terminate, whether here or in a retry pause, lands in the
					// catch below and ends the thread.
					Thread.sleep(invocationDelay);
					if (!isAlive(space))
					{
						synchronized (monitors)
						{
							monitors.remove(this);
						}
						// If terminate ran during the failing pings, the report is suppressed.
						if (!terminated)
							notifyFailure(space, serviceId);
						return;
					}
				}
			} catch (InterruptedException e)
			{
				// terminated
			}
		}

		private boolean isAlive(IJSpace space) throws InterruptedException
		{
			// attempt runs from 0 to retryCount, so the default of 3 means up to four pings with
			// three 100 ms pauses; the first successful ping ends the check.
			for (int attempt = 0; attempt <= retryCount; attempt++)
			{
				try
				{
					space.ping();
					return true;
				} catch (Exception e)
				{
					if (logger.isLoggable(Level.FINE))
						logger.log(Level.FINE, "Ping of " + serviceId + " failed (attempt " + (attempt + 1) + ")", e);
				}
				if (attempt < retryCount)
					Thread.sleep(retryTimeout);
			}
			return false;
		}
	}
}
