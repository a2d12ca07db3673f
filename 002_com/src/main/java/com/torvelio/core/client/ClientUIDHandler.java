/*
 * Creates and parses name-based UIDs as stateless string operations; getNameFromUID inverts
 * createUIDFromName.
 */
package com.torvelio.core.client;

/**
 * Builds entry UIDs from a name given by the client (a primary key value) and reads the name
 * back from such a UID. The UID is "C^" + hash of the class name (hex) + "^" + name, so two
 * classes with the same key value get different UIDs and the name is kept unchanged.
 */
public class ClientUIDHandler
{
    private static final String PREFIX = "C^";
    private static final char   SEPARATOR = '^';

    /**
     * Appends to the given buffer the UID of the entry of the given class named name.
     */
    public static void createUIDFromName(StringBuffer uid, String name, String className)
    {
        // Integer.toHexString treats the hash as unsigned, so the hex part has 1 to 8 digits and
        // never contains the separator.
        uid.append(PREFIX).append(Integer.toHexString(className.hashCode())).append(SEPARATOR).append(name);
    }

    /**
     * @return the UID of the entry of the given class named name (name.toString()).
     */
    public static String createUIDFromName(Object name, String className)
    {
        String nameStr = String.valueOf(name);
        // The capacity covers the 2-character prefix, up to 8 hex digits and the separator (11
        // characters) plus the name, so the buffer never grows. A null name becomes the text null.
        StringBuffer uid = new StringBuffer(nameStr.length() + 12);
        createUIDFromName(uid, nameStr, className);
        return uid.toString();
    }

    /**
     * @return the name a UID was created from by createUIDFromName; a UID made otherwise is
     * returned unchanged.
     */
    public static String getNameFromUID(String uid)
    {
        if (uid == null || !uid.startsWith(PREFIX))
            return uid;
        // The search starts after the prefix, and the hex part holds no separator, so the first
        // separator found ends it: for C^1f^a^b the name is a^b.
        int pos = uid.indexOf(SEPARATOR, PREFIX.length());
        return pos < 0 ? uid : uid.substring(pos + 1);
    }
}
