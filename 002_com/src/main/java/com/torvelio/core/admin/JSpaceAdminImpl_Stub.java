/*
 * Client-side proxy for a remote space administration object: each admin call made on it is
 * forwarded over Java RMI through the RemoteRef it was built with, and no admin logic runs
 * locally. The static initializer resolves one java.lang.reflect.Method per remote operation,
 * caching the Class objects it needs in static fields through class$. Each public method then
 * passes its own Method, its arguments boxed into an Object array, and a fixed long to
 * RemoteRef.invoke, and casts the result back to its declared return type. Runtime and remote
 * exceptions reach the caller unchanged; other checked exceptions are wrapped in
 * UnexpectedException, except DropClassException in dropClass. The Method fields must be filled
 * before any call, and class initialization ensures this, since a failed lookup stops the class
 * from loading at all.
 */
package com.torvelio.core.admin;

import com.mileren.cluster.activeelection.ISpaceModeListener;
import com.mileren.cluster.activeelection.SpaceMode;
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

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.List;
import java.util.Map;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.transaction.Transaction;

/**
 * Final, so the forwarding below cannot be overridden. It extends RemoteStub, which supplies the
 * protected ref field every method invokes through, and it implements the three admin interfaces
 * so it can be handed out wherever those types are expected.
 */
public final class JSpaceAdminImpl_Stub
    extends RemoteStub
    implements IInternalRemoteJSpaceAdmin, StatisticsAdmin, ServiceAdmin
{
    /**
     * One cached reflective handle per remote operation, set once by the static initializer and
     * read only by the matching forwarding method. The numeric suffix keeps same-named overloads
     * apart, so each method must keep passing its own field.
     */
    private static Method $method_addLookupAttributes_0;
    private static Method $method_addLookupGroups_1;
    private static Method $method_addLookupLocators_2;
    private static Method $method_addSpaceModeListener_3;
    private static Method $method_changeReplicationState_4;
    private static Method $method_destroy_5;
    private static Method $method_disableLogFile_6;
    private static Method $method_disableStub_7;
    private static Method $method_dropClass_8;
    private static Method $method_getClassTypeInfo_9;
    private static Method $method_getClusterConfigFile_10;
    private static Method $method_getClusterPolicy_11;
    private static Method $method_getConfig_12;
    private static Method $method_getLockedObjects_13;
    private static Method $method_getLookupAttributes_14;
    private static Method $method_getLookupGroups_15;
    private static Method $method_getLookupLocators_16;
    private static Method $method_getName_17;
    private static Method $method_getReplicationStatus_18;
    private static Method $method_getRuntimeInfo_19;
    /**
     * The String overload of getRuntimeInfo, resolved separately from field 19; swapping the two
     * would send a call to the wrong remote overload.
     */
    private static Method $method_getRuntimeInfo_20;
    private static Method $method_getState_21;
    private static Method $method_getStatistics_22;
    /**
     * The Integer overload of getStatistics, distinct from the no-argument handle in field 22.
     */
    private static Method $method_getStatistics_23;
    private static Method $method_getStatisticsSamplingRate_24;
    private static Method $method_getStatisticsStringArray_25;
    private static Method $method_getTemplatesInfo_26;
    private static Method $method_getTransactionsInfo_27;
    private static Method $method_isStatisticsAvailable_28;
    private static Method $method_modifyLookupAttributes_29;
    private static Method $method_ping_30;
    private static Method $method_removeLookupGroups_31;
    private static Method $method_removeLookupLocators_32;
    private static Method $method_removeSpaceModeListener_33;
    private static Method $method_restart_34;
    private static Method $method_setClusterConfigFile_35;
    private static Method $method_setConfig_36;
    private static Method $method_setLookupGroups_37;
    private static Method $method_setLookupLocators_38;
    private static Method $method_setStatisticsSamplingRate_39;
    private static Method $method_spaceCopy_40;
    /**
     * The Entry overload of spaceCopy, resolved on a different interface from the EntryPacket
     * overload in field 40.
     */
    private static Method $method_spaceCopy_41;
    private static Method $method_start_42;
    private static Method $method_stop_43;
    /**
     * Fixed serialization version for this Serializable stub; a serialized stub can only be read
     * back by a class declaring the same value, otherwise deserialization fails with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 2L;
    /**
     * Lazily filled Class caches used only by the static initializer: each stays null until class$
     * first loads the named type, and later lookups reuse the stored object, so each type name
     * goes through Class.forName at most once.
     */
    static Class class$java$lang$Integer; /* synthetic field */
    static Class class$java$lang$String; /* synthetic field */
    static Class class$java$lang$Long; /* synthetic field */
    static Class class$com$mileren$cluster$activeelection$ISpaceModeListener; /* synthetic field */
    static Class class$com$sun$jini$admin$DestroyAdmin; /* synthetic field */
    static Class class$com$torvelio$core$admin$StatisticsAdmin; /* synthetic field */
    static Class class$net$jini$core$entry$Entry; /* synthetic field */
    static Class class$net$jini$admin$JoinAdmin; /* synthetic field */
    static Class class$com$torvelio$core$admin$IRemoteJSpaceAdmin; /* synthetic field */
    /**
     * Array types are cached the same way but loaded by JVM descriptor names such as
     * "[Ljava.lang.String;", the form Class.forName needs for array classes.
     */
    static Class array$Ljava$lang$String; /* synthetic field */
    static Class class$com$torvelio$core$EntryPacket; /* synthetic field */
    static Class class$com$torvelio$core$JSpaceAttributes; /* synthetic field */
    static Class class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin; /* synthetic field */
    static Class class$net$jini$core$transaction$Transaction; /* synthetic field */
    static Class array$Lnet$jini$core$entry$Entry; /* synthetic field */
    static Class array$Lnet$jini$core$discovery$LookupLocator; /* synthetic field */
    /**
     * Holds the byte array class, loaded by the descriptor "[B" and used only as the parameter
     * type of setClusterConfigFile.
     */
    static Class array$B; /* synthetic field */
    
    static {
        // Resolves every Method handle before the class can be used. Each lookup asks the named
        // interface for the public method with exactly these parameter types, so a renamed method
        // or a changed signature makes getMethod throw NoSuchMethodException.
        try {
            // Pattern repeated on every line: use the cached Class if it is non-null, otherwise
            // load it with class$ and store it within the same expression. JoinAdmin is loaded
            // here on first use and reused by the later JoinAdmin lookups.
            JSpaceAdminImpl_Stub.$method_addLookupAttributes_0 = ((JSpaceAdminImpl_Stub.class$net$jini$admin$JoinAdmin != null) ? JSpaceAdminImpl_Stub.class$net$jini$admin$JoinAdmin : (JSpaceAdminImpl_Stub.class$net$jini$admin$JoinAdmin = class$("net.jini.admin.JoinAdmin"))).getMethod("addLookupAttributes", (JSpaceAdminImpl_Stub.array$Lnet$jini$core$entry$Entry != null) ? JSpaceAdminImpl_Stub.array$Lnet$jini$core$entry$Entry : (JSpaceAdminImpl_Stub.array$Lnet$jini$core$entry$Entry = class$("[Lnet.jini.core.entry.Entry;")));
            JSpaceAdminImpl_Stub.$method_addLookupGroups_1 = ((JSpaceAdminImpl_Stub.class$net$jini$admin$JoinAdmin != null) ? JSpaceAdminImpl_Stub.class$net$jini$admin$JoinAdmin : (JSpaceAdminImpl_Stub.class$net$jini$admin$JoinAdmin = class$("net.jini.admin.JoinAdmin"))).getMethod("addLookupGroups", (JSpaceAdminImpl_Stub.array$Ljava$lang$String != null) ? JSpaceAdminImpl_Stub.array$Ljava$lang$String : (JSpaceAdminImpl_Stub.array$Ljava$lang$String = class$("[Ljava.lang.String;")));
            JSpaceAdminImpl_Stub.$method_addLookupLocators_2 = ((JSpaceAdminImpl_Stub.class$net$jini$admin$JoinAdmin != null) ? JSpaceAdminImpl_Stub.class$net$jini$admin$JoinAdmin : (JSpaceAdminImpl_Stub.class$net$jini$admin$JoinAdmin = class$("net.jini.admin.JoinAdmin"))).getMethod("addLookupLocators", (JSpaceAdminImpl_Stub.array$Lnet$jini$core$discovery$LookupLocator != null) ? JSpaceAdminImpl_Stub.array$Lnet$jini$core$discovery$LookupLocator : (JSpaceAdminImpl_Stub.array$Lnet$jini$core$discovery$LookupLocator = class$("[Lnet.jini.core.discovery.LookupLocator;")));
            JSpaceAdminImpl_Stub.$method_addSpaceModeListener_3 = ((JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin != null) ? JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin : (JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("addSpaceModeListener", (JSpaceAdminImpl_Stub.class$com$mileren$cluster$activeelection$ISpaceModeListener != null) ? JSpaceAdminImpl_Stub.class$com$mileren$cluster$activeelection$ISpaceModeListener : (JSpaceAdminImpl_Stub.class$com$mileren$cluster$activeelection$ISpaceModeListener = class$("com.mileren.cluster.activeelection.ISpaceModeListener")));
            // Primitive parameters are matched with Boolean.TYPE and Integer.TYPE, so this
            // resolves the method taking a primitive boolean, not Boolean; changeReplicationState
            // still has to box the value to place it in the Object array.
            JSpaceAdminImpl_Stub.$method_changeReplicationState_4 = ((JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("changeReplicationState", (JSpaceAdminImpl_Stub.class$java$lang$String != null) ? JSpaceAdminImpl_Stub.class$java$lang$String : (JSpaceAdminImpl_Stub.class$java$lang$String = class$("java.lang.String")), Boolean.TYPE);
            // Methods without parameters are looked up with an empty Class array; their forwarding
            // methods pass null as the argument array to invoke.
            JSpaceAdminImpl_Stub.$method_destroy_5 = ((JSpaceAdminImpl_Stub.class$com$sun$jini$admin$DestroyAdmin != null) ? JSpaceAdminImpl_Stub.class$com$sun$jini$admin$DestroyAdmin : (JSpaceAdminImpl_Stub.class$com$sun$jini$admin$DestroyAdmin = class$("com.sun.jini.admin.DestroyAdmin"))).getMethod("destroy", (Class<?>[])new Class[0]);
            JSpaceAdminImpl_Stub.$method_disableLogFile_6 = ((JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("disableLogFile", Boolean.TYPE);
            JSpaceAdminImpl_Stub.$method_disableStub_7 = ((JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin != null) ? JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin : (JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("disableStub", (Class<?>[])new Class[0]);
            JSpaceAdminImpl_Stub.$method_dropClass_8 = ((JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("dropClass", (JSpaceAdminImpl_Stub.class$java$lang$String != null) ? JSpaceAdminImpl_Stub.class$java$lang$String : (JSpaceAdminImpl_Stub.class$java$lang$String = class$("java.lang.String")));
            JSpaceAdminImpl_Stub.$method_getClassTypeInfo_9 = ((JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getClassTypeInfo", (JSpaceAdminImpl_Stub.class$java$lang$String != null) ? JSpaceAdminImpl_Stub.class$java$lang$String : (JSpaceAdminImpl_Stub.class$java$lang$String = class$("java.lang.String")));
            JSpaceAdminImpl_Stub.$method_getClusterConfigFile_10 = ((JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin != null) ? JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin : (JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("getClusterConfigFile", (Class<?>[])new Class[0]);
            JSpaceAdminImpl_Stub.$method_getClusterPolicy_11 = ((JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getClusterPolicy", (Class<?>[])new Class[0]);
            JSpaceAdminImpl_Stub.$method_getConfig_12 = ((JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getConfig", (Class<?>[])new Class[0]);
            JSpaceAdminImpl_Stub.$method_getLockedObjects_13 = ((JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin != null) ? JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin : (JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("getLockedObjects", (JSpaceAdminImpl_Stub.class$net$jini$core$transaction$Transaction != null) ? JSpaceAdminImpl_Stub.class$net$jini$core$transaction$Transaction : (JSpaceAdminImpl_Stub.class$net$jini$core$transaction$Transaction = class$("net.jini.core.transaction.Transaction")));
            JSpaceAdminImpl_Stub.$method_getLookupAttributes_14 = ((JSpaceAdminImpl_Stub.class$net$jini$admin$JoinAdmin != null) ? JSpaceAdminImpl_Stub.class$net$jini$admin$JoinAdmin : (JSpaceAdminImpl_Stub.class$net$jini$admin$JoinAdmin = class$("net.jini.admin.JoinAdmin"))).getMethod("getLookupAttributes", (Class<?>[])new Class[0]);
            JSpaceAdminImpl_Stub.$method_getLookupGroups_15 = ((JSpaceAdminImpl_Stub.class$net$jini$admin$JoinAdmin != null) ? JSpaceAdminImpl_Stub.class$net$jini$admin$JoinAdmin : (JSpaceAdminImpl_Stub.class$net$jini$admin$JoinAdmin = class$("net.jini.admin.JoinAdmin"))).getMethod("getLookupGroups", (Class<?>[])new Class[0]);
            JSpaceAdminImpl_Stub.$method_getLookupLocators_16 = ((JSpaceAdminImpl_Stub.class$net$jini$admin$JoinAdmin != null) ? JSpaceAdminImpl_Stub.class$net$jini$admin$JoinAdmin : (JSpaceAdminImpl_Stub.class$net$jini$admin$JoinAdmin = class$("net.jini.admin.JoinAdmin"))).getMethod("getLookupLocators", (Class<?>[])new Class[0]);
            JSpaceAdminImpl_Stub.$method_getName_17 = ((JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getName", (Class<?>[])new Class[0]);
            JSpaceAdminImpl_Stub.$method_getReplicationStatus_18 = ((JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getReplicationStatus", (Class<?>[])new Class[0]);
            JSpaceAdminImpl_Stub.$method_getRuntimeInfo_19 = ((JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getRuntimeInfo", (Class<?>[])new Class[0]);
            // Same name as the previous lookup, but the String parameter makes getMethod return
            // the other overload, so this field and field 19 are different methods.
            JSpaceAdminImpl_Stub.$method_getRuntimeInfo_20 = ((JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getRuntimeInfo", (JSpaceAdminImpl_Stub.class$java$lang$String != null) ? JSpaceAdminImpl_Stub.class$java$lang$String : (JSpaceAdminImpl_Stub.class$java$lang$String = class$("java.lang.String")));
            JSpaceAdminImpl_Stub.$method_getState_21 = ((JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getState", (Class<?>[])new Class[0]);
            JSpaceAdminImpl_Stub.$method_getStatistics_22 = ((JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin != null) ? JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin : (JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin = class$("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("getStatistics", (Class<?>[])new Class[0]);
            // The parameter type is the boxed java.lang.Integer, not int, so the forwarding method
            // places its argument in the array as it is, with no boxing step.
            JSpaceAdminImpl_Stub.$method_getStatistics_23 = ((JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin != null) ? JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin : (JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin = class$("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("getStatistics", (JSpaceAdminImpl_Stub.class$java$lang$Integer != null) ? JSpaceAdminImpl_Stub.class$java$lang$Integer : (JSpaceAdminImpl_Stub.class$java$lang$Integer = class$("java.lang.Integer")));
            JSpaceAdminImpl_Stub.$method_getStatisticsSamplingRate_24 = ((JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin != null) ? JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin : (JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin = class$("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("getStatisticsSamplingRate", (Class<?>[])new Class[0]);
            JSpaceAdminImpl_Stub.$method_getStatisticsStringArray_25 = ((JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin != null) ? JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin : (JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin = class$("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("getStatisticsStringArray", (Class<?>[])new Class[0]);
            JSpaceAdminImpl_Stub.$method_getTemplatesInfo_26 = ((JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin != null) ? JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin : (JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("getTemplatesInfo", (JSpaceAdminImpl_Stub.class$java$lang$String != null) ? JSpaceAdminImpl_Stub.class$java$lang$String : (JSpaceAdminImpl_Stub.class$java$lang$String = class$("java.lang.String")));
            // Two int parameters, both matched with Integer.TYPE; getTransactionsInfo must box
            // them in the same order, type before status.
            JSpaceAdminImpl_Stub.$method_getTransactionsInfo_27 = ((JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin != null) ? JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin : (JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("getTransactionsInfo", Integer.TYPE, Integer.TYPE);
            JSpaceAdminImpl_Stub.$method_isStatisticsAvailable_28 = ((JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin != null) ? JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin : (JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin = class$("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("isStatisticsAvailable", (Class<?>[])new Class[0]);
            // Both parameters are Entry arrays, so the same cached array class is supplied twice;
            // modifyLookupAttributes must keep the templates first and the new attribute sets
            // second.
            JSpaceAdminImpl_Stub.$method_modifyLookupAttributes_29 = ((JSpaceAdminImpl_Stub.class$net$jini$admin$JoinAdmin != null) ? JSpaceAdminImpl_Stub.class$net$jini$admin$JoinAdmin : (JSpaceAdminImpl_Stub.class$net$jini$admin$JoinAdmin = class$("net.jini.admin.JoinAdmin"))).getMethod("modifyLookupAttributes", (JSpaceAdminImpl_Stub.array$Lnet$jini$core$entry$Entry != null) ? JSpaceAdminImpl_Stub.array$Lnet$jini$core$entry$Entry : (JSpaceAdminImpl_Stub.array$Lnet$jini$core$entry$Entry = class$("[Lnet.jini.core.entry.Entry;")), (JSpaceAdminImpl_Stub.array$Lnet$jini$core$entry$Entry != null) ? JSpaceAdminImpl_Stub.array$Lnet$jini$core$entry$Entry : (JSpaceAdminImpl_Stub.array$Lnet$jini$core$entry$Entry = class$("[Lnet.jini.core.entry.Entry;")));
            JSpaceAdminImpl_Stub.$method_ping_30 = ((JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("ping", (Class<?>[])new Class[0]);
            JSpaceAdminImpl_Stub.$method_removeLookupGroups_31 = ((JSpaceAdminImpl_Stub.class$net$jini$admin$JoinAdmin != null) ? JSpaceAdminImpl_Stub.class$net$jini$admin$JoinAdmin : (JSpaceAdminImpl_Stub.class$net$jini$admin$JoinAdmin = class$("net.jini.admin.JoinAdmin"))).getMethod("removeLookupGroups", (JSpaceAdminImpl_Stub.array$Ljava$lang$String != null) ? JSpaceAdminImpl_Stub.array$Ljava$lang$String : (JSpaceAdminImpl_Stub.array$Ljava$lang$String = class$("[Ljava.lang.String;")));
            JSpaceAdminImpl_Stub.$method_removeLookupLocators_32 = ((JSpaceAdminImpl_Stub.class$net$jini$admin$JoinAdmin != null) ? JSpaceAdminImpl_Stub.class$net$jini$admin$JoinAdmin : (JSpaceAdminImpl_Stub.class$net$jini$admin$JoinAdmin = class$("net.jini.admin.JoinAdmin"))).getMethod("removeLookupLocators", (JSpaceAdminImpl_Stub.array$Lnet$jini$core$discovery$LookupLocator != null) ? JSpaceAdminImpl_Stub.array$Lnet$jini$core$discovery$LookupLocator : (JSpaceAdminImpl_Stub.array$Lnet$jini$core$discovery$LookupLocator = class$("[Lnet.jini.core.discovery.LookupLocator;")));
            JSpaceAdminImpl_Stub.$method_removeSpaceModeListener_33 = ((JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin != null) ? JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin : (JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("removeSpaceModeListener", (JSpaceAdminImpl_Stub.class$com$mileren$cluster$activeelection$ISpaceModeListener != null) ? JSpaceAdminImpl_Stub.class$com$mileren$cluster$activeelection$ISpaceModeListener : (JSpaceAdminImpl_Stub.class$com$mileren$cluster$activeelection$ISpaceModeListener = class$("com.mileren.cluster.activeelection.ISpaceModeListener")));
            JSpaceAdminImpl_Stub.$method_restart_34 = ((JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("restart", (Class<?>[])new Class[0]);
            // The byte array parameter is resolved through the descriptor "[B" and stored in
            // array$B on first use.
            JSpaceAdminImpl_Stub.$method_setClusterConfigFile_35 = ((JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin != null) ? JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin : (JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("setClusterConfigFile", (JSpaceAdminImpl_Stub.array$B != null) ? JSpaceAdminImpl_Stub.array$B : (JSpaceAdminImpl_Stub.array$B = class$("[B")));
            JSpaceAdminImpl_Stub.$method_setConfig_36 = ((JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("setConfig", (JSpaceAdminImpl_Stub.class$com$torvelio$core$JSpaceAttributes != null) ? JSpaceAdminImpl_Stub.class$com$torvelio$core$JSpaceAttributes : (JSpaceAdminImpl_Stub.class$com$torvelio$core$JSpaceAttributes = class$("com.torvelio.core.JSpaceAttributes")));
            JSpaceAdminImpl_Stub.$method_setLookupGroups_37 = ((JSpaceAdminImpl_Stub.class$net$jini$admin$JoinAdmin != null) ? JSpaceAdminImpl_Stub.class$net$jini$admin$JoinAdmin : (JSpaceAdminImpl_Stub.class$net$jini$admin$JoinAdmin = class$("net.jini.admin.JoinAdmin"))).getMethod("setLookupGroups", (JSpaceAdminImpl_Stub.array$Ljava$lang$String != null) ? JSpaceAdminImpl_Stub.array$Ljava$lang$String : (JSpaceAdminImpl_Stub.array$Ljava$lang$String = class$("[Ljava.lang.String;")));
            JSpaceAdminImpl_Stub.$method_setLookupLocators_38 = ((JSpaceAdminImpl_Stub.class$net$jini$admin$JoinAdmin != null) ? JSpaceAdminImpl_Stub.class$net$jini$admin$JoinAdmin : (JSpaceAdminImpl_Stub.class$net$jini$admin$JoinAdmin = class$("net.jini.admin.JoinAdmin"))).getMethod("setLookupLocators", (JSpaceAdminImpl_Stub.array$Lnet$jini$core$discovery$LookupLocator != null) ? JSpaceAdminImpl_Stub.array$Lnet$jini$core$discovery$LookupLocator : (JSpaceAdminImpl_Stub.array$Lnet$jini$core$discovery$LookupLocator = class$("[Lnet.jini.core.discovery.LookupLocator;")));
            // The parameter is the boxed Long, so setStatisticsSamplingRate forwards its rate
            // without conversion.
            JSpaceAdminImpl_Stub.$method_setStatisticsSamplingRate_39 = ((JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin != null) ? JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin : (JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin = class$("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("setStatisticsSamplingRate", (JSpaceAdminImpl_Stub.class$java$lang$Long != null) ? JSpaceAdminImpl_Stub.class$java$lang$Long : (JSpaceAdminImpl_Stub.class$java$lang$Long = class$("java.lang.Long")));
            // spaceCopy taking an EntryPacket is looked up on IInternalRemoteJSpaceAdmin, while
            // the next line resolves the Entry overload on IRemoteJSpaceAdmin; the two forwarding
            // methods each pass their own field.
            JSpaceAdminImpl_Stub.$method_spaceCopy_40 = ((JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin != null) ? JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin : (JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("spaceCopy", (JSpaceAdminImpl_Stub.class$java$lang$String != null) ? JSpaceAdminImpl_Stub.class$java$lang$String : (JSpaceAdminImpl_Stub.class$java$lang$String = class$("java.lang.String")), (JSpaceAdminImpl_Stub.class$com$torvelio$core$EntryPacket != null) ? JSpaceAdminImpl_Stub.class$com$torvelio$core$EntryPacket : (JSpaceAdminImpl_Stub.class$com$torvelio$core$EntryPacket = class$("com.torvelio.core.EntryPacket")), Boolean.TYPE, Integer.TYPE);
            JSpaceAdminImpl_Stub.$method_spaceCopy_41 = ((JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("spaceCopy", (JSpaceAdminImpl_Stub.class$java$lang$String != null) ? JSpaceAdminImpl_Stub.class$java$lang$String : (JSpaceAdminImpl_Stub.class$java$lang$String = class$("java.lang.String")), (JSpaceAdminImpl_Stub.class$net$jini$core$entry$Entry != null) ? JSpaceAdminImpl_Stub.class$net$jini$core$entry$Entry : (JSpaceAdminImpl_Stub.class$net$jini$core$entry$Entry = class$("net.jini.core.entry.Entry")), Boolean.TYPE, Integer.TYPE);
            JSpaceAdminImpl_Stub.$method_start_42 = ((JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("start", (Class<?>[])new Class[0]);
            JSpaceAdminImpl_Stub.$method_stop_43 = ((JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (JSpaceAdminImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("stop", (Class<?>[])new Class[0]);
        }
        catch (NoSuchMethodException nsmex) {
            // Static initializers cannot throw checked exceptions, so a missing method becomes
            // NoSuchMethodError. Because it is an Error it propagates as is, initialization fails,
            // and later uses of the class get NoClassDefFoundError instead of running with null
            // Method fields.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
    
    /**
     * The RemoteRef passed here is held by the superclass as ref; every method below invokes
     * through it, so the ref alone decides which remote object receives the calls.
     */
    public JSpaceAdminImpl_Stub(final RemoteRef ref) {
        super(ref);
    }
    
    /**
     * Forwards the attribute sets to the remote addLookupAttributes. The whole array is the single
     * element of the argument array, so it travels as one parameter rather than being spread into
     * several.
     */
    @Override
    public void addLookupAttributes(final Entry[] attrSets) throws RemoteException {
        try {
            // The long literal is the method hash parameter of RemoteRef.invoke and must stay
            // paired with this Method field; copying a literal from another method would make the
            // receiving side unable to match the call to this operation.
            this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_addLookupAttributes_0, new Object[] { attrSets }, 495230068873959748L);
        }
        catch (RuntimeException ex) {
            // Runtime exceptions, including those thrown inside the try by invoke, are passed to
            // the caller unchanged.
            throw ex;
        }
        catch (RemoteException rex) {
            // Remote failures pass through as they are, which keeps them from reaching the general
            // Exception clause below.
            throw rex;
        }
        catch (Exception ex2) {
            // Any remaining checked exception is not declared by this method, so it is wrapped;
            // UnexpectedException is itself a RemoteException, so callers that handle
            // RemoteException also see these.
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Forwards the group names to the remote addLookupGroups as one String array argument;
     * exception handling follows addLookupAttributes.
     */
    @Override
    public void addLookupGroups(final String[] groups) throws RemoteException {
        try {
            this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_addLookupGroups_1, new Object[] { groups }, -8033838016655335476L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Sends the locator array as the single argument of the remote addLookupLocators; exceptions
     * other than runtime and remote ones are wrapped in UnexpectedException.
     */
    @Override
    public void addLookupLocators(final LookupLocator[] locators) throws RemoteException {
        try {
            this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_addLookupLocators_2, new Object[] { locators }, 5285081001827630511L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Registers the listener on the remote object and returns the SpaceMode from that call. invoke
     * returns Object, so the result is cast; a result of another type throws ClassCastException
     * inside the try, and the RuntimeException clause passes it on.
     */
    @Override
    public SpaceMode addSpaceModeListener(final ISpaceModeListener spaceModeListener) throws RemoteException {
        try {
            return (SpaceMode)this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_addSpaceModeListener_3, new Object[] { spaceModeListener }, -3523414362175895403L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    @Override
    public void changeReplicationState(final String target, final boolean state) throws RemoteException {
        try {
            this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_changeReplicationState_4, new Object[] { target, new Boolean(state) }, 7918598693926693640L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Loads a class by name for the static initializer. ClassNotFoundException is checked, so it
     * is rethrown as NoClassDefFoundError with the same message, which lets the lookups call this
     * helper inside plain expressions.
     */
    static Class class$(final String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
    
    /**
     * Forwards destroy, passing null as the argument array because the method has no parameters;
     * nothing on this stub changes.
     */
    @Override
    public void destroy() throws RemoteException {
        try {
            this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_destroy_5, null, 6818594404755407126L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Boxes the flag into a Boolean and forwards it as the only argument; the Method used was
     * resolved on IRemoteJSpaceAdmin.
     */
    public void disableLogFile(final boolean flag) throws RemoteException {
        try {
            this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_disableLogFile_6, new Object[] { new Boolean(flag) }, -1832528292170600822L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * A no-argument remote call; only the remote object is affected, and this stub keeps its ref
     * and stays usable for further calls.
     */
    @Override
    public void disableStub() throws RemoteException {
        try {
            this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_disableStub_7, null, -6266916117256994541L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * dropClass differs from the other methods by passing DropClassException through unchanged.
     * Its own catch clause stops that exception from reaching the Exception clause; without it,
     * callers would receive UnexpectedException instead.
     */
    @Override
    public void dropClass(final String className) throws DropClassException, RemoteException {
        try {
            this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_dropClass_8, new Object[] { className }, 4069379763924971660L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (DropClassException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Sends the class name and casts the remote result to BasicTypeInfo; a null result passes
     * through the cast and is returned as null.
     */
    @Override
    public BasicTypeInfo getClassTypeInfo(final String className) throws RemoteException {
        try {
            return (BasicTypeInfo)this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_getClassTypeInfo_9, new Object[] { className }, 4079796748655401664L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Returns the byte array produced by the remote getClusterConfigFile; the call has no
     * parameters, so null is passed as the argument array.
     */
    @Override
    public byte[] getClusterConfigFile() throws RemoteException {
        try {
            return (byte[])this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_getClusterConfigFile_10, null, -4807241826747764865L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Fetches the ClusterPolicy with a no-argument call and returns it after a cast; a type
     * mismatch shows up as ClassCastException.
     */
    @Override
    public ClusterPolicy getClusterPolicy() throws RemoteException {
        try {
            return (ClusterPolicy)this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_getClusterPolicy_11, null, -3887105948520429333L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Returns the remote configuration cast to SpaceConfig, the declared return type; setConfig
     * below sends a JSpaceAttributes instead.
     */
    @Override
    public SpaceConfig getConfig() throws RemoteException {
        try {
            return (SpaceConfig)this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_getConfig_12, null, -25906311340981222L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Sends the transaction as the single argument and returns the remote List as a raw type; its
     * element types are whatever the remote side puts in it.
     */
    @Override
    public List getLockedObjects(final Transaction transaction) throws RemoteException {
        try {
            return (List)this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_getLockedObjects_13, new Object[] { transaction }, -2751881994157355488L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Returns the remote lookup attribute sets cast to an Entry array, using a no-argument call.
     */
    @Override
    public Entry[] getLookupAttributes() throws RemoteException {
        try {
            return (Entry[])this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_getLookupAttributes_14, null, -3066153955492126058L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Returns the remote group names cast to a String array; no arguments are sent.
     */
    @Override
    public String[] getLookupGroups() throws RemoteException {
        try {
            return (String[])this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_getLookupGroups_15, null, 251476207564230156L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Returns the remote locators cast to a LookupLocator array; no arguments are sent.
     */
    @Override
    public LookupLocator[] getLookupLocators() throws RemoteException {
        try {
            return (LookupLocator[])this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_getLookupLocators_16, null, -34252160162550728L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Returns the remote object's name as a String from a no-argument call.
     */
    @Override
    public String getName() throws RemoteException {
        try {
            return (String)this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_getName_17, null, 6317137956467216454L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Returns an Object array whose contents are set by the remote implementation; the stub only
     * casts the outer array.
     */
    @Override
    public Object[] getReplicationStatus() throws RemoteException {
        try {
            return (Object[])this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_getReplicationStatus_18, null, -5920593335484823893L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * No-argument overload bound to field 19 and its own hash; the String overload below uses
     * field 20, and the two must not share values.
     */
    @Override
    public SpaceRuntimeInfo getRuntimeInfo() throws RemoteException {
        try {
            return (SpaceRuntimeInfo)this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_getRuntimeInfo_19, null, 7213848591051100620L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Sends the class name as the only argument through field 20, so the remote side runs the
     * String overload of getRuntimeInfo.
     */
    @Override
    public SpaceRuntimeInfo getRuntimeInfo(final String className) throws RemoteException {
        try {
            return (SpaceRuntimeInfo)this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_getRuntimeInfo_20, new Object[] { className }, -1843537447114894315L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Returns the remote state as an int.
     */
    @Override
    public int getState() throws RemoteException {
        try {
            // The result is cast to Integer and then auto-unboxed; a null result would throw
            // NullPointerException, which the RuntimeException clause rethrows.
            return (Integer)this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_getState_21, null, 905183520575560769L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * No-argument overload of getStatistics, bound to field 22; the result is returned as a raw
     * Map.
     */
    @Override
    public Map getStatistics() throws StatisticsNotAvailable, RemoteException {
        try {
            return (Map)this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_getStatistics_22, null, -6411298397316171554L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * filterCode is already an Integer object, so it goes into the argument array without boxing,
     * and the result is cast to StatisticsContext.
     */
    @Override
    public StatisticsContext getStatistics(final Integer filterCode) throws StatisticsNotAvailable, RemoteException {
        try {
            return (StatisticsContext)this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_getStatistics_23, new Object[] { filterCode }, -1403565705386581705L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Returns the sampling rate as a boxed Long; a null result reaches the caller as null because
     * no unboxing takes place.
     */
    public Long getStatisticsSamplingRate() throws StatisticsNotAvailable, RemoteException {
        try {
            return (Long)this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_getStatisticsSamplingRate_24, null, -2805888911885559934L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Returns the remote statistics names cast to a String array, using a no-argument call.
     */
    public String[] getStatisticsStringArray() throws StatisticsNotAvailable, RemoteException {
        try {
            return (String[])this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_getStatisticsStringArray_25, null, -1686075952657353247L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Sends the class name and returns the remote List as a raw type; the Method was resolved on
     * IInternalRemoteJSpaceAdmin.
     */
    public List getTemplatesInfo(final String className) throws RemoteException {
        try {
            return (List)this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_getTemplatesInfo_26, new Object[] { className }, -6699362348656646253L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    @Override
    public TransactionInfo[] getTransactionsInfo(final int type, final int status) throws RemoteException {
        try {
            return (TransactionInfo[])this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_getTransactionsInfo_27, new Object[] { new Integer(type), new Integer(status) }, -7721634331144706435L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Returns whether statistics are available.
     */
    @Override
    public boolean isStatisticsAvailable() throws RemoteException {
        try {
            // The result is cast to Boolean and auto-unboxed, so a null result would throw
            // NullPointerException, rethrown by the RuntimeException clause.
            return (Boolean)this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_isStatisticsAvailable_28, null, 9117383191206091793L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Sends two Entry arrays as separate arguments, templates first and new attribute sets second;
     * swapping them would change which sets the remote side matches and which it applies.
     */
    @Override
    public void modifyLookupAttributes(final Entry[] attrSetTemplates, final Entry[] attrSets) throws RemoteException {
        try {
            this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_modifyLookupAttributes_29, new Object[] { attrSetTemplates, attrSets }, 2468085044107373363L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * A round trip with no arguments and no result; a communication failure surfaces to the caller
     * as RemoteException.
     */
    @Override
    public void ping() throws RemoteException {
        try {
            this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_ping_30, null, 5866401369815527589L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Sends the group names to remove as one String array argument to the remote
     * removeLookupGroups.
     */
    @Override
    public void removeLookupGroups(final String[] groups) throws RemoteException {
        try {
            this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_removeLookupGroups_31, new Object[] { groups }, 838483172169936249L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Sends the locators to remove as one LookupLocator array argument to the remote
     * removeLookupLocators.
     */
    @Override
    public void removeLookupLocators(final LookupLocator[] locators) throws RemoteException {
        try {
            this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_removeLookupLocators_32, new Object[] { locators }, -4444041175166262018L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Counterpart of addSpaceModeListener: sends the listener as the only argument and returns
     * nothing, unlike the add call, which returns a SpaceMode.
     */
    @Override
    public void removeSpaceModeListener(final ISpaceModeListener spaceModeListener) throws RemoteException {
        try {
            this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_removeSpaceModeListener_33, new Object[] { spaceModeListener }, -8177407649743635019L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Forwards restart with a null argument array; any failure reaches the caller as a runtime
     * exception, a RemoteException, or a wrapped UnexpectedException.
     */
    @Override
    public void restart() throws RemoteException {
        try {
            this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_restart_34, null, -2563244869731757367L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Sends the configuration bytes as one argument; the array is placed directly in the Object
     * array, with no boxing.
     */
    @Override
    public void setClusterConfigFile(final byte[] configData) throws RemoteException {
        try {
            this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_setClusterConfigFile_35, new Object[] { configData }, -4561949432222660166L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Sends the attributes object as the only argument to the remote setConfig and returns
     * nothing.
     */
    @Override
    public void setConfig(final JSpaceAttributes jSpaceAttributes) throws RemoteException {
        try {
            this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_setConfig_36, new Object[] { jSpaceAttributes }, 3460009628513065385L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Sends the replacement group names as one String array argument to the remote
     * setLookupGroups.
     */
    @Override
    public void setLookupGroups(final String[] groups) throws RemoteException {
        try {
            this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_setLookupGroups_37, new Object[] { groups }, 4773486190817653271L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Sends the replacement locators as one LookupLocator array argument to the remote
     * setLookupLocators.
     */
    @Override
    public void setLookupLocators(final LookupLocator[] locators) throws RemoteException {
        try {
            this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_setLookupLocators_38, new Object[] { locators }, -435475758538673208L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    @Override
    public void setStatisticsSamplingRate(final Long rate) throws StatisticsNotAvailable, RemoteException {
        try {
            this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_setStatisticsSamplingRate_39, new Object[] { rate }, -4400304079477668523L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Packs URL, packet, boxed flag and boxed count into four arguments in lookup order; this
     * overload uses field 40, resolved on IInternalRemoteJSpaceAdmin.
     */
    @Override
    public SpaceCopyStatus spaceCopy(final String spaceUrl, final EntryPacket entryPacket, final boolean flag, final int count) throws RemoteException {
        try {
            // For example, a flag of true and a count of 10 travel as Boolean true and Integer 10
            // in the third and fourth slots; changing the order would break the match with the
            // looked-up signature.
            return (SpaceCopyStatus)this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_spaceCopy_40, new Object[] { spaceUrl, entryPacket, new Boolean(flag), new Integer(count) }, 5640254917181688412L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Same argument layout as the EntryPacket overload, but with an Entry in the second slot and
     * field 41, resolved on IRemoteJSpaceAdmin, with its own hash.
     */
    @Override
    public SpaceCopyStatus spaceCopy(final String spaceUrl, final Entry entry, final boolean flag, final int count) throws RemoteException {
        try {
            return (SpaceCopyStatus)this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_spaceCopy_41, new Object[] { spaceUrl, entry, new Boolean(flag), new Integer(count) }, -1030798331798406995L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Forwards start with no arguments; the exception handling follows the same clauses as the
     * other no-argument calls.
     */
    @Override
    public void start() throws SpaceAlreadyStartedException, RemoteException {
        try {
            this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_start_42, null, -8025343665958530775L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Forwards stop with no arguments; exceptions are handled like those of start.
     */
    @Override
    public void stop() throws SpaceAlreadyStoppedException, RemoteException {
        try {
            this.ref.invoke(this, JSpaceAdminImpl_Stub.$method_stop_43, null, -2856118408655404442L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException rex) {
            throw rex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
}
