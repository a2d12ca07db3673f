/*
 * Client-side remote proxy for the space-mode listener: each listener call is forwarded through
 * the RemoteRef held by RemoteStub, together with a reflected Method and a fixed method hash. The
 * static block resolves both Method objects once when the class loads, caching the Class objects
 * in package fields through classForName. Runtime and remote exceptions from a call pass straight
 * through, and any other checked exception is wrapped in UnexpectedException.
 */
package com.mileren.admin.cli;

import com.mileren.cluster.activeelection.ISpaceModeListener;
import com.mileren.cluster.activeelection.SpaceMode;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * <b>Purpose:</b> To check if space is primary in list operation.
 */
public final class ListSpaces$SpaceModeListenerImpl_Stub extends RemoteStub
        implements ISpaceModeListener {
    /**
     * Fixed serial version, so a serialized stub only deserializes against a class with this same
     * value.
     */
    private static final long serialVersionUID = 2L;

    /**
     * Resolved once in the static block and passed to ref.invoke so the remote side knows which
     * method to run.
     */
    private static Method $method_afterSpaceModeChange_0;

    private static Method $method_beforeSpaceModeChange_1;

    /**
     * Class caches filled on first use by the ternaries in the static block, so each class is
     * loaded at most once.
     */
    static Class iSpaceModeListenerClass;

    static Class spaceModeClass;

    static {
        try {
		    // On first run both caches are null, so classForName loads and stores each class, and
		    // the next statement reuses them.
		    $method_afterSpaceModeChange_0 = (iSpaceModeListenerClass != null ? iSpaceModeListenerClass : (iSpaceModeListenerClass = classForName("com.mileren.cluster.activeelection.ISpaceModeListener"))).getMethod("afterSpaceModeChange", new Class[]{spaceModeClass != null ? spaceModeClass : (spaceModeClass = classForName("com.mileren.cluster.activeelection.SpaceMode"))});
            $method_beforeSpaceModeChange_1 = (iSpaceModeListenerClass != null ? iSpaceModeListenerClass : (iSpaceModeListenerClass = classForName("com.mileren.cluster.activeelection.ISpaceModeListener"))).getMethod("beforeSpaceModeChange", new Class[]{spaceModeClass != null ? spaceModeClass : (spaceModeClass = classForName("com.mileren.cluster.activeelection.SpaceMode"))});
        } catch (NoSuchMethodException e) {
            // Turns a missing interface method into a linkage error while the class loads, so no
            // stub of this class can ever be created.
            throw new NoSuchMethodError("stub class initialization failed");
        }

    }

    public ListSpaces$SpaceModeListenerImpl_Stub(RemoteRef ref) {
        super(ref);
    }

    public void afterSpaceModeChange(SpaceMode $param_mode_1)
            throws RemoteException {
        try {
            // The long argument is the method hash that RemoteRef.invoke sends along to identify
            // the remote method.
            ref.invoke(this, $method_afterSpaceModeChange_0,
                    new Object[]{$param_mode_1}, -7596862598841272805L);
            return;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            // Only RemoteException is declared by the interface, so any other checked exception
            // has to be wrapped.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void beforeSpaceModeChange(SpaceMode $param_mode_2)
            throws RemoteException {
        try {
            ref.invoke(this, $method_beforeSpaceModeChange_1,
                    new Object[]{$param_mode_2}, 892195336262642846L);
            return;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Rethrows as an Error so it can sit inside static initializer expressions without a checked
     * handler.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
