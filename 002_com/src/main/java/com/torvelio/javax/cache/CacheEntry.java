package com.torvelio.javax.cache;

import java.util.Map;

/**
 * CacheEntry represents an entry within the Cache, together with the version
 * it was loaded with from the data store.
 */
public interface CacheEntry extends Map.Entry<Object, Object> {
    /**
     * Returns the version number for the entry as kept in the data store.
     * This value may be used to assist a decision as to whether the object in memory is the correct value to save
     * or the Replacement Algorithm should just evict it rather than updating the datastore.
     * This number would not reflect any recent updates to the object since it was retrieved and
     * so a strategy could be to have to check the version just before persisting with the
     * contents of the Entry used to lock the row and to check that it has not been changed.
     * <pre>
     * UPDATE bigtable SET FIELD0 = input_value, VERSION=VERSION+1
     * WHERE tabkey = "somekey" AND VERSION=EntryVersion
     * </pre>
     * If the update returns successfully then the update may be reflected in memory,
     * otherwise the entry will be marked for reload on next accesss.
     *
     * @return version number of the object from when it was loaded, &lt;0 if not set
     */
    long getVersion();
}
