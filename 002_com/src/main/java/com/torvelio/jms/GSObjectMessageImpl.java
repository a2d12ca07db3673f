/*
 * Carries one Serializable object as a JMS message body. setObject and getObject pass the body
 * through cloneObject, so the caller's object and the stored body are kept apart in both
 * directions. writeBody and readBody move the body through SerializationHelper. They require the
 * DataOutput or DataInput to also be an OutputStream or InputStream. duplicate builds a bare
 * instance and lets copyTo fill it.
 */
package com.torvelio.jms;

import com.torvelio.jms.utils.SerializationHelper;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.MessageFormatException;
import javax.jms.ObjectMessage;

/**
 * An <CODE>ObjectMessage</CODE> object is used to send a message that contains a serializable Java object.
 * It inherits from the <CODE>Message</CODE> interface and adds a body containing a serializable Java object.
 */

public class GSObjectMessageImpl
        extends GSMessageImpl
        implements ObjectMessage {

    private final static long serialVersionUID = 1L;

    /**
     * Creates a new instance of ObjectMessage
     */
    public GSObjectMessageImpl() throws JMSException {
        super();
    }

    /**
     * Creates a new instance of ObjectMessage
     * @param session	GSSession object
     * @param objBody	a serializable object
     */

    public GSObjectMessageImpl(GSSessionImpl session, Serializable objBody)
            throws JMSException {
        // The superclass receives the type label "Object" before the body is set, so setObject's
        // read-only check runs on a fully built message.
        super(session, "Object");
        setObject(objBody);
    }

    public GSObjectMessageImpl(GSSessionImpl session) throws JMSException {
        // Passes a null body, so the stored Body is whatever cloneObject gives for null.
        this(session, null);
    }

    /**
     * Sets the serializable object containing this message's data.
     * A clone of the given object is stored in the message body.
     * @param obj - the message data
     */
    public final void setObject(Serializable obj) throws JMSException {

        // The check comes before the assignment, so a rejected call leaves the old Body unchanged.
        checkBodyReadOnly();

        Body = cloneObject(obj);
    }

    /**
     * Gets the serializable object containing this message's data.
     * The object is a clone of the original object and not a reference to the original object.
     * @return the serializable object containing this message's data, or null
     *         if the body is empty
     */
    public final Serializable getObject() throws MessageFormatException {

        Object clone = cloneBody();

        if (clone != null)
            return (Serializable) clone;
        else
            return null;
    }

    /**
     * Write message body to the DataOutput stream.
     *
     * @param dataOut DataOutput stream to write in.
     * @throws IOException if the body can't be written.
     */
    public void writeBody(DataOutput dataOut)
            throws IOException {
        // The cast throws ClassCastException unless the passed DataOutput is also an OutputStream.
        SerializationHelper.writeObject((OutputStream) dataOut, Body);
    }

    /**
     * Read message body from the DataInput stream.
     *
     * @param dataIn DataInput stream to read from.
     * @throws IOException if the body can't be read
     */
    public void readBody(DataInput dataIn)
            throws IOException {
        try {
            // The cast to Serializable fails with ClassCastException if the stream holds a
            // non-Serializable object; the stream must also be an InputStream.
            Body = (Serializable) SerializationHelper.readObject((InputStream) dataIn);
        } catch (ClassNotFoundException e) {
            // Turns a missing class into an IOException so callers deal with one checked exception
            // type; only the text of the original error is kept.
            throw new IOException(e.toString());
        }
    }

    /*
     * Creates a copy of this message.
     */

    GSMessageImpl duplicate() throws JMSException {
        // The no-argument constructor skips setObject, so the copy's body and session come only
        // from copyTo.
        GSObjectMessageImpl copy = new GSObjectMessageImpl();

        copyTo(copy);

        return copy;
    }

    protected Object cloneBody() {

        // Both getObject and this method return a fresh clone, so changing the result never
        // touches Body.
        return cloneObject(Body);
    }
}
