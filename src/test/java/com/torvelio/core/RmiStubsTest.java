/*
 * Finds every compiled X_Stub class under the main classes' location, pairs it with its object
 * class X, and builds the stub on a Recorder reference. For every remote interface of either
 * class, it checks that both classes implement it. It then calls each of the interface's methods
 * with default arguments and compares the hash the stub handed the Recorder with the one rmiHash
 * computes. Recorder's hash field is the only state shared between the stub call and the check.
 */
package com.torvelio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteRef;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * The pre-generated RMI stubs in the build: RMI hands out an object's <code>X_Stub</code> in place of the
 * object whenever one is on the class path, and the object's server finds each called method by the hash
 * RMI computes from the method's name and descriptor. So each stub must initialize, implement the remote
 * interfaces of its object (no fewer, no others) and call each method with that hash, or the call fails
 * ("unrecognized method hash").
 */
public class RmiStubsTest {

    @Test
    public void builtStubsCarryTheirObjectsInterfacesAndTheHashesRmiComputes() throws Exception {
        // The location holding the compiled main classes, which collect walks as a directory tree.
        File root = new File(JSpaceImpl.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<String> stubs = new ArrayList<String>();
        // Package names grow one directory at a time from "", so a/b/C_Stub.class becomes
        // "a.b.C_Stub".
        collect(root, "", stubs);
        // Without this check the test would pass with nothing checked if no stub were found.
        assertFalse(stubs.isEmpty());
        for (String name : stubs) {
            Class<?> stub = Class.forName(name);
            Class<?> object;
            try {
                // Drops the "_Stub" suffix, so "a.B_Stub" looks up "a.B".
                object = Class.forName(name.substring(0, name.length() - "_Stub".length()));
            } catch (ClassNotFoundException e) {
                continue; // no object of that class in the program: RMI never hands the stub out
            }
            Recorder ref = new Recorder();
            // A stub sends each call through this reference, so Recorder sees the method hash the
            // stub was built with.
            Object instance = stub.getConstructor(RemoteRef.class).newInstance(ref);
            // Taking the union makes the two asserts below check both directions: the stub lacks
            // none of the object's remote interfaces, and it adds none the object lacks.
            Set<Class<?>> remotes = remoteInterfaces(object);
            remotes.addAll(remoteInterfaces(stub));
            for (Class<?> remote : remotes) {
                assertTrue(name + " does not implement " + remote.getName(), remote.isInstance(instance));
                assertTrue(name + " implements " + remote.getName() + ", its object not", remote.isAssignableFrom(object));
                // getMethods also returns the methods a remote interface inherits from the
                // interfaces it extends.
                for (Method m : remote.getMethods()) {
                    Class<?>[] types = m.getParameterTypes();
                    Object[] args = new Object[types.length];
                    // Method.invoke refuses null for a primitive parameter, so primitives get
                    // their zero value.
                    for (int i = 0; i < types.length; i++)
                        args[i] = defaultValue(types[i]);
                    // A stub that never reaches the reference then leaves 0 and fails, instead of
                    // passing on the previous call's hash.
                    ref.hash = 0;
                    m.invoke(instance, args);
                    assertEquals(name + " " + m, rmiHash(m), ref.hash);
                }
            }
        }
    }

    private static void collect(File dir, String pkg, List<String> stubs) {
        for (File f : dir.listFiles()) {
            if (f.isDirectory())
                collect(f, pkg + f.getName() + ".", stubs);
            else if (f.getName().endsWith("_Stub.class"))
                stubs.add(pkg + f.getName().substring(0, f.getName().length() - ".class".length()));
        }
    }

    /** the interfaces an RMI proxy of the object implements: the remote ones of its class and superclasses */
    private static Set<Class<?>> remoteInterfaces(Class<?> c) {
        // A LinkedHashSet drops an interface that several classes in the chain declare and keeps
        // them in discovery order.
        Set<Class<?>> remote = new LinkedHashSet<Class<?>>();
        // Only each class's directly declared interfaces are taken; the superclass loop adds the
        // ones inherited through the class chain.
        for (; c != null; c = c.getSuperclass())
            for (Class<?> i : c.getInterfaces())
                if (Remote.class.isAssignableFrom(i))
                    remote.add(i);
        return remote;
    }

    /** the method hash of the RMI specification: SHA-1 of the name and descriptor, first 8 bytes little-endian */
    private static long rmiHash(Method m) throws Exception {
        // For example, a method void f(int[] a, String s) gives the descriptor
        // "f([ILjava/lang/String;)V".
        StringBuilder d = new StringBuilder(m.getName()).append('(');
        for (Class<?> p : m.getParameterTypes())
            d.append(descriptor(p));
        d.append(')').append(descriptor(m.getReturnType()));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // writeUTF puts a two-byte length before the modified UTF-8 text, and that prefix is
        // hashed too.
        out.writeUTF(d.toString());
        out.flush();
        byte[] sha = MessageDigest.getInstance("SHA").digest(bytes.toByteArray());
        long hash = 0;
        for (int i = 0; i < 8; i++)
            hash += ((long) (sha[i] & 0xFF)) << (i * 8);
        return hash;
    }

    private static String descriptor(Class<?> c) {
        if (c.isArray())
            return c.getName().replace('.', '/');
        if (!c.isPrimitive())
            return "L" + c.getName().replace('.', '/') + ";";
        if (c == void.class) return "V";
        if (c == boolean.class) return "Z";
        if (c == long.class) return "J";
        // byte, char, short, int, float and double take their uppercased first letter. boolean and
        // long are handled above because this rule would give them B and L.
        return String.valueOf(Character.toUpperCase(c.getName().charAt(0)));
    }

    private static Object defaultValue(Class<?> c) {
        // A new one-element primitive array holds that type's zero, and Array.get boxes it, for
        // example Integer 0 or Boolean.FALSE.
        return c.isPrimitive() && c != void.class ? Array.get(Array.newInstance(c, 1), 0) : null;
    }

    /** a remote reference that records the hash each call is sent with and answers the return type's default */
    static class Recorder implements RemoteRef {
        /**
         * The hash of the last call the stub sent through invoke.
         */
        long hash;

        public Object invoke(Remote obj, Method method, Object[] params, long opnum) {
            hash = opnum;
            // A stub that unboxes the answer for a primitive return type gets a zero, not null.
            return defaultValue(method.getReturnType());
        }

        @SuppressWarnings("deprecation")
        public RemoteCall newCall(RemoteObject obj, Operation[] op, int opnum, long hash) {
            // A stub calling through the RemoteCall path rather than invoke with a method hash
            // fails here.
            throw new UnsupportedOperationException();
        }

        @SuppressWarnings("deprecation")
        public void invoke(RemoteCall call) {
            throw new UnsupportedOperationException();
        }

        @SuppressWarnings("deprecation")
        public void done(RemoteCall call) {
        }

        public String getRefClass(ObjectOutput out) {
            return null;
        }

        public int remoteHashCode() {
            return 0;
        }

        public boolean remoteEquals(RemoteRef obj) {
            return obj == this;
        }

        public String remoteToString() {
            return "recorder";
        }

        public void writeExternal(ObjectOutput out) {
        }

        public void readExternal(ObjectInput in) {
        }
    }
}
