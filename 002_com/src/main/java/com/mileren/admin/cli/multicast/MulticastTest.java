/*
 * Runs the multicastTest admin command. It parses the option text, then either runs a
 * MulticastSender in the calling thread, which does not return while sending succeeds, or opens a
 * group-joined MulticastSocket and hands it to a MulticastReceiver. The receiver's threads keep
 * echoing after process returns an empty string. If both roles are given, the sender is chosen.
 * Bad numbers, bad arguments and other failures are each reported and turned into an empty result
 * rather than thrown.
 */
package com.mileren.admin.cli.multicast;

import com.mileren.admin.cli.CLIUtilities;
import com.mileren.admin.cli.CommandException;
import com.mileren.admin.cli.Constants;
import com.mileren.admin.cli.Formatter;
import com.mileren.admin.cli.GS;
import com.mileren.admin.cli.OptionHandler;

import java.io.BufferedReader;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MulticastTest implements Constants, GS.OptionHandler {
    private static Logger _logger = Logger.getLogger("com.mileren.admin.cli");
    private OptionHandler validOptions;

    public static final String OPERATION_NAME = "multicastTest";

    public MulticastTest() {
        new OptionHandler("help,ba,ma,t,p,s,verbose,sender,receiver");

        String[] validOptionsArray = { "h", "help", "ba", "ma", "t", "verbose", "sender", "receiver" };
        // process parses its input with this handler, built from the names in validOptionsArray.
        validOptions = new OptionHandler(Formatter.fromArray(validOptionsArray));
    }

    public String process(String input, BufferedReader br)
            throws CommandException {
        InetAddress mcastAddr = null;
        InetAddress bindAddr = null;
        // This is both the receiver's listen port and the sender's destination.
        int port = MulticastUtilities.DESTINATION_PORT_DEFAULT;
        boolean verbose = false;
        try {
            Map<String, String> args = validOptions.getOptions(input);
            // With neither role given, it prints which parameters are missing and returns the
            // usage text without starting anything.
            if (!args.containsKey("sender") && !args.containsKey("receiver")) {
                CLIUtilities.printMissingParametersMessage("sender", "receiver");
                return this.getUsage();
            }
            if (args.containsKey("ba")) {
                // Accepts a literal address or a host name. A failed lookup throws
                // UnknownHostException, which falls to the last catch.
                bindAddr = InetAddress.getByName(args.get("ba"));
            }
            // Without -ma the group defaults to MULTICAST_ADDRESS_DEFAULT, so mcastAddr is set on
            // every path that reaches the role branches.
            if (args.containsKey("ma")) {
                mcastAddr = InetAddress.getByName(args.get("ma"));
            } else
                mcastAddr = InetAddress.getByName(MulticastUtilities.MULTICAST_ADDRESS_DEFAULT);

            if (args.containsKey("port")) {
                port = Integer.parseInt(args.get("port"));
            }
            if (args.containsKey("sender")) {
                System.out.println("Starting Multicast-Sender...");
                MulticastSender sender = new MulticastSender();
                sender.setMulticastAddr(mcastAddr);
                if (bindAddr != null)
                    sender.setBindAddr(bindAddr);

                // The port is only overridden when given. Otherwise the sender keeps its own
                // default, the same DESTINATION_PORT_DEFAULT the receiver binds.
                if (args.containsKey("port")) {
                    sender.setDestinationPort(port);
                }
                if (args.containsKey("t")) {
                    sender.setTTL(Integer.parseInt(args.get("t")));
                }
                if (args.containsKey("s")) {
                    sender.setEventSize(Integer.parseInt(args.get("s")));
                }

                // Blocks in the send loop. The empty string is returned only after go ends on a
                // logged exception.
                sender.go();
                return "";
            } else if (args.containsKey("receiver")) {
                System.out.println("Starting Multicast-Receiver...");

                // Binding to the group's destination port lets this socket receive datagrams sent
                // to that group and port. Replies go back to the sender's source port.
                MulticastSocket socket = new MulticastSocket(port);
                socket.setReceiveBufferSize(MulticastUtilities.DEFAULT_BUFFER_SIZE);
                // setInterface comes before joinGroup so that the join uses the chosen interface
                // on a multihomed host.
                if (bindAddr != null)
                    socket.setInterface(bindAddr);
                if (mcastAddr != null) {
                    socket.joinGroup(mcastAddr);
                }

                if (args.containsKey("verbose")) {
                    verbose = true;
                }
                // The receiver starts its threads in its constructor, so no reference to it needs
                // to be kept here.
                new MulticastReceiver(socket, verbose);
                return "";
            } else
                return this.getUsage();
        } catch (NumberFormatException ex) {
            // NumberFormatException extends IllegalArgumentException, so this catch must stay
            // above the next one to keep its own message. It covers the -port, -t and -s values.
            System.out.println("Please, provide integer numbers only.");
            return "";
        } catch (IllegalArgumentException e) {
            // Falls back to toString when the exception has no message, then prints the usage
            // text.
            if (e.getMessage() != null)
                System.out.println(e.getMessage());
            else
                System.out.println(e.toString());
            System.out.println(this.getUsage());
            return "";
        } catch (Exception ex) {
            // Socket errors, lookup errors and any other failures end up here and are logged at
            // SEVERE.
            _logger.log(Level.SEVERE, ex.toString(), ex);
            return "";
        }

    }

    /**
     * Builds the help text that is returned when no role is given and printed after an argument
     * error.
     */
    public String getUsage() {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("\n***************************************************************\n\n");
        strBuffer.append(" Usage: admin multicastTest [options]\n");
        strBuffer.append(" Options:\n");
        strBuffer.append("    -h/-help             This help screen\n");
        strBuffer.append("    -sender/-receiver  Sender or receiver, specify one\n");
        strBuffer.append("    -ba            Binding address. Useful for multihomed hosts.\n");
        strBuffer.append("    -ma            Multicast address\n");
        strBuffer.append("    -t             Time to live for multicast packets\n");
        strBuffer.append("    -verbose       Print out the received messages\n\n");
        strBuffer.append(" Example:  admin multicastTest -sender \n");
        strBuffer.append(" Example:  admin multicastTest -receiver -verbose\n\n");
        strBuffer.append(" DESCRIPTION\n");
        strBuffer.append(" This multicast utility serves to check multicast communication between sender and receiver.\n");
        strBuffer.append(" 1. Run admin multicastTest -sender on source machine\n");
        strBuffer.append(" 2. Run admin multicastTest -receiver on each target machine.\n");
        strBuffer.append(" On the source machine it should display a round-trip \"Reply\" from all target machines.\n");
        strBuffer.append(" e.g. : \"Reply from 203.0.113.56:5558 bytes=100 time=1.539ms\"");
        strBuffer.append(" if multicast is enabled between source and targets.\n");
        strBuffer.append(" Note: For multi-homed network card machine use multicastTest -sender -ba [network card IP]\n");
        strBuffer.append(" For more details please refer to the online documentation at http://docs.example/wiki/display/admin+multicastTest\n");
        strBuffer.append("\n***************************************************************\n");
        return strBuffer.toString();
    }

}
