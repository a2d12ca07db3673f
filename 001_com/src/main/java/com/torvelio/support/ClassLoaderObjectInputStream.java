/*
 * Object input stream that resolves every class and proxy class through RMIClassLoader. It passes
 * the codebase annotation read from the stream next to each descriptor, and uses the loader given
 * at construction as the default. The writing side must put one annotation object, a String or
 * null, after every class and proxy descriptor, or later reads fall out of step.
 */
package com.torvelio.support;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.rmi.server.RMIClassLoader;

public class ClassLoaderObjectInputStream extends ObjectInputStream{
	
	public final ClassLoader classLoader;
	 
	public ClassLoaderObjectInputStream(InputStream in, ClassLoader loader) throws IOException {
		super(in);
		this.classLoader = loader;
	}

	@Override
	public Class resolveClass(ObjectStreamClass desc) throws IOException,
			ClassNotFoundException {
		// The annotation is read right after the class descriptor, which is the position where the
		// writer must have placed it.
		String annotation = readAnnotationString();
		return RMIClassLoader.loadClass(annotation, desc.getName(), this.classLoader);
	}

	@Override
	public Class resolveProxyClass(String[] interfaces) throws IOException,
			ClassNotFoundException {
		return loadProxyClass(interfaces);
	}
	
	/**
     * Loads a proxy class for the given interface names, using the class
     * annotation read from the stream and this stream's class loader.
     */
    public Class<?> loadProxyClass(String[] interfaceNames)
                           throws IOException, ClassNotFoundException {
        ClassLoader ccl = this.classLoader;
        for (int i = 0; i < interfaceNames.length; i++) {
            // Null names are rejected before the annotation is read, so in that case no annotation
            // is consumed from the stream.
            if (interfaceNames[i]== null)
                throw new NullPointerException();
        }
        String annotation = readAnnotationString();
        return RMIClassLoader.loadProxyClass(annotation, interfaceNames, ccl);
    }

    /**
     * Reads the class annotation (a String or null) from the stream.
     */
    private String readAnnotationString() throws IOException,
            ClassNotFoundException {
        String annotation;
        try {
            annotation = (String) readUnshared();
        } catch (ClassCastException e) {
            InvalidObjectException ex =
                    new InvalidObjectException(
                            "Annotation is not String or null");
            ex.initCause(e);
            throw ex;
        }
        return annotation;
    }


}
