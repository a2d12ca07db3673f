/*
 * Checked exception carrying the inactive transaction, which toString appends to a fixed message.
 */
package com.torvelio.core;

import net.jini.core.transaction.server.ServerTransaction;

public class TransactionNotActiveException extends Exception {
    public ServerTransaction m_Xtn;

    public TransactionNotActiveException(ServerTransaction xtn) {
        m_Xtn = xtn;
    }

    public String toString() {
        return "Transaction not active: " + m_Xtn;
    }
}
