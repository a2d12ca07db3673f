package com.torvelio.core.cluster;

import static org.junit.Assert.*;

import com.torvelio.core.IJSpace;
import com.torvelio.core.SpaceTestSupport;
import com.torvelio.core.SpaceTestSupport.Msg;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.core.client.SpaceURLParser;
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
        ClusterPolicy p = ClusterXML.createClusterPolicy(SpaceURLParser.parseURL(memberURL("cx", 2)), "cx_container2");
        assertEquals("cx", p.m_ClusterName);
        assertEquals("cx_container2:cx", p.m_ClusterGroupMember);
        assertEquals(2, p.m_AllClusterMemberList.size());
        assertNotNull(p.m_LoadBalancingPolicy);
    }

    @Test(expected = com.torvelio.core.CreateException.class)
    public void unknownClusterSchemaIsRefused() throws Exception
    {
        ClusterXML.createClusterPolicy(SpaceURLParser.parseURL("java://localhost/cy_container1/cy?cluster_schema=nosuch&total_members=2"),
                "cy_container1");
    }

    @Test
    public void clusteredProxyBalancesBroadcastsAndFailsOver() throws Exception
    {
        SpaceTestSupport.embedded("clusterSeed_h90").getContainer().shutdown(); // com.gs.home as the other tests
        IJSpace a = (IJSpace) SpaceFinder.find(memberURL("clu90", 1));
        IJSpace b = (IJSpace) SpaceFinder.find(memberURL("clu90", 2));
        try
        {
            assertTrue(a instanceof JSpaceClusteredProxy);
            for (int i = 0; i < 20; i++)
                a.write(new Msg("m" + i, i), null, Lease.FOREVER);
            // hash spread: each member holds some, the broadcast count sums both
            IJSpace memberB = (IJSpace) SpaceFinder.find("java://localhost/clu90_container2/clu90");
            int onB = memberB.count(new Msg(), null);
            assertTrue("member 2 holds " + onB, onB > 0 && onB < 20);
            assertEquals(20, a.count(new Msg(), null));
            assertEquals(20, b.count(new Msg(), null));
            assertNotNull(a.read(new Msg("m7", null), null, 0));

            // member 2 stops: the proxy goes on with member 1
            memberB.getContainer().shutdown();
            assertEquals(20 - onB, a.count(new Msg(), null));

            a.clear(new Msg(), null);
            assertEquals(0, a.count(new Msg(), null));
        }
        finally
        {
            SpaceTestSupport.shutdown(a);
            SpaceTestSupport.shutdown(b);
        }
    }
}
