/*
 * Client-side RMI proxy for a space's administration object: each remote method packs its
 * arguments into an Object array, boxing any primitives, and forwards the call through the
 * RemoteRef inherited from RemoteStub, along with a reflective Method and a fixed long hash for
 * that operation. The static initializer runs once, when the class is initialized. It resolves
 * every Method from the interface that declares it, by name and exact parameter types, and caches
 * each interface and parameter Class in static fields so each is loaded at most once. Results come
 * back as Object and are cast or unboxed to the declared return type. The remote methods share one
 * exception policy: runtime and remote exceptions pass through unchanged, dropClass also passes
 * its own checked exception through, and any other checked exception is wrapped in
 * UnexpectedException.
 */
package com.torvelio.core.admin;

import com.torvelio.core.DropClassException;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.SpaceCopyStatus;
import com.torvelio.core.client.BasicTypeInfo;
import com.torvelio.core.client.TransactionInfo;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.exception.SpaceAlreadyStartedException;
import com.torvelio.core.exception.SpaceAlreadyStoppedException;
import com.torvelio.core.exception.StatisticsNotAvailable;
import com.torvelio.core.filters.StatisticsContext;
import com.torvelio.core.service.ServiceAdmin;

import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.List;
import java.util.Map;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.transaction.Transaction;

/**
 * The class adds no instance fields of its own. The only per-instance state is the RemoteRef
 * inherited from RemoteStub, which every remote method below invokes through. Everything else
 * lives in the static Method table and the static Class cache.
 */
public final class JSpaceAdminImpl_Stub extends RemoteStub implements IInternalRemoteJSpaceAdmin, StatisticsAdmin, ServiceAdmin {
    
    // constructors
    public JSpaceAdminImpl_Stub(RemoteRef ref) {
        // Hands the ref up to RemoteStub, which keeps it in the inherited protected field ref.
        // Every remote method below reads that field; the constructor does no other setup.
        super(ref);
    }
    
    
    // methods from remote interfaces
    
    public void addLookupAttributes(Entry[] attributeSets) throws 
        java.rmi.RemoteException
    {
        // The attribute array is sent as the single element of the argument array. The long
        // literal is the hash that RemoteRef.invoke takes to represent the method. Each hash
        // literal in this class is paired with exactly one Method field and must move together
        // with it if either is edited.
        try {
            ref.invoke(this, $method_addLookupAttributes_1, new Object[] {
                attributeSets},
                495230068873959748L);
        } catch (RuntimeException e) {
            // RuntimeException is caught before the generic Exception branch. This lets unchecked
            // failures reach the caller unwrapped, including a ClassCastException or
            // NullPointerException raised inside the try.
            throw e;
        } catch (java.rmi.RemoteException e) {
            // A RemoteException, which every method here declares, is rethrown as it is, so
            // callers see the original transport or server-side failure type.
            throw e;
        } catch (Exception e) {
            // RemoteRef.invoke is declared to throw Exception, so this branch catches any checked
            // exception that has no earlier catch clause. It wraps the exception in
            // java.rmi.UnexpectedException, a RemoteException subclass, so the method's throws
            // clause still covers it and the original stays available as the cause.
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public void addLookupGroups(String[] groups) throws 
        java.rmi.RemoteException
    {
        try {
            // Follows the same single-argument pattern: the whole group-name array travels as one
            // element of the Object array rather than being spread across it.
            ref.invoke(this, $method_addLookupGroups_2, new Object[] {
                groups},
                -8033838016655335476L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public void addLookupLocators(LookupLocator[] locators) throws 
        java.rmi.RemoteException
    {
        try {
            // The locator array is sent as one argument. It is matched to a Method whose parameter
            // type is the LookupLocator array class.
            ref.invoke(this, $method_addLookupLocators_3, new Object[] {
                locators},
                5285081001827630511L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public void changeReplicationState(String name,boolean state) throws 
        java.rmi.RemoteException
    {
        try {
            // A primitive boolean cannot sit in an Object array, so it is boxed here. The matching
            // Method lookup still lists Boolean.TYPE, the primitive form. For example,
            // changeReplicationState("a", true) sends the array {"a", Boolean.TRUE}.
            ref.invoke(this, $method_changeReplicationState_4, new Object[] {
                name,
                new Boolean(state)},
                7918598693926693640L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    /**
     * Static helper the static initializer uses to turn class names into Class objects through
     * Class.forName. The names include array descriptors such as "[Ljava.lang.String;" for
     * String[] and "[B" for byte[]. Class.forName with one argument resolves through the defining
     * class loader of this class.
     */
    public static java.lang.Class loadClass(String className) {
        try {
            return (java.lang.Class.forName(className));
        } catch (ClassNotFoundException e) {
            // Converts the checked ClassNotFoundException into NoClassDefFoundError, an Error.
            // Because the initializer catches only NoSuchMethodException, a missing interface or
            // parameter type aborts class initialization. Only the message is carried over, not
            // the original exception as a cause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    public void destroy() throws 
        java.rmi.RemoteException
    {
        try {
            // Calls that take no arguments pass null in place of an argument array, and this one
            // has no result to cast.
            ref.invoke(this, $method_destroy_5, null, 6818594404755407126L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public void disableLogFile(boolean disable) throws 
        java.rmi.RemoteException
    {
        try {
            // The disable flag is boxed to Boolean before sending, matching the Boolean.TYPE
            // parameter recorded for disableLogFile.
            ref.invoke(this, $method_disableLogFile_6, new Object[] {
                new Boolean(disable)},
                -1832528292170600822L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public void disableStub() throws 
        java.rmi.RemoteException
    {
        try {
            // This Method is resolved against IInternalRemoteJSpaceAdmin rather than
            // IRemoteJSpaceAdmin. The same holds for getClusterConfigFile, getLockedObjects,
            // getTransactionsInfo, setClusterConfigFile and the EntryPacket overload of spaceCopy.
            ref.invoke(this, $method_disableStub_7, null, -6266916117256994541L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public void dropClass(String className) throws DropClassException,
        java.rmi.RemoteException
    {
        try {
            // The class name is forwarded as the only argument, and no result is read back.
            ref.invoke(this, $method_dropClass_8, new Object[] {
                className},
                4069379763924971660L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (DropClassException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public BasicTypeInfo getClassTypeInfo(String className) throws 
        java.rmi.RemoteException
    {
        try {
            // Sends the class name and keeps the returned Object for the cast below.
            Object result = ref.invoke(this, $method_getClassTypeInfo_9, new Object[] {
                className},
                4079796748655401664L);
            // If the result has the wrong type, the cast throws ClassCastException inside the try,
            // and the RuntimeException branch rethrows it unchanged. A null result casts to null
            // without error.
            return ((BasicTypeInfo) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public byte[] getClusterConfigFile() throws 
        java.rmi.RemoteException
    {
        try {
            // This no-argument call returns the payload as an Object. The cast on the next line
            // gives it to the caller as a byte array, with no copy or check on its length.
            Object result = ref.invoke(this, $method_getClusterConfigFile_10, null, -4807241826747764865L);
            return ((byte[]) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public ClusterPolicy getClusterPolicy() throws 
        java.rmi.RemoteException
    {
        try {
            // A no-argument call whose result is cast to ClusterPolicy. A null result reaches the
            // caller as null.
            Object result = ref.invoke(this, $method_getClusterPolicy_11, null, -3887105948520429333L);
            return ((ClusterPolicy) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public SpaceConfig getConfig() throws 
        java.rmi.RemoteException
    {
        try {
            // SpaceConfig is used without an import, so it resolves to a type in this package. The
            // same is true of SpaceRuntimeInfo below.
            Object result = ref.invoke(this, $method_getConfig_12, null, -25906311340981222L);
            return ((SpaceConfig) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public List getLockedObjects(Transaction transaction) throws 
        java.rmi.RemoteException
    {
        try {
            // The Transaction is sent as the single argument. The result is a raw List, so its
            // element types are not checked here and callers must cast each element themselves.
            Object result = ref.invoke(this, $method_getLockedObjects_13, new Object[] {
                transaction},
                -2751881994157355488L);
            return ((List) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public Entry[] getLookupAttributes() throws 
        java.rmi.RemoteException
    {
        try {
            // Lookup attributes come back as a single Entry array cast from the returned Object.
            Object result = ref.invoke(this, $method_getLookupAttributes_14, null, -3066153955492126058L);
            return ((Entry[]) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public String[] getLookupGroups() throws 
        java.rmi.RemoteException
    {
        try {
            // The group names come back as a String array. As with the other getters, a null
            // result passes through as null.
            Object result = ref.invoke(this, $method_getLookupGroups_15, null, 251476207564230156L);
            return ((String[]) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public LookupLocator[] getLookupLocators() throws 
        java.rmi.RemoteException
    {
        try {
            // Returns the configured locators as a LookupLocator array, resolved from the
            // JoinAdmin interface like the other lookup getters.
            Object result = ref.invoke(this, $method_getLookupLocators_16, null, -34252160162550728L);
            return ((LookupLocator[]) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public String getName() throws 
        java.rmi.RemoteException
    {
        try {
            // The name is returned as the result of the round trip, not cached in the stub, so
            // each call goes through the ref again.
            Object result = ref.invoke(this, $method_getName_17, null, 6317137956467216454L);
            return ((String) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public Object[] getReplicationStatus() throws 
        java.rmi.RemoteException
    {
        try {
            // The replication status is typed only as Object array, so the element types are
            // whatever the remote side returns.
            Object result = ref.invoke(this, $method_getReplicationStatus_18, null, -5920593335484823893L);
            return ((Object[]) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public SpaceRuntimeInfo getRuntimeInfo() throws 
        java.rmi.RemoteException
    {
        try {
            // This is one of two getRuntimeInfo overloads. It uses $method_getRuntimeInfo_19 and
            // its own hash, while the String overload below uses _20. The Java compiler picks the
            // overload from the caller's argument list.
            Object result = ref.invoke(this, $method_getRuntimeInfo_19, null, 7213848591051100620L);
            return ((SpaceRuntimeInfo) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public SpaceRuntimeInfo getRuntimeInfo(String className) throws 
        java.rmi.RemoteException
    {
        try {
            // The class-name overload sends its String as the single argument and shares only the
            // return type with the no-argument form.
            Object result = ref.invoke(this, $method_getRuntimeInfo_20, new Object[] {
                className},
                -1843537447114894315L);
            return ((SpaceRuntimeInfo) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public int getState() throws 
        java.rmi.RemoteException
    {
        try {
            Object result = ref.invoke(this, $method_getState_21, null, 905183520575560769L);
            // The Integer result is unboxed. A null result would throw NullPointerException from
            // intValue, and that exception is rethrown through the RuntimeException branch.
            return ((Integer) result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public Map getStatistics() throws StatisticsNotAvailable,
        java.rmi.RemoteException
    {
        try {
            // The no-argument statistics call returns a raw Map. Its key and value types are not
            // checked by this cast.
            Object result = ref.invoke(this, $method_getStatistics_22, null, -6411298397316171554L);
            return ((Map) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public StatisticsContext getStatistics(Integer code) throws StatisticsNotAvailable,
        java.rmi.RemoteException
    {
        try {
            // The parameter is the boxed Integer type (java.lang.Integer, not Integer.TYPE in the
            // lookup), so code is forwarded without boxing. A null code is sent as null.
            Object result = ref.invoke(this, $method_getStatistics_23, new Object[] {
                code},
                -1403565705386581705L);
            return ((StatisticsContext) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public Long getStatisticsSamplingRate() throws StatisticsNotAvailable,
        java.rmi.RemoteException
    {
        try {
            // The sampling rate comes back as a boxed Long, so a null result is returned as null
            // rather than unboxed.
            Object result = ref.invoke(this, $method_getStatisticsSamplingRate_24, null, -2805888911885559934L);
            return ((Long) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public String[] getStatisticsStringArray() throws StatisticsNotAvailable,
        java.rmi.RemoteException
    {
        try {
            // The statistics names come back as a String array cast from the result.
            Object result = ref.invoke(this, $method_getStatisticsStringArray_25, null, -1686075952657353247L);
            return ((String[]) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public TransactionInfo[] getTransactionsInfo(int type,int status) throws 
        java.rmi.RemoteException
    {
        try {
            // Both ints are boxed in order, type first and then status, matching the two
            // Integer.TYPE entries in the Method lookup. For example, getTransactionsInfo(1, 2)
            // sends {Integer(1), Integer(2)}.
            Object result = ref.invoke(this, $method_getTransactionsInfo_26, new Object[] {
                new Integer(type),
                new Integer(status)},
                -7721634331144706435L);
            return ((TransactionInfo[]) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public boolean isStatisticsAvailable() throws 
        java.rmi.RemoteException
    {
        try {
            Object result = ref.invoke(this, $method_isStatisticsAvailable_27, null, 9117383191206091793L);
            // The Boolean result is unboxed. A null here would raise NullPointerException, which
            // is rethrown unchanged by the branch below.
            return ((Boolean) result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public void modifyLookupAttributes(Entry[] templates,Entry[] attributeSets) throws 
        java.rmi.RemoteException
    {
        try {
            // The templates array is placed first and the attribute sets second, matching the
            // parameter order of the lookup. That lookup uses the cached Entry array class for
            // both parameters.
            ref.invoke(this, $method_modifyLookupAttributes_28, new Object[] {
                templates,
                attributeSets},
                2468085044107373363L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public void ping() throws 
        java.rmi.RemoteException
    {
        try {
            // ping carries no arguments and no result. Returning normally only shows that invoke
            // completed without throwing.
            ref.invoke(this, $method_ping_29, null, 5866401369815527589L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public void removeLookupGroups(String[] groups) throws 
        java.rmi.RemoteException
    {
        try {
            // The group array is forwarded as one argument, like addLookupGroups and
            // setLookupGroups, and each uses its own Method and hash.
            ref.invoke(this, $method_removeLookupGroups_30, new Object[] {
                groups},
                838483172169936249L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public void removeLookupLocators(LookupLocator[] locators) throws 
        java.rmi.RemoteException
    {
        try {
            // The locator array is forwarded as one argument and matched to the LookupLocator
            // array parameter.
            ref.invoke(this, $method_removeLookupLocators_31, new Object[] {
                locators},
                -4444041175166262018L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public void restart() throws 
        java.rmi.RemoteException
    {
        try {
            // restart is sent as a no-argument call with no result. Any failure reaches the caller
            // through the usual three catch branches.
            ref.invoke(this, $method_restart_32, null, -2563244869731757367L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public void setClusterConfigFile(byte[] configFile) throws 
        java.rmi.RemoteException
    {
        try {
            // The byte array is sent as one argument. Its Method lookup resolves the parameter
            // type from the "[B" descriptor.
            ref.invoke(this, $method_setClusterConfigFile_33, new Object[] {
                configFile},
                -4561949432222660166L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public void setConfig(JSpaceAttributes attributes) throws 
        java.rmi.RemoteException
    {
        try {
            // The JSpaceAttributes object is sent as the single argument, and nothing is read
            // back.
            ref.invoke(this, $method_setConfig_34, new Object[] {
                attributes},
                3460009628513065385L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public void setLookupGroups(String[] groups) throws 
        java.rmi.RemoteException
    {
        try {
            // setLookupGroups uses the same argument shape as addLookupGroups but a different
            // Method and hash.
            ref.invoke(this, $method_setLookupGroups_35, new Object[] {
                groups},
                4773486190817653271L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public void setLookupLocators(LookupLocator[] locators) throws 
        java.rmi.RemoteException
    {
        try {
            // setLookupLocators uses the same argument shape as addLookupLocators but resolves its
            // own Method and hash.
            ref.invoke(this, $method_setLookupLocators_36, new Object[] {
                locators},
                -435475758538673208L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public void setStatisticsSamplingRate(Long rate) throws StatisticsNotAvailable,
        java.rmi.RemoteException
    {
        try {
            // The rate is already a boxed Long, since the lookup uses java.lang.Long. It is
            // forwarded as it is, and a null rate is sent as null.
            ref.invoke(this, $method_setStatisticsSamplingRate_37, new Object[] {
                rate},
                -4400304079477668523L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public SpaceCopyStatus spaceCopy(String spaceUrl,EntryPacket template,boolean includeNotifyTemplates,int chunkSize) throws 
        java.rmi.RemoteException
    {
        try {
            // This is one of two spaceCopy overloads, chosen at compile time by the static type of
            // template. The EntryPacket form uses $method_spaceCopy_38, found on
            // IInternalRemoteJSpaceAdmin. For example, spaceCopy(url, packet, false, 100) sends
            // {url, packet, Boolean.FALSE, Integer(100)}.
            Object result = ref.invoke(this, $method_spaceCopy_38, new Object[] {
                spaceUrl,
                template,
                new Boolean(includeNotifyTemplates),
                new Integer(chunkSize)},
                5640254917181688412L);
            return ((SpaceCopyStatus) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public SpaceCopyStatus spaceCopy(String spaceUrl,Entry template,boolean includeNotifyTemplates,int chunkSize) throws 
        java.rmi.RemoteException
    {
        try {
            // The Entry overload uses $method_spaceCopy_39, found on IRemoteJSpaceAdmin, and has
            // its own hash. Its flag and chunk size are boxed in the same positions as in the
            // EntryPacket form.
            Object result = ref.invoke(this, $method_spaceCopy_39, new Object[] {
                spaceUrl,
                template,
                new Boolean(includeNotifyTemplates),
                new Integer(chunkSize)},
                -1030798331798406995L);
            return ((SpaceCopyStatus) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public void start() throws SpaceAlreadyStartedException,
        java.rmi.RemoteException
    {
        try {
            // start declares SpaceAlreadyStartedException but has no catch clause of its own for
            // it. Any checked exception other than RemoteException reaches the generic branch.
            ref.invoke(this, $method_start_40, null, -8025343665958530775L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    public void stop() throws SpaceAlreadyStoppedException,
        java.rmi.RemoteException
    {
        try {
            // stop follows the same pattern as start: a no-argument call with no result, handled
            // by the usual three catch branches.
            ref.invoke(this, $method_stop_41, null, -2856118408655404442L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
    
    // stub class fields
    
    private static final long serialVersionUID = 2;
    
    /**
     * The Method table is assigned only in the static initializer. The numeric suffix is a running
     * index in lookup order, so the overloads getRuntimeInfo, getStatistics and spaceCopy differ
     * only by suffix.
     */
    private static java.lang.reflect.Method $method_addLookupAttributes_1;
    private static java.lang.reflect.Method $method_addLookupGroups_2;
    private static java.lang.reflect.Method $method_addLookupLocators_3;
    private static java.lang.reflect.Method $method_changeReplicationState_4;
    private static java.lang.reflect.Method $method_destroy_5;
    private static java.lang.reflect.Method $method_disableLogFile_6;
    private static java.lang.reflect.Method $method_disableStub_7;
    private static java.lang.reflect.Method $method_dropClass_8;
    private static java.lang.reflect.Method $method_getClassTypeInfo_9;
    private static java.lang.reflect.Method $method_getClusterConfigFile_10;
    private static java.lang.reflect.Method $method_getClusterPolicy_11;
    private static java.lang.reflect.Method $method_getConfig_12;
    private static java.lang.reflect.Method $method_getLockedObjects_13;
    private static java.lang.reflect.Method $method_getLookupAttributes_14;
    private static java.lang.reflect.Method $method_getLookupGroups_15;
    private static java.lang.reflect.Method $method_getLookupLocators_16;
    private static java.lang.reflect.Method $method_getName_17;
    private static java.lang.reflect.Method $method_getReplicationStatus_18;
    private static java.lang.reflect.Method $method_getRuntimeInfo_19;
    private static java.lang.reflect.Method $method_getRuntimeInfo_20;
    private static java.lang.reflect.Method $method_getState_21;
    private static java.lang.reflect.Method $method_getStatistics_22;
    private static java.lang.reflect.Method $method_getStatistics_23;
    private static java.lang.reflect.Method $method_getStatisticsSamplingRate_24;
    private static java.lang.reflect.Method $method_getStatisticsStringArray_25;
    private static java.lang.reflect.Method $method_getTransactionsInfo_26;
    private static java.lang.reflect.Method $method_isStatisticsAvailable_27;
    private static java.lang.reflect.Method $method_modifyLookupAttributes_28;
    private static java.lang.reflect.Method $method_ping_29;
    private static java.lang.reflect.Method $method_removeLookupGroups_30;
    private static java.lang.reflect.Method $method_removeLookupLocators_31;
    private static java.lang.reflect.Method $method_restart_32;
    private static java.lang.reflect.Method $method_setClusterConfigFile_33;
    private static java.lang.reflect.Method $method_setConfig_34;
    private static java.lang.reflect.Method $method_setLookupGroups_35;
    private static java.lang.reflect.Method $method_setLookupLocators_36;
    private static java.lang.reflect.Method $method_setStatisticsSamplingRate_37;
    private static java.lang.reflect.Method $method_spaceCopy_38;
    private static java.lang.reflect.Method $method_spaceCopy_39;
    private static java.lang.reflect.Method $method_start_40;
    private static java.lang.reflect.Method $method_stop_41;
    
    
    // lazily loaded Class objects used by the static initializer
    public static java.lang.Class joinAdminClass;
    /**
     * The Class cache fields are public, static and not final. Each stays null until the
     * initializer first needs that class, then holds it for every later lookup in the same run.
     */
    public static java.lang.Class entryArrayClass;
    public static java.lang.Class stringArrayClass;
    public static java.lang.Class lookupLocatorArrayClass;
    public static java.lang.Class remoteJSpaceAdminClass;
    public static java.lang.Class stringClass;
    public static java.lang.Class destroyAdminClass;
    public static java.lang.Class internalRemoteJSpaceAdminClass;
    public static java.lang.Class transactionClass;
    public static java.lang.Class statisticsAdminClass;
    public static java.lang.Class integerClass;
    public static java.lang.Class byteArrayClass;
    public static java.lang.Class jSpaceAttributesClass;
    public static java.lang.Class longClass;
    public static java.lang.Class entryPacketClass;
    public static java.lang.Class entryClass;
    
    
    // stub class static initializer
    static {
        // The lookups run in order inside one try block. Each expression of the form x != null ? x
        // : (x = loadClass(...)) loads a Class only on its first occurrence and reuses the field
        // afterwards. For example, joinAdminClass is loaded at the first lookup and reused by ten
        // later ones.
        try {
            // Class.getMethod matches a public method by name and exact parameter types, so an
            // array parameter must be given as the array Class loaded from its descriptor.
            $method_addLookupAttributes_1 = ((joinAdminClass != null) ? joinAdminClass : (joinAdminClass = loadClass("net.jini.admin.JoinAdmin"))).getMethod("addLookupAttributes", new java.lang.Class[] {((entryArrayClass != null) ? entryArrayClass : (entryArrayClass = loadClass("[Lnet.jini.core.entry.Entry;")))});
            $method_addLookupGroups_2 = ((joinAdminClass != null) ? joinAdminClass : (joinAdminClass = loadClass("net.jini.admin.JoinAdmin"))).getMethod("addLookupGroups", new java.lang.Class[] {((stringArrayClass != null) ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;")))});
            $method_addLookupLocators_3 = ((joinAdminClass != null) ? joinAdminClass : (joinAdminClass = loadClass("net.jini.admin.JoinAdmin"))).getMethod("addLookupLocators", new java.lang.Class[] {((lookupLocatorArrayClass != null) ? lookupLocatorArrayClass : (lookupLocatorArrayClass = loadClass("[Lnet.jini.core.discovery.LookupLocator;")))});
            // Boolean.TYPE stands for the primitive boolean parameter. The matching call site
            // boxes its argument before sending.
            $method_changeReplicationState_4 = ((remoteJSpaceAdminClass != null) ? remoteJSpaceAdminClass : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("changeReplicationState", new java.lang.Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), Boolean.TYPE});
            // The empty parameter array selects the no-argument destroy declared by DestroyAdmin.
            $method_destroy_5 = ((destroyAdminClass != null) ? destroyAdminClass : (destroyAdminClass = loadClass("com.sun.jini.admin.DestroyAdmin"))).getMethod("destroy", new java.lang.Class[] {});
            $method_disableLogFile_6 = ((remoteJSpaceAdminClass != null) ? remoteJSpaceAdminClass : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("disableLogFile", new java.lang.Class[] {Boolean.TYPE});
            $method_disableStub_7 = ((internalRemoteJSpaceAdminClass != null) ? internalRemoteJSpaceAdminClass : (internalRemoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("disableStub", new java.lang.Class[] {});
            $method_dropClass_8 = ((remoteJSpaceAdminClass != null) ? remoteJSpaceAdminClass : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("dropClass", new java.lang.Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))});
            $method_getClassTypeInfo_9 = ((remoteJSpaceAdminClass != null) ? remoteJSpaceAdminClass : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getClassTypeInfo", new java.lang.Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))});
            $method_getClusterConfigFile_10 = ((internalRemoteJSpaceAdminClass != null) ? internalRemoteJSpaceAdminClass : (internalRemoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("getClusterConfigFile", new java.lang.Class[] {});
            $method_getClusterPolicy_11 = ((remoteJSpaceAdminClass != null) ? remoteJSpaceAdminClass : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getClusterPolicy", new java.lang.Class[] {});
            $method_getConfig_12 = ((remoteJSpaceAdminClass != null) ? remoteJSpaceAdminClass : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getConfig", new java.lang.Class[] {});
            $method_getLockedObjects_13 = ((internalRemoteJSpaceAdminClass != null) ? internalRemoteJSpaceAdminClass : (internalRemoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("getLockedObjects", new java.lang.Class[] {((transactionClass != null) ? transactionClass : (transactionClass = loadClass("net.jini.core.transaction.Transaction")))});
            $method_getLookupAttributes_14 = ((joinAdminClass != null) ? joinAdminClass : (joinAdminClass = loadClass("net.jini.admin.JoinAdmin"))).getMethod("getLookupAttributes", new java.lang.Class[] {});
            $method_getLookupGroups_15 = ((joinAdminClass != null) ? joinAdminClass : (joinAdminClass = loadClass("net.jini.admin.JoinAdmin"))).getMethod("getLookupGroups", new java.lang.Class[] {});
            $method_getLookupLocators_16 = ((joinAdminClass != null) ? joinAdminClass : (joinAdminClass = loadClass("net.jini.admin.JoinAdmin"))).getMethod("getLookupLocators", new java.lang.Class[] {});
            $method_getName_17 = ((remoteJSpaceAdminClass != null) ? remoteJSpaceAdminClass : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getName", new java.lang.Class[] {});
            $method_getReplicationStatus_18 = ((remoteJSpaceAdminClass != null) ? remoteJSpaceAdminClass : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getReplicationStatus", new java.lang.Class[] {});
            $method_getRuntimeInfo_19 = ((remoteJSpaceAdminClass != null) ? remoteJSpaceAdminClass : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getRuntimeInfo", new java.lang.Class[] {});
            $method_getRuntimeInfo_20 = ((remoteJSpaceAdminClass != null) ? remoteJSpaceAdminClass : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getRuntimeInfo", new java.lang.Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))});
            $method_getState_21 = ((remoteJSpaceAdminClass != null) ? remoteJSpaceAdminClass : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getState", new java.lang.Class[] {});
            $method_getStatistics_22 = ((statisticsAdminClass != null) ? statisticsAdminClass : (statisticsAdminClass = loadClass("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("getStatistics", new java.lang.Class[] {});
            $method_getStatistics_23 = ((statisticsAdminClass != null) ? statisticsAdminClass : (statisticsAdminClass = loadClass("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("getStatistics", new java.lang.Class[] {((integerClass != null) ? integerClass : (integerClass = loadClass("java.lang.Integer")))});
            $method_getStatisticsSamplingRate_24 = ((statisticsAdminClass != null) ? statisticsAdminClass : (statisticsAdminClass = loadClass("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("getStatisticsSamplingRate", new java.lang.Class[] {});
            $method_getStatisticsStringArray_25 = ((statisticsAdminClass != null) ? statisticsAdminClass : (statisticsAdminClass = loadClass("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("getStatisticsStringArray", new java.lang.Class[] {});
            $method_getTransactionsInfo_26 = ((internalRemoteJSpaceAdminClass != null) ? internalRemoteJSpaceAdminClass : (internalRemoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("getTransactionsInfo", new java.lang.Class[] {Integer.TYPE, Integer.TYPE});
            $method_isStatisticsAvailable_27 = ((statisticsAdminClass != null) ? statisticsAdminClass : (statisticsAdminClass = loadClass("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("isStatisticsAvailable", new java.lang.Class[] {});
            // Both parameters of modifyLookupAttributes reuse the same cached Entry array class.
            $method_modifyLookupAttributes_28 = ((joinAdminClass != null) ? joinAdminClass : (joinAdminClass = loadClass("net.jini.admin.JoinAdmin"))).getMethod("modifyLookupAttributes", new java.lang.Class[] {((entryArrayClass != null) ? entryArrayClass : (entryArrayClass = loadClass("[Lnet.jini.core.entry.Entry;"))), ((entryArrayClass != null) ? entryArrayClass : (entryArrayClass = loadClass("[Lnet.jini.core.entry.Entry;")))});
            $method_ping_29 = ((remoteJSpaceAdminClass != null) ? remoteJSpaceAdminClass : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("ping", new java.lang.Class[] {});
            $method_removeLookupGroups_30 = ((joinAdminClass != null) ? joinAdminClass : (joinAdminClass = loadClass("net.jini.admin.JoinAdmin"))).getMethod("removeLookupGroups", new java.lang.Class[] {((stringArrayClass != null) ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;")))});
            $method_removeLookupLocators_31 = ((joinAdminClass != null) ? joinAdminClass : (joinAdminClass = loadClass("net.jini.admin.JoinAdmin"))).getMethod("removeLookupLocators", new java.lang.Class[] {((lookupLocatorArrayClass != null) ? lookupLocatorArrayClass : (lookupLocatorArrayClass = loadClass("[Lnet.jini.core.discovery.LookupLocator;")))});
            $method_restart_32 = ((remoteJSpaceAdminClass != null) ? remoteJSpaceAdminClass : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("restart", new java.lang.Class[] {});
            $method_setClusterConfigFile_33 = ((internalRemoteJSpaceAdminClass != null) ? internalRemoteJSpaceAdminClass : (internalRemoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("setClusterConfigFile", new java.lang.Class[] {((byteArrayClass != null) ? byteArrayClass : (byteArrayClass = loadClass("[B")))});
            $method_setConfig_34 = ((remoteJSpaceAdminClass != null) ? remoteJSpaceAdminClass : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("setConfig", new java.lang.Class[] {((jSpaceAttributesClass != null) ? jSpaceAttributesClass : (jSpaceAttributesClass = loadClass("com.torvelio.core.JSpaceAttributes")))});
            $method_setLookupGroups_35 = ((joinAdminClass != null) ? joinAdminClass : (joinAdminClass = loadClass("net.jini.admin.JoinAdmin"))).getMethod("setLookupGroups", new java.lang.Class[] {((stringArrayClass != null) ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;")))});
            $method_setLookupLocators_36 = ((joinAdminClass != null) ? joinAdminClass : (joinAdminClass = loadClass("net.jini.admin.JoinAdmin"))).getMethod("setLookupLocators", new java.lang.Class[] {((lookupLocatorArrayClass != null) ? lookupLocatorArrayClass : (lookupLocatorArrayClass = loadClass("[Lnet.jini.core.discovery.LookupLocator;")))});
            $method_setStatisticsSamplingRate_37 = ((statisticsAdminClass != null) ? statisticsAdminClass : (statisticsAdminClass = loadClass("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("setStatisticsSamplingRate", new java.lang.Class[] {((longClass != null) ? longClass : (longClass = loadClass("java.lang.Long")))});
            // The two spaceCopy lookups differ in the declaring interface and in their second
            // parameter type. One resolves EntryPacket on IInternalRemoteJSpaceAdmin; the other
            // resolves Entry on IRemoteJSpaceAdmin.
            $method_spaceCopy_38 = ((internalRemoteJSpaceAdminClass != null) ? internalRemoteJSpaceAdminClass : (internalRemoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("spaceCopy", new java.lang.Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), ((entryPacketClass != null) ? entryPacketClass : (entryPacketClass = loadClass("com.torvelio.core.EntryPacket"))), Boolean.TYPE, Integer.TYPE});
            $method_spaceCopy_39 = ((remoteJSpaceAdminClass != null) ? remoteJSpaceAdminClass : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("spaceCopy", new java.lang.Class[] {((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), ((entryClass != null) ? entryClass : (entryClass = loadClass("net.jini.core.entry.Entry"))), Boolean.TYPE, Integer.TYPE});
            $method_start_40 = ((remoteJSpaceAdminClass != null) ? remoteJSpaceAdminClass : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("start", new java.lang.Class[] {});
            $method_stop_41 = ((remoteJSpaceAdminClass != null) ? remoteJSpaceAdminClass : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("stop", new java.lang.Class[] {});
        } catch (NoSuchMethodException e) {
            // Only NoSuchMethodException is caught, and it becomes NoSuchMethodError with a fixed
            // message that does not name the method. As an Error, it leaves the initializer
            // unwrapped and class initialization fails; later uses of the class then throw
            // NoClassDefFoundError.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
}
