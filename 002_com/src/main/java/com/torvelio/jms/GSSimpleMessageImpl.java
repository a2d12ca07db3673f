/*
 * A JMS message that carries no body: the session constructor hands the base class the kind
 * "Simple", and duplicate builds a blank instance and copies this message's state into it.
 */
package com.torvelio.jms;

public class GSSimpleMessageImpl
    extends GSMessageImpl
    implements javax.jms.Message {

    private static final long serialVersionUID = 1L;

    /** Default constructor. */
    public GSSimpleMessageImpl() throws javax.jms.JMSException {
    }

    public GSSimpleMessageImpl(GSSessionImpl session) throws javax.jms.JMSException {
        super(session, "Simple");

    }

    GSMessageImpl duplicate() throws javax.jms.JMSException {

        GSSimpleMessageImpl msg = new GSSimpleMessageImpl();
        this.copyTo(msg);
        return msg;

    }

} // GSSimpleMessageImpl
