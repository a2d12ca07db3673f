package com.torvelio.core.client.cache;

import com.torvelio.core.IJSpace;

/**
 * A space proxy that keeps a local copy of a remote space's entries (local cache or local view).
 */
public interface ISpaceLocalCache {

    /** @return the local space holding the cached entries */
    IJSpace getLocalSpace();

    /** @return the remote space backing the cache */
    IJSpace getRemoteSpace();

    /** Releases the cache: its listeners, leases and local space. */
    void close();
}
