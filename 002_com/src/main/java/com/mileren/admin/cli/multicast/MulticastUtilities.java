/*
 * Holds the defaults shared by the multicast sender, receiver and command, and prints the host's
 * network interfaces with their addresses. dumpNetworkInterfaceInfo builds the whole report in one
 * buffer, framed by lines naming the local host, and prints it in a single call. Any failure
 * prints a short notice and is logged instead of propagating.
 */
package com.mileren.admin.cli.multicast;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MulticastUtilities {
    /**
     * A TTL of 1 keeps multicast packets from being forwarded by routers beyond the local subnet.
     */
    public static final int TTL_DEFAULT = 1;
    /**
     * The sender binds this port and receivers echo to it, while receivers listen on the
     * destination port.
     */
    public static final int ACK_EVENT_PORT_DEFAULT = 4161;
    public static final int DESTINATION_PORT_DEFAULT = 4160;
    public static final int EVENT_SIZE_DEFAULT = 100;
    public static final String MULTICAST_ADDRESS_DEFAULT = "224.0.1.85";
    /**
     * Used as the sender's socket send buffer and as the receivers' receive buffer.
     */
    public static final int DEFAULT_BUFFER_SIZE = 64000;
    private static Logger _logger = Logger.getLogger("com.mileren.admin.cli");

    public static void dumpNetworkInterfaceInfo() {
        try {
            StringBuffer dumpInfo = new StringBuffer();
            // Dump network interface info
            final Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
            String hostName = InetAddress.getLocalHost().getHostName();
            dumpInfo.append("\n---------- [" + hostName + "] NETWORK INTERFACE INFO -----------");
            while (interfaces.hasMoreElements()) {
                NetworkInterface net = (NetworkInterface) interfaces.nextElement();
                dumpInfo.append("\nNames: " + net.getName() + " / " + net.getDisplayName());

                Enumeration addresses = net.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = (InetAddress) addresses.nextElement();
                    dumpInfo.append("\n\tAddress: " + address.getHostAddress());
                }
            }
            dumpInfo.append("\n---------- [" + hostName + "] NETWORK INTERFACE INFO -----------");
            System.out.println(dumpInfo.toString());
        } catch (Exception ex) {
            System.out.println("Failed to dump network interface info.");
            _logger.log(Level.SEVERE, ex.toString(), ex);
        }

    }
}
