/*
 * Drives the space browser's Swing screens against embedded spaces found through SpaceFinder; most
 * tests skip through Assume when no display exists. The static helpers do the shared work.
 * selectSpaceChild adds a space's container to the browser tree and selects a node under it. click
 * presses a button later on the event thread, and awaitMessage or awaitWindow then polls for the
 * option pane or window the press opens. find, all and menuItem search component trees
 * depth-first. Most component reads and writes run inside invokeAndWait, while the test thread
 * polls with sleeps.
 */
package com.torvelio.tools.spacebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import aw.gui.chart.Chart2D;
import aw.gui.chart.ITrace2D;

import net.jini.core.lease.Lease;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionFactory;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

import org.junit.Assume;
import org.junit.Test;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.SpaceTestSupport.Msg;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.filters.FiltersInfo;
import com.torvelio.core.filters.GenericPrincipal;
import com.torvelio.core.service.ui.JSpaceServiceUI;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.IDirectSpaceProxy;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.kernel.PlatformVersion;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.cluster.view.ClusterPanel;
import com.torvelio.tools.cluster.view.GraphPanel;
import com.torvelio.tools.cluster.view.GroupPanel;
import com.torvelio.tools.cluster.view.MembersGraphPanel;
import com.torvelio.tools.filters.SortFiltersDialog;
import com.torvelio.tools.spacebrowser.benchmark.BenchMarkPanel;
import com.torvelio.tools.spacebrowser.statistics.ColorMap;
import com.torvelio.tools.spacebrowser.statistics.PreferencesPanel;
import com.torvelio.tools.spacebrowser.statistics.StatisticPanel;

/**
 * The browser's resources, its tree listing a container's spaces, the space config panel, the New Space dialog and
 * the screens under a space (runtime info, transactions, query, statistics, filters), the container dump and config,
 * the menus' screens (preferences, about, cluster viewer) and the space and container operations.
 */
public class SpaceBrowserTest {

    /** Every list the browser reads by position is long enough, and the icons it names ship. */
    @Test
    public void theResourcesHoldWhatTheBrowserReads() {
        // Each value is a comma-separated list the browser indexes by position; each list must
        // have at least the given number of pieces (for example eight toolbar tips).
        ResourceBundle bundle = ResourceBundle.getBundle("SpaceBrowserResources");
        String[][] minimum = {{"file.menu", "2"}, {"container.menu", "6"}, {"space.menu", "4"}, {"cluster.menu", "5"},
                {"window.menu", "2"}, {"help.menu", "6"}, {"toolbar.tips", "8"}, {"toolbar.icons", "8"},
                {"tree.icons", "12"}, {"dialog.containerconfig.labels", "10"}, {"dialog.containerconfig.tooltip", "8"},
                {"dialog.help.labels", "6"}, {"dialog.runtime.icons", "2"}, {"dialog.runtime.columnname", "2"}};
        for (String[] m : minimum)
            assertTrue(m[0], bundle.getString(m[0]).split(",").length >= Integer.parseInt(m[1]));
        // Each icon name, trimmed, must resolve under /image/browser/ on the classpath.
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
        // A "/./name" URL gives an embedded space in this JVM; each test uses its own space name
        // so tests do not share entries.
        IJSpace space = (IJSpace) SpaceFinder.find("/./browserTreeSpace");
        final IJSpaceContainer container = space.getContainer();
        final String containerName = container.getName();
        // through its proxy an embedded container hands out a proxy that travels (the tree reads the spaces so)
        assertEquals("browserTreeSpace", container.getSpace("browserTreeSpace", false).getName());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // getMainPanel creates the browser singleton on the event thread; getInstance
                // relies on it afterwards.
                SpaceBrowser.getMainPanel();
            }
        });
        // The container goes under ServiceID(1, 2), the same id selectSpaceChild uses.
        SpaceBrowser.getInstance().addContainerTree(container, new ServiceID(1, 2), false);
        final List<String> children = new ArrayList<String>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JTree tree = find(SpaceBrowser.getInstance().getMainContainer(), JTree.class);
                // The root's first child must be the "Spaces" node; only container nodes whose
                // text matches containerName contribute their children, since the name test is
                // part of the inner loop's condition.
                TreeNode spaces = ((TreeNode) tree.getModel().getRoot()).getChildAt(0);
                assertEquals("Spaces", spaces.toString());
                for (int c = 0; c < spaces.getChildCount(); c++)
                    for (int i = 0; containerName.equals(spaces.getChildAt(c).toString())
                            && i < spaces.getChildAt(c).getChildCount(); i++)
                        children.add(spaces.getChildAt(c).getChildAt(i).toString());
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
        // Cache manager size and the DCache cache_size property must agree, so the panel's value
        // below can be compared with either.
        assertEquals(String.valueOf(config.getCacheManagerSize()),
                config.getDCacheProperties().getProperty("space-config.engine.cache_size"));
        final String[] shown = new String[2];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                SpaceBrowser.getMainPanel();
                SpaceConfigPanel panel = SpaceBrowser.getInstance().spaceConfigPanel;
                // updateDialog fills the panel from the space; its fields are read inside the same
                // runnable.
                panel.updateDialog(containerName, space, false);
                shown[0] = panel.getSpaceName();
                // The max-objects field of the DistributedCachePanel nested under the advanced
                // panel.
                shown[1] = find(panel.getAdvanced(), DistributedCachePanel.class).txtfMaxObjectsInCache.getText();
            }
        });
        assertEquals("browserConfigSpace", shown[0]);
        assertEquals(String.valueOf(config.getCacheManagerSize()), shown[1]);
    }

    /** Needs a display: SSL ticked on a space without SSL settings asks for a password; none is made up. */
    @Test(timeout = 60000)
    public void theAdvancedPanelAsksForTheSSLPassword() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        final IJSpace space = (IJSpace) SpaceFinder.find("/./sslPanelSpace");
        final String containerName = space.getContainer().getName();
        final Object[] got = new Object[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                SpaceBrowser.getMainPanel();
                SpaceBrowser.getInstance().spaceConfigPanel.updateDialog(containerName, space, false);
                SpaceConfigAdvancedPanel advanced = SpaceBrowser.getInstance().spaceConfigPanel.getAdvanced();
                // The SSL checkbox is found by its text and ticked before the config is asked for.
                for (JCheckBox box : all(advanced, JCheckBox.class))
                    if (box.getText().equals("SSL Encryption"))
                        box.doClick();
                try {
                    // getConfig must throw SpaceConfigException rather than return a password;
                    // either outcome is stored so the assertion outside can tell them apart.
                    got[0] = advanced.getConfig("sslPanelSpace").getSSLPassword();
                } catch (SpaceConfigException e) {
                    got[0] = e;
                }
            }
        });
        assertTrue(String.valueOf(got[0]), got[0] instanceof SpaceConfigException);
    }

    /** Needs a display: the New Space dialog offers the container's space schemas, each with its config. */
    @Test(timeout = 60000)
    public void theNewSpaceDialogOffersTheContainersSchemas() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        IJSpace space = (IJSpace) SpaceFinder.find("/./browserNewSpaceSpace");
        // The container is cast to its admin interface to read its config; the "default" schema
        // must be present.
        final ContainerConfig containerConfig = ((IJSpaceContainerAdmin) space.getContainer()).getConfig();
        SpaceConfig schemaConfig = (SpaceConfig) containerConfig.getSpaceSchemasMap().get("default");
        assertNotNull(String.valueOf(containerConfig.getSpaceSchemasMap()), schemaConfig);
        final Object[] shown = new Object[3];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                SpaceBrowser.getMainPanel();
                NewSpaceDialog dialog = SpaceBrowser.getInstance().newSpaceDialog;
                // After setDefaultSettings the schema exists, the space name field is empty and
                // the cache size comes from the "default" schema.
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

    /** Needs a display: the runtime info node shows the classes written to the space with their counts. */
    @Test(timeout = 60000)
    public void theRuntimeInfoListsAWrittenClassWithItsCount() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        IJSpace space = (IJSpace) SpaceFinder.find("/./browserRuntimeSpace");
        space.write(new Msg("r", 1), null, Lease.FOREVER);
        space.write(new Msg("r", 2), null, Lease.FOREVER);
        // Two writes of Msg give a count of "2"; runtimeCount returns the text form.
        assertEquals("2", runtimeCount(space, Msg.class.getName()));
    }

    /** Needs a display: the transactions node lists a local transaction the space holds, and none of them once
     * switched to a space whose admin cannot be fetched. */
    @Test(timeout = 60000)
    public void theTransactionsPanelListsALocalTransaction() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        IJSpace space = (IJSpace) SpaceFinder.find("/./browserTransactionsSpace");
        // A dynamic proxy whose every method throws RemoteException stands for a space that cannot
        // be reached.
        final IJSpace down = (IJSpace) Proxy.newProxyInstance(IJSpace.class.getClassLoader(),
                new Class[] {IJSpace.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        throw new RemoteException("space down");
                    }
                });
        // The 30000 is the transaction's lease in milliseconds; the write under it stays
        // uncommitted, so the space holds one transaction until the abort in finally.
        Transaction txn = TransactionFactory.create(LocalTransactionManager.getInstance(space), 30000).transaction;
        try {
            space.write(new Msg("tx", 1), txn, Lease.FOREVER);
            selectSpaceChild(space, "Transactions");
            final int[] rows = {-1, -1};
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    SpaceTransactionsPanel panel =
                            find(SpaceBrowser.getInstance().getMainContainer(), SpaceTransactionsPanel.class);
                    TableModel model = find(panel, JTable.class).getModel();
                    ((IRefreshable) model).refresh();
                    rows[0] = model.getRowCount();
                    panel.setSpace(down);
                    ((IRefreshable) model).refresh();
                    rows[1] = model.getRowCount();
                }
            });
            assertEquals(1, rows[0]);
            assertEquals(0, rows[1]);
        } finally {
            txn.abort();
        }
    }

    /** Needs a display: the Spaces node's table shows each space's entry count; a refresh tells the table which rows
     * it updated (so the new count is drawn, the selection kept). */
    @Test(timeout = 60000)
    public void theSpacesTableShowsTheRefreshedCount() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        IJSpace space = (IJSpace) SpaceFinder.find("/./browserSpacesViewSpace");
        // Passing null selects the container node, which also makes sure the container is in the
        // tree.
        selectSpaceChild(space, null);
        // The listener runs on the event thread while the test thread reads the list later, so the
        // list is synchronized and iterated under its lock.
        final List<TableModelEvent> events = Collections.synchronizedList(new ArrayList<TableModelEvent>());
        final SpacesViewPanel[] panel = {null};
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Selecting the Spaces root shows the SpacesViewPanel whose table the listener
                // watches.
                SpaceBrowser.getInstance().setSelectedTreeNode(SpaceBrowser.getInstance().getSpacesRootNode(), true, false);
                panel[0] = find(SpaceBrowser.getInstance().getMainContainer(), SpacesViewPanel.class);
                find(panel[0], JTable.class).getModel().addTableModelListener(new TableModelListener() {
                    public void tableChanged(TableModelEvent e) {
                        events.add(e);
                    }
                });
            }
        });
        space.write(new Msg("v", 1), null, Lease.FOREVER);
        panel[0].refresh(); // as its refresh timer does
        final int[] row = {-1};
        final Object[] count = {null};
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                TableModel rows = find(panel[0], JTable.class).getModel();
                for (int i = 0; i < rows.getRowCount(); i++)
                    if ("browserSpacesViewSpace".equals(rows.getValueAt(i, 0))) {
                        row[0] = i;
                        count[0] = rows.getValueAt(i, 2);
                    }
            }
        });
        assertEquals("1", count[0]);
        boolean told = false;
        synchronized (events) {
            for (TableModelEvent e : events)
                told |= e.getType() == TableModelEvent.UPDATE && e.getFirstRow() >= 0 && e.getFirstRow() <= row[0]
                        && e.getLastRow() >= row[0];
        }
        assertTrue(String.valueOf(events), told);
    }

    /** Needs a display: the query node offers a query; a class query runs over the space's JDBC connection, shows rows. */
    @Test(timeout = 60000)
    public void theQueryPaneRunsItsQueryAndShowsRows() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        IJSpace space = (IJSpace) SpaceFinder.find("/./browserQuerySpace");
        // the class is named as the query writes it
        space.write(new ExternalEntry("BROWSERQUERYITEM", new Object[] {"q"}, new String[] {"NAME"},
                new String[] {"java.lang.String"}), null, Lease.FOREVER);
        selectSpaceChild(space, "Query");
        // The query pane is taken from the browser once and searched for its labels and table
        // below.
        final Container pane = SpaceBrowser.getInstance().getISQLPane().getPanel();
        final List<String> status = new ArrayList<String>();
        final int[] rows = {0};
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The pane opens with its default system-tables query.
                assertEquals("SELECT * FROM SYSTABLES", find(pane, JTextArea.class).getText());
                // as the runtime panel's class query does: runs at once, with the row limit appended
                SpaceBrowser.getInstance().showQueryPanel("SELECT * FROM BROWSERQUERYITEM",
                        SpaceBrowser.getInstance().getSelectedSpaceNode());
            }
        });
        // the status line (last label) reads "Running..." until the query ends
        while (status.isEmpty() || status.get(status.size() - 1).trim().length() == 0
                || status.get(status.size() - 1).startsWith("Running")) {
            // Polls every 100 ms, collecting every label's text; the loop ends once the last label
            // is neither blank nor "Running...", bounded only by the test's timeout.
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    status.clear();
                    for (JLabel l : all(pane, JLabel.class))
                        status.add(l.getText());
                    rows[0] = find(pane, JTable.class).getRowCount();
                }
            });
        }
        // One row: the single entry written above.
        assertEquals(String.valueOf(status), 1, rows[0]);
    }

    /** A space node's SQL connection runs on the space the browser holds, though the space's own URL (java://, as a
     * cluster member's) makes a new one where its container is not in the caller's JVM. */
    @Test(timeout = 60000)
    public void theSpaceNodesConnectionRunsOnTheHeldSpace() throws Exception {
        IJSpace space = (IJSpace) SpaceFinder.find("/./browserHeldSpace");
        space.write(new ExternalEntry("BROWSERHELDITEM", new Object[] {"h"}, new String[] {"NAME"},
                new String[] {"java.lang.String"}), null, Lease.FOREVER);
        SpaceFinder.removeEmbeddedContainer(space.getContainer().getName()); // as in a JVM that did not create it
        // The tree node is built directly, with no display needed; its JDBC connection must find
        // the entry on the held space.
        assertTrue(new SpaceTreeNode(space, space.getContainer()).getConnection().getConnection().createStatement()
                .executeQuery("SELECT * FROM BROWSERHELDITEM").next());
    }

    /** Needs a display: the statistics node tells that the space's statistics filter is not started. */
    @Test(timeout = 60000)
    public void theStatisticsPanelTellsTheFilterIsNotStarted() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        IJSpace space = (IJSpace) SpaceFinder.find("/./browserStatisticsSpace");
        selectSpaceChild(space, "Statistics");
        // awaitMessage answers the message box and returns its text.
        String message = awaitMessage();
        assertEquals("Statistics for Space \"browserStatisticsSpace\" not Available. Please Start the Statistics Filter.",
                message);
    }

    /** Needs a display: the container's dump menu shows the container's runtime report, naming its space. */
    @Test(timeout = 60000)
    public void theContainerDumpListsTheSpace() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        IJSpace space = (IJSpace) SpaceFinder.find("/./browserDumpSpace");
        selectSpaceChild(space, null);
        final String[] dump = {null};
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // doClick runs the action at once on the event thread, so the dump frame is looked
                // for in the same runnable and disposed once read.
                SpaceBrowser.getInstance().showDumpMenuItem.doClick();
                for (Window w : Window.getWindows())
                    if (w.isShowing() && w instanceof SpaceBrowser.ShowDumpResultsFrame) {
                        dump[0] = find(w, JTextComponent.class).getText();
                        w.dispose();
                    }
            }
        });
        assertNotNull(dump[0]);
        assertTrue(dump[0], dump[0].contains("browserDumpSpace"));
    }

    /** Needs a display: the space menu's clean empties the space (its runtime count reads 0), ping finds it alive,
     * restart reports success, destroy (once confirmed) removes the space from its container. */
    @Test(timeout = 60000)
    public void theSpaceMenuRunsTheSpaceOperations() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        IJSpace space = (IJSpace) SpaceFinder.find("/./browserOpsSpace");
        space.write(new Msg("o", 1), null, Lease.FOREVER);
        assertEquals("1", runtimeCount(space, Msg.class.getName()));
        SpaceBrowser browser = SpaceBrowser.getInstance();
        // Each step pairs a space operation with the exact message its result box shows.
        String[][] steps = {{"clean", "browserOpsSpace space cleaned successfully."},
                {"ping", "browserOpsSpace space is alive!"}, {"restart", "browserOpsSpace restarted successfully."}};
        for (String[] step : steps) {
            // The space node is selected before each operation so the menu items act on this
            // space.
            selectSpaceChild(space, "");
            // Maps each step name to its menu item; click queues the press so its message box does
            // not block the test thread.
            click(step[0].equals("clean") ? browser.cleanMenuItem : step[0].equals("ping") ? browser.pingMenuItem
                    : browser.restartSpaceMenuItem);
            assertEquals(step[0], step[1], awaitMessage());
            if (step[0].equals("clean"))
                assertEquals("0", runtimeCount(space, Msg.class.getName()));
        }
        selectSpaceChild(space, "");
        IJSpaceContainer container = space.getContainer();
        // Destroy asks first; awaitMessage answers the confirmation Yes, then reads the result.
        click(browser.destroyMenuItem);
        assertTrue(awaitMessage().startsWith("Are you sure you want to destroy space <browserOpsSpace>"));
        assertTrue(awaitMessage().startsWith("browserOpsSpace space destroyed in "));
        // The container holds no spaces after the destroy.
        assertEquals(0, container.getSpaceNames().length);
    }

    /** Needs a display: the container menu restarts the container and (once confirmed) shuts it down. */
    @Test(timeout = 60000)
    public void theContainerMenuRestartsAndShutsDownTheContainer() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        IJSpace space = (IJSpace) SpaceFinder.find("/./browserContainerOpsSpace");
        String name = space.getContainer().getName();
        selectSpaceChild(space, null);
        // Restart and shutdown each show a confirmation and then a result, both answered by
        // awaitMessage.
        click(SpaceBrowser.getInstance().restartMenuItem);
        assertEquals("Restart <" + name + "> container, are you sure?", awaitMessage());
        assertEquals("<" + name + "> container restarted successfully.", awaitMessage());
        selectSpaceChild(space, null);
        click(SpaceBrowser.getInstance().shutdownMenuItem);
        assertEquals("Are sure you want to shutdown <" + name + "> container?", awaitMessage());
        assertEquals("<" + name + "> container shutdowned successfully.", awaitMessage());
    }

    /** Needs a display: the benchmark tab writes a round of 1000 entries to the space and reports what it then stores;
     * Start is offered again when a run ends and after Stop, and starts another run. */
    @Test(timeout = 120000)
    public void theBenchmarkWritesARoundAndReportsTheSpaceCount() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        IJSpace space = (IJSpace) SpaceFinder.find("/./browserBenchSpace");
        selectSpaceChild(space, "Benchmark");
        final JTextArea[] console = {null};
        final JButton[] startStop = new JButton[2];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Container panel = find(SpaceBrowser.getInstance().getMainContainer(), BenchMarkPanel.class);
                // The iterations spinner is found by its tooltip and set to 1, so a run is one
                // round.
                for (JSpinner s : all(panel, JSpinner.class))
                    if ("Number of iterations".equals(s.getToolTipText()))
                        s.setValue(Integer.valueOf(1));
                console[0] = find(panel, JTextArea.class);
                // Start and Stop are found by their button text.
                for (JButton b : all(panel, JButton.class))
                    if ("Start".equals(b.getText()))
                        startStop[0] = b;
                    else if ("Stop".equals(b.getText()))
                        startStop[1] = b;
                startStop[0].doClick();
            }
        });
        // Waits for the console to report one finished run.
        awaitRuns(console[0], 1);
        assertTrue(console[0].getText(), console[0].getText().contains("browserBenchSpace Space stores 1000 Entries"));
        // count(null, null) counts every entry: the round's 1000.
        assertEquals(1000, space.count(null, null));

        // Waits up to 10 s for Start to be enabled again after the run.
        for (int i = 0; i < 100 && !startStop[0].isEnabled(); i++)
            Thread.sleep(100);
        assertTrue("Start after a run", startStop[0].isEnabled());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Start then Stop at once: right after Stop, Start must be enabled and Stop
                // disabled.
                startStop[0].doClick();
                startStop[1].doClick();
                assertTrue("Start after Stop", startStop[0].isEnabled());
                assertFalse(startStop[1].isEnabled());
            }
        });
        // The stopped run still prints its total, so two runs are reported.
        awaitRuns(console[0], 2);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                startStop[0].doClick();
            }
        });
        awaitRuns(console[0], 3);
    }

    /**
     * With limit -1 the split keeps trailing empty pieces, so pieces = occurrences + 1; text
     * ending in one "TOTAL TEST TIME" gives two pieces, which ends the wait for one run.
     */
    private static void awaitRuns(JTextArea console, int runs) throws InterruptedException {
        while (console.getText().split("TOTAL TEST TIME", -1).length <= runs)
            Thread.sleep(100);
    }

    /** Needs a display: the Users node asks for the container administrator's login, then shows the users of the
     * space's default security filter. */
    @Test(timeout = 60000)
    public void theUsersPanelListsTheSpacesUsers() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        IJSpace space = (IJSpace) SpaceFinder.find("/./browserUsersSpace");
        // A security filter with one principal, admin, gives the Users panel a user to list.
        FiltersInfo filter = new FiltersInfo();
        filter.filterName = FiltersInfo.DEFAULT_SECURITY_FILTER;
        filter.usersInfo = new GenericPrincipal[] {new GenericPrincipal("admin", "secret")};
        ((IDirectSpaceProxy) space).getRemoteJSpace().updateSecurityRuntime(filter);
        // first the container administrator's login dialog, here cancelled
        selectSpaceChild(space, "Users");
        final String[] asked = {null};
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The login dialog is found among the shown windows, its labels recorded, then
                // disposed, as a cancel.
                for (Window w : Window.getWindows())
                    if (w.isShowing() && w instanceof LoginDialog) {
                        asked[0] = all(w, JLabel.class).toString();
                        w.dispose();
                    }
            }
        });
        assertTrue(asked[0], asked[0].contains("Please specify [" + space.getContainer().getName() + "] container administrator"));
        // as after the login (the container reports no administrator yet, so none can log in)
        selectSpaceChild(space, null);
        ((JSpaceProxyWrapper) ((DefaultMutableTreeNode) SpaceBrowser.getInstance().getSelectedTreeNode()).getUserObject()).setLoginProcessed(true);
        selectSpaceChild(space, "Users");
        final Object[] user = {null};
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // First cell of the first table under the main container.
                user[0] = find(SpaceBrowser.getInstance().getMainContainer(), JTable.class).getValueAt(0, 0);
            }
        });
        assertEquals("admin", String.valueOf(user[0]));
    }

    /** Needs a display: the space's service-UI panel has a button that starts the browser in a frame of its own. */
    @Test(timeout = 60000)
    public void theServiceUIButtonStartsTheBrowser() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        IJSpace space = (IJSpace) SpaceFinder.find("/./browserServiceUISpace");
        // The service UI is built for a ServiceItem holding the embedded space.
        final JSpaceServiceUI ui = new JSpaceServiceUI(new ServiceItem(new ServiceID(3, 4), space, null));
        final SpaceBrowser[] browsers = new SpaceBrowser[2];
        System.setProperty("com.gs.jini_lus.groups", "none"); // no discovery: the test's space is embedded
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    SpaceBrowser.getMainPanel();
                    browsers[0] = SpaceBrowser.getInstance();
                    // The UI's first button; after it, getInstance must return a different browser
                    // that is showing.
                    find(ui, JButton.class).doClick();
                    browsers[1] = SpaceBrowser.getInstance();
                }
            });
        } finally {
            System.clearProperty("com.gs.jini_lus.groups");
        }
        assertTrue(browsers[0] != browsers[1]);
        assertTrue(browsers[1].isShowing());
        // hidden, not closed: closing the browser's frame ends the JVM
        browsers[1].setVisible(false);
    }

    /** Needs a display: the window menu offers the look and feels, Metal (available everywhere) selected. */
    @Test(timeout = 60000)
    public void theWindowMenuOffersTheLookAndFeels() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                SpaceBrowser.getMainPanel();
                // The look-and-feel menu is found inside the window menu's popup.
                BrowserLAFMenu menu = find(SpaceBrowser.getInstance().windowMenu.getPopupMenu(), BrowserLAFMenu.class);
                assertTrue(menu.lafMetalMenuItem.isEnabled() && menu.lafMetalMenuItem.isSelected());
            }
        });
    }

    /** Needs a display: for a space made with the Statistics filter, the Statistics node charts its write count and
     * the space's filters dialog (Edit... of its advanced config) lists the filter. */
    @Test(timeout = 60000)
    public void theStatisticsAndFiltersOfASpaceThatGathersStatistics() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        FiltersInfo statistics = new FiltersInfo();
        statistics.filterName = "Statistics";
        statistics.enabled = true;
        FiltersInfo security = new FiltersInfo(); // (disabled) as the browser's New Space dialog always gives
        security.filterName = FiltersInfo.DEFAULT_SECURITY_FILTER;
        JSpaceAttributes attrs = new JSpaceAttributes();
        attrs.setFiltersInfo(new FiltersInfo[] {security, statistics});
        // The counted space is created in the container of another embedded space, with both
        // filters given.
        IJSpace space = ((IJSpace) SpaceFinder.find("/./browserStatSource")).getContainer()
                .createSpace("browserStatCounted", attrs);
        for (int i = 0; i < 3; i++)
            space.write(new Msg("s", i), null, Lease.FOREVER);
        selectSpaceChild(space, "Statistics");
        final double[] writes = {-1};
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                StatisticPanel panel = find(SpaceBrowser.getInstance().getMainContainer(), StatisticPanel.class);
                // Switches the chart to the Total Operations Count view.
                for (JRadioButton b : all(panel, JRadioButton.class))
                    if (b.getText().startsWith("Total Operations Count"))
                        b.doClick();
                panel.refresh();
                panel.refresh();
                // The trace drawn in the Write colour; its last point's y is the write count.
                for (ITrace2D t : find(panel, Chart2D.class).getTraces())
                    if (t.getColor().equals(ColorMap.instance().getColorMapping().get("Write")))
                        writes[0] = t.getPoints()[t.getPoints().length - 1].y;
            }
        });
        // A delta of 0 demands exactly the three writes.
        assertEquals(3, writes[0], 0);

        selectSpaceChild(space, "");
        // The advanced panel's Edit... button opens the filters dialog; click queues the press,
        // and awaitWindow then finds the dialog.
        for (JButton b : all(SpaceBrowser.getInstance().spaceConfigPanel.getAdvanced(), JButton.class))
            if ("Edit...".equals(b.getText()))
                click(b);
        SortFiltersDialog dialog = awaitWindow(SortFiltersDialog.class);
        // The filters dialog's model contents, as text, must name the Statistics filter.
        String filters = Arrays.toString(dialog.m_filterModel.toArray());
        dialog.dispose();
        assertTrue(filters, filters.contains("Statistics"));
    }

    /** Needs a display: selecting a container shows its config editor, filled from the container. */
    @Test(timeout = 60000)
    public void theContainerConfigPanelShowsTheContainer() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        IJSpace space = (IJSpace) SpaceFinder.find("/./browserContainerConfigSpace");
        selectSpaceChild(space, null);
        final String[] shown = {null};
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The container config panel shows once the container node is selected.
                shown[0] = find(SpaceBrowser.getInstance().getMainContainer(), ContainerConfigPanel.class)
                        .getContainerName();
            }
        });
        assertEquals(space.getContainer().getName(), shown[0]);
    }

    /** Needs a display: Window > Preferences shows each operation's colour as the statistics graphs draw it. */
    @Test(timeout = 60000)
    public void thePreferencesShowTheOperationColours() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                SpaceBrowser.getMainPanel();
            }
        });
        click(SpaceBrowser.getInstance().preferencesMenuItem);
        // Labels are read before the window is disposed; all lists them depth-first.
        PreferencesPanel preferences = awaitWindow(PreferencesPanel.class);
        List<JLabel> labels = all(preferences, JLabel.class);
        preferences.dispose();
        // The label after "Write" must show the Write colour as its background.
        for (int i = 0; i < labels.size(); i++)
            if ("Write".equals(labels.get(i).getText()))
                assertEquals(ColorMap.instance().getColorMapping().get("Write"), labels.get(i + 1).getBackground());
        // Makes sure a Write label was found at all; otherwise the loop above checks nothing.
        assertTrue(labels.toString().contains("text=Write,"));
    }

    /** Needs a display: Help > About (of a browser on its own, not embedded) shows the platform's version. */
    @Test(timeout = 60000)
    public void theAboutDialogShowsTheVersion() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        // The property is cleared in finally so other tests see no such setting.
        System.setProperty("com.gs.jini_lus.groups", "none");
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    SpaceBrowser.main(new String[] {"false", "false"});
                }
            });
        } finally {
            System.clearProperty("com.gs.jini_lus.groups");
        }
        click(SpaceBrowser.getInstance().aboutMenuItem);
        HelpAboutDialog about = awaitWindow(HelpAboutDialog.class);
        String labels = all(about, JLabel.class).toString();
        about.dispose();
        // Hidden, as in another test, since closing the browser's frame ends the JVM.
        SpaceBrowser.getInstance().setVisible(false);
        // The label reads "Version ", the platform's version number and a space.
        assertTrue(labels, labels.contains("text=Version " + PlatformVersion.V_NUM + " "));
    }

    /** Needs a display: Cluster > Viewer opens the chosen cluster XML and lists its members under Clusters. */
    @Test(timeout = 60000)
    public void theClusterViewerOpensAClusterFile() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        final String c = "bview" + (System.currentTimeMillis() % 100000);
        openClusterFile(c);
        final List<String> shown = new ArrayList<String>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                TreeNode clusters = SpaceBrowser.getInstance().getClustersRootNode();
                // Finds the cluster node named c and walks on in preorder with getNextNode, to the
                // end of the tree.
                for (int i = 0; i < clusters.getChildCount(); i++)
                    if (c.equals(clusters.getChildAt(i).toString()))
                        for (DefaultMutableTreeNode n = (DefaultMutableTreeNode) clusters.getChildAt(i); n != null;
                                n = n.getNextNode())
                            shown.add(n.toString());
            }
        });
        assertTrue(String.valueOf(shown), shown.containsAll(Arrays.asList(c + "_container1:" + c, c + "_container2:" + c)));
    }

    /** Needs a display: a cluster opened in the viewer fills the members table (the table is told of the new rows);
     * View > Zoom > Zoom In lengthens the member graph's edges, Zoom Out shortens them again. */
    @Test(timeout = 60000)
    public void theClusterViewListsTheMembersAndZooms() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        final List<TableModelEvent> events = new ArrayList<TableModelEvent>();
        final JTable[] table = {null};
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                SpaceBrowser.getMainPanel();
                // The listener is added before the file is opened so the table's change events are
                // caught.
                table[0] = find(ClusterPanel.getInstance(), JTable.class);
                table[0].getModel().addTableModelListener(new TableModelListener() {
                    public void tableChanged(TableModelEvent e) {
                        events.add(e);
                    }
                });
            }
        });
        openClusterFile("bzoom" + (System.currentTimeMillis() % 100000));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                assertEquals(2, table[0].getRowCount());
                // The last event must not be a delete and must reach row 1, so the table learned
                // of both rows.
                TableModelEvent last = events.isEmpty() ? null : events.get(events.size() - 1);
                assertTrue(String.valueOf(events), last != null && last.getType() != TableModelEvent.DELETE
                        && last.getLastRow() >= 1);
                GraphPanel graph = find(find(SpaceBrowser.getInstance().getMainContainer(), GroupPanel.class),
                        MembersGraphPanel.class);
                // Each Zoom In adds 10 to the edge length and Zoom Out takes it off again.
                int length = graph.edgeLength;
                menuItem(SpaceBrowser.getInstance().menuBar, "Zoom In").doClick();
                assertEquals(length + 10, graph.edgeLength);
                menuItem(SpaceBrowser.getInstance().menuBar, "Zoom Out").doClick();
                assertEquals(length, graph.edgeLength);
            }
        });
    }

    /** Writes a two-member cluster XML named c and opens it with Cluster > Viewer. */
    static void openClusterFile(String c) throws Exception {
        final File file = File.createTempFile(c, "-cluster.xml");
        file.deleteOnExit();
        List<String[]> members = new ArrayList<String[]>();
        for (int i = 1; i <= 2; i++)
            members.add(new String[] {c + "_container" + i + ":" + c, "jini://*/" + c + "_container" + i + "/" + c});
        PrintStream out = new PrintStream(file);
        JSpaceUtilities.domWriter(JSpaceUtilities.buildClusterXMLDom(2, 0, "partitioned", c, null, "DefaultConfig",
                members).getFirstChild(), out, "");
        out.close();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                SpaceBrowser.getMainPanel();
            }
        });
        // Each top-level menu is searched for "Viewer..."; click queues the press so the file
        // chooser it opens does not block.
        for (Component menu : SpaceBrowser.getInstance().menuBar.getComponents())
            for (Component item : ((JMenu) menu).getMenuComponents())
                if (item instanceof JMenuItem && "Viewer...".equals(((JMenuItem) item).getText()))
                    click((JMenuItem) item);
        // Waits for a dialog holding a JFileChooser, since another dialog may also be showing.
        final Window chooser = awaitWindow(javax.swing.JDialog.class, JFileChooser.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JFileChooser fc = find(chooser, JFileChooser.class);
                // approveSelection acts as if Open were pressed on the chosen file.
                fc.setSelectedFile(file);
                fc.approveSelection();
            }
        });
    }

    /** Needs a display: the space menu's stop leaves the space refusing writes, its start takes them again. */
    @Test(timeout = 60000)
    public void theSpaceMenuStopsAndStartsTheSpace() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        IJSpace space = (IJSpace) SpaceFinder.find("/./browserStopStartSpace");
        selectSpaceChild(space, "");
        click(SpaceBrowser.getInstance().stopSpaceMenuItem);
        assertEquals("browserStopStartSpace stopped successfully.", awaitMessage());
        // A stopped space must throw; the AssertionError is an Error, not an Exception, so the
        // catch below does not swallow it.
        try {
            space.write(new Msg("stopped", 1), null, Lease.FOREVER);
            throw new AssertionError("a stopped space took a write");
        } catch (Exception expected) {
        }
        // selected again, the space offers Start once the browser's poll (every 5 s) has read its stopped state
        while (!SpaceBrowser.getInstance().startSpaceMenuItem.isEnabled()) {
            // Re-selects the container and then the space every 500 ms so the menu items are
            // updated from the space's state; only the test's timeout bounds the wait.
            Thread.sleep(500);
            selectSpaceChild(space, null);
            selectSpaceChild(space, "");
        }
        click(SpaceBrowser.getInstance().startSpaceMenuItem);
        assertEquals("browserStopStartSpace started successfully.", awaitMessage());
        space.write(new Msg("started", 1), null, Lease.FOREVER);
        // One entry: only the write after the start.
        assertEquals(1, space.count(null, null));
    }

    /** Waits for a window of type to show and returns it. */
    static <T extends Window> T awaitWindow(final Class<T> type) throws Exception {
        // Component.class matches any window with at least one component.
        return awaitWindow(type, Component.class);
    }

    /** Waits for a window of type holding a component of class holding to show (another dialog may still show). */
    static <T extends Window> T awaitWindow(final Class<T> type, final Class<?> holding) throws Exception {
        // Polls every 100 ms; the found.isEmpty() test in the scan keeps only the first matching
        // window.
        final List<T> found = new ArrayList<T>();
        while (found.isEmpty()) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    for (Window w : Window.getWindows())
                        if (w.isShowing() && type.isInstance(w) && find(w, holding) != null && found.isEmpty())
                            found.add(type.cast(w));
                }
            });
        }
        return found.get(0);
    }

    /** Runs the runtime info node of space and reads the entry count it shows for className (null if none). */
    static String runtimeCount(IJSpace space, final String className) throws Exception {
        // The child is matched by node text or by the user object's simple class name.
        selectSpaceChild(space, "SpaceRuntimeInfo");
        final Object[] shown = new Object[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                SpaceRuntimePanel panel = find(SpaceBrowser.getInstance().getMainContainer(), SpaceRuntimePanel.class);
                // The panel is refreshed directly; the first column holds class names and the
                // second the counts, and the last matching row wins.
                panel.refresh();
                TableModel rows = find(panel, JTable.class).getModel();
                for (int i = 0; i < rows.getRowCount(); i++)
                    if (className.equals(rows.getValueAt(i, 0)))
                        shown[0] = rows.getValueAt(i, 1);
            }
        });
        return shown[0] == null ? null : String.valueOf(shown[0]);
    }

    /** Clicks button later on the event thread (its action may wait in a modal dialog). */
    static void click(final AbstractButton button) throws Exception {
        // invokeLater returns at once, so a modal dialog opened by the action does not hold the
        // test thread; awaitMessage or awaitWindow then find it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /** Waits for a message box to show, answers it Yes (closing it) and returns its message. */
    static String awaitMessage() throws Exception {
        final String[] message = {null};
        while (message[0] == null) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    for (Window w : Window.getWindows()) {
                        // If two panes show in one pass, both are answered and the later one's
                        // message is returned.
                        JOptionPane pane = w.isShowing() && w instanceof Container ? find(w, JOptionPane.class) : null;
                        if (pane != null && pane.getMessage() instanceof String) { // not a progress bar
                            message[0] = String.valueOf(pane.getMessage());
                            pane.setValue(Integer.valueOf(JOptionPane.YES_OPTION));
                        }
                    }
                }
            });
        }
        return message[0];
    }

    /** Lists space's container in the tree and selects the space's child node named child
     * (or holding a child object of that class), the space if "", or the container if null. */
    static void selectSpaceChild(IJSpace space, final String child) throws Exception {
        final IJSpaceContainer container = space.getContainer();
        final String containerName = container.getName();
        final String spaceName = space.getName();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                SpaceBrowser.getMainPanel();
            }
        });
        // The container is added on the test thread; the selection is queued with invokeLater so a
        // modal dialog it opens, such as a login, does not block the test.
        SpaceBrowser.getInstance().addContainerTree(container, new ServiceID(1, 2), false);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JTree tree = find(SpaceBrowser.getInstance().getMainContainer(), JTree.class);
                // The root's first child is the Spaces node, whose children are containers.
                TreeNode spaces = ((TreeNode) tree.getModel().getRoot()).getChildAt(0);
                for (int c = 0; c < spaces.getChildCount(); c++) {
                    TreeNode containerNode = spaces.getChildAt(c);
                    if (!containerName.equals(containerNode.toString()))
                        continue;
                    // null selects the container node itself.
                    if (child == null) {
                        SpaceBrowser.getInstance().setSelectedTreeNode((DefaultMutableTreeNode) containerNode, true, false);
                        return;
                    }
                    for (int s = 0; s < containerNode.getChildCount(); s++) {
                        TreeNode spaceNode = containerNode.getChildAt(s);
                        if (spaceName.equals(spaceNode.toString()) && child.length() == 0) {
                            SpaceBrowser.getInstance().setSelectedTreeNode((DefaultMutableTreeNode) spaceNode, true, false);
                            return;
                        }
                        if (spaceName.equals(spaceNode.toString()))
                            for (int n = 0; n < spaceNode.getChildCount(); n++)
                                if (child.equals(spaceNode.getChildAt(n).toString()) || child.equals(((DefaultMutableTreeNode)
                                        spaceNode.getChildAt(n)).getUserObject().getClass().getSimpleName())) {
                                    SpaceBrowser.getInstance().setSelectedTreeNode(
                                            (DefaultMutableTreeNode) spaceNode.getChildAt(n), true, false);
                                    return;
                                }
                    }
                }
                // Reached when no container, space or child matches.
                throw new AssertionError("no node " + containerName + "/" + spaceName + "/" + child);
            }
        });
        // The empty runnable runs after the queued selection, so it returns once the selection has
        // run or has opened a modal dialog, which keeps dispatching events.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    /** The item (in menus, submenus included) reading text, or null. */
    static JMenuItem menuItem(Container menus, String text) {
        // A JMenu's items are read with getMenuComponents, since they live in its popup menu;
        // other containers use getComponents.
        for (Component c : menus instanceof JMenu ? ((JMenu) menus).getMenuComponents() : menus.getComponents()) {
            if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
                return (JMenuItem) c;
            // Submenus are searched in order, so the first item reading the text wins.
            JMenuItem item = c instanceof JMenu ? menuItem((JMenu) c, text) : null;
            if (item != null)
                return item;
        }
        return null;
    }

    /**
     * Depth-first, each match before its descendants, with matches nested inside matches included.
     */
    static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                found.addAll(all((Container) child, type));
        }
        return found;
    }

    /**
     * Returns the first match depth-first, or null; a matching component is returned without
     * searching inside it.
     */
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
