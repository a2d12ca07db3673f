/*
 * Client-side proxy that forwards IHeartBeatHandler calls to a remote object through a RemoteRef.
 * The static block resolves each Method once by reflection. Each call passes its arguments to
 * ref.invoke and rethrows runtime and remote exceptions unchanged. Any other checked exception is
 * wrapped in UnexpectedException, because the interface methods declare only RemoteException.
 */
package com.torvelio.core.cluster;

import com.torvelio.core.cluster.sync_replication.IHeartBeatHandler;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class ReplicationCompleter_Stub extends RemoteStub implements IHeartBeatHandler {
    private static final long serialVersionUID = 2;

    /**
     * Class caches filled lazily by class$ the first time the static block needs them.
     */
    public static Class class$com$torvelio$core$cluster$sync_replication$IHeartBeatHandler;
    public static Class class$java$lang$Object;

    public ReplicationCompleter_Stub(RemoteRef ref) {
        super(ref);
    }

    public void fireHeartBeatStatus(long $param_long_1, long $param_long_2, long $param_long_3)
            throws RemoteException {
        try {
            // Primitive longs are boxed because invoke takes its arguments as an Object array.
            ref.invoke(this, $method_fireHeartBeatStatus_0, new Object[]{new Long($param_long_1), new Long($param_long_2), new Long($param_long_3)}, -8333155816015571414L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            // Checked exceptions not declared by the method are wrapped so that callers only see
            // RemoteException or runtime exceptions.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public Object retrieveFullSyncEvent(Object $param_Object_1)
            throws RemoteException {
        try {
            Object $result = ref.invoke(this, $method_retrieveFullSyncEvent_1, new Object[]{$param_Object_1}, 106286546398764152L);
            // The remote result is returned as a plain Object, without a cast.
            return ($result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // method: fireHeartBeatStatus($long,$long,$long)
    // - sends remote method call to the remote object

    private static Method $method_fireHeartBeatStatus_0;

    // method: retrieveFullSyncEvent($Object)
    // - sends remote method call to the remote object

    private static Method $method_retrieveFullSyncEvent_1;

    // initialize all method field variables with Method objects
    static {
        // If either method is missing from the interface, class initialization fails with
        // NoSuchMethodError, so the stub cannot be loaded.
        try {
            $method_fireHeartBeatStatus_0 =
                    (class$com$torvelio$core$cluster$sync_replication$IHeartBeatHandler != null ? class$com$torvelio$core$cluster$sync_replication$IHeartBeatHandler : (class$com$torvelio$core$cluster$sync_replication$IHeartBeatHandler = class$("com.torvelio.core.cluster.sync_replication.IHeartBeatHandler"))).getMethod("fireHeartBeatStatus", new Class[]{long.class, long.class, long.class});
            $method_retrieveFullSyncEvent_1 =
                    (class$com$torvelio$core$cluster$sync_replication$IHeartBeatHandler != null ? class$com$torvelio$core$cluster$sync_replication$IHeartBeatHandler : (class$com$torvelio$core$cluster$sync_replication$IHeartBeatHandler = class$("com.torvelio.core.cluster.sync_replication.IHeartBeatHandler"))).getMethod("retrieveFullSyncEvent", new Class[]{class$java$lang$Object != null ? class$java$lang$Object : (class$java$lang$Object = class$("java.lang.Object"))});
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(
                    "stub class initialization failed");
        }
    }

    // access the associated class object
    public static Class class$(String $className) {
        try {
            // Loads the class by name; a ClassNotFoundException is turned into
            // NoClassDefFoundError so it can escape the static initializer.
            return (Class.forName($className));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
