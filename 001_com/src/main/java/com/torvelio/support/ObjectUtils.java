package com.torvelio.support;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * <p/>
 * Helper class that holds common operations on arrays.
 */

public abstract class ObjectUtils {
    /**
     * Seed 7 and multiplier 31 make these hashes differ from java.util.Arrays.hashCode, which
     * seeds with 1. Changing either value changes every hash computed here. For example, int array
     * {1, 2} gives (7*31+1)*31+2 = 6760, an empty array gives 7 and null gives 0.
     */
    private static final int HASH_SEED = 7;
    private static final int HASH_MULTIPLIER = 31;
    /**
     * identityToString and safeToString return this for null, whereas deepToString and the array
     * formatters return "null".
     */
    private static final String EMPTY_STRING = ""; //$NON-NLS-1$
    private static final String NULL_STRING = "null"; //$NON-NLS-1$
    private static final String OPEN_BRACE = "{"; //$NON-NLS-1$
    private static final String CLOSE_BRACE = "}"; //$NON-NLS-1$
    private static final String EMPTY_BRACES = "{}"; //$NON-NLS-1$

    private static final String ELEMENT_SEPARATOR = ", "; //$NON-NLS-1$

    /**
     * Returns <code>true</code> if the given throwable is neither a
     * <code>RuntimeException</code> nor an <code>Error</code>. Otherwise
     * <code>false</code> is returned.
     *
     * @param t The throwable to be checked
     * @return <code>true</code> if the given throwable is a checked exception,
     * <code>false</code> otherwise
     */
    public static boolean isChecked(Throwable t) {
        // Any other Throwable counts as checked, including Throwable itself and its direct
        // subclasses. instanceof is false for null, so a null argument also counts as checked.
        return !(t instanceof RuntimeException || t instanceof Error);
    }

    /**
     * Returns <code>true</code> if the given throwable is a
     * <code>RuntimeException</code> or an <code>Error</code>, or is a checked
     * exception assignable to one of the allowed exception classes.
     * Otherwise <code>false</code> is returned.
     *
     * @param t The throwable to be checked
     * @return <code>true</code> if the given throwable is allowed,
     * <code>false</code> otherwise
     */
    public static boolean isAllowedThrowable(Throwable t, Class[] allowedExceptions) {
        // Unchecked throwables pass whatever the allowed list holds.
        if (!isChecked(t)) {// is unchecked
            return true;
        }
        // A null or empty list allows no checked exception. isAssignableFrom also accepts
        // subclasses, so allowing Exception admits every checked exception.
        if (allowedExceptions != null)
            for (Class allow : allowedExceptions) {
                if (allow.isAssignableFrom(t.getClass()))
                    return true;
            }

        return false;
    }

    public static boolean isEmpty(Object[] array) {
        return (array == null || array.length == 0);
    }

    /**
     * Returns a new array one longer than first, with last at the end, and leaves first unchanged.
     * The element type follows first's runtime component type, so appending "x" to a String[2]
     * yields a String[3]. Appending a value that type can't hold throws ArrayStoreException. With
     * first null the type is last's class, so an Integer gives Integer[1]. With both null the
     * result is Object[1].
     */
    public static Object[] append2(Object[] first, Object last) {
        Class c = Object.class;

        if (first != null)
            c = first.getClass().getComponentType();
        else if (last != null)
            c = last.getClass();

        Object[] res = (Object[]) Array.newInstance(c, first != null ? first.length + 1 : 1);
        if (first != null)
            System.arraycopy(first, 0, res, 0, first.length);
        res[res.length - 1] = last;

        return res;
    }

    /**
     * Creates an array of objects representing the passed primitive array
     * elements.
     *
     * @param array Primitive array; may be <code>null</code>.
     * @return Object array whose elements are comprised of the elements of the
     * specified primitive array; an empty array if the parameter is
     * <code>null</code> or empty; never <code>null</code>.
     * @throws IllegalArgumentException Thrown if the parameter is not a primitive array.
     */
    public static Object[] toObjectArray(Object array) {
        // Null and empty input both give Object[0], since an empty array has no element to take
        // the wrapper type from.
        if (array == null) {
            return new Object[0];
        } else {
            Class arrayClass = array.getClass();
            // Only primitive arrays are converted; object arrays and non-arrays are rejected.
            if (arrayClass.isArray() && arrayClass.getComponentType().isPrimitive()) {
                int length = Array.getLength(array);
                if (length == 0) {
                    return new Object[0];
                } else {
                    // Array.get boxes each element, so the result type is the wrapper of the first
                    // element: int[] {1, 2} becomes Integer[] {1, 2}. Every element boxes to that
                    // same wrapper, so the stores below can't fail.
                    Object[] objectArray = (Object[]) Array.newInstance(Array.get(array, 0)
                            .getClass(),
                            length);
                    for (int i = 0; i < length; i++) {
                        objectArray[i] = Array.get(array, i);
                    }
                    return objectArray;
                }
            } else {
                throw new IllegalArgumentException("The specified parameter is not a primitive array");
            }
        }
    }

    /**
     * Checks two objects for equality. If they are not equal by
     * {@link Object#equals equals}, arrays of the same type are compared
     * with the matching <code>Arrays.equals</code> call.
     *
     * @param a1 First object to check for equality; may be <code>null</code>.
     * @param a2 Second object to check for equality; may be <code>null</code>.
     * @return <code>true</code> if both are the same reference, are equal, or are
     * arrays of the same type with the same length and equal pairs of elements;
     * <code>false</code> if only one of them is <code>null</code>.
     */
    public static boolean deepEquals(Object a1, Object a2) {
        // miniimal cases
        if (a1 == a2)
            return true;
        else if (a1 == null || a2 == null)
            return false;

        // simple screen
        if (a1.equals(a2))
            return true;

        // hard analysis case by case
        else if (a1 instanceof Object[] && a2 instanceof Object[])
            return Arrays.equals((Object[]) a1, (Object[]) a2);
        else if (a1 instanceof boolean[] && a2 instanceof boolean[])
            return Arrays.equals((boolean[]) a1, (boolean[]) a2);
        else if (a1 instanceof byte[] && a2 instanceof byte[])
            return Arrays.equals((byte[]) a1, (byte[]) a2);
        else if (a1 instanceof char[] && a2 instanceof char[])
            return Arrays.equals((char[]) a1, (char[]) a2);
        else if (a1 instanceof double[] && a2 instanceof double[])
            return Arrays.equals((double[]) a1, (double[]) a2);
        else if (a1 instanceof float[] && a2 instanceof float[])
            return Arrays.equals((float[]) a1, (float[]) a2);
        else if (a1 instanceof int[] && a2 instanceof int[])
            return Arrays.equals((int[]) a1, (int[]) a2);
        else if (a1 instanceof long[] && a2 instanceof long[])
            return Arrays.equals((long[]) a1, (long[]) a2);
        else if (a1 instanceof short[] && a2 instanceof short[])
            return Arrays.equals((short[]) a1, (short[]) a2);

        // arrays of different type, or at least one is not an array type
        return false;
    }

    /**
     * Similar to <code>Arrays.hashCode(Object[] a)</code> call, except that it
     * applies recursive invocations of {@link ObjectUtils#deepHashCode(Object)
     * deepHashCode} on the elements of the array (that is to be used if the
     * objects in hand is not an array type).
     *
     * @param array Object or array of objects for which to calculate the hashcode.
     * @return Returns the hash code based on the object array passed.
     * @see ObjectUtils#deepHashCode(Object)
     */
    public static int deepHashCode(Object array) {
        // Elements of an Object[] are hashed recursively, so nested arrays hash by content. An
        // array that contains itself recurses until StackOverflowError. Non-array objects use
        // their own hashCode.
        if (array == null)
            return 0;
        else if (array instanceof Object[])
            return objectArrayHashCode((Object[]) array);
        else if (array instanceof boolean[])
            return booleanArrayHashCode((boolean[]) array);
        else if (array instanceof byte[])
            return byteArrayHashCode((byte[]) array);
        else if (array instanceof char[])
            return charArrayHashCode((char[]) array);
        else if (array instanceof double[])
            return doubleArrayHashCode((double[]) array);
        else if (array instanceof float[])
            return floatArrayHashCode((float[]) array);
        else if (array instanceof int[])
            return intArrayHashCode((int[]) array);
        else if (array instanceof long[])
            return longArrayHashCode((long[]) array);
        else if (array instanceof short[])
            return shortArrayHashCode((short[]) array);
        else
            return array.hashCode();

    }

    /**
     * Returns the calculated hash code of the object array passed.
     *
     * @param objectArray Object array for which to calculate hash code.
     * @return The calculated hash code.
     */
    public static int objectArrayHashCode(Object[] objectArray) {
        // Null hashes to 0 but an empty array to HASH_SEED (7), so the two stay distinguishable.
        if (objectArray == null)
            return 0;
        int hash = HASH_SEED;

        for (int i = 0, iSize = objectArray.length; i < iSize; i++) {
            // int arithmetic wraps on overflow. Element order matters: {1, 2} and {2, 1} hash
            // differently.
            hash = HASH_MULTIPLIER * hash + deepHashCode(objectArray[i]);
        }

        return hash;
    }

    /**
     * Returns the calculated hash code of the <code>boolean</code> array passed.
     *
     * @param booleanArray The array for which to calculate hash code.
     * @return The calculated hash code.
     */
    public static int booleanArrayHashCode(boolean[] booleanArray) {
        if (booleanArray == null)
            return 0;
        int hash = HASH_SEED;

        for (int i = 0, iSize = booleanArray.length; i < iSize; i++) {
            hash = HASH_MULTIPLIER * hash + hashBoolean(booleanArray[i]);
        }

        return hash;
    }

    /**
     * Returns the calculated hash code of the <code>byte</code> array passed.
     *
     * @param byteArray The array for which to calculate hash code.
     * @return The calculated hash code.
     */
    public static int byteArrayHashCode(byte[] byteArray) {
        if (byteArray == null)
            return 0;
        int hash = HASH_SEED;

        for (int i = 0, iSize = byteArray.length; i < iSize; i++) {
            // Bytes are sign-extended, so (byte) 0xFF adds -1, not 255.
            hash = HASH_MULTIPLIER * hash + (int) byteArray[i];
        }

        return hash;
    }

    /**
     * Returns the calculated hash code of the <code>char</code> array passed.
     *
     * @param charArray The array for which to calculate hash code.
     * @return The calculated hash code.
     */
    public static int charArrayHashCode(char[] charArray) {
        if (charArray == null)
            return 0;
        int hash = HASH_SEED;

        for (int i = 0, iSize = charArray.length; i < iSize; i++) {
            // Chars are unsigned and add 0 to 65535.
            hash = HASH_MULTIPLIER * hash + (int) charArray[i];
        }

        return hash;
    }

    /**
     * Returns the calculated hash code of the <code>double</code> array passed.
     *
     * @param doubleArray The array for which to calculate hash code.
     * @return The calculated hash code.
     */
    public static int doubleArrayHashCode(double[] doubleArray) {
        if (doubleArray == null)
            return 0;
        int hash = HASH_SEED;

        for (int i = 0, iSize = doubleArray.length; i < iSize; i++) {
            hash = HASH_MULTIPLIER * hash + hashDouble(doubleArray[i]);
        }

        return hash;
    }

    /**
     * Returns the calculated hash code of the <code>float</code> array passed.
     *
     * @param floatArray The array for which to calculate hash code.
     * @return The calculated hash code.
     */
    public static int floatArrayHashCode(float[] floatArray) {
        if (floatArray == null)
            return 0;
        int hash = HASH_SEED;

        for (int i = 0, iSize = floatArray.length; i < iSize; i++) {
            hash = HASH_MULTIPLIER * hash + hashFloat(floatArray[i]);
        }

        return hash;
    }

    /**
     * Returns the calculated hash code of the <code>int</code> array passed.
     *
     * @param intArray The array for which to calculate hash code.
     * @return The calculated hash code.
     */
    public static int intArrayHashCode(int[] intArray) {
        if (intArray == null)
            return 0;
        int hash = HASH_SEED;

        for (int i = 0, iSize = intArray.length; i < iSize; i++) {
            hash = HASH_MULTIPLIER * hash + intArray[i];
        }

        return hash;
    }

    /**
     * Returns the calculated hash code of the <code>long</code> array passed.
     *
     * @param longArray The array for which to calculate hash code.
     * @return The calculated hash code.
     */
    public static int longArrayHashCode(long[] longArray) {
        if (longArray == null)
            return 0;
        int hash = HASH_SEED;

        for (int i = 0, iSize = longArray.length; i < iSize; i++) {
            hash = HASH_MULTIPLIER * hash + hashLong(longArray[i]);
        }

        return hash;
    }

    /**
     * Returns the calculated hash code of the <code>short</code> array passed.
     *
     * @param shortArray The array for which to calculate hash code.
     * @return The calculated hash code.
     */
    public static int shortArrayHashCode(short[] shortArray) {
        if (shortArray == null)
            return 0;
        int hash = HASH_SEED;

        for (int i = 0, iSize = shortArray.length; i < iSize; i++) {
            hash = HASH_MULTIPLIER * hash + (int) shortArray[i];
        }

        return hash;
    }

    /**
     * Returns the calculated hash code of the <code>boolean</code> primitive
     * passed.
     *
     * @param bool The primitive to calculate the hash code.
     * @return The calculated hash code.
     */
    public static int hashBoolean(boolean bool) {
        // These are the values Boolean.hashCode uses.
        return (bool ? 1231 : 1237);
    }

    /**
     * Returns the calculated hash code of the <code>double</code> primitive
     * passed.
     *
     * @param d The primitive to calculate the hash code.
     * @return The calculated hash code.
     */
    public static int hashDouble(double d) {
        // doubleToLongBits maps every NaN to one bit pattern, so all NaNs hash alike, while 0.0
        // and -0.0 hash differently. This matches Double.hashCode.
        return hashLong(Double.doubleToLongBits(d));
    }

    /**
     * Returns the calculated hash code of the <code>float</code> primitive
     * passed.
     *
     * @param f The primitive to calculate the hash code.
     * @return The calculated hash code.
     */
    public static int hashFloat(float f) {
        // This matches Float.hashCode. The bit pattern is the hash, so 1.0f hashes to 0x3F800000.
        return Float.floatToIntBits(f);
    }

    /**
     * Returns the calculated hash code of the given <code>long</code> primitive
     * object.
     *
     * @param l The primitive to calculate the hash code.
     * @return The calculated hash code.
     */
    public static int hashLong(long l) {
        // Folds the high half onto the low half, as Long.hashCode does. For example, 1L << 32
        // hashes to 1, and -1L hashes to 0 because the halves cancel.
        return (int) (l ^ (l >>> 32));
    }

    /**
     * String representation of the given object. Calls {@link Object#toString()
     * toString()} for any object except if it is a string or an array of
     * primitives or objects, where the elements of the array are listed in
     * braces.
     *
     * @param obj The object, for which the string representation to be
     *            constructed; may be <code>null</code>.
     * @return Returns the string representation of the given object; never
     * <code>null</code>.
     */
    public static String deepToString(Object obj) {
        // Strings come back as they are, unquoted, so deepToString("null") and deepToString(null)
        // give the same text.
        if (obj == null)
            return NULL_STRING;
        else if (obj instanceof String)
            return (String) obj;
        else if (obj instanceof Object[])
            return objectArrayToString((Object[]) obj);
        else if (obj instanceof boolean[])
            return booleanArrayToString((boolean[]) obj);
        else if (obj instanceof byte[])
            return byteArrayToString((byte[]) obj);
        else if (obj instanceof char[])
            return charArrayToString((char[]) obj);
        else if (obj instanceof double[])
            return doubleArrayToString((double[]) obj);
        else if (obj instanceof float[])
            return floatArrayToString((float[]) obj);
        else if (obj instanceof int[])
            return intArrayToString((int[]) obj);
        else if (obj instanceof long[])
            return longArrayToString((long[]) obj);
        else if (obj instanceof short[])
            return shortArrayToString((short[]) obj);
        else
            return obj.toString();

    }

    /**
     * Builds the String representation of a given object array, using
     * <code>String.valueOf</code> on each element.
     *
     * @param array The object array, for which the string representation to be
     *              constructed; may be <code>null</code>.
     * @return Returns the string representation of a given array; never
     * <code>null</code>.
     * @see ObjectUtils#deepToString(Object)
     */
    public static String objectArrayToString(Object[] array) {
        // Elements go through String.valueOf, not deepToString, so a nested array prints its
        // default toString and a null element prints "null". For example, {1, "a", null} gives
        // "{1, a, null}".
        if (array == null)
            return NULL_STRING;
        else {
            int iMax = array.length;
            // The brace is opened inside the loop, so without this early return an empty array
            // would yield "}".
            if (iMax == 0)
                return EMPTY_BRACES;

            StringBuffer b = new StringBuffer();
            for (int i = 0; i < iMax; i++) {
                if (i == 0)
                    b.append(OPEN_BRACE);
                else
                    b.append(ELEMENT_SEPARATOR);

                b.append(String.valueOf(array[i]));
            }
            b.append(CLOSE_BRACE);
            return b.toString();
        }
    }

    /**
     * Builds the String representation of a given <code>boolean</code> array.
     *
     * @param array The array, for which the string representation to be
     *              constructed; may be <code>null</code>.
     * @return Returns the string representation of a given array; never
     * <code>null</code>.
     */
    public static String booleanArrayToString(boolean[] array) {
        if (array == null)
            return NULL_STRING;
        else {
            int iMax = array.length;
            if (iMax == 0)
                return EMPTY_BRACES;

            StringBuffer b = new StringBuffer();
            for (int i = 0; i < iMax; i++) {
                if (i == 0)
                    b.append(OPEN_BRACE);
                else
                    b.append(ELEMENT_SEPARATOR);

                b.append(array[i]);
            }
            b.append(CLOSE_BRACE);
            return b.toString();
        }

    }

    /**
     * Builds the String representation of a given <code>byte</code> array.
     *
     * @param array The array, for which the string representation to be
     *              constructed; may be <code>null</code>.
     * @return Returns the string representation of a given array; never
     * <code>null</code>.
     */
    public static String byteArrayToString(byte[] array) {
        if (array == null)
            return NULL_STRING;
        else {
            int iMax = array.length;
            if (iMax == 0)
                return EMPTY_BRACES;

            StringBuffer b = new StringBuffer();
            for (int i = 0; i < iMax; i++) {
                if (i == 0)
                    b.append(OPEN_BRACE);
                else
                    b.append(ELEMENT_SEPARATOR);

                b.append(array[i]);
            }
            b.append(CLOSE_BRACE);
            return b.toString();
        }
    }

    /**
     * Builds the String representation of a given <code>char</code> array.
     *
     * @param array The array, for which the string representation to be
     *              constructed; may be <code>null</code>.
     * @return Returns the string representation of a given array, each
     * character in single quotes; never <code>null</code>.
     */
    public static String charArrayToString(char[] array) {
        if (array == null)
            return NULL_STRING;
        else {
            int iMax = array.length;
            if (iMax == 0)
                return EMPTY_BRACES;

            StringBuffer b = new StringBuffer();
            for (int i = 0; i < iMax; i++) {
                if (i == 0)
                    b.append(OPEN_BRACE);
                else
                    b.append(ELEMENT_SEPARATOR);

                // For example, {'a', 'b'} prints as "{'a', 'b'}".
                b.append("'").append(array[i]).append("'"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            b.append(CLOSE_BRACE);
            return b.toString();
        }

    }

    /**
     * Builds the String representation of a given <code>double</code> array.
     *
     * @param array The array, for which the string representation to be
     *              constructed; may be <code>null</code>.
     * @return Returns the string representation of a given array; never
     * <code>null</code>.
     */
    public static String doubleArrayToString(double[] array) {
        if (array == null)
            return NULL_STRING;
        else {
            int iMax = array.length;
            if (iMax == 0)
                return EMPTY_BRACES;

            StringBuffer b = new StringBuffer();
            for (int i = 0; i < iMax; i++) {
                if (i == 0)
                    b.append(OPEN_BRACE);
                else
                    b.append(ELEMENT_SEPARATOR);

                b.append(array[i]);
            }
            b.append(CLOSE_BRACE);
            return b.toString();
        }

    }

    /**
     * Builds the String representation of a given <code>float</code> array.
     *
     * @param array The array, for which the string representation to be
     *              constructed; may be <code>null</code>.
     * @return Returns the string representation of a given array; never
     * <code>null</code>.
     */
    public static String floatArrayToString(float[] array) {
        if (array == null)
            return NULL_STRING;
        else {
            int iMax = array.length;
            if (iMax == 0)
                return EMPTY_BRACES;

            StringBuffer b = new StringBuffer();
            for (int i = 0; i < iMax; i++) {
                if (i == 0)
                    b.append(OPEN_BRACE);
                else
                    b.append(ELEMENT_SEPARATOR);

                b.append(array[i]);
            }
            b.append(CLOSE_BRACE);
            return b.toString();
        }

    }

    /**
     * Builds the String representation of a given <code>int</code> array.
     *
     * @param array The array, for which the string representation to be
     *              constructed; may be <code>null</code>.
     * @return Returns the string representation of a given array; never
     * <code>null</code>.
     */
    public static String intArrayToString(int[] array) {
        if (array == null)
            return NULL_STRING;
        else {
            int iMax = array.length;
            if (iMax == 0)
                return EMPTY_BRACES;

            StringBuffer b = new StringBuffer();
            for (int i = 0; i < iMax; i++) {
                if (i == 0)
                    b.append(OPEN_BRACE);
                else
                    b.append(ELEMENT_SEPARATOR);

                b.append(array[i]);
            }
            b.append(CLOSE_BRACE);
            return b.toString();
        }

    }

    /**
     * Builds the String representation of a given <code>long</code> array.
     *
     * @param array The array, for which the string representation to be
     *              constructed; may be <code>null</code>.
     * @return Returns the string representation of a given array; never
     * <code>null</code>.
     */
    public static String longArrayToString(long[] array) {
        if (array == null)
            return NULL_STRING;
        else {
            int iMax = array.length;
            if (iMax == 0)
                return EMPTY_BRACES;

            StringBuffer b = new StringBuffer();
            for (int i = 0; i < iMax; i++) {
                if (i == 0)
                    b.append(OPEN_BRACE);
                else
                    b.append(ELEMENT_SEPARATOR);

                b.append(array[i]);
            }
            b.append(CLOSE_BRACE);
            return b.toString();
        }
    }

    /**
     * Builds the String representation of a given <code>short</code> array.
     *
     * @param array The array, for which the string representation to be
     *              constructed; may be <code>null</code>.
     * @return Returns the string representation of a given array; never
     * <code>null</code>.
     */
    public static String shortArrayToString(short[] array) {
        if (array == null)
            return NULL_STRING;
        else {
            int iMax = array.length;
            if (iMax == 0)
                return EMPTY_BRACES;

            StringBuffer b = new StringBuffer();
            for (int i = 0; i < iMax; i++) {
                if (i == 0)
                    b.append(OPEN_BRACE);
                else
                    b.append(ELEMENT_SEPARATOR);

                b.append(array[i]);
            }
            b.append(CLOSE_BRACE);
            return b.toString();
        }
    }

    /**
     * Identity toString method. Similar to the {@link Object#toString()
     * toString()} <code>String</code> representation format, but the string
     * buffer contains the class name and the identity hash code in hex.
     *
     * @param object The object to convert to a string.
     * @return The identity <code>String</code> representation, or an empty
     * string for <code>null</code>.
     */
    public static String identityToString(Object object) {
        // Uses the class name and identity hash and ignores any overridden toString or hashCode,
        // so the text tells instances apart, in the form "java.lang.Object@" followed by hex
        // digits.
        if (object == null)
            return EMPTY_STRING;
        return new StringBuffer().append(object.getClass().getName()).append("@") //$NON-NLS-1$
                .append(identityHashHex(object))
                .toString();
    }

    /**
     * Identity hash code toString method.
     *
     * @param object The object to generate the identity hex hash code.
     * @return The identity hex hash code.
     */
    public static String identityHashHex(Object object) {
        // System.identityHashCode(null) is 0, so null gives "0".
        return Integer.toHexString(System.identityHashCode(object));
    }

    /**
     * Same as deepToString, except that null gives an empty string instead of "null". Exceptions
     * thrown by an element's toString still propagate.
     */
    public static String safeToString(Object object) {
        if (object == null)
            return EMPTY_STRING;
        return deepToString(object);
    }
}
