/*
 * Maps a transaction manager's XA calls onto the local transaction manager. start creates or
 * rejoins the local transaction of an Xid and makes it the proxy's context transaction, and end
 * detaches it from the proxy. prepare, commit and rollback are forwarded by Xid, with the
 * manager's exceptions turned into XA error codes. Every incoming Xid is first wrapped in
 * SpaceXid, so Xids of any class carrying the same ids meet as one key, and the timeout only
 * affects transactions started after it is set.
 */
package com.torvelio.core.client;

import com.torvelio.core.IJSpace;

import java.io.Serializable;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import net.jini.core.transaction.CannotAbortException;
import net.jini.core.transaction.CannotCommitException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.UnknownTransactionException;
import net.jini.core.transaction.server.TransactionConstants;

/**
 * An XA resource over a space's {@link LocalTransactionManager}: each Xid becomes a local
 * transaction of the manager (created by {@link XATransactionFactory} and made the proxy's context
 * transaction on start), which is prepared, committed or rolled back by that Xid.
 */
public class XAResourceImpl implements XAResource {

    private static final Logger _logger = Logger.getLogger("com.mileren.core.xa");

    /**
     * Shared by every resource built over it; isSameRM compares these.
     */
    protected final LocalTransactionManager _localTM;
    /**
     * start and end cast it to ISpaceProxy to read or set the context transaction.
     */
    protected final IJSpace _proxy;

    /** transaction timeout in seconds; 0 = no timeout */
    private int _transactionTimeout;

    public XAResourceImpl(LocalTransactionManager localTM, IJSpace proxy) {
        _localTM = localTM;
        _proxy = proxy;
    }

    public void start(Xid xid, int flags) throws XAException {
        startIn(xid, flags, true);
    }

    /**
     * Starts (TMNOFLAGS) the transaction of the Xid, or joins/resumes it (TMJOIN/TMRESUME).
     *
     * @param setAsDefault make it the proxy's context transaction
     * @return the transaction of the Xid
     */
    protected Transaction.Created startIn(Xid xid, int flags, boolean setAsDefault) throws XAException {
        if (xid == null)
            throw new XAException(XAException.XAER_INVAL);
        // Wrapping gives the Xid value equality, so the same Xid passed later to end, prepare or
        // commit finds this transaction.
        xid = new SpaceXid(xid);
        try {
            // Join and resume build only a handle, with no lease, over the manager's existing
            // transaction for this Xid; nothing new is created. Any other flag, TMNOFLAGS
            // included, starts a new transaction.
            if (flags == TMJOIN || flags == TMRESUME) {
                // The Xid's transaction was created by an earlier start; make it current again.
                Transaction.Created created = new Transaction.Created(new GSServerTransaction(_localTM, xid), null);
                if (setAsDefault)
                    ((ISpaceProxy) _proxy).setContextTansaction(created);
                return created;
            }
            // Seconds become milliseconds as a long, so large timeouts cannot overflow int: 30 s
            // gives 30000 ms, and 0 (no timeout) gives Long.MAX_VALUE.
            long lease = _transactionTimeout > 0 ? _transactionTimeout * 1000L : Long.MAX_VALUE;
            return XATransactionFactory.create(_localTM, xid, lease, setAsDefault, (ISpaceProxy) _proxy);
        } catch (Exception e) {
            // Any failure, including a proxy that is not an ISpaceProxy, reaches the caller as
            // XAER_RMERR with the cause attached.
            throw xaException(XAException.XAER_RMERR, "start", xid, e);
        }
    }

    public void end(Xid xid, int flags) throws XAException {
        if (xid == null)
            throw new XAException(XAException.XAER_INVAL);
        // Every end flag (success, failure or suspend) is handled the same way; the outcome is
        // decided later by prepare, commit or rollback.
        xid = new SpaceXid(xid);
        // The work of the branch is done: the thread leaves the transaction.
        Transaction.Created current = ((ISpaceProxy) _proxy).getContextTransaction();
        // The context is cleared only when it holds this Xid's transaction, so ending a branch
        // never detaches a different transaction the thread is in.
        if (current != null && current.transaction instanceof GSServerTransaction
                && xid.equals(((GSServerTransaction) current.transaction).getId()))
            ((ISpaceProxy) _proxy).setContextTansaction(null);
    }

    public int prepare(Xid xid) throws XAException {
        try {
            // A null Xid fails in the SpaceXid constructor and is reported as XAER_RMERR by the
            // last catch.
            int status = _localTM.prepare(new SpaceXid(xid));
            // NOTCHANGED means the branch changed nothing and is reported as XA_RDONLY; every
            // other status is XA_OK.
            return status == TransactionConstants.NOTCHANGED ? XA_RDONLY : XA_OK;
        } catch (UnknownTransactionException e) {
            throw xaException(XAException.XAER_NOTA, "prepare", xid, e);
        } catch (CannotCommitException e) {
            throw xaException(XAException.XA_RBROLLBACK, "prepare", xid, e);
        } catch (Exception e) {
            throw xaException(XAException.XAER_RMERR, "prepare", xid, e);
        }
    }

    public void commit(Xid xid, boolean onePhase) throws XAException {
        try {
            _localTM.commit(new SpaceXid(xid));
        } catch (UnknownTransactionException e) {
            throw xaException(XAException.XAER_NOTA, "commit", xid, e);
        } catch (CannotCommitException e) {
            // A one-phase commit that cannot commit reports XA_RBROLLBACK; in two-phase, after
            // prepare has succeeded, the same failure is reported as a resource error.
            throw xaException(onePhase ? XAException.XA_RBROLLBACK : XAException.XAER_RMERR, "commit", xid, e);
        } catch (Exception e) {
            throw xaException(XAException.XAER_RMERR, "commit", xid, e);
        }
    }

    public void rollback(Xid xid) throws XAException {
        try {
            _localTM.abort(new SpaceXid(xid));
        } catch (UnknownTransactionException e) {
            throw xaException(XAException.XAER_NOTA, "rollback", xid, e);
        } catch (CannotAbortException e) {
            throw xaException(XAException.XAER_RMERR, "rollback", xid, e);
        } catch (Exception e) {
            throw xaException(XAException.XAER_RMERR, "rollback", xid, e);
        }
    }

    /** Heuristic decisions are never taken, so there is nothing to forget. */
    public void forget(Xid xid) throws XAException {
    }

    /**
     * @return the Xids of the transactions the space holds prepared (on a scan start; none on
     *         other calls of the same scan)
     */
    public Xid[] recover(int flag) throws XAException {
        // Only a scan start (TMSTARTRSCAN, alone or with TMENDRSCAN) or TMNOFLAGS asks the
        // manager; TMENDRSCAN alone returns an empty array, since the whole list was given at the
        // start.
        if ((flag & TMSTARTRSCAN) == 0 && flag != TMNOFLAGS)
            return new Xid[0];
        try {
            return _localTM.recover();
        } catch (Exception e) {
            throw xaException(XAException.XAER_RMERR, "recover", null, e);
        }
    }

    /** @return true for a resource over the same transaction manager */
    public boolean isSameRM(XAResource xares) throws XAException {
        // The comparison uses the manager's equals; any other XAResource class gives false.
        return xares instanceof XAResourceImpl && _localTM.equals(((XAResourceImpl) xares)._localTM);
    }

    public int getTransactionTimeout() throws XAException {
        return _transactionTimeout;
    }

    public boolean setTransactionTimeout(int seconds) throws XAException {
        // Negative values are refused and leave the timeout as it was; 0 means no timeout.
        if (seconds < 0)
            return false;
        _transactionTimeout = seconds;
        return true;
    }

    /**
     * The space's copy of a caller's Xid: it goes to the space with the transaction, where the
     * caller's own Xid class may not be known, and equals any copy of the same ids.
     */
    public static class SpaceXid implements Xid, Serializable {
        private final int _formatId;
        private final byte[] _globalTransactionId;
        private final byte[] _branchQualifier;

        public SpaceXid(Xid xid) {
            _formatId = xid.getFormatId();
            // The arrays are kept as the getters return them, without cloning here; equals and
            // hashCode read their contents.
            _globalTransactionId = xid.getGlobalTransactionId();
            _branchQualifier = xid.getBranchQualifier();
        }

        public int getFormatId() {
            return _formatId;
        }

        public byte[] getGlobalTransactionId() {
            return _globalTransactionId;
        }

        public byte[] getBranchQualifier() {
            return _branchQualifier;
        }

        public boolean equals(Object obj) {
            // Only another SpaceXid can be equal, which is why each method wraps the caller's Xid
            // before using it as a key.
            if (!(obj instanceof SpaceXid))
                return false;
            SpaceXid other = (SpaceXid) obj;
            return _formatId == other._formatId && Arrays.equals(_globalTransactionId, other._globalTransactionId)
                    && Arrays.equals(_branchQualifier, other._branchQualifier);
        }

        public int hashCode() {
            // Built from the array contents, so SpaceXids that are equal always share a hash.
            return _formatId ^ Arrays.hashCode(_globalTransactionId) ^ Arrays.hashCode(_branchQualifier);
        }
    }

    private static XAException xaException(int errorCode, String op, Xid xid, Exception cause) {
        // Failures are only logged at FINE level; the caller gets the XAException with the
        // original exception as its cause.
        if (_logger.isLoggable(Level.FINE))
            _logger.log(Level.FINE, "XA " + op + " failed for " + xid, cause);
        XAException xae = new XAException(errorCode);
        xae.initCause(cause);
        return xae;
    }
}
