/*
 * Checks that a data event session delivers write notifications to a listener registered with a
 * template, does not deliver a take, and stops delivering after the listener is removed. Collector
 * queues the events, so the test thread can wait on them with poll timeouts. The test also checks
 * that the factory for a space is the same instance on each call.
 */
package com.mileren.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import net.jini.core.entry.Entry;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;

import org.junit.Test;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.EntryArrivedRemoteEvent;
import com.torvelio.core.client.SpaceFinder;

public class DataEventSessionTest {

    public static class Order implements Entry {
        public String id;

        public Order() {
        }

        public Order(String id) {
            this.id = id;
        }
    }

    static class Collector implements RemoteEventListener {
        /**
         * Bounded to 10; add would throw when the queue is full, which the few writes here never
         * reach.
         */
        final BlockingQueue<RemoteEvent> events = new ArrayBlockingQueue<RemoteEvent>(10);

        public void notify(RemoteEvent event) {
            events.add(event);
        }
    }

    @Test
    public void aListenerGetsWritesUntilItIsRemoved() throws Exception {
        IJSpace space = (IJSpace) SpaceFinder.find("/./eventSessionSpace");
        DataEventSession session = EventSessionFactory.getFactory(space).newDataEventSession(new EventSessionConfig(), null);
        assertTrue(EventSessionFactory.getFactory(space) == EventSessionFactory.getFactory(space));

        Collector listener = new Collector();
        // An empty Order template matches every Order, and only writes are asked for.
        EventRegistration reg = session.addListener(new Order(), listener, Lease.FOREVER, NotifyActionType.NOTIFY_WRITE);
        assertNotNull(reg);

        space.write(new Order("a1"), null, Lease.FOREVER);
        // Waits up to 10 s, since the event arrives on another thread.
        RemoteEvent event = listener.events.poll(10, TimeUnit.SECONDS);
        assertNotNull("no event", event);
        EntryArrivedRemoteEvent arrived = (EntryArrivedRemoteEvent) event;
        assertEquals(NotifyActionType.NOTIFY_WRITE.getModifier(), arrived.getNotifyType());
        assertEquals("a1", ((Order) arrived.getEntry()).id);

        // a take is not what the listener asked for
        space.take(new Order("a1"), null, 0);
        // 300 ms without an event is taken to mean that none was sent.
        assertNull(listener.events.poll(300, TimeUnit.MILLISECONDS));

        session.removeListener(reg);
        space.write(new Order("a2"), null, Lease.FOREVER);
        assertNull(listener.events.poll(300, TimeUnit.MILLISECONDS));
        // Closed only after the removal has been checked.
        session.close();
    }
}
