/*
 * Gives the native side a loopback. The command header has already been consumed, and ECHO copies
 * the remaining body bytes into the reply unchanged.
 */
package com.mileren.serialization.pbs.executers.internaltest;

import com.mileren.serialization.pbs.PbsInputStream;
import com.mileren.serialization.pbs.PbsOutputStream;
import com.mileren.serialization.pbs.executers.AbstractPbsExecutersBundle;
import com.mileren.serialization.pbs.executers.IPbsExecuter;
import com.torvelio.core.exception.internal.PBSInternalSpaceException;

/**
 * Lets the native side test the bridge itself: ECHO sends back the rest of the command as it
 * came.
 */
public class TestBundle extends AbstractPbsExecutersBundle<Object> {

    private static final byte ECHO = 1;

    private final IPbsExecuter echo = new IPbsExecuter() {
        public void execute(PbsInputStream in, PbsOutputStream out, long handleId) {
            // On a ByteArrayInputStream, available() is exactly the number of unread bytes, so the
            // array holds everything after the header.
            byte[] rest = new byte[in.available()];
            in.read(rest, 0, rest.length);
            // The reply is exactly the bytes received, with no length prefix added.
            out.write(rest, 0, rest.length);
        }
    };

    public TestBundle(byte bundleCode) {
        super(bundleCode);
    }

    @Override
    protected IPbsExecuter getExecuter(byte operationCode) {
        switch (operationCode) {
            case ECHO: return echo;
            default: throw new PBSInternalSpaceException("Operation code " + operationCode + " unknown");
        }
    }
}
