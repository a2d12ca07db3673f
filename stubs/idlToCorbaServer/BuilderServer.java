/*
 * STAND-IN, not part of the program: the IDL to CORBA code builder server that the ihm wizard
 * (idlToCorbaClient.Connect) talks to is outside code that is not here. This small server takes
 * its place on this machine. It registers, in the CORBA naming service, the test object
 * "TEST_CONNECT_OBJECT_<ServerID>" (interfaces_.TEST_ConnectObject_CORBA) and header servant 0 of
 * interface2::sending as "sending0_<ServerID>", and serves the download pages over HTTP.
 *
 * What it does with a project: prendreJeton gives the one token of the server (one project at a
 * time); setProject opens the project <mail>_<server>_<client> (mail with '.' and '@' as '_');
 * setFile writes <Object>.idl into <out>/projects/<project>/idl/. When the announced number of
 * files is in, it writes <out>/projects/<project>/project.txt (distribution, names, module,
 * header servants per object) and the page <out>/Download_pages/<project>.html linking the
 * files, then frees the token. It does not generate CORBA client/server code from the IDL
 * (the real builder does; no IDL compiler is at hand here).
 *
 * Start (naming service first, both from glassfish CORBA, on this machine):
 *   java -cp <classpath> com.sun.corba.ee.impl.naming.cosnaming.TransientNameServer -ORBInitialPort 2809
 *   java -cp <classpath> idlToCorbaServer.BuilderServer [-NameServiceHost localhost] [-NameServicePort 2809]
 *        [-ServerID 0] [-out builder-out] [-httpPort 8080]
 */
package idlToCorbaServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import interface2.ORB;
import interface2.sendingPOA;
import interfaces_.TEST_ConnectObject_CORBAPOA;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

public class BuilderServer {

	/** Answers the client's connection test. */
	static class TestServant extends TEST_ConnectObject_CORBAPOA {
		final int serverID;

		TestServant(int serverID) {
			this.serverID = serverID;
		}

		public boolean test() {
			return true;
		}

		public int implementation_test() {
			return serverID;
		}
	}

	/** Takes the projects the wizard sends. */
	static class SendingServant extends sendingPOA {
		/** A token not used up by a finished project within this time is given again. */
		static final long TOKEN_TIMEOUT = 10 * 60 * 1000L;

		final File out;
		boolean token = false;
		long tokenTime;
		String project;
		File projectDir;
		String description;
		int expected;
		List<String> files = new ArrayList<String>();

		SendingServant(File out) {
			this.out = out;
		}

		public synchronized boolean prendreJeton() {
			if (token && System.currentTimeMillis() - tokenTime < TOKEN_TIMEOUT) {
				return false;
			}
			token = true;
			tokenTime = System.currentTimeMillis();
			project = null;
			return true;
		}

		public synchronized boolean setProject(ORB distrib, int nbObjects, String server, String client,
				String module, String email) {
			if (!token || nbObjects <= 0 || !isName(server) || !isName(client) || email.length() == 0) {
				return false;
			}
			String pseudoMail = email.replaceAll("\\.", "_").replaceAll("@", "_");
			if (!pseudoMail.matches("[A-Za-z0-9_\\-+]+")) {
				return false;
			}
			project = pseudoMail + "_" + server + "_" + client;
			projectDir = new File(new File(out, "projects"), project);
			new File(projectDir, "idl").mkdirs();
			expected = nbObjects;
			files.clear();
			description = "distribution: " + distrib + "\nserver: " + server + "\nclient: " + client
					+ "\nmodule: " + module + "\ne-mail: " + email + "\nobjects: " + nbObjects + "\n";
			System.out.println("project " + project + " (" + distrib + ", " + nbObjects + " object(s))");
			return true;
		}

		public synchronized boolean setFile(String object, int instances, String[] fileLines) {
			if (!token || project == null || !isName(object) || instances < 0) {
				return false;
			}
			try {
				File idl = new File(new File(projectDir, "idl"), object + ".idl");
				PrintWriter w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(idl), "UTF-8"));
				for (int i = 0; i < fileLines.length; i++) {
					w.println(fileLines[i]);
				}
				w.close();
				if (!files.contains(object)) {
					files.add(object);
				}
				description += "object " + object + ": " + instances + " header servant(s)\n";
				System.out.println("received " + object + ".idl (" + fileLines.length + " lines) for " + project);
				if (files.size() >= expected) {
					finish();
				}
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				token = false;
				return false;
			}
		}

		private void finish() throws IOException {
			PrintWriter w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new File(projectDir, "project.txt")), "UTF-8"));
			w.print(description);
			w.close();
			File pages = new File(out, "Download_pages");
			pages.mkdirs();
			w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new File(pages, project + ".html")), "UTF-8"));
			w.println("<html><head><title>" + project + "</title></head><body>");
			w.println("<h1>" + project + "</h1><ul>");
			w.println("<li><a href=\"../projects/" + project + "/project.txt\">project.txt</a></li>");
			for (int i = 0; i < files.size(); i++) {
				String f = files.get(i) + ".idl";
				w.println("<li><a href=\"../projects/" + project + "/idl/" + f + "\">" + f + "</a></li>");
			}
			w.println("</ul></body></html>");
			w.close();
			System.out.println("project " + project + " done: " + new File(pages, project + ".html"));
			token = false;
		}

		static boolean isName(String s) {
			return s != null && s.matches("[A-Za-z][A-Za-z0-9_]*");
		}
	}

	/** Serves the files under out (download pages and projects), GET only. */
	static class FileHandler implements HttpHandler {
		final File out;

		FileHandler(File out) {
			this.out = out;
		}

		public void handle(HttpExchange ex) throws IOException {
			String path = ex.getRequestURI().getPath();
			File f = new File(out, path);
			if (!"GET".equals(ex.getRequestMethod()) || path.contains("..") || !f.isFile()) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			ex.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html" : "text/plain");
			ex.sendResponseHeaders(200, f.length());
			OutputStream os = ex.getResponseBody();
			InputStream is = new FileInputStream(f);
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) > 0) {
				os.write(buf, 0, n);
			}
			is.close();
			os.close();
		}
	}

	public static void main(String[] args) throws Exception {
		// The glassfish ORB's monitoring library stops ORB.init on JDK 11+ unless told to let
		// generic bounds it cannot read pass.
		if (System.getProperty("org.glassfish.gmbal.no.multipleUpperBoundsException") == null) {
			System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");
		}
		String host = "localhost";
		String port = "2809";
		String serverID = "0";
		String outDir = "builder-out";
		int httpPort = 8080;
		for (int i = 0; i + 1 < args.length; i += 2) {
			if ("-NameServiceHost".equals(args[i])) host = args[i + 1];
			else if ("-NameServicePort".equals(args[i])) port = args[i + 1];
			else if ("-ServerID".equals(args[i])) serverID = args[i + 1];
			else if ("-out".equals(args[i])) outDir = args[i + 1];
			else if ("-httpPort".equals(args[i])) httpPort = Integer.parseInt(args[i + 1]);
		}
		File out = new File(outDir);
		out.mkdirs();

		Properties props = new Properties();
		props.setProperty("com.sun.corba.ee.ORBServerHost", host);
		String[] orbArgs = {"-ORBInitRef", "NameService=corbaloc:iiop:" + host + ":" + port + "/NameService"};
		org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init(orbArgs, props);
		POA rootpoa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
		rootpoa.the_POAManager().activate();

		org.omg.CORBA.Object test = rootpoa.servant_to_reference(new TestServant(Integer.parseInt(serverID)));
		org.omg.CORBA.Object sending0 = rootpoa.servant_to_reference(new SendingServant(out));

		NamingContextExt nc = NamingContextExtHelper.narrow(orb.resolve_initial_references("NameService"));
		nc.rebind(nc.to_name("TEST_CONNECT_OBJECT_" + serverID), test);
		nc.rebind(nc.to_name("sending0_" + serverID), sending0);

		HttpServer http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
		http.createContext("/", new FileHandler(out));
		http.start();

		System.out.println("builder server " + serverID + " ready: naming service " + host + ":" + port
				+ ", pages http://" + host + ":" + httpPort + "/Download_pages/, files in " + out.getAbsolutePath());
		orb.run();
	}
}
