/*
 * Checked exception that keeps a throwable from application code both as its standard cause and in
 * its own field. toString shows only that throwable, not the message.
 */
package com.torvelio.kernel.lrmi;

public class ApplicationException
        extends java.lang.Exception {
    private static final long serialVersionUID = 1L;

    private Throwable m_ApplExc;

    public ApplicationException(String msg, Throwable ApplExc) {
        super(msg, ApplExc);

        m_ApplExc = ApplExc;
    }

    public Throwable getApplException() {
        return m_ApplExc;
    }

    public String toString() {
        return "Application Exception: " + m_ApplExc.toString();
    }
}
