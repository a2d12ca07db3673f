/*
 * Test hook over a cache manager: the constructor publishes the newest instance in a static field,
 * and the static methods then act on that instance to set its eviction quota, walk its lru chain
 * from the head, compare the walked entries with an expected list, or run one batch eviction.
 * Every static method needs an instance to have been constructed first.
 */
package com.torvelio.support;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.cache.PEntry;
import com.torvelio.core.sadapter.IStorageAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.jini.core.entry.Entry;
import java.util.Arrays;

public class EvictionCacheTester extends CacheManager {
    /**
     * Last instance built; each construction overwrites it.
     */
    public static CacheManager current;

    public EvictionCacheTester(IStorageAdapter _cacheAdapter, SpaceEngine engine,
                               String spaceName) {

        super(_cacheAdapter, engine, spaceName);

        current = this;
    }

    public static void setEvictionQuota2(int val) {
        current._evictionQuota = val;
    }

    /**
     * Stops at the chain's end or at the first cell with no value; each value is cast to PEntry
     * and its holder collected in chain order.
     */
    public static List stopEvictor() {
        LruCell c = current.lru.getHead();

        List res = new ArrayList();
        while (c != null && c.value != null) {
            res.add(((PEntry) c.value).m_EntryHolder);
            c = c.next;
        }

        return res;
    }

    public static boolean verifyEntries(List expectedEntries, boolean keepOrder) {
        List curr = stopEvictor();

        // A size mismatch fails at once, before any element is compared.
        if (curr.size() != expectedEntries.size()) {
            System.out.println("Entries list size doesn't match - " + curr.size() + " " + expectedEntries.size());
            return false;
        }

        for (int i = 0; i < curr.size(); i++) {
            EntryHolder eh = (EntryHolder) curr.get(i);

            // Unordered mode accepts a holder if any expected element equals its field values;
            // ordered mode compares only the element at the same index.
            if (!keepOrder) {
                boolean b = false;
                for (Iterator iterator = expectedEntries.iterator(); iterator.hasNext(); ) {
                    Entry entry = (Entry) iterator.next();
                    if (entry.equals(eh.m_FieldsValues)) {
                        b = true;
                        break;
                    }
                }
                if (b == false) {
                    System.out.println("No match found for:" + Arrays.toString(eh.m_FieldsValues));
                    return false;
                }
            } else {
                Entry entry = (Entry) expectedEntries.get(i);
                if (!entry.equals(eh.m_FieldsValues)) {
                    System.out.println("Entries don't match:" + entry + " != " + Arrays.toString(eh.m_FieldsValues));
                    return false;
                }
            }
        }

        return true;
    }

    public static void evictBatchNow() {
        current.evictBatch();
    }

}
