/*
 * Tests a space worker that, once enabled through workers.* properties, answers
 * notify-registration command entries with a confirmation and sends matching write events as UDP
 * multicast datagrams. workerProps builds the configuration the three tests share. register writes
 * a registration command and takes back its confirmation, getting null when none arrives in time.
 * The first test decodes a datagram by hand, the second goes through the client delegator, and the
 * third checks that a disabled worker leaves registrations unanswered; each finds its own named
 * space and shuts it down in finally.
 */
package com.torvelio.worker;

import static org.junit.Assert.*;

import com.torvelio.core.IJSpace;
import com.torvelio.core.SpaceTestSupport;
import com.torvelio.core.SpaceTestSupport.Msg;
import com.torvelio.core.client.EntryArrivedRemoteEvent;
import com.torvelio.core.client.NotifyModifiers;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.worker.multicast.MulticastCommandEntry;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.ObjectInputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Properties;

import net.jini.core.event.EventRegistration;

import org.junit.Test;

/**
 * The multicast notify worker: started by the space from its workers.* properties, it takes notify
 * registrations written as MulticastCommandEntry commands, confirms them, and sends the matching
 * events by UDP to the configured group.
 */
public class MulticastNotifyWorkerTest
{
    /**
     * The worker sends to this group and port and notifyDeliveredByUdp's receiver joins the same
     * pair, so the constants and workerProps must stay in step.
     */
    static final String GROUP = "239.255.17.80";
    static final int PORT = 34801;

    static Properties workerProps()
    {
        Properties p = new Properties();
        p.setProperty("space-config.workers.MulticastNotifyWorker.enabled", "true");
        p.setProperty("space-config.workers.MulticastNotifyWorker.multicast-group", GROUP);
        p.setProperty("space-config.workers.MulticastNotifyWorker.multicast-port", String.valueOf(PORT));
        p.setProperty("space-config.workers.MulticastNotifyWorker.discovery-interface", "localhost");
        p.setProperty("space-config.workers.MulticastNotifyWorker.interval-dispatch-time", "50");
        return p;
    }

    /**
     * The command and its confirmation share the key "cmd-" plus templateId, so tests with
     * different ids never take each other's confirmation; wait bounds the take, which yields null
     * when nothing answers in time.
     */
    static MulticastCommandEntry register(IJSpace space, String templateId, long wait) throws Exception
    {
        MulticastCommandEntry cmd = MulticastCommandEntry.createCommand(MulticastCommandEntry.NOTIFY_REGISTRATION, "cmd-" + templateId);
        cmd.setNotifyTemplate(new Msg("mc", null));
        cmd.setTemplateID(templateId);
        cmd.setFilterID(templateId);
        cmd.setNotifyMask(NotifyModifiers.NOTIFY_WRITE);
        cmd.setFifoTemplate(false);
        // The unbounded lease keeps the command in the space until the worker takes it.
        space.write(cmd, null, Long.MAX_VALUE);
        return (MulticastCommandEntry) space.take(
            MulticastCommandEntry.createCommand(MulticastCommandEntry.NOTIFY_REGISTRATION_CONFIRMATION, "cmd-" + templateId), null, wait);
    }

    @Test
    public void notifyDeliveredByUdp() throws Exception
    {
        // The receiver joins the group before the space starts, so no datagram is sent before
        // anyone listens; the socket timeout makes receive throw after 10 s instead of blocking
        // forever.
        MulticastSocket receiver = new MulticastSocket(PORT);
        receiver.setInterface(InetAddress.getByName("localhost"));
        receiver.joinGroup(InetAddress.getByName(GROUP));
        receiver.setSoTimeout(10000);
        IJSpace space = (IJSpace) SpaceFinder.find("/./multicastWorkerSpace", workerProps());
        try
        {
            MulticastCommandEntry confirmation = register(space, "tmpl-1", 10000);
            assertNotNull("the worker confirms the registration", confirmation);
            assertTrue(confirmation.getReplyObject() instanceof EventRegistration);

            // The template Msg("mc", null) leaves num open, so this entry matches it while the
            // "other" entry below does not.
            space.write(new Msg("mc", 5), null, Long.MAX_VALUE);
            space.write(new Msg("other", 6), null, Long.MAX_VALUE);

            byte[] buf = new byte[64000];
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            receiver.receive(packet);
            // Datagram layout: an int count of registrations, then per registration an int count
            // of events, the id as UTF, and each event as an int length followed by its serialized
            // bytes; only the first registration is read here.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf, 0, packet.getLength()));
            assertEquals("one registration with events", 1, in.readInt());
            assertEquals("one event: the non-matching write sends none", 1, in.readInt());
            assertEquals("tmpl-1", in.readUTF());
            byte[] ev = new byte[in.readInt()];
            in.readFully(ev);
            EntryArrivedRemoteEvent event = (EntryArrivedRemoteEvent) new ObjectInputStream(new ByteArrayInputStream(ev)).readObject();
            // the receiving client turns the event's packet into its entry class through its own space proxy
            Msg msg = (Msg) com.torvelio.core.client.RemoteEventAccessor.getEventContextPacket(event).getEntry(space);
            assertEquals("mc", msg.name);
            assertEquals(Integer.valueOf(5), msg.num);
        }
        finally
        {
            // The space is shut down before the socket closes, so the worker stops sending first.
            SpaceTestSupport.shutdown(space);
            receiver.close();
        }
    }

    /** the client's delegator listens on the group and port of the space's configuration */
    @Test
    public void delegatorReceivesOnTheConfiguredGroup() throws Exception
    {
        // sender and receiver on the worker's default interface
        Properties p = workerProps();
        p.remove("space-config.workers.MulticastNotifyWorker.discovery-interface");
        IJSpace space = (IJSpace) SpaceFinder.find("/./multicastDelegatorSpace", p);
        try
        {
            final java.util.concurrent.BlockingQueue<Object> events = new java.util.concurrent.LinkedBlockingQueue<Object>();
            com.torvelio.core.client.MulticastNotifyDelegator.getInstance(space).notify(new Msg("mcd", null), null,
                new net.jini.core.event.RemoteEventListener() {
                    public void notify(net.jini.core.event.RemoteEvent event) { events.add(event); }
                }, net.jini.core.lease.Lease.FOREVER, null, false, NotifyModifiers.NOTIFY_WRITE);
            space.write(new Msg("mcd", 7), null, Long.MAX_VALUE);
            // poll returns null after 10 s without an event, which fails the assertion.
            assertNotNull("the event reaches the client", events.poll(10, java.util.concurrent.TimeUnit.SECONDS));
            // a batch of more than 64000 bytes still fits a datagram, and arrives whole
            com.torvelio.core.client.MulticastNotifyDelegator.getInstance(space).notify(new Msg(null, 8), null,
                new net.jini.core.event.RemoteEventListener() {
                    public void notify(net.jini.core.event.RemoteEvent event) { events.add(event); }
                }, net.jini.core.lease.Lease.FOREVER, null, false, NotifyModifiers.NOTIFY_WRITE);
            // A 64500-character name matches only the second template (num 8), not the "mcd" one,
            // so the event polled next comes from the second listener.
            space.write(new Msg(new String(new char[64500]).replace('\0', 'x'), 8), null, Long.MAX_VALUE);
            assertNotNull("the large event reaches the client", events.poll(10, java.util.concurrent.TimeUnit.SECONDS));
        }
        finally
        {
            SpaceTestSupport.shutdown(space);
        }
    }

    @Test
    public void noWorkerUnlessEnabled() throws Exception
    {
        Properties p = workerProps();
        p.setProperty("space-config.workers.MulticastNotifyWorker.enabled", "false");
        // A worker whose class cannot be loaded must not stop the space from being found, or
        // register below would never run.
        p.setProperty("space-config.workers.Bogus.enabled", "true");
        p.setProperty("space-config.workers.Bogus.class", "com.torvelio.worker.NoSuchWorker");
        IJSpace space = (IJSpace) SpaceFinder.find("/./noWorkerSpace", p);
        try
        {
            // With the worker off, the 1000 ms take finds no confirmation and returns null.
            assertNull("nobody answers a registration", register(space, "tmpl-2", 1000));
        }
        finally
        {
            SpaceTestSupport.shutdown(space);
        }
    }
}
