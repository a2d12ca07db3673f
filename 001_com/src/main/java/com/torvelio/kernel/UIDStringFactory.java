/*
 * Builds UIDs by joining class code, class name length, space name, start time and a counter with
 * '^', and reads parts back by counting separators. Client UIDs are told apart by their "C^"
 * start, which a UID made here never has because it starts with a decimal number.
 */
package com.torvelio.kernel;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Creates the unique ids (UIDs) of entries, templates and transactions of a space, and reads
 * back what a UID encodes. A UID has five parts separated by '^':
 * <pre>
 *   classCode ^ classNameLength ^ prefix ^ factoryStartTime ^ counter
 * </pre>
 * classCode is the hash code of the entry's class name and classNameLength its length (both 0
 * when no class is given); they let the engine find an entry's class from its UID alone.
 * prefix names the space (the member name in a cluster). The factory's start time keeps UIDs
 * of different runs apart, and the counter those of one run.
 * <p>
 * UIDs a client builds from a name (ClientUIDHandler: "C^" + hex hash code of the class name
 * + "^" + name) are read too: they carry the class code, but neither the class name length nor
 * a space name.
 */
public class UIDStringFactory
{
    /** Separates the parts of a UID. */
    public static final char SEPARATOR = '^';

    private static final int CLASS_CODE_PART = 0;
    private static final int CLASS_LENGTH_PART = 1;
    private static final int PREFIX_PART = 2;

    /** Start of the UIDs ClientUIDHandler creates from names. */
    private static final String CLIENT_UID_PREFIX = "C" + SEPARATOR;

    private final String prefix;
    /**
     * Creation time in base 36, shared by every UID of this factory.
     */
    private final String startTime;
    /**
     * Starts at 0 and is incremented before use, so the first UID ends in "1"; one counter serves
     * all threads, so each UID of a factory gets its own value.
     */
    private final AtomicLong counter = new AtomicLong();

    /** A factory for reading UIDs, creating them with an empty prefix. */
    public UIDStringFactory()
    {
        this("");
    }

    /**
     * @param prefix name of the space the UIDs are created in
     */
    public UIDStringFactory(String prefix)
    {
        this.prefix = prefix;
        this.startTime = Long.toString(System.currentTimeMillis(), 36);
    }

    /**
     * @param className class name of the entry, or null when the UID names no class
     * @return a new UID
     */
    public String newId(String className)
    {
        // Example: "Foo" gives class code 70822 and length 3, so with prefix "sp" the first UID is
        // "70822^3^sp^" + start time + "^1". A null class name gives "0^0^".
        int classCode = className == null ? 0 : className.hashCode();
        int classLength = className == null ? 0 : className.length();
        StringBuffer uid = new StringBuffer(64);
        uid.append(classCode).append(SEPARATOR)
           .append(classLength).append(SEPARATOR)
           .append(prefix).append(SEPARATOR)
           .append(startTime).append(SEPARATOR)
           .append(Long.toString(counter.incrementAndGet(), 36));
        return uid.toString();
    }

    /**
     * @return a new UID that names no class (for templates, transactions and the like)
     */
    public String createUIDFromCounter()
    {
        return newId(null);
    }

    /** @return the class code (hash code of the class name) the UID carries */
    public String getClasscodeFromUID(String uid)
    {
        // The hex hash is parsed as a long and cast to int so a negative hash keeps its sign:
        // "ffffffff" becomes 4294967295, then -1, matching the decimal code of a UID made here.
        if (uid.startsWith(CLIENT_UID_PREFIX))
            return String.valueOf((int) Long.parseLong(getPart(uid, 1), 16));
        return getPart(uid, CLASS_CODE_PART);
    }

    /** @return the length of the class name the UID carries, "-1" for a client UID */
    public String getClassLengthFromUID(String uid)
    {
        if (uid.startsWith(CLIENT_UID_PREFIX))
            return "-1";
        return getPart(uid, CLASS_LENGTH_PART);
    }

    /**
     * @return the space (member) name the UID was created in; null for a client UID or a UID not
     *         made by this factory
     */
    public String getSpaceNameFromUID(String uid)
    {
        if (uid.startsWith(CLIENT_UID_PREFIX))
            return null;
        return getPart(uid, PREFIX_PART);
    }

    /** @return the part of the UID, or null if the UID has not that many parts */
    private static String getPart(String uid, int part)
    {
        // Walks separators from the start; for part 2 of "70822^3^sp^t^1" start becomes 6, then 8,
        // and the '^' at 10 ends the part, giving "sp".
        int start = 0;
        for (int i = 0; i < part; i++)
        {
            start = uid.indexOf(SEPARATOR, start) + 1;
            // indexOf returned -1, so the UID has fewer separators than the part needs.
            if (start == 0)
                return null;
        }
        // A part must be followed by a separator, so the last part (the counter) is never
        // returned, and a short UID gives null rather than an exception.
        int end = uid.indexOf(SEPARATOR, start);
        if (end < 0)
            return null;
        return uid.substring(start, end);
    }
}
