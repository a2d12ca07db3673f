package com.torvelio.jmx.util;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * This util class builds the JMX object's names.
 * <p>
 * An <code>ObjectName</code> is the object naming scheme used by the
 * <b>Java</b> JMX API (as many naming schemes, for example, JNDI
 * <code>Names</code> and URLs) must meet some syntactical rules.
 * <p>
 * An <code>ObjectName</code> consists of two parts: the <i>domain</i>
 * and a set of <i>key properties</i>.
 * The set of key properties can only be empty when creating an
 * <i>object name pattern</i>, an <code>ObjectName</code> whose only
 * purpose is to be matched against other <code>ObjectName</code> instances.
 * <p>
 * The domain is a non empty string of characters which must not contain the
 * ':' (colon) character.
 * A set of key properties is a non empty comma separated list of
 * <i>key property</i> assignments, using '=' (equal) as the assignment
 * operator.
 * <p>
 * Every key property consists of a non empty key and an associated value.
 * Within a set, the keys are unique.
 * In other words, it does not exist 2 key properties with the same key.
 * <p>
 *
 * @see     javax.management.MBeanServer
 * @see     javax.management.ObjectName
 */
public class ObjectNameFactory {
	/**
	 * Keys of the two properties that every name built here carries.
	 */
	public static final String TYPE_KEY = "type";

	public static final String NAME_KEY = "name";

	/**
	 * Static helpers only; no instances.
	 */
	private ObjectNameFactory() {
	}

	/**
	 * Build an <code>ObjectName</code> instance of the form
	 * <var>domain</var>:type=<var>type</var>,name=<var>name</var>.
	 * <p>
	 * <b>Note:</b> According <code>MBeanServer.registerMBean(Object, ObjectName)</code>API:
	 * The <code>MBeanServer</code> will throw an <code>InstanceAlreadyExistsException</code>
	 * if the MBean is already registered under the same name, even when the type of this
	 * additional MBean does not respect the declared pattern.
	 *
	 * @return The <code>ObjectName</code> instance, using the given
	 * <var>domain</var> as its domain part.
	 * @throws MalformedObjectNameException if the built name is not a valid object name
	 */
	public static ObjectName buildObjectName(String domain,
											 String type,
											 String name)
			throws MalformedObjectNameException,
			NullPointerException {
		// Example: domain "jms", type "Queue", name "q1" gives "jms:type=Queue,name=q1". Type and
		// name are appended unquoted, so a value containing ',', '=', ':' or '"' alters or breaks
		// the parse and the constructor throws MalformedObjectNameException. A null argument is
		// appended as the text "null".
		return new ObjectName(new StringBuffer()
				.append(domain)
				.append(':')
				.append(TYPE_KEY)
				.append('=')
				.append(type)
				.append(',')
				.append(NAME_KEY)
				.append('=')
				.append(name)
				.toString());
	}
}
