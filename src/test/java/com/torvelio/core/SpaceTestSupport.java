/*
 * Gives the space tests two entry classes and the ways to reach a space: embedded() finds or
 * starts one in this JVM, remote() reaches that same space by its registry URL, writeLater() acts
 * as a second client, and shutdown() stops the container.
 */
package com.torvelio.core;

import com.torvelio.core.client.MetaDataEntry;
import com.torvelio.core.client.SpaceFinder;

/**
 * Shared test helpers: the entry classes the space tests write, and finding and shutting down spaces
 * as a user does (SpaceFinder URL to IJSpace).
 */
public final class SpaceTestSupport
{
    private SpaceTestSupport() {}

    /** an Entry with public fields; nulls are wildcards in templates */
    public static class Msg implements net.jini.core.entry.Entry
    {
        public String name;
        public Integer num;

        public Msg() {}

        public Msg(String name, Integer num)
        {
            this.name = name;
            this.num = num;
        }
    }

    /** an Entry that carries its UID and version (needed by update and optimistic locking) */
    public static class Item extends MetaDataEntry
    {
        public String key;
        public Integer qty;

        public Item() {}

        public Item(String key, Integer qty)
        {
            this.key = key;
            this.qty = qty;
        }
    }

    /** embedded space: container and space in this JVM */
    public static IJSpace embedded(String spaceName) throws Exception
    {
        // Keeps a com.gs.home already given to the JVM and falls back to the resources folder only
        // when none is set; JiniTransactionTest later reads this property to find its service
        // configuration.
        System.setProperty("com.gs.home", System.getProperty("com.gs.home", "001_com/src/main/resources"));
        return (IJSpace) SpaceFinder.find("/./" + spaceName);
    }

    /** the same space reached remotely, through the RMI registry its container bound it in */
    public static IJSpace remote(String spaceName) throws Exception
    {
        // The URL names the registry on localhost port 10098, then the container bound as the
        // space name plus "_container", then the space itself, so callers start that space with
        // embedded() under the same name first.
        return (IJSpace) SpaceFinder.find("rmi://localhost:10098/" + spaceName + "_container/" + spaceName);
    }

    /** writes the entry from another thread after the delay, as another client would while a take waits */
    public static void writeLater(final IJSpace space, final net.jini.core.entry.Entry entry, final long delay)
    {
        // The thread is started and left to run on its own; the waiting take's timeout must exceed
        // the delay, or the write arrives too late.
        new Thread()
        {
            public void run()
            {
                try
                {
                    Thread.sleep(delay);
                    space.write(entry, null, net.jini.core.lease.Lease.FOREVER);
                }
                catch (Exception e)
                {
                    // the waiting take then times out, and its test fails
                }
            }
        }.start();
    }

    public static void shutdown(IJSpace space)
    {
        try
        {
            // A null handle is skipped, and the whole container of the space is shut down, not
            // only the space.
            if (space != null)
                space.getContainer().shutdown();
        }
        catch (Exception e)
        {
            // the JVM ends with the tests anyway
        }
    }
}
