/*
 * Reruns every TransactionTest case through remote proxies, keeping the two embedded handles for
 * shutdown.
 */
package com.torvelio.core.client;

import com.torvelio.core.SpaceTestSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * The transaction jobs of TransactionTest through remote proxies found by their rmi:// URLs.
 */
public class TransactionRemoteTest extends TransactionTest
{
    @BeforeClass
    public static void findSpaces() throws Exception
    {
        embedded = SpaceTestSupport.embedded("txnRemoteSpace");
        embedded2 = SpaceTestSupport.embedded("txnRemoteSpace2");
        space = SpaceTestSupport.remote("txnRemoteSpace");
        space2 = SpaceTestSupport.remote("txnRemoteSpace2");
    }

    @AfterClass
    public static void shutdown()
    {
        SpaceTestSupport.shutdown(embedded);
        SpaceTestSupport.shutdown(embedded2);
    }
}
