/*
 * Exports a space under each stub handler named by the space-config.stub-handler property, then
 * checks the same space from the client side. Each positive test creates the space with
 * SpaceFinder.find on a /./ URL. It then calls useRemotely, which looks the name up remotely,
 * asserts which handler class the remote stub carries, and runs a write, count, read and take
 * cycle; the space is shut down in finally. The negative cases expect FinderException for an SSL
 * handler without a password, a non-numeric LRMI port and an unknown handler class. Both SSL tests
 * need keystore() to have produced a fresh key pair first.
 */
package com.torvelio.core.lrmi;

import static org.junit.Assert.*;

import com.torvelio.core.IJSpace;
import com.torvelio.core.SSLStubHandlerImpl;
import com.torvelio.core.SpaceTestSupport;
import com.torvelio.core.SpaceTestSupport.Msg;
import com.torvelio.core.client.AbstractDirectSpaceProxy;
import com.torvelio.core.client.FinderException;
import com.torvelio.core.client.SpaceFinder;

import java.io.File;
import java.util.Properties;

import org.junit.Test;

/**
 * The transports chosen by the space's stub-handler property: a space exported with the SSL handler
 * (keystore made here by keytool, in target/) and with the LRMI handler, found through the RMI
 * registry and used by a client.
 */
public class TransportsTest
{
    /**
     * Builds the smallest space configuration, holding only the handler class name; callers add
     * handler-specific keys to the returned Properties before passing it to SpaceFinder.find.
     */
    static Properties handler(String cls)
    {
        Properties p = new Properties();
        p.setProperty("space-config.stub-handler", cls);
        return p;
    }

    /** finds the space remotely, checks its handler and runs write/read/take/count over it */
    static void useRemotely(String name, Class handlerClass) throws Exception
    {
        IJSpace remote = SpaceTestSupport.remote(name);
        // The lookup must yield a direct proxy; its getRemoteJSpace is the stub the handler
        // exported, and checking that it is not the JSpaceImpl itself makes sure the calls below
        // really cross the transport.
        assertTrue(remote instanceof AbstractDirectSpaceProxy);
        assertFalse("a remote stub, not the space itself", ((AbstractDirectSpaceProxy) remote).getRemoteJSpace() instanceof com.torvelio.core.JSpaceImpl);
        // Compares exact classes, so a subclass of the expected handler would fail here.
        assertEquals(handlerClass, ((AbstractDirectSpaceProxy) remote).getRemoteJSpace().getStubHandler().getClass());
        // The entry carries name and num 1 with an unbounded lease; the templates that follow
        // leave num null, so they match it by name alone and the count is 1.
        remote.write(new Msg(name, 1), null, Long.MAX_VALUE);
        assertEquals(1, remote.count(new Msg(name, null), null));
        assertEquals(Integer.valueOf(1), ((Msg) remote.read(new Msg(name, null), null, 0)).num);
        // Once take has removed the single entry, a zero-timeout read returns null at once, which
        // shows take acted on the same space over the same stub.
        assertNotNull(remote.take(new Msg(name, null), null, 0));
        assertNull(remote.read(new Msg(name, null), null, 0));
    }

    static File keystore() throws Exception
    {
        // The keystore sits in the parent of the test classes' code-source location, and any file
        // from an earlier run is deleted first, because keytool -genkeypair refuses an alias that
        // already exists in the store.
        File dir = new File(TransportsTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
        File ks = new File(dir, "transports-test-keys.jks");
        ks.delete();
        // Runs the JRE's own keytool to create a self-signed RSA 2048 key pair for CN=localhost
        // under alias space; store and key get the same password, the value later given as the
        // handler's password property.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
            "-genkeypair", "-alias", "space", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
            "-dname", "CN=localhost", "-keystore", ks.getPath(), "-storetype", "JKS",
            "-storepass", "passphrase", "-keypass", "passphrase").redirectErrorStream(true).start();
        // waitFor blocks until keytool exits, and a nonzero exit code fails the test before any
        // space is started.
        assertEquals(0, p.waitFor());
        return ks;
    }

    @Test
    public void sslTransport() throws Exception
    {
        Properties p = handler(SSLStubHandlerImpl.class.getName());
        String ks = keystore().getPath();
        // The same generated file is given as both keystore and truststore, so server and client
        // sides work from one certificate.
        p.setProperty("space-config.ssl-stub-handler.keystore", ks);
        p.setProperty("space-config.ssl-stub-handler.truststore", ks);
        p.setProperty("space-config.ssl-stub-handler.password", "passphrase");
        // The /./ URL starts the space in this JVM; the local reference is kept only for shutdown,
        // while useRemotely reaches the space through its registered name.
        IJSpace space = (IJSpace) SpaceFinder.find("/./sslTransportSpace", p);
        try
        {
            useRemotely("sslTransportSpace", SSLStubHandlerImpl.class);
        }
        finally
        {
            // Shutdown runs even when an assertion fails, so no space from this test outlives it.
            SpaceTestSupport.shutdown(space);
        }
    }

    @Test
    public void sslWithoutPasswordRefusesTheSpace() throws Exception
    {
        Properties p = handler(SSLStubHandlerImpl.class.getName());
        p.setProperty("space-config.ssl-stub-handler.keystore", keystore().getPath());
        try
        {
            // The keystore is set but the password property is not, so find must throw
            // FinderException; if it succeeds anyway, the space is shut down before fail so it
            // does not stay up.
            SpaceTestSupport.shutdown((IJSpace) SpaceFinder.find("/./sslNoPasswordSpace", p));
            fail("no password is configured: the keystore is not opened with a built-in one");
        }
        catch (FinderException expected) {}
    }

    @Test
    public void lrmiTransport() throws Exception
    {
        IJSpace space = (IJSpace) SpaceFinder.find("/./lrmiTransportSpace", handler(LRMIStubHandlerImpl.class.getName()));
        try
        {
            useRemotely("lrmiTransportSpace", LRMIStubHandlerImpl.class);
        }
        finally
        {
            SpaceTestSupport.shutdown(space);
        }
    }

    @Test
    public void lrmiWithRmiProtocolAndBadSettings() throws Exception
    {
        Properties p = handler(LRMIStubHandlerImpl.class.getName());
        // Asks the LRMI handler for the RMI protocol name; the assertion below expects the stub's
        // protocol name to equal the one a default StubHandlerImpl reports.
        p.setProperty("space-config.lrmi-stub-handler.protocol-name", "RMI");
        IJSpace space = (IJSpace) SpaceFinder.find("/./lrmiRmiSpace", p);
        try
        {
            useRemotely("lrmiRmiSpace", LRMIStubHandlerImpl.class);
            assertEquals(((AbstractDirectSpaceProxy) SpaceTestSupport.remote("lrmiRmiSpace")).getRemoteJSpace().getStubHandler().getProtocolName(),
                new com.torvelio.core.StubHandlerImpl().getProtocolName());
        }
        finally
        {
            SpaceTestSupport.shutdown(space);
        }

        // Each bad configuration must be refused by find itself with FinderException; reaching
        // fail means a space was created.
        Properties bad = handler(LRMIStubHandlerImpl.class.getName());
        bad.setProperty("space-config.lrmi-stub-handler.server-port", "not-a-port");
        try
        {
            SpaceFinder.find("/./lrmiBadPortSpace", bad);
            fail("a non-numeric port refuses the space");
        }
        catch (FinderException expected) {}

        try
        {
            SpaceFinder.find("/./noHandlerSpace", handler("com.torvelio.core.NoSuchStubHandler"));
            fail("an unknown handler class refuses the space");
        }
        catch (FinderException expected) {}
    }
}
