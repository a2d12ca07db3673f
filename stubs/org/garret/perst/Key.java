/*
 * Stand-in for org.garret.perst.Key (Perst embedded object database, not served by Maven Central):
 * small working replacement written from its callers (the Perst storage adapter in
 * com.torvelio.sadapter.GenericPA). An index key or a bound of a key range.
 */
package org.garret.perst;

import java.io.Serializable;
import java.util.Date;

/**
 * A key of one value or of several (a compound key, for indexes over several fields). As a bound of
 * a range search, inclusive tells whether keys equal to it are in the range.
 * <p>
 * Order: numbers (all integral types, booleans as 0/1 and dates as milliseconds compare as longs;
 * float and double as doubles) before strings (compared by String.compareTo) before byte arrays
 * (compared byte by byte, unsigned); null first. Compound keys compare component by component.
 */
public class Key implements Comparable<Key>, Serializable {
    private static final long serialVersionUID = 1L;

    final Object[] parts;
    final boolean inclusive;

    public Key(boolean v) {
        this(v, true);
    }

    public Key(boolean v, boolean inclusive) {
        this(new Object[] {Long.valueOf(v ? 1 : 0)}, inclusive, false);
    }

    public Key(short v) {
        this(v, true);
    }

    public Key(short v, boolean inclusive) {
        this(new Object[] {Long.valueOf(v)}, inclusive, false);
    }

    public Key(int v) {
        this(v, true);
    }

    public Key(int v, boolean inclusive) {
        this(new Object[] {Long.valueOf(v)}, inclusive, false);
    }

    public Key(long v) {
        this(v, true);
    }

    public Key(long v, boolean inclusive) {
        this(new Object[] {Long.valueOf(v)}, inclusive, false);
    }

    public Key(float v) {
        this(v, true);
    }

    public Key(float v, boolean inclusive) {
        this(new Object[] {Double.valueOf(v)}, inclusive, false);
    }

    public Key(double v) {
        this(v, true);
    }

    public Key(double v, boolean inclusive) {
        this(new Object[] {Double.valueOf(v)}, inclusive, false);
    }

    public Key(Date v) {
        this(v, true);
    }

    public Key(Date v, boolean inclusive) {
        this(new Object[] {v == null ? null : Long.valueOf(v.getTime())}, inclusive, false);
    }

    public Key(String v) {
        this(v, true);
    }

    public Key(String v, boolean inclusive) {
        this(new Object[] {v}, inclusive, false);
    }

    /** A compound key: one value per indexed field, in the index's field order. */
    public Key(Object[] values) {
        this(values, true);
    }

    public Key(Object[] values, boolean inclusive) {
        this(normalize(values), inclusive, false);
    }

    private Key(Object[] parts, boolean inclusive, boolean unused) {
        this.parts = parts;
        this.inclusive = inclusive;
    }

    private static Object[] normalize(Object[] values) {
        Object[] parts = new Object[values.length];
        for (int i = 0; i < values.length; i++)
            parts[i] = normalize(values[i]);
        return parts;
    }

    /** A value as compared in keys: Long, Double, String, byte[] or (other types) the value itself. */
    static Object normalize(Object v) {
        if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte)
            return Long.valueOf(((Number) v).longValue());
        if (v instanceof Double || v instanceof Float)
            return Double.valueOf(((Number) v).doubleValue());
        if (v instanceof Boolean)
            return Long.valueOf(((Boolean) v).booleanValue() ? 1 : 0);
        if (v instanceof Character)
            return Long.valueOf(((Character) v).charValue());
        if (v instanceof Date)
            return Long.valueOf(((Date) v).getTime());
        return v;
    }

    private static int rank(Object v) {
        if (v == null)
            return 0;
        if (v instanceof Number)
            return 1;
        if (v instanceof String)
            return 2;
        if (v instanceof byte[])
            return 3;
        return 4;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compareValues(Object a, Object b) {
        // Values of different kinds are ordered by rank here, so keys of mixed types can share one
        // index; Perst rejects a key whose type differs from the index's key type.
        int ra = rank(a), rb = rank(b);
        if (ra != rb)
            return ra < rb ? -1 : 1;
        switch (ra) {
        case 0:
            return 0;
        case 1:
            if (a instanceof Long && b instanceof Long)
                return ((Long) a).compareTo((Long) b);
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        case 2:
            return ((String) a).compareTo((String) b);
        case 3: {
            byte[] x = (byte[]) a, y = (byte[]) b;
            int n = Math.min(x.length, y.length);
            for (int i = 0; i < n; i++) {
                int d = (x[i] & 0xFF) - (y[i] & 0xFF);
                if (d != 0)
                    return d < 0 ? -1 : 1;
            }
            return x.length == y.length ? 0 : x.length < y.length ? -1 : 1;
        }
        default:
            if (a.getClass() == b.getClass() && a instanceof Comparable)
                return ((Comparable) a).compareTo(b);
            int c = a.getClass().getName().compareTo(b.getClass().getName());
            return c != 0 ? c : Integer.compare(a.hashCode(), b.hashCode());
        }
    }

    /** Compares the values only (not inclusive). */
    public int compareTo(Key other) {
        int n = Math.min(parts.length, other.parts.length);
        for (int i = 0; i < n; i++) {
            int c = compareValues(parts[i], other.parts[i]);
            if (c != 0)
                return c;
        }
        return parts.length == other.parts.length ? 0 : parts.length < other.parts.length ? -1 : 1;
    }

    public boolean equals(Object o) {
        return o instanceof Key && compareTo((Key) o) == 0;
    }

    public int hashCode() {
        int h = 1;
        for (Object p : parts)
            h = 31 * h + (p instanceof byte[] ? java.util.Arrays.hashCode((byte[]) p)
                    : p instanceof Number ? Double.valueOf(((Number) p).doubleValue()).hashCode()
                    : p == null ? 0 : p.hashCode());
        return h;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("Key(");
        for (int i = 0; i < parts.length; i++) {
            if (i > 0)
                sb.append(", ");
            Object p = parts[i];
            sb.append(p instanceof byte[] ? java.util.Arrays.toString((byte[]) p) : String.valueOf(p));
        }
        return sb.append(inclusive ? ")" : ") exclusive").toString();
    }
}
