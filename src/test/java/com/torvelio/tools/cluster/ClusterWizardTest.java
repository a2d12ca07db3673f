package com.torvelio.tools.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

import com.torvelio.core.CreateException;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.ClusterXML;
import com.torvelio.kernel.ResourceLoader;

/** The cluster topologies the wizard offers give a cluster XML that ClusterXML turns into a policy; the wizard's steps. */
public class ClusterWizardTest {

    @Test
    public void aTopologyGivesTheClusterXmlOfItsMembersAndGroups() throws Exception {
        List<String> schemas = Arrays.asList(ResourceLoader.getClusterSchemas());
        assertTrue(String.valueOf(schemas), schemas.containsAll(
                Arrays.asList("sync_replicated", "async_replicated", "partitioned", "primary_backup")));

        ClusterXML replicated = new ClusterXML(2, 1, "sync_replicated", "wiz", null, "DefaultConfig", null);
        assertEquals("cluster-config", replicated.getXMLRootDocument().getDocumentElement().getNodeName());
        ClusterPolicy policy = replicated.createClusterPolicy("wiz_container1:wiz");
        assertEquals("wiz", policy.m_ClusterName);
        assertEquals(Arrays.asList("wiz_container1:wiz", "wiz_container1_1:wiz", "wiz_container2:wiz",
                "wiz_container2_1:wiz"), policy.m_AllClusterMemberList);
        assertEquals("sync", policy.m_ReplicationPolicy.m_ReplicationMode);
        assertEquals("DefaultConfig", policy.m_DCacheConfigName);

        ClusterPolicy partitioned = new ClusterXML(3, 1, "partitioned", "part", null, "DefaultConfig", null)
                .createClusterPolicy("part_container2:part");
        assertEquals(3, partitioned.m_AllClusterMemberList.size());
        assertEquals("hash-based", partitioned.m_LoadBalancingPolicy.m_WriteOperationsPolicy.m_PolicyType);
        assertEquals(null, partitioned.m_ReplicationPolicy);
    }

    @Test
    public void anUnknownTopologyIsRefused() throws Exception {
        try {
            new ClusterXML(2, 0, "no_such_topology", "wiz", null, "DefaultConfig", null);
            fail("a topology without its cluster schema");
        } catch (CreateException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("no_such_topology-cluster-schema.xml"));
        }
    }

    /** Needs a display (Xvfb): the wizard's first step takes a name and topology, Next lists the generated members. */
    @Test
    public void theWizardGeneratesTheMembersOfTheTopology() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        final NewCluster[] wizard = new NewCluster[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                wizard[0] = new NewCluster(null);
                wizard[0].reset();
            }
        });
        new Thread() {
            public void run() {
                wizard[0].showClusterDialog(true);
            }
        }.start();
        final JButton[] next = new JButton[1];
        for (int i = 0; i < 50 && next[0] == null; i++) {
            Thread.sleep(200);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    if (wizard[0].isShowing())
                        next[0] = findButton(wizard[0].getContentPane(), "Next >");
                }
            });
        }
        assertNotNull("the wizard shows its Next button", next[0]);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // the first step: name, topology, one primary with two backups
                wizard[0].topologiesPanel.txtfClusterName.setText("wizTest");
                wizard[0].topologiesPanel.setSelectedTopology("primary_backup");
                wizard[0].topologiesPanel.setNumOfMembers(1);
                wizard[0].topologiesPanel.setNumOfBackups(2);
                next[0].setEnabled(true);
                next[0].doClick();
            }
        });
        try {
            ClusterMemberInfo[] members = wizard[0].createMembers.getMembers();
            assertEquals(3, members.length);
            assertEquals("wizTest_container1:wizTest", String.valueOf(members[0]));
        } finally {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    wizard[0].dispose();
                }
            });
        }
    }

    static JButton findButton(java.awt.Container c, String text) {
        for (java.awt.Component child : c.getComponents()) {
            if (child instanceof JButton && text.equals(((JButton) child).getText()))
                return (JButton) child;
            if (child instanceof java.awt.Container) {
                JButton b = findButton((java.awt.Container) child, text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }
}
