/*
 * Holds the process-wide callback receiver and the bridge's log settings. It also runs one
 * callback: it sends the command bytes, checks the status marker of the reply and either returns
 * the reply positioned at its values or throws.
 */
package com.mileren.serialization.pbs.commands;

import com.mileren.serialization.pbs.PbsInputStream;
import com.mileren.serialization.pbs.PbsOutputStream;
import com.torvelio.core.exception.internal.PBSInternalSpaceException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends callback commands from the Java side to the native side. The native host attaches
 * itself with setCallbackReceiver; each command is handed to it with the context it belongs to,
 * and its reply comes back as a stream whose first short is 0 on success, else an exception as
 * PbsExceptionFormatter writes it.
 */
public class Dispatcher {

    /**
     * The native side's end of the callbacks.
     */
    public interface ICallbackReceiver {
        byte[] execute(byte[] command, int contextAppDomainId);
    }

    private static final Logger _logger = Logger.getLogger("com.mileren.bridge.pbsexecuter");

    /**
     * Both fields are volatile, so a receiver set from one thread is seen by the threads that send
     * callbacks.
     */
    private static volatile ICallbackReceiver callbackReceiver;

    private static volatile String milerenUrl;

    public static void setCallbackReceiver(ICallbackReceiver receiver) {
        callbackReceiver = receiver;
    }

    /**
     * Called when the native side first connects: keeps the space url it uses and sets the
     * bridge log level from its verbosity (0 = severe only ... 4 and more = finest).
     */
    public static void initializeXapNetVariables(String url, int logVerbosity) {
        milerenUrl = url;
        Level[] levels = {Level.SEVERE, Level.WARNING, Level.INFO, Level.FINE, Level.FINEST};
        // The verbosity is clamped into 0..4. For example, 7 becomes 4 (FINEST), and -2 becomes 0
        // (SEVERE).
        _logger.setLevel(levels[Math.max(0, Math.min(logVerbosity, levels.length - 1))]);
        if (_logger.isLoggable(Level.FINE))
            _logger.fine("Native side connected for " + milerenUrl);
    }

    public static PbsInputStream execute(PbsOutputStream command, DispatcherObjectProxy target) {
        // A local copy is taken, so a receiver replaced during this call does not affect it.
        ICallbackReceiver receiver = callbackReceiver;
        if (receiver == null)
            throw new PBSInternalSpaceException("No native side is attached to receive callbacks");

        // The context id comes from the target proxy, not from the command bytes.
        byte[] reply = receiver.execute(command.toByteArray(), target.getContextAppDomainId());
        PbsInputStream in = new PbsInputStream(reply);
        short marker = in.readShort();
        if (marker != 0) {
            // Only the first, outermost class name is kept. The cause names are read and dropped
            // so that the stream reaches the message. The stack-trace part that follows the
            // message is not read.
            int count = in.readInt();
            String type = count > 0 ? in.readString() : "";
            for (int i = 1; i < count; i++)
                in.readString();
            throw new PBSInternalSpaceException("Callback to handle " + target.getHandleId()
                    + " failed on the native side: " + type + ": " + in.readString());
        }
        // After a zero marker the stream sits just past it, so callers read their reply values
        // directly.
        return in;
    }
}
