/*
 * Forwards RemoteEventListener.notify calls to a remote listener through the RemoteRef given to
 * the constructor. Class initialization resolves the notify Method once, and each notify call
 * passes that Method, the event and a fixed operation number to RemoteRef.invoke, rethrowing
 * declared exceptions unchanged.
 */
package com.torvelio.jms;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;

public final class GSMessageConsumerImpl$OnMessageEventListener_Stub extends RemoteStub implements RemoteEventListener
{
  private static final long serialVersionUID = 2L;
  /**
   * Set once by the static initializer, and notify relies on it being non-null.
   */
  private static Method $method_notify_0;
  public static Class class$net$jini$core$event$RemoteEventListener;
  public static Class class$net$jini$core$event$RemoteEvent;

  public GSMessageConsumerImpl$OnMessageEventListener_Stub(RemoteRef ref)
  {
    super(ref);
  }
  /**
   * Turns a missing class into NoClassDefFoundError, an unchecked error that the static
   * initializer can let propagate.
   */
  public static Class classForName(String name) { try {
      return Class.forName(name); } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  public void notify(RemoteEvent event) throws RemoteException, UnknownEventException {
    try {
      this.ref.invoke(this, $method_notify_0, new Object[] { event }, 1042791172444620860L); } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (UnknownEventException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  static {
    try {
      $method_notify_0 = ((class$net$jini$core$event$RemoteEventListener == null) ? (class$net$jini$core$event$RemoteEventListener = classForName("net.jini.core.event.RemoteEventListener")) : class$net$jini$core$event$RemoteEventListener).getMethod("notify", new Class[] { (class$net$jini$core$event$RemoteEvent == null) ? (class$net$jini$core$event$RemoteEvent = classForName("net.jini.core.event.RemoteEvent")) : class$net$jini$core$event$RemoteEvent });
    } catch (NoSuchMethodException e) {
      // A missing notify method makes class initialization fail, so the stub can never be used.
      throw new NoSuchMethodError("stub class initialization failed");
    }
  }
}
