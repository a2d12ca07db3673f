package com.torvelio.core;

import net.jini.core.transaction.server.ServerTransaction;

/**
 * Contains a reference to two transactions in case of lock conflict.
 */
public class TransactionConflictException extends Exception {

    /**
     * The two transactions whose lock or unlock operations conflicted.
     */
    public ServerTransaction m_Xtn1, m_Xtn2;

    /**
     * Constructor for this object.
     *
     * @param Xtn1 Transaction 1 which has issued a not allowed lock/unlock operation.
     * @param Xtn2 transaction2 which has issued the opposite lock/unlock operation.
     */
    public TransactionConflictException(ServerTransaction Xtn1, ServerTransaction Xtn2) {
        m_Xtn1 = Xtn1;
        m_Xtn2 = Xtn2;
    }

    /**
     * Returns the string informing about conflict between transactions.
     */
    public String toString() {
        return "Conflict between transaction " + m_Xtn1 + " and transaction " + m_Xtn2;
    }

    /*
    * This method overriden to make exception lighter.
    * @see java.lang.Throwable#fillInStackTrace()
    */
    public Throwable fillInStackTrace() {
        // No stack is captured, so throwing this exception often stays cheap, but it carries no
        // stack trace for debugging.
        return null;
    }
}
