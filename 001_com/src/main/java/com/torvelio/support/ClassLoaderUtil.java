/*
 * Loads classes by name, first through the current thread's context class loader and then through
 * Class.forName, with a further fallback to RMIClassLoader for a given codebase and extra loader.
 * Both reading and setting the context class loader can go through AccessController.doPrivileged.
 * At FINEST the log records each load with a debugging stack trace; at FINE only, it records the
 * loader's parent chain instead.
 */
package com.torvelio.support;

import com.torvelio.kernel.JSpaceUtilities;

import java.net.MalformedURLException;
import java.rmi.server.RMIClassLoader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ClassLoaderUtil {
    private final static Logger logger = Logger.getLogger("com.mileren.kernel");

    /**
     * The context class loader is tried first. If it cannot find the class, Class.forName is used,
     * which resolves through the loader that defined this class.
     */
    public static Class loadClass(String className) throws ClassNotFoundException {
        final Thread st = Thread.currentThread();
        final ClassLoader loader = ClassLoaderUtil.getContextClassLoader();

        try {
            Class clazz = loader.loadClass(className);
            // The FINEST and FINE branches are exclusive: FINEST logs a stack trace, while FINE
            // alone logs the loader hierarchy.
            if (logger.isLoggable(Level.FINEST))
                logger.log(Level.FINEST, "Load class: [" + className + "]"
                        + " Thread: [" + st.getName() + "]"
                        + " using ClassLoader: [" + loader + "]\n" + JSpaceUtilities.getStackTrace(new Exception("Debugging stack trace: ")));
            else if (logger.isLoggable(Level.FINE)) {
                StringBuffer buff = new StringBuffer("ClassLoader Hierarchy: ");
                ClassLoader cl = loader;
                // Walks up the parent chain until getParent returns null, producing a string such
                // as "ClassLoader Hierarchy: class X <-- class Y <-- ".
                while (cl != null) {
                    buff.append(cl.getClass().toString()).append(" <-- ");
                    cl = cl.getParent();
                }
                logger.log(Level.FINE, "Load class: [" + className + "]"
                        + " Thread: [" + st.getName() + "]"
                        + " using ClassLoader: [" + loader + "] \n"
                        + " [ " + buff.toString() + " ] \n");
            }
            return clazz;
        }
        catch (ClassNotFoundException cnfe) {
            if (logger.isLoggable(Level.FINEST))
                logger.log(Level.FINEST, "Thread: [" + st.getName() + "]"
                        + " failed to load class [" + className + "]"
                        + " by Thread ContextClassLoader: [" + loader + "]."
                        + " Attempting to load by Class.forName()", cnfe);
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException cnfe2) {
                // When both attempts fail, the context loader's exception is rethrown, not the one
                // from Class.forName.
                throw cnfe;
            }
        }
    }

    /**
     * RMIClassLoader is consulted only when loadClass has failed both ways, so a class visible
     * locally is never fetched from the codebase. A malformed codebase surfaces as
     * MalformedURLException from RMIClassLoader.
     */
    public static Class loadClassWithCodebase(String codebase, String className, ClassLoader additionalLoader) throws ClassNotFoundException, MalformedURLException {
        try {
            return loadClass(className);
        } catch (ClassNotFoundException cnfe) {
            try {
                Class clazz = RMIClassLoader.loadClass(codebase, className, additionalLoader);
                if (logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "Load class: [" + className + "]"
                            + " Thread: [" + Thread.currentThread().getName() + "]"
                            + " using RMIClassLoader passing codebase: [" + codebase + "]"
                            + " and additional ClassLoader: [" + additionalLoader + "] \n");
                return clazz;
            } catch (ClassNotFoundException cnfe2) {
                if (logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "Thread: [" + Thread.currentThread().getName() + "]"
                            + " failed to load class [" + className + "]"
                            + " using RMIClassLoader with codebase: [" + codebase + "]"
                            + " and additional ClassLoader: [" + additionalLoader + "] \n", cnfe2);
                // The exception rethrown here is the RMIClassLoader failure, so the earlier local
                // failure is lost.
                throw cnfe2;
            }
        }
    }

    /**
     * Reads the loader inside doPrivileged, so the read runs with this class's permissions rather
     * than the caller's.
     */
    public static ClassLoader getContextClassLoader() {
        final Thread t = Thread.currentThread();
        return (ClassLoader)
                AccessController.doPrivileged(new PrivilegedAction() {
                    public Object run() {
                        return t.getContextClassLoader();
                    }
                });
    }

    /**
     * Sets the context class loader of the current thread; when privileged is true the change
     * runs privileged, so it works for callers without setContextClassLoader permission under a
     * security manager.
     */
    public static void setContextClassLoader(final ClassLoader loader, boolean privileged) {
        final Thread t = Thread.currentThread();
        if (!privileged) {
            t.setContextClassLoader(loader);
            return;
        }
        AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                t.setContextClassLoader(loader);
                return null;
            }
        });
    }
}
