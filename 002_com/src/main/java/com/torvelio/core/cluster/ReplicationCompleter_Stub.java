/*
 * Client-side RMI proxy for the heartbeat handler that the replication completer exports, so a
 * target space can call fireHeartBeatStatus and retrieveFullSyncEvent on it. Each call is
 * forwarded through the inherited RemoteRef to the exported object. The static block resolves both
 * interface Method objects once, at class load. Each method boxes its arguments, invokes, and
 * rethrows runtime and remote exceptions unchanged.
 */
package com.torvelio.core.cluster;

public final class ReplicationCompleter_Stub
        extends java.rmi.server.RemoteStub
        implements com.torvelio.core.cluster.sync_replication.IHeartBeatHandler {
    private static final long serialVersionUID = 2;

    private static java.lang.reflect.Method $method_fireHeartBeatStatus_0;

    private static java.lang.reflect.Method $method_retrieveFullSyncEvent_1;

    /**
     * Class objects cached by the static block; the null checks let the second lookup reuse the
     * Class loaded by the first.
     */
    static java.lang.Class classIHeartBeatHandler;
    static java.lang.Class classSyncPacket;

    static {
        try {
            $method_fireHeartBeatStatus_0 = (classIHeartBeatHandler != null ? classIHeartBeatHandler : (classIHeartBeatHandler = classForName("com.torvelio.core.cluster.sync_replication.IHeartBeatHandler"))).getMethod("fireHeartBeatStatus", new java.lang.Class[]{
                    long.class, long.class, long.class, long.class});
            $method_retrieveFullSyncEvent_1 = (classIHeartBeatHandler != null ? classIHeartBeatHandler : (classIHeartBeatHandler = classForName("com.torvelio.core.cluster.sync_replication.IHeartBeatHandler"))).getMethod("retrieveFullSyncEvent", new java.lang.Class[]{(classSyncPacket != null ? classSyncPacket : (classSyncPacket = classForName("com.torvelio.core.cluster.SyncPacket")))});
        } catch (java.lang.NoSuchMethodException e) {
            // A missing interface method fails class initialization, so the stub can't be used at
            // all rather than failing on each call.
            throw new java.lang.NoSuchMethodError(
                    "stub class initialization failed");
        }
    }

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError so the static block only has to
     * catch NoSuchMethodException.
     */
    static java.lang.Class classForName(String s) {
        try {
            return java.lang.Class.forName(s);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }


    public ReplicationCompleter_Stub(java.rmi.server.RemoteRef ref) {
        super(ref);
    }


    public void fireHeartBeatStatus(long $param_long_1, long $param_long_2, long $param_long_3, long $param_long_4)
            throws java.rmi.RemoteException {
        try {
            // The long passed last is the method hash that RemoteRef.invoke takes to select the
            // remote method.
            ref.invoke(this,
                    $method_fireHeartBeatStatus_0,
                    new java.lang.Object[]{
                            new java.lang.Long($param_long_1),
                            new java.lang.Long($param_long_2),
                            new java.lang.Long($param_long_3),
                            new java.lang.Long($param_long_4)},
                    -6839330357040748802L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            // A checked exception other than RemoteException falls outside the declared throws
            // clause, so it is wrapped in UnexpectedException.
            throw new java.rmi.UnexpectedException(
                    "undeclared checked exception",
                    e);
        }
    }

    public java.lang.Object retrieveFullSyncEvent(com.torvelio.core.cluster.SyncPacket $param_SyncPacket_1)
            throws java.rmi.RemoteException {
        try {
            Object $result =
                    ref.invoke(this,
                            $method_retrieveFullSyncEvent_1,
                            new java.lang.Object[]{
                                    $param_SyncPacket_1},
                            3702391639175283182L);
            // Returns the remote result as received, without converting it.
            return (java.lang.Object) $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                    "undeclared checked exception",
                    e);
        }
    }

}
