package com.torvelio.jms.utils;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Plug-in given to an XA connection factory: turns a JMS message into the object the producers
 * of its connections write to the space instead of the message entry.
 */
public interface IMessageConverter {

    /**
     * @param message the message being sent
     * @return the object to write to the space in its place
     */
    Object toObject(Message message) throws JMSException;
}
