package com.torvelio.support;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Predict the size of an object in memory (JVM). Results may vary
 * depending on JDK version and VM settings.
 */
public class ObjectSizeCalculator {

    /*
     * reference size in bytes, depends on 32 or 64 bit architecture
     */
    private static final int WORD_SIZE;
    static {
        int dataModel;
        try {
            // "64" gives 8-byte references, "32" gives 4. A missing or non-numeric property also
            // falls back to 4.
            dataModel = Integer.parseInt(System.getProperty("sun.arch.data.model")) / 8;
        }
        catch (Exception e) {
            //well -if we can't will take 4
            dataModel = 4;
        }
        WORD_SIZE = dataModel;
    }

    /**
     * predicts boolean size in bytes
     */
    public static int sizeOf(boolean value) {
        return 1;
    }

    /**
     * predicts byte size in bytes
     */
    public static int sizeOf(byte value) {
        return 1;
    }

    /**
     * predicts char size in bytes
     */
    public static int sizeOf(char value) {
        return 2;
    }

    /**
     * predicts short size in bytes
     */
    public static int sizeOf(short value) {
        return 2;
    }

    /**
     * predicts int size in bytes
     */
    public static int sizeOf(int value) {
        return 4;
    }

    /**
     * predicts long size in bytes
     */
    public static int sizeOf(long value) {
        return 8;
    }

    /**
     * predicts float size in bytes
     */
    public static int sizeOf(float value) {
        return 4;
    }

    /**
     * predicts double size in bytes
     */
    public static int sizeOf(double value) {
        return 8;
    }

    /**
     * Calculates size of a type held by field
     *
     * @return primitive type size, or reference size, in bytes
     */
    private static int primitiveSize(Class cls) {
        if (cls == Boolean.TYPE) {
            return 1;
        }

        if (cls == Byte.TYPE) {
            return 1;
        }

        if (cls == Character.TYPE) {
            return 2;
        }
        else if (cls == Short.TYPE) {
            return 2;
        }
        else if (cls == Integer.TYPE) {
            return 4;
        }
        else if (cls == Long.TYPE) {
            return 8;
        }
        else if (cls == Float.TYPE) {
            return 4;
        }
        else if (cls == Double.TYPE) {
            return 8;
        }
        else if (cls == Void.TYPE) {
            // void holds no data.
            return 0;
        }
        else {
            // non primitive must be refrence
            return WORD_SIZE;
        }
    }

    /**
     * calculates the array value size, only reference or primitive type arrays
     *
     * @return the array size in bytes
     */
    private static int arraySize(Object obj, Class objClass) {
        Class baseType = objClass.getComponentType();
        int length = Array.getLength(obj);

        if (baseType.isPrimitive()) {
            // Primitive arrays have no per-element objects, e.g. int[10] gives 10 * 4 = 40.
            return length * primitiveSize(baseType);
        }
        else {
            int size = 0;

            // One reference per slot plus any nested arrays. Other elements count only as a
            // reference, e.g. String[3] with 8-byte references gives 24.
            for (int i = 0; i < length; i++) {
                // loop and calculate the array elements size
                // calculate the refrence
                size += WORD_SIZE;

                Object arrayElement = Array.get(obj, i);
                // if not null calculate the size
                if (arrayElement != null) {
                    // get array item class
                    Class elemClass = arrayElement.getClass();
                    // if element array calcualte it's elements
                    if (elemClass.isArray()) {
                        size += arraySize(arrayElement, elemClass);
                    }
                }
            }

            return size;
        }
    }

    /**
     * calculate the class size in memory
     *
     * @return the actual used memory in bytes
     */
    private static int classSize(Class objClass) {
        // Depends only on the class, never on field values. Private fields are included.
        Field fields[] = objClass.getDeclaredFields();
        int result = 0;
        int max = fields.length;

        for (int i = 0; i < max; i++) {
            Field field = fields[i];
            // ignore static fields - the interface check needs static anyway
            if (objClass.isInterface() || (field.getModifiers() & Modifier.STATIC) == 0) {
                if (field.getType().isPrimitive()) {
                    result += primitiveSize(field.getType());
                }
                else {
                    result += WORD_SIZE;
                }
            }
        }

        // if has super class use the same method to inspect it's fields
        if (objClass.getSuperclass() != null) {
            // Recurses up to Object, which adds nothing.
            result += classSize(objClass.getSuperclass());
        }

        // if has interfaces inspect their fields too
        Class interfaces[] = objClass.getInterfaces();
        max = interfaces.length;
        for (int i = 0; i < max; i++) {
            result += classSize(interfaces[i]);
        }

        return result;
    }

    /**
     * predicts object size in bytes
     */
    public static int sizeOf(Object obj) {
        // Null occupies nothing.
        if (obj == null) {
            return 0;
        }

        //get onject's class
        Class objClass = obj.getClass();
        // if array special behaviour
        if (objClass.isArray()) {
            // Array classes declare no fields, so arrays need their own path.
            return arraySize(obj, objClass);
        }
        else {
            //if object use refelction to view it's fields
            return classSize(objClass);
        }

    }//end method sizeOf

}
