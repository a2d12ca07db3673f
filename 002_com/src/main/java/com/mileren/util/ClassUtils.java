/*
 * A null-tolerant getClass: null in gives null out instead of a NullPointerException.
 */
package com.mileren.util;

/**
 * Class helpers.
 */
public class ClassUtils
{
    /**
     * @return the class of the given object, or null for null
     */
    public static Class getClass(Object obj)
    {
        return obj == null ? null : obj.getClass();
    }
}
