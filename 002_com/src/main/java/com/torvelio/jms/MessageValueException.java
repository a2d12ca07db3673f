package com.torvelio.jms;

/**
 *  The MessageValueException class is the class that is thrown if
 *  an expected value from an Entry which is supposed to ba a Report Message
 *  was not found (Null) or is not as expected (wrong type).
 *
 */

public class MessageValueException
    extends com.torvelio.jms.MessageException {
    /**
     * Creates a MessageValueException with a default message.
     */
    public MessageValueException() {

    }

    /**
     * Creates a MessageValueException with a detailed message.
     */
    public MessageValueException(String reason) {
        super(reason);
    }

    /**
     * Creates a MessageValueException whose message is the cause's string form, with that cause.
     */
    public MessageValueException(Throwable throwable) {
        // A null cause throws NullPointerException in MessageException.
        super(throwable);
    }

    /**
     * Creates a MessageValueException with a detailed message and its cause.
     */
    public MessageValueException(String reason, Throwable throwable) {
        super(reason, throwable);
    }
}
