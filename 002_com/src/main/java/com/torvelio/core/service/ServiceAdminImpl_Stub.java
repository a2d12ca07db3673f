/*
 * Client-side RMI stub for ServiceAdmin whose twelve admin calls forward to the remote object
 * through the inherited RemoteRef. The static initializer resolves all twelve Method objects once:
 * eleven come from net.jini.admin.JoinAdmin and destroy comes from
 * com.sun.jini.admin.DestroyAdmin. It loads the interface and parameter classes through the cls*
 * helpers, which cache each Class in a static field. Every call passes its Method, its arguments
 * boxed in an Object array and a fixed method hash to ref.invoke. It rethrows RuntimeException and
 * RemoteException unchanged and wraps any other checked exception in UnexpectedException.
 */
package com.torvelio.core.service;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;

/**
 * RMI stub extending java.rmi.server.RemoteStub for the ServiceAdmin interface.
 */

public final class ServiceAdminImpl_Stub
    extends RemoteStub
    implements ServiceAdmin
{

    /**
     * A fixed version so that instances of this serializable stub deserialize as the same class
     * version.
     */
    private static final long serialVersionUID = 2;

    /**
     * Each Method is set once in the static block below and afterwards only read by its matching
     * call method.
     */
    private static Method $method_addLookupAttributes_0;
    private static Method $method_addLookupGroups_1;
    private static Method $method_addLookupLocators_2;
    private static Method $method_destroy_3;
    private static Method $method_getLookupAttributes_4;
    private static Method $method_getLookupGroups_5;
    private static Method $method_getLookupLocators_6;
    private static Method $method_modifyLookupAttributes_7;
    private static Method $method_removeLookupGroups_8;
    private static Method $method_removeLookupLocators_9;
    private static Method $method_setLookupGroups_10;
    private static Method $method_setLookupLocators_11;

    /**
     * Class caches filled on first need by the cls* helpers; the null checks in the static block
     * reuse them once they are set.
     */
    static Class joinAdminClass; // cache
    static Class entryArrayClass; // cache
    static Class stringArrayClass; // cache
    static Class lookupLocatorArrayClass; // cache
    static Class destroyAdminClass; // cache

    static {
	try {
	    // getMethod needs the exact parameter types, so the Entry[] Class is loaded by its array
	    // name; a mismatch throws NoSuchMethodException.
	    $method_addLookupAttributes_0 = (joinAdminClass != null ? joinAdminClass : clsJoinAdmin()).getMethod("addLookupAttributes", new Class[] {(entryArrayClass != null ? entryArrayClass : clsEntryArray())});
	  
	    $method_addLookupGroups_1 = (joinAdminClass != null ? joinAdminClass : clsJoinAdmin()).getMethod("addLookupGroups", new Class[] {(stringArrayClass != null ? stringArrayClass : clsStringArray())});

	    $method_addLookupLocators_2 = (joinAdminClass != null ? joinAdminClass : clsJoinAdmin()).getMethod("addLookupLocators", new Class[] {(lookupLocatorArrayClass != null ? lookupLocatorArrayClass : clsLookupLocatorArray())});

	    // destroy is the one Method resolved on DestroyAdmin; the other eleven are resolved on
	    // JoinAdmin.
	    $method_destroy_3 = (destroyAdminClass != null ? destroyAdminClass : clsDestroyAdmin()).getMethod("destroy", new Class[] {});

	    $method_getLookupAttributes_4 = (joinAdminClass != null ? joinAdminClass : clsJoinAdmin()).getMethod("getLookupAttributes", new Class[] {});

	    $method_getLookupGroups_5 = (joinAdminClass != null ? joinAdminClass : clsJoinAdmin()).getMethod("getLookupGroups", new Class[] {});

	    $method_getLookupLocators_6 = (joinAdminClass != null ? joinAdminClass : clsJoinAdmin()).getMethod("getLookupLocators", new Class[] {});

	    // modifyLookupAttributes takes two Entry[] parameters, so the same cached array Class
	    // appears twice in the signature.
	    $method_modifyLookupAttributes_7 = (joinAdminClass != null ? joinAdminClass : clsJoinAdmin()).getMethod("modifyLookupAttributes",
	    									new Class[] {
	    										(entryArrayClass != null ? entryArrayClass : clsEntryArray()),
	    										(entryArrayClass != null ? entryArrayClass : clsEntryArray())});
	    $method_removeLookupGroups_8 = (joinAdminClass != null ? joinAdminClass : clsJoinAdmin()).getMethod("removeLookupGroups", new Class[] {(stringArrayClass != null ? stringArrayClass : clsStringArray())});

	    $method_removeLookupLocators_9 = (joinAdminClass != null ? joinAdminClass : clsJoinAdmin()).getMethod("removeLookupLocators", new Class[] {(lookupLocatorArrayClass != null ? lookupLocatorArrayClass : clsLookupLocatorArray())});

	    $method_setLookupGroups_10 = (joinAdminClass != null ? joinAdminClass : clsJoinAdmin()).getMethod("setLookupGroups", new Class[] {(stringArrayClass != null ? stringArrayClass : clsStringArray())});

	    $method_setLookupLocators_11 = (joinAdminClass != null ? joinAdminClass : clsJoinAdmin()).getMethod("setLookupLocators", new Class[] {(lookupLocatorArrayClass != null ? lookupLocatorArrayClass : clsLookupLocatorArray())});
	    
	} catch (NoSuchMethodException e) {
	    // If any of the twelve lookups fails, class initialization aborts, so no call method can
	    // run with a null Method.
	    throw new NoSuchMethodError(
		"stub class initialization failed");
	}

    
    }

    // constructors
    public ServiceAdminImpl_Stub(RemoteRef ref) {
	super(ref);
    }

    // methods from remote interfaces

    // implementation of addLookupAttributes(Entry[])
    public void addLookupAttributes(Entry[] $param_arrayOf_Entry_1)
	throws RemoteException
    {
	try {
	    // The array argument goes in a one-element Object[], so invoke treats the whole Entry[] as
	    // one parameter instead of spreading its elements; the long is the method hash invoke
	    // sends to select this method.
	    ref.invoke(this, $method_addLookupAttributes_0, new Object[] {$param_arrayOf_Entry_1}, 495230068873959748L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    // addLookupAttributes declares only RemoteException, so other checked exceptions are
	    // wrapped; RuntimeException and RemoteException are caught first so they pass through
	    // unchanged.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of addLookupGroups(String[])
    public void addLookupGroups(String[] $param_arrayOf_String_1)
	throws RemoteException
    {
	try {
	    ref.invoke(this, $method_addLookupGroups_1, new Object[] {$param_arrayOf_String_1}, -8033838016655335476L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of addLookupLocators(LookupLocator[])
    public void addLookupLocators(LookupLocator[] $param_arrayOf_LookupLocator_1)
	throws RemoteException
    {
	try {
	    ref.invoke(this, $method_addLookupLocators_2, new Object[] {$param_arrayOf_LookupLocator_1}, 5285081001827630511L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    static Class classForName(String paramString)
    {
        try
        {
            return Class.forName(paramString);
        } catch(ClassNotFoundException localClassNotFoundException) { 
        	// ClassNotFoundException is checked, so it is rethrown as NoClassDefFoundError; this
        	// lets the static initializer and the cls* helpers call this method without a throws
        	// clause.
        	throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
        }
    }

    // implementation of destroy()
    public void destroy()
	throws RemoteException
    {
	try {
	    // destroy takes no arguments, so null stands in for the parameter array.
	    ref.invoke(this, $method_destroy_3, null, 6818594404755407126L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of getLookupAttributes()
    public Entry[] getLookupAttributes()
	throws RemoteException
    {
	try {
	    // The reply is cast to Entry[]. A null reply passes the cast, while a value of another
	    // type raises ClassCastException, which the RuntimeException catch rethrows as it is.
	    return ((Entry[]) (com.torvelio.core.service.ServiceAdminImpl_Stub.this).ref.invoke(this, $method_getLookupAttributes_4, null, -3066153955492126058L));
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of getLookupGroups()
    public String[] getLookupGroups()
	throws RemoteException
    {
	try {
	    // Same cast rule for groups: a null reply is returned as null, and a reply of any other
	    // type fails the String[] cast.
	    return ((String[]) (com.torvelio.core.service.ServiceAdminImpl_Stub.this).ref.invoke(this, $method_getLookupGroups_5, null, 251476207564230156L));
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of getLookupLocators()
    public LookupLocator[] getLookupLocators()
	throws RemoteException
    {
	try {
	    // The reply is cast to LookupLocator[] under the same rule, so a wrong type surfaces as
	    // ClassCastException to the caller.
	    return ((LookupLocator[]) (com.torvelio.core.service.ServiceAdminImpl_Stub.this).ref.invoke(this, $method_getLookupLocators_6, null, -34252160162550728L));
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of modifyLookupAttributes(Entry[], Entry[])
    public void modifyLookupAttributes(Entry[] $param_arrayOf_Entry_1, Entry[] $param_arrayOf_Entry_2)
	throws RemoteException
    {
	try {
		// Both arrays travel as separate elements of one Object[], in signature order; swapping
		// them would swap what the remote method receives as its two parameters.
		ref.invoke(this, $method_modifyLookupAttributes_7, new Object[] {$param_arrayOf_Entry_1, $param_arrayOf_Entry_2}, 2468085044107373363L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of removeLookupGroups(String[])
    public void removeLookupGroups(String[] $param_arrayOf_String_1)
	throws RemoteException
    {
	try {
	    ref.invoke(this, $method_removeLookupGroups_8, new Object[] {$param_arrayOf_String_1}, 838483172169936249L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of removeLookupLocators(LookupLocator[])
    public void removeLookupLocators(LookupLocator[] $param_arrayOf_LookupLocator_1)
	throws RemoteException
    {
	try {
	    ref.invoke(this, $method_removeLookupLocators_9, new Object[] {$param_arrayOf_LookupLocator_1}, -4444041175166262018L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of setLookupGroups(String[])
    public void setLookupGroups(String[] $param_arrayOf_String_1)
	throws RemoteException
    {
	try {
	    // Uses the same one-element wrapping as addLookupGroups, but with the Method and hash for
	    // setLookupGroups.
	    ref.invoke(this, $method_setLookupGroups_10, new Object[] {$param_arrayOf_String_1}, 4773486190817653271L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of setLookupLocators(LookupLocator[])
    public void setLookupLocators(LookupLocator[] $param_arrayOf_LookupLocator_1)
	throws RemoteException
    {
	try {
	    ref.invoke(this, $method_setLookupLocators_11, new Object[] {$param_arrayOf_LookupLocator_1}, -435475758538673208L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }


    /**
     * Loads JoinAdmin on first use and caches it, so later calls and the null checks in the static
     * block reuse the same Class.
     */
    static Class clsJoinAdmin(){
        if (joinAdminClass != null)
        	return joinAdminClass;
        joinAdminClass = classForName("net.jini.admin.JoinAdmin");
        return joinAdminClass;
    	
    }
    static Class clsDestroyAdmin(){
        if (destroyAdminClass != null)
        	return destroyAdminClass;
        // DestroyAdmin is loaded from the com.sun.jini.admin package, the same one ServiceAdmin
        // imports it from.
        destroyAdminClass = classForName("com.sun.jini.admin.DestroyAdmin");
        return destroyAdminClass;
    	
    }
    static Class clsEntryArray(){
        if (entryArrayClass != null)
        	return entryArrayClass;
        // Class.forName needs the "[L...;" binary name for an array type; the plain element name
        // would load Entry rather than Entry[], and getMethod would then miss addLookupAttributes.
        entryArrayClass = classForName("[Lnet.jini.core.entry.Entry;");
        return entryArrayClass;
    	
    }
    static Class clsStringArray(){
        if (stringArrayClass != null)
        	return stringArrayClass;
        // The String[] Class serves the add, remove and set group lookups.
        stringArrayClass = classForName("[Ljava.lang.String;");
        return stringArrayClass;
    	
    } 
    static Class clsLookupLocatorArray(){
        if (lookupLocatorArrayClass != null)
        	return lookupLocatorArrayClass;
        // The same array form for LookupLocator[], which serves the add, remove and set locator
        // lookups.
        lookupLocatorArrayClass = classForName("[Lnet.jini.core.discovery.LookupLocator;");
        return lookupLocatorArrayClass;
    	
    }
    
}
