/*
 * Starts a transient Jini lookup service for each space test, brings up members of the dynamic
 * cluster schema on it, and checks through a member's logic map that a joining member takes two of
 * the four logical partitions. Entries, single and multiple writes and reads, local transactions
 * and notifications are then checked to follow the partitions to their new member. mapOf reaches
 * into an embedded member through its direct proxy, awaitHalf polls that map, and each space test
 * destroys its lookup service in finally. The last two tests check LogicSpaceMap and Locker on
 * their own, with no space running.
 */
package com.torvelio.core.cluster;

import static org.junit.Assert.*;

import com.torvelio.core.IJSpace;
import com.torvelio.core.SpaceTestSupport;
import com.torvelio.core.SpaceTestSupport.Item;
import com.torvelio.core.SpaceTestSupport.Msg;
import com.torvelio.core.client.EntryArrivedRemoteEvent;
import com.torvelio.core.client.IDirectSpaceProxy;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.client.NotifyModifiers;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.core.cluster.dynamic.Locker;
import com.torvelio.core.cluster.dynamic.kernel.DynamicJSpaceImpl;
import com.torvelio.core.cluster.dynamic.mapping.DynamicClusterManager;
import com.torvelio.core.cluster.dynamic.mapping.LogicSpaceMap;
import com.torvelio.kernel.ResourceLoader;
import com.torvelio.kernel.log.JProperties;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionFactory;
import edu.emory.mathcs.backport.java.util.concurrent.locks.ReentrantLock;
import org.junit.Test;

/**
 * Dynamic cluster: member spaces of a cluster schema "dynamic" find each other in the Jini lookup
 * service (started here, on the port the container schema names); a member created later joins the
 * running one and takes its share of the logical partitions.
 */
public class DynamicClusterTest
{
    /**
     * Appended to a container URL to start or reach a member of space dyn90; the maps below are
     * read for partition ids 0 to 3.
     */
    private static final String ATTRS = "/dyn90?cluster_schema=dynamic&total_members=4";

    /**
     * The plain URL gives the embedded member's direct proxy; the cast to DynamicJSpaceImpl holds
     * only for a member of this JVM that runs the dynamic schema, and throws ClassCastException
     * otherwise.
     */
    private static DynamicClusterManager mapOf(String container, String space) throws Exception
    {
        IDirectSpaceProxy member = (IDirectSpaceProxy) SpaceFinder.find("java://localhost/" + container + "/" + space);
        return ((DynamicJSpaceImpl) member.getRemoteJSpace()).getLogicMap();
    }

    /** waits (10 s at most) for the member to hold half of the 4 partitions, and tells how many it holds */
    private static int awaitHalf(DynamicClusterManager map, String member) throws Exception
    {
        int owned = 0;
        // The sleep sits in the update clause, so each round counts first and waits after; the
        // loop stops at two or more owned partitions, or after 100 rounds of 100 ms, and returns
        // the last count.
        for (int i = 0; i < 100 && owned < 2; i++, Thread.sleep(100))
        {
            owned = 0;
            for (int id = 0; id < 4; id++)
                if (map.getPhysicalName(id).equals(member))
                    owned++;
        }
        return owned;
    }

    /** a Jini lookup service on the port the container schema names */
    private static Object startLookupService() throws Exception
    {
        // The "default" container schema is converted from XML and its second element, read as
        // Properties, gives the lookup service host entry.
        String lus = ((Properties) JProperties.convertXML(ResourceLoader.findContainerSchema("default"), null).get(1))
                .getProperty("com.torvelio.core.container.directory_services.jini_lus.unicast_discovery.lus_host");
        // The registrar constructor is reached by reflection, and setAccessible lets it be called
        // even where Java access rules would refuse it.
        java.lang.reflect.Constructor c = Class.forName("com.sun.jini.reggie.TransientRegistrarImpl")
                .getDeclaredConstructor(String[].class, com.sun.jini.start.LifeCycle.class);
        c.setAccessible(true);
        // The unicast port is whatever follows the colon in the host entry; an entry with no colon
        // gives "4160".
        return c.newInstance(new String[]{"-", "com.sun.jini.reggie.initialMemberGroups=new String[]{}",
                // destroy unexports at once: one still answering on the port for its unexport wait (10 s, or
                // 2 min while join managers keep calling it) would leave the next lookup service another port
                "com.sun.jini.reggie.unexportTimeout=0L",
                "com.sun.jini.reggie.initialUnicastDiscoveryPort=" + (lus.indexOf(':') < 0 ? "4160" : lus.substring(lus.indexOf(':') + 1))},
                null);
    }

    /**
     * Works only on an object returned by startLookupService: the object is cast to ProxyAccessor,
     * its proxy to Administrable, and the admin to DestroyAdmin.
     */
    private static void destroy(Object lookupService) throws Exception
    {
        ((com.sun.jini.admin.DestroyAdmin) ((net.jini.admin.Administrable) ((net.jini.export.ProxyAccessor) lookupService)
                .getProxy()).getAdmin()).destroy();
    }

    @Test
    public void aSpaceJoiningAtRunTimeTakesItsShareOfThePartitions() throws Exception
    {
        // The lookup service starts before any member, since the members find each other through
        // it.
        Object lookupService = startLookupService();
        IJSpace first = null, second = null;
        try
        {
            first = (IJSpace) SpaceFinder.find("java://localhost/dyn90_container1" + ATTRS);
            DynamicClusterManager map = mapOf("dyn90_container1", "dyn90");
            // Alone, the first member holds every partition, so the map has one physical member
            // and partition 3 maps to it.
            assertEquals(1, map.physicalSize());
            assertEquals("dyn90_container1:dyn90", map.getPhysicalName(3));
            // a client's clustered proxy writes to the partitions, all held by the one member yet
            IJSpace client = (IJSpace) SpaceFinder.find("rmi://localhost:10098/dyn90_container1" + ATTRS);
            for (int i = 0; i < 20; i++)
                client.write(new Msg("m" + i, i), null, Lease.FOREVER);
            assertEquals(20, client.count(new Msg(), null));

            // the second member takes half of the partitions from the first, which sees it own them
            second = (IJSpace) SpaceFinder.find("java://localhost/dyn90_container2" + ATTRS);
            // The join must give the new member exactly two of the four partitions.
            assertEquals(2, awaitHalf(map, "dyn90_container2:dyn90"));
            assertEquals(2, map.physicalSize());
            // Partition 3 is not among those moved, so it stays with member 1.
            assertEquals("dyn90_container1:dyn90", map.getPhysicalName(3));

            // the entries of the moved partitions moved with them
            IJSpace member1 = (IJSpace) SpaceFinder.find("java://localhost/dyn90_container1/dyn90");
            IJSpace member2 = (IJSpace) SpaceFinder.find("java://localhost/dyn90_container2/dyn90");
            // (entries still on their way are on neither member: wait until the two hold all 20)
            int on2 = 0;
            // on2 is assigned inside the condition, so after the loop it is member 2's last count,
            // whether the sum reached 20 or the 10 s ran out.
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100))
                if (member1.count(new Msg(), null) + (on2 = member2.count(new Msg(), null)) == 20)
                    break;
            assertTrue("member 2 holds " + on2, on2 > 0 && on2 < 20);
            assertEquals(20, member1.count(new Msg(), null) + on2);
            // the client finds them all, and its writes reach the partition's new member
            assertEquals(20, ReplicationTest.awaitCount(client, new Msg(), 20));
            assertNotNull(client.read(new Msg("m7", null), null, 0));
            for (int i = 20; i < 40; i++)
                client.write(new Msg("m" + i, i), null, Lease.FOREVER);
            // Some of the 20 new writes hash to partitions now on member 2, so its count must rise
            // above on2.
            assertTrue(member2.count(new Msg(), null) > on2);
            assertEquals(40, member1.count(new Msg(), null) + member2.count(new Msg(), null));
            assertEquals(40, client.count(new Msg(), null));
            assertNotNull(client.take(new Msg("m33", null), null, 0));
            // Taking "m33" leaves 39 of the 40 entries.
            assertEquals(39, client.count(new Msg(), null));

            // a multiple write lands each entry in its partition, on both members; a multiple read
            // gathers the entries of every partition
            Msg[] batch = new Msg[10];
            for (int i = 0; i < 10; i++)
                batch[i] = new Msg("b" + i, i);
            int before2 = member2.count(new Msg(), null);
            client.writeMultiple(batch, null, Lease.FOREVER);
            int added2 = member2.count(new Msg(), null) - before2;
            // The 10 batch entries are split between the members, so member 2 gains more than none
            // and fewer than all.
            assertTrue("member 2 got " + added2, added2 > 0 && added2 < 10);
            assertNotNull(client.read(new Msg("b3", null), null, 0));
            // With a limit of 100, the multiple read gathers all 39 + 10 = 49 entries from both
            // members.
            assertEquals(49, client.readMultiple(new Msg(), null, 100).length);

            // jini:// with the cluster schema gives the clustered proxy too; a local transaction through it
            // stays with the member (and partition) of its first operation, its commit and abort take effect
            IJSpace jiniClient = (IJSpace) SpaceFinder.find("jini://localhost/dyn90_container1" + ATTRS);
            assertTrue(jiniClient instanceof JSpaceClusteredProxy);
            // The transaction comes from the local transaction manager for jiniClient and gets a
            // 30000 ms lease.
            Transaction txn = TransactionFactory.create(LocalTransactionManager.getInstance(jiniClient), 30000).transaction;
            for (int i = 0; i < 6; i++)
                jiniClient.write(new Msg("x" + i, i), txn, Lease.FOREVER);
            // The take inside the same transaction finds "x3", which the transaction itself wrote.
            assertNotNull(jiniClient.take(new Msg("x3", null), txn, 0));
            txn.commit();
            // After the commit, 49 + 6 - 1 = 54 entries remain.
            assertEquals(54, client.count(new Msg(), null));
            txn = TransactionFactory.create(LocalTransactionManager.getInstance(jiniClient), 30000).transaction;
            jiniClient.write(new Msg("y", 0), txn, Lease.FOREVER);
            jiniClient.write(new Msg("y", 1), txn, Lease.FOREVER);
            txn.abort();
            // The abort discards both "y" writes, so the count stays at 54.
            assertEquals(54, client.count(new Msg(), null));
        }
        finally
        {
            SpaceTestSupport.shutdown(first);
            SpaceTestSupport.shutdown(second);
            destroy(lookupService);
        }
    }

    @Test
    public void aListenerOnTheClusteredProxyHearsTheWritesAndUpdatesOfBothMembers() throws Exception
    {
        Object lookupService = startLookupService();
        IJSpace first = null, second = null;
        try
        {
            String attrs = "/dyn91?cluster_schema=dynamic&total_members=4";
            first = (IJSpace) SpaceFinder.find("java://localhost/dyn91_container1" + attrs);
            second = (IJSpace) SpaceFinder.find("java://localhost/dyn91_container2" + attrs);
            // The wait ensures both members hold their partitions before the client proxy is made
            // and the listener registered.
            assertEquals(2, awaitHalf(mapOf("dyn91_container1", "dyn91"), "dyn91_container2:dyn91"));
            IJSpace client = (IJSpace) SpaceFinder.find("rmi://localhost:10098/dyn91_container1" + attrs);
            final LinkedBlockingQueue<EntryArrivedRemoteEvent> events = new LinkedBlockingQueue<EntryArrivedRemoteEvent>();
            // The listener asks for writes and updates of any Item, and casts each event to
            // EntryArrivedRemoteEvent.
            client.notify(new Item(), null, new RemoteEventListener()
            {
                public void notify(RemoteEvent e)
                {
                    events.add((EntryArrivedRemoteEvent) e);
                }
            }, Lease.FOREVER, null, NotifyModifiers.NOTIFY_WRITE | NotifyModifiers.NOTIFY_UPDATE);
            for (int i = 0; i < 8; i++)
                client.write(new Item("i" + i, i), null, Lease.FOREVER);
            int on2 = ((IJSpace) SpaceFinder.find("java://localhost/dyn91_container2/dyn91")).count(new Item(), null);
            assertTrue("member 2 holds " + on2, on2 > 0 && on2 < 8);
            for (int i = 0; i < 8; i++)
            {
                Item item = (Item) client.read(new Item("i" + i, null), null, 0);
                // Setting qty to 100 + i makes each update's event differ from the write event of
                // the same key.
                item.qty = 100 + i;
                client.update(item, null, Lease.FOREVER, 0);
            }
            Set<String> heard = new HashSet<String>();
            for (int i = 0; i < 16; i++)
            {
                EntryArrivedRemoteEvent e = events.poll(5, TimeUnit.SECONDS);
                assertNotNull("event " + i, e);
                Item item = (Item) e.getEntry();
                // Each event becomes type, key and qty; 8 writes and 8 updates make 16 distinct
                // strings, so a lost or repeated event leaves the set smaller than 16.
                heard.add(e.getNotifyType() + " " + item.key + " " + item.qty);
            }
            assertEquals(16, heard.size());

            // a waiting take is still answered by a write made after it started
            SpaceTestSupport.writeLater(client, new Msg("late", 0), 500);
            // The take waits up to 10 s, and the write made 500 ms later must still answer it.
            assertNotNull(client.take(new Msg("late", null), null, 10000));
        }
        finally
        {
            SpaceTestSupport.shutdown(first);
            SpaceTestSupport.shutdown(second);
            destroy(lookupService);
        }
    }

    /**
     * The timeout fails the test if it runs longer than 10 s.
     */
    @Test(timeout = 10000)
    public void aRemovedMemberLeavesEveryLogicItShares() throws Exception
    {
        // logic 0 on [A, A, A, B], logic 1 on A alone
        LogicSpaceMap map = new LogicSpaceMap(2, 4, "A");
        map.addPhysical("B");
        map.changeMapping("A", "B", 0, 3);
        // After A is removed, every slot of logic 0 must name B, including the three slots A held.
        map.removePhysical("A");
        for (int slot = 0; slot < 4; slot++)
            assertEquals("B", map.getPhysical(0, slot).getName());
    }

    @Test(timeout = 10000)
    public void aLockerKeepsServingAfterACallerIsInterruptedWhileWaiting() throws Exception
    {
        final Locker locker = new Locker();
        // As a daemon, the Locker thread does not keep the JVM running if shutDown is never
        // reached.
        locker.setDaemon(true);
        locker.start();
        // The test thread holds this fair lock, so the caller's lock request has to wait.
        final ReentrantLock lock = new ReentrantLock(true);
        lock.lock();
        Thread caller = new Thread()
        {
            public void run()
            {
                locker.lock(lock, true);
            }
        };
        caller.start();
        // The interrupt is sent only once the caller is queued on the lock, so it arrives while
        // the caller waits.
        while (!lock.hasQueuedThreads())
            Thread.sleep(10);
        caller.interrupt();
        // The unlock happens only once the caller reports the BLOCKED state.
        while (caller.getState() != Thread.State.BLOCKED)
            Thread.sleep(10);
        lock.unlock();
        // join waits until the caller's request has finished after the unlock.
        caller.join();
        // This second request, with false, must leave the lock unlocked, which shows the Locker
        // still answers after the interrupted call.
        locker.lock(lock, false);
        assertFalse(lock.isLocked());
        locker.shutDown();
    }
}
