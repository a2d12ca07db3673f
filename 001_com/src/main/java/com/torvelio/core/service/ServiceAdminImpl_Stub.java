/*
 * Client-side RMI stub for the ServiceAdmin interface that forwards every join and destroy
 * administration call through the inherited RemoteRef to the remote object. A static initializer
 * resolves, once per class load, the reflective Method for each operation from JoinAdmin or
 * DestroyAdmin, caching the Class objects it needs in public static fields. Each public method
 * packs its arguments into an Object array, calls ref.invoke with the matching Method and its own
 * long constant, and casts any result back to the declared return type. Failures reach callers
 * only as runtime exceptions or RemoteException.
 */
package com.torvelio.core.service;

import java.rmi.server.RemoteStub;

/**
 * Extending RemoteStub supplies the protected ref field that every method below invokes through.
 */
public final class ServiceAdminImpl_Stub extends RemoteStub implements ServiceAdmin {
	/**
	 * Fixed serialization version, so a stub serialized by one copy of this class deserializes in
	 * another as long as both keep the value 2.
	 */
	private static final long serialVersionUID = 2L;

	/**
	 * Each $method_ field holds the interface Method for one operation; all are assigned once in
	 * the static block and only read afterwards, so they are set whenever the class is usable.
	 */
	private static java.lang.reflect.Method $method_addLookupAttributes_0;

	private static java.lang.reflect.Method $method_addLookupGroups_1;

	private static java.lang.reflect.Method $method_addLookupLocators_2;

	private static java.lang.reflect.Method $method_destroy_3;

	private static java.lang.reflect.Method $method_getLookupAttributes_4;
	private static java.lang.reflect.Method $method_getLookupGroups_5;

	private static java.lang.reflect.Method $method_getLookupLocators_6;

	private static java.lang.reflect.Method $method_modifyLookupAttributes_7;
	private static java.lang.reflect.Method $method_removeLookupGroups_8;

	private static java.lang.reflect.Method $method_removeLookupLocators_9;
	private static java.lang.reflect.Method $method_setLookupGroups_10;

	private static java.lang.reflect.Method $method_setLookupLocators_11;
	/**
	 * Lazily filled Class caches: class$ loads each the first time a lookup below needs it, and
	 * later lookups reuse it, e.g. the Entry[] class is loaded for addLookupAttributes and reused
	 * for both parameters of modifyLookupAttributes.
	 */
	public static java.lang.Class array$Lnet$jini$core$discovery$LookupLocator;
	public static java.lang.Class array$Lnet$jini$core$entry$Entry;
	public static java.lang.Class array$Ljava$lang$String;
	public static java.lang.Class class$net$jini$admin$JoinAdmin;
	/**
	 * Used only to resolve destroy; every other operation is looked up on JoinAdmin.
	 */
	public static java.lang.Class class$com$sun$jini$admin$DestroyAdmin;
	static {
		try {
			// Each lookup names the parameter types exactly, so a change to an interface method's
			// signature makes getMethod fail here rather than at call time.
			$method_addLookupAttributes_0 = (class$net$jini$admin$JoinAdmin == null ? (class$net$jini$admin$JoinAdmin = class$("net.jini.admin.JoinAdmin"))
					: class$net$jini$admin$JoinAdmin).getMethod("addLookupAttributes",
					new java.lang.Class[] { (array$Lnet$jini$core$entry$Entry == null ? (array$Lnet$jini$core$entry$Entry = class$("[Lnet.jini.core.entry.Entry;"))
							: array$Lnet$jini$core$entry$Entry) });
			$method_addLookupGroups_1 = (class$net$jini$admin$JoinAdmin == null ? (class$net$jini$admin$JoinAdmin = class$("net.jini.admin.JoinAdmin"))
					: class$net$jini$admin$JoinAdmin).getMethod("addLookupGroups",
					new java.lang.Class[] { (array$Ljava$lang$String == null ? (array$Ljava$lang$String = class$("[Ljava.lang.String;"))
							: array$Ljava$lang$String) });
			$method_addLookupLocators_2 = (class$net$jini$admin$JoinAdmin == null ? (class$net$jini$admin$JoinAdmin = class$("net.jini.admin.JoinAdmin"))
					: class$net$jini$admin$JoinAdmin).getMethod("addLookupLocators",
					new java.lang.Class[] { (array$Lnet$jini$core$discovery$LookupLocator == null ? (array$Lnet$jini$core$discovery$LookupLocator = class$("[Lnet.jini.core.discovery.LookupLocator;"))
							: array$Lnet$jini$core$discovery$LookupLocator) });
			// destroy takes no parameters, hence the empty Class array.
			$method_destroy_3 = (class$com$sun$jini$admin$DestroyAdmin == null ? (class$com$sun$jini$admin$DestroyAdmin = class$("com.sun.jini.admin.DestroyAdmin"))
					: class$com$sun$jini$admin$DestroyAdmin).getMethod("destroy", new java.lang.Class[] {});
			$method_getLookupAttributes_4 = (class$net$jini$admin$JoinAdmin == null ? (class$net$jini$admin$JoinAdmin = class$("net.jini.admin.JoinAdmin"))
					: class$net$jini$admin$JoinAdmin).getMethod("getLookupAttributes",
					new java.lang.Class[] {});
			$method_getLookupGroups_5 = (class$net$jini$admin$JoinAdmin == null ? (class$net$jini$admin$JoinAdmin = class$("net.jini.admin.JoinAdmin"))
					: class$net$jini$admin$JoinAdmin).getMethod("getLookupGroups", new java.lang.Class[] {});
			$method_getLookupLocators_6 = (class$net$jini$admin$JoinAdmin == null ? (class$net$jini$admin$JoinAdmin = class$("net.jini.admin.JoinAdmin"))
					: class$net$jini$admin$JoinAdmin).getMethod("getLookupLocators", new java.lang.Class[] {});
			// The two Entry[] parameter types are templates then attributes, the same order in
			// which modifyLookupAttributes passes its arguments to invoke.
			$method_modifyLookupAttributes_7 = (class$net$jini$admin$JoinAdmin == null ? (class$net$jini$admin$JoinAdmin = class$("net.jini.admin.JoinAdmin"))
					: class$net$jini$admin$JoinAdmin)
					.getMethod(
							"modifyLookupAttributes",
							new java.lang.Class[] {
									(array$Lnet$jini$core$entry$Entry == null ? (array$Lnet$jini$core$entry$Entry = class$("[Lnet.jini.core.entry.Entry;"))
											: array$Lnet$jini$core$entry$Entry),
									(array$Lnet$jini$core$entry$Entry == null ? (array$Lnet$jini$core$entry$Entry = class$("[Lnet.jini.core.entry.Entry;"))
											: array$Lnet$jini$core$entry$Entry) });
			$method_removeLookupGroups_8 = (class$net$jini$admin$JoinAdmin == null ? (class$net$jini$admin$JoinAdmin = class$("net.jini.admin.JoinAdmin"))
					: class$net$jini$admin$JoinAdmin).getMethod("removeLookupGroups",
					new java.lang.Class[] { (array$Ljava$lang$String == null ? (array$Ljava$lang$String = class$("[Ljava.lang.String;"))
							: array$Ljava$lang$String) });
			$method_removeLookupLocators_9 = (class$net$jini$admin$JoinAdmin == null ? (class$net$jini$admin$JoinAdmin = class$("net.jini.admin.JoinAdmin"))
					: class$net$jini$admin$JoinAdmin).getMethod("removeLookupLocators",
					new java.lang.Class[] { (array$Lnet$jini$core$discovery$LookupLocator == null ? (array$Lnet$jini$core$discovery$LookupLocator = class$("[Lnet.jini.core.discovery.LookupLocator;"))
							: array$Lnet$jini$core$discovery$LookupLocator) });
			$method_setLookupGroups_10 = (class$net$jini$admin$JoinAdmin == null ? (class$net$jini$admin$JoinAdmin = class$("net.jini.admin.JoinAdmin"))
					: class$net$jini$admin$JoinAdmin).getMethod("setLookupGroups",
					new java.lang.Class[] { (array$Ljava$lang$String == null ? (array$Ljava$lang$String = class$("[Ljava.lang.String;"))
							: array$Ljava$lang$String) });
			$method_setLookupLocators_11 = (class$net$jini$admin$JoinAdmin == null ? (class$net$jini$admin$JoinAdmin = class$("net.jini.admin.JoinAdmin"))
					: class$net$jini$admin$JoinAdmin).getMethod("setLookupLocators",
					new java.lang.Class[] { (array$Lnet$jini$core$discovery$LookupLocator == null ? (array$Lnet$jini$core$discovery$LookupLocator = class$("[Lnet.jini.core.discovery.LookupLocator;"))
							: array$Lnet$jini$core$discovery$LookupLocator) });
		} catch (java.lang.NoSuchMethodException e) {
			// As an Error it leaves class initialization unwrapped, and the class stays unusable,
			// so any later use of the stub fails too.
			throw new java.lang.NoSuchMethodError("stub class initialization failed");
		}
	}

	// constructors
	public ServiceAdminImpl_Stub(java.rmi.server.RemoteRef ref) {
		// The RemoteRef given here becomes the inherited ref field used by every remote call.
		super(ref);
	}

	// methods
	public void addLookupAttributes(net.jini.core.entry.Entry[] entries)
			throws java.rmi.RemoteException {
		try {
			// The argument array holds the entries array as its single element, and the long
			// constant is the per-method value RemoteRef.invoke takes as its last argument; each
			// method passes its own.
			ref.invoke(this, $method_addLookupAttributes_0,
					new java.lang.Object[] { entries }, 495230068873959748L);
		} catch (java.lang.RuntimeException e) {
			// Runtime and remote exceptions are caught before Exception so they propagate
			// unchanged; with the order reversed they would all be wrapped.
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			// The method declares only RemoteException, so any other checked exception from invoke
			// is wrapped in UnexpectedException, itself a RemoteException.
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	public void addLookupGroups(java.lang.String[] groups)
			throws java.rmi.RemoteException {
		try {
			// A null groups array is still placed in the argument array as a single null element.
			ref.invoke(this, $method_addLookupGroups_1,
					new java.lang.Object[] { groups }, -8033838016655335476L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	public void addLookupLocators(
			net.jini.core.discovery.LookupLocator[] locators)
			throws java.rmi.RemoteException {
		try {
			ref.invoke(this, $method_addLookupLocators_2,
					new java.lang.Object[] { locators },
					5285081001827630511L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Loads a class by its binary name for the static caches; array classes use descriptor form
	 * such as the String[] name passed above.
	 */
	public static java.lang.Class class$(java.lang.String className) {
		try {
			return java.lang.Class.forName(className);
		} catch (java.lang.ClassNotFoundException ex) {
			// Converts the checked ClassNotFoundException into an Error, so a missing JoinAdmin or
			// DestroyAdmin class also fails class initialization.
			throw new java.lang.NoClassDefFoundError(ex.getMessage());
		}
	}

	public void destroy() throws java.rmi.RemoteException {
		try {
			// A no-argument operation passes null instead of an argument array.
			ref.invoke(this, $method_destroy_3, null, 6818594404755407126L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	public net.jini.core.entry.Entry[] getLookupAttributes() throws java.rmi.RemoteException {
		try {
			java.lang.Object result = ref.invoke(this, $method_getLookupAttributes_4, null,
					-3066153955492126058L);
			// If the remote side returns something other than Entry[], the ClassCastException is a
			// RuntimeException and is rethrown unchanged by the first catch.
			return (net.jini.core.entry.Entry[]) result;
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	public java.lang.String[] getLookupGroups() throws java.rmi.RemoteException {
		try {
			java.lang.Object result = ref.invoke(this, $method_getLookupGroups_5, null,
					251476207564230156L);
			// The returned object is cast to String[]; a null result passes through the cast as
			// null.
			return ((java.lang.String[]) result);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	public net.jini.core.discovery.LookupLocator[] getLookupLocators()
			throws java.rmi.RemoteException {
		try {
			java.lang.Object result = ref.invoke(this, $method_getLookupLocators_6, null,
					-34252160162550728L);
			// Same cast pattern as the other getters, here to LookupLocator[].
			return ((net.jini.core.discovery.LookupLocator[]) result);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	public void modifyLookupAttributes(
			net.jini.core.entry.Entry[] templates,
			net.jini.core.entry.Entry[] attributes)
			throws java.rmi.RemoteException {
		try {
			// Templates and attributes go into the argument array in declared order, matching the
			// parameter types resolved for this Method.
			ref.invoke(this, $method_modifyLookupAttributes_7, new java.lang.Object[] {
					templates, attributes }, 2468085044107373363L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	public void removeLookupGroups(java.lang.String[] groups)
			throws java.rmi.RemoteException {
		try {
			ref.invoke(this, $method_removeLookupGroups_8,
					new java.lang.Object[] { groups }, 838483172169936249L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	public void removeLookupLocators(
			net.jini.core.discovery.LookupLocator[] locators)
			throws java.rmi.RemoteException {
		try {
			// Sends the locators array to the remote object through the Method resolved for
			// removeLookupLocators, with the same exception narrowing as the other methods.
			ref.invoke(this, $method_removeLookupLocators_9, new java.lang.Object[] { locators }, -4444041175166262018L);
			} catch (java.lang.RuntimeException e) {
			throw e;
			} catch (java.rmi.RemoteException e) {
			throw e;
			} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
			}
			}

	public void setLookupGroups(java.lang.String[] groups)
			throws java.rmi.RemoteException {
		try {
			// Sends the groups array to the remote object as the single invoke argument.
			ref.invoke(this, $method_setLookupGroups_10,
					new java.lang.Object[] { groups }, 4773486190817653271L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	public void setLookupLocators(
			net.jini.core.discovery.LookupLocator[] locators)
			throws java.rmi.RemoteException {
		try {
			// Sends the locators array to the remote object as the single invoke argument, using
			// its own long constant.
			ref.invoke(this, $method_setLookupLocators_11,
					new java.lang.Object[] { locators },
					-435475758538673208L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			// Any other checked exception is wrapped here like in every other method, so callers
			// only need to handle RemoteException.
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

}
