/*
 * Keeps one factory per space and builds a new unicast session for each request.
 */
package com.mileren.events;

import com.torvelio.core.IJSpace;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import net.jini.core.transaction.Transaction;

/**
 * Creates data event sessions over one space.
 */
public class EventSessionFactory
{
    /**
     * Values are held weakly because each factory references its space strongly. A strong value
     * would keep the WeakHashMap key reachable, so the entry would never be dropped.
     */
    private static final Map<IJSpace, WeakReference<EventSessionFactory>> _factories = new WeakHashMap<IJSpace, WeakReference<EventSessionFactory>>();

    private final IJSpace _space;

    private EventSessionFactory(IJSpace space)
    {
        _space = space;
    }

    /**
     * @return the factory of the given space
     */
    public static synchronized EventSessionFactory getFactory(IJSpace space)
    {
        // Synchronized because WeakHashMap is not thread-safe. If the previous factory was
        // garbage-collected, a fresh one replaces it.
        WeakReference<EventSessionFactory> ref = _factories.get(space);
        EventSessionFactory factory = ref == null ? null : ref.get();
        if (factory == null)
        {
            factory = new EventSessionFactory(space);
            _factories.put(space, new WeakReference<EventSessionFactory>(factory));
        }
        return factory;
    }

    /**
     * @return a new session with the given configuration, registering under the given
     * transaction (may be null)
     */
    public DataEventSession newDataEventSession(EventSessionConfig config, Transaction tx)
    {
        // Every call builds a new session; the factory neither shares nor tracks sessions.
        return new UnicastDelegatorSession(_space, tx, config);
    }
}
