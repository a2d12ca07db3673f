/*
 * Checks a client-side local cache in front of an embedded master space. The URL with
 * useLocalCache yields a DCacheSpaceImpl whose local space holds copies, while the plain URL
 * reaches the master directly and changes it without the cache knowing. Writing a Command that
 * names an entry's UID makes the cache drop its copy, or in the second test read the newer version
 * in; the tests poll because the cache reacts asynchronously.
 */
package com.torvelio.core.client.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.mileren.annotation.pojo.SpaceClass;
import com.mileren.annotation.pojo.SpaceId;
import com.mileren.converter.pojo.Pojo2ExternalEntryConverter;
import com.torvelio.core.IJSpace;
import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.JSpaceProxyUtil;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.map.Command;

public class LocalCacheTest {

    /**
     * A POJO rather than an Entry: IMPLICIT includes its getter and setter properties, and the id
     * comes from getId instead of being generated, so a read by id finds the same object through
     * either proxy.
     */
    @SpaceClass(includeProperties = SpaceClass.IncludeProperties.IMPLICIT)
    public static class Item {
        private String id;
        private String text;
        public Item() { }
        public Item(String id, String text) { this.id = id; this.text = text; }
        @SpaceId(autoGenerate = false)
        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
    }

    @Test
    public void aLocalCacheAnswersLocallyAndDropsWhatAnotherCacheChanged() throws Exception {
        IJSpace cache = (IJSpace) SpaceFinder.find("/./localCacheTestSpace?useLocalCache");
        IJSpace remote = (IJSpace) SpaceFinder.find("/./localCacheTestSpace");
        assertTrue(cache instanceof DCacheSpaceImpl);
        IJSpace local = ((DCacheSpaceImpl) cache).getLocalSpace();

        cache.write(new Item("i1", "first"), null, Long.MAX_VALUE);
        // A template with only the id set; the null text matches any value.
        Item byId = new Item();
        byId.setId("i1");
        assertEquals("first", ((Item) cache.read(byId, null, 0)).getText());
        // The local space now holds a copy of the object.
        assertNotNull("the read left a local copy", local.read(byId, null, 0));

        // a change in the master alone is not seen: reads are answered locally
        remote.update(new Item("i1", "second"), null, Long.MAX_VALUE, 0);
        assertEquals("first", ((Item) cache.read(byId, null, 0)).getText());

        // another cache announces its change with a command: the local copy is dropped
        String uid = ((Pojo2ExternalEntryConverter) JSpaceProxyUtil.converter).createUid(byId);
        remote.write(Command.createUpdateCommand(uid, "anotherCache"), null, 10000);
        // Polls up to 50 times at 100 ms, 5 s in all, for the cache to drop its copy.
        for (int i = 0; i < 50 && local.read(byId, null, 0) != null; i++)
            Thread.sleep(100);
        assertNull(local.read(byId, null, 0));
        // With no local copy left, the read reaches the master and returns the updated text.
        assertEquals("second", ((Item) cache.read(byId, null, 0)).getText());
    }

    @Test
    public void aPushModeCacheTakesInTheMastersUpdateAndATakeLeavesNoCopy() throws Exception {
        IJSpace cache = (IJSpace) SpaceFinder.find("/./pushCacheTestSpace?useLocalCache&updateMode=2");
        IJSpace remote = (IJSpace) SpaceFinder.find("/./pushCacheTestSpace");
        IJSpace local = ((DCacheSpaceImpl) cache).getLocalSpace();
        remote.write(new Item("p1", "first"), null, Long.MAX_VALUE);
        Item byId = new Item();
        byId.setId("p1");
        assertEquals("first", ((Item) cache.read(byId, null, 0)).getText());

        // another cache announces the master's update: a push-mode cache reads the newer version in
        remote.update(new Item("p1", "second"), null, Long.MAX_VALUE, 0);
        String uid = ((Pojo2ExternalEntryConverter) JSpaceProxyUtil.converter).createUid(byId);
        remote.write(Command.createUpdateCommand(uid, "anotherCache"), null, 10000);
        // Waits up to 5 s, in 100 ms steps, until the local copy shows the new text.
        for (int i = 0; i < 50 && "first".equals(((Item) local.read(byId, null, 0)).getText()); i++)
            Thread.sleep(100);
        assertEquals("second", ((Item) local.read(byId, null, 0)).getText());

        // a take through the cache drops the local copy and names the entry by its UID to the others
        assertEquals("second", ((Item) cache.take(byId, null, 0)).getText());
        assertNull(local.read(byId, null, 0));
        // A Command template with only the take action set finds that command; its first UID is
        // the taken entry's.
        Command taken = new Command();
        taken.action = Command.Action.ACTION_TAKE;
        assertEquals(uid, ((Command) remote.read(taken, null, 0)).uids[0]);
    }
}
