/*
 * Exercises the space storage adapters end to end: each test finds a space through SpaceFinder
 * with a schema in its URL and properties, writes entries, restarts the container and checks what
 * survived. writeRestartRead is the shared path for the memory, JDBC, Perst and log-file spaces.
 * restart shuts the container down and finds the space again with the same URL and properties, so
 * anything that survives must live in the database, the Perst file, the log directory or the
 * static MapAdapter.STORE. Database tests call assumeDatabase first, so they are skipped rather
 * than failed when no server answers. The Perst tests drive PerstPersistentAdapter directly
 * through PersistentContext objects, and main is the child JVM that the kill-recovery test
 * launches twice.
 */
package com.torvelio.sadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import net.jini.core.entry.Entry;
import net.jini.core.lease.Lease;
import net.jini.core.lookup.ServiceID;

import org.hibernate.stat.Statistics;
import org.junit.Assume;
import org.junit.Test;

import com.mileren.annotation.pojo.SpaceClass;
import com.mileren.annotation.pojo.SpaceId;
import com.mileren.hibernate.HibernateCacheLoaderImpl;
import com.torvelio.core.IJSpace;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.FinderException;
import com.torvelio.core.client.MetaDataEntry;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.javax.cache.CacheQuery;
import com.torvelio.map.GSMapImpl;
import com.torvelio.sadapter.GenericJDBC.ComplexColumnAttributes;
import com.torvelio.sadapter.GenericJDBC.ComplexColumnsImp;
import com.torvelio.sadapter.GenericJDBC.ConstantStatements;
import com.torvelio.sadapter.GenericJDBC.JDBCStorageAdapter;
import com.torvelio.sadapter.GenericPA.CustomPersistentAbstractAdapter;
import com.torvelio.sadapter.GenericPA.PersistentContext;
import com.torvelio.sadapter.GenericPA.PersistentEntry;
import com.torvelio.sadapter.GenericPA.PersistentMatchTemplate;
import com.torvelio.sadapter.GenericPA.PerstPersistentAdapter;
import com.torvelio.sadapter.GenericPA.Record;

/**
 * Storage adapters as a user picks them: the space schema named in the URL (?schema=jdbc, perst,
 * cache) names the adapter. Entries written, the space's container shut down and made again (a
 * warm start), the entries read back; the external data source reads and writes through to the
 * database. The PostgreSQL and MariaDB tests skip themselves when no server answers on
 * localhost:5432 or localhost:3306 (database and user "space", password "space").
 */
public class StorageTest {

    /** The entry the tests store. */
    public static class Message extends MetaDataEntry {
        /**
         * Public fields are what the space stores and matches on; a template leaves a field null
         * to not constrain it, as template(id) does for number and text.
         */
        public String id;
        public Integer number;
        public String text;

        /**
         * The public no-argument constructor is what a Jini entry needs, and new Message() with
         * every field null is the template that count uses to match every Message.
         */
        public Message() {
        }

        public Message(String id, Integer number, String text) {
            this.id = id;
            this.number = number;
            this.text = text;
        }
    }

    /** The entity of the external data source test (Hibernate mapping Person.hbm.xml next to this class). */
    @SpaceClass(includeProperties = SpaceClass.IncludeProperties.IMPLICIT)
    public static class Person {
        /**
         * Private fields are reached through the getters and setters below, which the IMPLICIT
         * property mode picks up.
         */
        private String id;
        private String name;

        public Person() {
        }

        public Person(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * With autoGenerate false, the id passed to the constructor is the space id, so a template
         * such as new Person("p3", null) finds an entry by its id.
         */
        @SpaceId(autoGenerate = false)
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    private static Message template(String id) {
        // Only id is set, so a read or take matches the one Message with that id, whatever its
        // number and text.
        return new Message(id, null, null);
    }

    /** Writes m0..m2, restarts the space's container, reads, updates and takes; restarts again. */
    private static void writeRestartRead(String url, Properties props, boolean persistent) throws Exception {
        // Each space name is used by one test only, but a persistent space may still hold entries
        // from an earlier run of that test.
        IJSpace space = (IJSpace) SpaceFinder.find(url, props);
        // Clearing first makes the count of exactly 3 below hold even when storage already had
        // entries.
        space.clear(null, null);
        // Entry i gets id "m"+i, number i and text "text"+i; for example m1 gets 1 and "text1",
        // which is what is checked after the first restart.
        for (int i = 0; i < 3; i++)
            space.write(new Message("m" + i, Integer.valueOf(i), "text" + i), null, Lease.FOREVER);
        assertEquals(3, space.count(new Message(), null));

        // The proxy returned by restart replaces the old one, whose container is shut down.
        space = restart(space, url, props);
        // Without persistence nothing outlives the container, so the memory case stops after
        // checking for zero.
        if (!persistent) {
            assertEquals("a memory space restarts empty", 0, space.count(new Message(), null));
            return;
        }
        assertEquals(3, space.count(new Message(), null));
        Message m1 = (Message) space.read(template("m1"), null, 0);
        assertNotNull(m1);
        assertEquals(Integer.valueOf(1), m1.number);
        assertEquals("text1", m1.text);

        Message m2 = (Message) space.read(template("m2"), null, 0);
        m2.text = "updated";
        // The update goes through the entry just read; a null result would mean it was not
        // applied.
        assertNotNull(space.update(m2, null, Lease.FOREVER, 0));
        assertNotNull(space.take(template("m0"), null, 0));
        assertNull(space.read(template("m0"), null, 0));

        // The second restart proves that the update and the take reached storage: 3 written minus
        // m0 taken leaves 2, and m2 keeps "updated".
        space = restart(space, url, props);
        assertEquals(2, space.count(new Message(), null));
        assertEquals("updated", ((Message) space.read(template("m2"), null, 0)).text);
        assertNull(space.read(template("m0"), null, 0));
    }

    /** Shuts the space's container down through its remote proxy; a new container finds the space. */
    private static IJSpace restart(IJSpace space, String url, Properties props) throws Exception {
        // The container is shut down through the space's own proxy; after this the old proxy is
        // not used again.
        space.getContainer().shutdown();
        // Finding the same URL with the same properties starts a new container over the same
        // storage configuration.
        return (IJSpace) SpaceFinder.find(url, props);
    }

    @Test
    public void aMemorySpaceRestartsEmpty() throws Exception {
        // Null properties leave the space on its defaults, with no persistent schema in the URL.
        writeRestartRead("/./storageMemorySpace", null, false);
    }

    @Test
    public void aJdbcSpaceOnPostgreSQLKeepsItsEntries() throws Exception {
        assumeDatabase(5432);
        writeRestartRead("/./storageJdbcSpace?schema=jdbc", null, true);
    }

    /** After a restart the entries are read from the database: an is-null match code finds the entry without text. */
    @Test
    public void aJdbcSpaceSelectsByNullField() throws Exception {
        assumeDatabase(5432);
        String url = "/./storageJdbcNullSpace?schema=jdbc";
        // No properties are passed, so restart is also given null to find the space the same way.
        IJSpace space = (IJSpace) SpaceFinder.find(url);
        space.clear(null, null);
        // n0 has a null text and n1 has "one", so exactly one entry has no text.
        space.write(new Message("n0", Integer.valueOf(0), null), null, Lease.FOREVER);
        space.write(new Message("n1", Integer.valueOf(1), "one"), null, Lease.FOREVER);
        // The restart empties the container, so the readMultiple below is answered from what the
        // JDBC adapter stored.
        space = restart(space, url, null);
        // Field values and field names line up by index: "" goes with text, and id and number stay
        // null so they do not restrict the match.
        ExternalEntry isNull = new ExternalEntry(Message.class.getName(), new Object[]{"", null, null},
                new String[]{"text", "id", "number"});
        // Match codes also line up by index with the field names, so the first code applies to
        // text.
        isNull.setExtendedMatchCodes(new short[]{6, 0, 0});
        // Up to 10 entries are asked for; only n0 has no text, so one is expected.
        Entry[] found = space.readMultiple(isNull, null, 10);
        assertEquals(1, found.length);
    }

    @Test
    public void aJdbcSpaceOnMariaDBKeepsItsEntries() throws Exception {
        assumeDatabase(3306);
        Properties props = new Properties();
        // The storage adapter URL names the JDBC configuration directory;
        // aJdbcSpaceWithoutItsJdbcPropertiesFails shows that the adapter reads jdbc.properties
        // under it.
        props.setProperty("space-config.persistent.StorageAdapterURL", "config/jdbc/mariadb");
        writeRestartRead("/./storageMariaDBSpace?schema=jdbc", props, true);
    }

    private static void assumeDatabase(int port) throws Exception {
        // A plain TCP connect is enough to tell whether a server listens; no SQL is sent.
        Socket socket = new Socket();
        try {
            // The connect gives up after 1000 ms, so a missing server costs at most a second per
            // test.
            socket.connect(new InetSocketAddress("localhost", port), 1000);
        } catch (Exception e) {
            // assumeNoException throws an assumption failure, which JUnit reports as a skipped
            // test rather than a failed one.
            Assume.assumeNoException("no database server on localhost:" + port, e);
        } finally {
            // The socket is closed on both paths, before the assumption failure leaves the method.
            socket.close();
        }
    }

    /** The name the database holds for the person, null when there is no row. */
    private static String nameInDatabase(Connection db, String id) throws Exception {
        // Reading through JDBC goes around the space, so the value seen is what actually reached
        // the table.
        PreparedStatement ps = db.prepareStatement("SELECT name FROM storage_person WHERE id = ?");
        try {
            ps.setString(1, id);
            ResultSet rs = ps.executeQuery();
            // A missing row gives null, which the take check relies on.
            return rs.next() ? rs.getString(1) : null;
        } finally {
            ps.close();
        }
    }

    @Test
    public void anExternalDataSourceReadsAndWritesThroughHibernate() throws Exception {
        assumeDatabase(5432);
        Properties props = new Properties();
        // The adapter URL is the package directory that holds Person.hbm.xml, which Hibernate
        // reads to map Person to its table.
        props.setProperty("space-config.persistent.StorageAdapterURL", "com/torvelio/sadapter/");
        String url = "/./storageCacheSpace?schema=cache";
        IJSpace space = (IJSpace) SpaceFinder.find(url, props);

        // A direct connection is used to seed the table and to check the writes, independently of
        // the space.
        Connection db = DriverManager.getConnection("jdbc:postgresql://localhost:5432/space", "space", "space");
        try {
            // Rows left by an earlier run are deleted, so p1, p2 and p3 are the only ids in play.
            db.createStatement().executeUpdate("DELETE FROM storage_person");
            PreparedStatement insert = db.prepareStatement("INSERT INTO storage_person (id, name) VALUES (?, ?)");
            // p3 is put only in the database, never written to the space, so finding it later
            // proves the read goes to the database.
            insert.setString(1, "p3");
            insert.setString(2, "Cid");
            insert.executeUpdate();
            insert.close();

            space.write(new Person("p1", "Ann"), null, Lease.FOREVER);
            space.write(new Person("p2", "Bob"), null, Lease.FOREVER);
            // The row is checked right after the write, before any restart, so the write itself
            // must reach the database.
            assertEquals("written through", "Ann", nameInDatabase(db, "p1"));
            // After the restart the new container has nothing in memory, so the reads below must
            // go to the database.
            space = restart(space, url, props);

            Person p3 = (Person) space.read(new Person("p3", null), null, 0);
            assertNotNull("read through", p3);
            assertEquals("Cid", p3.getName());

            Person p1 = (Person) space.read(new Person("p1", null), null, 0);
            p1.setName("Anna");
            // The update is made through the space; the JDBC check after it proves it was written
            // to the row.
            space.update(p1, null, Lease.FOREVER, 0);
            assertEquals("updated through", "Anna", nameInDatabase(db, "p1"));

            assertNotNull(space.take(new Person("p2", null), null, 0));
            // Taking p2 from the space must delete its row.
            assertNull("taken through", nameInDatabase(db, "p2"));
            // p4 is in neither the space nor the database, so the read returns null instead of
            // failing.
            assertNull(space.read(new Person("p4", null), null, 0));
        } finally {
            db.close();
        }
    }

    /**
     * The 30 second timeout turns a shutdown that blocks after the failed read into a test failure
     * instead of a hang.
     */
    @Test(timeout = 30000)
    public void anExternalDataSourceSpaceShutsDownAfterAFailedRead() throws Exception {
        assumeDatabase(5432);
        Properties props = new Properties();
        props.setProperty("space-config.persistent.StorageAdapterURL", "com/torvelio/sadapter/");
        IJSpace space = (IJSpace) SpaceFinder.find("/./storageCacheFailSpace?schema=cache", props);
        try {
            // Message has no Hibernate mapping in the package directory, so reading it through the
            // external data source must throw.
            space.read(template("unmapped"), null, 0);
            fail("a class without a Hibernate mapping is not read");
        } catch (Exception expected) {
        }
        // The assertion of this test is that shutdown returns within the timeout after the failed
        // read.
        space.getContainer().shutdown();
    }

    /** The loader's iterator over a class without a Hibernate mapping fails, and closes the session it opened. */
    @Test
    public void anExternalDataSourceIteratorThatFailsClosesItsSession() throws Exception {
        assumeDatabase(5432);
        // The loader is built directly, without a space, so its iterator can be called on its own.
        HibernateCacheLoaderImpl loader = new HibernateCacheLoaderImpl();
        Properties props = new Properties();
        // The key has no space-config prefix because the properties go straight to the loader
        // instead of through a space configuration.
        props.setProperty("persistent.StorageAdapterURL", "com/torvelio/sadapter/");
        loader.init(null, null, null, props);
        Statistics statistics = loader._sessionFactory.getStatistics();
        // Statistics are switched on before the iterator runs, so the session it opens and closes
        // is counted.
        statistics.setStatisticsEnabled(true);
        try {
            loader.iterator(new CacheQuery() {
                public Object getQuery() {
                    // "Unmapped" has no Hibernate mapping, so building the iterator over it fails.
                    return new ExternalEntry("Unmapped", new Object[3], new String[]{"id", "number", "text"});
                }
            });
            fail("a class without a Hibernate mapping is not iterated");
        } catch (RuntimeException expected) {
            // A close count of 1 means the one session the iterator opened was closed before the
            // exception reached the caller.
            assertEquals(1, statistics.getSessionCloseCount());
        } finally {
            // shutdown runs on both paths and releases the loader's session factory.
            loader.shutdown();
        }
    }

    @Test
    public void aPerstSpaceKeepsItsEntriesInItsFile() throws Exception {
        // newPerstFile returns only a free path; Perst creates the file itself.
        File file = newPerstFile("perst-space");
        Properties props = new Properties();
        // DataBaseName points the Perst adapter at the temporary file.
        props.setProperty("space-config.persistent.DataBaseName", file.getPath());
        writeRestartRead("/./storagePerstSpace?schema=perst", props, true);
        // A non-empty file after the run shows the entries were written to disk.
        assertTrue(file.length() > 0);
    }

    @Test
    public void aPerstClassClearedAtOnceIsNotFoundThroughItsIndexedField() throws Exception {
        PersistentContext context = new PersistentContext();
        PerstPersistentAdapter adapter = perstAdapterWithIndexedClass("perst-clear", context);
        // PersistentEntry takes the uid, the class name and the field values in the order given to
        // createClassTable, so "a" is the value of name.
        adapter.insert(context, new PersistentEntry("u1", "C", new Object[] { "a" }));
        // A null third argument deletes the whole class at once rather than one uid.
        adapter.delete(context, "C", null);
        // The template asks for name "a" with no match codes, which goes through the index on
        // name.
        Iterator found = adapter.select(context, new PersistentMatchTemplate("C", new Object[] { "a" }, null, null, false));
        // Either a null iterator or an empty one counts as nothing found.
        assertTrue("a cleared record is not selected", found == null || !found.hasNext());
        adapter.shutDown();
    }

    @Test
    public void aPerstAdapterOpenedAgainByAContextKeepsLaterWrites() throws Exception {
        PersistentContext first = new PersistentContext();
        PersistentContext second = new PersistentContext();
        // The adapter is set up through the second context, which then stays open for the whole
        // test.
        PerstPersistentAdapter adapter = perstAdapterWithIndexedClass("perst-reopen", second);
        // Opening the first context, closing it and opening it again makes the adapter reopen its
        // storage while the second context is still in use.
        adapter.initContext(first);
        adapter.closeContext(first);
        adapter.initContext(first);
        // The insert is made through the second context after the first one's reopen, and must
        // still be found through it.
        adapter.insert(second, new PersistentEntry("u1", "C", new Object[] { "a" }));
        assertNotNull("a write after the storage is opened again is kept", adapter.getEntry(second, "C", "u1"));
        adapter.shutDown();
    }

    @Test
    public void aPerstSelectByNotEqualOnAnIndexedFieldFindsTheOtherValues() throws Exception {
        PersistentContext context = new PersistentContext();
        PerstPersistentAdapter adapter = perstAdapterWithIndexedClass("perst-not-equal", context);
        adapter.insert(context, new PersistentEntry("u1", "C", new Object[] { "a" }));
        adapter.insert(context, new PersistentEntry("u2", "C", new Object[] { "b" }));
        // The one match code applies to name, the only field, and the template value is "a".
        Iterator found = adapter.select(context, new PersistentMatchTemplate("C", new Object[] { "a" }, new short[] { 1 }, null, false));
        ArrayList<Object> uids = new ArrayList<Object>();
        while (found.hasNext())
            uids.add(((Record) found.next()).uid);
        // The check asks only that u2 is in the result and prints the uids found when it is not.
        assertTrue("the record whose field is not \"a\" is selected: " + uids, uids.contains("u2"));
        adapter.shutDown();
    }

    /** A Perst adapter on a new file, with the class C of one indexed field, name, made through the context. */
    private static PerstPersistentAdapter perstAdapterWithIndexedClass(String fileName, PersistentContext context) throws Exception {
        PerstPersistentAdapter adapter = new PerstPersistentAdapter();
        // The adapter gets the temporary file path, no user or password, false and empty
        // properties.
        adapter.init(newPerstFile(fileName).getPath(), null, null, false, new Properties());
        adapter.initContext(context);
        // Class C has one String field, name, a String uid field m_UID and one flag per field set
        // true, which is the indexed field the select tests use.
        adapter.createClassTable(context, "C", new String[] { "name" }, new String[] { String.class.getName() },
                "m_UID", String.class.getName(), new boolean[] { true }, false);
        return adapter;
    }

    @Test
    public void aPerstSpaceExpiresEntriesWrittenTogetherWhenTheirLeaseEnds() throws Exception {
        File file = newPerstFile("perst-lease-space");
        Properties props = new Properties();
        props.setProperty("space-config.persistent.DataBaseName", file.getPath());
        IJSpace space = (IJSpace) SpaceFinder.find("/./storagePerstLeaseSpace?schema=perst", props);
        space.clear(null, null);
        // Both entries are written in one call with a 1000 ms lease, so they must expire together.
        space.writeMultiple(new Message[] { new Message("e0", Integer.valueOf(0), "lease0"),
                new Message("e1", Integer.valueOf(1), "lease1") }, null, 1000);
        assertEquals(2, space.count(new Message(), null));
        // Sleeping 2500 ms leaves more than a second past the lease end for the space to remove
        // the expired entries.
        Thread.sleep(2500);
        assertEquals("a lease of one second ends after one second", 0, space.count(new Message(), null));
        space.getContainer().shutdown();
    }

    @Test
    public void aPerstSpaceInLogFileModeCountsWhatItWroteWhileRunning() throws Exception {
        // The Perst file and the log directory are both new, so no earlier run's log is replayed.
        Properties props = newLogFileProperties("perst-log-space", "sa-log");
        String url = "/./storagePerstLogSpace?schema=perst";
        IJSpace space = (IJSpace) SpaceFinder.find(url, props);
        space.clear(null, null);
        for (int i = 0; i < 3; i++)
            space.write(new Message("l" + i, Integer.valueOf(i), "log" + i), null, Lease.FOREVER);
        assertEquals(3, space.count(new Message(), null));
        // the entries are still pinned in the cache, not yet stored by the log's consumer: each read by its template
        for (int i = 0; i < 3; i++)
            assertEquals("log" + i, ((Message) space.read(template("l" + i), null, 0)).text);

        // The three entries survive the restart, so they reached the Perst file or the log that
        // the new container reads.
        space = restart(space, url, props);
        assertEquals(3, space.count(new Message(), null));
        assertEquals("log1", ((Message) space.read(template("l1"), null, 0)).text);
    }

    @Test
    public void aPerstSpaceInLogFileModeWithAllInCacheKeepsItsUpdates() throws Exception {
        Properties props = newLogFileProperties("perst-log-cache-space", "sa-log-cache");
        props.setProperty("space-config.engine.cache_policy", "1");
        // The same write, restart and read checks run with log-file mode and the cache policy set
        // above.
        writeRestartRead("/./storagePerstLogCacheSpace?schema=perst", props, true);
    }

    /**
     * The killed server of the log-file test: writes three entries from l&lt;args[3]&gt; on into the
     * space, gives the log's consumer a second to store them and halts the JVM.
     */
    public static void main(String[] args) throws Exception {
        // args holds the space URL, the Perst file, the log directory and the first entry index,
        // in that order.
        IJSpace space = (IJSpace) SpaceFinder.find(args[0], logFileProperties(args[1], args[2]));
        // The loop writes three entries starting at args[3]; with "3" it writes l3, l4 and l5.
        for (int i = Integer.parseInt(args[3]); i < Integer.parseInt(args[3]) + 3; i++)
            space.write(new Message("l" + i, Integer.valueOf(i), "log" + i), null, Lease.FOREVER);
        Thread.sleep(1000);
        // halt ends the JVM at once without shutdown hooks or a container shutdown, which is the
        // kill, while its status 0 tells the parent the run got this far.
        Runtime.getRuntime().halt(0);
    }

    /** a new temporary Perst file name: the file itself is not made, and is deleted when the JVM ends */
    private static File newPerstFile(String prefix) throws Exception {
        // createTempFile reserves a unique name; the file is deleted so that Perst makes it
        // itself.
        File file = File.createTempFile(prefix, ".dbs");
        file.delete();
        // deleteOnExit is registered even though the file does not exist yet; Perst creates it
        // later under the same name.
        file.deleteOnExit();
        return file;
    }

    /** the log-file properties of a new Perst file and a new log directory, both temporary */
    private static Properties newLogFileProperties(String filePrefix, String logDirPrefix) throws Exception {
        File file = newPerstFile(filePrefix);
        // A directory gets a unique name the same way: the temporary file is made, deleted and
        // made again as a directory.
        File logDir = File.createTempFile(logDirPrefix, "");
        logDir.delete();
        // mkdir returns false on failure, so the assertion stops the test before a missing log
        // directory is used.
        assertTrue(logDir.mkdir());
        return logFileProperties(file.getPath(), logDir.getPath());
    }

    /**
     * Used both by the tests and by the child JVM in main, so both sides configure the same file
     * and log directory.
     */
    private static Properties logFileProperties(String file, String logDir) {
        Properties props = new Properties();
        props.setProperty("space-config.persistent.DataBaseName", file);
        // Log-file mode is switched on, with log-dir saying where the log is kept.
        props.setProperty("space-config.sa-log-file.enabled", "true");
        props.setProperty("space-config.sa-log-file.log-dir", logDir);
        return props;
    }

    @Test
    public void aPerstSpaceInLogFileModeRecoversItsWritesAfterAKill() throws Exception {
        // The file and directory are not marked deleteOnExit, so they are left after the test.
        File file = File.createTempFile("perst-killed-space", ".dbs");
        file.delete();
        File logDir = File.createTempFile("sa-log-killed", "");
        logDir.delete();
        assertTrue(logDir.mkdir());
        String url = "/./storagePerstKilledSpace?schema=perst";
        java.util.List<String> cmd = new java.util.ArrayList<String>();
        // The child runs the java binary of the JVM running this test.
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        // Only arguments starting with "--" or "-D" are passed on, so the child keeps this JVM's
        // module options and system properties.
        for (String a : java.lang.management.ManagementFactory.getRuntimeMXBean().getInputArguments())
            if (a.startsWith("--") || a.startsWith("-D"))
                cmd.add(a);
        // The child gets this JVM's class path, StorageTest as its main class and the URL, file
        // and log directory as arguments.
        cmd.addAll(java.util.Arrays.asList("-cp", System.getProperty("java.class.path"), StorageTest.class.getName(),
                url, file.getPath(), logDir.getPath()));
        // killed twice: the second run recovers the first's writes, then writes its own
        for (int first = 0; first < 6; first += 3) {
            java.util.List<String> run = new java.util.ArrayList<String>(cmd);
            run.add(String.valueOf(first));
            // inheritIO shows the child's output in the test log; exit status 0 means the child
            // reached its halt.
            assertEquals(0, new ProcessBuilder(run).inheritIO().start().waitFor());
        }

        // The parent finds the space over the same file and log directory after both kills.
        IJSpace space = (IJSpace) SpaceFinder.find(url, logFileProperties(file.getPath(), logDir.getPath()));
        // Six entries means the second run did not lose the first run's three.
        assertEquals(6, space.count(new Message(), null));
        // l1 comes from the first run and l4 from the second.
        assertEquals("log1", ((Message) space.read(template("l1"), null, 0)).text);
        assertEquals("log4", ((Message) space.read(template("l4"), null, 0)).text);
        space.getContainer().shutdown();
    }

    @Test
    public void aJdbcSpaceWithoutItsJdbcPropertiesFails() throws Exception {
        Properties props = new Properties();
        // nosuchdb has no jdbc.properties, so the JDBC adapter cannot be configured.
        props.setProperty("space-config.persistent.StorageAdapterURL", "config/jdbc/nosuchdb");
        try {
            SpaceFinder.find("/./storageNoConfigSpace?schema=jdbc", props);
            fail("a JDBC space without jdbc.properties does not start");
        } catch (FinderException expected) {
            // The exception text must name the missing path, and the assertion prints it when it
            // does not.
            assertTrue(String.valueOf(expected), String.valueOf(expected).contains("config/jdbc/nosuchdb/jdbc.properties"));
        }
    }

    @Test
    public void aSpaceSchemaNamingAMissingAdapterFails() throws Exception {
        Properties props = new Properties();
        // The class name given does not exist, so the adapter cannot be loaded.
        props.setProperty("space-config.persistent.StorageAdapterClass", "com.torvelio.sadapter.NoSuchAdapter");
        try {
            SpaceFinder.find("/./storageBadSpace?schema=perst", props);
            fail("a space over a missing adapter class does not start");
        } catch (FinderException expected) {
            assertTrue(String.valueOf(expected), String.valueOf(expected).contains("NoSuchAdapter"));
        }
    }

    /** Custom persistence SPI: a key/value store in a static HashMap, so it outlives a restart. */
    public static class MapAdapter extends CustomPersistentAbstractAdapter {
        /**
         * The static map is shared by every MapAdapter and FailingMapAdapter instance in the JVM
         * and outlives a container restart, so tests that use it clear it first.
         */
        static final Map STORE = new HashMap();

        public Object load(Object uid) {
            return STORE.get(uid);
        }

        /**
         * A null uids collection means all stored keys; keys with no entry are skipped, so uids
         * {k1, none} gives a map with k1 only.
         */
        public Map loadAll(Collection uids) {
            Map found = new HashMap();
            for (Iterator i = (uids == null ? STORE.keySet() : uids).iterator(); i.hasNext();) {
                Object key = i.next();
                if (STORE.containsKey(key))
                    found.put(key, STORE.get(key));
            }
            return found;
        }

        /**
         * There is no database to connect to, so the connection arguments are ignored.
         */
        public void init(String dbUrl, String user, String password, Properties dataSourceProperties) {
        }

        public int erase(Object key) {
            // Returns 1 when the key was stored and 0 when it was not.
            return STORE.remove(key) == null ? 0 : 1;
        }

        public void store(Object key, Object data) {
            STORE.put(key, data);
        }
    }

    @Test
    public void aMapOverACustomKeyValueAdapterKeepsItsEntries() throws Exception {
        // STORE is static, so entries from another test would otherwise still be there.
        MapAdapter.STORE.clear();
        Properties props = new Properties();
        // AdapterType names the custom adapter class the space loads.
        props.setProperty("space-config.persistent.AdapterType", MapAdapter.class.getName());
        String url = "/./storageCustomSpace?schema=perst";
        IJSpace space = (IJSpace) SpaceFinder.find(url, props);
        // The map API writes through the space, and so through MapAdapter.
        GSMapImpl map = new GSMapImpl(space);
        map.put("k1", "v1");
        map.put("k2", Integer.valueOf(2));
        map.put("k3", "v3");
        assertEquals("v1", map.get("k1"));
        // remove returns the old value and must also erase k3 from STORE.
        assertEquals("v3", map.remove("k3"));
        assertNull(map.get("k3"));
        // After k3's removal only k1 and k2 are left in STORE; the message prints its contents
        // when the size differs.
        assertEquals(String.valueOf(MapAdapter.STORE), 2, MapAdapter.STORE.size());
        assertTrue(MapAdapter.STORE.containsKey("k1"));

        space = restart(space, url, props);
        // The old map wraps the proxy of the shut-down container, so a new one is made over the
        // new proxy.
        map = new GSMapImpl(space);
        assertEquals("v1", map.get("k1"));
        // The Integer value comes back as an Integer, not as text.
        assertEquals(Integer.valueOf(2), map.get("k2"));
        assertNull(map.get("k3"));
        assertNull(map.get("none"));
        // k4 is put after the restart, so the clear below must also erase an entry stored by the
        // new container.
        map.put("k4", "v4");
        space.clear(null, null);
        // An empty STORE after clear shows that clear erases each stored key.
        assertTrue("cleared through: " + MapAdapter.STORE, MapAdapter.STORE.isEmpty());
    }

    /**
     * The complex columns handler of the JDBC adapter on MariaDB: an entry table with a list column
     * and an array column of the same object class; removing the entry clears both child tables.
     * ServiceID stands in for a user class (its package is none of the handler's library ones).
     */
    @Test
    public void complexColumnsRemoveAnEntryWithAListAndAnArray() throws Exception {
        assumeDatabase(3306);
        final String url = "jdbc:mariadb://localhost:3306/space";
        // The test connection is used to drop and create tables and to count child rows.
        Connection db = DriverManager.getConnection(url, "space", "space");
        ComplexColumnsImp handler = new ComplexColumnsImp();
        try {
            // A table name length of 64 leaves the child table names uncut.
            initComplexColumns(handler, db, url, "VARCHAR(255)", 64, "CC_ENTRY_ITEMS", "CC_ENTRY_PARTS");
            // Each attribute gives the entry table, the class name, the field and the field's type
            // name; both fields belong to CC_ENTRY.
            ComplexColumnAttributes items = new ComplexColumnAttributes("CC_ENTRY", "x.Order", "items", "java.util.ArrayList");
            // "[L" plus the class name plus ";" is the JVM's name for an array of that class, so
            // parts is an array column.
            ComplexColumnAttributes parts = new ComplexColumnAttributes("CC_ENTRY", "x.Order", "parts", "[L" + ServiceID.class.getName() + ";");
            ArrayList<ServiceID> list = new ArrayList<ServiceID>();
            list.add(new ServiceID(1, 2));
            handler.newColumnValue(db, items, "u1", list, 1, false);
            // Each value goes under uid u1 and adds one row to its child table.
            handler.newColumnValue(db, parts, "u1", new ServiceID[]{new ServiceID(3, 4)}, 1, false);
            // The list child table keys its rows by KEY_UID.
            assertEquals(1, count(db, "CC_ENTRY_ITEMS WHERE KEY_UID = 'u1'"));
            // The array child table keys its rows by UID_STR.
            assertEquals(1, count(db, "CC_ENTRY_PARTS WHERE UID_STR = 'u1'"));

            handler.deleteColumnValue(db, items, "u1");
            handler.deleteColumnValue(db, parts, "u1");
            // Deleting each column value for u1 must remove its rows from both child tables.
            assertEquals(0, count(db, "CC_ENTRY_ITEMS WHERE KEY_UID = 'u1'"));
            assertEquals(0, count(db, "CC_ENTRY_PARTS WHERE UID_STR = 'u1'"));
        } finally {
            handler.close();
            db.close();
        }
    }

    /**
     * Two list columns whose child table names are cut to the same leading characters by the
     * database's name length (16) get a table each, where the directory compares names by case (as
     * PostgreSQL does).
     */
    @Test
    public void complexColumnsCutToTheSameNameGetATableEach() throws Exception {
        assumeDatabase(3306);
        final String url = "jdbc:mariadb://localhost:3306/space";
        Connection db = DriverManager.getConnection(url, "space", "space");
        ComplexColumnsImp handler = new ComplexColumnsImp();
        try {
            // BINARY makes MariaDB compare TABLE_NAME by case, and the length of 16 forces the
            // child table names to be cut.
            initComplexColumns(handler, db, url, "VARCHAR(255) BINARY", 16, "CC_ORDER_ITE_1", "CC_ORDER_ITE_2",
                    "JSPACES_0_E__1");
            ArrayList<ServiceID> list = new ArrayList<ServiceID>();
            list.add(new ServiceID(1, 2));
            // itemsBought and itemsSold share their leading characters, so cutting gives both the
            // same start.
            handler.newColumnValue(db, new ComplexColumnAttributes("CC_ORDER", "x.Order", "itemsBought", "java.util.ArrayList"),
                    "u1", list, 1, false);
            handler.newColumnValue(db, new ComplexColumnAttributes("CC_ORDER", "x.Order", "itemsSold", "java.util.ArrayList"),
                    "u1", list, 1, false);
            // The expected names are the 12 characters CC_ORDER_ITE plus _1 and _2, 14 characters
            // each and within 16.
            assertEquals(1, count(db, "CC_ORDER_ITE_1 WHERE KEY_UID = 'u1'"));
            assertEquals(1, count(db, "CC_ORDER_ITE_2 WHERE KEY_UID = 'u1'"));
        } finally {
            handler.close();
            db.close();
        }
    }

    /**
     * Drops the named tables and the handler's own, makes its directory table (TABLE_NAME of the
     * given type) and starts the handler on the database, with the given table name length.
     */
    private static void initComplexColumns(ComplexColumnsImp handler, Connection db, final String url, String tableNameType,
            int tableMaxLength, String... tables) throws Exception {
        // The handler's own mapping, directory and array tables are dropped so that each run
        // starts with an empty directory.
        String[] own = {"JSPACES_0_E_MAPPER", "JSPACES_0_SA_DIRECTORY", "JSPACES_0_E_NET_JINI_CORE_LOOKUP_SERVICEID"};
        for (int i = 0; i < own.length; i++)
            db.createStatement().executeUpdate("DROP TABLE IF EXISTS " + own[i]);
        for (int i = 0; i < tables.length; i++)
            db.createStatement().executeUpdate("DROP TABLE IF EXISTS " + tables[i]);
        // The directory table is made here so that the test controls the column type of
        // TABLE_NAME.
        db.createStatement().executeUpdate("CREATE TABLE JSPACES_0_SA_DIRECTORY (CLASS_NAME VARCHAR(255),"
                + " OBJECT_TYPE INT, TABLE_NAME " + tableNameType + ", CLASS_NUMBER INT, SUPPORT_FIFO INT)");
        db.setAutoCommit(false);

        HashMap<Integer, String> types = new HashMap<Integer, String>();
        // Maps java.sql.Types codes to the MariaDB column types the handler uses in its DDL.
        types.put(Types.VARCHAR, "VARCHAR(255)");
        types.put(Types.INTEGER, "INT");
        types.put(Types.BIGINT, "BIGINT");
        ConstantStatements constants = new ConstantStatements(types, "VARBINARY(1024)", "LONGBLOB", "VARCHAR(255)");
        // The name length is set after construction, so it is in effect when init runs.
        constants.TABLE_MAX_LENGTH = tableMaxLength;
        // The adapter is reduced to getConnection, which opens a new connection on each call
        // instead of reusing the test's one.
        JDBCStorageAdapter adapter = new JDBCStorageAdapter() {
            public Connection getConnection() throws SQLException {
                return DriverManager.getConnection(url, "space", "space");
            }
        };
        handler.init(adapter, null, 2, null, types, "container", "complexColumnsSpace", constants);
    }

    private static int count(Connection db, String tableAndWhere) throws Exception {
        // The table name and condition are joined into the SQL as given, so callers pass only
        // fixed test text.
        ResultSet rs = db.createStatement().executeQuery("SELECT COUNT(*) FROM " + tableAndWhere);
        // COUNT(*) always returns one row, so next is not checked.
        rs.next();
        return rs.getInt(1);
    }

    /** A key/value adapter whose store fails. */
    public static class FailingMapAdapter extends MapAdapter {
        public void store(Object key, Object data) {
            // Every store fails, while load and erase are inherited and still use STORE.
            throw new IllegalStateException("store failed");
        }
    }

    @Test
    public void aPutThatItsCustomAdapterFailsToStoreFails() throws Exception {
        Properties props = new Properties();
        props.setProperty("space-config.persistent.AdapterType", FailingMapAdapter.class.getName());
        IJSpace space = (IJSpace) SpaceFinder.find("/./storageFailingCustomSpace?schema=perst", props);
        try {
            // The put must throw when the store fails, not report success.
            new GSMapImpl(space).put("k1", "v1");
            fail("a put that is not stored is not reported as done");
        } catch (Exception expected) {
        } finally {
            // The container is shut down on both paths.
            space.getContainer().shutdown();
        }
    }
}
