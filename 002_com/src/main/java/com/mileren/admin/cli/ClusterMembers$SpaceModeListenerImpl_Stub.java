/*
 * Client-side RMI stub for ClusterMembers' inner space-mode listener: each ISpaceModeListener call
 * is forwarded to the remote object through the RemoteRef given to the constructor. The two
 * interface Method objects are resolved once in the static block, and each invoke sends one of
 * them together with the argument and a per-method long identifier. RemoteException and runtime
 * exceptions pass through unchanged, while any other checked exception is wrapped, because the
 * interface methods declare only RemoteException.
 */
package com.mileren.admin.cli;

import com.mileren.cluster.activeelection.ISpaceModeListener;
import com.mileren.cluster.activeelection.SpaceMode;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class ClusterMembers$SpaceModeListenerImpl_Stub
        extends RemoteStub
        implements ISpaceModeListener {
    /**
     * The stub itself travels in serialized form, so this value must be the same on both ends.
     */
    private static final long serialVersionUID = 2;

    private static Method $method_afterSpaceModeChange_0;
    private static Method $method_beforeSpaceModeChange_1;

    static {
        try {
            $method_afterSpaceModeChange_0 = ISpaceModeListener.class.getMethod("afterSpaceModeChange", new Class[]{SpaceMode.class});
            $method_beforeSpaceModeChange_1 = ISpaceModeListener.class.getMethod("beforeSpaceModeChange", new Class[]{SpaceMode.class});
        } catch (NoSuchMethodException e) {
            // If an interface method is missing, class initialization fails with an Error, so no
            // stub instance can exist without both Method objects.
            throw new NoSuchMethodError(
                    "stub class initialization failed");
        }
    }

    // constructors
    public ClusterMembers$SpaceModeListenerImpl_Stub(RemoteRef ref) {
        super(ref);
    }

    // methods from remote interfaces

    // implementation of afterSpaceModeChange(SpaceMode)
    public void afterSpaceModeChange(SpaceMode $param_SpaceMode_1)
            throws RemoteException {
        try {
            // The long argument identifies this method to the remote side and must match what the
            // server expects for afterSpaceModeChange.
            ref.invoke(this, $method_afterSpaceModeChange_0, new Object[]{$param_SpaceMode_1}, -7596862598841272805L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            // UnexpectedException is itself a RemoteException, so callers still handle only the
            // declared type.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of beforeSpaceModeChange(SpaceMode)
    public void beforeSpaceModeChange(SpaceMode $param_SpaceMode_1)
            throws RemoteException {
        try {
            // Uses the same forwarding as afterSpaceModeChange, with this method's own Method
            // object and identifier.
            ref.invoke(this, $method_beforeSpaceModeChange_1, new Object[]{$param_SpaceMode_1}, 892195336262642846L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
