package com.torvelio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.Arrays;

import net.jini.jeri.BasicILFactory;
import net.jini.jeri.BasicJeriExporter;
import net.jini.jeri.tcp.TcpServerEndpoint;

import org.junit.Test;

import com.torvelio.core.client.FinderException;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.support.LicenseVerifier;

public class ContainerTest {

    @Test
    public void theContainerCreatesAndDestroysSpaces() throws Exception {
        IJSpace space = (IJSpace) SpaceFinder.find("/./containerTestSpace");
        IJSpaceContainer container = space.getContainer();

        IJSpace second = container.createSpace("secondSpace", new JSpaceAttributes());
        second.ping();
        assertTrue(Arrays.asList(container.getSpaceNames()).contains("secondSpace"));
        try {
            container.createSpace("secondSpace", new JSpaceAttributes());
            fail("a space name is taken once");
        } catch (CreateException expected) {
        }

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
        LicenseVerifier.edition = LicenseVerifier.LE_TYPE;
        try {
            SpaceFinder.find("/./liteSpace");
            fail("an LE key may not start a space");
        } catch (FinderException expected) {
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
        free.close();
        JSpaceContainerImpl container = new JSpaceContainerImpl("shutdownTestContainer", JSpaceContainerImpl.DEFAULT_SCHEMA,
                new BasicJeriExporter(TcpServerEndpoint.getInstance(port), new BasicILFactory()), null);
        container.getProxy().shutdown();
        assertEquals(0, container.getSpaceNames().length);
    }
}
