/*
 * Checked exception naming the two conflicting transactions, kept as public fields and printed in
 * that order by toString.
 */
package com.torvelio.core;

import net.jini.core.transaction.server.ServerTransaction;

public class TransactionConflictException extends Exception {
    public ServerTransaction m_Xtn1;
    public ServerTransaction m_Xtn2;

    public TransactionConflictException(ServerTransaction xtn1, ServerTransaction xtn2) {
        m_Xtn1 = xtn1;
        m_Xtn2 = xtn2;
    }

    public String toString() {
        return "Conflict between transaction " + m_Xtn1 + " and transaction " + m_Xtn2;
    }
}
