/*
 * Starts a CORBA naming service inside the test JVM on a free localhost port, launches the builder
 * server class in a child JVM that registers with that naming service, and then drives Connect
 * against it. startNamingAndServer fills the static fields port, nameOrb, server and out, which
 * these tests and WizardProceedTest read, so it must run before any test, and stop must run after
 * the last one. The main test sends a project with one IDL file and checks the files the server
 * wrote under out. The other tests check that an unregistered server ID gives an unready
 * connection, and that an -IOR argument connects whether the naming-service port is wrong or
 * absent. Every test is skipped through Assume when the server class is missing or the ORB cannot
 * start.
 */
package idlToCorbaClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import interface2.ORB;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.corba.ee.impl.naming.cosnaming.TransientNameService;

/**
 * The path of the ihm wizard's Proceed without a display: a transient naming service in this
 * JVM (glassfish ORB, free port on localhost), the stand-in builder server
 * (stubs/idlToCorbaServer/BuilderServer) in a child JVM, and the client connection the wizard
 * uses (idlToCorbaClient.Connect over client_full.Connect, naming service host/port), sending a
 * project with one IDL file as headServantsPanel.proceed() does.
 */
public class BuilderConnectTest {

	/**
	 * ORB that hosts the naming service; stop shuts it down.
	 */
	static org.omg.CORBA.ORB nameOrb;
	static Process server;
	static int port;
	/**
	 * Folder beside the test classes directory where the child server writes; it is emptied on
	 * each start.
	 */
	static File out;

	@BeforeClass
	public static void startNamingAndServer() throws Exception {
		// Server 7 is the ID the tests here connect to, and ID 8 is left unregistered on purpose.
		startNamingAndServer(7);
	}

	/** Also for WizardProceedTest: the wizard asks server IDs from 0 up. */
	static void startNamingAndServer(int serverID) throws Exception {
		// Set before any ORB is created, and only when absent, so a value given on the command
		// line is kept.
		if (System.getProperty("org.glassfish.gmbal.no.multipleUpperBoundsException") == null) {
			System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");
		}
		// A missing server class skips the tests rather than failing them.
		Assume.assumeTrue("stand-in builder server not on the class path",
				BuilderConnectTest.class.getClassLoader().getResource("idlToCorbaServer/BuilderServer.class") != null);
		// Binding port 0 lets the system pick a free port, and closing the socket frees it for the
		// ORB below.
		ServerSocket s = new ServerSocket(0);
		port = s.getLocalPort();
		s.close();
		try {
			Properties p = new Properties();
			p.setProperty("org.omg.CORBA.ORBClass", "com.sun.corba.ee.impl.orb.ORBImpl");
			p.setProperty("org.omg.CORBA.ORBInitialPort", "" + port);
			// The same port serves as the initial port where clients look up NameService and as
			// the port the naming service listens on.
			p.setProperty("com.sun.corba.ee.POA.ORBPersistentServerPort", "" + port);
			p.setProperty("com.sun.corba.ee.ORBServerHost", "localhost");
			p.setProperty("org.omg.CORBA.ORBServerId", "1000000");
			nameOrb = org.omg.CORBA.ORB.init(new String[0], p);
			// The object is not kept; iorStringConnects later resolves "NameService" from nameOrb,
			// which relies on this construction.
			new TransientNameService((com.sun.corba.ee.spi.orb.ORB) nameOrb);
		} catch (Throwable t) {
			// Any Throwable, Errors such as missing ORB classes included, turns into a skipped
			// test.
			Assume.assumeNoException("ORB / naming service cannot start here", t);
		}

		// Going through toURI decodes escaped characters in the class folder's location.
		File classes = new File(BuilderConnectTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		out = new File(classes.getParentFile(), "builder-test-out");
		// Clears output from earlier runs, so the file checks see only what this run wrote.
		deleteTree(out);
		List<String> cmd = Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "idlToCorbaServer.BuilderServer",
				"-NameServiceHost", "localhost", "-NameServicePort", "" + port, "-ServerID", "" + serverID,
				"-out", out.getPath(), "-httpPort", "0");
		// Stderr is merged into stdout, so the single reader below sees all output and no second
		// pipe can fill up.
		server = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		BufferedReader r = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
		String line;
		StringBuilder seen = new StringBuilder();
		// Reads until this ID's ready line and keeps the earlier lines for the failure message; if
		// the child exits first, readLine returns null and the loop ends.
		while ((line = r.readLine()) != null && !line.startsWith("builder server " + serverID + " ready")) {
			seen.append(line).append('\n');
		}
		// line is null only when the output ended without the ready line.
		assertNotNull("builder server did not start:\n" + seen, line);
		// keep draining its output so it never blocks on a full pipe
		Thread drain = new Thread(() -> {
			try {
				while (r.readLine() != null) {
				}
			} catch (Exception e) {
			}
		});
		// Daemon, so the drain thread never keeps the JVM alive; it ends by itself when the
		// child's output closes.
		drain.setDaemon(true);
		drain.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		// Null checks are needed because start may have been skipped partway through by Assume.
		if (server != null) {
			server.destroy();
			// Waits at most 10 seconds and does not force the child down after that.
			server.waitFor(10, TimeUnit.SECONDS);
		}
		if (nameOrb != null) {
			// shutdown(true) waits for requests in progress before destroy releases the ORB.
			nameOrb.shutdown(true);
			nameOrb.destroy();
		}
	}

	/**
	 * Arguments in the form Connect reads: the naming service's host and port, and the server ID
	 * to look up.
	 */
	private static String[] argv(int serverID) {
		return new String[] {"-HTTPhost", "localhost", "-NameServiceHost", "localhost",
				"-NameServicePort", "" + port, "-ServerID", "" + serverID};
	}

	/**
	 * Releases the ORB the connection holds, if the connection got far enough to have one, so ORBs
	 * do not pile up across tests.
	 */
	private static void close(Connect c) {
		if (c.orb != null) {
			c.orb.shutdown(true);
			c.orb.destroy();
		}
	}

	@Test
	public void wizardSendsIdlToServer() throws Exception {
		String[] idl = {"module Bank {", "  interface Account {", "    long balance();", "  };", "};"};
		Connect c = new Connect(argv(7), null);
		try {
			assertTrue("connection not ready", c.ready);
			assertNotNull(c.sending0);
			assertEquals(port + "", c.PORT);
			// The token is taken before setProject and setFile, the order this test follows.
			assertTrue(c.sending0.prendreJeton());
			assertTrue(c.sending0.setProject(ORB.from_int(0), 1, "Srv", "Cli", "Bank",
					"jo.doe@example.org"));
			// The 2 passed here shows up as "2 header servant(s)" in project.txt, checked below.
			assertTrue(c.sending0.setFile("Account", 2, idl));
		} finally {
			close(c);
		}
		// The folder name expected from the values sent: the e-mail with each '.' and '@' turned
		// into '_', then "_Srv_Cli".
		String project = "jo_doe_example_org_Srv_Cli";
		File idlFile = new File(out, "projects/" + project + "/idl/Account.idl");
		// The server must store the IDL lines unchanged and in order.
		assertEquals(Arrays.asList(idl), Files.readAllLines(idlFile.toPath(), StandardCharsets.UTF_8));
		String desc = new String(Files.readAllBytes(new File(out, "projects/" + project + "/project.txt").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(desc, desc.contains("module: Bank") && desc.contains("object Account: 2 header servant(s)"));
		assertTrue(new File(out, "Download_pages/" + project + ".html").isFile());
	}

	/** A server ID nobody registered gives no usable connection (the wizard then tries the next ID). */
	@Test
	public void unknownServerIdIsNotReady() throws Exception {
		// Nothing ever registered ID 8.
		Connect c = new Connect(argv(8), null);
		try {
			assertFalse(c.ready);
		} finally {
			close(c);
		}
	}

	/** An -IOR string (here the naming service's) is used before the naming-service address, which may be wrong or absent. */
	@Test
	public void iorStringConnects() throws Exception {
		// The naming service's own IOR, which lets Connect reach the naming service without using
		// a host and port.
		String ior = nameOrb.object_to_string(nameOrb.resolve_initial_references("NameService"));
		// This port is freed at once, so the first argument set names a naming-service port where
		// nothing listens, and the second names none at all.
		ServerSocket s = new ServerSocket(0);
		int unused = s.getLocalPort();
		s.close();
		String[][] argvs = {{"-IOR", ior, "-NameServiceHost", "localhost", "-NameServicePort", "" + unused, "-ServerID", "7"},
				{"-IOR", ior, "-ServerID", "7"}};
		for (String[] argv : argvs) {
			Connect c = new Connect(argv, null);
			try {
				assertTrue(Arrays.toString(argv), c.ready);
				assertNotNull(c.sending0);
			} finally {
				close(c);
			}
		}
	}

	/**
	 * Depth first, so a folder is emptied before its own delete; listFiles gives null for a plain
	 * file or a missing path, and delete failures are ignored.
	 */
	static void deleteTree(File f) {
		File[] l = f.listFiles();
		if (l != null) {
			for (File x : l) {
				deleteTree(x);
			}
		}
		f.delete();
	}
}
