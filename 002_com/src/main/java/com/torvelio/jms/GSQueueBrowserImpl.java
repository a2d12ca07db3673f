/*
 * Builds a snapshot of a queue's messages as read-only message objects, leaving the entries in the
 * space. The constructor turns a non-blank selector into a "select UID from <queue> where
 * <selector>" query once. Each getEnumeration runs that query to collect matching UIDs, reads all
 * entries of the queue's class, keeps those whose UID matched and rebuilds each one with
 * toMessage, which reverses the layout the producer writes.
 */
package com.torvelio.jms;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.jdbc.ParserManager;
import com.torvelio.jdbc.Query;
import com.torvelio.jdbc.ResponsePacket;
import com.torvelio.jdbc.ResultEntry;
import com.torvelio.jms.utils.ByteArray;
import com.torvelio.jms.utils.ConversionHelper;
import com.torvelio.kernel.lrmi.MarshObject;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;

import javax.jms.Destination;
import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueBrowser;

import net.jini.core.entry.Entry;

/**
 * Looks at the messages of a queue without removing them: each getEnumeration() reads the
 * messages present at that moment (those matching the selector, if any), in send order.
 */
public class GSQueueBrowserImpl
    implements QueueBrowser {

    private final GSSessionImpl m_session;
    private final Queue m_queue;
    private final String m_selector;
    private Query m_selectQuery;
    /**
     * Filled by the parser while it builds the query, then passed back to every execution of that
     * query.
     */
    private Hashtable m_selectParams;
    private volatile boolean m_closed = false;

    public GSQueueBrowserImpl(GSSessionImpl session, Queue queue, String selector, ParserManager parserManager)
            throws JMSException {
        m_session = session;
        m_queue = queue;
        m_selector = selector;
        if (selector != null && selector.trim().length() > 0) {
            // The whole selector text is compared with the keyword set, exact and case-sensitive,
            // so "TRUE" alone is refused while "x = TRUE" goes on to the parser.
            if (GSSessionImpl.invalidSelectorIdentifiers.contains(selector))
                throw new InvalidSelectorException("The Selector contains invalid identifiers: " + selector);
            try {
                m_selectParams = new Hashtable();
                m_selectQuery = parserManager.handleStatement("select UID from " + queue.toString() + " where " + selector,
                                                              session.getConn().getSpace(), m_selectParams);
            } catch (SQLException e) {
                // A selector the parser rejects is reported as an invalid selector, with the SQL
                // error linked.
                InvalidSelectorException ise = new InvalidSelectorException(e.getMessage());
                ise.setLinkedException(e);
                throw ise;
            }
        }
    }

    private void checkClosed() throws JMSException {
        if (m_closed)
            throw new javax.jms.IllegalStateException("Forbidden call on a closed browser.");
    }

    public Queue getQueue() throws JMSException {
        checkClosed();
        return m_queue;
    }

    public String getMessageSelector() throws JMSException {
        checkClosed();
        return m_selector;
    }

    public Enumeration getEnumeration() throws JMSException {
        checkClosed();
        IJSpace space = m_session.getConn().getSpace();
        // Every field of the template is null, so it matches any entry of the queue's class.
        ExternalEntry template = new ExternalEntry(m_queue.toString(), new Object[17], GSMessageImpl.m_ExtEntryFieldsNames);
        template.m_FieldsTypes = GSMessageImpl.m_ExtEntryFieldsTypes;
        template.setFifo(true);
        try {
            HashSet selected = null;
            if (m_selectQuery != null) {
                // The selector query runs with no transaction, while the entry read below uses the
                // session transaction.
                ResponsePacket response = m_selectQuery.executeOnSpace(space, null, m_selectParams);
                ResultEntry result = response.getResultEntry();
                // A null result is an error only when an exception is attached; a null result
                // without one leaves the UID set empty, so no message is returned.
                if (result == null && response.getException() != null) {
                    JMSException jmsEx = new JMSException("Selector failed: " + response.getException().getMessage());
                    jmsEx.setLinkedException(response.getException());
                    throw jmsEx;
                }
                selected = new HashSet();
                // Result rows are numbered from 1, and column 0 of each row is the UID asked for
                // by the query.
                for (int row = 1; result != null && row <= result.getRowNumber(); row++)
                    selected.add(result.getFieldValues(row)[0]);
            }
            // Reads every entry at once; the enumeration is a fixed copy and does not change with
            // later sends or receives.
            Entry[] entries = space.readMultiple(template, m_session.getSessionTransaction(), Integer.MAX_VALUE);
            ArrayList messages = new ArrayList();
            for (int i = 0; entries != null && i < entries.length; i++) {
                ExternalEntry ee = (ExternalEntry) entries[i];
                // With no selector every entry is kept; otherwise only entries whose UID the query
                // returned.
                if (selected == null || selected.contains(ee.m_UID))
                    messages.add(toMessage(ee));
            }
            Object[] arr = messages.toArray();
            // Orders by the messages' natural ordering, which Arrays.sort requires to be
            // Comparable.
            Arrays.sort(arr);
            return Collections.enumeration(Arrays.asList(arr));
        } catch (JMSException e) {
            throw e;
        } catch (Exception e) {
            JMSException jmsEx = new JMSException("Browsing " + m_queue + " failed: " + e);
            jmsEx.setLinkedException(e);
            throw jmsEx;
        }
    }

    /** Builds a read-only message from a message entry (field layout: MessagePool). */
    private GSMessageImpl toMessage(ExternalEntry ee) throws Exception {
        Object[] f = ee.m_FieldsValues;
        // A null type becomes the text "null" and so falls through to a plain message.
        String type = String.valueOf(f[9]);
        Object body = f[0];
        GSMessageImpl msg;
        if (type.equals("Text")) {
            // A text body written at or above the compression minimum arrives as a MarshObject and
            // must be unmarshaled before use.
            if (body instanceof MarshObject)
                body = m_session.unmarshalObject((MarshObject) body);
            msg = (GSMessageImpl) m_session.createTextMessage(body == null ? null : body.toString());
        } else if (type.equals("Map")) {
            msg = (GSMessageImpl) m_session.createMapMessage((HashMap) body);
        } else if (type.equals("Object")) {
            msg = (GSMessageImpl) m_session.createObjectMessage((Serializable) body);
        } else if (type.equals("Bytes")) {
            msg = (GSMessageImpl) m_session.createBytesMessage(((ByteArray) body).getBuf());
        } else if (type.equals("Stream")) {
            msg = (GSMessageImpl) m_session.createStreamMessage();
            ((GSStreamMessageImpl) msg).setStreamBody((ByteArray) body);
        } else {
            msg = (GSMessageImpl) m_session.createMessage();
        }
        // The body is made read-only before the headers are filled in, and the headers go straight
        // into the optional-headers map rather than through setters.
        msg.setBodyRO(true);
        HashMap headers = msg.getOptionalHeaders();
        headers.put("JMSDestination", f[1]);
        headers.put("JMSDeliveryMode", f[2]);
        headers.put("JMSExpiration", new Long(ConversionHelper.getLong(f[3])));
        headers.put("JMSPriority", f[4]);
        headers.put("JMSMessageID", f[5]);
        headers.put("JMSTimestamp", f[6]);
        headers.put("JMSCorrelationID", f[7]);
        headers.put("JMSReplyTo", (Destination) f[8]);
        // A missing redelivered field reads as false.
        headers.put("JMSRedelivered", f[10] == null ? Boolean.FALSE : f[10]);
        HashMap props = msg.getProperties();
        // Stored properties come first; the group fields and user ID from their own slots are then
        // put on top of them.
        if (f[16] != null)
            props.putAll((HashMap) f[16]);
        if (f[13] != null)
            props.put("JMSXGroupID", f[13]);
        if (f[14] != null)
            props.put("JMSXGroupSeq", f[14]);
        props.put("JMSXUserID", f[15]);
        // Properties are locked only after all of them are in place.
        msg.setPropertiesRO(true);
        msg.m_timeToLive = ConversionHelper.getLong(f[12]);
        // Keeps the source entry on the message, so it stays tied to the space entry it came from.
        msg.m_externalEntry = ee;
        msg.m_replyToId = ee.m_ClassName;
        msg.m_replyToQueue = true;
        msg.setMessageToBeSent(false);
        return msg;
    }

    public void close() throws JMSException {
        // Idempotent; afterwards every method except close throws.
        m_closed = true;
    }
}
