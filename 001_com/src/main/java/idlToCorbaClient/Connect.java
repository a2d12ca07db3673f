/*
 * Subclass whose only state of its own is sending0: both lookup hooks set it or leave it null, and
 * the constructor turns a null into ready = false.
 */
package idlToCorbaClient;

import interface2.sending;
import interface2.sendingHelper;

import java.applet.Applet;
import java.io.Serializable;

/**
 * Client connection of the IDL to CORBA builder: client_full.Connect finds the builder server
 * (IOR file, naming service or tunnel) and checks it with its test object; this class then gets
 * the server's header servant 0 of interface2::sending, bound in the naming service as
 * "sending0_<ServerID>" (or given as the line after the test object's IOR in an IOR file).
 * ready is true only when sending0 is usable.
 */
public class Connect extends client_full.Connect {

	public static final String SERVER_NAME = "idlToCorbaServer";
	public static final String CLIENT_NAME = "idlToCorbaClient";

	public sending sending0 = null;

	/**
	 * Connects at once with the client_full options in argv (App is null outside an applet).
	 */
	public Connect(String[] argv, Applet App) {
		super(argv, SERVER_NAME, CLIENT_NAME, App);
		// After InitConnect returns, a missing sending0 marks the connection unusable even if the
		// superclass had marked it ready.
		InitConnect();
		if (sending0 == null) {
			ready = false;
		}
	}

	public void iorAttempt(String webBase, String trueAddress, Serializable[] objs) {
		try {
			// With no objects the IOR comes from readIOR; otherwise the next string is read from
			// in. Any failure leaves sending0 null.
			String ior = (objs == null) ? readIOR() : in.readString();
			sending0 = sendingHelper.narrow(orb.string_to_object(ior));
		} catch (Exception e) {
			sending0 = null;
		}
	}

	public boolean constructServant(String webBase, String trueAddress, String serverNumber) {
		try {
			if (nc != null) {
				// Example: server number 3 resolves "sending0_3". Returns true only when nc is set
				// and both the lookup and the narrow succeed.
				sending0 = sendingHelper.narrow(nc.resolve_str("sending0_" + serverNumber));
				return true;
			}
		} catch (Exception e) {
			sending0 = null;
		}
		return false;
	}
}
