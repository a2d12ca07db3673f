/*
 * Starts two embedded members of a sync-replicated cluster in this JVM and writes one entry
 * through the first. It waits until that entry shows on the second member, then drives the shell's
 * cluster-members, list -c and clean -c options through ShellCommandsTest.space and matches the
 * printed text. A second test starts a primary and its backup and checks the last column of
 * cluster-members. Both tests reach the cluster through the RMI registry URL of one member's
 * container. Both shut every member down in finally blocks, so no member outlives its test.
 */
package com.mileren.admin.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.jini.core.lease.Lease;

import org.junit.Test;

import com.torvelio.core.IJSpace;
import com.torvelio.core.SpaceTestSupport;
import com.torvelio.core.SpaceTestSupport.Msg;
import com.torvelio.core.client.SpaceFinder;

/**
 * The shell's cluster options on a cluster started from java:// member URLs (the README's form).
 */
public class ClusterShellCommandsTest {

    @Test
    public void clusterOptionsListAndCleanTheMembers() throws Exception {
        // Loaded here as well, since this class has no setup method of its own to do it.
        com.torvelio.support.PolicyLoader.loadPolicy("config/policy/policy.all");
        IJSpace[] members = new IJSpace[2];
        try {
            // Ids run 1..2 to match total_members=2; each id gets its own container,
            // cs90_container1 and cs90_container2, and both hold a space named cs90.
            for (int id = 1; id <= 2; id++)
                members[id - 1] = (IJSpace) SpaceFinder.find("java://localhost/cs90_container" + id
                        + "/cs90?cluster_schema=sync_replicated&total_members=2&id=" + id);
            // Plain URLs without cluster attributes find the members already started above, giving
            // one proxy to each member through its own container.
            IJSpace one = (IJSpace) SpaceFinder.find("java://localhost/cs90_container1/cs90");
            IJSpace two = (IJSpace) SpaceFinder.find("java://localhost/cs90_container2/cs90");
            one.write(new Msg("a", 1), null, Lease.FOREVER);
            // Polls up to 100 times at 100 ms, about 10 s, until replication makes the write
            // visible on the second member; the list assertion below needs one entry on each.
            for (int i = 0; i < 100 && two.count(new Msg(), null) == 0; i++)
                Thread.sleep(100);
            // The leading space lets it be appended straight after the option words.
            String url = " -url rmi://localhost:10098/cs90_container1/cs90";

            String o = ShellCommandsTest.space("cluster-members" + url);
            // (?s) lets .* cross the table's lines; each member must appear with Yes in the column
            // after its name.
            assertTrue(o, o.matches("(?s).*cs90_container1:cs90\\s+Yes.*") && o.matches("(?s).*cs90_container2:cs90\\s+Yes.*"));
            assertTrue(o, o.contains("2 alive cluster member instance(s)"));
            o = ShellCommandsTest.space("list" + url + " -c");
            // Two rows of cs90, one per member, each with 1 entry and 0 in the next column, show
            // that -c walks every member.
            assertTrue(o, o.matches("(?s).*cs90\\s+1\\s+0\\s+No\\s+Yes.*cs90\\s+1\\s+0\\s+No\\s+Yes.*"));
            o = ShellCommandsTest.space("clean" + url + " -c");
            assertTrue(o, o.contains("Clean of <cs90_container2:cs90> cluster member") && !o.contains("fail"));
            // A zero sum over both proxies shows that the clean reached each member, not only the
            // one named in the URL.
            assertEquals(0, one.count(new Msg(), null) + two.count(new Msg(), null));
        } finally {
            for (IJSpace m : members)
                SpaceTestSupport.shutdown(m);
        }
    }

    @Test
    public void clusterMembersShowsTheBackupOfAPrimaryBackupClusterAsNotPrimary() throws Exception {
        com.torvelio.support.PolicyLoader.loadPolicy("config/policy/policy.all");
        // Both the primary and the backup are started with the same attributes; the backup differs
        // only by backup_id=1 and its own container, cs91_container1_1.
        String attrs = "/cs91?cluster_schema=primary_backup&total_members=1,1&id=1";
        IJSpace primary = (IJSpace) SpaceFinder.find("java://localhost/cs91_container1" + attrs);
        IJSpace backup = (IJSpace) SpaceFinder.find("java://localhost/cs91_container1_1" + attrs + "&backup_id=1");
        try {
            String o = ShellCommandsTest.space("cluster-members -url rmi://localhost:10098/cs91_container1/cs91");
            // the last column of each member's line: the primary Yes, its backup No
            assertTrue(o, o.matches("(?s).*cs91_container1:cs91 [^\\n]*Yes *\\n.*") && o.matches("(?s).*cs91_container1_1:cs91 [^\\n]*No *\\n.*"));
        } finally {
            SpaceTestSupport.shutdown(primary);
            SpaceTestSupport.shutdown(backup);
        }
    }
}
