/*
 * Receives datagrams on a caller-supplied socket in one thread and hands them through a bounded
 * queue to a second, daemon thread that calls the subclass's fireReceivedEvent, so slow handling
 * does not hold up socket reads. Both threads start from the constructor. Both run until stop
 * clears _receiverThread, which each loop tests.
 */
package com.mileren.admin.cli.multicast;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * This abstract class receives multicast events, queues received event and fires the appropriate
 * event via an event daemon.
 */
public abstract class AbstractMulticastReceiver implements Runnable {
    private Thread _receiverThread;
    protected DatagramSocket _dataGramSocket;
    private static final long QUEUE_TIMEOUT = 10000L;

    /**
     * Holds at most 10000 packets between the receiving thread and the daemon.
     */
    private LinkedBlockingQueue<DatagramPacket> _eventQueue = new LinkedBlockingQueue<DatagramPacket>(10000);

    private class FireEventDaemon extends Thread {
        FireEventDaemon() {
            super("FireEventDaemon");
            setDaemon(true);
        }

        public void run() {
            while (_receiverThread != null && !this.isInterrupted()) {
                try {
                    // The poll waits up to QUEUE_TIMEOUT seconds. A timeout returns null, so the
                    // loop rechecks _receiverThread instead of blocking forever.
                    DatagramPacket event = _eventQueue.poll(QUEUE_TIMEOUT, TimeUnit.SECONDS);
                    if (event != null) {
                        fireReceivedEvent(event);
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that the exception cleared, then leaves the
                    // loop.
                    this.interrupt();
                    break;
                }
            }
        }
    }

    public AbstractMulticastReceiver(String threadName, DatagramSocket dataGramSocket) throws SocketException {

        this._dataGramSocket = dataGramSocket;
        this._dataGramSocket.setReceiveBufferSize(MulticastUtilities.DEFAULT_BUFFER_SIZE);

        MulticastUtilities.dumpNetworkInterfaceInfo();

        // Start receiver thread
        this._receiverThread = new Thread(this, threadName);
        // The socket is assigned above first because the new thread calls receive on it at once.
        this._receiverThread.start();

        new FireEventDaemon().start();
    }

    public void run() {

        // Loop while this thread is alive
        while (_receiverThread != null) {
            // Each packet gets a fresh buffer, since a queued packet still refers to its buffer
            // until the daemon handles it.
            byte[] buffer = new byte[100];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

            // Wait for a multicast packet...
            try {
                _dataGramSocket.receive(packet);

                // If the queue stays full for the whole timeout, offer returns false and the
                // packet is dropped.
                _eventQueue.offer(packet, QUEUE_TIMEOUT, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void stop() {
        if (_receiverThread != null && _receiverThread.isAlive()) {
            _receiverThread = null;

            try {
                // Closing the socket makes the blocked receive throw. run prints that exception,
                // then sees the null thread and exits.
                _dataGramSocket.close();
            } catch (Exception e) {
            }
        }

    }

    /**
     * This method is called when an event is received its designated daemon from the internal
     * queue.
     */
    abstract void fireReceivedEvent(DatagramPacket receivedEvent);

    /**
     * Subclasses send replies through this same socket, so a reply leaves from the port that
     * packets arrive on.
     */
    protected DatagramSocket getSocket() {
        return _dataGramSocket;
    }
}
