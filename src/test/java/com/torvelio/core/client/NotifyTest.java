/*
 * Registers notifications on one embedded space and checks which events each listener receives
 * after writes, updates and takes. Collector puts incoming events on a blocking queue. Tests fetch
 * events with next, which waits up to 5 seconds, and show that nothing more arrives with none,
 * which waits 500 ms. Most tests close their NotifyDelegator, multiplexer or session, or cancel
 * the registration's lease, in a finally block so later tests see no leftover listeners. FIFO
 * tests also turn the space's FIFO mode on and back off the same way. The space is never cleaned
 * between tests, so templates use distinct names to keep one test's writes away from another
 * test's listeners.
 */
package com.torvelio.core.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mileren.events.DataEventSession;
import com.mileren.events.EventSessionConfig;
import com.mileren.events.EventSessionFactory;
import com.mileren.events.GSEventRegistration;
import com.mileren.events.NotifyActionType;
import com.mileren.events.NotifyInfo;
import com.mileren.events.batching.BatchRemoteEvent;
import com.mileren.events.batching.BatchRemoteEventListener;
import com.torvelio.core.IJSpace;
import com.torvelio.core.SpaceTestSupport;
import com.torvelio.core.SpaceTestSupport.Item;
import com.torvelio.core.SpaceTestSupport.Msg;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Notify as a client registers it: NotifyDelegator (template and NotifyInfo forms), FIFO order,
 * NotifyDelegatorMultiplexer, and the registration's lease.
 */
public class NotifyTest
{
    /**
     * The space shutdown closes.
     */
    protected static IJSpace embedded;
    /**
     * The proxy every test registers on and writes to; findSpace sets it to embedded.
     */
    protected static IJSpace space;

    /** an entry class the FIFO test writes with a FIFO proxy (a class is FIFO or not, space-wide) */
    public static class FifoMsg implements net.jini.core.entry.Entry
    {
        public String name;
        public Integer num;

        /**
         * An empty FifoMsg has both fields null and so matches every FifoMsg when used as a
         * template.
         */
        public FifoMsg() {}

        public FifoMsg(String name, Integer num)
        {
            this.name = name;
            this.num = num;
        }
    }

    /** keeps each event it gets */
    static class Collector implements RemoteEventListener
    {
        /**
         * Unbounded and thread-safe, since notify may be called on a different thread from the one
         * polling.
         */
        final LinkedBlockingQueue<EntryArrivedRemoteEvent> events = new LinkedBlockingQueue<EntryArrivedRemoteEvent>();

        public void notify(RemoteEvent e)
        {
            // Every event is cast to EntryArrivedRemoteEvent; any other event type would throw in
            // notify.
            events.add((EntryArrivedRemoteEvent) e);
        }

        EntryArrivedRemoteEvent next() throws InterruptedException
        {
            // Returns null if nothing arrives within 5 seconds, which the tests' assertNotNull
            // turns into a failure.
            return events.poll(5, TimeUnit.SECONDS);
        }

        EntryArrivedRemoteEvent none() throws InterruptedException
        {
            // The shorter wait is used to show that no event arrives; null means none came within
            // 500 ms.
            return events.poll(500, TimeUnit.MILLISECONDS);
        }
    }

    @BeforeClass
    public static void findSpace() throws Exception
    {
        embedded = SpaceTestSupport.embedded("notifyTestSpace");
        space = embedded;
    }

    @AfterClass
    public static void shutdown()
    {
        SpaceTestSupport.shutdown(embedded);
    }

    @Test
    public void notifyDelegatorDeliversMatchingWritesWithHandback() throws Exception
    {
        Collector l = new Collector();
        // Registers on "nd" entries with handback "hb-nd"; every matching event must return that
        // handback through getRegistrationObject.
        NotifyDelegator nd = new NotifyDelegator(space, new Msg("nd", null), null, l, Lease.FOREVER,
                new MarshalledObject("hb-nd"), false);
        try
        {
            space.write(new Msg("other", 0), null, Lease.FOREVER);
            space.write(new Msg("nd", 1), null, Lease.FOREVER);
            space.write(new Msg("nd", 2), null, Lease.FOREVER);

            // Every event from this registration must carry this key.
            String key = ((GSEventRegistration) nd.getEventRegistration()).getKey();
            for (int i = 1; i <= 2; i++)
            {
                EntryArrivedRemoteEvent e = l.next();
                assertNotNull("event " + i, e);
                assertEquals("nd", ((Msg) e.getEntry()).name);
                assertEquals("hb-nd", e.getRegistrationObject().get());
                assertEquals(NotifyModifiers.NOTIFY_WRITE, e.getNotifyType());
                assertEquals(key, e.getKey());
            }
            // The "other" entry was written first, so a null here shows its event never came, not
            // merely that it came late.
            assertNull("the other entry does not match", l.none());
        }
        finally
        {
            nd.close();
        }
    }

    @Test
    public void notifyInfoRegistrationGetsWriteAndTakeEvents() throws Exception
    {
        Collector l = new Collector();
        // The modifiers are OR-ed bits, so this one registration receives both write events and
        // take events.
        NotifyInfo info = new NotifyInfo(l, new MarshalledObject("hb-ni"),
                NotifyModifiers.NOTIFY_WRITE | NotifyModifiers.NOTIFY_TAKE);
        NotifyDelegator nd = new NotifyDelegator(space, new Msg("ni", null), null, Lease.FOREVER, info);
        try
        {
            space.write(new Msg("ni", 7), null, Lease.FOREVER);
            assertNotNull(space.take(new Msg("ni", null), null, 0));

            // without FIFO the two events may come in either order
            EntryArrivedRemoteEvent w = l.next();
            EntryArrivedRemoteEvent t = l.next();
            // Swaps the two events so that w is the write and t the take, whatever order they
            // arrived in.
            if (w.getNotifyType() == NotifyModifiers.NOTIFY_TAKE)
            {
                EntryArrivedRemoteEvent x = w;
                w = t;
                t = x;
            }
            assertEquals(NotifyModifiers.NOTIFY_WRITE, w.getNotifyType());
            assertEquals(NotifyModifiers.NOTIFY_TAKE, t.getNotifyType());
            // The take event carries the taken entry (num 7) and the same handback.
            assertEquals(Integer.valueOf(7), ((Msg) t.getEntry()).num);
            assertEquals("hb-ni", t.getRegistrationObject().get());
        }
        finally
        {
            nd.close();
        }
    }

    @Test
    public void eachListenerGetsOnlyTheNotifyTypesItAskedFor() throws Exception
    {
        int w = NotifyModifiers.NOTIFY_WRITE, u = NotifyModifiers.NOTIFY_UPDATE, t = NotifyModifiers.NOTIFY_TAKE;
        int[] types = {w, u, t, NotifyModifiers.NOTIFY_ALL};
        // expected[i] is what listener i must receive: one type each for the first three, and all
        // three for the NOTIFY_ALL listener.
        int[][] expected = {{w}, {u}, {t}, {w, u, t}};
        // Session listeners take an action type converted from the same modifier, so both
        // registration paths are checked against one table.
        DataEventSession session = EventSessionFactory.getFactory(space).newDataEventSession(new EventSessionConfig(), null);
        Collector[] byNotify = new Collector[4], bySession = new Collector[4];
        EventRegistration[] regs = new EventRegistration[4];
        try
        {
            for (int i = 0; i < 4; i++)
            {
                // byNotify[i] registers through space.notify and bySession[i] through the session,
                // both on "types" entries with types[i].
                regs[i] = space.notify(new Item("types", null), null, byNotify[i] = new Collector(), Lease.FOREVER, null, types[i]);
                session.addListener(new Item("types", null), bySession[i] = new Collector(), Lease.FOREVER,
                        NotifyActionType.fromModifier(types[i]));
            }
            // One write, one update and one take, so each operation fires one event type.
            space.write(new Item("types", 1), null, Lease.FOREVER);
            // The entry is read back so that update can find it in the space.
            Item item = (Item) space.read(new Item("types", null), null, 0);
            item.qty = 2;
            space.update(item, null, Lease.FOREVER, 0);
            assertNotNull(space.take(new Item("types", null), null, 0));

            for (Collector[] listeners : new Collector[][] {byNotify, bySession})
                for (int i = 0; i < 4; i++)
                {
                    // Reads exactly as many events as expected, then sorts their types because the
                    // arrival order is not fixed.
                    int[] got = new int[expected[i].length];
                    for (int j = 0; j < got.length; j++)
                    {
                        EntryArrivedRemoteEvent e = listeners[i].next();
                        assertNotNull("listener " + types[i] + " event " + j, e);
                        got[j] = e.getNotifyType();
                    }
                    Arrays.sort(got);
                    assertEquals("listener " + types[i], Arrays.toString(expected[i]), Arrays.toString(got));
                    // Then confirms that nothing beyond those events arrived.
                    assertNull("listener " + types[i] + " got more", listeners[i].none());
                }
        }
        finally
        {
            session.close();
            // An element of regs is still null if the loop failed before registering it, hence the
            // null check.
            for (EventRegistration reg : regs)
                if (reg != null)
                    reg.getLease().cancel();
        }
    }

    @Test
    public void fifoNotifyKeepsWriteOrder() throws Exception
    {
        // FIFO mode is switched on for these writes; the outer finally turns it back off for the
        // other tests.
        space.setFifo(true);
        try
        {
            Collector l = new Collector();
            NotifyInfo info = new NotifyInfo(l, null, NotifyModifiers.NOTIFY_WRITE);
            // FIFO is set on the NotifyInfo as well as on the space.
            info.setFifo(true);
            NotifyDelegator nd = new NotifyDelegator(space, new FifoMsg(), null, Lease.FOREVER, info);
            try
            {
                // Writes num 0 to 19; each call to next must return them in that same order.
                for (int i = 0; i < 20; i++)
                    space.write(new FifoMsg("f", i), null, Lease.FOREVER);
                for (int i = 0; i < 20; i++)
                {
                    EntryArrivedRemoteEvent e = l.next();
                    assertNotNull("event " + i, e);
                    assertEquals(Integer.valueOf(i), ((FifoMsg) e.getEntry()).num);
                }
            }
            finally
            {
                nd.close();
            }
        }
        finally
        {
            space.setFifo(false);
        }
    }

    /** closing a FIFO delegator with no further events ends its delivery thread */
    @Test
    public void closingFifoDelegatorEndsItsThread() throws Exception
    {
        space.setFifo(true);
        try
        {
            NotifyInfo info = new NotifyInfo(new Collector(), null, NotifyModifiers.NOTIFY_WRITE);
            info.setFifo(true);
            NotifyDelegator nd = new NotifyDelegator(space, new FifoMsg("c", null), null, Lease.FOREVER, info);
            // The test is in the delegator's package, so it reads the delivery thread field
            // directly.
            Thread fifoThread = nd._fifoDelegatorThread;
            assertEquals("NotifyDelegator:FifoDelegatorThread", fifoThread.getName());
            assertTrue(fifoThread.isAlive());
            nd.close();
            // Waits up to 5 seconds; if the thread is still alive after that, the assert below
            // fails.
            fifoThread.join(5000);
            assertFalse("the FIFO delivery thread still runs after close", fifoThread.isAlive());
        }
        finally
        {
            space.setFifo(false);
        }
    }

    /** the space proxy's notify with a FIFO NotifyInfo: events reach the listener in write order */
    @Test
    public void fifoNotifyInfoKeepsWriteOrder() throws Exception
    {
        space.setFifo(true);
        try
        {
            Collector l = new Collector();
            NotifyInfo info = new NotifyInfo(l, null, NotifyModifiers.NOTIFY_WRITE);
            info.setFifo(true);
            // Registers through the proxy's notify directly, without a NotifyDelegator, so cleanup
            // is cancelling the returned lease.
            EventRegistration reg = space.notify(new FifoMsg("g", null), null, Lease.FOREVER, info);
            try
            {
                for (int i = 0; i < 50; i++)
                    space.write(new FifoMsg("g", i), null, Lease.FOREVER);
                for (int i = 0; i < 50; i++)
                    assertEquals(Integer.valueOf(i), ((FifoMsg) l.next().getEntry()).num);
            }
            finally
            {
                reg.getLease().cancel();
            }
        }
        finally
        {
            space.setFifo(false);
        }
    }

    /** a batch-capable listener: keeps the size of each batch and its events */
    static class BatchCollector extends Collector implements BatchRemoteEventListener
    {
        /**
         * One element per batch received, holding that batch's event count.
         */
        final LinkedBlockingQueue<Integer> batchSizes = new LinkedBlockingQueue<Integer>();

        public void notifyBatch(BatchRemoteEvent batch)
        {
            // Each event is also passed to notify, so next sees the batched events one by one as
            // well.
            batchSizes.add(batch.getEvents().length);
            for (RemoteEvent e : batch.getEvents())
                notify(e);
        }
    }

    @Test
    public void batchingDeliversBatchesBySizeThenByTime() throws Exception
    {
        BatchCollector l = new BatchCollector();
        NotifyInfo info = new NotifyInfo(l, null, NotifyModifiers.NOTIFY_WRITE);
        // With size 3, seven writes give batches of 3, 3 and a final 1; the polls below expect
        // them in that order.
        info.setBatchParams(3, 1000);
        EventRegistration reg = space.notify(new Msg("batch", null), null, Lease.FOREVER, info);
        try
        {
            for (int i = 0; i < 7; i++)
                space.write(new Msg("batch", i), null, Lease.FOREVER);

            assertEquals(Integer.valueOf(3), l.batchSizes.poll(5, TimeUnit.SECONDS));
            assertEquals(Integer.valueOf(3), l.batchSizes.poll(5, TimeUnit.SECONDS));
            // the seventh event comes alone once the batch time is over
            assertEquals(Integer.valueOf(1), l.batchSizes.poll(5, TimeUnit.SECONDS));
            // All seven events also reached the queue through notify, each for an entry named
            // "batch".
            for (int i = 0; i < 7; i++)
                assertEquals("batch", ((Msg) l.next().getEntry()).name);
        }
        finally
        {
            reg.getLease().cancel();
        }
    }

    @Test
    public void batchingForPlainListenerHandsOnSingleEvents() throws Exception
    {
        Collector l = new Collector();
        NotifyInfo info = new NotifyInfo(l, new MarshalledObject("hb-b"), NotifyModifiers.NOTIFY_WRITE);
        // Batching is requested, but Collector has no notifyBatch, so all three events must still
        // reach notify singly, each with its handback.
        info.setBatchParams(2, 500);
        NotifyDelegator nd = new NotifyDelegator(space, new Msg("plainBatch", null), null, Lease.FOREVER, info);
        try
        {
            for (int i = 0; i < 3; i++)
                space.write(new Msg("plainBatch", i), null, Lease.FOREVER);
            for (int i = 0; i < 3; i++)
                assertEquals("hb-b", l.next().getRegistrationObject().get());
        }
        finally
        {
            nd.close();
        }
    }

    @Test
    public void multiplexerRoutesEachEventToItsOwnListener() throws Exception
    {
        Collector a = new Collector();
        Collector b = new Collector();
        // One multiplexer on the space carries several registrations, each with its own listener
        // and handback.
        NotifyDelegatorMultiplexer mux = new NotifyDelegatorMultiplexer(space);
        try
        {
            GSEventRegistration ra = mux.notify(new Msg("muxA", null), null, a, Lease.FOREVER,
                    new MarshalledObject("hbA"), false, NotifyModifiers.NOTIFY_WRITE);
            mux.notify(new Msg("muxB", null), null, b, Lease.FOREVER, new MarshalledObject("hbB"), false,
                    NotifyModifiers.NOTIFY_WRITE);

            space.write(new Msg("muxA", 1), null, Lease.FOREVER);
            space.write(new Msg("muxB", 2), null, Lease.FOREVER);

            EntryArrivedRemoteEvent ea = a.next();
            EntryArrivedRemoteEvent eb = b.next();
            assertEquals("muxA", ((Msg) ea.getEntry()).name);
            assertEquals("hbA", ea.getRegistrationObject().get());
            // The event's key matches the key of the registration the multiplexer returned for
            // listener a.
            assertEquals(ra.getKey(), ea.getKey());
            assertEquals("muxB", ((Msg) eb.getEntry()).name);
            assertEquals("hbB", eb.getRegistrationObject().get());
            // Neither listener receives the other's event.
            assertNull(a.none());
            assertNull(b.none());
        }
        finally
        {
            mux.close();
        }
    }

    @Test
    public void multiplexerBuiltAsListenerCannotRegister() throws Exception
    {
        // Built around a listener instead of a space, the multiplexer has nowhere to register, so
        // notify throws RemoteException.
        NotifyDelegatorMultiplexer listenerOnly = new NotifyDelegatorMultiplexer(new Collector());
        try
        {
            listenerOnly.notify(new Msg(), null, new Collector(), Lease.FOREVER, null, false,
                    NotifyModifiers.NOTIFY_WRITE);
            fail("a listener-only multiplexer registered a notify");
        }
        catch (RemoteException expected)
        {
        }
        try
        {
            // The cast selects the space constructor, which rejects null with
            // IllegalArgumentException.
            new NotifyDelegatorMultiplexer((IJSpace) null);
            fail("null space accepted");
        }
        catch (IllegalArgumentException expected)
        {
        }
    }

    @Test
    public void cancelledRegistrationGetsNoMoreEvents() throws Exception
    {
        Collector l = new Collector();
        EventRegistration reg = space.notify(new Msg("cancel", null), null, l, Lease.FOREVER, null);
        space.write(new Msg("cancel", 1), null, Lease.FOREVER);
        // One event first, to show the registration works before it is cancelled.
        assertNotNull(l.next());

        reg.getLease().cancel();
        space.write(new Msg("cancel", 2), null, Lease.FOREVER);
        // After the cancel, the second write brings no event within 500 ms.
        assertNull(l.none());
    }

    @Test
    public void expiredRegistrationGetsNoEvents() throws Exception
    {
        Collector l = new Collector();
        // 500 ms lease; the 1500 ms sleep lets it expire before the write.
        space.notify(new Msg("expire", null), null, l, 500, null);
        Thread.sleep(1500);
        space.write(new Msg("expire", 1), null, Lease.FOREVER);
        assertNull(l.none());
    }

    @Test
    public void templateOfUnknownClassWithoutFieldTypesIsRefused() throws Exception
    {
        try
        {
            // The class name is unknown to the space, and the template gives only values, with no
            // field names or types.
            space.notify(new ExternalEntry("no.such.NotifyClass", new Object[] {"x"}), null, new Collector(),
                    Lease.FOREVER, null);
            fail("a template of an unknown class without field types was registered");
        }
        catch (IllegalArgumentException expected)
        {
        }
        // with its field types the class is introduced and the registration gets events
        Collector l = new Collector();
        String[] names = {"name"};
        String[] types = {"java.lang.String"};
        // This template supplies field names and types; the write below uses the same class name,
        // names and types.
        EventRegistration reg = space.notify(new ExternalEntry("no.such.NotifyClass2", new Object[] {null}, names, types),
                null, l, Lease.FOREVER, null);
        space.write(new ExternalEntry("no.such.NotifyClass2", new Object[] {"v"}, names, types), null, Lease.FOREVER);
        // The event exposes the entry as an ExternalEntry, whose field is read by name.
        assertEquals("v", l.next().getExternalEntry().getFieldValue("name"));
        reg.getLease().cancel();
    }
}
