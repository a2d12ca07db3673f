/*
 * Exercises the space API on one embedded space that all tests share. findSpace puts the same
 * proxy in both static fields, and clean runs before each test to empty the space and reset the
 * two modes some tests switch on. shutdown closes the space after the last test. Each test writes
 * Msg or Item entries, then checks reads, takes, counts, updates, leases, SQL and regex queries,
 * and admin runtime info through that proxy. Templates match on their non-null fields, so a null
 * field acts as a wildcard and an empty Msg matches every Msg entry. Tests call only space, while
 * shutdown uses embedded, so the two fields may point at different proxies.
 */
package com.torvelio.core;

import static org.junit.Assert.*;

import com.torvelio.core.SpaceTestSupport.Item;
import com.torvelio.core.SpaceTestSupport.Msg;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.core.client.EntryNotInSpaceException;
import com.torvelio.core.client.EntryVersionConflictException;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.RegExQuery;
import com.torvelio.core.client.SQLQuery;
import com.torvelio.core.client.UpdateModifiers;

import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseMap;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.entry.UnusableEntryException;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The space API jobs through an embedded space (SpaceFinder "/./" URL), as a user calls them.
 * SpaceApiRemoteTest runs the same tests through the RMI registry.
 */
public class SpaceApiTest
{
    /**
     * The space opened by findSpace; shutdown closes this one, not whatever space holds.
     */
    protected static IJSpace embedded;
    /**
     * The proxy every test calls; findSpace sets it to the same object as embedded.
     */
    protected static IJSpace space;

    @BeforeClass
    public static void findSpace() throws Exception
    {
        embedded = space = SpaceTestSupport.embedded("apiSpace");
    }

    @AfterClass
    public static void shutdown()
    {
        SpaceTestSupport.shutdown(embedded);
    }

    @Before
    public void clean() throws Exception
    {
        // Runs before every test. Turning both modes off here matters because some tests end with
        // a mode still on: the optimistic-locking test ends by throwing, and the no-write-lease
        // test never resets its mode.
        space.clean();
        space.setOptimisticLocking(false);
        space.setNOWriteLeaseMode(false);
    }

    @Test
    public void writeReadTakeByTemplateWithNullWildcards() throws Exception
    {
        // Two entries that differ in both fields, so a template with one field null still picks
        // out a single entry.
        space.write(new Msg("a", 1), null, Lease.FOREVER);
        space.write(new Msg("b", 2), null, Lease.FOREVER);
        Msg read = (Msg) space.read(new Msg("a", null), null, 0);
        assertEquals(Integer.valueOf(1), read.num);
        // An empty Msg has every field null and matches both entries, giving 2; the name-only
        // template gives 1.
        assertEquals(2, space.count(new Msg(), null));
        assertEquals(1, space.count(new Msg("a", null), null));
        // take removes what it returns, so only "a" is left and the same take then returns null at
        // timeout 0.
        Msg taken = (Msg) space.take(new Msg(null, 2), null, 0);
        assertEquals("b", taken.name);
        assertNull(space.take(new Msg(null, 2), null, 0));
        assertEquals(1, space.count(new Msg(), null));
    }

    @Test
    public void ifExistsAndTimeoutReturnNullWhenNothingMatches() throws Exception
    {
        // read with a 300 ms timeout must block until the timeout runs out; an elapsed time under
        // 250 ms means it returned early.
        long start = System.currentTimeMillis();
        assertNull(space.read(new Msg("none", null), null, 300));
        assertTrue(System.currentTimeMillis() - start >= 250);
        // With timeout 0 and nothing matching, the IfExists forms return null at once.
        assertNull(space.readIfExists(new Msg("none", null), null, 0));
        assertNull(space.takeIfExists(new Msg("none", null), null, 0));
    }

    @Test
    public void multipleReadsAndTakesUpToTheLimit() throws Exception
    {
        space.writeMultiple(new Msg[]{new Msg("m", 1), new Msg("m", 2), new Msg("m", 3)}, null, Lease.FOREVER);
        // The limit caps the result: 3 entries match, so limit 2 returns 2 and limit 10 takes all
        // 3, leaving an empty space.
        assertEquals(2, space.readMultiple(new Msg("m", null), null, 2).length);
        assertEquals(3, space.takeMultiple(new Msg("m", null), null, 10).length);
        assertEquals(0, space.count(new Msg(), null));
    }

    @Test
    public void clearRemovesMatchingEntriesAndCleanRemovesAll() throws Exception
    {
        space.write(new Msg("c", 1), null, Lease.FOREVER);
        space.write(new Msg("d", 1), null, Lease.FOREVER);
        // clear removes only entries that match the template ("c"), so "d" stays; clean then
        // removes everything.
        space.clear(new Msg("c", null), null);
        assertEquals(1, space.count(new Msg(), null));
        space.clean();
        assertEquals(0, space.count(new Msg(), null));
        // ping passes by returning without an exception.
        space.ping();
    }

    @Test
    public void snapshotTemplateReadsLikeItsEntry() throws Exception
    {
        space.write(new Msg("s", 7), null, Lease.FOREVER);
        // The object snapshot returns is accepted by read in place of the original template and
        // matches the num 7 entry.
        Object snapshot = space.snapshot(new Msg("s", null));
        assertEquals(Integer.valueOf(7), ((Msg) space.read(snapshot, null, 0)).num);
    }

    @Test
    public void replaceSwapsTheMatchingEntry() throws Exception
    {
        space.write(new Msg("r", 1), null, Lease.FOREVER);
        // The first element of the returned array is the entry that was replaced (num 1);
        // afterwards the space still holds one entry, now with num 2.
        Object[] result = space.replace(new Msg("r", null), new Msg("r", 2), null, Lease.FOREVER);
        assertEquals(Integer.valueOf(1), ((Msg) result[0]).num);
        assertEquals(Integer.valueOf(2), ((Msg) space.read(new Msg("r", null), null, 0)).num);
        assertEquals(1, space.count(new Msg(), null));
    }

    @Test
    public void replaceByAnExtendedExternalEntryTemplate() throws Exception
    {
        space.write(new Msg("e", 1), null, Lease.FOREVER);
        space.write(new Msg("e", 5), null, Lease.FOREVER);
        ExternalEntry template = new ExternalEntry(Msg.class.getName(), new Object[]{"e", Integer.valueOf(5)},
                new String[]{"name", "num"});
        // Match codes pair with the field names by index.
        template.setExtendedMatchCodes(new short[]{0, 0}); // both fields equal
        // Only the num 5 entry equals both template fields, so it alone becomes num 9 and the num
        // 1 entry stays.
        Object[] result = space.replace(template, new Msg("e", 9), null, Lease.FOREVER);
        assertEquals(Integer.valueOf(5), ((ExternalEntry) result[0]).getFieldValue("num"));
        assertEquals(1, space.count(new Msg("e", 9), null));
        assertEquals(1, space.count(new Msg("e", 1), null));
    }

    @Test
    public void updateAndPartialUpdate() throws Exception
    {
        space.write(new Item("u", 1), null, Lease.FOREVER);
        // update needs the entry as read back from the space; a locally built Item is refused, as
        // updateWithoutAUidIsRefused shows.
        Item item = (Item) space.read(new Item("u", null), null, 0);
        item.qty = 5;
        space.update(item, null, Lease.FOREVER, 0);
        assertEquals(Integer.valueOf(5), ((Item) space.read(new Item("u", null), null, 0)).qty);

        Item partial = (Item) space.read(new Item("u", null), null, 0);
        partial.key = null; // null field: left as it is under PARTIAL_UPDATE
        partial.qty = 6;
        // Under PARTIAL_UPDATE only the non-null qty is written, so the stored key stays "u";
        // reading by qty 6 alone finds the updated entry.
        space.update(partial, null, Lease.FOREVER, 0, UpdateModifiers.PARTIAL_UPDATE);
        Item after = (Item) space.read(new Item(null, 6), null, 0);
        assertEquals("u", after.key);
    }

    @Test
    public void updateMultipleUpdatesEach() throws Exception
    {
        space.write(new Item("x", 1), null, Lease.FOREVER);
        space.write(new Item("y", 1), null, Lease.FOREVER);
        // The entries are read back first so that each carries what updateMultiple needs to find
        // it.
        Object[] items = space.readMultiple(new Item(), null, 10);
        for (Object o : items)
            ((Item) o).qty = 9;
        // One lease per entry, in the same order as the items array.
        space.updateMultiple(items, null, new long[]{Lease.FOREVER, Lease.FOREVER});
        assertEquals(2, space.count(new Item(null, 9), null));
    }

    @Test(expected = EntryVersionConflictException.class)
    public void optimisticLockingRefusesAStaleVersion() throws Exception
    {
        // With optimistic locking on, an update is checked against the version the entry had when
        // it was read.
        space.setOptimisticLocking(true);
        space.write(new Item("v", 1), null, Lease.FOREVER);
        Item first = (Item) space.read(new Item("v", null), null, 0);
        // Both copies hold the same version. The first update advances the stored version, so the
        // second copy is stale and its update throws.
        Item second = (Item) space.read(new Item("v", null), null, 0);
        first.qty = 2;
        space.update(first, null, Lease.FOREVER, 0);
        second.qty = 3;
        space.update(second, null, Lease.FOREVER, 0);
    }

    @Test(expected = EntryNotInSpaceException.class)
    public void updateOfATakenEntryIsNotInSpace() throws Exception
    {
        space.write(new Item("n", 1), null, Lease.FOREVER);
        // After the take the entry is gone, so the UPDATE_ONLY update finds nothing and throws
        // EntryNotInSpaceException.
        Item item = (Item) space.take(new Item("n", null), null, 0);
        item.qty = 2;
        space.update(item, null, Lease.FOREVER, 0, UpdateModifiers.UPDATE_ONLY);
    }

    @Test
    public void aFailedBlockingUpdateLeavesNoAnswerBehind() throws Exception
    {
        space.write(new Item("n", 1), null, Lease.FOREVER);
        Item item = (Item) space.take(new Item("n", null), null, 0);
        // Size of the proxy's answer table before the blocking update (timeout 1000); it must be
        // the same after that update fails.
        int answers = ((JSpaceProxy) space).getAnswerTable().size();
        try
        {
            space.update(item, null, Lease.FOREVER, 1000, UpdateModifiers.UPDATE_ONLY);
            fail("update of a taken entry");
        }
        catch (EntryNotInSpaceException expected)
        {
        }
        assertEquals(answers, ((JSpaceProxy) space).getAnswerTable().size());
    }

    @Test
    public void updateWithoutAUidIsRefused() throws Exception
    {
        try
        {
            space.update(new Item("w", 1), null, Lease.FOREVER, 0);
            fail("update of an entry never read from the space");
        }
        catch (UnusableEntryException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("UID must be supplied"));
        }
        // The refused update stored nothing, so the count stays 0.
        assertEquals(0, space.count(new Item(), null));
    }

    @Test
    public void expiredLeaseRemovesTheEntry() throws Exception
    {
        // 300 ms lease: after the 700 ms sleep the entry has expired and read finds nothing.
        space.write(new Msg("l", 1), null, 300);
        assertEquals(1, space.count(new Msg("l", null), null));
        Thread.sleep(700);
        assertNull(space.read(new Msg("l", null), null, 0));
    }

    @Test
    public void renewAndCancelSingleLease() throws Exception
    {
        Lease lease = space.write(new Msg("rc", 1), null, 500);
        // Renewing to FOREVER before the 500 ms run out keeps the entry past the 800 ms sleep.
        lease.renew(Lease.FOREVER);
        Thread.sleep(800);
        assertEquals(1, space.count(new Msg("rc", null), null));
        lease.cancel();
        assertEquals(0, space.count(new Msg("rc", null), null));
        try
        {
            // Once cancelled, the lease is unknown, so a second cancel throws
            // UnknownLeaseException.
            lease.cancel();
            fail("a cancelled lease is unknown");
        }
        catch (UnknownLeaseException expected)
        {
        }
    }

    @Test
    public void renewAndCancelLeasesInBulk() throws Exception
    {
        Lease first = space.write(new Msg("b1", 1), null, Lease.FOREVER);
        Lease second = space.write(new Msg("b2", 1), null, Lease.FOREVER);
        // A map created from the first lease also takes the second, so a single renewAll and a
        // single cancelAll act on both entries.
        LeaseMap map = first.createLeaseMap(Lease.FOREVER);
        map.put(second, Long.valueOf(Lease.FOREVER));
        map.renewAll();
        map.cancelAll();
        assertEquals(0, space.count(new Msg(), null));
    }

    @Test
    public void noWriteLeaseModeReturnsNoLease() throws Exception
    {
        space.setNOWriteLeaseMode(true);
        // In no-write-lease mode write returns null instead of a lease, yet the entry is still
        // stored.
        assertNull(space.write(new Msg("nw", 1), null, Lease.FOREVER));
        assertEquals(1, space.count(new Msg("nw", null), null));
    }

    @Test
    public void sqlQueryReadsAndCounts() throws Exception
    {
        space.write(new Msg("q", 1), null, Lease.FOREVER);
        space.write(new Msg("q", 5), null, Lease.FOREVER);
        // The Msg template fixes the class and the condition picks num 5 over num 1.
        SQLQuery query = new SQLQuery(new Msg(), "num > 2");
        assertEquals(Integer.valueOf(5), ((Msg) space.read(query, null, 0)).num);
        assertEquals(1, space.count(query, null));
    }

    @Test
    public void sqlQueryWithConditionSetLaterCountsOnlyMatches() throws Exception
    {
        space.write(new Msg("q", 1), null, Lease.FOREVER);
        space.write(new Msg("q", 5), null, Lease.FOREVER);
        SQLQuery query = new SQLQuery(new Msg(), null);
        // A condition set after constructing the query with null must filter the same way as one
        // passed to the constructor.
        query.setQuery("num > 2");
        assertEquals(1, space.count(query, null));
    }

    @Test
    public void regExQueryReadsAndCounts() throws Exception
    {
        space.write(new Msg("alpha", 1), null, Lease.FOREVER);
        space.write(new Msg("beta", 2), null, Lease.FOREVER);
        // Field names and patterns pair by index: name must match al.*, so only alpha (num 1)
        // qualifies.
        RegExQuery query = new RegExQuery(new Msg(), new String[]{"name"}, new String[]{"al.*"});
        assertEquals(Integer.valueOf(1), ((Msg) space.read(query, null, 0)).num);
        assertEquals(1, space.count(query, null));
    }

    @Test
    public void regExQueryClearsOnlyItsMatches() throws Exception
    {
        space.write(new Msg("alpha", 1), null, Lease.FOREVER);
        space.write(new Msg("beta", 2), null, Lease.FOREVER);
        // A regex query works as a clear template too, removing alpha and leaving beta.
        space.clear(new RegExQuery(new Msg(), new String[]{"name"}, new String[]{"al.*"}), null);
        assertNull(space.read(new Msg("alpha", null), null, 0));
        assertEquals(1, space.count(new Msg(), null));
    }

    @Test
    public void adminRuntimeInfoCountsPerClassAndDropsAClass() throws Exception
    {
        space.write(new Msg("i", 1), null, Lease.FOREVER);
        IRemoteJSpaceAdmin admin = (IRemoteJSpaceAdmin) space.getAdmin();
        SpaceRuntimeInfo info = admin.getRuntimeInfo();
        // m_ClassNames and m_NumOFEntries are parallel lists, so the class's index in one gives
        // its entry count in the other.
        int index = info.m_ClassNames.indexOf(Msg.class.getName());
        assertTrue(index >= 0);
        assertEquals(Integer.valueOf(1), info.m_NumOFEntries.get(index));
        assertEquals(space.getName(), admin.getConfig().getSpaceName());
        // The space is cleaned first, then dropClass removes the class from the runtime info.
        space.clean();
        admin.dropClass(Msg.class.getName());
        assertFalse(admin.getRuntimeInfo().m_ClassNames.contains(Msg.class.getName()));
    }
}
