/*
 * Tests the container behind spaces: creating and destroying spaces, the license gate, shutdown
 * through the remote proxy, the config it reports, spaces reloaded after a restart, the host in
 * its URL, and registering again with a Jini lookup service after a restart. Tests that find a
 * space by a "/./" URL use that space's container. Tests that build a JSpaceContainerImpl pass it
 * an exporter and shut it down themselves. Files written under the home directory are deleted at
 * the end of the test that wrote them.
 */
package com.torvelio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.jeri.BasicILFactory;
import net.jini.jeri.BasicJeriExporter;
import net.jini.jeri.tcp.TcpServerEndpoint;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;
import net.jini.lookup.ServiceDiscoveryManager;

import org.junit.Test;

import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.client.FinderException;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.kernel.log.JProperties;
import com.torvelio.start.JSpaceContainerServiceImpl;
import com.torvelio.support.LicenseVerifier;
import com.torvelio.support.MileRenHome;

public class ContainerTest {

    @Test
    public void theContainerCreatesAndDestroysSpaces() throws Exception {
        IJSpace space = (IJSpace) SpaceFinder.find("/./containerTestSpace");
        IJSpaceContainer container = space.getContainer();

        // createSpace returns a live space that answers ping; creating the same name a second time
        // throws CreateException.
        IJSpace second = container.createSpace("secondSpace", new JSpaceAttributes());
        second.ping();
        assertTrue(Arrays.asList(container.getSpaceNames()).contains("secondSpace"));
        try {
            container.createSpace("secondSpace", new JSpaceAttributes());
            fail("a space name is taken once");
        } catch (CreateException expected) {
        }

        // A second destroy of the same name throws DestroyedFailedException.
        container.destroySpace("secondSpace");
        assertFalse(Arrays.asList(container.getSpaceNames()).contains("secondSpace"));
        try {
            container.destroySpace("secondSpace");
            fail("a destroyed space is gone");
        } catch (DestroyedFailedException expected) {
        }
    }

    @Test
    public void theLicenceGateRefusesALiteEdition() throws Exception {
        // edition is static and shared by every test, so it is reset to EE_TYPE in finally;
        // otherwise later spaces could not start.
        LicenseVerifier.edition = LicenseVerifier.LE_TYPE;
        try {
            SpaceFinder.find("/./liteSpace");
            fail("an LE key may not start a space");
        } catch (FinderException expected) {
            // The refusal reaches the caller wrapped in a FinderException whose text carries the
            // reason.
            assertTrue(String.valueOf(expected), String.valueOf(expected).contains("license does not permit"));
        } finally {
            LicenseVerifier.edition = LicenseVerifier.EE_TYPE;
        }
    }

    @Test
    public void aContainerShutDownThroughItsProxyAnswersTheCall() throws Exception {
        // a port of its own, as a container service has: the last export on it closes its connections
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        // Closed before the container exports on it, which leaves the port free but known.
        free.close();
        JSpaceContainerImpl container = new JSpaceContainerImpl("shutdownTestContainer", JSpaceContainerImpl.DEFAULT_SCHEMA,
                new BasicJeriExporter(TcpServerEndpoint.getInstance(port), new BasicILFactory()), null);
        // The shutdown goes through the exported proxy, so the remote call must get its reply
        // before the endpoint closes; afterwards the container has no spaces.
        container.getProxy().shutdown();
        assertEquals(0, container.getSpaceNames().length);
    }

    @Test
    public void theContainerConfigCarriesTheAdministratorAccount() throws Exception {
        IJSpaceContainer container = ((IJSpace) SpaceFinder.find("/./adminTestSpace")).getContainer();
        // as UserAdministrator writes it into the container schema (password encrypted)
        Properties admin = new Properties();
        admin.setProperty("com.torvelio.core.container.admin.name", "boss");
        admin.setProperty("com.torvelio.core.container.admin.password", "encrypted");
        // These container properties are held by JProperties for the whole process, and getConfig
        // must report them exactly as set.
        JProperties.setContainerProperties(admin);
        ContainerConfig config = ((IJSpaceContainerAdmin) container).getConfig();
        assertEquals("boss", config.adminName);
        assertEquals("encrypted", config.adminPassword);
    }

    @Test
    public void aSpaceOfTheBrowsersNewSpaceDialogStarts() throws Exception {
        IJSpaceContainer container = ((IJSpace) SpaceFinder.find("/./newSpaceTestSpace")).getContainer();
        SpaceConfig schema = (SpaceConfig) ((IJSpaceContainerAdmin) container).getConfig().getSpaceSchemasMap().get("default");
        // the dialog writes every value, defaults too; the schema holds its own keys only
        SpaceConfig dialog = new SpaceConfig("dialogSpace");
        dialog.setCacheManagerSize("100000");
        dialog.setEngineMaxThreads("64");
        // With a cache size of 100000 and 64 threads the dialog equals the default schema; at 32
        // threads it no longer does.
        assertTrue(dialog.isSpaceDefinitionEqual(schema));
        dialog.setEngineMaxThreads("32");
        assertFalse(dialog.isSpaceDefinitionEqual(schema));

        // a changed definition gets a new schema name: the container saves it as that schema
        dialog.setSchemaName("dialogTestSchema");
        // Saved under the schema name plus "-space-schema.xml", and deleted in finally.
        File saved = new File(MileRenHome.getSchemasDir(), "dialogTestSchema-space-schema.xml");
        try {
            container.createSpace("dialogSpace", dialog).ping();
            // The space takes its 32 threads from the dialog and not the 64 of the default schema.
            assertEquals(32, container.getSpaceAttributes("dialogSpace").getEngineMaxThreads());
            assertTrue(saved.isFile());
        } finally {
            saved.delete();
        }
    }

    @Test
    public void aSpaceCreatedWithLoadOnStartupIsThereAfterARestart() throws Exception {
        JSpaceContainerImpl container = new JSpaceContainerImpl("startupTestContainer", JSpaceContainerImpl.DEFAULT_SCHEMA,
                JSpaceContainerImpl.newExporter(), null);
        // Based on the "default" schema; only this space is marked to load on startup.
        JSpaceAttributes attrs = new JSpaceAttributes("default", null);
        attrs.setLoadOnStartup(true);
        attrs.setEngineMaxThreads("32");
        container.createSpace("startupSpace", attrs);
        container.createSpace("plainSpace", new JSpaceAttributes());
        // After this shutdown, a new container with the same name must bring back startupSpace
        // with its 32 threads, but not plainSpace.
        container.shutdown();

        container = new JSpaceContainerImpl("startupTestContainer", JSpaceContainerImpl.DEFAULT_SCHEMA,
                JSpaceContainerImpl.newExporter(), null);
        try {
            List names = Arrays.asList(container.getSpaceNames());
            assertTrue(String.valueOf(names), names.contains("startupSpace"));
            assertFalse(String.valueOf(names), names.contains("plainSpace"));
            assertEquals(32, container.getSpaceAttributes("startupSpace").getEngineMaxThreads());
            // Destroying the space must drop it from the startup list, which the third instance
            // checks.
            container.destroySpace("startupSpace");
        } finally {
            container.shutdown();
        }
        container = new JSpaceContainerImpl("startupTestContainer", JSpaceContainerImpl.DEFAULT_SCHEMA,
                JSpaceContainerImpl.newExporter(), null);
        assertFalse("a destroyed space is not created again", Arrays.asList(container.getSpaceNames()).contains("startupSpace"));
        container.shutdown();
        // Removes the file named after the container that keeps its startup spaces.
        new File(MileRenHome.getConfigDir(), "startupTestContainer-spaces").delete();
    }

    @Test
    public void theContainerURLNamesTheLookupServiceOfItsSpaces() throws Exception {
        JSpaceContainerImpl container = new JSpaceContainerImpl("urlTestContainer", JSpaceContainerImpl.DEFAULT_SCHEMA,
                JSpaceContainerImpl.newExporter(), null);
        try {
            // The lookup host comes from the container's unicast-discovery property; the host part
            // of the container URL must be that host:port, and a space created in the container
            // must carry the same host.
            LookupLocator lus = new LookupLocator("jini://" + JProperties.getProperty(
                    "com.torvelio.core.container.directory_services.jini_lus.unicast_discovery.lus_host"));
            assertEquals(lus.getHost() + ":" + lus.getPort(), container.getURL().getHost());
            assertEquals(container.getURL().getHost(),
                    container.createSpace("urlTestSpace", new JSpaceAttributes()).getURL().getHost());
        } finally {
            container.shutdown();
        }
    }

    @Test
    public void aRestartedContainerRegistersAgainWithTheLookupService() throws Exception {
        // Finds a free port for the lookup service and closes the socket before the registrar
        // binds to it.
        ServerSocket free = new ServerSocket(0);
        String lus = "localhost:" + free.getLocalPort();
        free.close();
        // Builds the transient registrar by reflection through its non-public constructor, with
        // the configuration "-" plus overrides for no member groups and unicast discovery on the
        // chosen port, so only explicit locators can find it.
        java.lang.reflect.Constructor c = Class.forName("com.sun.jini.reggie.TransientRegistrarImpl")
                .getDeclaredConstructor(String[].class, com.sun.jini.start.LifeCycle.class);
        c.setAccessible(true);
        Object lookupService = c.newInstance(new String[]{"-", "com.sun.jini.reggie.initialMemberGroups=new String[]{}",
                "com.sun.jini.reggie.initialUnicastDiscoveryPort=" + free.getLocalPort()}, null);
        String config = "com.mileren.start.container.";
        // The container service is configured to join only that lookup service, through one
        // locator and no groups.
        JSpaceContainerServiceImpl service = new JSpaceContainerServiceImpl(new String[]{"-",
                config + "containerName=\"restartTestContainer\"", config + "lookupGroups=new String[]{}",
                config + "lookupLocators=new net.jini.core.discovery.LookupLocator[]{"
                        + "new net.jini.core.discovery.LookupLocator(\"jini://" + lus + "\")}"}, null);
        // the container as the space browser sees it: added when it registers
        final List added = Collections.synchronizedList(new ArrayList());
        // Discovers by the locator alone, with no groups.
        LookupDiscoveryManager discovery = new LookupDiscoveryManager(new String[0],
                new LookupLocator[]{new LookupLocator("jini://" + lus)}, null);
        ServiceDiscoveryManager sdm = new ServiceDiscoveryManager(discovery, null);
        try {
            // The cache is filtered to IJSpaceContainer services, and each registration seen adds
            // one event.
            sdm.createLookupCache(new ServiceTemplate(null, new Class[]{IJSpaceContainer.class}, null), null,
                    new ServiceDiscoveryListener() {
                        public void serviceAdded(ServiceDiscoveryEvent e) { added.add(e); }
                        public void serviceRemoved(ServiceDiscoveryEvent e) { }
                        public void serviceChanged(ServiceDiscoveryEvent e) { }
                    });
            // Polls in 100 ms steps for up to about 10 seconds until the first registration shows
            // up.
            for (int i = 0; i < 100 && added.size() < 1; i++)
                Thread.sleep(100);
            Thread.sleep(300); // the container's join manager notes the registration just after the cache sees it
            ((IJSpaceContainerAdmin) service.getProxy()).restart();
            // After the restart a second serviceAdded event must arrive within about 10 seconds.
            for (int i = 0; i < 100 && added.size() < 2; i++)
                Thread.sleep(100);
            assertEquals(2, added.size());
        } finally {
            // Tears down the client side first, then shuts down the container, then destroys the
            // lookup service through its DestroyAdmin.
            sdm.terminate();
            discovery.terminate();
            ((IJSpaceContainer) service.getProxy()).shutdown();
            ((com.sun.jini.admin.DestroyAdmin) ((net.jini.admin.Administrable) ((net.jini.export.ProxyAccessor) lookupService)
                    .getProxy()).getAdmin()).destroy();
        }
    }
}
