/*
 * Client-side RMI stub that forwards space administration, lookup-join, statistics and lifecycle
 * calls to a remote object through the RemoteRef it is built with. Each public method packs its
 * arguments into an Object array, boxing primitives, and passes them to ref.invoke with a Method
 * and a long hash. It then casts or unboxes the reply to the declared return type. The static
 * initializer resolves every Method object once, when the class is initialized, so those static
 * fields are filled before any call. Failures reach the caller as runtime exceptions,
 * RemoteException, a declared application exception, or UnexpectedException wrapping any other
 * checked exception.
 */
package com.torvelio.core.admin;

import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.client.BasicTypeInfo;
import com.torvelio.core.client.TransactionInfo;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.filters.StatisticsContext;
import com.torvelio.core.service.ServiceAdmin;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.List;
import java.util.Map;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.transaction.Transaction;

/**
 * Final stub that extends RemoteStub, so it carries the inherited ref field and RMI serialization,
 * and implements the three admin interfaces. Callers hold it through those interfaces and never
 * see the transport behind it.
 */
final public class JSpaceAdminProxy_Stub
    extends RemoteStub
    implements IInternalRemoteJSpaceAdmin, StatisticsAdmin, ServiceAdmin 
{

    /**
     * Fixed serialization id for the stub object. Instances of it are serialized when passed
     * between JVMs, so both sides must agree on this value to deserialize it.
     */
    private static final long serialVersionUID = 2L;
    
    /**
     * The RemoteRef stored by RemoteStub becomes the inherited ref field. Every method below sends
     * its call through that reference, so it must point at the live server object before any
     * method is used.
     */
    public JSpaceAdminProxy_Stub(RemoteRef ref) {
	super(ref);
    }

    /**
     * Sends the whole Entry array to the server as the single element of the argument array.
     * Wrapping it this way keeps invoke from spreading the array as separate arguments.
     */
    public void addLookupAttributes(Entry[] $param_ArrayOf_Entry_1)
	throws RemoteException
    {
	try {
	    // The server-side operation is chosen by $method_addLookupAttributes_0 together with the
	    // long hash. Both must match the remote signature for the call to be dispatched.
	    ref.invoke(this, $method_addLookupAttributes_0,
		       new Object[] {$param_ArrayOf_Entry_1},
		       495230068873959748L);
	} catch (RuntimeException e) {
	    // Unchecked exceptions from invoke or from unmarshalling pass through unchanged. This
	    // clause comes first, so later clauses never wrap them.
	    throw e;
	} catch (RemoteException e) {
	    // RemoteException covers transport and server-side remote failures and is declared by the
	    // method, so it is rethrown as is.
	    throw e;
	} catch (Exception e) {
	    // invoke itself declares Exception. Any checked exception the method does not declare ends
	    // here and is wrapped as UnexpectedException, a RemoteException subtype, so the method's
	    // throws clause still holds.
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * Adds group names on the remote side. The String array travels as one argument, and a null
     * array is marshalled as null without any local check.
     */
    public void addLookupGroups(String[] $param_arrayOf_String_1)
	throws RemoteException
    {
	try {
	    // Uses the Method resolved from JoinAdmin with a String array parameter type.
	    ref.invoke(this, $method_addLookupGroups_1,
		       new Object[] {$param_arrayOf_String_1},
		       -8033838016655335476L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * Forwards an array of LookupLocator objects. Each element must be serializable for the call
     * to marshal.
     */
    public void addLookupLocators(LookupLocator[] $param_ArrayOf_LookupLocator_1)
	throws RemoteException
    {
	try {
	    ref.invoke(this, $method_addLookupLocators_2,
		       new Object[] {$param_ArrayOf_LookupLocator_1},
		       5285081001827630511L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * The boolean flag is boxed into a Boolean because invoke takes only objects. The matching
     * Method was resolved with Boolean.TYPE, which tells the remote side to unbox it back to a
     * primitive.
     */
    public void changeReplicationState(String $param_String_1,
				       boolean $param_boolean_2)
	throws RemoteException
    {
	try {
	    // The argument order here must follow the parameter order of the resolved Method: the
	    // String first, then the boxed flag.
	    ref.invoke(this, $method_changeReplicationState_3,
		       new Object[] {$param_String_1, new Boolean($param_boolean_2)},
		       7918598693926693640L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * Takes no arguments and returns nothing. A failure reaches the caller only through the
     * exceptions below.
     */
    public void destroy()
	throws RemoteException
    {
	try {
	    // Passing null instead of an empty array tells invoke that there are no arguments. The
	    // same convention is used by every no-argument method in this class.
	    ref.invoke(this, $method_destroy_4, null, 6818594404755407126L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * Forwards a single primitive flag, boxed the same way as in changeReplicationState.
     */
    public void disableLogFile(boolean $param_boolean_1)
	throws RemoteException
    {
	try {
	    ref.invoke(this, $method_disableLogFile_5,
		       new Object[] {new Boolean($param_boolean_1)},
		       -1832528292170600822L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * Resolved on IInternalRemoteJSpaceAdmin, like the other calls that are not part of the public
     * admin interface.
     */
    public void disableStub()
	throws RemoteException
    {
	try {
	    ref.invoke(this, $method_disableStub_6, null, -6266916117256994541L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * This is the only method here that declares an application-specific checked exception besides
     * RemoteException, and its catch list gives it its own clause.
     */
    public void dropClass(String $param_String_1)
	throws com.torvelio.core.DropClassException, RemoteException
    {
	try {
	    ref.invoke(this, $method_dropClass_7,
		       new Object[] {$param_String_1},
		       4069379763924971660L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    // DropClassException is rethrown unwrapped so the caller can handle it by type. It has to
	    // come before the generic Exception clause, because Java picks the first clause that
	    // matches and the generic one would otherwise wrap it.
	    throw e;
	} catch (com.torvelio.core.DropClassException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * Returns the server's reply cast to BasicTypeInfo.
     */
    public BasicTypeInfo getClassTypeInfo(String $param_String_1)
	throws RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getClassTypeInfo_8,
					new Object[] {$param_String_1},
					4079796748655401664L);
	    // If the reply has another type, the cast throws ClassCastException. That is a
	    // RuntimeException, so the first catch clause rethrows it unchanged. A null reply is
	    // returned as null.
	    return ((BasicTypeInfo) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * Fetches a byte array from the server. The array arrives as a deserialized copy, so changes
     * to it do not reach the remote side.
     */
    public byte[] getClusterConfigFile()
	throws RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getClusterConfigFile_9,
					null,
					-4807241826747764865L);
	    // Casts to byte[]; a null reply passes through as null.
	    return ((byte[]) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * No arguments; the reply is cast to ClusterPolicy.
     */
    public ClusterPolicy getClusterPolicy()
	throws RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getClusterPolicy_10,
					null,
					-3887105948520429333L);
	    return ((ClusterPolicy) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * Returns the remote SpaceConfig. It is declared with SpaceConfig as its result, while
     * setConfig takes a JSpaceAttributes.
     */
    public SpaceConfig getConfig()
	throws RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getConfig_11,
					null,
					-25906311340981222L);
	    return ((SpaceConfig) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * The Transaction argument is marshalled to the server, and the raw List reply is returned
     * unchecked. Callers must know the element type, because this stub does not check it.
     */
    public List getLockedObjects(Transaction $param_Transaction_1)
	throws RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getLockedObjects_12,
					new Object[] {$param_Transaction_1},
					-2751881994157355488L);
	    return ((List) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * Returns the deserialized Entry array from the remote side, cast from Object.
     */
    public Entry[] getLookupAttributes()
	throws RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getLookupAttributes_13,
					null,
					-3066153955492126058L);
	    return ((Entry[]) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * Returns the remote group names as a String array. Any element values, including null ones,
     * come back as the server sent them.
     */
    public String[] getLookupGroups()
	throws RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getLookupGroups_14,
					null,
					251476207564230156L);
	    return ((String[]) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * Same pattern as the two getters above, cast to LookupLocator[].
     */
    public LookupLocator[] getLookupLocators()
	throws RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getLookupLocators_15,
					null,
					-34252160162550728L);
	    return ((LookupLocator[]) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * Plain remote getter; the reply is cast to String.
     */
    public String getName()
	throws RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getName_16, null, 6317137956467216454L);
	    return ((String) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * Returns an untyped Object array. Interpreting its elements is left to the caller.
     */
    public Object[] getReplicationStatus()
	throws RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getReplicationStatus_17,
					null,
					-5920593335484823893L);
	    return ((Object[]) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * No-argument overload. It uses $method_getRuntimeInfo_18, which is distinct from the String
     * overload's Method, so the two reach different remote operations.
     */
    public SpaceRuntimeInfo getRuntimeInfo()
	throws RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getRuntimeInfo_18,
					null,
					7213848591051100620L);
	    return ((SpaceRuntimeInfo) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * One-argument overload sharing the name of the method above. The separate Method field and
     * hash are what tell them apart on the wire.
     */
    public SpaceRuntimeInfo getRuntimeInfo(String $param_String_1)
	throws RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getRuntimeInfo_19,
					new Object[] {$param_String_1},
					-1843537447114894315L);
	    return ((SpaceRuntimeInfo) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * The primitive return type forces unboxing of the reply.
     */
    public int getState()
	throws RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getState_20, null, 905183520575560769L);
	    // A null reply would make intValue throw NullPointerException. Being unchecked, it leaves
	    // through the RuntimeException clause rather than being wrapped.
	    return ((Integer) $result).intValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * Statistics call from StatisticsAdmin. The reply is a raw Map whose key and value types are
     * not checked here.
     */
    public Map getStatistics()
	throws com.torvelio.core.exception.StatisticsNotAvailable, RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getStatistics_21, null, -6411298397316171554L);
	    return ((Map) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * The parameter is a boxed Integer, not an int. It is put in the array as is, so null can be
     * sent, and the Method was resolved with the java.lang.Integer class rather than Integer.TYPE.
     */
    public StatisticsContext getStatistics(Integer $param_Integer_1)
	throws com.torvelio.core.exception.StatisticsNotAvailable, RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getStatistics_22,
					new Object[] {$param_Integer_1},
					-1403565705386581705L);
	    return ((StatisticsContext) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * Returns a boxed Long, so a null reply is passed to the caller without unboxing.
     */
    public Long getStatisticsSamplingRate()
	throws com.torvelio.core.exception.StatisticsNotAvailable, RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getStatisticsSamplingRate_23,
					null,
					-2805888911885559934L);
	    return ((Long) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * Fetches the statistics as a String array.
     */
    public String[] getStatisticsStringArray()
	throws com.torvelio.core.exception.StatisticsNotAvailable, RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getStatisticsStringArray_24,
					null,
					-1686075952657353247L);
	    return ((String[]) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * Both ints are boxed to Integer, in declaration order. The resolved Method lists Integer.TYPE
     * twice, matching these two primitive parameters.
     */
    public TransactionInfo[] getTransactionsInfo(int $param_int_1,
						 int $param_int_2)
	throws RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getTransactionsInfo_25,
					new Object[] {new Integer($param_int_1),
						      new Integer($param_int_2)},
					-7721634331144706435L);
	    // Cast to the TransactionInfo array type; a mismatch raises ClassCastException through the
	    // runtime clause.
	    return ((TransactionInfo[]) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * The boolean return requires unboxing the reply, so a null reply would throw
     * NullPointerException, like in getState.
     */
    public boolean isStatisticsAvailable()
	throws RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_isStatisticsAvailable_26,
					null,
					9117383191206091793L);
	    // booleanValue converts the Boolean wrapper sent back by the server to the declared
	    // primitive.
	    return ((Boolean) $result).booleanValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * Both Entry arrays are sent in the given order. The Method was resolved with two Entry array
     * parameters, so swapping them here would swap their roles on the server.
     */
    public void modifyLookupAttributes(Entry[] $param_arrayOf_Entry_1,
				       Entry[] $param_arrayOf_Entry_2)
	throws RemoteException
    {
	try {
	    ref.invoke(this, $method_modifyLookupAttributes_27,
		       new Object[] {$param_arrayOf_Entry_1, $param_arrayOf_Entry_2},
		       2468085044107373363L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * Round trip with no arguments and no result. A normal return means the remote call completed,
     * and any failure surfaces as one of the exceptions below.
     */
    public void ping()
	throws RemoteException
    {
	try {
	    ref.invoke(this, $method_ping_28, null, 5866401369815527589L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * Forwards the group names to be removed, with the same marshalling as addLookupGroups.
     */
    public void removeLookupGroups(String[] $param_arrayOf_String_1)
	throws RemoteException
    {
	try {
	    ref.invoke(this, $method_removeLookupGroups_29,
		       new Object[] {$param_arrayOf_String_1},
		       838483172169936249L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * Counterpart of addLookupLocators, resolved on JoinAdmin with the LookupLocator array type.
     */
    public void removeLookupLocators(LookupLocator[] $param_arrayOf_LookupLocator_1)
	throws RemoteException
    {
	try {
	    ref.invoke(this, $method_removeLookupLocators_30,
		       new Object[] {$param_arrayOf_LookupLocator_1},
		       -4444041175166262018L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * Lifecycle command with no arguments. Whatever the server does with it happens remotely, and
     * this method only relays the outcome.
     */
    public void restart()
	throws RemoteException
    {
	try {
	    ref.invoke(this, $method_restart_31, null, -2563244869731757367L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * Sends the byte array to the server. The server receives a serialized copy, so later changes
     * to the caller's array are not seen there.
     */
    public void setClusterConfigFile(byte[] $param_arrayOf_byte_1)
	throws RemoteException
    {
	try {
	    ref.invoke(this, $method_setClusterConfigFile_32,
		       new Object[] {$param_arrayOf_byte_1},
		       -4561949432222660166L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * Sends a JSpaceAttributes object, which must be serializable to marshal.
     */
    public void setConfig(JSpaceAttributes $param_JSpaceAttributes_1)
	throws RemoteException
    {
	try {
	    ref.invoke(this, $method_setConfig_33,
		       new Object[] {$param_JSpaceAttributes_1},
		       3460009628513065385L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * Replaces the remote group set with the given names, using the JoinAdmin Method resolved for
     * String arrays.
     */
    public void setLookupGroups(String[] $param_arrayOf_String_1)
	throws RemoteException
    {
	try {
	    ref.invoke(this, $method_setLookupGroups_34,
		       new Object[] {$param_arrayOf_String_1},
		       4773486190817653271L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * Same marshalling as addLookupLocators, through the setLookupLocators Method.
     */
    public void setLookupLocators(LookupLocator[] $param_arrayOf_LookupLocator_1)
	throws RemoteException
    {
	try {
	    ref.invoke(this, $method_setLookupLocators_35,
		       new Object[] {$param_arrayOf_LookupLocator_1},
		       -435475758538673208L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * Takes a boxed Long, so the Method was resolved with the java.lang.Long class and a null
     * value is sent as null.
     */
    public void setStatisticsSamplingRate(Long $param_Long_1)
	throws com.torvelio.core.exception.StatisticsNotAvailable, RemoteException
    {
	try {
	    ref.invoke(this, $method_setStatisticsSamplingRate_36,
		       new Object[] {$param_Long_1},
		       -4400304079477668523L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * Overload taking an EntryPacket. Its Method comes from IInternalRemoteJSpaceAdmin, while the
     * Entry overload below comes from IRemoteJSpaceAdmin.
     */
    public com.torvelio.core.SpaceCopyStatus spaceCopy(String $param_String_1,
						       com.torvelio.core.EntryPacket $param_EntryPacket_2,
						       boolean $param_boolean_3,
						       int $param_int_4)
	throws RemoteException
    {
	try {
	    // Four arguments in declaration order: the String, the packet, the boxed boolean and the
	    // boxed int. The Method lists Boolean.TYPE and Integer.TYPE for the last two.
	    Object $result = ref.invoke(this, $method_spaceCopy_37,
					new Object[] {$param_String_1, $param_EntryPacket_2,
						      new Boolean($param_boolean_3),
						      new Integer($param_int_4)},
					5640254917181688412L);
	    return ((com.torvelio.core.SpaceCopyStatus) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * Overload taking an Entry template. It is routed through $method_spaceCopy_38 and its own
     * hash, which keeps it apart from the EntryPacket variant.
     */
    public com.torvelio.core.SpaceCopyStatus spaceCopy(String $param_String_1,
						       Entry $param_Entry_2,
						       boolean $param_boolean_3,
						       int $param_int_4)
	throws RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_spaceCopy_38,
					new Object[] {$param_String_1, $param_Entry_2,
						      new Boolean($param_boolean_3),
						      new Integer($param_int_4)},
					-1030798331798406995L);
	    // The reply is cast to SpaceCopyStatus, like in the other overload.
	    return ((com.torvelio.core.SpaceCopyStatus) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * Declares SpaceAlreadyStartedException alongside RemoteException. Its catch list holds only
     * the three common clauses used throughout this class.
     */
    public void start()
	throws com.torvelio.core.exception.SpaceAlreadyStartedException, RemoteException
    {
	try {
	    ref.invoke(this, $method_start_39, null, -8025343665958530775L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    /**
     * Mirror of start, with no arguments. It declares SpaceAlreadyStoppedException and uses the
     * same three catch clauses.
     */
    public void stop()
	throws com.torvelio.core.exception.SpaceAlreadyStoppedException, RemoteException
    {
	try {
	    ref.invoke(this, $method_stop_40, null, -2856118408655404442L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked " +
						   "exception", e);
	}
    }

    
    /**
     * Reflection handles that identify each remote operation to invoke. All of them are set once
     * in the static initializer, and the numeric suffix only keeps overloaded names apart.
     */
    private static Method $method_addLookupAttributes_0;
    private static Method $method_addLookupGroups_1;
    private static Method $method_addLookupLocators_2;
    private static Method $method_changeReplicationState_3;
    private static Method $method_destroy_4;
    private static Method $method_disableLogFile_5;
    private static Method $method_disableStub_6;
    private static Method $method_dropClass_7;
    private static Method $method_getClassTypeInfo_8;
    private static Method $method_getClusterConfigFile_9;
    private static Method $method_getClusterPolicy_10;
    private static Method $method_getConfig_11;
    private static Method $method_getLockedObjects_12;
    private static Method $method_getLookupAttributes_13;
    private static Method $method_getLookupGroups_14;	
    private static Method $method_getLookupLocators_15;
    private static Method $method_getName_16;
    private static Method $method_getReplicationStatus_17;
    private static Method $method_getRuntimeInfo_18;
    /**
     * Second handle for getRuntimeInfo, bound to the String parameter overload.
     */
    private static Method $method_getRuntimeInfo_19;
    private static Method $method_getState_20;
    private static Method $method_getStatistics_21;
    /**
     * Handle for the Integer overload of getStatistics. $method_getStatistics_21 above is bound to
     * the no-argument overload.
     */
    private static Method $method_getStatistics_22;
    private static Method $method_getStatisticsSamplingRate_23;
    private static Method $method_getStatisticsStringArray_24;
    private static Method $method_getTransactionsInfo_25;
    private static Method $method_isStatisticsAvailable_26;
    private static Method $method_modifyLookupAttributes_27;
    private static Method $method_ping_28;
    private static Method $method_removeLookupGroups_29;
    private static Method $method_removeLookupLocators_30;
    private static Method $method_restart_31;
    private static Method $method_setClusterConfigFile_32;
    private static Method $method_setConfig_33;
    private static Method $method_setLookupGroups_34;
    private static Method $method_setLookupLocators_35;
    private static Method $method_setStatisticsSamplingRate_36;
    private static Method $method_spaceCopy_37;
    private static Method $method_spaceCopy_38;
    private static Method $method_start_39;
    private static Method $method_stop_40;

    /**
     * Lazily filled cache of Class objects used while resolving the Method handles. A field is
     * loaded through classForName only the first time it is found null, so each class name is
     * looked up at most once during initialization.
     */
    public static Class class$net$jini$admin$JoinAdmin;
    public static Class array$Lnet$jini$core$entry$Entry;
    public static Class class$java$lang$String;
    /**
     * Holds the String array class, loaded by its JVM descriptor name.
     */
    public static Class array$Ljava$lang$String;
    public static Class array$Lnet$jini$core$discovery$LookupLocator;
    public static Class class$com$torvelio$core$admin$IRemoteJSpaceAdmin;
    public static Class class$com$sun$jini$admin$DestroyAdmin;
    public static Class class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin;
    public static Class class$net$jini$core$transaction$Transaction;
    public static Class class$com$torvelio$core$admin$StatisticsAdmin;
    public static Class class$com$torvelio$core$EntryPacket;
    public static Class class$net$jini$core$entry$Entry;
    public static Class class$com$torvelio$core$JSpaceAttributes; 
    /**
     * Holds the byte array class, whose JVM name is "[B". It is used for the setClusterConfigFile
     * parameter.
     */
    public static Class array$B; 
    public static Class class$java$lang$Integer; 
    public static Class class$java$lang$Long; 
    static  {
	// The lookups run in order, and the first missing method aborts the whole block, so none of
	// the later Method fields get set.
	try {
	    // Each lookup evaluates a conditional: it uses the cached Class if present, or loads and
	    // stores it, then calls getMethod with the exact parameter types. getMethod matches only
	    // public methods whose parameter types are exactly these.
	    $method_addLookupAttributes_0 = (class$net$jini$admin$JoinAdmin != null ? class$net$jini$admin$JoinAdmin : (class$net$jini$admin$JoinAdmin = classForName("net.jini.admin.JoinAdmin"))).getMethod("addLookupAttributes", new Class[] {(array$Lnet$jini$core$entry$Entry != null ? array$Lnet$jini$core$entry$Entry : (array$Lnet$jini$core$entry$Entry = classForName("[Lnet.jini.core.entry.Entry;")))});
	    $method_addLookupGroups_1 = (class$net$jini$admin$JoinAdmin != null ? class$net$jini$admin$JoinAdmin : (class$net$jini$admin$JoinAdmin = classForName("net.jini.admin.JoinAdmin"))).getMethod("addLookupGroups", new Class[] {(array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = classForName("[Ljava.lang.String;")))});
	    $method_addLookupLocators_2 = (class$net$jini$admin$JoinAdmin != null ? class$net$jini$admin$JoinAdmin : (class$net$jini$admin$JoinAdmin = classForName("net.jini.admin.JoinAdmin"))).getMethod("addLookupLocators", new Class[] {(array$Lnet$jini$core$discovery$LookupLocator != null ? array$Lnet$jini$core$discovery$LookupLocator : (array$Lnet$jini$core$discovery$LookupLocator = classForName("[Lnet.jini.core.discovery.LookupLocator;")))});
	    // Primitive parameters are described by Boolean.TYPE rather than the Boolean class. The
	    // lookup would fail with NoSuchMethodException if the wrapper class were used instead.
	    $method_changeReplicationState_3 = (class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null ? class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("changeReplicationState", new Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String"))), Boolean.TYPE});
	    // destroy is resolved on DestroyAdmin, the only handle taken from that interface.
	    $method_destroy_4 = (class$com$sun$jini$admin$DestroyAdmin != null ? class$com$sun$jini$admin$DestroyAdmin : (class$com$sun$jini$admin$DestroyAdmin = classForName("com.sun.jini.admin.DestroyAdmin"))).getMethod("destroy", new Class[] {});
	    $method_disableLogFile_5 = (class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null ? class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("disableLogFile", new Class[] {Boolean.TYPE});
	    $method_disableStub_6 = (class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin != null ? class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("disableStub", new Class[] {});
	    $method_dropClass_7 = (class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null ? class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("dropClass", new Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String")))});
	    $method_getClassTypeInfo_8 = (class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null ? class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getClassTypeInfo", new Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String")))});
	    $method_getClusterConfigFile_9 = (class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin != null ? class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("getClusterConfigFile", new Class[] {});
	    $method_getClusterPolicy_10 = (class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null ? class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getClusterPolicy", new Class[] {});
	    $method_getConfig_11 = (class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null ? class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getConfig", new Class[] {});
	    // The Transaction class is loaded here for the first time and cached in its field.
	    $method_getLockedObjects_12 = (class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin != null ? class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("getLockedObjects", new Class[] {(class$net$jini$core$transaction$Transaction != null ? class$net$jini$core$transaction$Transaction : (class$net$jini$core$transaction$Transaction = classForName("net.jini.core.transaction.Transaction")))});
	    $method_getLookupAttributes_13 = (class$net$jini$admin$JoinAdmin != null ? class$net$jini$admin$JoinAdmin : (class$net$jini$admin$JoinAdmin = classForName("net.jini.admin.JoinAdmin"))).getMethod("getLookupAttributes", new Class[] {});
	    $method_getLookupGroups_14 = (class$net$jini$admin$JoinAdmin != null ? class$net$jini$admin$JoinAdmin : (class$net$jini$admin$JoinAdmin = classForName("net.jini.admin.JoinAdmin"))).getMethod("getLookupGroups", new Class[] {});
	    $method_getLookupLocators_15 = (class$net$jini$admin$JoinAdmin != null ? class$net$jini$admin$JoinAdmin : (class$net$jini$admin$JoinAdmin = classForName("net.jini.admin.JoinAdmin"))).getMethod("getLookupLocators", new Class[] {});
	    $method_getName_16 = (class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null ? class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getName", new Class[] {});
	    $method_getReplicationStatus_17 = (class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null ? class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getReplicationStatus", new Class[] {});
	    $method_getRuntimeInfo_18 = (class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null ? class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getRuntimeInfo", new Class[] {});
	    $method_getRuntimeInfo_19 = (class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null ? class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getRuntimeInfo", new Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String")))});
	    $method_getState_20 = (class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null ? class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getState", new Class[] {});
	    $method_getStatistics_21 = (class$com$torvelio$core$admin$StatisticsAdmin != null ? class$com$torvelio$core$admin$StatisticsAdmin : (class$com$torvelio$core$admin$StatisticsAdmin = classForName("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("getStatistics", new Class[] {});
	    // Uses the java.lang.Integer class because this getStatistics parameter is the boxed type.
	    // Integer.TYPE would not match it.
	    $method_getStatistics_22 = (class$com$torvelio$core$admin$StatisticsAdmin != null ? class$com$torvelio$core$admin$StatisticsAdmin : (class$com$torvelio$core$admin$StatisticsAdmin = classForName("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("getStatistics", new Class[] {(class$java$lang$Integer != null ? class$java$lang$Integer : (class$java$lang$Integer = classForName("java.lang.Integer")))});
	    $method_getStatisticsSamplingRate_23 = (class$com$torvelio$core$admin$StatisticsAdmin != null ? class$com$torvelio$core$admin$StatisticsAdmin : (class$com$torvelio$core$admin$StatisticsAdmin = classForName("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("getStatisticsSamplingRate", new Class[] {});
	    $method_getStatisticsStringArray_24 = (class$com$torvelio$core$admin$StatisticsAdmin != null ? class$com$torvelio$core$admin$StatisticsAdmin : (class$com$torvelio$core$admin$StatisticsAdmin = classForName("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("getStatisticsStringArray", new Class[] {});
	    // Two Integer.TYPE entries match the two primitive int parameters of getTransactionsInfo.
	    $method_getTransactionsInfo_25 = (class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin != null ? class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("getTransactionsInfo", new Class[] {Integer.TYPE, Integer.TYPE});
	    $method_isStatisticsAvailable_26 = (class$com$torvelio$core$admin$StatisticsAdmin != null ? class$com$torvelio$core$admin$StatisticsAdmin : (class$com$torvelio$core$admin$StatisticsAdmin = classForName("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("isStatisticsAvailable", new Class[] {});
	    // The same cached Entry array class is supplied twice, for both parameters.
	    $method_modifyLookupAttributes_27 = (class$net$jini$admin$JoinAdmin != null ? class$net$jini$admin$JoinAdmin : (class$net$jini$admin$JoinAdmin = classForName("net.jini.admin.JoinAdmin"))).getMethod("modifyLookupAttributes", new Class[] {(array$Lnet$jini$core$entry$Entry != null ? array$Lnet$jini$core$entry$Entry : (array$Lnet$jini$core$entry$Entry = classForName("[Lnet.jini.core.entry.Entry;"))), (array$Lnet$jini$core$entry$Entry != null ? array$Lnet$jini$core$entry$Entry : (array$Lnet$jini$core$entry$Entry = classForName("[Lnet.jini.core.entry.Entry;")))});
	    $method_ping_28 = (class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null ? class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("ping", new Class[] {});
	    $method_removeLookupGroups_29 = (class$net$jini$admin$JoinAdmin != null ? class$net$jini$admin$JoinAdmin : (class$net$jini$admin$JoinAdmin = classForName("net.jini.admin.JoinAdmin"))).getMethod("removeLookupGroups", new Class[] {(array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = classForName("[Ljava.lang.String;")))});
	    $method_removeLookupLocators_30 = (class$net$jini$admin$JoinAdmin != null ? class$net$jini$admin$JoinAdmin : (class$net$jini$admin$JoinAdmin = classForName("net.jini.admin.JoinAdmin"))).getMethod("removeLookupLocators", new Class[] {(array$Lnet$jini$core$discovery$LookupLocator != null ? array$Lnet$jini$core$discovery$LookupLocator : (array$Lnet$jini$core$discovery$LookupLocator = classForName("[Lnet.jini.core.discovery.LookupLocator;")))});
	    $method_restart_31 = (class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null ? class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("restart", new Class[] {});
	    // Loads the byte array class by the name "[B" through the shared helper.
	    $method_setClusterConfigFile_32 = (class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin != null ? class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("setClusterConfigFile", new Class[] {(array$B != null ? array$B : (array$B = classForName("[B")))});
	    $method_setConfig_33 = (class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null ? class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("setConfig", new Class[] {(class$com$torvelio$core$JSpaceAttributes != null ? class$com$torvelio$core$JSpaceAttributes : (class$com$torvelio$core$JSpaceAttributes = classForName("com.torvelio.core.JSpaceAttributes")))});
	    $method_setLookupGroups_34 = (class$net$jini$admin$JoinAdmin != null ? class$net$jini$admin$JoinAdmin : (class$net$jini$admin$JoinAdmin = classForName("net.jini.admin.JoinAdmin"))).getMethod("setLookupGroups", new Class[] {(array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = classForName("[Ljava.lang.String;")))});
	    $method_setLookupLocators_35 = (class$net$jini$admin$JoinAdmin != null ? class$net$jini$admin$JoinAdmin : (class$net$jini$admin$JoinAdmin = classForName("net.jini.admin.JoinAdmin"))).getMethod("setLookupLocators", new Class[] {(array$Lnet$jini$core$discovery$LookupLocator != null ? array$Lnet$jini$core$discovery$LookupLocator : (array$Lnet$jini$core$discovery$LookupLocator = classForName("[Lnet.jini.core.discovery.LookupLocator;")))});
	    $method_setStatisticsSamplingRate_36 = (class$com$torvelio$core$admin$StatisticsAdmin != null ? class$com$torvelio$core$admin$StatisticsAdmin : (class$com$torvelio$core$admin$StatisticsAdmin = classForName("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("setStatisticsSamplingRate", new Class[] {(class$java$lang$Long != null ? class$java$lang$Long : (class$java$lang$Long = classForName("java.lang.Long")))});
	    // Resolved on IInternalRemoteJSpaceAdmin with EntryPacket as the second parameter type.
	    $method_spaceCopy_37 = (class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin != null ? class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("spaceCopy", new Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String"))), (class$com$torvelio$core$EntryPacket != null ? class$com$torvelio$core$EntryPacket : (class$com$torvelio$core$EntryPacket = classForName("com.torvelio.core.EntryPacket"))), Boolean.TYPE, Integer.TYPE});
	    // Resolved on IRemoteJSpaceAdmin with Entry as the second parameter type, giving the other
	    // spaceCopy overload.
	    $method_spaceCopy_38 = (class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null ? class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("spaceCopy", new Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String"))), (class$net$jini$core$entry$Entry != null ? class$net$jini$core$entry$Entry : (class$net$jini$core$entry$Entry = classForName("net.jini.core.entry.Entry"))), Boolean.TYPE, Integer.TYPE});
	    $method_start_39 = (class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null ? class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("start", new Class[] {});
	    $method_stop_40 = (class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null ? class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("stop", new Class[] {});
	} catch (NoSuchMethodException e) {
	    // A missing method turns into NoSuchMethodError. Thrown from a static initializer, it
	    // fails class initialization, and any later attempt to use the class then fails with
	    // NoClassDefFoundError.
	    throw new NoSuchMethodError("stub class initialization failed");
	}
    }

    /**
     * Helper that converts the checked ClassNotFoundException into an unchecked error. This lets
     * it be called inline inside the field initializer expressions without extra catch clauses.
     */
    public static Class classForName(String className)
    {
	try {
	    // Loads the class through Class.forName, which also initializes it.
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    // Only the message of the original exception is kept; its cause is not attached to the
	    // error.
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
