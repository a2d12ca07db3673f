/*
 * Client-side proxy for a remote BatchRemoteEventListener that forwards notify and notifyBatch
 * through the RemoteRef given at construction. The static initializer looks up the two
 * java.lang.reflect.Method handles once. To do so it loads each interface and parameter class by
 * name through loadClass and caches the Class objects in static fields. Runtime exceptions and the
 * exceptions the method declares are rethrown unchanged. Any other checked exception is wrapped in
 * java.rmi.UnexpectedException.
 */
package com.torvelio.worker.multicast;

import com.mileren.events.batching.BatchRemoteEventListener;

import java.rmi.server.RemoteStub;

public final class EventQueueListener_Stub


    extends RemoteStub


    implements BatchRemoteEventListener

{

  private static final long serialVersionUID = 2L;


    private static java.lang.reflect.Method $method_notify_0;
    private static java.lang.reflect.Method $method_notifyBatch_1;
    static java.lang.Class remoteEventListenerClass;
    static java.lang.Class remoteEventClass;
    static java.lang.Class batchRemoteEventListenerClass;
    static java.lang.Class batchRemoteEventClass;


    static{


            try
            {
                // Each Class field is loaded only while still null, so a class cached by the first
                // lookup is reused by the second. A missing method surfaces as NoSuchMethodError
                // when the class initializes.
                $method_notify_0 = (remoteEventListenerClass != null ? remoteEventListenerClass : (remoteEventListenerClass = loadClass("net.jini.core.event.RemoteEventListener"))).getMethod("notify", new java.lang.Class[] { remoteEventClass != null ? remoteEventClass : (remoteEventClass = loadClass("net.jini.core.event.RemoteEvent")) });
                $method_notifyBatch_1 = (batchRemoteEventListenerClass != null ? batchRemoteEventListenerClass : (batchRemoteEventListenerClass = loadClass("com.mileren.events.batching.BatchRemoteEventListener"))).getMethod("notifyBatch", new java.lang.Class[] { batchRemoteEventClass != null ? batchRemoteEventClass : (batchRemoteEventClass = loadClass("com.mileren.events.batching.BatchRemoteEvent")) });
            }
            catch (java.lang.NoSuchMethodException e)
            {
                throw new java.lang.NoSuchMethodError("stub class initialization failed");
            }

    }


    // constructors
    public EventQueueListener_Stub(java.rmi.server.RemoteRef ref){
        super(ref);
    }


    /**
     * Converts a missing class into NoClassDefFoundError, an Error, so the static initializer
     * needs no catch for it.
     */
    static java.lang.Class loadClass(java.lang.String s){
        try{
            return java.lang.Class.forName(s);
        }
        catch(java.lang.ClassNotFoundException _$x){
            throw new java.lang.NoClassDefFoundError(_$x.getMessage());
        }
    }
    // methods
    public void notify(net.jini.core.event.RemoteEvent $param_RemoteEvent_1)
            throws java.rmi.RemoteException, net.jini.core.event.UnknownEventException
    {
        try {
            // The long argument is the method hash that RemoteRef.invoke sends so the remote side
            // can identify notify.
            ref.invoke(this, $method_notify_0, new java.lang.Object[]{$param_RemoteEvent_1}, 1042791172444620860L);
        }
        catch(java.lang.RuntimeException _$x){ throw _$x;}
        catch(java.rmi.RemoteException _$x){ throw _$x;}
        catch(net.jini.core.event.UnknownEventException _$x){ throw _$x;}
        catch(java.lang.Exception _$x){
            throw new java.rmi.UnexpectedException("undeclared checked exception", _$x);
        }

    }
    public void notifyBatch(com.mileren.events.batching.BatchRemoteEvent $param_BatchRemoteEvent_1)
            throws java.rmi.RemoteException, net.jini.core.event.UnknownEventException
    {
        try {
            // Same pattern as notify, with the hash that identifies notifyBatch.
            ref.invoke(this, $method_notifyBatch_1, new java.lang.Object[]{$param_BatchRemoteEvent_1}, -7407430039962174231L);
        }
        catch(java.lang.RuntimeException _$x){ throw _$x;}
        catch(java.rmi.RemoteException _$x){ throw _$x;}
        catch(net.jini.core.event.UnknownEventException _$x){ throw _$x;}
        catch(java.lang.Exception _$x){
            throw new java.rmi.UnexpectedException("undeclared checked exception", _$x);
        }

    }

}
