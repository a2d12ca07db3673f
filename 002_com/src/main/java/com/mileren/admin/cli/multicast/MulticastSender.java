/*
 * Sends a multicast packet once a second whose leading bytes hold the send time in milliseconds as
 * decimal text, and times the echoes. The setters configure the instance. go then opens one
 * MulticastSocket on the ack port, starts an AckReceiver on that same socket and loops sending, so
 * replies addressed to the sending port are read back and timed. go returns only after an
 * exception has been logged.
 */
package com.mileren.admin.cli.multicast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This multicast sender dispatches events with a String-based payload with a millisecond
 * timestamp.
 */
public class MulticastSender {
    MulticastSocket _sock;
    InetAddress _mcastAddr = null;
    InetAddress _bindAddr = null;
    DatagramPacket packet;
    private static Logger _logger = Logger.getLogger("com.mileren.admin.cli");

    private int _ttl = MulticastUtilities.TTL_DEFAULT;
    private int _ackEventPort = MulticastUtilities.ACK_EVENT_PORT_DEFAULT;
    private int _destPort = MulticastUtilities.DESTINATION_PORT_DEFAULT;
    private int _eventSize = MulticastUtilities.EVENT_SIZE_DEFAULT;

    byte[] _eventBuffer = null;

    /**
     * Receiver is a nested class for receiving the round trip acknowldegement
     */
    private class AckReceiver extends AbstractMulticastReceiver {

        AckReceiver(DatagramSocket sock) throws SocketException {
            super("McastSenderTest.AckReceiver thread", sock);
        }

        @Override
        void fireReceivedEvent(DatagramPacket receivedEvent) {
            // Display the ack
            String ackReply = new String(receivedEvent.getData()).trim();
            // The echo is the receiver's trimmed copy of the sent text, so it parses back to the
            // original send time.
            long timeStamp = Long.parseLong(ackReply);

            // Example: a packet sent at T and echoed back at T+2 ms prints time=2.0ms. bytes shows
            // the configured _eventSize, not the reply length.
            double roundTripTime = System.currentTimeMillis() - timeStamp;
            System.out.println("Reply from " + receivedEvent.getAddress().getHostAddress() + ':'
                    + receivedEvent.getPort() + " bytes=" + _eventSize + " time=" + roundTripTime + "ms");
        }

    }

    public void setBindAddr(InetAddress bindAddr) {
        this._bindAddr = bindAddr;
    }

    public void setMulticastAddr(InetAddress mcastAddr) {
        this._mcastAddr = mcastAddr;
    }

    public void setTTL(int ttl) {
        this._ttl = ttl;
    }

    public void setDestinationPort(int destPort) {
        this._destPort = destPort;
    }

    public void setEventSize(int eventSize) {
        this._eventSize = eventSize;
    }

    /**
     * Reads the configured fields once and then blocks the caller in the send loop, so setters
     * must be called before this.
     */
    public void go() {
        try {
            // Bound to the ack port so that receivers, which reply to the packet's source port,
            // reach this socket.
            this._sock = new MulticastSocket(_ackEventPort);
            _sock.setSendBufferSize(MulticastUtilities.DEFAULT_BUFFER_SIZE);
            _sock.setTimeToLive(_ttl);
            // A new array is zero-filled, so bytes past the timestamp stay zero and the receiver's
            // trim drops them. With the default 100 bytes, a 13-digit time fills bytes 0–12. An
            // _eventSize smaller than the digit count makes arraycopy throw, and go logs the error
            // and returns.
            this._eventBuffer = new byte[_eventSize];

            if (this._bindAddr != null)
                _sock.setInterface(_bindAddr); // Outgoing interface

            System.out.println("Started MulticastSocket=" + _mcastAddr + ':' + _destPort + ", ack-reply port: "
                    + _sock.getLocalPort() + ", ttl=" + _sock.getTimeToLive() + ", bind interface="
                    + _sock.getInterface() + ", eventSize=" + _eventSize);

            // Shares _sock with the send loop, so its thread reads the echoes that arrive on the
            // ack port.
            new AckReceiver(_sock);
            while (true) {
                // Build the payload of the DatagramPacket
                // It might be a number, a String, an object..
                String dispatchTimeStamp = String.valueOf(System.currentTimeMillis());
                byte[] timeStampBuf = dispatchTimeStamp.getBytes();

                // fill in to the first bytes of the event buffer
                System.arraycopy(timeStampBuf, 0, this._eventBuffer, 0, timeStampBuf.length);

                // Create a packet with destination = specified port
                packet = new DatagramPacket(_eventBuffer, _eventBuffer.length, _mcastAddr, _destPort);

                // Send the packet
                _sock.send(packet);
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            _logger.log(Level.SEVERE, e.toString(), e);
        }
    }

}
