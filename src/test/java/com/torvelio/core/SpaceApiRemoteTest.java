/*
 * Runs every SpaceApiTest test against a remote proxy: findSpace starts the space embedded and
 * points the inherited space field at its remote proxy, and shutdown stops the embedded space.
 */
package com.torvelio.core;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * The space API jobs of SpaceApiTest through a remote proxy: the space is found by its rmi:// URL.
 */
public class SpaceApiRemoteTest extends SpaceApiTest
{
    /**
     * This static method hides SpaceApiTest's method of the same name, so JUnit runs only this
     * one.
     */
    @BeforeClass
    public static void findSpace() throws Exception
    {
        embedded = SpaceTestSupport.embedded("apiRemoteSpace");
        space = SpaceTestSupport.remote("apiRemoteSpace");
    }

    @AfterClass
    public static void shutdown()
    {
        SpaceTestSupport.shutdown(embedded);
    }
}
