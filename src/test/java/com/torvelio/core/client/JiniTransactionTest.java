/*
 * Starts a transient mahalo transaction manager in the test JVM beside an embedded space, then
 * checks that the space takes part in the manager's transactions: writes stay hidden until commit,
 * and abort undoes both writes and takes. After the class, the space is shut down first and then
 * the manager is destroyed.
 */
package com.torvelio.core.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.sun.jini.start.LifeCycle;
import com.sun.jini.start.ServiceProxyAccessor;
import com.torvelio.core.IJSpace;
import com.torvelio.core.SpaceTestSupport;
import com.torvelio.core.SpaceTestSupport.Msg;

import java.lang.reflect.Constructor;

import net.jini.core.lease.Lease;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionFactory;
import net.jini.core.transaction.server.TransactionManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A Jini transaction: the transaction manager of the service configuration (mahalo) started in
 * this JVM as the service starter creates it (without the starter's security manager), a space
 * joining its transactions as participant.
 */
public class JiniTransactionTest
{
    private static IJSpace space;
    private static TransactionManager mgr;

    @BeforeClass
    public static void start() throws Exception
    {
        space = SpaceTestSupport.embedded("jiniTxnSpace");
        // The constructor is fetched by reflection and made accessible, then called with the
        // config path as its argument array and a null LifeCycle.
        Constructor mahalo = Class.forName("com.sun.jini.mahalo.TransientMahaloImpl")
                .getDeclaredConstructor(String[].class, LifeCycle.class);
        mahalo.setAccessible(true);
        // The path is built from com.gs.home, which embedded() set on the line before, so the
        // space has to be found before the manager is created.
        String config = System.getProperty("com.gs.home") + "/config/services/services.config";
        // the service proxy, as the starter hands it out
        mgr = (TransactionManager) ((ServiceProxyAccessor) mahalo.newInstance(new String[] {config}, null)).getServiceProxy();
    }

    @AfterClass
    public static void shutdown() throws Exception
    {
        SpaceTestSupport.shutdown(space);
        // else it keeps joining the lookup services of jini://localhost for the rest of the JVM
        ((com.sun.jini.admin.DestroyAdmin) ((net.jini.admin.Administrable) mgr).getAdmin()).destroy();
    }

    @Test
    public void commitShowsAndAbortDropsTheWrites() throws Exception
    {
        // A 60000 ms lease leaves ample time for the whole first half of the test.
        Transaction txn = TransactionFactory.create(mgr, 60000).transaction;
        space.write(new Msg("jini", 1), txn, Lease.FOREVER);
        assertNull("not visible outside before commit", space.read(new Msg("jini", null), null, 0));
        assertNotNull(space.read(new Msg("jini", null), txn, 0));
        txn.commit(5000); // waits for the participants to commit
        assertEquals(1, space.count(new Msg("jini", null), null));

        // The second transaction writes num 2 and takes num 1; aborting it removes the write and
        // returns the taken entry, so the count stays at 1 and num 1 is still readable.
        txn = TransactionFactory.create(mgr, 60000).transaction;
        space.write(new Msg("jini", 2), txn, Lease.FOREVER);
        space.take(new Msg("jini", 1), txn, 0);
        txn.abort(5000);
        assertEquals(1, space.count(new Msg("jini", null), null));
        assertNotNull(space.read(new Msg("jini", 1), null, 0));
    }
}
