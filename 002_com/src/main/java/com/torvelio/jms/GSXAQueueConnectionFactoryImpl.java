/*
 * An XA connection factory subclass that adds no behaviour of its own: each constructor forwards
 * to the base factory, and the space-based one also logs the space URL at FINE level.
 */
package com.torvelio.jms;

import com.torvelio.core.IJSpace;
import com.torvelio.jms.utils.IMessageConverter;

import java.rmi.Remote;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;

public class GSXAQueueConnectionFactoryImpl
    extends GSXAConnectionFactoryImpl
    implements java.io.Serializable, Remote {

    private static final long serialVersionUID = 1L;
    static private Logger _logger = Logger.getLogger("com.mileren.jms");

    public GSXAQueueConnectionFactoryImpl(IJSpace space, IMessageConverter messageConverter) throws JMSException {
        super(space, messageConverter);
        // A null space skips logging, since space.getURL() would fail on it; the level check
        // avoids building the string when FINE is off.
        if (space != null && _logger.isLoggable(Level.FINE))
            _logger.fine("GSXAQueueConnectionFactoryImpl.GSXAQueueConnectionFactoryImpl():  spaceURL: "
                         + space.getURL().getURL());

    }

    public GSXAQueueConnectionFactoryImpl() throws JMSException {
        // Calls the base constructor directly, so this path never reaches the logging constructor
        // above.
        super((IJSpace) null, (IMessageConverter) null);
    }

    public GSXAQueueConnectionFactoryImpl(String providerUrl, IJSpace space) throws JMSException {
        super(providerUrl, space);
    }


}
