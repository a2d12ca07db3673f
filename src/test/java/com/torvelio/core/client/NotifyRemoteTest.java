/*
 * Reruns every NotifyTest case against a remote proxy, while the embedded handle keeps the space
 * alive and is the one shut down.
 */
package com.torvelio.core.client;

import com.torvelio.core.SpaceTestSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * The notify jobs of NotifyTest through a remote proxy: the space is found by its rmi:// URL and
 * the events come back to listeners exported by the client.
 */
public class NotifyRemoteTest extends NotifyTest
{
    @BeforeClass
    public static void findSpace() throws Exception
    {
        // The embedded space is started first so its container is bound where remote() looks.
        embedded = SpaceTestSupport.embedded("notifyRemoteSpace");
        space = SpaceTestSupport.remote("notifyRemoteSpace");
    }

    @AfterClass
    public static void shutdown()
    {
        SpaceTestSupport.shutdown(embedded);
    }
}
