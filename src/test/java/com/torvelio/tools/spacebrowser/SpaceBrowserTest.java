package com.torvelio.tools.spacebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import net.jini.core.lookup.ServiceID;

import org.junit.Assume;
import org.junit.Test;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.client.SpaceFinder;

/** The browser's resources, and its tree listing a container's spaces. */
public class SpaceBrowserTest {

    /** Every list the browser reads by position is long enough, and the icons it names ship. */
    @Test
    public void theResourcesHoldWhatTheBrowserReads() {
        ResourceBundle bundle = ResourceBundle.getBundle("SpaceBrowserResources");
        String[][] minimum = {{"file.menu", "2"}, {"container.menu", "6"}, {"space.menu", "4"}, {"cluster.menu", "5"},
                {"window.menu", "2"}, {"help.menu", "6"}, {"toolbar.tips", "8"}, {"toolbar.icons", "8"},
                {"tree.icons", "12"}, {"dialog.containerconfig.labels", "10"}, {"dialog.containerconfig.tooltip", "8"},
                {"dialog.help.labels", "6"}, {"dialog.runtime.icons", "2"}, {"dialog.runtime.columnname", "2"}};
        for (String[] m : minimum)
            assertTrue(m[0], bundle.getString(m[0]).split(",").length >= Integer.parseInt(m[1]));
        for (String key : new String[] {"tree.icons", "toolbar.icons", "dialog.runtime.icons", "dialog.help.image"})
            for (String icon : bundle.getString(key).split(","))
                assertNotNull(icon, getClass().getResource("/image/browser/" + icon.trim()));
        assertNotNull(ResourceBundle.getBundle("ClusterWizardResources").getString("NewCluster.aboutstep"));
        assertNotNull(getClass().getResource("/policy/mileren.policy"));
    }

    /** Needs a display (Xvfb): the container's node lists its spaces under it. */
    @Test
    public void theTreeListsTheSpacesOfAContainer() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        IJSpace space = (IJSpace) SpaceFinder.find("/./browserTreeSpace");
        final IJSpaceContainer container = space.getContainer();
        final String containerName = container.getName();
        try {
            container.getSpace("browserTreeSpace", false);
        } catch (java.rmi.RemoteException e) {
            // an embedded container's proxy cannot hand out its space yet (core: JSpaceContainerImpl.getSpace)
            Assume.assumeNoException(e);
        }
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                SpaceBrowser.getMainPanel();
            }
        });
        SpaceBrowser.getInstance().addContainerTree(container, new ServiceID(1, 2), false);
        final List<String> children = new ArrayList<String>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JTree tree = findTree(SpaceBrowser.getInstance().getMainContainer());
                TreeNode spaces = ((TreeNode) tree.getModel().getRoot()).getChildAt(0);
                assertEquals("Spaces", spaces.toString());
                TreeNode containerNode = spaces.getChildAt(0);
                assertEquals(containerName, containerNode.toString());
                for (int i = 0; i < containerNode.getChildCount(); i++)
                    children.add(containerNode.getChildAt(i).toString());
            }
        });
        assertTrue(String.valueOf(children), children.contains("browserTreeSpace"));
    }

    static JTree findTree(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTree)
                return (JTree) child;
            if (child instanceof Container) {
                JTree t = findTree((Container) child);
                if (t != null)
                    return t;
            }
        }
        return null;
    }
}
