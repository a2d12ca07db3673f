/*
 * Serves lease commands from the native side. Other bundles register leases through
 * addAndSerializeLease, which writes the lease's handle and its expiration. Renew, cancel and
 * expiration queries then address the lease by that handle from the command header.
 */
package com.mileren.serialization.pbs.executers.lease;

import com.mileren.serialization.pbs.PbsInputStream;
import com.mileren.serialization.pbs.PbsOutputStream;
import com.mileren.serialization.pbs.executers.AbstractPbsExecutersBundle;
import com.mileren.serialization.pbs.executers.IPbsExecuter;
import com.mileren.serialization.pbs.executers.PbsExecuter;
import com.torvelio.core.exception.internal.PBSInternalSpaceException;

import net.jini.core.lease.Lease;

/**
 * Leases handed to the native side (of written entries, event registrations, transactions).
 */
public class LeaseBundle extends AbstractPbsExecutersBundle<Lease> {

    private static final byte RENEW = 1;
    private static final byte CANCEL = 2;
    private static final byte GET_EXPIRATION = 3;

    private final IPbsExecuter renew = new IPbsExecuter() {
        // in: duration. out: the new expiration.
        public void execute(PbsInputStream in, PbsOutputStream out, long handleId) throws Exception {
            Lease lease = PbsExecuter.LeaseBundle.getInstance(handleId);
            // Renew runs before the expiration is read, so the reply holds the expiration after
            // renewal.
            lease.renew(in.readLong());
            out.writeLong(lease.getExpiration());
        }
    };

    private final IPbsExecuter cancel = new IPbsExecuter() {
        // The handle is released once the lease is cancelled.
        public void execute(PbsInputStream in, PbsOutputStream out, long handleId) throws Exception {
            PbsExecuter.LeaseBundle.getInstance(handleId).cancel();
            // The handle is removed only after cancel returns. If cancel throws, the handle stays
            // registered.
            PbsExecuter.LeaseBundle.removeInstance(handleId);
        }
    };

    private final IPbsExecuter getExpiration = new IPbsExecuter() {
        public void execute(PbsInputStream in, PbsOutputStream out, long handleId) {
            // This reads the lease's current expiration without contacting the lease holder again.
            out.writeLong(PbsExecuter.LeaseBundle.getInstance(handleId).getExpiration());
        }
    };

    public LeaseBundle(byte bundleCode) {
        super(bundleCode);
    }

    /**
     * Adds the lease and writes its handle and expiration.
     */
    public long addAndSerializeLease(PbsOutputStream out, Lease lease) {
        // addInstance writes the handle first and the expiration follows, giving the
        // handle-then-expiration layout that ISpaceProxyBundle's Write replies use.
        long handleId = addInstance(lease, out);
        out.writeLong(lease.getExpiration());
        return handleId;
    }

    @Override
    protected IPbsExecuter getExecuter(byte operationCode) {
        switch (operationCode) {
            case RENEW: return renew;
            case CANCEL: return cancel;
            case GET_EXPIRATION: return getExpiration;
            // Any other operation code throws, so no reply values are written for it.
            default: throw new PBSInternalSpaceException("Operation code " + operationCode + " unknown");
        }
    }
}
