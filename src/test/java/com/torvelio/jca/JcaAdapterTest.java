/*
 * Drives the JCA resource adapter the way a container would, against one space embedded before the
 * class runs and shut down after it. factory builds a GSManagedConnectionFactory for a space URL
 * and wraps it with SimpleConnectionManager, which stores each new managed connection in the
 * static lastMc. The XA and distributed tests read their XAResource from lastMc, so they depend on
 * the connection created just before, and the tests must not run concurrently. exec wraps a POJO
 * in a GSRecordPojo and runs one named operation through a CCI Interaction. The tests cover the
 * ra.xml descriptor, local and XA transactions, single-object update, the interaction cache,
 * distributed transactions with and without a reachable manager, and error paths.
 */
package com.torvelio.jca;

import static org.junit.Assert.*;

import com.torvelio.core.IJSpace;
import com.torvelio.core.SpaceTestSupport;
import com.torvelio.core.SpaceTestSupport.Msg;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.Interaction;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The JCA adapter as an application server drives it: managed connection factory -> CCI connection
 * factory -> connection -> interaction on an embedded space; local and XA transactions.
 */
public class JcaAdapterTest
{
    static IJSpace space;
    /**
     * Overwritten on every allocateConnection, so it refers to the right managed connection only
     * right after the matching getConnection call.
     */
    static ManagedConnection lastMc;

    /** the container's part: a connection manager that asks the adapter for a managed connection */
    static class SimpleConnectionManager implements ConnectionManager
    {
        public Object allocateConnection(ManagedConnectionFactory mcf, ConnectionRequestInfo cri) throws ResourceException
        {
            // A fresh managed connection is created on every request, with no pooling and a null
            // Subject; the request info is passed through unchanged to both calls.
            lastMc = mcf.createManagedConnection(null, cri);
            return lastMc.getConnection(null, cri);
        }
    }

    /** a transaction monitor's own Xid class, which a space in another JVM can't load */
    static class TestXid implements Xid
    {
        final byte[] gtrid;
        /**
         * Equality and hash use only the global transaction id, and the id is cast to a byte, so
         * for example TestXid(1) and TestXid(257) are the same branch; the format id and branch
         * qualifier are fixed.
         */
        TestXid(int id) { gtrid = new byte[] {(byte) id, 7, 1}; }
        public int getFormatId() { return 99; }
        public byte[] getGlobalTransactionId() { return gtrid; }
        public byte[] getBranchQualifier() { return new byte[] {1}; }
        public boolean equals(Object o) { return o instanceof TestXid && java.util.Arrays.equals(gtrid, ((TestXid) o).gtrid); }
        public int hashCode() { return java.util.Arrays.hashCode(gtrid); }
    }

    @BeforeClass
    public static void start() throws Exception
    {
        space = SpaceTestSupport.embedded("jcaSpace");
    }

    @AfterClass
    public static void stop()
    {
        SpaceTestSupport.shutdown(space);
    }

    static ConnectionFactory factory() throws Exception
    {
        return factory("/./jcaSpace");
    }

    static ConnectionFactory factory(String url) throws Exception
    {
        GSManagedConnectionFactory mcf = new GSManagedConnectionFactory();
        // The URL is set before the connection factory is made; the manager passed in is the one
        // the factory's getConnection goes through.
        mcf.setJavaSpaceURL(url);
        return (ConnectionFactory) mcf.createConnectionFactory(new SimpleConnectionManager());
    }

    static GSRecordPojo exec(Interaction ia, String op, Object pojo, long timeout) throws ResourceException
    {
        // The function name in the spec selects the space operation, and the record carries the
        // template POJO and a timeout; the result record exposes lease, POJO or count depending on
        // the operation. Callers pass Long.MAX_VALUE for writes and 0 elsewhere, so reads and
        // takes never wait.
        GSInteractionSpec spec = new GSInteractionSpec();
        spec.setFunctionName(op);
        GSRecordPojo in = new GSRecordPojo(pojo);
        in.setTimeout(timeout);
        return (GSRecordPojo) ia.execute(spec, in);
    }

    /** the deployment descriptor names the adapter's classes, and each config property is a bean property */
    @Test
    public void raXmlDescribesTheAdapter() throws Exception
    {
        // The descriptor is read from the classpath, and a missing resource fails on the assertion
        // below rather than in the parser.
        java.io.InputStream in = getClass().getClassLoader().getResourceAsStream("META-INF/ra.xml");
        assertNotNull("ra.xml ships with the adapter", in);
        org.w3c.dom.Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        // The declared managed connection factory class is instantiated reflectively, so it needs
        // a public no-argument constructor.
        Object mcf = Class.forName(doc.getElementsByTagName("managedconnectionfactory-class").item(0).getTextContent().trim()).newInstance();
        assertTrue(mcf instanceof ManagedConnectionFactory);
        org.w3c.dom.NodeList props = doc.getElementsByTagName("config-property");
        for (int i = 0; i < props.getLength(); i++)
        {
            org.w3c.dom.Element p = (org.w3c.dom.Element) props.item(i);
            String name = p.getElementsByTagName("config-property-name").item(0).getTextContent().trim();
            Class type = Class.forName(p.getElementsByTagName("config-property-type").item(0).getTextContent().trim());
            String value = p.getElementsByTagName("config-property-value").item(0).getTextContent().trim();
            // For each config-property, the setter is found by name and declared type; non-String
            // values go through the type's static valueOf(String), so a java.lang.Long property
            // with text 1000 becomes Long.valueOf("1000"). The getter must then return something
            // whose String form equals the descriptor text.
            mcf.getClass().getMethod("set" + name, type).invoke(mcf, type == String.class ? value : type.getMethod("valueOf", String.class).invoke(null, value));
            assertEquals(value, String.valueOf(mcf.getClass().getMethod("get" + name).invoke(mcf)));
        }
        // Only the first element of each class kind is checked, for both the connection factory
        // and the connection implementation.
        assertTrue(ConnectionFactory.class.isAssignableFrom(Class.forName(doc.getElementsByTagName("connectionfactory-impl-class").item(0).getTextContent().trim())));
        assertTrue(Connection.class.isAssignableFrom(Class.forName(doc.getElementsByTagName("connection-impl-class").item(0).getTextContent().trim())));
    }

    @Test
    public void interactionAndLocalTransaction() throws Exception
    {
        Connection con = factory().getConnection();
        Interaction ia = con.createInteraction();

        // Outside any transaction the write returns a lease, and the read sees the entry at once.
        assertNotNull(exec(ia, JSInteraction.WRITE_OPERATION, new Msg("jca", 1), Long.MAX_VALUE).getLease());
        assertEquals(Integer.valueOf(1), ((Msg) exec(ia, JSInteraction.READ_OPERATION, new Msg("jca", null), 0).getPojo()).num);

        // Count and take run inside the connection's local transaction, while the embedded space
        // is read directly outside any transaction. Rollback restores the entry; the second
        // transaction takes it for good and leaves the shared space without it.
        con.getLocalTransaction().begin();
        assertEquals(1, exec(ia, JSInteraction.COUNT_OPERATION, new Msg("jca", null), 0).getCount());
        assertNotNull(exec(ia, JSInteraction.TAKE_OPERATION, new Msg("jca", null), 0).getPojo());
        con.getLocalTransaction().rollback();
        assertNotNull("rolled-back take leaves the entry", space.read(new Msg("jca", null), null, 0));

        con.getLocalTransaction().begin();
        assertNotNull(exec(ia, JSInteraction.TAKE_OPERATION, new Msg("jca", null), 0).getPojo());
        con.getLocalTransaction().commit();
        assertNull("committed take removed it", space.read(new Msg("jca", null), null, 0));
        con.close();
    }

    /**
     * Implicit inclusion makes id and qty space properties; id is the space id and is not
     * generated, so the updated Stock with the same id matches the stored one.
     */
    @com.mileren.annotation.pojo.SpaceClass(includeProperties = com.mileren.annotation.pojo.SpaceClass.IncludeProperties.IMPLICIT)
    public static class Stock
    {
        private String id;
        private Integer qty;
        public Stock() {}
        public Stock(String id, Integer qty) { this.id = id; this.qty = qty; }
        @com.mileren.annotation.pojo.SpaceId(autoGenerate = false)
        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public Integer getQty() { return qty; }
        public void setQty(Integer qty) { this.qty = qty; }
    }

    /** the single-object update returns the lease of the one object it updates */
    @Test
    public void interactionUpdatesOneObject() throws Exception
    {
        // Written directly to the space with an unbounded lease, then changed through the
        // adapter's interaction.
        space.write(new Stock("jcaU", 1), null, Long.MAX_VALUE);
        Connection con = factory().getConnection();
        assertNotNull(((GSInteraction) con.createInteraction()).update(new Stock("jcaU", 4), false, 0));
        // The take both checks that qty became 4 and removes the Stock, so the shared space does
        // not keep it.
        assertEquals(Integer.valueOf(4), ((Stock) space.take(new Stock("jcaU", null), null, 0)).getQty());
        con.close();
    }

    /** a connection's map works outside a transaction, and inside one under it */
    @Test
    public void interactionMapWithAndWithoutTransaction() throws Exception
    {
        Connection con = factory().getConnection();
        GSInteraction ia = (GSInteraction) con.createInteraction();
        // The put made outside a transaction stays; the put made inside one is undone by rollback,
        // so get returns outside again.
        ia.getCache().put("jcaKey", "outside");
        assertEquals("outside", ia.getCache().get("jcaKey"));
        con.getLocalTransaction().begin();
        ia.getCache().put("jcaKey", "inside");
        con.getLocalTransaction().rollback();
        assertEquals("outside", ia.getCache().get("jcaKey"));
        con.close();
    }

    @Test
    public void xaTransaction() throws Exception
    {
        // The in-process URL and Xid id 1; the remote variant uses id 4, so the two branches never
        // compare equal.
        xaTransaction("/./jcaSpace", new TestXid(1));
    }

    /** over rmi:// the space gets its own copy of the monitor's Xid */
    @Test
    public void xaTransactionOnARemoteSpace() throws Exception
    {
        xaTransaction("rmi://localhost:10098/jcaSpace_container/jcaSpace", new TestXid(4));
    }

    static void xaTransaction(String url, Xid xid) throws Exception
    {
        // getConnection goes through SimpleConnectionManager, so lastMc is the managed connection
        // behind this connection, and its XAResource is the one to drive.
        Connection con = factory(url).getConnection();
        Interaction ia = con.createInteraction();
        XAResource xa = lastMc.getXAResource();
        // Follows the container's XA order: start binds the branch, the write runs inside it, end
        // unbinds it, prepare must vote XA_OK, then a two-phase commit is made with onePhase
        // false.
        xa.start(xid, XAResource.TMNOFLAGS);
        exec(ia, JSInteraction.WRITE_OPERATION, new Msg("xa", 2), Long.MAX_VALUE);
        xa.end(xid, XAResource.TMSUCCESS);
        assertNull("not visible before commit", space.read(new Msg("xa", null), null, 0));
        assertEquals(XAResource.XA_OK, xa.prepare(xid));
        xa.commit(xid, false);
        // After commit, the same interaction works outside any branch, and its take both checks
        // the value 2 and cleans the shared space.
        assertEquals("the connection works on after the branch", Integer.valueOf(2),
            ((Msg) exec(ia, JSInteraction.TAKE_OPERATION, new Msg("xa", null), 0).getPojo()).num);
        con.close();
    }

    /** a space that is not found refuses the managed connection instead of handing out one without a space */
    @Test(expected = ResourceException.class)
    public void aSpaceNotFoundRefusesTheConnection() throws Exception
    {
        // Only the space name differs from the working remote URL, so the refusal comes from the
        // space not being found.
        factory("rmi://localhost:10098/jcaSpace_container/noSuchSpace").getConnection();
    }

    /** distributed mode looks its transaction manager up; with none found, no transaction can begin */
    @Test
    public void distributedTransactionWithoutManager() throws Exception
    {
        GSManagedConnectionFactory mcf = new GSManagedConnectionFactory();
        mcf.setJavaSpaceURL("/./jcaSpace");
        mcf.setDistributedTransaction(Boolean.TRUE);
        // No lookup service is started by this test on localhost:4241, so distributed mode has no
        // transaction manager to find.
        mcf.setDtxUnicastLookupHost("localhost:4241");
        mcf.setTransactionTimeout(Long.valueOf(1000));
        Connection con = ((ConnectionFactory) mcf.createConnectionFactory(new SimpleConnectionManager())).getConnection();
        // The XAResource and a local begin are both refused with ResourceException, while the
        // plain write below still reaches the space.
        try { lastMc.getXAResource(); fail(); } catch (ResourceException expected) {}
        try { con.getLocalTransaction().begin(); fail(); } catch (ResourceException expected) {}
        exec(con.createInteraction(), JSInteraction.WRITE_OPERATION, new Msg("dtx", 3), Long.MAX_VALUE);
        assertNotNull("without a transaction the space is still used", space.take(new Msg("dtx", null), null, 0));
        con.close();
    }

    /** distributed mode finds the service configuration's transaction manager in its lookup service */
    @Test
    public void distributedTransactionWithTheConfiguredManager() throws Exception
    {
        java.net.ServerSocket free = new java.net.ServerSocket(0);
        String lus = "localhost:" + free.getLocalPort();
        free.close();
        String config = System.getProperty("com.gs.home") + "/config/services/services.config";
        Object lookupService = startService("com.sun.jini.reggie.TransientRegistrarImpl", config,
                "com.sun.jini.reggie.initialUnicastDiscoveryPort=" + free.getLocalPort());
        Object txnManager = startService("com.sun.jini.mahalo.TransientMahaloImpl", config, "com.sun.jini.mahalo.initialLookupLocators="
                + "new net.jini.core.discovery.LookupLocator[]{new net.jini.core.discovery.LookupLocator(\"jini://" + lus + "\")}");
        try
        {
            GSManagedConnectionFactory mcf = new GSManagedConnectionFactory();
            mcf.setJavaSpaceURL("/./jcaSpace");
            mcf.setDistributedTransaction(Boolean.TRUE);
            mcf.setDtxUnicastLookupHost(lus);
            mcf.setTransactionTimeout(Long.valueOf(10000));
            Connection con = ((ConnectionFactory) mcf.createConnectionFactory(new SimpleConnectionManager())).getConnection();
            // Unlike the previous test, begin succeeds here, and the write stays invisible to the
            // embedded space until commit.
            con.getLocalTransaction().begin();
            exec(con.createInteraction(), JSInteraction.WRITE_OPERATION, new Msg("dtxm", 5), Long.MAX_VALUE);
            assertNull("not visible before commit", space.read(new Msg("dtxm", null), null, 0));
            con.getLocalTransaction().commit();
            assertNotNull(space.take(new Msg("dtxm", null), null, 0));
            con.close();
        }
        finally
        {
            // left running, they stay discoverable (the lookup service by group) for the rest of the JVM
            destroy(((com.sun.jini.start.ServiceProxyAccessor) txnManager).getServiceProxy());
            destroy(((net.jini.export.ProxyAccessor) lookupService).getProxy());
        }
    }

    static Object startService(String implementation, String... config) throws Exception
    {
        // Both Jini implementations are built through their (String[], LifeCycle) constructor;
        // setAccessible lets the call reach it even when it is not public. The config array is
        // passed as a single argument, holding the configuration file followed by override
        // entries, and the LifeCycle is null.
        java.lang.reflect.Constructor c = Class.forName(implementation)
                .getDeclaredConstructor(String[].class, com.sun.jini.start.LifeCycle.class);
        c.setAccessible(true);
        return c.newInstance(config, null);
    }

    /**
     * Goes through the service's admin object, so the proxy must implement Administrable and its
     * admin must implement DestroyAdmin, or the casts throw ClassCastException.
     */
    static void destroy(Object service) throws Exception
    {
        ((com.sun.jini.admin.DestroyAdmin) ((net.jini.admin.Administrable) service).getAdmin()).destroy();
    }

    @Test
    public void errorPaths() throws Exception
    {
        Connection con = factory().getConnection();
        Interaction ia = con.createInteraction();
        // An unknown function name and a spec of a foreign InteractionSpec type are both refused
        // with IllegalArgumentException.
        try { exec(ia, "BOGUS", new Msg(), 0); fail(); } catch (IllegalArgumentException expected) {}
        try { ia.execute(new javax.resource.cci.InteractionSpec() {}, new GSRecordPojo()); fail(); } catch (IllegalArgumentException expected) {}
        try { exec(ia, JSInteraction.COUNT_OPERATION, new Msg(), 0); fail("count needs a transaction"); } catch (ResourceException expected) {}
        // The three-argument execute form, with a separate output record, is refused with
        // ResourceException, as is a connection factory created without a connection manager and
        // without a URL.
        try { ia.execute(new GSInteractionSpec(), new GSRecordPojo(), new GSRecordPojo()); fail(); } catch (ResourceException expected) {}
        try { new GSManagedConnectionFactory().createConnectionFactory(); fail(); } catch (ResourceException expected) {}
        con.close();
        // After close, begin on the connection throws IllegalStateException.
        try { ((GSConnection) con).begin(); fail("closed connection"); } catch (IllegalStateException expected) {}
    }
}
