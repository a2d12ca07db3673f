package com.torvelio.support;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.rmi.server.RMIClassLoader;

/**
 * An subclass of ObjectOutputStream which allows overriding and altering the
 * annotations to be sent when serializing classes.
 */
public class ClassAnnotatingOutputStream extends ObjectOutputStream
{
    /**
     * Exposes the protected per-class annotation hooks of ObjectOutputStream as public methods
     * that subclasses can redirect. Both hooks write the same annotation unless one is overridden.
     */
    public ClassAnnotatingOutputStream(OutputStream os) throws IOException
    {
        super(os);
    }

    /**
     * Custom annotation to write for the given class.
     * By default delegates to {@link #writeClassAnnotation(Class)} method.
     * When overriding this method, remember to also override
     * {@link #annotateProxyClass(Class)}.
     */
    public void annotateClass(Class cl) throws IOException
    {
        writeClassAnnotation(cl);
    }

    /**
     * Custom annotation to write for the given proxy class.
     * By default delegates to {@link #writeClassAnnotation(Class)} method.
     * When overriding this method, remember to also override
     * {@link #annotateClass(Class)}.
     */
    public void annotateProxyClass(Class cl) throws IOException
    {
        writeClassAnnotation(cl);
    }

    /**
     * Writes annotation for a class descriptor.
     * The annotation is obtained from 3rd party class RMIClassLoader.
     * Override this method to alter the annotation written.
     *
     * @param cl class to write annotation for.
     */
    public void writeClassAnnotation(Class cl) throws IOException
    {
        // The annotation may be null. writeUnshared writes each string as a new object rather than
        // a back-reference, so the reader must read one object per class descriptor.
        writeUnshared(RMIClassLoader.getClassAnnotation(cl));
    }
}
