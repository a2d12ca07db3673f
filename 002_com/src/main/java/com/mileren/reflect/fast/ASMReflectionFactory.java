/*
 * Implements IReflectionFactory by handing each request unchanged to the static
 * ASMConstructorFactory, ASMFieldFactory or ASMMethodFactory helper and returning its result, so
 * any exception those helpers throw passes straight through; the class keeps no state of its own.
 */
package com.mileren.reflect.fast;

import com.mileren.reflect.IConstructor;
import com.mileren.reflect.IField;
import com.mileren.reflect.IGetterMethod;
import com.mileren.reflect.IMethod;
import com.mileren.reflect.IReflectionFactory;
import com.mileren.reflect.ISetterMethod;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ASMReflectionFactory implements IReflectionFactory {

	public <T> IConstructor<T> getConstructor(Constructor<T> ctor) throws NoSuchMethodException
	{
		return ASMConstructorFactory.getConstructor(ctor);
	}

	public <T, F> IField<T, F> getField(Field field) throws NoSuchFieldException
	{
		return ASMFieldFactory.getField(field);
	}

	/**
	 * Getter, setter and general method wrappers all come from ASMMethodFactory, differing only in
	 * which of its static methods is called.
	 */
	public <T> IGetterMethod<T> getGetterMethod(Method method) throws SecurityException,
			NoSuchMethodException
	{
		return ASMMethodFactory.getGetterMethod(method);
	}
	
	public <T> IMethod<T> getMethod(Method method) throws SecurityException,
			NoSuchMethodException
	{
		return ASMMethodFactory.getMethod(method);
	}

	public <T> ISetterMethod<T> getSetterMethod(Method method) throws SecurityException,
			NoSuchMethodException
	{
		return ASMMethodFactory.getSetterMethod(method);
	}
}
