/*
 * Holds both ways of reaching one server object and picks one per call: a non-null CORBA reference
 * wins, otherwise the tunnel servlet is used. The servlet path is the only one that uses webBase,
 * trueAddress and the server and client names. This class sets its fields once in the constructor
 * and never changes them.
 */
package client_full;

import common.CppJavaDataInputStream;

import interfaces_.TEST_ConnectObject_CORBA;

import java.io.Serializable;

/**
 * Client-side proxy of the server's TEST_ConnectObject_CORBA object. With a CORBA reference the
 * call goes straight to the object; without one (HTTP tunnelling) it is posted to the server's
 * tunnel servlet, which calls the object built there under distant_key.
 */
public class TEST_ConnectObject_CORBA_pseudo_impl {

	int servernumber;
	int distant_key;
	TEST_ConnectObject_CORBA obj;
	String webBase;
	String trueAddress;
	String serverName;
	String clientName;

	public TEST_ConnectObject_CORBA_pseudo_impl(int servernumber, int distant_key, TEST_ConnectObject_CORBA obj,
			String webBase, String trueAddress, String serverName, String clientName) {
		this.servernumber = servernumber;
		this.distant_key = distant_key;
		this.obj = obj;
		this.webBase = webBase;
		this.trueAddress = trueAddress;
		this.serverName = serverName;
		this.clientName = clientName;
	}

	/**
	 * Asks the server object whether it answers; port is the HTTP port of the tunnel servlet and is
	 * only used without a CORBA reference. Any failure gives false.
	 */
	public boolean test(String port) {
		try {
			if (obj != null) {
				return obj.test();
			}
			// The body holds servernumber, distant_key and the method name "test", and one boolean
			// is read back. serverName "A" with clientName "B" gives the servlet
			// A_B_TEST_ConnectObject_CORBA_Servlet.
			Serializable[] objs = new Serializable[3];
			objs[0] = new Integer(servernumber);
			objs[1] = new Integer(distant_key);
			objs[2] = "test";
			String servletName = serverName + "_" + clientName + "_TEST_ConnectObject_CORBA_Servlet";
			CppJavaDataInputStream in = new ServletWriter().postObjects(webBase, trueAddress, port, servletName, objs);
			boolean res = in.readBoolean();
			in.close();
			return res;
		} catch (Exception e) {
			return false;
		}
	}
}
