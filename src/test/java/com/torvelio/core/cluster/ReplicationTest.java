package com.torvelio.core.cluster;

import static org.junit.Assert.*;

import com.torvelio.core.IJSpace;
import com.torvelio.core.SpaceTestSupport;
import com.torvelio.core.SpaceTestSupport.Item;
import com.torvelio.core.SpaceTestSupport.Msg;
import com.torvelio.core.client.SpaceFinder;
import net.jini.core.lease.Lease;
import org.junit.Test;

/**
 * Replication between two embedded member spaces of a replicated cluster (shipped cluster
 * schemas): a write on one member appears on the other.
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
        return (IJSpace) SpaceFinder.find("java://localhost/" + cluster + "_container" + id + "/" + cluster);
    }

    /** the count of the template on the space, waiting up to 10 s for it to reach the expected one */
    static int awaitCount(IJSpace space, net.jini.core.entry.Entry template, int expected) throws Exception
    {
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
            IJSpace source = plain(cluster, 1), target = plain(cluster, 2);
            source.write(new Msg("r1", 1), null, Lease.FOREVER);
            source.write(new Msg("r2", 2), null, Lease.FOREVER);
            assertEquals(2, awaitCount(target, new Msg(), 2));
            assertNotNull(target.read(new Msg("r2", null), null, 0));
            assertNotNull(source.take(new Msg("r1", null), null, 0));
            assertEquals(1, awaitCount(target, new Msg(), 1));

            Item item = new Item("k1", 1);
            source.write(item, null, Lease.FOREVER);
            Item written = (Item) source.read(new Item("k1", null), null, 0);
            written.qty = 5;
            source.update(written, null, Lease.FOREVER, 0);
            assertEquals(1, awaitCount(target, new Item("k1", 5), 1));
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
            Lease canceled = source.write(new Msg("l2", 2), null, Lease.FOREVER);
            assertEquals(1, awaitCount(target, new Msg(), 1));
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

    @Test
    public void partitionedMembersDoNotReplicate() throws Exception
    {
        IJSpace a = member("noRep90", "partitioned", 1);
        IJSpace b = member("noRep90", "partitioned", 2);
        try
        {
            plain("noRep90", 1).write(new Msg("n1", 1), null, Lease.FOREVER);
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
            SpaceTestSupport.shutdown(plain("recRep90", 2));
            plain("recRep90", 1).write(new Msg("b0", 0), null, Lease.FOREVER);

            // member 2 starts again empty and copies member 1's entries at start
            b = member("recRep90", "sync_replicated", 2);
            assertEquals(4, plain("recRep90", 2).count(new Msg(), null));
        }
        finally
        {
            SpaceTestSupport.shutdown(a);
            SpaceTestSupport.shutdown(b);
        }
    }
}
