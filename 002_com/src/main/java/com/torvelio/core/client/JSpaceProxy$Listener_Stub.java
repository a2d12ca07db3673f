/*
 * Client-side RMI stub for the proxy listener interface. Each call packs its arguments into an
 * Object array and sends them through the inherited RemoteRef, naming the target by a Method
 * resolved once in the static initializer. The returned Object is cast to the declared return
 * type. Runtime and remote exceptions pass through unchanged, and any other checked exception is
 * wrapped in UnexpectedException.
 */
package com.torvelio.core.client;

import com.torvelio.core.EntryPacket;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

final public class JSpaceProxy$Listener_Stub extends RemoteStub implements IJSpaceProxyListener {
   private static final long serialVersionUID = 2;

   private static Method answerArrivedMethod, isProxyAliveMethod;
   /**
    * Caches filled lazily by the static block. Each is loaded only while still null, so the shared
    * interface class is looked up once for both methods.
    */
   static Class iJSpaceProxyListenerClass, entryPacketClass, exceptionClass;



   static {
      try {
         // Resolved by exact signature (EntryPacket, int, Exception). If the interface lacks it,
         // class initialization fails with NoSuchMethodError.
         answerArrivedMethod = (iJSpaceProxyListenerClass != null ?
             iJSpaceProxyListenerClass :
             (iJSpaceProxyListenerClass = loadClass("com.torvelio.core.client.IJSpaceProxyListener"))).getMethod("answerArrived",
     new Class[] { entryPacketClass != null ?
     entryPacketClass :
     (entryPacketClass = loadClass("com.torvelio.core.EntryPacket")), int.class, exceptionClass != null ?
         exceptionClass :
         (exceptionClass = loadClass("java.lang.Exception")) });
         isProxyAliveMethod = (iJSpaceProxyListenerClass != null ?
             iJSpaceProxyListenerClass :
             (iJSpaceProxyListenerClass = loadClass("com.torvelio.core.client.IJSpaceProxyListener"))).getMethod("isProxyAlive",
     new Class[] { int.class });

      } catch (NoSuchMethodException e) {
         throw new NoSuchMethodError(
         "stub class initialization failed");
      }
   }


   public JSpaceProxy$Listener_Stub(RemoteRef ref) {
      super(ref);
   }


   public boolean[] answerArrived(EntryPacket packet, int answerID, Exception exception) throws RemoteException {
      try {
         // The long is the method hash RemoteRef.invoke uses to select the method on the server.
         // answerID is boxed because the arguments travel as Objects.
         Object result = ref.invoke(this, answerArrivedMethod, new java.lang.Object[] { packet, new Integer(answerID), exception }, -4832961467034949373L);
         return ((boolean[]) result);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Turns ClassNotFoundException into NoClassDefFoundError, so a missing class aborts static
    * initialization.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(
         e.getMessage());
      }
   }

   public boolean isProxyAlive(int answerID) throws RemoteException {
      try {
         Object result = ref.invoke(this, isProxyAliveMethod, new java.lang.Object[] { new Integer(answerID) }, -3709032941356597337L);
         return ((Boolean) result).booleanValue();
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }
}
