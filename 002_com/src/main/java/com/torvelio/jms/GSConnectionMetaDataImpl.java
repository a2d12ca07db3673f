/*
 * Answers the fixed JMS ConnectionMetaData queries for this provider. Every method returns a
 * constant, except getProviderVersion, which asks PlatformVersion. getJMSXPropertyNames enumerates
 * a list of JMSX names built once when the class loads. No instance state exists, so instances are
 * interchangeable and any number can be created.
 */
package com.torvelio.jms;

import com.torvelio.kernel.PlatformVersion;

import java.util.Enumeration;
import java.util.Vector;

import javax.jms.ConnectionMetaData;
import javax.jms.JMSException;

/**
 * A <CODE>GSConnectionMetaData</CODE> object provides information describing the <CODE>GSConnection</CODE> object.
 *
 */

public class GSConnectionMetaDataImpl implements ConnectionMetaData {

    /**
     * Shared by every instance and filled only in the static initializer, so all callers see the
     * same two names in insertion order.
     */
    private static Vector jmsxProperties;

    static {
        // Runs once at class load, before any instance can call getJMSXPropertyNames, so the
        // enumeration is never empty.
        jmsxProperties = new Vector();
        jmsxProperties.add("JMSXGroupID");
        jmsxProperties.add("JMSXGroupSeq");
    }

    /**
     * GSConnectionMetaDataImpl constructor
     */
    public GSConnectionMetaDataImpl() {
    }

    /**
     * Gets the JMS API version.
     *
     * @return The JMS API version.
     * @throws JMSException if JMS implementation fails to get JMS API version
     *                      due to some internal error.
     */
    public String getJMSVersion() throws JMSException {
        // Must agree with getJMSMajorVersion and getJMSMinorVersion below, which split this string
        // into 1 and 1.
        return "1.1";
    }

    /**
     * Gets the JMS API major version number.
     *
     * @return The JMS API major version.
     * @throws JMSException if JMS implementation fails to get JMS API major
     *                      version due to some internal error.
     */
    public int getJMSMajorVersion() throws JMSException {
        return 1;
    }

    /**
     * Gets the JMS API minor version number.
     *
     * @return The JMS API minor version.
     * @throws JMSException if JMS implementation fails to get JMS API minor
     *                      version due to some internal error.
     */
    public int getJMSMinorVersion() throws JMSException {
        return 1;
    }

    /**
     * Gets the JMS provider name.
     *
     * @return The JMS provider name.
     * @throws JMSException if JMS implementation fails to get JMS provider name
     *                      due to some internal error.
     */
    public String getJMSProviderName() throws JMSException {
        // A constant string that does not depend on PlatformVersion, unlike getProviderVersion.
        return "MileRenJMS";
    }

    /**
     * Gets the JMS provider version.
     *
     * @return The JMS provider version.
     * @throws JMSException if JMS implementation fails to get JMS provider
     *                      version due to some internal error.
     */
    public String getProviderVersion() throws JMSException {
        // The only value here read at run time, so it can differ from the hard-coded major and
        // minor numbers below.
        return PlatformVersion.getVersionNumber();
    }

    /**
     * Gets the JMS provider major version number.
     *
     * @return The JMS provider major version.
     * @throws JMSException if JMS implementation fails to get JMS provider
     *                      major version due to some internal error.
     */
    public int getProviderMajorVersion() throws JMSException {
        // Hard-coded and not parsed from PlatformVersion.getVersionNumber(), so a version change
        // must update this and getProviderMinorVersion by hand.
        return 6;
    }

    /**
     * Gets the JMS provider minor version number.
     *
     * @return The JMS provider minor version.
     * @throws JMSException if JMS implementation fails to get JMS provider
     *                      minor version due to some internal error.
     */
    public int getProviderMinorVersion() throws JMSException {
        return 0;
    }

    /**
     * Gets the message provider's Enumeration object
     * that contains JMS JMSX properties property names.
     *
     * @return An Enumeration of all the JMSX properties
     * @throws JMSException If properties names can't be enumerated.
     */
    public Enumeration getJMSXPropertyNames() throws JMSException {
        // Returns an enumeration over the shared Vector itself, in insertion order: JMSXGroupID,
        // then JMSXGroupSeq.
        return jmsxProperties.elements();
    }
}
