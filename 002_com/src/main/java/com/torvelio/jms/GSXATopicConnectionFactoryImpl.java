/*
 * An XA connection factory subclass that adds no behaviour of its own: each constructor forwards
 * to the base factory, and the space-based one logs the space URL at FINE level.
 */
package com.torvelio.jms;

import com.torvelio.core.IJSpace;
import com.torvelio.jms.utils.IMessageConverter;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;

public class GSXATopicConnectionFactoryImpl
    extends GSXAConnectionFactoryImpl {

    private static final long serialVersionUID = 1L;
    static private Logger _logger = Logger.getLogger("com.mileren.jms");
    

    public GSXATopicConnectionFactoryImpl(IJSpace space, IMessageConverter messageConverter) throws JMSException {
        super(space, messageConverter);
        // The no-argument constructor arrives here with a null space, so this check keeps
        // space.getURL() from being called on null.
        if (space != null && _logger.isLoggable(Level.FINE))
            _logger.fine("GSXATopicConnectionFactoryImpl.GSXATopicConnectionFactoryImpl():  spaceURL: "
                         + space.getURL().getURL());
    }

    public GSXATopicConnectionFactoryImpl() throws JMSException {
        this((IJSpace) null, (IMessageConverter) null);
    }

    public GSXATopicConnectionFactoryImpl(String providerUrl, IJSpace space) throws JMSException {
        super(providerUrl, space);
    }

}
