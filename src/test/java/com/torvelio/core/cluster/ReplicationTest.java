/*
 * Checks replication between member spaces started in one JVM, built either from shipped schemas
 * through member() or from a written cluster XML file through fromClusterXml(). Operations go to
 * member 1's own space via plain(), and awaitCount polls member 2's space until the expected count
 * appears or 10 s pass, giving asynchronous replication time to arrive. Other tests cover leases
 * reaching the peer, a mirror feeding MirrorStore, an output filter, sync-rec-ack mode, pausing a
 * channel through the admin, joining a group at run time, recovery of a restarted member, and that
 * a partitioned schema replicates nothing. Each test shuts its members down in a finally block.
 */
package com.torvelio.core.cluster;

import static org.junit.Assert.*;

import com.torvelio.core.IJSpace;
import com.torvelio.core.JSpaceImpl;
import com.torvelio.core.SpaceTestSupport;
import com.torvelio.core.SpaceTestSupport.Item;
import com.torvelio.core.SpaceTestSupport.Msg;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.core.client.AbstractDirectSpaceProxy;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.core.client.SpaceURLParser;
import com.mileren.annotation.pojo.SpaceId;
import com.torvelio.javax.cache.CacheBulk;
import com.torvelio.javax.cache.CacheLoader;
import com.torvelio.support.SpaceEngine;
import java.io.File;
import java.io.FileWriter;
import java.rmi.MarshalledObject;
import java.util.*;
import net.jini.core.lease.Lease;
import org.junit.Test;

/**
 * Replication between two embedded member spaces of a replicated cluster (shipped cluster
 * schemas, or a cluster XML file): a write on one member appears on the other; leases, the
 * mirror service, replication filters, one-way mode and the replication admin.
 */
public class ReplicationTest
{
    private static IJSpace member(String cluster, String schema, int id) throws Exception
    {
        return (IJSpace) SpaceFinder.find("java://localhost/" + cluster + "_container" + id + "/" + cluster
                + "?cluster_schema=" + schema + "&total_members=2&id=" + id);
    }

    /** the member space itself (no clustered proxy) */
    private static IJSpace plain(String cluster, int id) throws Exception
    {
        // Without cluster attributes the URL reaches an already started member by container and
        // space name.
        return (IJSpace) SpaceFinder.find("java://localhost/" + cluster + "_container" + id + "/" + cluster);
    }

    /** the count of the template on the space, waiting up to 10 s for it to reach the expected one */
    static int awaitCount(IJSpace space, net.jini.core.entry.Entry template, int expected) throws Exception
    {
        // Polls every 100 ms and stops as soon as the count equals expected; otherwise after 10 s
        // it returns the last count seen, so the caller's assertEquals reports the actual value.
        int n = 0;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100))
            if ((n = space.count(template, null)) == expected)
                break;
        return n;
    }

    private void replicates(String cluster, String schema) throws Exception
    {
        IJSpace a = member(cluster, schema, 1);
        IJSpace b = member(cluster, schema, 2);
        try
        {
            // source and target are the member spaces themselves, so entries written here reach
            // member 2 only through replication.
            IJSpace source = plain(cluster, 1), target = plain(cluster, 2);
            source.write(new Msg("r1", 1), null, Lease.FOREVER);
            source.write(new Msg("r2", 2), null, Lease.FOREVER);
            assertEquals(2, awaitCount(target, new Msg(), 2));
            assertNotNull(target.read(new Msg("r2", null), null, 0));
            // The take on member 1 must replicate as a removal, leaving one entry on member 2.
            assertNotNull(source.take(new Msg("r1", null), null, 0));
            assertEquals(1, awaitCount(target, new Msg(), 1));

            // The Item is written, read back, changed from qty 1 to 5 and updated; the template
            // Item k1/5 counts 1 on the peer only after the update arrives.
            Item item = new Item("k1", 1);
            source.write(item, null, Lease.FOREVER);
            Item written = (Item) source.read(new Item("k1", null), null, 0);
            written.qty = 5;
            source.update(written, null, Lease.FOREVER, 0);
            assertEquals(1, awaitCount(target, new Item("k1", 5), 1));
            // the classes the peer learnt from the replication are listed once each, with their counts
            SpaceRuntimeInfo info = ((IRemoteJSpaceAdmin) target.getAdmin()).getRuntimeInfo();
            // Expected in the order the classes were first written, Msg then Item, with one of
            // each remaining (r2 and k1).
            assertEquals(Arrays.asList(Msg.class.getName(), Item.class.getName()), info.m_ClassNames);
            assertEquals(Arrays.asList(1, 1), info.m_NumOFEntries);
        }
        finally
        {
            SpaceTestSupport.shutdown(a);
            SpaceTestSupport.shutdown(b);
        }
    }

    @Test
    public void syncReplication() throws Exception
    {
        // Runs the shared steps of replicates() through the sync_replicated schema;
        // asyncReplication below does the same through async_replicated.
        replicates("syncRep90", "sync_replicated");
    }

    @Test
    public void asyncReplication() throws Exception
    {
        replicates("asyncRep90", "async_replicated");
    }

    @Test
    public void leaseRenewCancelAndExpiryReachThePeer() throws Exception
    {
        IJSpace a = member("leaseRep90", "sync_replicated", 1);
        IJSpace b = member("leaseRep90", "sync_replicated", 2);
        try
        {
            IJSpace source = plain("leaseRep90", 1), target = plain("leaseRep90", 2);
            // Each write's lease is kept so it can be cancelled or renewed after the peer has the
            // entry.
            Lease canceled = source.write(new Msg("l2", 2), null, Lease.FOREVER);
            assertEquals(1, awaitCount(target, new Msg(), 1));
            // l1 and l3 get 1500 ms leases; only l1's lease is renewed to FOREVER below.
            Lease renewed = source.write(new Msg("l1", 1), null, 1500);
            source.write(new Msg("l3", 3), null, 1500);
            assertEquals(3, awaitCount(target, new Msg(), 3));
            renewed.renew(Lease.FOREVER);
            canceled.cancel();
            // there too: l2 cancelled, l3 expired with its replicated lease, l1 renewed
            assertEquals(1, awaitCount(target, new Msg(), 1));
            assertNotNull(target.read(new Msg("l1", null), null, 0));
        }
        finally
        {
            SpaceTestSupport.shutdown(a);
            SpaceTestSupport.shutdown(b);
        }
    }

    /** the mirror's data source: records the bulks the mirror hands on */
    public static class MirrorStore implements CacheBulk, CacheLoader
    {
        /**
         * store is called by the mirror while the test polls the list, so the list is
         * synchronized; being static, it is never cleared between tests.
         */
        static final List<BulkEntry> stored = Collections.synchronizedList(new ArrayList<BulkEntry>());
        public void store(List<BulkEntry> entries) { stored.addAll(entries); }
        /**
         * load returns null and loadAll an empty map, so this store hands no entries back to the
         * mirror.
         */
        public Object load(Object key) { return null; }
        public Map loadAll(Collection keys) { return new HashMap(); }
    }

    /** a class a space over a data source takes: its id is the entry's UID */
    public static class Account
    {
        private String id;
        public Account() {}
        Account(String id) { this.id = id; }
        /**
         * autoGenerate = false makes the id set by the constructor the entry's id, so new
         * Account("a1") used as a template finds that entry.
         */
        @SpaceId(autoGenerate = false) public String getId() { return id; }
        public void setId(String id) { this.id = id; }
    }

    /**
     * the two members c_1:c and c_2:c (reached through the RMI registry) of a cluster XML file with
     * the replication mode, the cluster-level XML <code>extra</code> and member 1's <code>member1</code>
     */
    private static IJSpace[] fromClusterXml(String c, String mode, String extra, String member1) throws Exception
    {
        File xml = File.createTempFile(c, ".xml");
        xml.deleteOnExit();
        String members = "", urls = "";
        for (int i = 1; i <= 2; i++)
        {
            // member1 goes only inside member 1's group entry, e.g. its repl-filters; member 2
            // gets nothing extra.
            members += "<member><member-name>" + c + "_c" + i + ":" + c + "</member-name>" + (i == 1 ? member1 : "") + "</member>";
            urls += "<member><member-name>" + c + "_c" + i + ":" + c + "</member-name><member-url>rmi://localhost:10098/"
                    + c + "_c" + i + "/" + c + "</member-url></member>";
        }
        FileWriter w = new FileWriter(xml);
        // extra is placed right after cluster-name, e.g. a mirror-service block, and mode fills
        // replication-mode.
        w.write("<cluster-config><cluster-name>" + c + "</cluster-name>" + extra + "<cluster-members>" + urls
                + "</cluster-members><groups><group><group-name>g</group-name><group-members>" + members
                + "</group-members><repl-policy><replication-mode>" + mode + "</replication-mode></repl-policy></group></groups></cluster-config>");
        w.close();
        Properties props = new Properties();
        props.setProperty("space-config.cluster.enabled", "true");
        props.setProperty("space-config.cluster.config-url", xml.getPath());
        // Returns member 1 then member 2, each found with the same properties naming the file.
        return new IJSpace[]{(IJSpace) SpaceFinder.find("java://localhost/" + c + "_c1/" + c, props),
                (IJSpace) SpaceFinder.find("java://localhost/" + c + "_c2/" + c, props)};
    }

    @Test
    public void mirrorReceivesTheReplicatedBulks() throws Exception
    {
        Properties props = new Properties();
        props.setProperty("space-config.persistent.CacheLoaderClass", MirrorStore.class.getName());
        // schema=mirror starts the mirror space mirRep90_m/mirror with MirrorStore as its data
        // source; the cluster XML names it by its RMI URL.
        IJSpace mirror = (IJSpace) SpaceFinder.find("java://localhost/mirRep90_m/mirror?schema=mirror", props);
        IJSpace[] m = fromClusterXml("mirRep90", "sync", "<mirror-service><enabled>true</enabled><url>"
                + "rmi://localhost:10098/mirRep90_m/mirror</url><interval-millis>200</interval-millis></mirror-service>", "");
        try
        {
            // (the mirror is reached over RMI: after the first bulk the packets carry no class data)
            m[0].write(new Account("a1"), null, Lease.FOREVER);
            // A full second, well over the 200 ms interval, lets a bulk holding a1 go out before
            // the later operations.
            Thread.sleep(1000);
            m[0].write(new Account("a2"), null, Lease.FOREVER);
            m[0].update(new Account("a2"), null, Lease.FOREVER, 0);
            assertNotNull(m[0].take(new Account("a1"), null, 0));
            List<CacheBulk.BulkEntry> got = MirrorStore.stored;
            // Waits up to 10 s until at least two entries have arrived and the last one is an
            // ERASE, the take of a1.
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                    && (got.size() < 2 || got.get(got.size() - 1).getOperation() != CacheBulk.ERASE); )
                Thread.sleep(100);
            // the mirror hands on the writes, the update and then the take
            assertTrue(got.size() >= 4);
            // The first recorded entry must be a STORE and the last an ERASE.
            assertEquals(CacheBulk.STORE, got.get(0).getOperation());
            assertEquals(CacheBulk.ERASE, got.get(got.size() - 1).getOperation());
        }
        finally
        {
            SpaceTestSupport.shutdown(m[0]);
            SpaceTestSupport.shutdown(m[1]);
            SpaceTestSupport.shutdown(mirror);
        }
    }

    /** an output filter: discards the writes of Msg "skip" */
    public static class SkipFilter implements IReplicationFilter
    {
        public void init(IJSpace space, String paramUrl, ReplicationPolicy policy) {}
        /**
         * Discards only entries with opcode 0 whose name field is skip, so keep still replicates.
         */
        public void process(int direction, IReplicationFilterEntry entry, String remoteSpaceMemberName)
        {
            if (entry.getOpCode() == 0 && "skip".equals(entry.getFieldValue("name")))
                entry.discard();
        }
        public void close() {}
    }

    @Test
    public void outputFilterDiscardsWhatItFilters() throws Exception
    {
        // The filter class goes inside member 1's group entry as its output filter.
        IJSpace[] m = fromClusterXml("filRep90", "sync", "", "<repl-filters><output-filter-className>"
                + SkipFilter.class.getName() + "</output-filter-className></repl-filters>");
        try
        {
            m[0].write(new Msg("skip", 1), null, Lease.FOREVER);
            m[0].write(new Msg("keep", 2), null, Lease.FOREVER);
            // The read waits up to 10 s for keep; once keep is there, a count of 1 shows that
            // skip, written earlier, never arrived.
            assertNotNull(m[1].read(new Msg("keep", null), null, 10000));
            assertEquals(1, m[1].count(new Msg(), null));
        }
        finally
        {
            SpaceTestSupport.shutdown(m[0]);
            SpaceTestSupport.shutdown(m[1]);
        }
    }

    @Test
    public void oneWayReplication() throws Exception
    {
        // sync-rec-ack mode; only replication from member 1 to member 2 is checked.
        IJSpace[] m = fromClusterXml("oneRep90", "sync-rec-ack", "", "");
        try
        {
            m[0].write(new Msg("o1", 1), null, Lease.FOREVER);
            assertNotNull(m[1].read(new Msg("o1", null), null, 10000));
        }
        finally
        {
            SpaceTestSupport.shutdown(m[0]);
            SpaceTestSupport.shutdown(m[1]);
        }
    }

    @Test
    public void adminPausesAndResumesAChannel() throws Exception
    {
        IJSpace a = member("admRep90", "async_replicated", 1);
        IJSpace b = member("admRep90", "async_replicated", 2);
        try
        {
            IJSpace source = plain("admRep90", 1), target = plain("admRep90", 2);
            // Member 1's admin reports its channels: status[0] holds the peer names and status[1]
            // their states at the same index.
            IRemoteJSpaceAdmin admin = (IRemoteJSpaceAdmin) source.getAdmin();
            String peer = "admRep90_container2:admRep90";
            source.write(new Msg("p1", 1), null, Lease.FOREVER);
            assertEquals(1, awaitCount(target, new Msg(), 1));
            Object[] status = admin.getReplicationStatus();
            assertEquals(peer, ((String[]) status[0])[0]);
            assertEquals(0, ((int[]) status[1])[0]); // connected

            admin.changeReplicationState(peer, true); // inactivate
            // The channel's state must read 2 right after inactivation.
            assertEquals(2, ((int[]) admin.getReplicationStatus()[1])[0]);
            source.write(new Msg("p2", 2), null, Lease.FOREVER);
            Thread.sleep(3500); // one replication interval
            // p2 must be held back while the channel is inactive.
            assertEquals(1, target.count(new Msg(), null));
            // Re-activating the channel must send the held p2, bringing the peer's count to 2.
            admin.changeReplicationState(peer, false);
            assertEquals(2, awaitCount(target, new Msg(), 2));
        }
        finally
        {
            SpaceTestSupport.shutdown(a);
            SpaceTestSupport.shutdown(b);
        }
    }

    /** a member joining at run time with group-wide sync-on-commit becomes a sync-on-commit target */
    @Test
    public void aMemberJoiningWithSyncOnCommitMakesCommitsWaitForIt() throws Exception
    {
        IJSpace a = member("socRep90", "async_replicated", 1);
        IJSpace b = member("socRep90", "async_replicated", 2);
        try
        {
            // Reaches the engine through member 1's direct proxy and its JSpaceImpl;
            // sync-on-commit must start off for async_replicated.
            SpaceEngine engine = ((JSpaceImpl) ((AbstractDirectSpaceProxy) plain("socRep90", 1)).getRemoteJSpace()).engine;
            assertFalse(engine.replicator.isSyncOnCommit());
            // The MarshalledObject round trip yields a deserialized copy of the policy, so the
            // changes below leave the engine's own policy object untouched.
            ReplicationPolicy policy = (ReplicationPolicy) new MarshalledObject(engine.clusterPolicy.m_ReplicationPolicy).get();
            policy.m_SyncOnCommit = true;
            // The joining member socRep90_container3 is added to the copy by both name and URL.
            policy.m_ReplicationGroupMembersNames.add("socRep90_container3:socRep90");
            policy.m_ReplicationGroupMembersURLs.add(SpaceURLParser.parseURL("java://localhost/socRep90_container3/socRep90"));
            // Joining with m_SyncOnCommit set must switch the replicator to sync-on-commit.
            engine.joinReplicationGroup("socRep90_container3:socRep90", policy);
            assertTrue("commits do not wait for the joined sync-on-commit member", engine.replicator.isSyncOnCommit());
        }
        finally
        {
            SpaceTestSupport.shutdown(a);
            SpaceTestSupport.shutdown(b);
        }
    }

    @Test
    public void partitionedMembersDoNotReplicate() throws Exception
    {
        IJSpace a = member("noRep90", "partitioned", 1);
        IJSpace b = member("noRep90", "partitioned", 2);
        try
        {
            plain("noRep90", 1).write(new Msg("n1", 1), null, Lease.FOREVER);
            // The pause gives any replication time to happen; with partitioned members the entry
            // must stay on member 1 only.
            Thread.sleep(500);
            assertEquals(1, plain("noRep90", 1).count(new Msg(), null));
            assertEquals(0, plain("noRep90", 2).count(new Msg(), null));
        }
        finally
        {
            SpaceTestSupport.shutdown(a);
            SpaceTestSupport.shutdown(b);
        }
    }

    @Test
    public void restartedMemberRecoversFromItsPeer() throws Exception
    {
        IJSpace a = member("recRep90", "sync_replicated", 1);
        IJSpace b = member("recRep90", "sync_replicated", 2);
        try
        {
            for (int i = 0; i < 3; i++)
                plain("recRep90", 1).write(new Msg("a" + i, i), null, Lease.FOREVER);
            assertEquals(3, awaitCount(plain("recRep90", 2), new Msg(), 3));
            // Member 2 is shut down, and b0 is then written while it is down.
            SpaceTestSupport.shutdown(plain("recRep90", 2));
            plain("recRep90", 1).write(new Msg("b0", 0), null, Lease.FOREVER);

            // member 2 starts again empty and copies member 1's entries at start
            b = member("recRep90", "sync_replicated", 2);
            // Four entries: the three replicated earlier plus b0, with no waiting, so the copy
            // must be complete by the time member() returns.
            assertEquals(4, plain("recRep90", 2).count(new Msg(), null));
        }
        finally
        {
            SpaceTestSupport.shutdown(a);
            // b now refers to the restarted member, so this shuts down that one.
            SpaceTestSupport.shutdown(b);
        }
    }
}
