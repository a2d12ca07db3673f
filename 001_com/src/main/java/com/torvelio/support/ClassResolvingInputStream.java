/*
 * Deserializes objects while caching class lookups within one stream instance. Each class
 * descriptor is preceded by an int handle, and the full descriptor is read from the stream only
 * the first time that handle appears. resolveClass memoizes results by descriptor and falls back
 * to primitive types by name, and resolveProxyClass memoizes by interface-name list. The caches
 * are instance fields, so nothing is shared between streams.
 */
package com.torvelio.support;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * This class used as optimized deserialization {@link java.io.ObjectInputStream} used to
 * resolve classes in deserialization stream
 */
public class ClassResolvingInputStream extends ClassLoaderObjectInputStream {
    /**
     * Needed because the superclass lookup can fail for a primitive name such as "int", which is
     * not a loadable class.
     */
    private static final Map PRIMITIVE_TYPES = new HashMap();

    static {
        PRIMITIVE_TYPES.put("boolean", boolean.class);
        PRIMITIVE_TYPES.put("byte", byte.class);
        PRIMITIVE_TYPES.put("char", char.class);
        PRIMITIVE_TYPES.put("short", short.class);
        PRIMITIVE_TYPES.put("int", int.class);
        PRIMITIVE_TYPES.put("long", long.class);
        PRIMITIVE_TYPES.put("float", float.class);
        PRIMITIVE_TYPES.put("double", double.class);
        PRIMITIVE_TYPES.put("void", void.class);
    }

    /**
     * Keyed by the ObjectStreamClass instance; descriptors reused through descriptorCache hit the
     * same key on later lookups.
     */
    private final HashMap classCache = new HashMap();
    private final HashMap proxyCache = new HashMap();
    private final ObjectArrayList descriptorCache = new ObjectArrayList();

    public ClassResolvingInputStream(InputStream in, ClassLoader defaultLoader)
            throws IOException {
        super(in, defaultLoader);
    }

    /**
     * resolve classes in deserialization stream using an internal cache,
     * falling back to primitive types by name
     */
    public Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        Class cl = (Class) classCache.get(desc);
        if (cl != null)
            return cl;

        try {
            cl = super.resolveClass(desc);
        } catch (ClassNotFoundException e) {
            String cname = desc.getName();
            // For example, a descriptor named "long" resolves to long.class here; any other
            // unresolved name rethrows the original exception.
            cl = (Class) PRIMITIVE_TYPES.get(cname);
            if (cl == null)
                throw e;
        }

        classCache.put(desc, cl);
        return cl;
    }

    /**
     * same as {@link java.io.ObjectInputStream#resolveProxyClass(String[])}
     * use internal cache of proxy classes
     */
    public Class resolveProxyClass(String[] interfaces)
            throws IOException, ClassNotFoundException {
        NamesWrapper wrapper = new NamesWrapper(interfaces);
        Class cl = (Class) proxyCache.get(wrapper);
        if (cl != null)
            return cl;
        cl = loadProxyClass(interfaces);
        proxyCache.put(wrapper, cl);
        return cl;
    }

    /**
     * same as {@link java.io.ObjectInputStream#readClassDescriptor()} use
     * internal cache of class descriptors
     */
    public ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
        ObjectStreamClass desc = null;
        int handle = readInt();
        // On a repeated handle, super.readClassDescriptor is skipped, so the stream must not carry
        // the descriptor body again for that handle.
        if ((desc = (ObjectStreamClass) descriptorCache.get(handle)) == null) {
            final ObjectStreamClass readDescriptor = super.readClassDescriptor();
            desc = readDescriptor;
            descriptorCache.set(handle, readDescriptor);
        }

        return desc;
    }

    private final static class NamesWrapper {
        private final String[] names;
        private final int hash;

        public NamesWrapper(String[] names) {
            this.names = names;
            // hash by the first name only
            if (this.names.length > 0) {
                this.hash = this.names[0].hashCode();
            }
            else {
                // An empty interface list gets this fixed hash, so all empty lists share one
                // bucket.
                this.hash = 4325349;
            }
        }

        public boolean equals(Object other) {
            final NamesWrapper wrapped = (NamesWrapper) other;
            return Arrays.equals(names, wrapped.names);
        }

        public int hashCode() {
            return hash;
        }
    }

}
