/*
 * Exercises clustered spaces started inside one JVM. Each test brings up members through
 * SpaceFinder with cluster URL attributes and works through the proxy the finder returns. It
 * checks a member's own contents by finding it again by a plain URL with no cluster attributes.
 * Partitioned tests check that writes spread by hash while count, read and clear reach all
 * members. The primary-backup and notify tests go through a proxy looked up in the RMI registry on
 * port 10098, and two tests build their own cluster XML through broadcastClusterProperties. The
 * tests that start members shut them down in finally blocks.
 */
package com.torvelio.core.cluster;

import static org.junit.Assert.*;

import com.torvelio.core.IJSpace;
import com.torvelio.core.SpaceTestSupport;
import com.torvelio.core.SpaceTestSupport.Msg;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.RegExQuery;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.core.client.SpaceURLParser;
import com.torvelio.core.client.NotifyDelegator;
import com.torvelio.map.Command;
import java.io.File;
import java.io.FileWriter;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import org.junit.Test;

/**
 * Cluster jobs in one JVM: two embedded member spaces of a partitioned cluster (cluster XML made
 * from the shipped cluster schema), reached through the clustered proxy SpaceFinder hands for a
 * URL naming the cluster schema.
 */
public class ClusterTest
{
    private static String memberURL(String cluster, int id)
    {
        return "java://localhost/" + cluster + "_container" + id + "/" + cluster
                + "?cluster_schema=partitioned&total_members=2&id=" + id;
    }

    @Test
    public void clusterXmlGivesEachMemberItsPolicy() throws Exception
    {
        // Parses the member URL and builds the policy for container cx_container2 without starting
        // a space; the member name checked below is container:space, and total_members=2 yields a
        // member list of two.
        ClusterPolicy p = ClusterXML.createClusterPolicy(SpaceURLParser.parseURL(memberURL("cx", 2)), "cx_container2");
        assertEquals("cx", p.m_ClusterName);
        assertEquals("cx_container2:cx", p.m_ClusterGroupMember);
        assertEquals(2, p.m_AllClusterMemberList.size());
        assertNotNull(p.m_LoadBalancingPolicy);
    }

    @Test(expected = com.torvelio.core.CreateException.class)
    public void unknownClusterSchemaIsRefused() throws Exception
    {
        // A cluster_schema naming no known schema must make createClusterPolicy throw
        // CreateException, which is the outcome this test expects.
        ClusterXML.createClusterPolicy(SpaceURLParser.parseURL("java://localhost/cy_container1/cy?cluster_schema=nosuch&total_members=2"),
                "cy_container1");
    }

    @Test
    public void clusteredProxyBalancesBroadcastsAndFailsOver() throws Exception
    {
        // Both URLs carry cluster attributes, so each find returns a clustered proxy of clu90,
        // from member 1 and member 2 respectively.
        IJSpace a = (IJSpace) SpaceFinder.find(memberURL("clu90", 1));
        IJSpace b = (IJSpace) SpaceFinder.find(memberURL("clu90", 2));
        try
        {
            assertTrue(a instanceof JSpaceClusteredProxy);
            // Twenty writes through one proxy, each routed by hash to one of the two members.
            for (int i = 0; i < 20; i++)
                a.write(new Msg("m" + i, i), null, Lease.FOREVER);
            // hash spread: each member holds some, the broadcast count sums both
            IJSpace memberB = (IJSpace) SpaceFinder.find("java://localhost/clu90_container2/clu90");
            int onB = memberB.count(new Msg(), null);
            // Both bounds matter: 0 or 20 would mean the hash sent every entry to a single member.
            assertTrue("member 2 holds " + onB, onB > 0 && onB < 20);
            assertEquals(20, a.count(new Msg(), null));
            assertEquals(20, b.count(new Msg(), null));
            // m7 must be found through the proxy whichever member holds it.
            assertNotNull(a.read(new Msg("m7", null), null, 0));
            // broadcast clear reaches both members
            a.clear(new Msg(), null);
            assertEquals(0, memberB.count(new Msg(), null));
            assertEquals(0, a.count(new Msg(), null));
            for (int i = 0; i < 20; i++)
                a.write(new Msg("m" + i, i), null, Lease.FOREVER);
            // Writing the same twenty names again must put the same share on member 2, so this
            // assertion relies on routing depending only on the written values.
            assertEquals(onB, memberB.count(new Msg(), null));

            // member 2 stops: the proxy goes on with member 1
            SpaceTestSupport.shutdown(memberB); // (the shutdown call itself answers with an UnmarshalException)
            // With member 2 down, the broadcast count returns member 1's 20 - onB entries instead
            // of failing.
            assertEquals(20 - onB, a.count(new Msg(), null));
            // partitioned has no fail-over policy: writes hashed to member 2 fail, the others land on member 1
            int written = 0, failed = 0;
            // Names f0..f19 hash independently of m0..m19, so the split is only required to have
            // some writes succeed and some fail, not to match onB.
            for (int i = 0; i < 20; i++)
                try
                {
                    a.write(new Msg("f" + i, i), null, Lease.FOREVER);
                    written++;
                }
                catch (Exception e)
                {
                    failed++;
                }
            assertTrue(written + "/" + failed, written > 0 && failed > 0);
            // Only the successful writes landed, all on member 1, so the total is its earlier
            // share plus written; e.g. onB = 9 and written = 12 give 11 + 12 = 23.
            assertEquals(20 - onB + written, a.count(new Msg(), null));

            a.clear(new Msg(), null);
            assertEquals(0, a.count(new Msg(), null));
        }
        finally
        {
            // Shutting down through both proxies here stops the members even when an assertion
            // above fails.
            SpaceTestSupport.shutdown(a);
            SpaceTestSupport.shutdown(b);
        }
    }

    @Test
    public void clusteredReplaceByAnExtendedExternalEntryTemplate() throws Exception
    {
        IJSpace a = (IJSpace) SpaceFinder.find(memberURL("clu91", 1));
        IJSpace b = (IJSpace) SpaceFinder.find(memberURL("clu91", 2));
        try
        {
            a.write(new Msg("r", 1), null, Lease.FOREVER);
            // The template names Msg by class name, with values r and 1 under the field names name
            // and num in that order.
            ExternalEntry template = new ExternalEntry(Msg.class.getName(), new Object[]{"r", Integer.valueOf(1)},
                    new String[]{"name", "num"});
            template.setExtendedMatchCodes(new short[]{0, 0}); // both fields equal
            // The test requires replace to return a non-null result, and the count then shows
            // exactly one Msg r/2.
            assertNotNull(a.replace(template, new Msg("r", 2), null, Lease.FOREVER));
            assertEquals(1, a.count(new Msg("r", 2), null));
        }
        finally
        {
            SpaceTestSupport.shutdown(a);
            SpaceTestSupport.shutdown(b);
        }
    }

    @Test
    public void clusteredClearByRegExQueryClearsItsMatches() throws Exception
    {
        IJSpace a = (IJSpace) SpaceFinder.find(memberURL("clu92", 1));
        IJSpace b = (IJSpace) SpaceFinder.find(memberURL("clu92", 2));
        try
        {
            // Writes al0, be1, al2, be3, al4, be5: even i gets the prefix al and odd i gets be,
            // three of each.
            for (int i = 0; i < 6; i++)
                a.write(new Msg((i % 2 == 0 ? "al" : "be") + i, i), null, Lease.FOREVER);
            // The RegExQuery matches the name field against al.*; a count of 3 afterwards shows
            // the clear reached the entries on both members, leaving the three be entries.
            a.clear(new RegExQuery(new Msg(), new String[]{"name"}, new String[]{"al.*"}), null);
            assertEquals(3, a.count(new Msg(), null));
            assertNull(a.read(new Msg("al0", null), null, 0));
        }
        finally
        {
            SpaceTestSupport.shutdown(a);
            SpaceTestSupport.shutdown(b);
        }
    }

    @Test
    public void primaryFailsOverToItsBackup() throws Exception
    {
        // primary_backup with total_members=1,1 describes one primary and one backup; the backup
        // shares id=1, adds backup_id=1 and has its own container pb90_container1_1.
        String attrs = "/pb90?cluster_schema=primary_backup&total_members=1,1&id=1";
        IJSpace primary = (IJSpace) SpaceFinder.find("java://localhost/pb90_container1" + attrs);
        IJSpace backup = (IJSpace) SpaceFinder.find("java://localhost/pb90_container1_1" + attrs + "&backup_id=1");
        try
        {
            // the client's clustered proxy, got remotely: its members are reached over RMI/JERI stubs
            // (an embedded member proxy calls the space object itself, which gives no connection failure)
            IJSpace client = (IJSpace) SpaceFinder.find("rmi://localhost:10098/pb90_container1/pb90?cluster_schema=primary_backup");
            client.write(new Msg("p1", 1), null, Lease.FOREVER);
            // (the first packets may wait for the replicator to find the backup)
            assertEquals(1, ReplicationTest.awaitCount((IJSpace) SpaceFinder.find("java://localhost/pb90_container1_1/pb90"),
                    new Msg(), 1));

            // Only the primary is shut down, found by its plain URL; the client must then answer
            // from the backup, which holds p1 only through replication.
            SpaceTestSupport.shutdown((IJSpace) SpaceFinder.find("java://localhost/pb90_container1/pb90"));
            assertNotNull(client.read(new Msg("p1", null), null, 0));
            client.write(new Msg("p2", 2), null, Lease.FOREVER);
            // Both p1 and p2 are counted with the backup as the only live member.
            assertEquals(2, client.count(new Msg(), null));
        }
        finally
        {
            // The finally block shuts both members down by their original proxies, even if an
            // assertion failed earlier.
            SpaceTestSupport.shutdown(primary);
            SpaceTestSupport.shutdown(backup);
        }
    }

    @Test
    public void fourPartitions() throws Exception
    {
        // Four members of one partitioned cluster; each find starts member id with
        // total_members=4.
        IJSpace[] members = new IJSpace[4];
        try
        {
            for (int id = 1; id <= 4; id++)
                members[id - 1] = (IJSpace) SpaceFinder.find("java://localhost/four90_container" + id
                        + "/four90?cluster_schema=partitioned&total_members=4&id=" + id);
            // All forty writes go through member 1's proxy and are hash-routed across the four
            // members.
            for (int i = 0; i < 40; i++)
                members[0].write(new Msg("q" + i, i), null, Lease.FOREVER);
            int sum = 0;
            for (int id = 1; id <= 4; id++)
            {
                // Each member's own space must hold a nonzero share, and the shares must add up to
                // forty.
                int n = ((IJSpace) SpaceFinder.find("java://localhost/four90_container" + id + "/four90")).count(new Msg(), null);
                assertTrue("member " + id + " holds " + n, n > 0);
                sum += n;
            }
            assertEquals(40, sum);
            // Member 4's clustered proxy broadcasts the count and so sees all forty as well.
            assertEquals(40, members[3].count(new Msg(), null));
        }
        finally
        {
            for (IJSpace m : members)
                SpaceTestSupport.shutdown(m);
        }
    }

    /**
     * a partitioned cluster XML of members <name>_c1:<name> and <name>_c2:<name> whose notify broadcasts a
     * template with no routing value, and the space properties that name it
     */
    private static Properties broadcastClusterProperties(String name) throws Exception
    {
        // The temporary file is named after the cluster and deleted when the JVM exits.
        File xml = File.createTempFile(name, ".xml");
        xml.deleteOnExit();
        String members = "", urls = "";
        for (int i = 1; i <= 2; i++)
        {
            members += "<member><member-name>" + name + "_c" + i + ":" + name + "</member-name></member>";
            urls += "<member><member-name>" + name + "_c" + i + ":" + name + "</member-name><member-url>rmi://localhost:10098/"
                    + name + "_c" + i + "/" + name + "</member-url></member>";
        }
        FileWriter w = new FileWriter(xml);
        // hash-based balancing with broadcast-if-null-values is what sends a template whose
        // routing field is null, such as new Msg(), to every member.
        w.write("<cluster-config><cluster-name>" + name + "</cluster-name><cluster-members>" + urls + "</cluster-members><groups><group>"
                + "<group-name>g</group-name><group-members>" + members + "</group-members><load-bal-policy><default>"
                + "<policy-type>hash-based</policy-type><broadcast-condition>broadcast-if-null-values</broadcast-condition>"
                + "</default></load-bal-policy></group></groups></cluster-config>");
        w.close();
        Properties props = new Properties();
        // These two properties point SpaceFinder at the XML file instead of a shipped schema; the
        // same Properties object serves both members.
        props.setProperty("space-config.cluster.enabled", "true");
        props.setProperty("space-config.cluster.config-url", xml.getPath());
        return props;
    }

    @Test
    public void broadcastNotifyAsTheProxysFirstCallDeliversEvents() throws Exception
    {
        Properties props = broadcastClusterProperties("bn90");
        // The container names bn90_c1 and bn90_c2 in these URLs must match the member names
        // written into the XML.
        IJSpace a = (IJSpace) SpaceFinder.find("java://localhost/bn90_c1/bn90", props);
        IJSpace b = (IJSpace) SpaceFinder.find("java://localhost/bn90_c2/bn90", props);
        try
        {
            // a client's clustered proxy, fresh: the notify is its first call
            IJSpace client = (IJSpace) SpaceFinder.find("rmi://localhost:10098/bn90_c1/bn90?cluster_schema=partitioned");
            // Events arrive asynchronously, so they are collected in a blocking queue and polled
            // with a timeout.
            final LinkedBlockingQueue<RemoteEvent> events = new LinkedBlockingQueue<RemoteEvent>();
            // The template new Msg() has null fields, so the registration is broadcast to both
            // members.
            new NotifyDelegator(client, new Msg(), null, new RemoteEventListener()
            {
                public void notify(RemoteEvent e)
                {
                    events.add(e);
                }
            }, Lease.FOREVER, null, false);
            for (int i = 0; i < 10; i++)
                client.write(new Msg("e" + i, i), null, Lease.FOREVER);
            // Some writes landed on member 2, so the ten events awaited below must include ones
            // raised there, not only on member 1.
            assertTrue(((IJSpace) SpaceFinder.find("java://localhost/bn90_c2/bn90")).count(new Msg(), null) > 0);
            // One event per write, each awaited for up to 5 s.
            for (int i = 0; i < 10; i++)
                assertNotNull("event " + i, events.poll(5, TimeUnit.SECONDS));
        }
        finally
        {
            SpaceTestSupport.shutdown(a);
            SpaceTestSupport.shutdown(b);
        }
    }

    @Test
    public void cancelledCommandNotifyStopsEvents() throws Exception
    {
        Properties props = broadcastClusterProperties("cn90");
        IJSpace a = (IJSpace) SpaceFinder.find("java://localhost/cn90_c1/cn90", props);
        IJSpace b = (IJSpace) SpaceFinder.find("java://localhost/cn90_c2/cn90", props);
        try
        {
            IJSpace client = (IJSpace) SpaceFinder.find("rmi://localhost:10098/cn90_c1/cn90?cluster_schema=partitioned");
            final LinkedBlockingQueue<RemoteEvent> events = new LinkedBlockingQueue<RemoteEvent>();
            // Registers for Command entries and keeps the delegator so its lease can be cancelled
            // later.
            NotifyDelegator nd = new NotifyDelegator(client, new Command(), null, new RemoteEventListener()
            {
                public void notify(RemoteEvent e)
                {
                    events.add(e);
                }
            }, Lease.FOREVER, null, false);
            // A take command written through the client must raise the first event.
            client.write(Command.createTakeCommand("u1", "c1"), null, Lease.FOREVER);
            assertNotNull(events.poll(5, TimeUnit.SECONDS));
            // a cancelled registration gets no more events
            nd.getEventRegistration().getLease().cancel();
            client.write(Command.createTakeCommand("u2", "c1"), null, Lease.FOREVER);
            // Two seconds with no event shows the cancel reached whichever member received u2.
            assertNull(events.poll(2, TimeUnit.SECONDS));
        }
        finally
        {
            SpaceTestSupport.shutdown(a);
            SpaceTestSupport.shutdown(b);
        }
    }
}
