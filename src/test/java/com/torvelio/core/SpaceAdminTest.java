/*
 * Exercises FIFO taking, blocking and timed takes, the refusal to write an entry twice, and the
 * space admin, using two embedded spaces shared by all tests. space is the one under test and the
 * copy source; target only receives copies. Both are emptied before each test and shut down after
 * the class. Tests that switch a space-wide mode, FIFO or the stopped state, switch it back in a
 * finally block, so later tests meet a started, non-FIFO space.
 */
package com.torvelio.core;

import static org.junit.Assert.*;

import com.torvelio.core.SpaceTestSupport.Item;
import com.torvelio.core.SpaceTestSupport.Msg;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.core.admin.StatisticsAdmin;
import com.torvelio.core.client.EntryAlreadyInSpaceException;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.exception.SpaceStoppedException;
import com.torvelio.core.filters.FilterOperationCodes;
import com.torvelio.core.filters.FiltersInfo;

import net.jini.core.lease.Lease;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionFactory;
import net.jini.space.InternalSpaceException;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * FIFO, blocking reads, the write rules and the space admin (statistics, transactions and locked
 * objects, space copy) through embedded spaces.
 */
public class SpaceAdminTest
{
    private static IJSpace space;
    private static IJSpace target;

    /** a class written in FIFO order */
    public static class Job implements net.jini.core.entry.Entry
    {
        /**
         * An Integer rather than an int, so a template with null seq matches every Job.
         */
        public Integer seq;

        /**
         * The public no-argument constructor is what the space uses to rebuild a Job it hands
         * back.
         */
        public Job() {}

        public Job(Integer seq)
        {
            this.seq = seq;
        }
    }

    @BeforeClass
    public static void findSpaces() throws Exception
    {
        space = SpaceTestSupport.embedded("adminSpace");
        target = SpaceTestSupport.embedded("adminCopySpace");
    }

    @AfterClass
    public static void shutdown()
    {
        SpaceTestSupport.shutdown(space);
        SpaceTestSupport.shutdown(target);
    }

    @Before
    public void clean() throws Exception
    {
        space.clean();
        target.clean();
    }

    @Test
    public void fifoClassIsTakenInWriteOrder() throws Exception
    {
        // FIFO is switched on before any Job is written, so the five writes below are kept in
        // order.
        space.setFifo(true);
        try
        {
            for (int i = 0; i < 5; i++)
                space.write(new Job(i), null, Lease.FOREVER);
            for (int i = 0; i < 5; i++)
                assertEquals(Integer.valueOf(i), ((Job) space.take(new Job(), null, 0)).seq);
        }
        finally
        {
            space.setFifo(false);
        }
    }

    @Test(expected = InvalidFifoTemplateException.class)
    public void fifoTemplateOfANonFifoClassIsRefused() throws Exception
    {
        space.write(new Msg("f", 1), null, Lease.FOREVER);
        // The Msg was written before FIFO was switched on, so reading it with FIFO templates is
        // expected to be refused.
        space.setFifo(true);
        try
        {
            space.read(new Msg(), null, 0);
        }
        finally
        {
            space.setFifo(false);
        }
    }

    @Test
    public void blockedReadWakesOnWrite() throws Exception
    {
        SpaceTestSupport.writeLater(space, new Msg("late", 1), 300);
        // The take waits up to 5000 ms, so the later write must wake it; the assert checks that it
        // did.
        Msg msg = (Msg) space.take(new Msg("late", null), null, 5000);
        assertNotNull(msg);
    }

    @Test
    public void timedOutTakeReturnsNullPromptly() throws Exception
    {
        long start = System.currentTimeMillis();
        assertNull(space.take(new Msg("never", null), null, 200));
        // The 200 ms timeout is allowed 300 ms of slack before the test counts the return as late.
        assertTrue(System.currentTimeMillis() - start < 500);
    }

    @Test
    public void writingAnEntryWithAUidOfTheSpaceAgainIsRefused() throws Exception
    {
        space.write(new Item("dup", 1), null, Lease.FOREVER);
        // The entry read back carries the uid the space gave it, which the next write then
        // repeats.
        Item item = (Item) space.read(new Item("dup", null), null, 0);
        try
        {
            space.write(item, null, Lease.FOREVER);
            fail("the entry is already in the space");
        }
        catch (InternalSpaceException e)
        {
            // write declares no UnusableEntryException: the proxy hands it on wrapped
            assertTrue(String.valueOf(e.nestedException), e.nestedException instanceof EntryAlreadyInSpaceException);
        }
        // Still one Item, so the refused write left nothing behind.
        assertEquals(1, space.count(new Item(), null));
    }

    @Test
    public void templateOfAClassNeverWrittenMatchesNothing() throws Exception
    {
        // Both calls return at once with nothing after the clean, since the timeout is 0.
        assertNull(space.read(new Job(99), null, 0));
        assertEquals(0, space.count(new Job(), null));
    }

    @Test
    public void transactionsAndTheirLockedObjectsAreListed() throws Exception
    {
        // The transaction's lease is 10000 ms; it is aborted in the finally block well before
        // that.
        Transaction txn = TransactionFactory.create(LocalTransactionManager.getInstance(space), 10000).transaction;
        try
        {
            space.write(new Msg("tx", 1), txn, Lease.FOREVER);
            IInternalRemoteJSpaceAdmin admin = (IInternalRemoteJSpaceAdmin) space.getAdmin();
            // as the space browser asks: every type (0), active state (1)
            assertTrue(admin.getTransactionsInfo(0, 1).length >= 1);
            // The single entry written under the transaction is its only locked object.
            assertEquals(1, admin.getLockedObjects(txn).size());
        }
        finally
        {
            txn.abort();
        }
        // The abort discarded the uncommitted write, so no Msg "tx" is visible outside the
        // transaction.
        assertEquals(0, space.count(new Msg("tx", null), null));
    }

    @Test
    public void aStoppedSpaceRefusesWritesUntilStarted() throws Exception
    {
        com.torvelio.core.admin.IRemoteJSpaceAdmin admin = (com.torvelio.core.admin.IRemoteJSpaceAdmin) space.getAdmin();
        admin.stop();
        try
        {
            try
            {
                // This catch swallows only ping's exception. If ping answers, the AssertionError
                // from fail is not a SpaceStoppedException and escapes the outer catch too.
                space.ping();
                fail("a stopped space answers ping as unavailable");
            }
            catch (SpaceStoppedException e)
            {
            }
            // the space's State entry in the lookup services follows its state
            assertTrue(java.util.Arrays.asList(((JSpaceImpl) ((com.torvelio.core.client.AbstractDirectSpaceProxy) space)
                    .getRemoteJSpace()).joinManager.getAttributes()).contains(new com.torvelio.lookup.entry.State("stopped")));
            // This write must throw; reaching fail below means the stop did not block it.
            space.write(new Msg("stopped", 1), null, Lease.FOREVER);
            fail("a stopped space refuses writes");
        }
        catch (SpaceStoppedException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("is stopped"));
        }
        finally
        {
            // start runs in finally, so the space is started again even when an assert above
            // failed.
            admin.start();
        }
        assertEquals(ISpaceState.STARTED, admin.getState());
        // A write after start succeeds and is counted, so the stopped state has fully ended.
        space.write(new Msg("stopped", 2), null, Lease.FOREVER);
        assertEquals(1, space.count(new Msg("stopped", null), null));
    }

    @Test
    public void spaceCopyPumpsEntriesIntoAnotherSpace() throws Exception
    {
        space.write(new Msg("cp", 1), null, Lease.FOREVER);
        space.write(new Msg("cp", 2), null, Lease.FOREVER);
        com.torvelio.core.admin.IRemoteJSpaceAdmin admin = (com.torvelio.core.admin.IRemoteJSpaceAdmin) target.getAdmin();
        // The empty Msg template copies every Msg. The third argument is false here and true in
        // the next test, where notify templates are expected to be copied as well. The status is
        // used as the assert message so a wrong count shows the copy report.
        Object status = admin.spaceCopy("/./adminSpace", new Msg(), false, 10);
        assertEquals(status.toString(), 2, target.count(new Msg("cp", null), null));
    }

    @Test
    public void spaceCopyWithNotifyTemplatesCopiesBothAndReportsBoth() throws Exception
    {
        // A blocking queue lets the test wait with poll for an event that arrives through the
        // listener.
        final java.util.concurrent.LinkedBlockingQueue<Object> events = new java.util.concurrent.LinkedBlockingQueue<Object>();
        com.torvelio.core.client.NotifyDelegator nd = new com.torvelio.core.client.NotifyDelegator(space, new Msg("nt", null), null,
                new net.jini.core.event.RemoteEventListener() {
                    public void notify(net.jini.core.event.RemoteEvent e) { events.add(e); }
                }, Lease.FOREVER, null, false);
        try
        {
            space.write(new Msg("nt", 1), null, Lease.FOREVER);
            // The first event proves the template is registered before the copy takes it along.
            assertNotNull(events.poll(5, java.util.concurrent.TimeUnit.SECONDS));
            com.torvelio.core.admin.IRemoteJSpaceAdmin admin = (com.torvelio.core.admin.IRemoteJSpaceAdmin) target.getAdmin();
            String status = admin.spaceCopy("/./adminSpace", new Msg(), true, 10).toString();
            assertTrue(status, status.contains("Entries written: 1") && status.contains("Notify templates registered: 1"));
            // This write goes to target, so an event here can only come from the copied notify
            // template.
            target.write(new Msg("nt", 2), null, Lease.FOREVER);
            assertNotNull("the copied template notifies", events.poll(5, java.util.concurrent.TimeUnit.SECONDS));
        }
        finally
        {
            // close runs in finally so the registration never outlives the test.
            nd.close();
        }
    }

    @Test
    public void statisticsFilterCountsEachOperationByItsCode() throws Exception
    {
        // The shared space has no Statistics filter, so no statistics are kept for it.
        assertFalse(((StatisticsAdmin) space.getAdmin()).isStatisticsAvailable());
        FiltersInfo statistics = new FiltersInfo();
        statistics.filterName = "Statistics";
        statistics.enabled = true;
        JSpaceAttributes attrs = new JSpaceAttributes();
        attrs.setFiltersInfo(new FiltersInfo[] {statistics});
        // A new space created with the filter enabled, so counts start from zero for this test
        // alone.
        IJSpace counted = space.getContainer().createSpace("adminStatSpace", attrs);
        counted.write(new Msg("st", 1), null, Lease.FOREVER);
        counted.write(new Msg("st", 2), null, Lease.FOREVER);
        counted.read(new Msg("st", null), null, 0);
        // The take is counted under BEFORE_TAKE, not as a read, as the asserts below show.
        counted.take(new Msg("st", null), null, 0);
        StatisticsAdmin admin = (StatisticsAdmin) counted.getAdmin();
        assertTrue(admin.isStatisticsAvailable());
        assertEquals(2, admin.getStatistics(FilterOperationCodes.BEFORE_WRITE).getCurrentCount());
        assertEquals(1, admin.getStatistics(FilterOperationCodes.BEFORE_READ).getCurrentCount());
        // getStatistics() with no argument returns a map keyed by operation code.
        assertEquals("1", admin.getStatistics().get(FilterOperationCodes.BEFORE_TAKE).toString());
    }
}
