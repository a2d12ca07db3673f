/*
 * Drives the shell's command handlers in-process. run swaps System.out for a buffer, feeds typed
 * text through a BufferedReader, and returns everything printed plus the handler's answer; the
 * tests then match that text. One embedded container, started once in startContainer, supplies the
 * RMI URL that every test builds on, and each test creates and destroys its own spaces on it.
 * shell instead launches GS in a child JVM to check the prompt and one-shot modes.
 * directoryCommands sets GS's static directory fields before it drives DirHandler.
 */
package com.mileren.admin.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;

import net.jini.core.entry.Entry;
import net.jini.core.lease.Lease;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.ISpaceState;
import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.examples.benchmark.messages.Message;
import com.torvelio.support.ContainerSchemaHelper;
import com.torvelio.support.MileRenHome;

/**
 * The gs&gt; shell's space and admin sub-commands and its directory commands, through the handlers
 * the shell dispatches to, against an embedded container reached by its RMI registry URL.
 */
public class ShellCommandsTest {

    /**
     * Entry with one public Integer field; the no-arg constructor leaves id null, so new Note() is
     * a template that matches every Note.
     */
    public static class Note implements Entry {
        public Integer id;
        public Note() {}
        public Note(int id) { this.id = Integer.valueOf(id); }
    }

    /**
     * Shared by every test: the container that holds shellTestSpace, found in startContainer.
     */
    static IJSpaceContainer container;
    /**
     * Registry URL of that container without a space name; tests append /spaceName to it.
     */
    static String url;

    @BeforeClass
    public static void startContainer() throws Exception {
        // the shell installs an RMI security manager: with the policy file users run with
        com.torvelio.support.PolicyLoader.loadPolicy("config/policy/policy.all");
        // A /./ URL gives a space embedded in this JVM; its container hosts all the spaces the
        // tests create.
        IJSpace space = (IJSpace) SpaceFinder.find("/./shellTestSpace");
        container = space.getContainer();
        // The container name is read from the container, so it is not hard-coded in the URL.
        url = "rmi://localhost:10098/" + container.getName();
    }

    /**
     * Prefixes the command word so the line reads as if typed at the prompt; the handler gets no
     * typed input.
     */
    static String space(String line) throws Exception {
        return run(new SpaceHandler(), "space " + line, "");
    }

    /**
     * System.out is redirected to an autoflushing buffer while h processes the line, with typed as
     * its reader, and it is restored in finally even if process throws. The captured text is
     * echoed to the real stdout for the test log.
     */
    static String run(GS.OptionHandler h, String line, String typed) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        String answer;
        try {
            answer = h.process(line, new BufferedReader(new InputStreamReader(new ByteArrayInputStream(typed.getBytes()))));
        } finally {
            System.setOut(old);
        }
        // The captured output comes first and the returned answer after it; string concatenation
        // turns a null answer into the text null.
        String all = bytes + answer;
        old.print(all);
        return all;
    }

    /**
     * Writes n Notes with ids 0..n-1 and no lease expiry, e.g. n = 3 writes ids 0, 1 and 2, and
     * returns the proxy for counting.
     */
    static IJSpace fill(String name, int n) throws Exception {
        IJSpace s = (IJSpace) SpaceFinder.find(url + "/" + name);
        for (int i = 0; i < n; i++) s.write(new Note(i), null, Lease.FOREVER);
        return s;
    }

    @Test
    public void createListPingCleanAndDestroy() throws Exception {
        String o = space("create -url " + url + " -name shellA");
        assertTrue(o, o.contains("Space <shellA> was created."));
        IJSpace s = fill("shellA", 3);
        o = space("list -url " + url + "/shellA");
        // Row columns: the name, the 3 entries, 0, two No flags, then the state started.
        assertTrue(o, o.matches("(?s).*shellA\\s+3\\s+0\\s+No\\s+No.*started.*"));
        assertTrue(o, o.contains("Class Name: " + Note.class.getName() + "\tObjects count: 3"));
        o = space("ping -url " + url + "/shellA -i 3");
        assertTrue(o, o.contains("Iterations: 3"));
        assertTrue(o, o.contains("Average Time = "));
        // A template of a class the space never held must leave the three Notes untouched; the
        // count right after checks this.
        o = space("clean -url " + url + "/shellA -template no.Such.Class");
        assertTrue(o, o.contains("The <shellA> space has no class <no.Such.Class>: nothing cleaned."));
        assertEquals(3, s.count(new Note(), null));
        o = space("clean -url " + url + "/shellA");
        assertTrue(o, o.contains("The <shellA> space cleaned successfully."));
        assertEquals(0, s.count(new Note(), null));
        o = space("destroy -url " + url + "/shellA");
        assertTrue(o, o.contains("The <shellA> space destroyed successfully."));
        // Checked on the container itself, not in the shell's output.
        assertFalse(Arrays.asList(container.getSpaceNames()).contains("shellA"));
    }

    @Test
    public void stopStartRestartAndConfig() throws Exception {
        // Created directly on the container, so only the commands under test go through the shell.
        container.createSpace("shellB", new JSpaceAttributes());
        try {
            // The admin proxy is taken before the stop, and the state is read through it after
            // each command.
            IRemoteJSpaceAdmin admin = (IRemoteJSpaceAdmin) ((IJSpace) SpaceFinder.find(url + "/shellB")).getAdmin();
            assertTrue(space("stop -url " + url + "/shellB").contains("successful"));
            assertEquals(ISpaceState.STOPPED, admin.getState());
            assertTrue(space("start -url " + url + "/shellB").contains("successful"));
            assertEquals(ISpaceState.STARTED, admin.getState());
            // Entries are written before the restart; the test checks only that restart reports
            // success.
            fill("shellB", 2);
            assertTrue(space("restart -url " + url + "/shellB").contains("successful"));
            String o = space("config -url " + url + "/shellB");
            assertTrue(o, o.contains("space-config.space-name = shellB"));
            // A space that is not clustered gets an explanatory message from cluster-members.
            o = space("cluster-members -url " + url + "/shellB");
            assertTrue(o, o.contains("URL of not clustered space was provided."));
        } finally {
            container.destroySpace("shellB");
        }
    }

    @Test
    public void jiniUrlsOfThisMachineFindItsSpaces() throws Exception {
        // a lookup service on the unicast locator of the default container schema (localhost)
        java.lang.reflect.Constructor c = Class.forName("com.sun.jini.reggie.TransientRegistrarImpl")
                .getDeclaredConstructor(String[].class, com.sun.jini.start.LifeCycle.class);
        // setAccessible lets the reflective call reach the constructor, whatever its access.
        c.setAccessible(true);
        // Empty initialMemberGroups keeps the lookup service out of every multicast group, so the
        // unicast locator that is added next to the shell's discovery manager is how the shell
        // reaches it.
        Object lookupService = c.newInstance(new String[]{"-", "com.sun.jini.reggie.initialMemberGroups=new String[]{}",
                // destroy unexports at once: one still answering on the port for its unexport wait (10 s, or
                // 2 min while join managers keep calling it) would leave the next lookup service another port
                "com.sun.jini.reggie.unexportTimeout=0L"}, null);
        ((net.jini.discovery.DiscoveryLocatorManagement) GS.getServiceFinder().getDiscoveryManagement())
                .addLocators(new net.jini.core.discovery.LookupLocator[]{new net.jini.core.discovery.LookupLocator("jini://localhost")});
        container.createSpace("shellJini", new JSpaceAttributes());
        try {
            String o = "";
            // Retries up to 50 times, 200 ms apart (about 10 s), until the space shows in the
            // lookup; the for update sleeps after each try.
            for (int i = 0; i < 50 && !o.matches("(?s).*shellJini\\s+0\\s+0.*"); i++, Thread.sleep(200))
                o = space("list -url jini://localhost/" + container.getName() + "/shellJini");
            assertTrue(o, o.matches("(?s).*shellJini\\s+0\\s+0.*"));
        } finally {
            // The lookup service is destroyed through its admin proxy, so it does not outlive the
            // test.
            container.destroySpace("shellJini");
            ((com.sun.jini.admin.DestroyAdmin) ((net.jini.admin.Administrable) ((net.jini.export.ProxyAccessor) lookupService)
                    .getProxy()).getAdmin()).destroy();
        }
    }

    @Test
    public void copyAndShutdownContainer() throws Exception {
        container.createSpace("shellSrc", new JSpaceAttributes());
        container.createSpace("shellDst", new JSpaceAttributes());
        try {
            fill("shellSrc", 4);
            // copy takes the source and target URLs as positional arguments, without -url.
            String o = space("copy " + url + "/shellSrc " + url + "/shellDst");
            assertTrue(o, o.contains("Entries written: 4"));
            // Counted in the target, independently of the shell's report.
            assertEquals(4, ((IJSpace) SpaceFinder.find(url + "/shellDst")).count(new Note(), null));
        } finally {
            container.destroySpace("shellSrc");
            container.destroySpace("shellDst");
        }
        // The container to shut down is named from shellDownSpace's own proxy, after the copy
        // spaces are already gone.
        IJSpace other = (IJSpace) SpaceFinder.find("/./shellDownSpace");
        String name = other.getContainer().getName();
        String o = space("shutdownContainer -url rmi://localhost:10098/" + name);
        assertTrue(o, o.contains("The <" + name + "> container has been shutdown successfully."));
    }

    @Test
    public void spaceSqlPrintsRowsOfAClassWithALowerCasePackage() throws Exception {
        // the query processor upper-cases names when the space's schema turns
        // QueryProcessor.parser_case_sensetivity off (on by default)
        JSpaceAttributes attrs = new JSpaceAttributes();
        // Only shellSqlUpper gets this flag; shellSql keeps the default schema.
        attrs.setQPParserCaseSensetivity(false);
        container.createSpace("shellSql", new JSpaceAttributes());
        container.createSpace("shellSqlUpper", attrs);
        try {
            // The class name has a lower-case package. m_counter > 1 over the counters 1..3 leaves
            // the rows 2 and 3, ordered.
            String query = " -query select m_counter from " + Message.class.getName() + " where m_counter > 1 order by m_counter";
            for (String name : new String[] {"shellSql", "shellSqlUpper"}) {
                IJSpace s = (IJSpace) SpaceFinder.find(url + "/" + name);
                for (int i = 1; i <= 3; i++) s.write(new Message(i, null), null, Lease.FOREVER);
            }
            String o = space("sql -url " + url + "/shellSql" + query);
            // \b keeps 2 and 3 from matching inside other numbers, and the order in the pattern
            // checks the order by.
            assertTrue(o, o.matches("(?s).*m_counter.*\\b2\\b.*\\b3\\b.*"));
            assertFalse(o, o.contains("Failed to run query"));
            o = space("sql -url " + url + "/shellSqlUpper" + query);
            // With case sensitivity off, the same query no longer finds the class, so a failure is
            // expected.
            assertTrue(o, o.contains("Failed to run query"));
        } finally {
            container.destroySpace("shellSql");
            container.destroySpace("shellSqlUpper");
        }
    }

    @Test
    public void spaceSqlPrintsRowsOfAnUpperCaseSelect() throws Exception {
        container.createSpace("shellSqlSelect", new JSpaceAttributes());
        try {
            IJSpace s = (IJSpace) SpaceFinder.find(url + "/shellSqlSelect");
            for (int i = 1; i <= 3; i++) s.write(new Message(i, null), null, Lease.FOREVER);
            // SELECT is in capitals and the rest matches the lower-case test, so only the
            // keyword's case differs.
            String o = space("sql -url " + url + "/shellSqlSelect -query SELECT m_counter from "
                    + Message.class.getName() + " where m_counter > 1 order by m_counter");
            assertTrue(o, o.matches("(?s).*m_counter.*\\b2\\b.*\\b3\\b.*"));
            assertFalse(o, o.contains("Failed to run query"));
        } finally {
            container.destroySpace("shellSqlSelect");
        }
    }

    @Test
    public void unknownOrMissingArgumentsGetTheShellsAnswer() throws Exception {
        String o = space("bogus");
        assertTrue(o, o.contains("Unknown option : bogus"));
        assertTrue(o, o.contains("usage: space command [options]"));
        // Without -url, the check is only that the answer names the url option.
        o = space("create -name x");
        assertTrue(o, o.contains("url"));
        o = run(new AdminHandler(), "admin bogus", "");
        assertTrue(o, o.contains("Unknown option : bogus"));
    }

    @Test
    public void adminUserAdminWritesTheSchema() throws Exception {
        // The schema file of the container named shellUA; it is written fresh here and deleted in
        // finally.
        File schema = new File(ContainerSchemaHelper.getSchemaPath("shellUA"));
        InputStream oldIn = System.in;
        try {
            // A minimal schema with empty admin name and password elements for userAdmin to fill.
            FileWriter w = new FileWriter(schema);
            w.write("<com><torvelio><core><container><admin><name></name><password></password></admin>"
                    + "</container></core></torvelio></com>");
            w.close();
            // name from the shell's reader, passwords from the console (standard input here)
            System.setIn(new ByteArrayInputStream("pass9\npass9\n".getBytes()));
            // boss arrives through the shell's reader, while the two pass9 lines on System.in
            // answer the password prompts.
            String o = run(new AdminHandler(), "admin userAdmin shellUA", "boss\n");
            assertTrue(o, o.contains("Administrator name and password have been set/updated successfully."));
            String content = new String(java.nio.file.Files.readAllBytes(schema.toPath()));
            assertTrue(content, content.contains("<name>boss</name>"));
            // The password must not appear in the file as typed.
            assertFalse(content, content.contains("pass9"));
        } finally {
            System.setIn(oldIn);
            schema.delete();
        }
    }

    /** the shell as a user runs it: its own JVM, commands typed at the gs&gt; prompt or given at once */
    static String shell(String typed, String... args) throws Exception {
        java.util.List<String> cmd = new java.util.ArrayList<String>();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        // Only this JVM's -D and -- options are copied, so the child sees the same properties and
        // flags; other options, such as heap sizes, are left out.
        for (String a : java.lang.management.ManagementFactory.getRuntimeMXBean().getInputArguments())
            if (a.startsWith("--") || a.startsWith("-D"))
                cmd.add(a);
        // Home and policy are passed explicitly, so the child finds config/policy/policy.all under
        // the same home.
        cmd.add("-Dcom.gs.home=" + MileRenHome.getHomeDir());
        cmd.add("-Djava.security.policy=" + new File(MileRenHome.getHomeDir(), "config/policy/policy.all"));
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(GS.class.getName());
        cmd.addAll(Arrays.asList(args));
        // Stderr is merged into stdout, so one stream holds everything the shell prints.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.getOutputStream().write(typed.getBytes());
        // Closing stdin after the typed text gives the shell end of input, so it cannot wait for
        // more lines.
        p.getOutputStream().close();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] buf = new byte[4096];
        // Reads to end of stream before waitFor; waiting first could stall if the child filled the
        // pipe.
        for (int n; (n = in.read(buf)) != -1; ) bytes.write(buf, 0, n);
        p.waitFor();
        System.out.print(bytes);
        return bytes.toString();
    }

    @Test
    public void theShellAtItsPromptAndOneShot() throws Exception {
        // Two Notes in the shared space; the pattern below accepts any count.
        fill("shellTestSpace", 2);
        // help, a list, an unknown word and quit, each on its own line as if typed at the prompt.
        String o = shell("help\nspace list -url " + url + "/shellTestSpace\nbogus\nquit\n");
        assertTrue(o, o.contains("gs> "));
        assertTrue(o, o.matches("(?s).*shellTestSpace\\s+\\d+\\s+0\\s+No\\s+No.*"));
        assertTrue(o, o.contains("? Invalid command"));
        assertTrue(o, o.contains("Thank you for using the GS Interactive Shell Program"));
        // Arguments on the command line run one command and exit, so no prompt is printed.
        o = shell("", "space", "ping", "-url", url + "/shellTestSpace", "-i", "2");
        assertTrue(o, o.contains("Average Time = "));
        assertFalse(o, o.contains("gs> "));
    }

    @Test
    public void directoryCommands() throws Exception {
        File dir = new File(MileRenHome.getHomeDir(), "config").getCanonicalFile();
        // GS keeps its home and current directory in static fields that DirHandler reads; the
        // canonical path lets pwd be compared exactly.
        GS.homeDir = dir.getPath();
        GS.currentDir = dir;
        DirHandler h = new DirHandler();
        assertEquals(dir.getAbsolutePath() + "\n", run(h, "pwd", ""));
        assertTrue(run(h, "ls", "").contains("schemas/"));
        // cd changes GS.currentDir, which the next pwd prints.
        run(h, "cd schemas", "");
        assertEquals(new File(dir, "schemas").getAbsolutePath() + "\n", run(h, "pwd", ""));
        assertTrue(run(h, "dir", "").contains("default-container-schema.xml"));
        // A missing directory is reported in the output, not thrown.
        assertTrue(run(h, "ls nowhere", "").contains("Not a directory"));
    }
}
