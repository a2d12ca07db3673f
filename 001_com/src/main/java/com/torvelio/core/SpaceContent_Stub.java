/*
 * Client-side proxy for a remote ISpaceContent. Each interface method forwards its arguments
 * through the inherited RemoteRef to the exported object and returns the remote result. The static
 * block looks up each reflected Method once, when the class loads, and every call reuses it.
 * Primitive arguments are boxed into the Object array before the call.
 */
package com.torvelio.core;

import com.torvelio.core.sadapter.SAException;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.List;

public final class SpaceContent_Stub extends RemoteStub implements ISpaceContent {

    private static final long serialVersionUID = 2;

    private static Method closeMethod;
    private static Method getMethod;
    private static Method initMethod;
    private static Method initNotifyTemplatesMethod;
    private static Method isPersistentMethod;

    public static Class iSpaceContentClass;
    public static Class stringClass;
    public static Class entryPacketClass;

    static {
        // Each lookup reuses the cached Class fields, so ISpaceContent is loaded only on first
        // use. If any method is missing, class initialization fails with NoSuchMethodError, and
        // the stub cannot be used at all.
        try {
            closeMethod = (iSpaceContentClass != null ? iSpaceContentClass : (iSpaceContentClass = loadClass("com.torvelio.core.ISpaceContent"))).getMethod("close", new Class<?>[]{});
            getMethod = (iSpaceContentClass != null ? iSpaceContentClass : (iSpaceContentClass = loadClass("com.torvelio.core.ISpaceContent"))).getMethod("get", new Class<?>[]{int.class});
            // The parameter types must match exactly and in this order: String, EntryPacket and
            // two primitive booleans.
            initMethod = (iSpaceContentClass != null ? iSpaceContentClass : (iSpaceContentClass = loadClass("com.torvelio.core.ISpaceContent"))).getMethod("init", new Class<?>[]{(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (entryPacketClass != null ? entryPacketClass : (entryPacketClass = loadClass("com.torvelio.core.EntryPacket"))), boolean.class, boolean.class});
            initNotifyTemplatesMethod = (iSpaceContentClass != null ? iSpaceContentClass : (iSpaceContentClass = loadClass("com.torvelio.core.ISpaceContent"))).getMethod("initNotifyTemplates", new Class<?>[]{boolean.class});
            isPersistentMethod = (iSpaceContentClass != null ? iSpaceContentClass : (iSpaceContentClass = loadClass("com.torvelio.core.ISpaceContent"))).getMethod("isPersistent", new Class<?>[]{});
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }


    public SpaceContent_Stub(RemoteRef ref) {
        super(ref);
    }


    /* loads a class by name */
    public static Class loadClass(String s) {
        // A ClassNotFoundException becomes NoClassDefFoundError, an Error, so it escapes the
        // static block's checked-exception handling.
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


    public void close() throws java.rmi.RemoteException, com.torvelio.core.sadapter.SAException, Exception {
        // A call with no arguments passes null. The long is the method hash that RemoteRef.invoke
        // uses to identify the call.
        ref.invoke(this, closeMethod, null, -4742752445160157748L);
    }

    public List get(int maxResults) throws java.rmi.RemoteException, com.torvelio.core.sadapter.SAException, Exception {

        // The int is boxed so it can travel in the argument array. The result is cast back to
        // List.
        return (java.util.List) ref.invoke(this, getMethod, new Object[]{new Integer(maxResults)}, 4996173810652836900L);

    }

    public void init(String target, com.torvelio.core.EntryPacket template, boolean replicated, boolean notifyTemplates) throws java.rmi.RemoteException, com.torvelio.core.sadapter.SAException, Exception {
        ref.invoke(this, initMethod, new Object[]{target, template, new Boolean(replicated), new Boolean(notifyTemplates)}, -8185797240640743781L);
    }

    public void initNotifyTemplates(boolean lbEnabled) throws java.rmi.RemoteException, com.torvelio.core.sadapter.SAException, Exception {
        ref.invoke(this, initNotifyTemplatesMethod, new Object[]{new Boolean(lbEnabled)}, -142771689436379471L);
    }

    public boolean isPersistent() throws java.rmi.RemoteException {
        // isPersistent declares only RemoteException. Runtime and remote exceptions are rethrown
        // unchanged, and any other checked exception is wrapped in UnexpectedException.
        try {
            return ((Boolean) ref.invoke(this, isPersistentMethod, null, 7760958154707969455L)).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


}
