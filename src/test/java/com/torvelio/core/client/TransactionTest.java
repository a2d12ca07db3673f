/*
 * Drives transactions on an embedded space as a client does: local transactions made from
 * LocalTransactionManager.getInstance(space), and XA branches run through XAResourceImpl with
 * TestXid ids. A second space checks that a local transaction works only with the space it was
 * created for. Reads with no transaction and timeout 0 return null at once, which is how the tests
 * show that writes are still hidden or were dropped.
 */
package com.torvelio.core.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torvelio.core.IJSpace;
import com.torvelio.core.SpaceTestSupport;
import com.torvelio.core.SpaceTestSupport.Msg;

import java.io.Serializable;
import java.util.Arrays;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import net.jini.core.lease.Lease;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.TransactionFactory;
import net.jini.core.transaction.UnknownTransactionException;
import net.jini.core.transaction.server.TransactionManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Local transactions (LocalTransactionManager) and XA branches (XAResourceImpl) as a client uses
 * them: commit, abort, timeout, a transaction used on a space it does not belong to.
 */
public class TransactionTest
{
    protected static IJSpace embedded;
    protected static IJSpace embedded2;
    protected static IJSpace space;
    protected static IJSpace space2;

    /** an Xid as a transaction monitor hands it over (serializable, equal by its ids) */
    static class TestXid implements Xid, Serializable
    {
        /**
         * Two bytes, n then a constant, so TestXid(1), (2) and (3) are distinct branches while two
         * ids built from the same n are equal.
         */
        private final byte[] gtrid;

        TestXid(int n)
        {
            gtrid = new byte[] {(byte) n, 42};
        }

        public int getFormatId()
        {
            return 4711;
        }

        public byte[] getGlobalTransactionId()
        {
            return gtrid;
        }

        public byte[] getBranchQualifier()
        {
            // The format id and branch qualifier are the same for every TestXid; equals and
            // hashCode look only at the global id.
            return new byte[] {1};
        }

        public boolean equals(Object o)
        {
            return o instanceof TestXid && Arrays.equals(gtrid, ((TestXid) o).gtrid);
        }

        public int hashCode()
        {
            return Arrays.hashCode(gtrid);
        }
    }

    @BeforeClass
    public static void findSpaces() throws Exception
    {
        embedded = SpaceTestSupport.embedded("txnTestSpace");
        embedded2 = SpaceTestSupport.embedded("txnTestSpace2");
        space = embedded;
        space2 = embedded2;
    }

    @AfterClass
    public static void shutdown()
    {
        SpaceTestSupport.shutdown(embedded);
        SpaceTestSupport.shutdown(embedded2);
    }

    private static Transaction create(long lease) throws Exception
    {
        // The manager is the one tied to space, so every transaction from create() belongs to
        // space and not to space2.
        TransactionManager tm = LocalTransactionManager.getInstance(space);
        return TransactionFactory.create(tm, lease).transaction;
    }

    @Test
    public void commitMakesTransactionWritesVisible() throws Exception
    {
        Transaction txn = create(60000);
        space.write(new Msg("commit", 1), txn, Lease.FOREVER);
        space.write(new Msg("commit", 2), txn, Lease.FOREVER);

        assertNull("not visible outside before commit", space.read(new Msg("commit", null), null, 0));
        assertNotNull("visible inside", space.read(new Msg("commit", 1), txn, 0));

        // After commit both writes become visible outside, giving a count of 2 for the wildcard
        // num.
        txn.commit();
        assertEquals(2, space.count(new Msg("commit", null), null));
    }

    @Test
    public void abortDropsWritesAndRestoresTakes() throws Exception
    {
        space.write(new Msg("kept", 1), null, Lease.FOREVER);

        Transaction txn = create(60000);
        space.write(new Msg("dropped", 1), txn, Lease.FOREVER);
        // Under the transaction the take hides "kept" from readers outside it; abort later returns
        // the entry and drops the transactional write.
        assertNotNull(space.take(new Msg("kept", null), txn, 0));
        assertNull("taken under the transaction", space.read(new Msg("kept", null), null, 0));

        txn.abort();
        assertNull(space.read(new Msg("dropped", null), null, 0));
        assertNotNull(space.read(new Msg("kept", null), null, 0));
    }

    @Test
    public void commitOfAbortedTransactionFails() throws Exception
    {
        Transaction txn = create(60000);
        space.write(new Msg("ca", 1), txn, Lease.FOREVER);
        // Once aborted, the transaction is unknown to the manager, so commit throws
        // UnknownTransactionException and its write stays gone.
        txn.abort();
        try
        {
            txn.commit();
            fail("an aborted transaction committed");
        }
        catch (UnknownTransactionException expected)
        {
        }
        assertNull(space.read(new Msg("ca", null), null, 0));
    }

    @Test
    public void expiredTransactionIsAborted() throws Exception
    {
        // The 500 ms lease lapses long before the sleep ends, and the sleep also spans a full
        // reaper period, so the transaction has been aborted by the time commit is tried.
        Transaction txn = create(500);
        space.write(new Msg("timeout", 1), txn, Lease.FOREVER);
        Thread.sleep(3000); // the manager's reaper aborts expired transactions every 2000 ms
        try
        {
            txn.commit();
            fail("a timed-out transaction committed");
        }
        catch (UnknownTransactionException expected)
        {
        }
        assertNull(space.read(new Msg("timeout", null), null, 0));
    }

    @Test
    public void renewForAnyDurationKeepsTheLeaseUnexpired() throws Exception
    {
        Transaction.Created created = TransactionFactory.create(LocalTransactionManager.getInstance(space), 60000);
        space.write(new Msg("renew", 1), created.transaction, Lease.FOREVER);
        // Lease.ANY lets the manager choose the duration; the resulting expiration must still lie
        // in the future.
        created.lease.renew(Lease.ANY);
        assertTrue("renewed lease already expired", created.lease.getExpiration() > System.currentTimeMillis());
        // Aborting afterwards keeps the open transaction from holding the renew entry.
        created.transaction.abort();
    }

    @Test
    public void localTransactionBelongsToItsOwnSpace() throws Exception
    {
        Transaction txn = create(60000);
        try
        {
            // A transaction from space's local manager is refused by space2 with
            // TransactionException; it is aborted in finally, and space2 ends with no "other"
            // entry.
            space2.write(new Msg("other", 1), txn, Lease.FOREVER);
            fail("a local transaction of one space was used on another");
        }
        catch (TransactionException expected)
        {
        }
        finally
        {
            txn.abort();
        }
        assertNull(space2.read(new Msg("other", null), null, 0));
    }

    @Test
    public void xaBranchTwoPhaseCommitAndRollback() throws Exception
    {
        // The XA resource wraps space's local manager; between start and end, operations with a
        // null transaction run inside the branch, which is why the write stays hidden until
        // commit.
        XAResource xa = new XAResourceImpl((LocalTransactionManager) LocalTransactionManager.getInstance(space), space);

        Xid x1 = new TestXid(1);
        xa.start(x1, XAResource.TMNOFLAGS);
        space.write(new Msg("xa", 1), null, Lease.FOREVER);
        xa.end(x1, XAResource.TMSUCCESS);
        assertNull("not visible before commit", space.read(new Msg("xa", 1), null, 0));
        // Two-phase: prepare must return XA_OK before commit is called with onePhase false.
        assertEquals(XAResource.XA_OK, xa.prepare(x1));
        xa.commit(x1, false);
        assertNotNull(space.read(new Msg("xa", 1), null, 0));

        Xid x2 = new TestXid(2);
        xa.start(x2, XAResource.TMNOFLAGS);
        space.write(new Msg("xa", 2), null, Lease.FOREVER);
        xa.end(x2, XAResource.TMSUCCESS);
        // Rolling back the ended branch drops its write.
        xa.rollback(x2);
        assertNull(space.read(new Msg("xa", 2), null, 0));

        try
        {
            // After rollback the Xid is unknown, so even a one-phase commit fails with XAER_NOTA.
            xa.commit(x2, true);
            fail("a rolled-back branch committed");
        }
        catch (XAException e)
        {
            assertEquals(XAException.XAER_NOTA, e.errorCode);
        }
    }

    @Test
    public void xaOnePhaseCommit() throws Exception
    {
        XAResource xa = new XAResourceImpl((LocalTransactionManager) LocalTransactionManager.getInstance(space), space);
        Xid x = new TestXid(3);
        xa.start(x, XAResource.TMNOFLAGS);
        space.write(new Msg("xa1p", 1), null, Lease.FOREVER);
        xa.end(x, XAResource.TMSUCCESS);
        // With onePhase true the branch commits without a prepare call.
        xa.commit(x, true);
        assertNotNull(space.read(new Msg("xa1p", null), null, 0));
    }
}
