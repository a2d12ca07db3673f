/*
 * Client-side proxy that turns each ServiceAdmin call into a remote invocation through the
 * RemoteRef inherited from RemoteStub. A static initializer resolves the reflective Method objects
 * for the join and destroy operations once, when the class loads. Each instance method passes
 * ref.invoke its Method, its arguments boxed in an Object array, and a fixed method hash. Results
 * come back as Object and are cast to the declared array type. RuntimeException and
 * RemoteException pass through unchanged, and any other checked exception is wrapped so that the
 * declared throws clause still holds.
 */
package com.torvelio.core.service;

import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * RMI stub forwarding the {@link ServiceAdmin} calls to the remote object.
 */
public final class ServiceAdminProxy_Stub
        extends RemoteStub
        implements ServiceAdmin {

    /**
     * The reference is kept by RemoteStub in its protected ref field, which every method below
     * uses to reach the remote object; instances carry no other state of their own.
     */
    public ServiceAdminProxy_Stub(RemoteRef ref) {
        super(ref);
    }

    public void addLookupAttributes(net.jini.core.entry.Entry[] attributes) throws java.rmi.RemoteException {
        try {
            // The long literal is the method hash that RemoteRef.invoke sends so the server side
            // can pick the matching method; each method here passes its own value, and it must
            // stay paired with the Method it accompanies.
            ref.invoke(this, addLookupAttributesMethod, new Object[]{attributes}, 495230068873959748L);
        } catch (RuntimeException e) {
            // Unchecked exceptions are rethrown before the generic Exception clause so they reach
            // the caller as they are, not wrapped.
            throw e;
        } catch (java.rmi.RemoteException e) {
            // RemoteException is itself a checked Exception, so this clause must come before the
            // catch of Exception or every remote failure would be wrapped a second time.
            throw e;
        } catch (Exception e) {
            // Anything left is a checked exception the interface does not declare;
            // UnexpectedException is a RemoteException, so the caller still sees only the declared
            // type, with the cause kept.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    public void addLookupGroups(String[] groups) throws java.rmi.RemoteException {
        try {
            ref.invoke(this, addLookupGroupsMethod, new Object[]{groups}, -8033838016655335476L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    public void addLookupLocators(net.jini.core.discovery.LookupLocator[] locators) throws java.rmi.RemoteException {
        try {
            ref.invoke(this, addLookupLocatorsMethod, new Object[]{locators}, 5285081001827630511L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so that a
     * missing class fails inside the static initializer without needing a catch clause there.
     */
    public static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public void destroy() throws java.rmi.RemoteException {
        try {
            // A method without parameters is invoked with null in place of an argument array.
            ref.invoke(this, destroyMethod, null, 6818594404755407126L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    public net.jini.core.entry.Entry[] getLookupAttributes() throws java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, getLookupAttributesMethod, null, -3066153955492126058L);
            // If the remote side returned something other than an Entry array, this cast throws
            // ClassCastException, which the RuntimeException clause rethrows unchanged.
            return ((net.jini.core.entry.Entry[]) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    public String[] getLookupGroups() throws java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, getLookupGroupsMethod, null, 251476207564230156L);
            return ((String[]) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    public net.jini.core.discovery.LookupLocator[] getLookupLocators() throws java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, getLookupLocatorsMethod, null, -34252160162550728L);
            return ((net.jini.core.discovery.LookupLocator[]) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    public void modifyLookupAttributes(net.jini.core.entry.Entry[] attrSetTemplates, net.jini.core.entry.Entry[] attrSets) throws java.rmi.RemoteException {
        try {
            // Templates come first and sets second, the same order as the two parameter types used
            // when this Method is looked up in the static block.
            ref.invoke(this, modifyLookupAttributesMethod, new Object[]{attrSetTemplates, attrSets}, 2468085044107373363L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    public void removeLookupGroups(String[] groups) throws java.rmi.RemoteException {
        try {
            ref.invoke(this, removeLookupGroupsMethod, new Object[]{groups}, 838483172169936249L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    public void removeLookupLocators(net.jini.core.discovery.LookupLocator[] locators) throws java.rmi.RemoteException {
        try {
            ref.invoke(this, removeLookupLocatorsMethod, new Object[]{locators}, -4444041175166262018L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    public void setLookupGroups(String[] groups) throws java.rmi.RemoteException {
        try {
            ref.invoke(this, setLookupGroupsMethod, new Object[]{groups}, 4773486190817653271L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    public void setLookupLocators(net.jini.core.discovery.LookupLocator[] locators) throws java.rmi.RemoteException {
        try {
            ref.invoke(this, setLookupLocatorsMethod, new Object[]{locators}, -435475758538673208L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Fixed so that the serialized form of the stub does not depend on the computed default for
     * this class.
     */
    private static final long serialVersionUID = 2L;

    /**
     * Set once in the static block and only read afterwards; each one identifies the interface
     * method passed to ref.invoke.
     */
    private static java.lang.reflect.Method addLookupAttributesMethod;

    private static java.lang.reflect.Method addLookupGroupsMethod;

    private static java.lang.reflect.Method addLookupLocatorsMethod;

    private static java.lang.reflect.Method destroyMethod;

    private static java.lang.reflect.Method getLookupAttributesMethod;

    private static java.lang.reflect.Method getLookupGroupsMethod;

    private static java.lang.reflect.Method getLookupLocatorsMethod;

    private static java.lang.reflect.Method modifyLookupAttributesMethod;

    private static java.lang.reflect.Method removeLookupGroupsMethod;

    private static java.lang.reflect.Method removeLookupLocatorsMethod;

    private static java.lang.reflect.Method setLookupGroupsMethod;

    private static java.lang.reflect.Method setLookupLocatorsMethod;

    // lazily resolved classes used to look up the remote methods
    public static Class joinAdminClass;
    public static Class entryArrayClass;
    public static Class stringArrayClass;
    public static Class lookupLocatorArrayClass;
    /**
     * Unlike the other cached classes, this names the interface that declares destroy, not the one
     * holding the lookup operations.
     */
    public static Class destroyAdminClass;

    static {
        // If any lookup throws, the class fails to initialize, so no instance can ever run with a
        // null Method field.
        try {
            // Each expression reuses a cached Class when it is already set and otherwise loads it
            // and stores it; here joinAdminClass and entryArrayClass are null on entry and get
            // loaded, so later lines find them already set.
            addLookupAttributesMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = classForName("net.jini.admin.JoinAdmin"))).getMethod("addLookupAttributes", new Class[]{entryArrayClass != null ? entryArrayClass : (entryArrayClass = classForName("[Lnet.jini.core.entry.Entry;"))});
            addLookupGroupsMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = classForName("net.jini.admin.JoinAdmin"))).getMethod("addLookupGroups", new Class[]{stringArrayClass != null ? stringArrayClass : (stringArrayClass = classForName("[Ljava.lang.String;"))});
            addLookupLocatorsMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = classForName("net.jini.admin.JoinAdmin"))).getMethod("addLookupLocators", new Class[]{lookupLocatorArrayClass != null ? lookupLocatorArrayClass : (lookupLocatorArrayClass = classForName("[Lnet.jini.core.discovery.LookupLocator;"))});
            // An empty Class array selects the no-argument overload of destroy.
            destroyMethod = (destroyAdminClass != null ? destroyAdminClass : (destroyAdminClass = classForName("com.sun.jini.admin.DestroyAdmin"))).getMethod("destroy", new Class[]{});
            getLookupAttributesMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = classForName("net.jini.admin.JoinAdmin"))).getMethod("getLookupAttributes", new Class[]{});
            getLookupGroupsMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = classForName("net.jini.admin.JoinAdmin"))).getMethod("getLookupGroups", new Class[]{});
            getLookupLocatorsMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = classForName("net.jini.admin.JoinAdmin"))).getMethod("getLookupLocators", new Class[]{});
            // Both parameter types are the Entry array class; by the second occurrence
            // entryArrayClass is already set, so it is not loaded again.
            modifyLookupAttributesMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = classForName("net.jini.admin.JoinAdmin"))).getMethod("modifyLookupAttributes", new Class[]{entryArrayClass != null ? entryArrayClass : (entryArrayClass = classForName("[Lnet.jini.core.entry.Entry;")), entryArrayClass != null ? entryArrayClass : (entryArrayClass = classForName("[Lnet.jini.core.entry.Entry;"))});
            removeLookupGroupsMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = classForName("net.jini.admin.JoinAdmin"))).getMethod("removeLookupGroups", new Class[]{stringArrayClass != null ? stringArrayClass : (stringArrayClass = classForName("[Ljava.lang.String;"))});
            removeLookupLocatorsMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = classForName("net.jini.admin.JoinAdmin"))).getMethod("removeLookupLocators", new Class[]{lookupLocatorArrayClass != null ? lookupLocatorArrayClass : (lookupLocatorArrayClass = classForName("[Lnet.jini.core.discovery.LookupLocator;"))});
            setLookupGroupsMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = classForName("net.jini.admin.JoinAdmin"))).getMethod("setLookupGroups", new Class[]{stringArrayClass != null ? stringArrayClass : (stringArrayClass = classForName("[Ljava.lang.String;"))});
            setLookupLocatorsMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = classForName("net.jini.admin.JoinAdmin"))).getMethod("setLookupLocators", new Class[]{lookupLocatorArrayClass != null ? lookupLocatorArrayClass : (lookupLocatorArrayClass = classForName("[Lnet.jini.core.discovery.LookupLocator;"))});
        } catch (NoSuchMethodException e) {
            // NoSuchMethodError is an Error, so it leaves the static initializer as it is rather
            // than inside ExceptionInInitializerError, and any later attempt to use the class then
            // fails with NoClassDefFoundError.
            throw new NoSuchMethodError(
                    "stub class initialization failed");
        }
    }
}
