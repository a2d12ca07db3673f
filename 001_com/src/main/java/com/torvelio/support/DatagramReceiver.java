/*
 * Receives UDP datagrams on one thread and hands them to a subclass's handlePacket on a second,
 * daemon thread, with a bounded queue of up to 10000 packets between the two. The constructor
 * starts both threads, so packets can arrive as soon as it runs. stop clears the shared thread
 * field, which both loops check, and closes the socket so a blocked receive ends.
 */
package com.torvelio.support;

import edu.emory.mathcs.backport.java.util.concurrent.LinkedBlockingQueue;
import edu.emory.mathcs.backport.java.util.concurrent.TimeUnit;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public abstract class DatagramReceiver implements Runnable
{
    public DatagramSocket socket;
    private Thread thread;
    private LinkedBlockingQueue packets;
    private static final long TIMEOUT_MS = 10000L;
    
    public DatagramReceiver(final String threadName, final DatagramSocket socket) throws SocketException {
        this.packets = new LinkedBlockingQueue(10000);
        this.socket = socket;
        this.socket.setReceiveBufferSize(64000);
        NetworkInfo.dumpNetworkInterfaces();
        this.thread = new Thread(this, threadName);
        this.thread.start();
        new FireEventDaemon().start();
    }
    
    public void run() {
        while (this.thread != null && !Thread.currentThread().isInterrupted()) {
            // A fresh 100-byte buffer is made on each pass, so a packet already queued is never
            // overwritten; DatagramPacket cuts a longer datagram to its first 100 bytes.
            final byte[] buffer = new byte[100];
            final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                this.socket.receive(packet);
                // If the queue stays full this blocks for up to 10000 seconds; the boolean result
                // is ignored, so a packet not accepted by then is lost.
                this.packets.offer(packet, 10000L, TimeUnit.SECONDS);
            }
            catch (InterruptedException e2) {
                Thread.currentThread().interrupt();
                return;
            }
            catch (IOException e) {
                // After stop closes the socket, receive fails here; the loop then sees the cleared
                // thread field and ends.
                e.printStackTrace();
            }
        }
    }
    
    public void stop() {
        if (this.thread != null && this.thread.isAlive()) {
            this.thread = null;
            try {
                this.socket.close();
            }
            catch (Exception ex) {}
        }
    }
    
    public abstract void handlePacket(final DatagramPacket p0);
    
    public DatagramSocket getSocket() {
        return this.socket;
    }
    
    public static Thread getThread(final DatagramReceiver receiver) {
        return receiver.thread;
    }
    
    public static LinkedBlockingQueue getPackets(final DatagramReceiver receiver) {
        return receiver.packets;
    }
    
    // Hands queued packets over to handlePacket on a separate daemon thread
    private class FireEventDaemon extends Thread
    {
        public final DatagramReceiver owner;
        
        public FireEventDaemon() {
            super("FireEventDaemon");
            this.owner = DatagramReceiver.this;
            this.setDaemon(true);
        }
        
        public void run() {
            DatagramPacket packet = null;
            while (getThread(this.owner) != null && !this.isInterrupted()) {
                try {
                    // The null-thread check only runs after poll returns, so after stop this
                    // thread can stay parked until a packet arrives or the wait of 10000 seconds
                    // elapses.
                    packet = (DatagramPacket)getPackets(this.owner).poll(10000L, TimeUnit.SECONDS);
                    if (packet != null) {
                        this.owner.handlePacket(packet);
                    }
                }
                catch (InterruptedException ex) {
                    // Catching the exception clears the interrupt flag, so it is set again here to
                    // end the loop.
                    this.interrupt();
                }
            }
        }
    }
}
