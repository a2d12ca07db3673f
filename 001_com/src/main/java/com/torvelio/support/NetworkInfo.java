/*
 * Holds the constants for multicast discovery and admin traffic: ports, address, TTL,
 * pending-request limit and buffer size. It also offers a diagnostic that prints the local host
 * name, every network interface with its names, and each address bound to it.
 */
package com.torvelio.support;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NetworkInfo
{

    /** Multicast time-to-live */
    public static final int MULTICAST_TTL = 1;

    /** multicast admin request port for tools */
    public static final int ADMIN_PORT = 4161;

    /** multicast discovery request port */
    public static final int DISCOVERY_PORT = 4160;

    /** Maximum number of pending requests */
    public static final int MAX_PENDING = 100;
    
    /** Multicast address */
    public static final String MULTICAST_ADDRESS = "224.0.1.85";
    
    /** discovery buffer size */
    public static final int BUFFER_SIZE = 64000;
    
    private static Logger _logger = Logger.getLogger("com.mileren.admin");
    

    public static void dumpNetworkInterfaces()
    {
        try
        {
            // The whole report is built in one buffer and written with a single println, so its
            // lines stay together on standard output.
            StringBuffer sb = new StringBuffer();
            
            Enumeration<NetworkInterface> netIfs = NetworkInterface.getNetworkInterfaces();
            // The host name is looked up once and used in both the header and the footer line.
            String localName = InetAddress.getLocalHost().getHostName();
            
            sb.append("\n---------- [" + localName + "] NETWORK INTERFACE INFO -----------");
            while (netIfs.hasMoreElements())
            {
                NetworkInterface ni = netIfs.nextElement();
                sb.append("\nNames: " + ni.getName() + " / " + ni.getDisplayName());
                
                // Each address is printed on its own tab-indented line under its interface.
                Enumeration<InetAddress> inetAddresses = ni.getInetAddresses();
                while (inetAddresses.hasMoreElements())
                {
                    InetAddress address = inetAddresses.nextElement();
                    sb.append("\n\tAddress: " + address.getHostAddress());
                }
            }
            sb.append("\n---------- [" + localName + "] NETWORK INTERFACE INFO -----------");
            
            System.out.println(sb.toString());
            
        } catch (Exception ex)
        {
            // Any failure, such as the local host name not resolving, is logged at SEVERE and not
            // rethrown. Nothing is printed, because the println call sits inside the try block.
            _logger.log(Level.SEVERE, "Failed to dump network interface info.", ex);
        }

    }
}
