package com.torvelio.support;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Provides for looking up methods via Reflection via the method name and an array
 * of parameter values, without needing to supply the parameter types explicitly.
 *
 */
public final class MethodLookup {
    // wrapper/primitive pairs
    private static final Class[][] primitiveMappings = new Class[][]{
            new Class[]{Boolean.class, boolean.class},
            new Class[]{Byte.class, byte.class},
            new Class[]{Short.class, short.class},
            new Class[]{Character.class, char.class},
            new Class[]{Integer.class, int.class},
            new Class[]{Long.class, long.class},
            new Class[]{Float.class, float.class},
            new Class[]{Double.class, double.class}
    };

    private MethodLookup() {
    }

    /**
     * Search order is: getMethod with the runtime argument classes, then getMethod with wrappers
     * mapped to primitives, then public declared methods, then all public methods by
     * assignability. The first hit wins. Example: args {Integer 5, "a"} first tries (Integer,
     * String), then (int, String). A null argument skips both getMethod attempts because its type
     * is unknown.
     */
    public static Method findMethod(Class cls, String methodName, Object[] args) throws NoSuchMethodException {
        // derive the parameter types from the args
        Class[] paramTypes = null;
        Method method = null;
        boolean fullPrimitiveMatch = false;

        if (args != null) {
            paramTypes = new Class[args.length];
            // derive parameter types from given args
            for (int i = 0; i < args.length; i++)
                if (args[i] != null)
                    paramTypes[i] = args[i].getClass();
                else // null arg at param position
                    fullPrimitiveMatch = true;
        } else // no args
            paramTypes = new Class[0];

        if (!fullPrimitiveMatch) {
            // try first with a pure match lookup here
            try {
                method = cls.getMethod(methodName, paramTypes);
            } catch (NoSuchMethodException ntfe) {
                // see if we can't find an exact match with primitive types
                boolean primitiveMatched = (paramTypes.length == 0);

                if (!primitiveMatched) {
                    // Classes other than wrappers keep their own type in this array.
                    Class[] primParamTypes = new Class[paramTypes.length];

                    for (int i = 0; i < args.length; i++) {
                        // args[i] is non-null here because fullPrimitiveMatch is false.
                        Class primitiveMapping = toPrimitiveClass(args[i].getClass());
                        primParamTypes[i] = primitiveMapping;
                        if (primitiveMapping != null)
                            primitiveMatched = true;
                    }

                    // try again with primitive lookup
                    if (primitiveMatched) {
                        try {
                            method = cls.getMethod(methodName, primParamTypes);
                        } catch (NoSuchMethodException nstfe) {
                            method = null;
                        }
                    }
                }
            } // end catch
        }   // end if

        if (method != null)
            return method;

        // try the public declared methods
        Method[] legalMethods;
        // getDeclaredMethods covers this class only, so inherited methods are reached only by the
        // getMethods loop below.
        legalMethods = cls.getDeclaredMethods();
        for (int i = 0; i < legalMethods.length; i++) {
            // skip non-public methods
            if (!Modifier.isPublic(legalMethods[i].getModifiers()))
                continue;

            // The first matching method in array order is taken. Reflection gives no fixed order,
            // so with several fitting overloads the one chosen can vary.
            if (legalMethods[i].getName().equals(methodName)) {
                // see if a parameter type match exists
                if (matchesParameters(legalMethods[i],
                        paramTypes)) {
                    method = legalMethods[i];
                    break;
                }
            }
        }

        if (method != null)
            return method;


        // try the public methods, including inherited ones
        legalMethods = cls.getMethods();
        for (int i = 0; i < legalMethods.length; i++) {
            if (legalMethods[i].getName().equals(methodName)) {
                // see if a parameter type match exists
                if (matchesParameters(legalMethods[i], paramTypes)) {
                    method = legalMethods[i];
                    break;
                }
            }
        }

        if (method != null)
            return method;

        // search has failed
        StringBuffer msg = new StringBuffer("No method found for name=" + methodName + ", argument types=(");

        // A null argument is reported as "Object".
        if (args != null && args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                if (i > 0)
                    msg.append(", ");
                if (args[i] != null)
                    msg.append(args[i].getClass().getName());
                else // derive a type from the parameter
                    msg.append("Object");
            }
        }
        msg.append(")");
        throw new NoSuchMethodException(msg.toString());
    }

    /**
     * Maps a wrapper class to its primitive class; any other class is returned as is.
     */
    public static Class toPrimitiveClass(Class clazz) {
        Class mapped = null;

        for (int i = 0; i < primitiveMappings.length; i++) {
            if (clazz.equals(primitiveMappings[i][0])) {
                mapped = primitiveMappings[i][1];
                break;
            }
        }

        // Never returns null. An unmapped class comes back unchanged.
        return mapped != null ? mapped : clazz;
    }

    /**
     * Returns the type name, with wrapper classes mapped to primitives; an array
     * is written as its component type name followed by "[]".
     */
    public static String getTypeName(Class clazz) {
        // Wrapper classes become primitive names and one array level is written as "[]". For
        // example, Integer.class gives "int" and String[].class gives "java.lang.String[]".
        Class primClass = null;
        String typeName = null;

        primClass = toPrimitiveClass(clazz);
        if (primClass.isArray())
            typeName = primClass.getComponentType().getName() + "[]";
        else
            typeName = primClass.getName();
        return typeName;
    }

    /**
     * Checks if the supplied paramTypes parameter array matches that expected by the
     * method, provided both reference the same method name.
     * <p/>
     * this will ONLY be called for methods with same name
     */
    private static boolean matchesParameters(Method m, Class[] paramTypes) {
        // A null argument type fits any reference parameter but never a primitive one. Otherwise
        // the parameter must accept the class or its primitive form, so Integer fits both Number
        // and int.
        Class[] methParamTypes = m.getParameterTypes();
        boolean match = true;

        if (methParamTypes.length != paramTypes.length)
            match = false;
        else {
            for (int i = 0; i < methParamTypes.length; i++) {
                Class parameterType = methParamTypes[i];

                if (paramTypes[i] == null) {
                    // can't accept null values for primitive types
                    if (parameterType.isPrimitive()) {
                        match = false;
                        break;
                    } else
                        continue;
                }

                // check if it's assignable if not, try to unwrap object and try again
                if (!parameterType.isAssignableFrom(paramTypes[i])
                        && !parameterType.isAssignableFrom(toPrimitiveClass(paramTypes[i]))) {
                    match = false;
                    break;
                }
            }
        }

        return match;
    }
}
