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
     * Creates a MessageValueException whose message is the cause's string form.
     */
    public MessageValueException(Throwable throwable) {
        // Through MessageException only the cause's toString survives, and a null cause throws
        // NullPointerException.
        super(throwable);
    }

    /**
     * Creates a MessageValueException with a detailed message; the cause is not kept.
     */
    public MessageValueException(String reason, Throwable throwable) {
        // MessageException passes the reason with a fixed error code, so the throwable is neither
        // the cause nor a linked exception.
        super(reason, throwable);
    }
}
