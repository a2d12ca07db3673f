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
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.client.SpaceFinder;

/** The browser's resources, its tree listing a container's spaces, the space config panel and the New Space dialog. */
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
        // through its proxy an embedded container hands out a proxy that travels (the tree reads the spaces so)
        assertEquals("browserTreeSpace", container.getSpace("browserTreeSpace", false).getName());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                SpaceBrowser.getMainPanel();
            }
        });
        SpaceBrowser.getInstance().addContainerTree(container, new ServiceID(1, 2), false);
        final List<String> children = new ArrayList<String>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JTree tree = find(SpaceBrowser.getInstance().getMainContainer(), JTree.class);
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

    /** Needs a display: selecting a space fills its config panel, the distributed cache tab too. */
    @Test(timeout = 60000)
    public void theSpaceConfigPanelShowsTheSpacesCacheSettings() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        final IJSpace space = (IJSpace) SpaceFinder.find("/./browserConfigSpace");
        final String containerName = space.getContainer().getName();
        SpaceConfig config = ((IRemoteJSpaceAdmin) space.getAdmin()).getConfig();
        assertEquals(String.valueOf(config.getCacheManagerSize()),
                config.getDCacheProperties().getProperty("space-config.engine.cache_size"));
        final String[] shown = new String[2];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                SpaceBrowser.getMainPanel();
                SpaceConfigPanel panel = SpaceBrowser.getInstance().spaceConfigPanel;
                panel.updateDialog(containerName, space, false);
                shown[0] = panel.getSpaceName();
                shown[1] = find(panel.getAdvanced(), DistributedCachePanel.class).txtfMaxObjectsInCache.getText();
            }
        });
        assertEquals("browserConfigSpace", shown[0]);
        assertEquals(String.valueOf(config.getCacheManagerSize()), shown[1]);
    }

    /** Needs a display: the New Space dialog offers the container's space schemas, each with its config. */
    @Test(timeout = 60000)
    public void theNewSpaceDialogOffersTheContainersSchemas() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        IJSpace space = (IJSpace) SpaceFinder.find("/./browserNewSpaceSpace");
        final ContainerConfig containerConfig = ((IJSpaceContainerAdmin) space.getContainer()).getConfig();
        SpaceConfig schemaConfig = (SpaceConfig) containerConfig.getSpaceSchemasMap().get("default");
        assertNotNull(String.valueOf(containerConfig.getSpaceSchemasMap()), schemaConfig);
        final Object[] shown = new Object[3];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                SpaceBrowser.getMainPanel();
                NewSpaceDialog dialog = SpaceBrowser.getInstance().newSpaceDialog;
                dialog.setDefaultSettings(containerConfig);
                shown[0] = Boolean.valueOf(dialog.isSchemaNameExists("default"));
                shown[1] = dialog.m_spaceConfigPanel.getSpaceName();
                shown[2] = find(dialog.m_spaceConfigPanel.getAdvanced(), DistributedCachePanel.class)
                        .txtfMaxObjectsInCache.getText();
            }
        });
        assertEquals(Boolean.TRUE, shown[0]);
        assertEquals("", shown[1]);
        assertEquals(String.valueOf(schemaConfig.getCacheManagerSize()), shown[2]);
    }

    static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                return type.cast(child);
            if (child instanceof Container) {
                T t = find((Container) child, type);
                if (t != null)
                    return t;
            }
        }
        return null;
    }
}
