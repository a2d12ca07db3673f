/*
 * Builds an ObjectName of the form domain:type=<type>,name=<name> from three strings.
 */
package com.torvelio.jmx.util;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class ObjectNameFactory {
    public static final String TYPE_KEY = "type";
    public static final String NAME_KEY = "name";

    private ObjectNameFactory() {

    }

    /**
     * @param domain
     * @param type
     * @param name
     * @return the object name
     * @throws MalformedObjectNameException
     * @throws NullPointerException
     */
    public static ObjectName buildObjectName(String domain, String type, String name)
            throws MalformedObjectNameException, NullPointerException {
        // Values are inserted unquoted, so a comma, equals sign or colon in type or name makes the
        // constructor throw MalformedObjectNameException; e.g. ("app", "Cache", "main") gives
        // app:type=Cache,name=main.
        return new ObjectName(new StringBuffer().append(domain).append(':').
                append(TYPE_KEY).append('=').append(type).append(',').
                append(NAME_KEY).append('=').
                append(name).toString());
    }
}
