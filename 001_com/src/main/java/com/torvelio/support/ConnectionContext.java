/*
 * Holds one socket connection's channel, selection key, reader, writer and watched object, and
 * offers a one-shot handshake between threads. signal sets a flag and wakes one waiter, and
 * waitSignal blocks until the flag is set, then clears it.
 */
package com.torvelio.support;

import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/*   
 * Context holder for the selector loop.
 * Contains the channel, key and per connection state used to communicate with the selector loop.
 */
public class ConnectionContext {
    public SocketChannel channel;
    public SelectionKey key;
    public SocketReader reader;
    public SocketWriter writer;
    public SelectorLoop.WatchedObject watchedObject;
    private boolean signaled;

    public ConnectionContext(SocketChannel channel, SelectionKey key,
        SelectorLoop.WatchedObject watchedObject) {
        this.channel = channel;
        this.key = key;
        reader = new SocketReader(channel);
        writer = new SocketWriter(channel);
        this.watchedObject = watchedObject;
    }

    public void waitSignal() {
        synchronized (this) {
            // The loop repeats the wait after spurious wakeups and swallowed interrupts. A signal
            // sent before the wait is not lost, because the flag stays set until consumed.
            while (!this.signaled)
                try
                {
                    wait();
                } catch (InterruptedException e) {
                }

            this.signaled = false;
        }
    }
    public void signal() {
        synchronized (this) {
            this.signaled = true;
            notify();
        }
    }
}
