package com.mileren.reflect;

import java.lang.reflect.InvocationTargetException;

/**
 * Creates instances of a class through one of its constructors.
 */
public interface IConstructor<T>
{
    /**
     * @return a new instance built with the given constructor arguments
     */
    T newInstance(Object... args) throws InstantiationException, IllegalAccessException,
            InvocationTargetException;
}
