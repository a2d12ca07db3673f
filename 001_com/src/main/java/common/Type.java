/*
 * Defines the int32 codes that CppJavaDataOutputStream writes before each value, telling a reader
 * which kind of data follows.
 */
package common;

public class Type {
    public static final int _BYTE = 0;
    public static final int _BOOL = 1;
    public static final int _CHAR = 2;
    public static final int _SHORT = 3;
    public static final int _INT = 4;
    public static final int _LONG = 5;
    public static final int _FLOAT = 6;
    /**
     * A double's body begins with the _LONG code, because the double path writes its bits through
     * writeLong.
     */
    public static final int _DOUBLE = 7;
    public static final int _LDOUBLE = 8;
    public static final int _STRING = 9;
    public static final int _ARRAY = 10;
}
