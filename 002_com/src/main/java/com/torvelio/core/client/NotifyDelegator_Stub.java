/*
 * Client-side proxy for a remote RemoteEventListener that sends each notify call through its
 * RemoteRef. It rethrows runtime exceptions, RemoteException and UnknownEventException unchanged
 * and wraps other checked exceptions in UnexpectedException.
 */
package com.torvelio.core.client;

public final class NotifyDelegator_Stub
  extends java.rmi.server.RemoteStub
  implements net.jini.core.event.RemoteEventListener
{
  private static final long serialVersionUID = 2L;

  private static java.lang.reflect.Method $method_notify_0;

  static {
    try {
      // Class literals are used directly, so no class$ helper or cached Class fields are needed.
      // The Method is resolved once when the class initializes.
      $method_notify_0 = net.jini.core.event.RemoteEventListener.class.getMethod("notify", new java.lang.Class[] {net.jini.core.event.RemoteEvent.class});
    } catch (java.lang.NoSuchMethodException e) {
      throw new java.lang.NoSuchMethodError("stub class initialization failed");
    }
  }

  // constructors
  public NotifyDelegator_Stub(java.rmi.server.RemoteRef ref) {
    super(ref);
  }

  // methods from remote interfaces

  // implementation of notify(net.jini.core.event.RemoteEvent)
  public void notify(net.jini.core.event.RemoteEvent $param_RemoteEvent_1)
    throws java.rmi.RemoteException, net.jini.core.event.UnknownEventException
  {
    try {
      // The long argument is the method hash that identifies notify to the remote side.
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
