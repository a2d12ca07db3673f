package com.torvelio.core.cluster;

import static org.junit.Assert.*;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.SpaceTestSupport;
import com.torvelio.core.SpaceTestSupport.Item;
import com.torvelio.core.SpaceTestSupport.Msg;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.client.SpaceFinder;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import net.jini.core.lease.Lease;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Cluster members in JVMs of their own, each started with the README's java:// URL; this JVM is
 * the client (and keeps the RMI registry, as the README's start does).
 */
public class SeparateJvmClusterTest
{
    /** a member JVM: finds its URL, says UP, and ends when its standard input closes */
    public static class Member
    {
        /**
         * The end thread exits the whole JVM once standard input reaches end of stream, so a
         * member stops when the parent's side of its pipe closes. UP is printed only after find
         * has returned, which is what up() waits for.
         */
        public static void main(String[] args) throws Exception
        {
            Thread end = new Thread(() -> {
                try { while (System.in.read() != -1); } catch (Exception e) { }
                System.exit(0);
            });
            // Daemon, so this thread alone never keeps the JVM running; System.exit is its only
            // way to end the process.
            end.setDaemon(true);
            end.start();
            SpaceFinder.find(args[0]);
            System.out.println("UP");
            System.out.flush();
            // Holds the main thread until the end thread calls System.exit.
            end.join();
        }
    }

    @BeforeClass
    public static void registryInThisJvm() throws Exception
    {
        // Runs once before any test, so the registry exists before the first member JVM starts and
        // registers in it.
        SpaceTestSupport.embedded("sjvmHost");
    }

    private static String url(String cluster, String schema, int id)
    {
        return "java://localhost/" + cluster + "_container" + id + "/" + cluster + "?cluster_schema=" + schema
                + "&total_members=2&id=" + id;
    }

    private static Process start(String url) throws Exception
    {
        return up(launch(url));
    }

    private static Process launch(String url) throws Exception
    {
        List<String> cmd = new ArrayList<String>();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        // Only options beginning with -- or -D are copied, so system properties and module flags
        // reach the child, but -X options and -javaagent do not.
        for (String a : ManagementFactory.getRuntimeMXBean().getInputArguments())
            if (a.startsWith("--") || a.startsWith("-D"))
                cmd.add(a);
        cmd.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), Member.class.getName(), url));
        // Standard error is merged into standard output, so the single reader in up() sees all of
        // the child's output.
        return new ProcessBuilder(cmd).redirectErrorStream(true).start();
    }

    /** waits for the member to say UP */
    private static Process up(Process p) throws Exception
    {
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        // Stops at UP or at end of stream. A child that dies before UP ends the loop with null,
        // and the isAlive check below then fails.
        for (String line; (line = out.readLine()) != null && !line.equals("UP"); )
            ;
        // the member's log goes on being read, so that it never blocks on a full pipe
        Thread drain = new Thread(() -> { try { while (out.readLine() != null); } catch (Exception e) { } });
        drain.setDaemon(true);
        drain.start();
        // Checked after UP has been seen, so a member that printed UP and then exited still fails
        // here.
        assertTrue("a member did not start", p.isAlive());
        return p;
    }

    private static IJSpace rmi(String cluster, int id, String attrs) throws Exception
    {
        return (IJSpace) SpaceFinder.find("rmi://localhost:10098/" + cluster + "_container" + id + "/" + cluster + attrs);
    }

    private static void stop(Process... members)
    {
        // Null entries are skipped because m2b stays null when the restart was never reached.
        // Processes are killed without waiting for them to exit.
        for (Process p : members)
            if (p != null)
                p.destroyForcibly();
    }

    @Test(timeout = 60000)
    public void syncMembersReplicateRecoverAndKeepTheirBindings() throws Exception
    {
        // started together: each looks the other up while it starts
        Process m1 = launch(url("sjr90", "sync_replicated", 1)), m2 = launch(url("sjr90", "sync_replicated", 2)), m2b = null;
        try
        {
            // Waiting only after both launches lets each member find its peer. Calling start on m1
            // first would wait for UP from a member still looking for m2.
            up(m1);
            up(m2);
            IJSpace one = rmi("sjr90", 1, ""), two = rmi("sjr90", 2, "");
            one.write(new Msg("a", 1), null, Lease.FOREVER);
            one.write(new Msg("b", 2), null, Lease.FOREVER);
            // Removes a, so member 2 should end with the single Msg b and the Item k at its
            // updated qty 5.
            assertNotNull(one.take(new Msg("a", null), null, 0));
            one.write(new Item("k", 1), null, Lease.FOREVER);
            Item k = (Item) one.read(new Item("k", null), null, 0);
            k.qty = 5;
            one.update(k, null, Lease.FOREVER, 0);
            assertEquals(1, ReplicationTest.awaitCount(two, new Msg("b", null), 1));
            assertEquals(1, two.count(new Msg(), null));
            assertEquals(1, ReplicationTest.awaitCount(two, new Item("k", 5), 1));
            // the replicated classes stand once in member 2's type table, as in member 1's
            List<String> classes = ((IRemoteJSpaceAdmin) two.getAdmin()).getRuntimeInfo().m_ClassNames;
            // A frequency of 1 shows that replicating the write and then the update of the same
            // class did not register the class twice.
            assertEquals(classes.toString(), 1, Collections.frequency(classes, Msg.class.getName()));
            assertEquals(classes.toString(), 1, Collections.frequency(classes, Item.class.getName()));
            two.write(new Msg("c", 3), null, Lease.FOREVER);
            // Replication runs from member 2 back to member 1 as well.
            assertEquals(1, ReplicationTest.awaitCount(one, new Msg("c", null), 1));
            // each container in the registry is its member's own (no peer rebound an empty one)
            IJSpaceContainer c1 = (IJSpaceContainer) SpaceFinder.find("rmi://localhost:10098/sjr90_container1");
            // Member 1's own space holds b and c, that is 2 Msgs, which shows the container bound
            // under its name is its own.
            assertEquals(2, c1.getSpace("sjr90", false).count(new Msg(), null));

            // member 2 dies; what is written meanwhile reaches it when it starts again
            stop(m2);
            one.write(new Msg("d", 4), null, Lease.FOREVER);
            // start is enough here because m1 is already up when the new member 2 looks it up.
            // Member 2 must then hold b, c and d, that is 3.
            m2b = start(url("sjr90", "sync_replicated", 2));
            assertEquals(3, rmi("sjr90", 2, "").count(new Msg(), null));
        }
        finally
        {
            stop(m1, m2, m2b);
        }
    }

    @Test
    public void partitionedMembersSpreadCountAndClear() throws Exception
    {
        Process m1 = start(url("sjp90", "partitioned", 1)), m2 = start(url("sjp90", "partitioned", 2));
        try
        {
            IJSpace cluster = rmi("sjp90", 1, "?cluster_schema=partitioned");
            for (int i = 0; i < 20; i++)
                cluster.write(new Msg("m" + i, i), null, Lease.FOREVER);
            int onTwo = rmi("sjp90", 2, "").count(new Msg(), null);
            // Twenty writes through the cluster proxy must be spread out, so member 2 holds some
            // but not all of them: strictly between 0 and 20.
            assertTrue("member 2 holds " + onTwo, onTwo > 0 && onTwo < 20);
            assertEquals(20, cluster.count(new Msg(), null));
            cluster.clear(new Msg(), null);
            // The clear goes through the cluster proxy, so the counts of the two members are added
            // to show that both were emptied.
            assertEquals(0, rmi("sjp90", 1, "").count(new Msg(), null) + rmi("sjp90", 2, "").count(new Msg(), null));
        }
        finally
        {
            stop(m1, m2);
        }
    }

    @Test
    public void theClusteredProxyGoesOnWithTheBackupWhenThePrimaryJvmDies() throws Exception
    {
        String attrs = "/sjb90?cluster_schema=primary_backup&total_members=1,1&id=1";
        Process primary = start("java://localhost/sjb90_container1" + attrs);
        // The backup uses the same space attributes under container sjb90_container1_1, plus
        // backup_id=1.
        Process backup = start("java://localhost/sjb90_container1_1" + attrs + "&backup_id=1");
        try
        {
            IJSpace cluster = rmi("sjb90", 1, "?cluster_schema=primary_backup");
            cluster.write(new Msg("p1", 1), null, Lease.FOREVER);
            // Waits until the backup holds p1 before killing the primary. Otherwise the read after
            // the kill could find nothing.
            assertEquals(1, ReplicationTest.awaitCount((IJSpace) SpaceFinder.find("rmi://localhost:10098/sjb90_container1_1/sjb90"),
                    new Msg(), 1));
            // waitFor makes sure the primary is gone before the proxy that was looked up earlier
            // is used again.
            primary.destroyForcibly().waitFor();
            assertNotNull(cluster.read(new Msg("p1", null), null, 0));
            cluster.write(new Msg("p2", 2), null, Lease.FOREVER);
            // The count of 2 is p1 plus p2, both served by the backup through the same proxy.
            assertEquals(2, cluster.count(new Msg(), null));
        }
        finally
        {
            stop(primary, backup);
        }
    }

    @Test
    public void aLocalCacheKeepsOffTheServersContainer() throws Exception
    {
        IJSpace server = SpaceTestSupport.embedded("lcBind90");
        // A proxy with useLocalCache for a space embedded in this JVM. It is used only for the
        // write below.
        IJSpace cache = (IJSpace) SpaceFinder.find("rmi://localhost:10098/lcBind90_container/lcBind90?useLocalCache");
        cache.write(new Msg("x", 1), null, Lease.FOREVER);
        IJSpaceContainer bound = (IJSpaceContainer) SpaceFinder.find("rmi://localhost:10098/lcBind90_container");
        // After a write through the cache, the server's container still lists only its own space,
        // and the server counts the entry.
        assertEquals(Arrays.asList("lcBind90"), Arrays.asList(bound.getSpaceNames()));
        assertEquals(1, server.count(new Msg(), null));
    }
}
