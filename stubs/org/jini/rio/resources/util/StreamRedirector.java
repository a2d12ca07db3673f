/*
 * Stand-in for org.jini.rio.resources.util.StreamRedirector (Rio; the old org.jini.rio packages are not
 * served by Maven Central): small working replacement written from its callers. Copies a stream to
 * another in a thread of its own.
 */
package org.jini.rio.resources.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Started as a daemon thread, copies everything read from in (for example a child process' output)
 * to out until in ends. out is flushed after each read and not closed, so several redirectors may
 * share it.
 */
public class StreamRedirector extends Thread {

    private final InputStream in;
    private final OutputStream out;

    public StreamRedirector(InputStream in, OutputStream out) {
        super("StreamRedirector");
        this.in = in;
        this.out = out;
        setDaemon(true);
    }

    public void run() {
        byte[] buf = new byte[4096];
        try {
            int n;
            while ((n = in.read(buf)) > 0) {
                synchronized (out) {
                    out.write(buf, 0, n);
                    out.flush();
                }
            }
        } catch (IOException e) {
            // the stream was closed (process ended): nothing more to copy
        } finally {
            try {
                in.close();
            } catch (IOException ignore) {
            }
        }
    }
}
