/*
 * Runs the command-line commands through their execute methods with option maps, then checks
 * printed output, space contents and container state. The target is a space found at class setup
 * and its container. rmi builds the option map with "-r localhost:10098" plus name and value
 * pairs; out swaps System.out to capture what a command prints; typed feeds System.in one line per
 * read. Some tests create and destroy their own spaces, while the clean, stop and start, and ping
 * tests act on the shared cliTestSpace. Config files under the home directory and a hosts file in
 * the working directory are written by some tests and deleted in finally blocks.
 */
package com.torvelio.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.jini.core.entry.Entry;
import net.jini.core.lease.Lease;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.ISpaceState;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.support.MileRenHome;
import com.torvelio.support.OptionParser;
import com.torvelio.support.PingCommand;

/**
 * The com.torvelio.cli commands through their execute methods (main ends the JVM), against an
 * embedded container reached by its RMI registry URL (-r host:port, from the default schema).
 */
public class CliCommandsTest {

    /**
     * Entry class counted separately from Other, so per-class cleaning and copying can be checked.
     */
    public static class Item implements Entry {
        public Integer id;
        public Item() {}
        public Item(int id) { this.id = Integer.valueOf(id); }
    }

    public static class Other implements Entry {
        public String name;
        public Other() {}
        public Other(String name) { this.name = name; }
    }

    static final String SPACE = "cliTestSpace";
    /**
     * Shared by every test; set once in startContainer.
     */
    static IJSpace space;
    static IJSpaceContainer container;
    static String containerName;

    @BeforeClass
    public static void startContainer() throws Exception {
        // The policy is loaded before any space lookup, since the commands run under the RMI
        // security manager they install.
        securityAsUsersRunIt();
        space = (IJSpace) SpaceFinder.find("/./" + SPACE);
        container = space.getContainer();
        containerName = container.getName();
    }

    /** the commands install an RMI security manager: with the policy file users run with */
    static void securityAsUsersRunIt() {
        com.torvelio.support.PolicyLoader.loadPolicy("config/policy/policy.all");
    }

    /**
     * Arguments come in name and value pairs, so rmi("t", "X") gives {r=localhost:10098, t=X}; an
     * empty value such as "ent", "" acts as a flag, and an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    static Map rmi(String... more) {
        Map m = new HashMap();
        m.put("r", "localhost:10098");
        for (int i = 0; i < more.length; i += 2)
            m.put(more[i], more[i + 1]);
        return m;
    }

    interface Run { void run() throws Exception; }

    static String out(Run r) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            // System.out is restored in the finally block even if the command throws, though
            // captured text is then neither echoed nor returned.
            r.run();
        } finally {
            System.setOut(old);
        }
        // Echoes the captured text to the real output so it still shows in test logs.
        old.print(bytes);
        return bytes.toString();
    }

    /**
     * Wraps whichever System.out is current at the call, so a writer made inside out(...) writes
     * into the capture.
     */
    static PrintWriter w() { return new PrintWriter(System.out); }

    static IJSpace fill(String spaceName, int items, int others) throws Exception {
        // Reaches the space through the registry URL, the same way the commands do, and returns
        // that proxy.
        IJSpace s = (IJSpace) SpaceFinder.find("rmi://localhost:10098/" + containerName + "/" + spaceName);
        for (int i = 0; i < items; i++) s.write(new Item(i), null, Lease.FOREVER);
        for (int i = 0; i < others; i++) s.write(new Other("o" + i), null, Lease.FOREVER);
        return s;
    }

    @Test
    public void listShowsSpacesCountsAndClasses() throws Exception {
        final String name = "cliListSpace";
        container.createSpace(name, new com.torvelio.core.JSpaceAttributes());
        try {
            fill(name, 2, 1);
            String o = out(new Run() { public void run() throws Exception {
                List list = new List();
                list.setContainerName(containerName);
                // "sp" limits the listing to the new space and "ent" asks for entry classes and
                // counts.
                list.execute(rmi("ent", "", "sp", name), w());
            }});
            assertTrue(o, o.contains("Container name: " + containerName));
            // (?s) lets .* cross lines; the row must show the name, 3 entries (2 Item and 1
            // Other), two false columns, a number and "started".
            assertTrue(o, o.matches("(?s).*" + name + "\\s+3\\s+false\\s+false\\s+\\d+\\s+started.*"));
            assertTrue(o, o.contains("[ " + Item.class.getName() + " : 2 ]"));
            // The shared space must not appear, which shows the "sp" filter applied.
            assertFalse(o, o.contains(SPACE + " "));
        } finally {
            container.destroySpace(name);
        }
    }

    @Test
    public void cleanSpaceClearsAllOrOneClass() throws Exception {
        IJSpace s = fill(SPACE, 2, 3);
        // "t" restricts cleaning to one class name: the 2 Items go and the 3 Others stay.
        new CleanSpace(containerName, SPACE).execute(rmi("t", Item.class.getName()), w());
        assertEquals(0, s.count(new Item(), null));
        assertEquals(3, s.count(new Other(), null));
        String o = out(new Run() { public void run() throws Exception {
            new CleanSpace(containerName, SPACE).execute(rmi(), w());
        }});
        assertTrue(o, o.contains("The <" + SPACE + "> space cleaned successfully."));
        assertEquals(0, s.count(new Other(), null));
        try {
            // A space missing from the container is reported as a CommandException naming it.
            new CleanSpace(containerName, "noSuchSpace").execute(rmi(), w());
            fail("a missing space is an error");
        } catch (CommandException expected) {
            assertTrue(expected.getMessage().contains("noSuchSpace"));
        }
    }

    @Test
    public void createAndDestroySpace() throws Exception {
        new CreateSpace(containerName, "cliCreated").execute(rmi("schema", "default"), w());
        assertTrue(Arrays.asList(container.getSpaceNames()).contains("cliCreated"));
        try {
            // A second create under a taken name fails.
            new CreateSpace(containerName, "cliCreated").execute(rmi(), w());
            fail("a space name is taken once");
        } catch (CommandException expected) {
        }
        new DestroySpace(containerName, "cliCreated").execute(rmi(), w());
        assertFalse(Arrays.asList(container.getSpaceNames()).contains("cliCreated"));
        try {
            // Destroying a space that no longer exists fails too.
            new DestroySpace(containerName, "cliCreated").execute(rmi(), w());
            fail("a destroyed space is gone");
        } catch (CommandException expected) {
        }
    }

    @Test
    public void createSpaceTakesTheStorageAdapterAndItsURL() throws Exception {
        Socket mariadb = new Socket();
        try {
            // Probes the database port with a 1 second timeout; assumeNoException skips the test
            // rather than failing it when nothing listens.
            mariadb.connect(new java.net.InetSocketAddress("localhost", 3306), 1000);
        } catch (Exception e) {
            org.junit.Assume.assumeNoException("no MariaDB server on localhost:3306", e);
        } finally {
            mariadb.close();
        }
        // "p" carries the adapter class and its URL separated by a space; the test checks that the
        // URL part lands in the space attributes and that the space is persistent.
        new CreateSpace(containerName, "cliMariaDB").execute(rmi("schema", "jdbc",
                "p", "com.torvelio.sadapter.GenericJDBC.JDBCStorageAdapter config/jdbc/mariadb"), w());
        try {
            com.torvelio.core.JSpaceAttributes attrs = container.getSpaceAttributes("cliMariaDB");
            assertEquals("config/jdbc/mariadb", attrs.getStorageAdapterURL());
            assertTrue(attrs.isPersistent());
        } finally {
            container.destroySpace("cliMariaDB");
        }
    }

    @Test
    public void stopAndStartSpace() throws Exception {
        IRemoteJSpaceAdmin admin = (IRemoteJSpaceAdmin) space.getAdmin();
        new StopSpace(containerName, SPACE).execute(rmi(), w());
        // State is read through the space's own admin, not through the command output.
        assertEquals(ISpaceState.STOPPED, admin.getState());
        new StartSpace(containerName, SPACE).execute(rmi(), w());
        assertEquals(ISpaceState.STARTED, admin.getState());
        try {
            // Starting an already started space fails with a message containing "already started".
            new StartSpace(containerName, SPACE).execute(rmi(), w());
            fail("a started space cannot start again");
        } catch (CommandException expected) {
            assertTrue(expected.getMessage().contains("already started"));
        }
    }

    @Test
    public void shutdownSpaceDestroysIt() throws Exception {
        container.createSpace("cliShutdown", new com.torvelio.core.JSpaceAttributes());
        new ShutdownSpace(containerName, "cliShutdown").execute(rmi(), w());
        // After shutdown the space is no longer listed in its container.
        assertFalse(Arrays.asList(container.getSpaceNames()).contains("cliShutdown"));
    }

    @Test
    public void shutDownContainer() throws Exception {
        // Looks up another space and shuts down the container that holds it.
        IJSpace other = (IJSpace) SpaceFinder.find("/./cliDownSpace");
        final String name = other.getContainer().getName();
        String o = out(new Run() { public void run() throws Exception {
            new ShutDownContainer(name).execute(rmi(), w());
        }});
        assertTrue(o, o.contains("The <" + name + "> container has been shutdown successfully."));
        try {
            // A lookup by registry URL must throw once the container is shut down.
            SpaceFinder.find("rmi://localhost:10098/" + name);
            fail("a shut down container is unbound");
        } catch (Exception expected) {
        }
    }

    @Test
    public void pingWritesAndTakes() throws Exception {
        String o = out(new Run() { public void run() throws Exception {
            // "i" sets 4 iterations and "take" makes the command take what it wrote, so no
            // PingCommand.Message is left behind.
            new PingCommand(containerName, SPACE).execute(rmi("i", "4", "s", "10", "take", ""), w());
        }});
        assertTrue(o, o.contains("Started to TAKE"));
        assertTrue(o, o.contains("ITERATIONS: 4"));
        assertTrue(o, o.contains("AVERAGE TIME = "));
        assertEquals(0, space.count(new PingCommand.Message(), null));
        try {
            // A non-numeric iteration count is refused with a CommandException.
            new PingCommand(containerName, SPACE).execute(rmi("i", "four"), w());
            fail("iterations are a number");
        } catch (CommandException expected) {
        }
    }

    @Test
    public void copySpaceCopiesEntries() throws Exception {
        container.createSpace("cliCopySrc", new com.torvelio.core.JSpaceAttributes());
        container.createSpace("cliCopyDst", new com.torvelio.core.JSpaceAttributes());
        try {
            fill("cliCopySrc", 3, 0);
            String url = "rmi://localhost:10098/" + containerName + "/";
            CopySpace copy = new CopySpace();
            copy.setUrls(url + "cliCopySrc", url + "cliCopyDst");
            final CopySpace c = copy;
            String o = out(new Run() { public void run() throws Exception {
                // The URLs are set on the command itself, so execute gets an empty option map.
                c.execute(new HashMap(), w());
            }});
            assertTrue(o, o.contains("Entries written: 3"));
            IJSpace dst = (IJSpace) SpaceFinder.find(url + "cliCopyDst");
            assertEquals(3, dst.count(new Item(), null));
            // a copy that fails is reported to the caller
            copy.setUrls(url + "cliCopySrc", url + "cliNoSuchSpace");
            // The same command object is reused with a missing destination and must throw rather
            // than return normally.
            try {
                copy.execute(new HashMap(), w());
                fail("copy into a missing space returned normally");
            } catch (CommandException expected) {
            }
        } finally {
            container.destroySpace("cliCopySrc");
            container.destroySpace("cliCopyDst");
        }
    }

    @Test
    public void createContainerCopiesTheContainersOwnConfigFile() throws Exception {
        File config = new File(MileRenHome.getHomeDir(), "config");
        // The test deletes both files in the finally block, whatever fails.
        File[] made = { new File(config, "cliFrom-config.xml"), new File(config, "cliTo-config.xml") };
        InputStream oldIn = System.in;
        try {
            // a container keeps its configuration in its own file, which the commands work on
            new com.torvelio.core.JSpaceContainerImpl("cliFrom", "default",
                    com.torvelio.core.JSpaceContainerImpl.newExporter(), null).shutdown();
            // Building and shutting down a container writes its own config file, which must then
            // hold its name.
            assertTrue(read(made[0]), read(made[0]).contains("<name>cliFrom</name>"));
            // The copy is renamed, so the target file holds the new name.
            CreateContainer.copyContainer("cliFrom", "cliTo");
            assertTrue(read(made[1]), read(made[1]).contains("<name>cliTo</name>"));
            // The typed lines are the user name, the password and its confirmation.
            System.setIn(typed("boss\nsecret9\nsecret9\n"));
            new UserAdministrator("cliTo").execute(new OptionParser("h,admin").parse(new String[] {"cliTo", "-admin"}), w());
            // A container built under the copied name reads that file, so its admin name shows
            // what UserAdministrator wrote.
            com.torvelio.core.JSpaceContainerImpl to = new com.torvelio.core.JSpaceContainerImpl("cliTo", "default",
                    com.torvelio.core.JSpaceContainerImpl.newExporter(), null);
            try {
                assertEquals("boss", to.getConfig().adminName);
            } finally {
                to.shutdown();
            }
            try {
                // Copying from a container with no config file throws IOException.
                CreateContainer.copyContainer("cliNoSuch", "cliTo2");
                fail("the source container must exist");
            } catch (java.io.IOException expected) {
            }
        } finally {
            System.setIn(oldIn);
            for (File f : made) f.delete();
        }
    }

    /** a terminal hands over one typed line per read */
    static InputStream typed(String lines) {
        final ByteArrayInputStream in = new ByteArrayInputStream(lines.getBytes());
        return new InputStream() {
            // read(byte[]) stops after a newline, so a buffering reader gets one line per call;
            // given "boss\nsecret9\n", the first call returns 5 bytes, and -1 comes only when
            // nothing was read.
            public int read() { return in.read(); }
            public int read(byte[] b, int off, int len) {
                int n = 0, c;
                while (n < len && (c = in.read()) != -1) {
                    b[off + n++] = (byte) c;
                    if (c == '\n') break;
                }
                return n == 0 ? -1 : n;
            }
        };
    }

    @Test
    public void userAdministratorWritesTheAdminAccount() throws Exception {
        File file = new File(new File(MileRenHome.getHomeDir(), "config"), "cliUA-config.xml");
        InputStream oldIn = System.in;
        try {
            // A minimal config with an empty admin name and password for the command to fill in.
            write(file, "<com><torvelio><core><container><admin><name></name><password></password></admin>"
                    + "</container></core></torvelio></com>");
            System.setIn(typed("boss\nsecret9\nsecret9\n"));
            new UserAdministrator("cliUA").execute(new OptionParser("h,admin").parse(new String[] {"cliUA", "-admin"}), w());
            String content = read(file);
            assertTrue(content, content.contains("<name>boss</name>"));
            // The typed password must not appear as plain text in the file.
            assertFalse(content, content.contains("secret9"));
            // A three-character password is refused with a message containing "too short".
            System.setIn(typed("boss\nabc\nabc\n"));
            try {
                new UserAdministrator("cliUA").execute(new OptionParser("h,admin").parse(new String[] {"-admin"}), w());
                fail("a short password is refused");
            } catch (CommandException expected) {
                assertTrue(expected.getMessage(), expected.getMessage().contains("too short"));
            }
        } finally {
            System.setIn(oldIn);
            file.delete();
        }
    }

    @Test
    public void dispatcherSendsTheCommandAndTypedLines() throws Exception {
        // Port 0 picks a free port; the thread collects every line until the client closes the
        // socket, or records the exception.
        final ServerSocket agent = new ServerSocket(0);
        File hosts = new File("hosts");
        InputStream oldIn = System.in;
        final StringBuffer got = new StringBuffer();
        Thread t = new Thread() {
            public void run() {
                try {
                    Socket s = agent.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    for (String l; (l = in.readLine()) != null; ) got.append(l).append('\n');
                } catch (Exception e) {
                    got.append(e);
                }
            }
        };
        t.start();
        try {
            // The hosts file lists a single host.
            write(hosts, "localhost\n");
            System.setIn(new ByteArrayInputStream("hello\nkill\n".getBytes()));
            // The arguments are the member count, the script, and the agent's port.
            Dispatcher.main(new String[] {"1", "./run.sh", String.valueOf(agent.getLocalPort())});
            // Waits up to 10 seconds for the agent thread to read everything.
            t.join(10000);
            // The first line is the script with the total and id properties, followed by each
            // typed line as sent.
            assertEquals("./run.sh -Dtotal_members=1 -Did=1\nhello\nkill\n", got.toString());
        } finally {
            System.setIn(oldIn);
            hosts.delete();
            agent.close();
        }
    }

    @Test
    public void optionsAreCheckedAndHelpShowsUsage() throws Exception {
        try {
            // The spec lists the allowed option names separated by commas; "c" and "s" are
            // positional, and "-x" is rejected with the exact message checked below.
            new OptionParser("h,l,g,r,t").parse(new String[] {"c", "s", "-x"});
            fail("an unknown option is refused");
        } catch (IllegalArgumentException expected) {
            assertEquals("Invalid option : -x", expected.getMessage());
        }
        String o = out(new Run() { public void run() throws Exception {
            // "h" prints the usage text instead of cleaning the space.
            new CleanSpace(containerName, SPACE).execute(rmi("h", ""), w());
        }});
        assertTrue(o, o.contains("Usage: com.torvelio.cli.CleanSpace"));
    }

    static String read(File f) throws Exception {
        // Decodes with the platform default charset.
        return new String(java.nio.file.Files.readAllBytes(f.toPath()));
    }

    static void write(File f, String text) throws Exception {
        // FileWriter replaces any existing content of the file.
        FileWriter fw = new FileWriter(f);
        fw.write(text);
        fw.close();
    }
}
