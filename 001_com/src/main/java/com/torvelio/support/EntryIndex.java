/*
 * Keeps entries in two HashMaps, one by caller key and one by Long lease id; add and remove update
 * both, so either lookup finds the same Entry. A name and a peer are set on an entry after it is
 * added, and isNameUnique scans every entry's name.
 */
package com.torvelio.support;

import com.torvelio.kernel.lrmi.ServerPeer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class EntryIndex {
    public static class Entry {
        public Object value;
        public Long leaseId;
        private String name;
        private ServerPeer peer;

        public Entry(Object value, Long leaseId) {
            this.value = value;
            this.leaseId = leaseId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPeer(ServerPeer peer) {
            this.peer = peer;
        }

        public ServerPeer getPeer() {
            return peer;
        }

        public String getName() {
            return name;
        }

        public static String nameOf(Entry entry) {
            return entry.name;
        }
    }

    private HashMap entriesByKey = new HashMap();
    private HashMap entriesById = new HashMap();

    public boolean isNameUnique(String name) {
        if (entriesByKey.isEmpty())
            return true;

        // Copies the values into a list and compares each name in turn, so the check costs one
        // pass over all entries.
        ArrayList<Entry> entries = new ArrayList<Entry>(entriesByKey.values());
        for (Iterator<Entry> iterator = entries.iterator(); iterator.hasNext(); ) {
            Entry entry = iterator.next();
            if (Entry.nameOf(entry).equals(name))
                return false;
        }

        return true;
    }

    public Entry add(Object key, long id) {
        // The key itself becomes the entry's value, and the id is boxed to Long, so getById must
        // be given a Long: an Integer 5 does not match a stored Long 5.
        Entry entry = new Entry(key, Long.valueOf(id));
        entriesByKey.put(key, entry);
        entriesById.put(Long.valueOf(id), entry);

        return entry;
    }

    public Entry getByKey(Object key) {
        return (Entry) entriesByKey.get(key);

    }

    public Entry getById(Object leaseId) {
        return (Entry) entriesById.get(leaseId);
    }

    public void remove(Object key) {
        Entry entry = (Entry) entriesByKey.remove(key);
        entriesById.remove(entry.leaseId);
    }
}
