package com.torvelio.core.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.mileren.events.GSEventRegistration;
import com.mileren.events.NotifyInfo;
import com.torvelio.core.IJSpace;
import com.torvelio.core.SpaceTestSupport;
import com.torvelio.core.SpaceTestSupport.Msg;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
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
    protected static IJSpace embedded;
    protected static IJSpace space;

    /** an entry class the FIFO test writes with a FIFO proxy (a class is FIFO or not, space-wide) */
    public static class FifoMsg implements net.jini.core.entry.Entry
    {
        public String name;
        public Integer num;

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
        final LinkedBlockingQueue<EntryArrivedRemoteEvent> events = new LinkedBlockingQueue<EntryArrivedRemoteEvent>();

        public void notify(RemoteEvent e)
        {
            events.add((EntryArrivedRemoteEvent) e);
        }

        EntryArrivedRemoteEvent next() throws InterruptedException
        {
            return events.poll(5, TimeUnit.SECONDS);
        }

        EntryArrivedRemoteEvent none() throws InterruptedException
        {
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
        NotifyDelegator nd = new NotifyDelegator(space, new Msg("nd", null), null, l, Lease.FOREVER,
                new MarshalledObject("hb-nd"), false);
        try
        {
            space.write(new Msg("other", 0), null, Lease.FOREVER);
            space.write(new Msg("nd", 1), null, Lease.FOREVER);
            space.write(new Msg("nd", 2), null, Lease.FOREVER);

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
            if (w.getNotifyType() == NotifyModifiers.NOTIFY_TAKE)
            {
                EntryArrivedRemoteEvent x = w;
                w = t;
                t = x;
            }
            assertEquals(NotifyModifiers.NOTIFY_WRITE, w.getNotifyType());
            assertEquals(NotifyModifiers.NOTIFY_TAKE, t.getNotifyType());
            assertEquals(Integer.valueOf(7), ((Msg) t.getEntry()).num);
            assertEquals("hb-ni", t.getRegistrationObject().get());
        }
        finally
        {
            nd.close();
        }
    }

    @Test
    public void fifoNotifyKeepsWriteOrder() throws Exception
    {
        space.setFifo(true);
        try
        {
            Collector l = new Collector();
            NotifyInfo info = new NotifyInfo(l, null, NotifyModifiers.NOTIFY_WRITE);
            info.setFifo(true);
            NotifyDelegator nd = new NotifyDelegator(space, new FifoMsg(), null, Lease.FOREVER, info);
            try
            {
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

    @Test
    public void multiplexerRoutesEachEventToItsOwnListener() throws Exception
    {
        Collector a = new Collector();
        Collector b = new Collector();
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
            assertEquals(ra.getKey(), ea.getKey());
            assertEquals("muxB", ((Msg) eb.getEntry()).name);
            assertEquals("hbB", eb.getRegistrationObject().get());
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
        assertNotNull(l.next());

        reg.getLease().cancel();
        space.write(new Msg("cancel", 2), null, Lease.FOREVER);
        assertNull(l.none());
    }
}
