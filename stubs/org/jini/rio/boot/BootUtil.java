/*
 * Stand-in for org.jini.rio.boot.BootUtil (Rio; the old org.jini.rio packages are not served by Maven
 * Central): small working replacement written from its callers. Builds codebase URLs on this host.
 */
package org.jini.rio.boot;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class BootUtil {

    private BootUtil() {
    }

    /**
     * The HTTP URL of jar served on port of this host, e.g. http://10.0.0.5:9813/JSpaces-dl.jar,
     * for use in java.rmi.server.codebase.
     */
    public static String getCodebase(String jar, String port) throws UnknownHostException {
        String host = InetAddress.getLocalHost().getHostAddress();
        StringBuilder sb = new StringBuilder("http://").append(host).append(':').append(port).append('/');
        if (jar != null)
            sb.append(jar.startsWith("/") ? jar.substring(1) : jar);
        return sb.toString();
    }
}
