package com.torvelio.jms;

import javax.jms.JMSException;

public class GSTextMessageImpl extends GSMessageImpl implements javax.jms.TextMessage {

	private static final long serialVersionUID = 1L;

	/** Default constructor. */
    public GSTextMessageImpl() throws javax.jms.JMSException {

    }

    public GSTextMessageImpl(GSSessionImpl session) throws javax.jms.JMSException {
        // The body starts as null, which is the default that getText reports.
        this(session, null);
    }

    /**
     * Constructor with initial message body.
     */
    public GSTextMessageImpl(GSSessionImpl session, String body) throws javax.jms.JMSException {
        super(session, "Text");
        this.Body = body;
    }

    /**
     * Set the string containing the message's data.
     *
     * @param  string  the <code>String</code> containig the message's data
     *
     * @exception JMSException if JMS fails to set message text due to
     *                         some internal error.
     * @exception MessageNotWriteableException if message in read-only mode.
     */
    public void setText(String string) throws JMSException {
        // This check runs before the assignment, so if it throws, the current body is left
        // unchanged.
        checkBodyReadOnly();
        this.Body = string;
    }

    /**
     * Get the string containing this message's data. The default
     * value is null.
     *
     * @return the <code>String</code> containing the message's data
     *
     * @exception JMSException   if JMS fails to get message text due to
     *                           some internal error.
     */
    public String getText() throws JMSException {
        // Body must hold a String here; any other type makes the cast throw ClassCastException.
        return Body != null ? (String) Body : null;
    }

    GSMessageImpl duplicate() throws JMSException {

        // The copy starts without a session and gets its fields only through copyTo.
        GSTextMessageImpl msg = new GSTextMessageImpl();
        this.copyTo(msg);
        return msg;

    }

    /**
     * Strings are immutable, so the original and the copy can share one body reference.
     */
    protected Object cloneBody() {
        return Body;
    }

} // GSTextMessageImpl
