/*
 * Uses CacheFinder and GSCacheFactory to test maps over spaces. Covers put, get and remove, a
 * lease on put, and a get that waits with a timeout. Also checks that a local cache picks up
 * another client's changes, that LRU eviction honours a size limit while the master keeps every
 * entry, and that non-numeric settings are rejected.
 */
package com.torvelio.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.torvelio.core.client.FinderException;
import com.torvelio.core.client.cache.map.GSCacheFactory;
import com.torvelio.core.client.cache.map.MapCache;
import com.torvelio.javax.cache.Cache;
import com.torvelio.javax.cache.CacheException;

public class MapTest {

    @Test
    public void aMapPutsGetsAndRemovesThroughTheSpace() throws Exception {
        IMap map = (IMap) CacheFinder.find("/./mapTestSpace");
        assertTrue(map instanceof GSMapImpl);
        // put returns the previous value, so it returns null for a new key.
        assertNull(map.put("k1", "v1"));
        map.put("k2", Integer.valueOf(2));
        assertEquals("v1", map.put("k1", "v1b"));
        assertEquals("v1b", map.get("k1"));
        assertNull(map.get("missing"));
        assertEquals(2, map.size());
        assertTrue(map.containsKey("k2"));
        assertFalse(map.containsKey("missing"));
        assertTrue(map.keySet().contains("k1"));
        assertEquals(Integer.valueOf(2), map.remove("k2"));
        assertEquals(1, map.size());

        // The entry is put with a lease of 200; the sleep of 1200 runs well past it before the
        // entry is expected gone.
        map.put("ttl", "gone soon", 200);
        assertEquals("gone soon", map.get("ttl"));
        Thread.sleep(1200);
        assertNull(map.get("ttl"));

        long start = System.currentTimeMillis();
        // A get with a timeout waits before returning null; the 250 lower bound leaves 50 of slack
        // for timer granularity.
        assertNull(map.get("missing", 300));
        assertTrue(System.currentTimeMillis() - start >= 250);

        map.clear();
        assertEquals(0, map.size());
    }

    @Test
    public void aLocalCacheSeesAnotherClientsUpdateAndRemove() throws Exception {
        // The useLocalCache option yields a MapCache. The second finder call gives a plain map on
        // the same space that acts as another client.
        MapCache cache = (MapCache) CacheFinder.find("/./mapCacheTestSpace?useLocalCache");
        IMap other = (IMap) CacheFinder.find("/./mapCacheTestSpace");
        try {
            cache.put("a", "1");
            cache.put("b", "2");
            assertEquals("1", other.get("a"));
            assertEquals("1", cache.peek("a"));

            other.put("a", "1 by the other client");
            other.remove("b");
            // Changes reach the local cache asynchronously, so this polls; waitFor gives up
            // silently after 5 s and leaves the asserts below to report the failure.
            waitFor(cache, "a", "1 by the other client");
            waitFor(cache, "b", null);
            assertEquals("1 by the other client", cache.get("a"));
            assertNull(cache.get("b"));
        } finally {
            cache.close();
        }
    }

    @Test
    public void theCacheFactoryEvictsByItsStrategy() throws Exception {
        Map env = new HashMap();
        env.put("com.gs.url", "/./cacheFactoryTestSpace");
        env.put("com.gs.EvictionStrategy", "com.torvelio.map.eviction.LRUEvictionStrategy");
        // With a limit of 3 and six puts, the locally held entries (counted with peek) must be 3
        // or fewer, while the master space still holds all 6.
        env.put("com.gs.sizeLimit", "3");
        Cache cache = new GSCacheFactory().createCache(env);
        for (int i = 0; i < 6; i++)
            cache.put("e" + i, "v" + i);
        int local = 0;
        for (int i = 0; i < 6; i++)
            if (cache.peek("e" + i) != null)
                local++;
        assertTrue("local entries " + local, local <= 3);
        assertEquals(6, new GSMapImpl(((IMap) cache).getMasterSpace()).size());
        // an evicted key is loaded from the master again
        assertEquals("v0", cache.get("e0"));

        // A size limit that is not a number must fail creation with CacheException.
        env.put("com.gs.sizeLimit", "not a number");
        try {
            new GSCacheFactory().createCache(env);
            fail("a bad size limit fails the creation");
        } catch (CacheException expected) {
        }
    }

    @Test
    public void aBadUpdateModeFailsTheFinder() throws Exception {
        try {
            // The non-numeric updateMode must make the finder throw FinderException.
            CacheFinder.find("/./mapBadTestSpace?useLocalCache&updateMode=push");
            fail("updateMode must be a number");
        } catch (FinderException expected) {
        }
    }

    private static void waitFor(MapCache cache, Object key, Object value) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Object now = cache.peek(key);
            // A null expected value means waiting for the key to disappear; otherwise equals
            // compares the peeked value.
            if (value == null ? now == null : value.equals(now))
                return;
            Thread.sleep(100);
        }
    }
}
