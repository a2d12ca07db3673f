package com.torvelio.tools.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import net.jini.core.lease.Lease;
import net.jini.core.lookup.ServiceID;

import org.junit.Assume;
import org.junit.Test;

import com.torvelio.core.CreateException;
import com.torvelio.core.IJSpace;
import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.SpaceTestSupport;
import com.torvelio.core.SpaceTestSupport.Msg;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.core.client.SpaceURLParser;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.ClusterXML;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.kernel.ResourceLoader;
import com.torvelio.tools.cluster.view.MembersTable;
import com.torvelio.tools.cluster.view.ServiceManagerImpl;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

/** The cluster topologies the wizard offers give a cluster XML that ClusterXML turns into a policy; the wizard's steps. */
public class ClusterWizardTest {

    @Test
    public void aTopologyGivesTheClusterXmlOfItsMembersAndGroups() throws Exception {
        // ResourceLoader must offer at least these four schema names; containsAll allows more, and
        // the failure message prints the whole list.
        List<String> schemas = Arrays.asList(ResourceLoader.getClusterSchemas());
        assertTrue(String.valueOf(schemas), schemas.containsAll(
                Arrays.asList("sync_replicated", "async_replicated", "partitioned", "primary_backup")));

        // With the arguments 2 and 1 on a replicated topology, the policy lists four members: each
        // of the two containers followed by a "_1" sibling, in the order asserted below.
        ClusterXML replicated = new ClusterXML(2, 1, "sync_replicated", "wiz", null, "DefaultConfig", null);
        assertEquals("cluster-config", replicated.getXMLRootDocument().getDocumentElement().getNodeName());
        // A policy is always made for one named member; the fields read below are those of that
        // member's policy.
        ClusterPolicy policy = replicated.createClusterPolicy("wiz_container1:wiz");
        assertEquals("wiz", policy.m_ClusterName);
        assertEquals(Arrays.asList("wiz_container1:wiz", "wiz_container1_1:wiz", "wiz_container2:wiz",
                "wiz_container2_1:wiz"), policy.m_AllClusterMemberList);
        assertEquals("sync", policy.m_ReplicationPolicy.m_ReplicationMode);
        assertEquals("DefaultConfig", policy.m_DCacheConfigName);

        // Unlike the replicated case, the second argument here adds no members: three go in and
        // the list holds three.
        ClusterPolicy partitioned = new ClusterXML(3, 1, "partitioned", "part", null, "DefaultConfig", null)
                .createClusterPolicy("part_container2:part");
        assertEquals(3, partitioned.m_AllClusterMemberList.size());
        assertEquals("hash-based", partitioned.m_LoadBalancingPolicy.m_WriteOperationsPolicy.m_PolicyType);
        // A partitioned topology balances writes by hash and has no replication policy at all.
        assertEquals(null, partitioned.m_ReplicationPolicy);
    }

    @Test
    public void anUnknownTopologyIsRefused() throws Exception {
        try {
            // The topology name decides which schema file is looked for, so the CreateException
            // message must name the missing "<topology>-cluster-schema.xml".
            new ClusterXML(2, 0, "no_such_topology", "wiz", null, "DefaultConfig", null);
            fail("a topology without its cluster schema");
        } catch (CreateException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("no_such_topology-cluster-schema.xml"));
        }
    }

    /** A cluster XML file that opens with a comment before its root element is read for its name and members. */
    @Test
    public void aClusterFileOpeningWithACommentIsRead() throws Exception {
        File file = File.createTempFile("commented", "-cluster.xml");
        file.deleteOnExit();
        PrintStream out = new PrintStream(file);
        // The comment is printed before the element, so the root element is not the document's
        // first node; EditCluster must still find it by name.
        out.println("<!-- written by hand -->");
        // Only the built DOM's first child (its root element) is written, after the comment
        // already in the stream.
        JSpaceUtilities.domWriter(JSpaceUtilities.buildClusterXMLDom(2, 0, "partitioned", "commented", null,
                "DefaultConfig", null).getFirstChild(), out, "");
        out.close();
        // EditCluster parses the file from its path; name and member count come from the written
        // XML.
        EditCluster cluster = new EditCluster(file.getPath());
        assertEquals("commented", cluster.getClusterName());
        assertEquals(2, cluster.getClusterMembers().length);
    }

    /**
     * Needs a display (Xvfb): the wizard runs through its steps (topology, members with the URLs given, groups,
     * report) and Finish writes the cluster XML; two containers given that file start its members, and a write
     * through the clustered proxy is replicated as the group says.
     */
    @Test(timeout = 120000)
    public void theWizardsClusterXmlStartsAsACluster() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        // A clock suffix below 100000 (for example "wiz12345") keeps this run's container and
        // cluster names apart from earlier runs.
        final String c = "wiz" + (System.currentTimeMillis() % 100000);
        final File file = File.createTempFile(c, "-cluster.xml");
        file.deleteOnExit();
        // A one-slot array carries the wizard built on the event thread out of the runnable.
        final NewCluster[] wizards = new NewCluster[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                wizards[0] = new NewCluster(null);
            }
        });
        final NewCluster wizard = wizards[0];
        // The dialog is shown from a thread of its own so the test thread goes on; the loop after
        // it waits up to 50 × 100 ms for it to show.
        new Thread() {
            public void run() {
                wizard.showClusterDialog(true);
            }
        }.start();
        for (int i = 0; i < 50 && !wizard.isShowing(); i++)
            Thread.sleep(100);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The output file, cluster name, topology and member count are set directly on the
                // topology step's fields before moving on.
                wizard.clusterFileTF.setText(file.getPath());
                wizard.topologiesPanel.txtfClusterName.setText(c);
                wizard.topologiesPanel.setSelectedTopology("sync_replicated");
                wizard.topologiesPanel.setNumOfMembers(2);
                // doClick does nothing on a disabled button, so Next is enabled by hand before it
                // is clicked.
                wizard.nextButton.setEnabled(true);
                wizard.nextButton.doClick();
                try {
                    for (int i = 1; i <= 2; i++) {
                        ((JList) (Object) wizard.createMembers.memList).setSelectedIndex(i - 1);
                        wizard.createMembers.setMemberInfo(true, c + "_container" + i + ":" + c,
                                SpaceURLParser.parseURL(memberURL(c, i)), new Vector());
                    }
                } catch (Exception e) {
                    // Runnable.run cannot throw checked exceptions, so a URL parse failure is
                    // rethrown unchecked.
                    throw new RuntimeException(e);
                }
                // Two more Next clicks pass the groups step and reach the report; Finish is
                // enabled only when the report finds no errors.
                wizard.nextButton.doClick();
                wizard.nextButton.doClick();
                assertTrue("the report finds no errors", wizard.finishButton.isEnabled());
            }
        });
        // Finish is queued with invokeLater so the test thread stays free to close the message
        // dialog it shows.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                wizard.finishButton.doClick();
            }
        });
        // Polls for up to 5 s until the wizard is no longer displayable, disposing any other shown
        // JDialog on each pass.
        for (int i = 0; i < 50 && wizard.isDisplayable(); i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w != wizard && w instanceof JDialog && w.isShowing())
                    w.dispose(); // the "saved" message
        }
        String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // A written element must never hold the text "null", as it would if a field had been left
        // unset.
        assertFalse(xml, xml.contains(">null<"));
        // its cache-loader values are ${system properties}, read when a member is made
        System.setProperty("com.gs.cluster.cache-loader.central-data-source", "true");
        try {
            assertTrue(ClusterXML.createClusterPolicy(file.getPath(), c + "_container1:" + c).m_CacheLoaderConfig
                    .centralDataSource);
        } finally {
            System.clearProperty("com.gs.cluster.cache-loader.central-data-source");
        }

        IJSpace[] members = new IJSpace[2];
        try {
            // each member's container runs (with a space of its own) and creates the member as CreateSpace -c does
            for (int i = 1; i <= 2; i++) {
                // Each member uses the "default" schema with the wizard's file as its cluster
                // config.
                JSpaceAttributes attrs = new JSpaceAttributes("default", file.getPath());
                attrs.setClustered(true);
                // Finding mySpace starts the container c_containerI; that container then creates
                // the clustered member c.
                members[i - 1] = ((IJSpace) SpaceFinder.find("java://localhost/" + c + "_container" + i + "/mySpace"))
                        .getContainer().createSpace(c, attrs);
            }
            // The clustered proxy comes from the first member's container.
            IJSpace cluster = members[0].getContainer().getClusteredSpace(c, false);
            cluster.write(new Msg("w1", 1), null, Lease.FOREVER);
            int n = 0;
            // Polls the second member for up to 300 × 100 ms; the assignment inside the condition
            // keeps the last count for the assertion.
            for (int i = 0; i < 300 && (n = members[1].count(new Msg(), null)) == 0; i++)
                Thread.sleep(100);
            // One entry means the write reached the other member exactly once.
            assertEquals(1, n);
        } finally {
            SpaceTestSupport.shutdown(members[0]);
            SpaceTestSupport.shutdown(members[1]);
        }
    }

    /**
     * Needs a display: the browser's cluster view of a running cluster (its XML as the wizard's Finish writes it
     * from the members) lists the group and its members, and finds both members alive.
     */
    @Test(timeout = 120000)
    public void theViewerShowsTheRunningClustersMembersAndGroups() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        String c = "view" + (System.currentTimeMillis() % 100000);
        File file = File.createTempFile(c, "-cluster.xml");
        file.deleteOnExit();
        // Each pair is a member name and its URL; buildClusterXMLDom writes them as the cluster's
        // members.
        List<String[]> memberList = new ArrayList<String[]>();
        for (int i = 1; i <= 2; i++)
            memberList.add(new String[] {c + "_container" + i + ":" + c, memberURL(c, i)});
        PrintStream out = new PrintStream(file);
        JSpaceUtilities.domWriter(JSpaceUtilities.buildClusterXMLDom(2, 0, "partitioned", c, null, "DefaultConfig",
                memberList).getFirstChild(), out, "");
        out.close();

        // the members: embedded spaces whose custom space config names the cluster XML file
        Properties p = new Properties();
        // The two space-config properties make each found space a clustered member that reads the
        // file just written.
        p.setProperty("space-config.cluster.enabled", "true");
        p.setProperty("space-config.cluster.config-url", file.getPath());
        IJSpace[] members = new IJSpace[2];
        try {
            for (int i = 1; i <= 2; i++)
                members[i - 1] = (IJSpace) SpaceFinder.find("java://localhost/" + c + "_container" + i + "/" + c, p);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // getMainPanel builds the browser on the event thread before getInstance is
                    // used from the test thread.
                    SpaceBrowser.getMainPanel();
                }
            });
            // Only the first member's container is added to the tree; the cluster view learns of
            // the second from the cluster XML.
            SpaceBrowser.getInstance().addContainerTree(members[0].getContainer(), new ServiceID(5, 6), false);
            String status = null;
            // Polls for up to 30 s until both members report "Alive", joined by a space.
            for (int i = 0; i < 300 && !"Alive Alive".equals(status); i++) {
                Thread.sleep(100);
                status = ServiceManagerImpl.getMemberStatus(c + "_container1:" + c, false) + " "
                        + ServiceManagerImpl.getMemberStatus(c + "_container2:" + c, false);
            }
            assertEquals("Alive Alive", status);
            final StringBuilder clusters = new StringBuilder();
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    TreeModel tree = SpaceBrowser.getInstance().getContainerTree().getModel();
                    Object root = tree.getRoot();
                    // Only the root child that reads "Clusters" is flattened, depth-first, each
                    // node's text preceded by a space.
                    for (int i = 0; i < tree.getChildCount(root); i++)
                        if ("Clusters".equals(tree.getChild(root, i).toString()))
                            append(tree, tree.getChild(root, i), clusters);
                }
            });
            // The preorder walk gives cluster name, its "c_group", then both members in order.
            assertTrue(clusters.toString(), clusters.toString().contains(" " + c + " " + c + "_group " + c
                    + "_container1:" + c + " " + c + "_container2:" + c));
        } finally {
            SpaceTestSupport.shutdown(members[0]);
            SpaceTestSupport.shutdown(members[1]);
        }
    }

    /** Needs a display: Edit Cluster Group shows each replication setting with room to edit it. */
    @Test(timeout = 60000)
    public void theGroupDialogShowsEveryReplicationField() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        final NewCluster[] wizards = new NewCluster[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Topology set and Next clicked twice with no member info given, which reaches the
                // groups step.
                NewCluster wizard = wizards[0] = new NewCluster(null);
                wizard.topologiesPanel.txtfClusterName.setText("grp");
                wizard.topologiesPanel.setSelectedTopology("sync_replicated");
                wizard.topologiesPanel.setNumOfMembers(2);
                wizard.nextButton.setEnabled(true);
                wizard.nextButton.doClick();
                wizard.nextButton.doClick();
                ((JList) (Object) wizard.createGroups.groupList).setSelectedIndex(0);
            }
        });
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // editGroup runs later on the event thread so a modal group dialog does not block
                // the test thread.
                wizards[0].createGroups.editGroup();
            }
        });
        final NewGroup dialog = wizards[0].createGroups.m_newGroupDialog;
        // Waits up to 5 s for the group dialog to show.
        for (int i = 0; i < 50 && !dialog.isShowing(); i++)
            Thread.sleep(100);
        final List<String> narrow = new ArrayList<String>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Only text fields inside a GroupReplicationPanel are checked; any field laid out
                // narrower than its preferred width is recorded with its text and bounds.
                for (JTextField field : all(dialog.getContentPane(), GroupReplicationPanel.class, JTextField.class))
                    if (field.getWidth() < field.getPreferredSize().width)
                        narrow.add(field.getText() + " " + field.getBounds());
                // Both windows are disposed here so none stays open for later tests.
                dialog.dispose();
                wizards[0].dispose();
            }
        });
        assertTrue(narrow.toString(), narrow.isEmpty());
    }

    /** Needs a display: a right click in the viewer's members table selects the member under the pointer (the one Copy
     * URL copies), wherever in its row the click lands and whichever row was selected. */
    @Test(timeout = 60000)
    public void aRightClickSelectsTheMemberUnderThePointer() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        final List<Integer> selected = new ArrayList<Integer>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                MembersTable members = new MembersTable();
                // Three members c0:s, c1:s and c2:s, all in one group, give the table three rows.
                ClusterMemberInfo[] info = new ClusterMemberInfo[3];
                try {
                    for (int i = 0; i < 3; i++)
                        info[i] = new ClusterMemberInfo("c" + i + ":s", SpaceURLParser.parseURL("jini://*/c" + i + "/s"),
                                "pick", "pick_group", null, false);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                members.setMembers(info);
                JFrame frame = new JFrame();
                frame.add(members);
                frame.pack();
                frame.setVisible(true);
                // The first JTable anywhere inside the MembersTable.
                JTable table = all(members, null, JTable.class).get(0);
                // The cell rectangle includes spacing, so y + 1 lies inside the second row.
                Rectangle second = table.getCellRect(1, 0, true);
                // Row 2 is selected first so the press must move the selection to row 1.
                table.setRowSelectionInterval(2, 2);
                rightPress(table, second.y + 1); // near the top of the second row, the third selected
                selected.add(table.getSelectedRow());
                table.clearSelection();
                Rectangle last = table.getCellRect(2, 0, true);
                rightPress(table, last.y + last.height - 1); // the bottom edge of the last row, none selected
                selected.add(table.getSelectedRow());
                // Clears the menu selection path so no popup menu path stays open before the frame
                // is disposed.
                MenuSelectionManager.defaultManager().clearSelectedPath();
                frame.dispose();
            }
        });
        // The first press must pick row 1 and the second row 2, whatever was selected before.
        assertEquals(Arrays.asList(1, 2), selected);
    }

    /**
     * Dispatches a MOUSE_PRESSED at x = 10 with button 3 and the popup-trigger flag straight to
     * the table, so no real pointer is needed.
     */
    private static void rightPress(JTable table, int y) {
        table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON3_DOWN_MASK, 10, y, 1, true, MouseEvent.BUTTON3));
    }

    /** the components of the type inside the first container of the given class */
    private static <T> List<T> all(Container c, Class<?> inside, Class<T> type) {
        // While inside is set, the walk collects nothing; once it enters a component of class
        // inside, inside becomes null for that subtree and every type match below is collected.
        // With inside null from the start, all matches are collected.
        List<T> found = new ArrayList<T>();
        for (Component k : c.getComponents()) {
            if (inside == null && type.isInstance(k))
                found.add(type.cast(k));
            if (k instanceof Container)
                found.addAll(all((Container) k, inside == null || inside.isInstance(k) ? null : inside, type));
        }
        return found;
    }

    private static String memberURL(String cluster, int i) {
        return "java://localhost/" + cluster + "_container" + i + "/" + cluster + "?create=false";
    }

    /**
     * Preorder walk of the node's descendants, each preceded by a space; the node itself is not
     * appended.
     */
    private static void append(TreeModel tree, Object node, StringBuilder to) {
        for (int i = 0; i < tree.getChildCount(node); i++) {
            to.append(' ').append(tree.getChild(node, i));
            append(tree, tree.getChild(node, i), to);
        }
    }
}
