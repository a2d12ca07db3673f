/*
 * Client-side proxy for IJSpaceProxyListener that forwards each call through a RemoteRef. The
 * static initializer resolves the two interface Method objects once, filling the cached Class
 * fields through classForName as it goes. Each call packs its arguments into an Object array
 * (boxing ints), passes it to ref.invoke and casts the result. RuntimeException and
 * RemoteException pass through unchanged, and any other checked exception is wrapped in
 * UnexpectedException.
 */
package com.torvelio.core.client;

import com.torvelio.core.EntryPacket;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class JSpaceProxy$Listener_Stub extends RemoteStub implements IJSpaceProxyListener
{
    /** indicate compatibility with the original version */
    private static final long serialVersionUID = 2L;
    
    /** the Method object for 
        com.torvelio.core.client.IJSpaceProxyListener.answerArrived(com.torvelio.core.EntryPacket, int, java.lang.Exception)
       */
    private static Method $method_answerArrived_0;

    /** the Method object for 
        com.torvelio.core.client.IJSpaceProxyListener.isProxyAlive(int)
       */
    private static Method $method_isProxyAlive_1;

    /** Class object for com.torvelio.core.client.IJSpaceProxyListener */
    public static Class listenerClass;
    /** Class object for com.torvelio.core.EntryPacket */
    public static Class entryPacketClass;
    /** Class object for java.lang.Exception */
    public static Class exceptionClass;

    static {
	try {
	    // The conditional expressions fill each Class field on first use, so the lookup on the
	    // next line reuses the listenerClass already set here. If the interface has no method with
	    // exactly this signature, getMethod throws NoSuchMethodException, which is caught below.
	    $method_answerArrived_0 = (listenerClass != null ? listenerClass : (listenerClass = classForName("com.torvelio.core.client.IJSpaceProxyListener"))).getMethod("answerArrived", new Class[] {(entryPacketClass != null ? entryPacketClass : (entryPacketClass = classForName("com.torvelio.core.EntryPacket"))), Integer.TYPE, (exceptionClass != null ? exceptionClass : (exceptionClass = classForName("java.lang.Exception")))});
	    $method_isProxyAlive_1 = (listenerClass != null ? listenerClass : (listenerClass = classForName("com.torvelio.core.client.IJSpaceProxyListener"))).getMethod("isProxyAlive", new Class[] {Integer.TYPE});
	} catch (NoSuchMethodException e) {
	    // Converting the failure to an Error makes class initialization fail, so the stub cannot
	    // be used while holding a null Method.
	    throw new NoSuchMethodError("stub class initialization failed");
	}
    }
    
    // constructors
    public JSpaceProxy$Listener_Stub(RemoteRef ref) {
	super(ref);
    }

    // methods from remote interfaces
    
    //implementation of answerArrived(com.torvelio.core.EntryPacket, int, java.lang.Exception)

  
    public boolean[] answerArrived(EntryPacket entryPacket,
	int answerId, java.lang.Exception exception)
	throws RemoteException
    {
	try {
	    // The int is boxed because invoke takes an Object array. A failing cast of the result
	    // throws ClassCastException, which the RuntimeException clause rethrows unchanged.
	    Object result = ref.invoke(this, $method_answerArrived_0, new Object[] {entryPacket, new Integer(answerId), exception}, -4832961467034949373L);
	    return ((boolean[]) result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    // Only RemoteException is declared, so any other checked exception has to be wrapped
	    // before it can leave this method.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }


    /** Loads a class by name for the method lookups above. */
    public static Class classForName(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException ex) {
	    // Converting the lookup failure into an Error lets this call appear inside the static
	    // initializer's expressions without a checked exception.
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }

    public boolean isProxyAlive(int proxyId)
    	throws RemoteException {
   try {
       Object result = ref.invoke(this, $method_isProxyAlive_1, new Object[] {new Integer(proxyId)}, -3709032941356597337L);
       // The result is unboxed, so a null result would throw NullPointerException, which is caught
       // and rethrown as a RuntimeException.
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
