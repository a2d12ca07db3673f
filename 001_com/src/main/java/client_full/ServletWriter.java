/*
 * Sends one HTTP POST per call. The body is a Java serialization stream: the address string first,
 * then the whole object array written as a single object. The status is checked only after that
 * stream is closed. The response body is handed back unread, and the caller reads the answer from
 * it and closes it.
 */
package client_full;

import common.CppJavaDataInputStream;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts serialized objects to a tunnel servlet of the server and hands back the servlet's answer
 * as a C++-compatible data stream. The servlet is reached at http://webBase:port/servlet/name;
 * the request body is the name-service address (trueAddress) followed by the objects, written
 * with Java serialization.
 */
public class ServletWriter {

	public CppJavaDataInputStream postObjects(String webBase, String trueAddress, String port,
			String servletName, Serializable[] objs) throws IOException {
		URL url = new URL("http://" + webBase + ":" + port + "/servlet/" + servletName);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setDoOutput(true);
		con.setDoInput(true);
		con.setUseCaches(false);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "application/octet-stream");
		ObjectOutputStream out = new ObjectOutputStream(con.getOutputStream());
		out.writeObject(trueAddress);
		out.writeObject(objs);
		out.flush();
		out.close();
		// A refused or failing servlet throws here, which the callers take as "this way fails".
		if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException(url + " answered " + con.getResponseCode());
		}
		return new CppJavaDataInputStream(con.getInputStream());
	}
}
