/*
 * Assigns small integer codes to value types and their arrays and looks them up by class name. The
 * static block fills a shared Hashtable keyed by the names Class.getName() gives, such as
 * java.lang.Long, or [Ljava.lang.Long; for an array of Long, and getTypeIdByClassName reads it.
 * toBaseTypeId turns an array code into its element code; each named array code is its element
 * code plus 49.
 */
package com.torvelio.support;

import java.util.Hashtable;

public class TypeCodes
{
    /**
     * Filled once by the static block; keys are class name strings and values are Integer codes.
     */
    public static Hashtable typeIdByClassName = new Hashtable ();
    public final static int STRING_TYPE   = 1;
    public final static int INTEGER_TYPE  = 2;
    public final static int FLOAT_TYPE	  = 3;
    public final static int DOUBLE_TYPE	  = 4;
    public final static int CHAR_TYPE     = 5;
    public final static int BOOLEAN_TYPE  = 6;
    public final static int BYTE_TYPE     = 7;
    public final static int LONG_TYPE     = 8;
    /**
     * Codes 9, 20, 21, 22, 58 and 61 are declared here but have no class name in the table.
     */
    public final static int TYPE_ID_9     = 9;
    public final static int DATE_TYPE     = 10;
    public final static int DECIMAL_TYPE  = 11;
    public final static int TYPE_ID_20    = 20;
    public final static int TYPE_ID_21    = 21;
    public final static int TYPE_ID_22    = 22;
    public final static int STRING_ARRAY_TYPE   = 50;
    public final static int INTEGER_ARRAY_TYPE  = 51;
    public final static int FLOAT_ARRAY_TYPE	= 52;
    public final static int DOUBLE_ARRAY_TYPE	= 53;
    public final static int CHAR_ARRAY_TYPE     = 54;
    public final static int BOOLEAN_ARRAY_TYPE  = 55;
    public final static int BYTE_ARRAY_TYPE     = 56;
    public final static int LONG_ARRAY_TYPE     = 57;
    public final static int TYPE_ID_58          = 58;
    public final static int DATE_ARRAY_TYPE     = 59;
    public final static int DECIMAL_ARRAY_TYPE  = 60;
    public final static int TYPE_ID_61          = 61;

    public final static int TYPE_ID_NONE  = 255;

    static 
	{
		typeIdByClassName.put ("java.lang.Boolean", Integer.valueOf(BOOLEAN_TYPE ));
		typeIdByClassName.put ("java.lang.Byte",    Integer.valueOf(BYTE_TYPE    ));
		typeIdByClassName.put ("java.lang.Character", Integer.valueOf(CHAR_TYPE    ));
		typeIdByClassName.put ("java.util.Date",    Integer.valueOf(DATE_TYPE    ));
		typeIdByClassName.put ("java.math.BigDecimal", Integer.valueOf(DECIMAL_TYPE ));
		typeIdByClassName.put ("java.lang.Double",  Integer.valueOf(DOUBLE_TYPE  ));
		typeIdByClassName.put ("java.lang.Integer", Integer.valueOf(INTEGER_TYPE ));
		typeIdByClassName.put ("java.lang.Long",    Integer.valueOf(LONG_TYPE    ));
		typeIdByClassName.put ("java.lang.Byte",    Integer.valueOf(BYTE_TYPE    ));
		typeIdByClassName.put ("java.lang.Float",   Integer.valueOf(FLOAT_TYPE   ));
		typeIdByClassName.put ("java.lang.String",  Integer.valueOf(STRING_TYPE  ));
		                                         
		// Array keys use the JVM array name form: [L, then the element class name, then a
		// semicolon.
		typeIdByClassName.put ("[Ljava.lang.Boolean;", Integer.valueOf(BOOLEAN_ARRAY_TYPE ));
		typeIdByClassName.put ("[Ljava.lang.Byte;",    Integer.valueOf(BYTE_ARRAY_TYPE    ));
		typeIdByClassName.put ("[Ljava.lang.Character;", Integer.valueOf(CHAR_ARRAY_TYPE    ));
		typeIdByClassName.put ("[Ljava.util.Date;",    Integer.valueOf(DATE_ARRAY_TYPE    ));
		typeIdByClassName.put ("[Ljava.math.BigDecimal;", Integer.valueOf(DECIMAL_ARRAY_TYPE ));
		typeIdByClassName.put ("[Ljava.lang.Double;",  Integer.valueOf(DOUBLE_ARRAY_TYPE  ));
		typeIdByClassName.put ("[Ljava.lang.Integer;", Integer.valueOf(INTEGER_ARRAY_TYPE ));
		typeIdByClassName.put ("[Ljava.lang.Long;",    Integer.valueOf(LONG_ARRAY_TYPE    ));
		typeIdByClassName.put ("[Ljava.lang.Byte;",    Integer.valueOf(BYTE_ARRAY_TYPE    ));
		typeIdByClassName.put ("[Ljava.lang.Float;",   Integer.valueOf(FLOAT_ARRAY_TYPE   ));
		typeIdByClassName.put ("[Ljava.lang.String;",  Integer.valueOf(STRING_ARRAY_TYPE  ));
	}
    public static Boolean toBooleanFlag (byte val)
    {
        return true;
    }

    /**
     * A name missing from the table makes get return null, and the intValue call then throws
     * NullPointerException; a null name throws from Hashtable.get. java.lang.Float gives 3 and
     * [Ljava.lang.Float; gives 52.
     */
    public static int getTypeIdByClassName (String typeClassName)
    {
        return ((Integer)typeIdByClassName.get (typeClassName)).intValue ();
    }

    /**
     * Maps an array code to its element code, for example 51 to 2. TYPE_ID_61 and every scalar
     * code return -1.
     */
    public static int toBaseTypeId (int typeId)
    {
        // Each named case returns the code 49 lower, so 59 gives 10 and 58 gives 9; TYPE_ID_NONE
        // and codes 20 to 22 also fall to the default.
        switch (typeId)
        {
            case STRING_ARRAY_TYPE : return STRING_TYPE;
            case INTEGER_ARRAY_TYPE: return INTEGER_TYPE;
            case FLOAT_ARRAY_TYPE  : return FLOAT_TYPE;
            case DOUBLE_ARRAY_TYPE : return DOUBLE_TYPE;
            case CHAR_ARRAY_TYPE   : return CHAR_TYPE;
            case BOOLEAN_ARRAY_TYPE: return BOOLEAN_TYPE;
            case BYTE_ARRAY_TYPE   : return BYTE_TYPE;
            case LONG_ARRAY_TYPE   : return LONG_TYPE;
            case TYPE_ID_58        : return TYPE_ID_9;
            case DATE_ARRAY_TYPE   : return DATE_TYPE;
            case DECIMAL_ARRAY_TYPE: return DECIMAL_TYPE;
            default:
                return -1;
        }
    }

}
