package com.torvelio.support;

import java.io.IOException;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Writes each class annotation only once, the first time the class is encountered, and writes an
 * integer handle for each class descriptor. A descriptor is written in full only the first time it
 * is encountered, following its handle.
 */
public class ClassDescriptorHandleStream extends ClassAnnotatingOutputStream {
    /**
     * Handles are assigned from 0 in first-seen order: the first descriptor gets 0, the next new
     * one 1. A repeated descriptor writes only its int.
     */
    private final HashMap descriptorHandles = new HashMap();
    private int nextHandle = 0;
    private final HashSet writtenClasses = new HashSet();

    public ClassDescriptorHandleStream(OutputStream target)
            throws IOException {
        super(target);
    }

    public void writeClassAnnotation(Class clazz)
            throws IOException {
        // Each class's annotation is written at most once per stream.
        if (writtenClasses.contains(clazz))
            return;
        writtenClasses.add(clazz);
        super.writeClassAnnotation(clazz);
    }

    public void writeClassDescriptor(ObjectStreamClass desc)
            throws IOException {
        boolean isDescNew = false;
        Integer handle = (Integer) descriptorHandles.get(desc);
        if (handle == null) {
            isDescNew = true;
            handle = Integer.valueOf(nextHandle++);
            descriptorHandles.put(desc, handle);
        }
        // The handle is always written; the full descriptor follows it only on first sight.
        writeInt(handle.intValue());
        if (isDescNew)
            super.writeClassDescriptor(desc);    //NOTE: the full descriptor is written after the handle
    }
}
