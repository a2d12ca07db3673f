/*
 * Wraps constructors for repeated invocation and loads classes by name, returning null on failure.
 */
package com.mileren.reflect;

import com.torvelio.support.ClassLoaderUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Reflection helpers (plain java.lang.reflect).
 */
public class ReflectionUtil
{
    /**
     * @return an IConstructor over the given constructor; a non-public constructor is made
     * accessible.
     */
    public static <T> IConstructor<T> createCtor(final Constructor<T> ctor)
    {
        // Accessibility is set once here, on the passed Constructor object itself, so the caller's
        // instance stays accessible afterwards.
        if (!ctor.isAccessible())
            ctor.setAccessible(true);
        return new IConstructor<T>()
        {
            public T newInstance(Object... args) throws InstantiationException, IllegalAccessException,
                    InvocationTargetException
            {
                // The varargs array is passed as the argument list, and an exception thrown by the
                // constructor arrives wrapped in InvocationTargetException.
                return ctor.newInstance(args);
            }
        };
    }

    /**
     * Loads the named class, locally or else from the given codebase.
     *
     * @return the class, or null when it cannot be loaded
     */
    public static Class<?> getRealClass(String className, String codebase, ClassLoader additionalLoader)
    {
        try
        {
            // Without a codebase the additional loader is not used.
            if (codebase == null)
                return ClassLoaderUtil.loadClass(className);
            return ClassLoaderUtil.loadClassWithCodebase(codebase, className, additionalLoader);
        }
        catch (Exception e)
        {
            // Any failure to find or link the class, including NoClassDefFoundError, yields null,
            // so callers check for null instead of catching.
            return null;
        }
        catch (LinkageError e)
        {
            return null;
        }
    }
}
