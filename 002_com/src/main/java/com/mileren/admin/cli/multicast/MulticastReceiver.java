package com.mileren.admin.cli.multicast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * This multicast receiver dumps out the received String payload and replies back to the sender with
 * an acknowledge message.
 */
public class MulticastReceiver extends AbstractMulticastReceiver {

    boolean verbose = false;

    public MulticastReceiver(DatagramSocket dataGramSocket, boolean verbose) throws SocketException {
        super("McastReceiverTest thread", dataGramSocket);
        this.verbose = verbose;
    }

    /**
     * Echoes the payload back to the packet's source address and port, which the sender reads as
     * its ack. trim strips the trailing zero bytes of the buffer.
     */
    void fireReceivedEvent(DatagramPacket receivedEvent) {
        // Display the received packet
        String timeStamp = new String(receivedEvent.getData()).trim();

        if (verbose) {
            // getData().length is the whole 100-byte buffer, not the number of bytes received.
            System.out.println("Received from [sender=" + receivedEvent.getAddress().getHostAddress() + ':'
                    + receivedEvent.getPort() + "] packet size: " + receivedEvent.getData().length + " bytes");
        }

        // Now send an ack back
        byte[] replyBuf = timeStamp.getBytes();
        DatagramPacket replyAckEvent = new DatagramPacket(replyBuf, replyBuf.length, receivedEvent.getAddress(),
                receivedEvent.getPort());
        try {
            getSocket().send(replyAckEvent);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
