/*
 * Client-side proxy for a remote RemoteEventListener. Each notify call is sent through the
 * RemoteRef given at construction. Runtime exceptions, RemoteException and UnknownEventException
 * come back unchanged, and any other checked exception is wrapped in UnexpectedException.
 */
package com.torvelio.core.client;

public final class NotifyDelegatorListener_Stub
  extends java.rmi.server.RemoteStub
  implements net.jini.core.event.RemoteEventListener
{
  private static final long serialVersionUID = 2L;

  private static java.lang.reflect.Method $method_notify_0;

  static java.lang.Class class$net$jini$core$event$RemoteEventListener;
  static java.lang.Class class$net$jini$core$event$RemoteEvent;

  static {
    try {
      // Resolves RemoteEventListener.notify(RemoteEvent) once at class load, caching each Class in
      // its static field through class$. A missing method turns into NoSuchMethodError, so the
      // stub class fails to initialize.
      $method_notify_0 = (class$net$jini$core$event$RemoteEventListener != null ? class$net$jini$core$event$RemoteEventListener : (class$net$jini$core$event$RemoteEventListener = class$("net.jini.core.event.RemoteEventListener"))).getMethod("notify", new java.lang.Class[] {(class$net$jini$core$event$RemoteEvent != null ? class$net$jini$core$event$RemoteEvent : (class$net$jini$core$event$RemoteEvent = class$("net.jini.core.event.RemoteEvent")))});
    } catch (java.lang.NoSuchMethodException e) {
      throw new java.lang.NoSuchMethodError("stub class initialization failed");
    }
  }

  // constructors
  public NotifyDelegatorListener_Stub(java.rmi.server.RemoteRef ref) {
    super(ref);
  }

   static java.lang.Class class$(java.lang.String className) {
    try {
      return java.lang.Class.forName(className);
    } catch (java.lang.ClassNotFoundException e) {
      throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
  }


  // methods from remote interfaces

  // implementation of notify(net.jini.core.event.RemoteEvent)
  public void notify(net.jini.core.event.RemoteEvent $param_RemoteEvent_1)
    throws java.rmi.RemoteException, net.jini.core.event.UnknownEventException
  {
    try {
      // The long argument is the method hash the remote side uses to select notify. The same value
      // appears in the other stubs' notify calls because the method signature is the same.
      ref.invoke(this, $method_notify_0, new java.lang.Object[] {$param_RemoteEvent_1}, 1042791172444620860L);
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (net.jini.core.event.UnknownEventException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
}
