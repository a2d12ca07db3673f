package com.torvelio.jms;

/**
 *  The MessageException class is the class that is thrown if
 *  an expected value from an Entry which is supposed to ba a Report Message
 *  was not found (Null) or is not as expected (wrong type).
 *
 */

public class MessageException
    extends javax.jms.JMSException {
    /**
     * Creates a MessageException with a default message.
     */
    public MessageException() {
        super("Message Exception Was Thrown");
    }

    /**
     * Creates a MessageException with a detailed message.
     */
    public MessageException(String reason) {
        super(reason);
    }

    /**
     * Creates a MessageException whose message is the cause's string form, with that cause.
     */
    public MessageException(Throwable throwable) {
        // A null throwable throws NullPointerException here.
        super(throwable.toString());
        initCause(throwable);
    }

    /**
     * Creates a MessageException with a detailed message and its cause.
     */
    public MessageException(String reason, Throwable throwable) {
        super(reason);
        initCause(throwable);
    }
}
