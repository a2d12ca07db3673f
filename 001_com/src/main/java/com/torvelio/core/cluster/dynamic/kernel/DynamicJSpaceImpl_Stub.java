/*
 * Forwards each data, admin, transaction-participant and statistics call made on this client-side
 * RMI stub to the remote object behind the RemoteRef it was built with. A static initializer
 * resolves one reflective Method per remote operation from the interface that declares it. It
 * loads the Class objects it needs through the class$ helper into the lazily filled class$ and
 * array$ caches. Each remote-call method boxes its primitive arguments into an Object array in
 * declaration order, passes that array to ref.invoke with its Method and a fixed long method hash,
 * and casts or unboxes the returned Object. RuntimeException, RemoteException and the checked
 * exceptions a method rethrows by name reach the caller unchanged; any other Exception is wrapped
 * in UnexpectedException.
 */
package com.torvelio.core.cluster.dynamic.kernel;

import com.torvelio.core.AnswerPacket;
import com.torvelio.core.DropClassException;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.ISpaceContent;
import com.torvelio.core.IStubHandler;
import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.SecurityContext;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.SpaceCopyStatus;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.core.admin.StatisticsAdmin;
import com.torvelio.core.client.BasicTypeInfo;
import com.torvelio.core.client.IJSpaceProxyListener;
import com.torvelio.core.client.TransactionInfo;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.IReplicator;
import com.torvelio.core.cluster.dynamic.mapping.DynamicClusterManager;
import com.torvelio.core.exception.SpaceAlreadyStartedException;
import com.torvelio.core.exception.SpaceAlreadyStoppedException;
import com.torvelio.core.exception.StatisticsNotAvailable;
import com.torvelio.core.filters.StatisticsContext;
import com.torvelio.core.service.Service;
import com.torvelio.map.Envelope;
import com.torvelio.tools.filters.FiltersInfo;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.List;
import java.util.Map;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.UnknownTransactionException;
import net.jini.core.transaction.server.TransactionManager;
import net.jini.core.transaction.server.TransactionParticipant;

/**
 * Implements all the remote interfaces a caller may cast the proxy to, so one object covers entry
 * operations, admin, Jini transaction participation, statistics and service calls. It declares no
 * instance fields of its own. The only per-instance state is the ref inherited from RemoteObject,
 * which RemoteObject serializes when the stub is sent to another JVM, so a deserialized copy still
 * reaches the same remote object.
 */
public final class DynamicJSpaceImpl_Stub extends RemoteStub implements IDynamicRemoteJSpace, IRemoteJSpace, IInternalRemoteJSpaceAdmin, TransactionParticipant, StatisticsAdmin, Service, Remote {
    /**
     * Pins the version of the serialized form. A stub written by one JVM can only be read back by
     * a JVM whose copy of this class carries the same value, so changing it breaks the exchange of
     * stubs between JVMs that hold different copies of the class.
     */
    private static final long serialVersionUID = 2L;
    /**
     * One cached Method per remote operation, named after the operation and numbered 0 to 86 in
     * alphabetical order of method name; overloads get separate numbers, as with abort_0 and
     * abort_1. The static initializer sets all of them before any stub method can run. Each is
     * then read by exactly one stub method, which hands it to ref.invoke so the remote reference
     * knows which operation and which parameter types it is marshalling.
     */
    private static Method $method_abort_0;
    private static Method $method_abort_1;
    private static Method $method_cancel_2;
    private static Method $method_cancelAll_3;
    private static Method $method_cancelAllLocalXtn_4;
    private static Method $method_cancelAllLocalXtn_5;
    private static Method $method_cancelLocalXtn_6;
    private static Method $method_cancelLocalXtn_7;
    private static Method $method_changeMapping_8;
    private static Method $method_changeReplicationState_9;
    private static Method $method_checkIfPendingAnswer_10;
    private static Method $method_clean_11;
    private static Method $method_clear_12;
    private static Method $method_clear_13;
    private static Method $method_commit_14;
    private static Method $method_commit_15;
    private static Method $method_count_16;
    private static Method $method_count_17;
    private static Method $method_disableLogFile_18;
    private static Method $method_disableStub_19;
    private static Method $method_dropClass_20;
    private static Method $method_getAdmin_21;
    private static Method $method_getAdmin_22;
    private static Method $method_getClassTypeInfo_23;
    private static Method $method_getClusterConfigFile_24;
    private static Method $method_getClusterPolicy_25;
    private static Method $method_getConfig_26;
    private static Method $method_getLightSocketAddress_27;
    private static Method $method_getLockedObjects_28;
    private static Method $method_getLogicMap_29;
    private static Method $method_getName_30;
    private static Method $method_getReplicationStatus_31;
    private static Method $method_getReplicator_32;
    private static Method $method_getRuntimeInfo_33;
    private static Method $method_getRuntimeInfo_34;
    private static Method $method_getSpacePump_35;
    private static Method $method_getState_36;
    private static Method $method_getStatistics_37;
    private static Method $method_getStatistics_38;
    private static Method $method_getStatisticsSamplingRate_39;
    private static Method $method_getStatisticsStringArray_40;
    private static Method $method_getStubHandler_41;
    private static Method $method_getTransactionsInfo_42;
    private static Method $method_getUniqueID_43;
    private static Method $method_isStatisticsAvailable_44;
    private static Method $method_notify_45;
    private static Method $method_notify_46;
    private static Method $method_oneWayClear_47;
    private static Method $method_oneWayWrite_48;
    private static Method $method_oneWayWriteMultiple_49;
    private static Method $method_ping_50;
    private static Method $method_prepare_51;
    private static Method $method_prepare_52;
    private static Method $method_prepareAndCommit_53;
    private static Method $method_prepareAndCommit_54;
    private static Method $method_read_55;
    private static Method $method_read_56;
    private static Method $method_readEnvelope_57;
    private static Method $method_readMultiple_58;
    private static Method $method_readMultiple_59;
    private static Method $method_renew_60;
    private static Method $method_renewAll_61;
    private static Method $method_renewAllLocalXtn_62;
    private static Method $method_renewAllLocalXtn_63;
    private static Method $method_renewLocalXtn_64;
    private static Method $method_renewLocalXtn_65;
    private static Method $method_replace_66;
    private static Method $method_restart_67;
    private static Method $method_setClusterConfigFile_68;
    private static Method $method_setConfig_69;
    private static Method $method_setSecurityContext_70;
    private static Method $method_setStatisticsSamplingRate_71;
    private static Method $method_snapshot_72;
    private static Method $method_spaceCopy_73;
    private static Method $method_spaceCopy_74;
    private static Method $method_start_75;
    private static Method $method_stop_76;
    private static Method $method_update_77;
    private static Method $method_update_78;
    private static Method $method_update_79;
    private static Method $method_updateMultiple_80;
    private static Method $method_updateMultiple_81;
    private static Method $method_updateSecurityRuntime_82;
    private static Method $method_write_83;
    private static Method $method_write_84;
    private static Method $method_write_85;
    private static Method $method_writeMultiple_86;
    /**
     * Cache of Class objects used to build the Method table. Each starts null and is filled by
     * class$ the first time a lookup in the static initializer needs it, so later lookups that
     * name the same type reuse it instead of calling Class.forName again. In the shown code, only
     * the static initializer reads these fields.
     */
    public static Class class$net$jini$core$transaction$server$TransactionParticipant;
    public static Class class$net$jini$core$transaction$server$TransactionManager;
    public static Class class$com$torvelio$core$IRemoteJSpace;
    public static Class class$java$lang$Object;
    public static Class class$java$lang$String;
    /**
     * Holds String[], loaded by its binary name "[Ljava.lang.String;". cancelAll and renewAll each
     * take two such arrays, and both slots reuse this one cached Class.
     */
    public static Class array$Ljava$lang$String;
    /**
     * Holds int[], loaded as "[I". The next field holds long[] as "[J", where J is the JVM's code
     * for long, distinct from the L that begins object array names such as "[Ljava.lang.Object;".
     */
    public static Class array$I;
    public static Class array$J;
    /**
     * Holds Object[], used by the Object-array overloads of cancelAllLocalXtn and
     * renewAllLocalXtn, by the EntryPacket readMultiple and by the Object-based
     * oneWayWriteMultiple, updateMultiple and writeMultiple lookups.
     */
    public static Class array$Ljava$lang$Object;
    public static Class class$com$torvelio$core$cluster$dynamic$kernel$IDynamicRemoteJSpace;
    /**
     * Boxed Integer, not Integer.TYPE. changeMapping's third parameter and the one-argument
     * getStatistics take an Integer object, so their lookups must use this class while primitive
     * int slots use Integer.TYPE; mixing the two up makes getMethod miss the method.
     */
    public static Class class$java$lang$Integer;
    public static Class class$com$torvelio$core$admin$IRemoteJSpaceAdmin;
    public static Class class$com$torvelio$core$SpaceContext;
    public static Class class$com$torvelio$core$EntryPacket;
    public static Class class$net$jini$core$transaction$Transaction;
    /**
     * Holds short[] ("[S"), a parameter of each EntryPacket-based clear, count, notify, read,
     * readMultiple and replace lookup.
     */
    public static Class array$S;
    /**
     * The Object-based forms of clear, count, notify, read, readMultiple, update, updateMultiple,
     * write and writeMultiple, plus the three oneWay operations, are all resolved from this
     * interface. Their EntryPacket-based twins, where they exist, come from IRemoteJSpace.
     */
    public static Class class$com$torvelio$core$IRemotePOJOSpace;
    public static Class class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin;
    /**
     * Supplies the no-argument getAdmin. The overload that takes a SpaceContext is resolved from
     * IRemoteJSpace instead, so the two getAdmin stubs target different interfaces.
     */
    public static Class class$net$jini$admin$Administrable;
    public static Class class$com$torvelio$core$admin$StatisticsAdmin;
    public static Class class$net$jini$core$event$RemoteEventListener;
    /**
     * MarshalledObject appears only in the two notify lookups, where it sits between the first
     * long and the first int parameter.
     */
    public static Class class$java$rmi$MarshalledObject;
    public static Class class$com$torvelio$core$client$IJSpaceProxyListener;
    public static Class class$com$torvelio$map$Envelope;
    /**
     * Holds byte[] ("[B"), needed only by the setClusterConfigFile lookup.
     */
    public static Class array$B;
    public static Class class$com$torvelio$core$JSpaceAttributes;
    /**
     * Boxed Long, used only for setStatisticsSamplingRate, whose parameter is a Long object. Every
     * primitive long parameter elsewhere is matched with Long.TYPE instead.
     */
    public static Class class$java$lang$Long;
    /**
     * Jini Entry, the parameter type of the spaceCopy overload declared on IRemoteJSpaceAdmin; the
     * other spaceCopy overload takes an EntryPacket.
     */
    public static Class class$net$jini$core$entry$Entry;
    /**
     * Binary name "[Lcom.torvelio.core.EntryPacket;", meaning EntryPacket[]. The batch write and
     * updateMultiple lookups use it to tell their array form apart from the single-packet
     * overloads.
     */
    public static Class array$Lcom$torvelio$core$EntryPacket;
    /**
     * Holds FiltersInfo, needed only for the updateSecurityRuntime lookup.
     */
    public static Class class$com$torvelio$tools$filters$FiltersInfo;
    
    static {
        // Runs once, when the class is initialized and before any stub method can execute, so no
        // remote-call method sees an unset Method. Each getMethod call names the declaring
        // interface and the exact parameter classes in order, with primitives given as TYPE
        // constants and arrays by binary name. getMethod matches public methods only, including
        // inherited ones.
        try {
            // Every operand follows one pattern: return the cached Class if it is set, otherwise
            // call class$ and store the result in the same expression, so a type is loaded at most
            // once however many lookups name it. This lookup takes the abort with a primitive long
            // id from TransactionParticipant.
            $method_abort_0 = ((class$net$jini$core$transaction$server$TransactionParticipant != null) ? class$net$jini$core$transaction$server$TransactionParticipant : (class$net$jini$core$transaction$server$TransactionParticipant = class$("net.jini.core.transaction.server.TransactionParticipant"))).getMethod("abort", (class$net$jini$core$transaction$server$TransactionManager != null) ? class$net$jini$core$transaction$server$TransactionManager : (class$net$jini$core$transaction$server$TransactionManager = class$("net.jini.core.transaction.server.TransactionManager")), Long.TYPE);
            // Same name, but the Object-id abort comes from IRemoteJSpace. getMethod tells the two
            // apart only by the second parameter class, Long.TYPE on the line above versus Object
            // here.
            $method_abort_1 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("abort", (class$net$jini$core$transaction$server$TransactionManager != null) ? class$net$jini$core$transaction$server$TransactionManager : (class$net$jini$core$transaction$server$TransactionManager = class$("net.jini.core.transaction.server.TransactionManager")), (class$java$lang$Object != null) ? class$java$lang$Object : (class$java$lang$Object = class$("java.lang.Object")));
            $method_cancel_2 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("cancel", (class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), (class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), Integer.TYPE);
            // Trace for the two String[] parameters: arguments are evaluated left to right, so the
            // first ternary finds array$Ljava$lang$String null, loads the class and assigns it.
            // The second ternary in the same argument list then finds the field set and reuses it.
            $method_cancelAll_3 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("cancelAll", (array$Ljava$lang$String != null) ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;")), (array$Ljava$lang$String != null) ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;")), (array$I != null) ? array$I : (array$I = class$("[I")));
            $method_cancelAllLocalXtn_4 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("cancelAllLocalXtn", (class$net$jini$core$transaction$server$TransactionManager != null) ? class$net$jini$core$transaction$server$TransactionManager : (class$net$jini$core$transaction$server$TransactionManager = class$("net.jini.core.transaction.server.TransactionManager")), (array$J != null) ? array$J : (array$J = class$("[J")));
            $method_cancelAllLocalXtn_5 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("cancelAllLocalXtn", (class$net$jini$core$transaction$server$TransactionManager != null) ? class$net$jini$core$transaction$server$TransactionManager : (class$net$jini$core$transaction$server$TransactionManager = class$("net.jini.core.transaction.server.TransactionManager")), (array$Ljava$lang$Object != null) ? array$Ljava$lang$Object : (array$Ljava$lang$Object = class$("[Ljava.lang.Object;")));
            $method_cancelLocalXtn_6 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("cancelLocalXtn", (class$net$jini$core$transaction$server$TransactionManager != null) ? class$net$jini$core$transaction$server$TransactionManager : (class$net$jini$core$transaction$server$TransactionManager = class$("net.jini.core.transaction.server.TransactionManager")), Long.TYPE);
            $method_cancelLocalXtn_7 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("cancelLocalXtn", (class$net$jini$core$transaction$server$TransactionManager != null) ? class$net$jini$core$transaction$server$TransactionManager : (class$net$jini$core$transaction$server$TransactionManager = class$("net.jini.core.transaction.server.TransactionManager")), (class$java$lang$Object != null) ? class$java$lang$Object : (class$java$lang$Object = class$("java.lang.Object")));
            // changeMapping and getLogicMap are the only lookups taken from IDynamicRemoteJSpace.
            // Here the third parameter is the boxed Integer class and the fourth is the primitive
            // int; swapping them would make getMethod fail.
            $method_changeMapping_8 = ((class$com$torvelio$core$cluster$dynamic$kernel$IDynamicRemoteJSpace != null) ? class$com$torvelio$core$cluster$dynamic$kernel$IDynamicRemoteJSpace : (class$com$torvelio$core$cluster$dynamic$kernel$IDynamicRemoteJSpace = class$("com.torvelio.core.cluster.dynamic.kernel.IDynamicRemoteJSpace"))).getMethod("changeMapping", (class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), (class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), (class$java$lang$Integer != null) ? class$java$lang$Integer : (class$java$lang$Integer = class$("java.lang.Integer")), Integer.TYPE);
            $method_changeReplicationState_9 = ((class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("changeReplicationState", (class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), Boolean.TYPE);
            $method_checkIfPendingAnswer_10 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("checkIfPendingAnswer", (class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), (class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")));
            $method_clean_11 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("clean", (class$com$torvelio$core$SpaceContext != null) ? class$com$torvelio$core$SpaceContext : (class$com$torvelio$core$SpaceContext = class$("com.torvelio.core.SpaceContext")));
            // The parameter classes must match the interface's order exactly: packet, transaction,
            // context, short[], then long. A lookup that drifts from the declared signature throws
            // NoSuchMethodException and aborts class initialization through the catch below.
            $method_clear_12 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("clear", (class$com$torvelio$core$EntryPacket != null) ? class$com$torvelio$core$EntryPacket : (class$com$torvelio$core$EntryPacket = class$("com.torvelio.core.EntryPacket")), (class$net$jini$core$transaction$Transaction != null) ? class$net$jini$core$transaction$Transaction : (class$net$jini$core$transaction$Transaction = class$("net.jini.core.transaction.Transaction")), (class$com$torvelio$core$SpaceContext != null) ? class$com$torvelio$core$SpaceContext : (class$com$torvelio$core$SpaceContext = class$("com.torvelio.core.SpaceContext")), (array$S != null) ? array$S : (array$S = class$("[S")), Long.TYPE);
            $method_clear_13 = ((class$com$torvelio$core$IRemotePOJOSpace != null) ? class$com$torvelio$core$IRemotePOJOSpace : (class$com$torvelio$core$IRemotePOJOSpace = class$("com.torvelio.core.IRemotePOJOSpace"))).getMethod("clear", (class$java$lang$Object != null) ? class$java$lang$Object : (class$java$lang$Object = class$("java.lang.Object")), (class$net$jini$core$transaction$Transaction != null) ? class$net$jini$core$transaction$Transaction : (class$net$jini$core$transaction$Transaction = class$("net.jini.core.transaction.Transaction")), Integer.TYPE);
            $method_commit_14 = ((class$net$jini$core$transaction$server$TransactionParticipant != null) ? class$net$jini$core$transaction$server$TransactionParticipant : (class$net$jini$core$transaction$server$TransactionParticipant = class$("net.jini.core.transaction.server.TransactionParticipant"))).getMethod("commit", (class$net$jini$core$transaction$server$TransactionManager != null) ? class$net$jini$core$transaction$server$TransactionManager : (class$net$jini$core$transaction$server$TransactionManager = class$("net.jini.core.transaction.server.TransactionManager")), Long.TYPE);
            $method_commit_15 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("commit", (class$net$jini$core$transaction$server$TransactionManager != null) ? class$net$jini$core$transaction$server$TransactionManager : (class$net$jini$core$transaction$server$TransactionManager = class$("net.jini.core.transaction.server.TransactionManager")), (class$java$lang$Object != null) ? class$java$lang$Object : (class$java$lang$Object = class$("java.lang.Object")));
            // count puts its long before the short[] and appends an int, the reverse order from
            // clear on the lines above, so parameter lists cannot be copied between these lookups.
            $method_count_16 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("count", (class$com$torvelio$core$EntryPacket != null) ? class$com$torvelio$core$EntryPacket : (class$com$torvelio$core$EntryPacket = class$("com.torvelio.core.EntryPacket")), (class$net$jini$core$transaction$Transaction != null) ? class$net$jini$core$transaction$Transaction : (class$net$jini$core$transaction$Transaction = class$("net.jini.core.transaction.Transaction")), (class$com$torvelio$core$SpaceContext != null) ? class$com$torvelio$core$SpaceContext : (class$com$torvelio$core$SpaceContext = class$("com.torvelio.core.SpaceContext")), Long.TYPE, (array$S != null) ? array$S : (array$S = class$("[S")), Integer.TYPE);
            $method_count_17 = ((class$com$torvelio$core$IRemotePOJOSpace != null) ? class$com$torvelio$core$IRemotePOJOSpace : (class$com$torvelio$core$IRemotePOJOSpace = class$("com.torvelio.core.IRemotePOJOSpace"))).getMethod("count", (class$java$lang$Object != null) ? class$java$lang$Object : (class$java$lang$Object = class$("java.lang.Object")), (class$net$jini$core$transaction$Transaction != null) ? class$net$jini$core$transaction$Transaction : (class$net$jini$core$transaction$Transaction = class$("net.jini.core.transaction.Transaction")), Integer.TYPE);
            $method_disableLogFile_18 = ((class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("disableLogFile", Boolean.TYPE);
            // A method with no parameters is looked up with an empty Class array; disableStub is
            // declared on IInternalRemoteJSpaceAdmin.
            $method_disableStub_19 = ((class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin != null) ? class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("disableStub", new Class[0]);
            $method_dropClass_20 = ((class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("dropClass", (class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")));
            $method_getAdmin_21 = ((class$net$jini$admin$Administrable != null) ? class$net$jini$admin$Administrable : (class$net$jini$admin$Administrable = class$("net.jini.admin.Administrable"))).getMethod("getAdmin", new Class[0]);
            $method_getAdmin_22 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("getAdmin", (class$com$torvelio$core$SpaceContext != null) ? class$com$torvelio$core$SpaceContext : (class$com$torvelio$core$SpaceContext = class$("com.torvelio.core.SpaceContext")));
            $method_getClassTypeInfo_23 = ((class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getClassTypeInfo", (class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")));
            $method_getClusterConfigFile_24 = ((class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin != null) ? class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("getClusterConfigFile", new Class[0]);
            $method_getClusterPolicy_25 = ((class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getClusterPolicy", new Class[0]);
            $method_getConfig_26 = ((class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getConfig", new Class[0]);
            $method_getLightSocketAddress_27 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("getLightSocketAddress", (class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")));
            $method_getLockedObjects_28 = ((class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin != null) ? class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("getLockedObjects", (class$net$jini$core$transaction$Transaction != null) ? class$net$jini$core$transaction$Transaction : (class$net$jini$core$transaction$Transaction = class$("net.jini.core.transaction.Transaction")));
            $method_getLogicMap_29 = ((class$com$torvelio$core$cluster$dynamic$kernel$IDynamicRemoteJSpace != null) ? class$com$torvelio$core$cluster$dynamic$kernel$IDynamicRemoteJSpace : (class$com$torvelio$core$cluster$dynamic$kernel$IDynamicRemoteJSpace = class$("com.torvelio.core.cluster.dynamic.kernel.IDynamicRemoteJSpace"))).getMethod("getLogicMap", new Class[0]);
            $method_getName_30 = ((class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getName", new Class[0]);
            $method_getReplicationStatus_31 = ((class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getReplicationStatus", new Class[0]);
            $method_getReplicator_32 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("getReplicator", new Class[0]);
            $method_getRuntimeInfo_33 = ((class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getRuntimeInfo", new Class[0]);
            // Second getRuntimeInfo, told apart from the previous lookup only by its single String
            // parameter; both come from IRemoteJSpaceAdmin.
            $method_getRuntimeInfo_34 = ((class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getRuntimeInfo", (class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")));
            $method_getSpacePump_35 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("getSpacePump", new Class[0]);
            $method_getState_36 = ((class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getState", new Class[0]);
            $method_getStatistics_37 = ((class$com$torvelio$core$admin$StatisticsAdmin != null) ? class$com$torvelio$core$admin$StatisticsAdmin : (class$com$torvelio$core$admin$StatisticsAdmin = class$("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("getStatistics", new Class[0]);
            // getStatistics taking a boxed Integer. Both this form and the no-argument form on the
            // previous line come from StatisticsAdmin.
            $method_getStatistics_38 = ((class$com$torvelio$core$admin$StatisticsAdmin != null) ? class$com$torvelio$core$admin$StatisticsAdmin : (class$com$torvelio$core$admin$StatisticsAdmin = class$("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("getStatistics", (class$java$lang$Integer != null) ? class$java$lang$Integer : (class$java$lang$Integer = class$("java.lang.Integer")));
            $method_getStatisticsSamplingRate_39 = ((class$com$torvelio$core$admin$StatisticsAdmin != null) ? class$com$torvelio$core$admin$StatisticsAdmin : (class$com$torvelio$core$admin$StatisticsAdmin = class$("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("getStatisticsSamplingRate", new Class[0]);
            $method_getStatisticsStringArray_40 = ((class$com$torvelio$core$admin$StatisticsAdmin != null) ? class$com$torvelio$core$admin$StatisticsAdmin : (class$com$torvelio$core$admin$StatisticsAdmin = class$("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("getStatisticsStringArray", new Class[0]);
            $method_getStubHandler_41 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("getStubHandler", new Class[0]);
            $method_getTransactionsInfo_42 = ((class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin != null) ? class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("getTransactionsInfo", Integer.TYPE, Integer.TYPE);
            $method_getUniqueID_43 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("getUniqueID", new Class[0]);
            $method_isStatisticsAvailable_44 = ((class$com$torvelio$core$admin$StatisticsAdmin != null) ? class$com$torvelio$core$admin$StatisticsAdmin : (class$com$torvelio$core$admin$StatisticsAdmin = class$("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("isStatisticsAvailable", new Class[0]);
            // Ten parameter classes, with two separate long slots and two separate int slots. The
            // notify stub method must box its arguments in exactly this order, because the Object
            // array is matched to these types by position.
            $method_notify_45 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("notify", (class$com$torvelio$core$EntryPacket != null) ? class$com$torvelio$core$EntryPacket : (class$com$torvelio$core$EntryPacket = class$("com.torvelio.core.EntryPacket")), (class$net$jini$core$transaction$Transaction != null) ? class$net$jini$core$transaction$Transaction : (class$net$jini$core$transaction$Transaction = class$("net.jini.core.transaction.Transaction")), (class$net$jini$core$event$RemoteEventListener != null) ? class$net$jini$core$event$RemoteEventListener : (class$net$jini$core$event$RemoteEventListener = class$("net.jini.core.event.RemoteEventListener")), Long.TYPE, (class$java$rmi$MarshalledObject != null) ? class$java$rmi$MarshalledObject : (class$java$rmi$MarshalledObject = class$("java.rmi.MarshalledObject")), Integer.TYPE, (class$com$torvelio$core$SpaceContext != null) ? class$com$torvelio$core$SpaceContext : (class$com$torvelio$core$SpaceContext = class$("com.torvelio.core.SpaceContext")), (array$S != null) ? array$S : (array$S = class$("[S")), Long.TYPE, Integer.TYPE);
            $method_notify_46 = ((class$com$torvelio$core$IRemotePOJOSpace != null) ? class$com$torvelio$core$IRemotePOJOSpace : (class$com$torvelio$core$IRemotePOJOSpace = class$("com.torvelio.core.IRemotePOJOSpace"))).getMethod("notify", (class$java$lang$Object != null) ? class$java$lang$Object : (class$java$lang$Object = class$("java.lang.Object")), (class$net$jini$core$transaction$Transaction != null) ? class$net$jini$core$transaction$Transaction : (class$net$jini$core$transaction$Transaction = class$("net.jini.core.transaction.Transaction")), (class$net$jini$core$event$RemoteEventListener != null) ? class$net$jini$core$event$RemoteEventListener : (class$net$jini$core$event$RemoteEventListener = class$("net.jini.core.event.RemoteEventListener")), Long.TYPE, (class$java$rmi$MarshalledObject != null) ? class$java$rmi$MarshalledObject : (class$java$rmi$MarshalledObject = class$("java.rmi.MarshalledObject")), Integer.TYPE);
            $method_oneWayClear_47 = ((class$com$torvelio$core$IRemotePOJOSpace != null) ? class$com$torvelio$core$IRemotePOJOSpace : (class$com$torvelio$core$IRemotePOJOSpace = class$("com.torvelio.core.IRemotePOJOSpace"))).getMethod("oneWayClear", (class$java$lang$Object != null) ? class$java$lang$Object : (class$java$lang$Object = class$("java.lang.Object")), (class$net$jini$core$transaction$Transaction != null) ? class$net$jini$core$transaction$Transaction : (class$net$jini$core$transaction$Transaction = class$("net.jini.core.transaction.Transaction")), Integer.TYPE);
            $method_oneWayWrite_48 = ((class$com$torvelio$core$IRemotePOJOSpace != null) ? class$com$torvelio$core$IRemotePOJOSpace : (class$com$torvelio$core$IRemotePOJOSpace = class$("com.torvelio.core.IRemotePOJOSpace"))).getMethod("oneWayWrite", (class$java$lang$Object != null) ? class$java$lang$Object : (class$java$lang$Object = class$("java.lang.Object")), (class$net$jini$core$transaction$Transaction != null) ? class$net$jini$core$transaction$Transaction : (class$net$jini$core$transaction$Transaction = class$("net.jini.core.transaction.Transaction")), Long.TYPE, Integer.TYPE);
            $method_oneWayWriteMultiple_49 = ((class$com$torvelio$core$IRemotePOJOSpace != null) ? class$com$torvelio$core$IRemotePOJOSpace : (class$com$torvelio$core$IRemotePOJOSpace = class$("com.torvelio.core.IRemotePOJOSpace"))).getMethod("oneWayWriteMultiple", (array$Ljava$lang$Object != null) ? array$Ljava$lang$Object : (array$Ljava$lang$Object = class$("[Ljava.lang.Object;")), (class$net$jini$core$transaction$Transaction != null) ? class$net$jini$core$transaction$Transaction : (class$net$jini$core$transaction$Transaction = class$("net.jini.core.transaction.Transaction")), Long.TYPE, Integer.TYPE);
            $method_ping_50 = ((class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("ping", new Class[0]);
            $method_prepare_51 = ((class$net$jini$core$transaction$server$TransactionParticipant != null) ? class$net$jini$core$transaction$server$TransactionParticipant : (class$net$jini$core$transaction$server$TransactionParticipant = class$("net.jini.core.transaction.server.TransactionParticipant"))).getMethod("prepare", (class$net$jini$core$transaction$server$TransactionManager != null) ? class$net$jini$core$transaction$server$TransactionManager : (class$net$jini$core$transaction$server$TransactionManager = class$("net.jini.core.transaction.server.TransactionManager")), Long.TYPE);
            $method_prepare_52 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("prepare", (class$net$jini$core$transaction$server$TransactionManager != null) ? class$net$jini$core$transaction$server$TransactionManager : (class$net$jini$core$transaction$server$TransactionManager = class$("net.jini.core.transaction.server.TransactionManager")), (class$java$lang$Object != null) ? class$java$lang$Object : (class$java$lang$Object = class$("java.lang.Object")));
            $method_prepareAndCommit_53 = ((class$net$jini$core$transaction$server$TransactionParticipant != null) ? class$net$jini$core$transaction$server$TransactionParticipant : (class$net$jini$core$transaction$server$TransactionParticipant = class$("net.jini.core.transaction.server.TransactionParticipant"))).getMethod("prepareAndCommit", (class$net$jini$core$transaction$server$TransactionManager != null) ? class$net$jini$core$transaction$server$TransactionManager : (class$net$jini$core$transaction$server$TransactionManager = class$("net.jini.core.transaction.server.TransactionManager")), Long.TYPE);
            $method_prepareAndCommit_54 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("prepareAndCommit", (class$net$jini$core$transaction$server$TransactionManager != null) ? class$net$jini$core$transaction$server$TransactionManager : (class$net$jini$core$transaction$server$TransactionManager = class$("net.jini.core.transaction.server.TransactionManager")), (class$java$lang$Object != null) ? class$java$lang$Object : (class$java$lang$Object = class$("java.lang.Object")));
            // Twelve parameter classes, the longest list in the table, with boolean slots at
            // positions four, five and nine.
            $method_read_55 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("read", (class$com$torvelio$core$EntryPacket != null) ? class$com$torvelio$core$EntryPacket : (class$com$torvelio$core$EntryPacket = class$("com.torvelio.core.EntryPacket")), (class$net$jini$core$transaction$Transaction != null) ? class$net$jini$core$transaction$Transaction : (class$net$jini$core$transaction$Transaction = class$("net.jini.core.transaction.Transaction")), Long.TYPE, Boolean.TYPE, Boolean.TYPE, (class$com$torvelio$core$client$IJSpaceProxyListener != null) ? class$com$torvelio$core$client$IJSpaceProxyListener : (class$com$torvelio$core$client$IJSpaceProxyListener = class$("com.torvelio.core.client.IJSpaceProxyListener")), Integer.TYPE, (class$com$torvelio$core$SpaceContext != null) ? class$com$torvelio$core$SpaceContext : (class$com$torvelio$core$SpaceContext = class$("com.torvelio.core.SpaceContext")), Boolean.TYPE, (array$S != null) ? array$S : (array$S = class$("[S")), Long.TYPE, Integer.TYPE);
            $method_read_56 = ((class$com$torvelio$core$IRemotePOJOSpace != null) ? class$com$torvelio$core$IRemotePOJOSpace : (class$com$torvelio$core$IRemotePOJOSpace = class$("com.torvelio.core.IRemotePOJOSpace"))).getMethod("read", (class$java$lang$Object != null) ? class$java$lang$Object : (class$java$lang$Object = class$("java.lang.Object")), (class$net$jini$core$transaction$Transaction != null) ? class$net$jini$core$transaction$Transaction : (class$net$jini$core$transaction$Transaction = class$("net.jini.core.transaction.Transaction")), Long.TYPE, Boolean.TYPE, Boolean.TYPE, Integer.TYPE);
            $method_readEnvelope_57 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("readEnvelope", (class$com$torvelio$map$Envelope != null) ? class$com$torvelio$map$Envelope : (class$com$torvelio$map$Envelope = class$("com.torvelio.map.Envelope")));
            $method_readMultiple_58 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("readMultiple", (class$com$torvelio$core$EntryPacket != null) ? class$com$torvelio$core$EntryPacket : (class$com$torvelio$core$EntryPacket = class$("com.torvelio.core.EntryPacket")), (class$net$jini$core$transaction$Transaction != null) ? class$net$jini$core$transaction$Transaction : (class$net$jini$core$transaction$Transaction = class$("net.jini.core.transaction.Transaction")), Boolean.TYPE, Integer.TYPE, (class$com$torvelio$core$SpaceContext != null) ? class$com$torvelio$core$SpaceContext : (class$com$torvelio$core$SpaceContext = class$("com.torvelio.core.SpaceContext")), Boolean.TYPE, (array$S != null) ? array$S : (array$S = class$("[S")), (array$Ljava$lang$Object != null) ? array$Ljava$lang$Object : (array$Ljava$lang$Object = class$("[Ljava.lang.Object;")), Long.TYPE, Integer.TYPE);
            $method_readMultiple_59 = ((class$com$torvelio$core$IRemotePOJOSpace != null) ? class$com$torvelio$core$IRemotePOJOSpace : (class$com$torvelio$core$IRemotePOJOSpace = class$("com.torvelio.core.IRemotePOJOSpace"))).getMethod("readMultiple", (class$java$lang$Object != null) ? class$java$lang$Object : (class$java$lang$Object = class$("java.lang.Object")), (class$net$jini$core$transaction$Transaction != null) ? class$net$jini$core$transaction$Transaction : (class$net$jini$core$transaction$Transaction = class$("net.jini.core.transaction.Transaction")), Integer.TYPE, Boolean.TYPE, Integer.TYPE);
            $method_renew_60 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("renew", (class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), (class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), Integer.TYPE, Long.TYPE);
            $method_renewAll_61 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("renewAll", (array$Ljava$lang$String != null) ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;")), (array$Ljava$lang$String != null) ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;")), (array$I != null) ? array$I : (array$I = class$("[I")), (array$J != null) ? array$J : (array$J = class$("[J")));
            $method_renewAllLocalXtn_62 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("renewAllLocalXtn", (class$net$jini$core$transaction$server$TransactionManager != null) ? class$net$jini$core$transaction$server$TransactionManager : (class$net$jini$core$transaction$server$TransactionManager = class$("net.jini.core.transaction.server.TransactionManager")), (array$J != null) ? array$J : (array$J = class$("[J")), (array$J != null) ? array$J : (array$J = class$("[J")));
            $method_renewAllLocalXtn_63 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("renewAllLocalXtn", (class$net$jini$core$transaction$server$TransactionManager != null) ? class$net$jini$core$transaction$server$TransactionManager : (class$net$jini$core$transaction$server$TransactionManager = class$("net.jini.core.transaction.server.TransactionManager")), (array$Ljava$lang$Object != null) ? array$Ljava$lang$Object : (array$Ljava$lang$Object = class$("[Ljava.lang.Object;")), (array$J != null) ? array$J : (array$J = class$("[J")));
            $method_renewLocalXtn_64 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("renewLocalXtn", (class$net$jini$core$transaction$server$TransactionManager != null) ? class$net$jini$core$transaction$server$TransactionManager : (class$net$jini$core$transaction$server$TransactionManager = class$("net.jini.core.transaction.server.TransactionManager")), Long.TYPE, Long.TYPE);
            $method_renewLocalXtn_65 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("renewLocalXtn", (class$net$jini$core$transaction$server$TransactionManager != null) ? class$net$jini$core$transaction$server$TransactionManager : (class$net$jini$core$transaction$server$TransactionManager = class$("net.jini.core.transaction.server.TransactionManager")), (class$java$lang$Object != null) ? class$java$lang$Object : (class$java$lang$Object = class$("java.lang.Object")), Long.TYPE);
            $method_replace_66 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("replace", (class$com$torvelio$core$EntryPacket != null) ? class$com$torvelio$core$EntryPacket : (class$com$torvelio$core$EntryPacket = class$("com.torvelio.core.EntryPacket")), (class$com$torvelio$core$EntryPacket != null) ? class$com$torvelio$core$EntryPacket : (class$com$torvelio$core$EntryPacket = class$("com.torvelio.core.EntryPacket")), (class$net$jini$core$transaction$Transaction != null) ? class$net$jini$core$transaction$Transaction : (class$net$jini$core$transaction$Transaction = class$("net.jini.core.transaction.Transaction")), Long.TYPE, (class$com$torvelio$core$SpaceContext != null) ? class$com$torvelio$core$SpaceContext : (class$com$torvelio$core$SpaceContext = class$("com.torvelio.core.SpaceContext")), Boolean.TYPE, (array$S != null) ? array$S : (array$S = class$("[S")), Long.TYPE);
            $method_restart_67 = ((class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("restart", new Class[0]);
            $method_setClusterConfigFile_68 = ((class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin != null) ? class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("setClusterConfigFile", (array$B != null) ? array$B : (array$B = class$("[B")));
            $method_setConfig_69 = ((class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("setConfig", (class$com$torvelio$core$JSpaceAttributes != null) ? class$com$torvelio$core$JSpaceAttributes : (class$com$torvelio$core$JSpaceAttributes = class$("com.torvelio.core.JSpaceAttributes")));
            $method_setSecurityContext_70 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("setSecurityContext", (class$com$torvelio$core$SpaceContext != null) ? class$com$torvelio$core$SpaceContext : (class$com$torvelio$core$SpaceContext = class$("com.torvelio.core.SpaceContext")));
            $method_setStatisticsSamplingRate_71 = ((class$com$torvelio$core$admin$StatisticsAdmin != null) ? class$com$torvelio$core$admin$StatisticsAdmin : (class$com$torvelio$core$admin$StatisticsAdmin = class$("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("setStatisticsSamplingRate", (class$java$lang$Long != null) ? class$java$lang$Long : (class$java$lang$Long = class$("java.lang.Long")));
            $method_snapshot_72 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("snapshot", (class$com$torvelio$core$EntryPacket != null) ? class$com$torvelio$core$EntryPacket : (class$com$torvelio$core$EntryPacket = class$("com.torvelio.core.EntryPacket")));
            // The spaceCopy that takes an EntryPacket is declared on IInternalRemoteJSpaceAdmin,
            // while the Entry version on the next line comes from IRemoteJSpaceAdmin.
            $method_spaceCopy_73 = ((class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin != null) ? class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("spaceCopy", (class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), (class$com$torvelio$core$EntryPacket != null) ? class$com$torvelio$core$EntryPacket : (class$com$torvelio$core$EntryPacket = class$("com.torvelio.core.EntryPacket")), Boolean.TYPE, Integer.TYPE);
            $method_spaceCopy_74 = ((class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("spaceCopy", (class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), (class$net$jini$core$entry$Entry != null) ? class$net$jini$core$entry$Entry : (class$net$jini$core$entry$Entry = class$("net.jini.core.entry.Entry")), Boolean.TYPE, Integer.TYPE);
            $method_start_75 = ((class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("start", new Class[0]);
            $method_stop_76 = ((class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (class$com$torvelio$core$admin$IRemoteJSpaceAdmin = class$("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("stop", new Class[0]);
            // The two EntryPacket update overloads share their first nine parameter classes. This
            // one ends with Integer.TYPE and the next with Boolean.TYPE, which is the only
            // difference getMethod can use.
            $method_update_77 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("update", (class$com$torvelio$core$EntryPacket != null) ? class$com$torvelio$core$EntryPacket : (class$com$torvelio$core$EntryPacket = class$("com.torvelio.core.EntryPacket")), (class$net$jini$core$transaction$Transaction != null) ? class$net$jini$core$transaction$Transaction : (class$net$jini$core$transaction$Transaction = class$("net.jini.core.transaction.Transaction")), Long.TYPE, Long.TYPE, (class$com$torvelio$core$client$IJSpaceProxyListener != null) ? class$com$torvelio$core$client$IJSpaceProxyListener : (class$com$torvelio$core$client$IJSpaceProxyListener = class$("com.torvelio.core.client.IJSpaceProxyListener")), Integer.TYPE, (class$com$torvelio$core$SpaceContext != null) ? class$com$torvelio$core$SpaceContext : (class$com$torvelio$core$SpaceContext = class$("com.torvelio.core.SpaceContext")), Boolean.TYPE, Long.TYPE, Integer.TYPE);
            $method_update_78 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("update", (class$com$torvelio$core$EntryPacket != null) ? class$com$torvelio$core$EntryPacket : (class$com$torvelio$core$EntryPacket = class$("com.torvelio.core.EntryPacket")), (class$net$jini$core$transaction$Transaction != null) ? class$net$jini$core$transaction$Transaction : (class$net$jini$core$transaction$Transaction = class$("net.jini.core.transaction.Transaction")), Long.TYPE, Long.TYPE, (class$com$torvelio$core$client$IJSpaceProxyListener != null) ? class$com$torvelio$core$client$IJSpaceProxyListener : (class$com$torvelio$core$client$IJSpaceProxyListener = class$("com.torvelio.core.client.IJSpaceProxyListener")), Integer.TYPE, (class$com$torvelio$core$SpaceContext != null) ? class$com$torvelio$core$SpaceContext : (class$com$torvelio$core$SpaceContext = class$("com.torvelio.core.SpaceContext")), Boolean.TYPE, Long.TYPE, Boolean.TYPE);
            $method_update_79 = ((class$com$torvelio$core$IRemotePOJOSpace != null) ? class$com$torvelio$core$IRemotePOJOSpace : (class$com$torvelio$core$IRemotePOJOSpace = class$("com.torvelio.core.IRemotePOJOSpace"))).getMethod("update", (class$java$lang$Object != null) ? class$java$lang$Object : (class$java$lang$Object = class$("java.lang.Object")), (class$net$jini$core$transaction$Transaction != null) ? class$net$jini$core$transaction$Transaction : (class$net$jini$core$transaction$Transaction = class$("net.jini.core.transaction.Transaction")), Long.TYPE, Long.TYPE, Integer.TYPE);
            $method_updateMultiple_80 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("updateMultiple", (array$Lcom$torvelio$core$EntryPacket != null) ? array$Lcom$torvelio$core$EntryPacket : (array$Lcom$torvelio$core$EntryPacket = class$("[Lcom.torvelio.core.EntryPacket;")), (class$net$jini$core$transaction$Transaction != null) ? class$net$jini$core$transaction$Transaction : (class$net$jini$core$transaction$Transaction = class$("net.jini.core.transaction.Transaction")), (array$J != null) ? array$J : (array$J = class$("[J")), (class$com$torvelio$core$SpaceContext != null) ? class$com$torvelio$core$SpaceContext : (class$com$torvelio$core$SpaceContext = class$("com.torvelio.core.SpaceContext")), Boolean.TYPE, Long.TYPE, Integer.TYPE);
            $method_updateMultiple_81 = ((class$com$torvelio$core$IRemotePOJOSpace != null) ? class$com$torvelio$core$IRemotePOJOSpace : (class$com$torvelio$core$IRemotePOJOSpace = class$("com.torvelio.core.IRemotePOJOSpace"))).getMethod("updateMultiple", (array$Ljava$lang$Object != null) ? array$Ljava$lang$Object : (array$Ljava$lang$Object = class$("[Ljava.lang.Object;")), (class$net$jini$core$transaction$Transaction != null) ? class$net$jini$core$transaction$Transaction : (class$net$jini$core$transaction$Transaction = class$("net.jini.core.transaction.Transaction")), (array$J != null) ? array$J : (array$J = class$("[J")), Integer.TYPE);
            $method_updateSecurityRuntime_82 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("updateSecurityRuntime", (class$com$torvelio$tools$filters$FiltersInfo != null) ? class$com$torvelio$tools$filters$FiltersInfo : (class$com$torvelio$tools$filters$FiltersInfo = class$("com.torvelio.tools.filters.FiltersInfo")));
            $method_write_83 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("write", (class$com$torvelio$core$EntryPacket != null) ? class$com$torvelio$core$EntryPacket : (class$com$torvelio$core$EntryPacket = class$("com.torvelio.core.EntryPacket")), (class$net$jini$core$transaction$Transaction != null) ? class$net$jini$core$transaction$Transaction : (class$net$jini$core$transaction$Transaction = class$("net.jini.core.transaction.Transaction")), Long.TYPE, (class$com$torvelio$core$SpaceContext != null) ? class$com$torvelio$core$SpaceContext : (class$com$torvelio$core$SpaceContext = class$("com.torvelio.core.SpaceContext")), Long.TYPE);
            $method_write_84 = ((class$com$torvelio$core$IRemotePOJOSpace != null) ? class$com$torvelio$core$IRemotePOJOSpace : (class$com$torvelio$core$IRemotePOJOSpace = class$("com.torvelio.core.IRemotePOJOSpace"))).getMethod("write", (class$java$lang$Object != null) ? class$java$lang$Object : (class$java$lang$Object = class$("java.lang.Object")), (class$net$jini$core$transaction$Transaction != null) ? class$net$jini$core$transaction$Transaction : (class$net$jini$core$transaction$Transaction = class$("net.jini.core.transaction.Transaction")), Long.TYPE, Integer.TYPE);
            $method_write_85 = ((class$com$torvelio$core$IRemoteJSpace != null) ? class$com$torvelio$core$IRemoteJSpace : (class$com$torvelio$core$IRemoteJSpace = class$("com.torvelio.core.IRemoteJSpace"))).getMethod("write", (array$Lcom$torvelio$core$EntryPacket != null) ? array$Lcom$torvelio$core$EntryPacket : (array$Lcom$torvelio$core$EntryPacket = class$("[Lcom.torvelio.core.EntryPacket;")), (class$net$jini$core$transaction$Transaction != null) ? class$net$jini$core$transaction$Transaction : (class$net$jini$core$transaction$Transaction = class$("net.jini.core.transaction.Transaction")), Long.TYPE, (class$com$torvelio$core$SpaceContext != null) ? class$com$torvelio$core$SpaceContext : (class$com$torvelio$core$SpaceContext = class$("com.torvelio.core.SpaceContext")), Long.TYPE);
            $method_writeMultiple_86 = ((class$com$torvelio$core$IRemotePOJOSpace != null) ? class$com$torvelio$core$IRemotePOJOSpace : (class$com$torvelio$core$IRemotePOJOSpace = class$("com.torvelio.core.IRemotePOJOSpace"))).getMethod("writeMultiple", (array$Ljava$lang$Object != null) ? array$Ljava$lang$Object : (array$Ljava$lang$Object = class$("[Ljava.lang.Object;")), (class$net$jini$core$transaction$Transaction != null) ? class$net$jini$core$transaction$Transaction : (class$net$jini$core$transaction$Transaction = class$("net.jini.core.transaction.Transaction")), Long.TYPE, Integer.TYPE);
        }
        catch (NoSuchMethodException e) {
            // A signature mismatch surfaces as NoSuchMethodError. Because it is an Error, it
            // leaves the static initializer unwrapped and the class is left in an erroneous state.
            // Any later attempt in the same JVM to use the stub class then fails with
            // NoClassDefFoundError.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
    
    /**
     * The RMI runtime builds static stubs through a public constructor that takes a single
     * RemoteRef, so this signature must stay. RemoteStub stores the reference in the inherited ref
     * field, which each remote-call method invokes through.
     */
    public DynamicJSpaceImpl_Stub(final RemoteRef ref) {
        super(ref);
    }
    
    /**
     * Forwards a Jini participant abort for a primitive transaction id. Nothing is returned, so
     * the Object that invoke yields is ignored.
     */
    public void abort(final TransactionManager transactionManager, final long transactionId) throws RemoteException, UnknownTransactionException {
        try {
            // The long id is boxed into a Long so it can sit in the argument array. The trailing
            // constant is the method hash RemoteRef.invoke uses to identify the operation; it
            // stays paired with $method_abort_0 and with what the server side expects for that
            // operation.
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_abort_0, new Object[] { transactionManager, new Long(transactionId) }, 6453339918227979758L);
        }
        catch (RuntimeException | RemoteException e) {
            // RuntimeException and RemoteException pass through untouched. This clause comes first
            // so that RemoteException, itself a checked Exception, is not caught by the final
            // wrapping clause.
            throw e;
        }
        catch (UnknownTransactionException e) {
            // abort declares UnknownTransactionException, so when the server throws it, the caller
            // receives it with its own type.
            throw e;
        }
        catch (Exception e) {
            // Any other checked exception is not in abort's throws clause and cannot be rethrown
            // directly. UnexpectedException is a RemoteException, so wrapping keeps the signature
            // valid and carries the caught exception as its cause.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Object-id twin of the method above, bound to IRemoteJSpace's abort with its own hash; the id
     * is passed without boxing. The compiler picks between the two overloads by the static type of
     * the second argument: abort(tm, 42L) goes to the long form, while abort(tm, Long.valueOf(42))
     * comes here.
     */
    public void abort(final TransactionManager transactionManager, final Object transactionId) throws RemoteException, UnknownTransactionException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_abort_1, new Object[] { transactionManager, transactionId }, 1204658902052235482L);
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (UnknownTransactionException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Forwards cancel with two strings and an int boxed to Integer. UnknownLeaseException is the
     * one checked exception cancel declares besides RemoteException; it is rethrown by name, so
     * callers can tell it apart from communication failures.
     */
    public void cancel(final String firstString, final String secondString, final int intValue) throws RemoteException, UnknownLeaseException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_cancel_2, new Object[] { firstString, secondString, new Integer(intValue) }, 6336212578838972238L);
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (UnknownLeaseException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Forwards cancelAll with its three arrays placed in the argument list as given. The reply is
     * cast to Exception[]. A null reply passes the cast and reaches the caller as null. A reply of
     * any other type throws ClassCastException inside the try, which the RuntimeException clause
     * rethrows unchanged.
     */
    public Exception[] cancelAll(final String[] firstStrings, final String[] secondStrings, final int[] ints) throws RemoteException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_cancelAll_3, new Object[] { firstStrings, secondStrings, ints }, -7725896851092843452L);
            return (Exception[])result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Forwards cancelAllLocalXtn with a long[] of ids to the IRemoteJSpace overload and returns
     * the reply cast to Exception[]. No extra checked exception is declared, so only
     * RuntimeException and RemoteException pass untouched and anything else arrives wrapped.
     */
    public Exception[] cancelAllLocalXtn(final TransactionManager transactionManager, final long[] transactionIds) throws RemoteException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_cancelAllLocalXtn_4, new Object[] { transactionManager, transactionIds }, -8219360946638435527L);
            return (Exception[])result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Object[] twin of the method above. A caller holding a long[] cannot reach this overload,
     * because a primitive array is not an Object[], so the element type of the array decides which
     * stub runs.
     */
    public Exception[] cancelAllLocalXtn(final TransactionManager transactionManager, final Object[] transactionIds) throws RemoteException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_cancelAllLocalXtn_5, new Object[] { transactionManager, transactionIds }, 4796709516929138873L);
            return (Exception[])result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Forwards cancelLocalXtn for one primitive id boxed to Long. Unlike abort and commit, the
     * checked exception it rethrows by name is UnknownLeaseException rather than
     * UnknownTransactionException.
     */
    public void cancelLocalXtn(final TransactionManager transactionManager, final long transactionId) throws RemoteException, UnknownLeaseException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_cancelLocalXtn_6, new Object[] { transactionManager, new Long(transactionId) }, 5031475574322833449L);
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (UnknownLeaseException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Object-id form of cancelLocalXtn, with its own Method and hash and the same pass-through for
     * UnknownLeaseException; the id goes into the array unboxed.
     */
    public void cancelLocalXtn(final TransactionManager transactionManager, final Object transactionId) throws RemoteException, UnknownLeaseException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_cancelLocalXtn_7, new Object[] { transactionManager, transactionId }, 1696881350354620994L);
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (UnknownLeaseException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Calls changeMapping on IDynamicRemoteJSpace. The boxed Integer argument goes into the array
     * as given, while the int is boxed here. The Boolean reply is unboxed on return, so a null
     * reply throws NullPointerException inside the try, and the RuntimeException clause passes it
     * to the caller unchanged.
     */
    public boolean changeMapping(final String firstString, final String secondString, final Integer integer, final int intValue) throws RemoteException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_changeMapping_8, new Object[] { firstString, secondString, integer, new Integer(intValue) }, 9209253062679768837L);
            return (Boolean)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Forwards changeReplicationState from IRemoteJSpaceAdmin with the flag boxed by new Boolean.
     * It returns nothing and declares no checked exception beyond RemoteException, so any other
     * one arrives wrapped.
     */
    public void changeReplicationState(final String name, final boolean flag) throws RemoteException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_changeReplicationState_9, new Object[] { name, new Boolean(flag) }, 7918598693926693640L);
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Forwards checkIfPendingAnswer with two strings and unboxes the Boolean reply into a boolean;
     * a null reply surfaces as NullPointerException, just as in changeMapping.
     */
    public boolean checkIfPendingAnswer(final String firstString, final String secondString) throws RemoteException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_checkIfPendingAnswer_10, new Object[] { firstString, secondString }, 3867695416311167797L);
            return (Boolean)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public static Class class$(final String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException cause) {
            throw new NoClassDefFoundError(cause.getMessage());
        }
    }
    
    /**
     * Forwards clean with the SpaceContext as its only argument and discards the reply.
     */
    public void clean(final SpaceContext spaceContext) throws RemoteException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_clean_11, new Object[] { spaceContext }, 4717081223550610600L);
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Forwards the EntryPacket clear. The array order of packet, transaction, context, short[] and
     * boxed long mirrors the $method_clear_12 lookup; reordering it would misalign values with the
     * parameter types used to marshal them. UnknownTypeException, UnusableEntryException and
     * TransactionException each have their own rethrow clause.
     */
    public void clear(final EntryPacket entryPacket, final Transaction transaction, final SpaceContext spaceContext, final short[] shorts, final long longValue) throws UnknownTypeException, RemoteException, UnusableEntryException, TransactionException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_clear_12, new Object[] { entryPacket, transaction, spaceContext, shorts, new Long(longValue) }, 2897973889359290403L);
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (UnknownTypeException e) {
            throw e;
        }
        catch (UnusableEntryException e) {
            throw e;
        }
        catch (TransactionException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Object-based clear, resolved from IRemotePOJOSpace, with the int boxed to Integer. Only
     * UnusableEntryException and TransactionException are rethrown by name here;
     * UnknownTypeException has no clause of its own.
     */
    public void clear(final Object object, final Transaction transaction, final int intValue) throws RemoteException, UnusableEntryException, TransactionException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_clear_13, new Object[] { object, transaction, new Integer(intValue) }, 8886025588431607508L);
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (UnusableEntryException e) {
            throw e;
        }
        catch (TransactionException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Forwards commit for a primitive id to TransactionParticipant's commit, rethrowing
     * UnknownTransactionException by name; the reply is ignored.
     */
    public void commit(final TransactionManager transactionManager, final long transactionId) throws RemoteException, UnknownTransactionException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_commit_14, new Object[] { transactionManager, new Long(transactionId) }, -4824188504637219834L);
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (UnknownTransactionException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Object-id commit from IRemoteJSpace, with a separate Method and hash. The overload is chosen
     * by the same compile-time rule as abort: a long argument goes to the form above, any object
     * to this one.
     */
    public void commit(final TransactionManager transactionManager, final Object transactionId) throws RemoteException, UnknownTransactionException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_commit_15, new Object[] { transactionManager, transactionId }, 9030185354592498368L);
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (UnknownTransactionException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Forwards the EntryPacket count. Its argument order differs from clear's: the boxed long
     * comes before the short[], and an int is appended. The Integer reply is unboxed to int, so a
     * null reply surfaces as NullPointerException through the RuntimeException clause.
     */
    public int count(final EntryPacket entryPacket, final Transaction transaction, final SpaceContext spaceContext, final long longValue, final short[] shorts, final int intValue) throws UnknownTypeException, RemoteException, UnusableEntryException, TransactionException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_count_16, new Object[] { entryPacket, transaction, spaceContext, new Long(longValue), shorts, new Integer(intValue) }, 7209947686957092119L);
            return (Integer)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (UnknownTypeException e) {
            throw e;
        }
        catch (UnusableEntryException e) {
            throw e;
        }
        catch (TransactionException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Object-based count from IRemotePOJOSpace. The int argument is boxed and the Integer reply
     * unboxed as in the EntryPacket form, but UnknownTypeException gets no clause here.
     */
    public int count(final Object object, final Transaction transaction, final int intValue) throws RemoteException, UnusableEntryException, TransactionException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_count_17, new Object[] { object, transaction, new Integer(intValue) }, 6027373463761608677L);
            return (Integer)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (UnusableEntryException e) {
            throw e;
        }
        catch (TransactionException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Forwards disableLogFile with the flag boxed to Boolean; nothing is returned.
     */
    public void disableLogFile(final boolean flag) throws RemoteException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_disableLogFile_18, new Object[] { new Boolean(flag) }, -1832528292170600822L);
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Forwards disableStub, declared on IInternalRemoteJSpaceAdmin; it takes no arguments and
     * returns nothing.
     */
    public void disableStub() throws RemoteException {
        try {
            // Null is passed as the argument array, matching the empty parameter list of
            // $method_disableStub_19.
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_disableStub_19, (Object[])null, -6266916117256994541L);
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Forwards dropClass with the class name. DropClassException, declared by the interface, is
     * rethrown by name instead of being wrapped in UnexpectedException.
     */
    public void dropClass(final String className) throws DropClassException, RemoteException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_dropClass_20, new Object[] { className }, 4069379763924971660L);
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (DropClassException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Jini Administrable getAdmin. The reply is returned as a raw Object without any cast, so
     * whatever the server sends reaches the caller unchanged, null included.
     */
    public Object getAdmin() throws RemoteException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getAdmin_21, (Object[])null, -3932229466367774995L);
            return result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Overload of getAdmin that takes a SpaceContext and is bound to IRemoteJSpace. It returns
     * void, so the reply from invoke is dropped.
     */
    public void getAdmin(final SpaceContext spaceContext) throws RemoteException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getAdmin_22, new Object[] { spaceContext }, 40824043799035262L);
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Forwards getClassTypeInfo for a class name and casts the reply to BasicTypeInfo; a reply of
     * another type fails with ClassCastException, which the RuntimeException clause rethrows.
     */
    public BasicTypeInfo getClassTypeInfo(final String className) throws RemoteException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getClassTypeInfo_23, new Object[] { className }, 4079796748655401664L);
            return (BasicTypeInfo)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Sends no arguments and casts the reply to byte[]; a null reply comes back as null.
     */
    public byte[] getClusterConfigFile() throws RemoteException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getClusterConfigFile_24, (Object[])null, -4807241826747764865L);
            return (byte[])result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Casts the reply of the no-argument getClusterPolicy to ClusterPolicy.
     */
    public ClusterPolicy getClusterPolicy() throws RemoteException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getClusterPolicy_25, (Object[])null, -3887105948520429333L);
            return (ClusterPolicy)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Casts the reply of getConfig to SpaceConfig, a different type from the JSpaceAttributes that
     * setConfig sends.
     */
    public SpaceConfig getConfig() throws RemoteException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getConfig_26, (Object[])null, -25906311340981222L);
            return (SpaceConfig)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Forwards getLightSocketAddress for a name and casts the reply to InetSocketAddress.
     */
    public InetSocketAddress getLightSocketAddress(final String name) throws RemoteException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getLightSocketAddress_27, new Object[] { name }, -252928774315583179L);
            return (InetSocketAddress)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Returns the reply as a raw List. Element types are not checked here, so a caller that casts
     * elements depends on what the server put in the list.
     */
    public List getLockedObjects(final Transaction transaction) throws RemoteException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getLockedObjects_28, new Object[] { transaction }, -2751881994157355488L);
            return (List)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * getLogicMap from IDynamicRemoteJSpace; the reply is cast to DynamicClusterManager.
     */
    public DynamicClusterManager getLogicMap() throws RemoteException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getLogicMap_29, (Object[])null, -3947467109592753366L);
            return (DynamicClusterManager)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * getName from IRemoteJSpaceAdmin, with the reply cast to String.
     */
    public String getName() throws RemoteException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getName_30, (Object[])null, 6317137956467216454L);
            return (String)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Casts the reply to Object[]. An array with a narrower element type, such as String[], also
     * passes the cast because Java arrays are covariant.
     */
    public Object[] getReplicationStatus() throws RemoteException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getReplicationStatus_31, (Object[])null, -5920593335484823893L);
            return (Object[])result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * getReplicator from IRemoteJSpace, with the reply cast to IReplicator.
     */
    public IReplicator getReplicator() throws RemoteException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getReplicator_32, (Object[])null, -7574981825896826326L);
            return (IReplicator)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * No-argument getRuntimeInfo, with the reply cast to SpaceRuntimeInfo.
     */
    public SpaceRuntimeInfo getRuntimeInfo() throws RemoteException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getRuntimeInfo_33, (Object[])null, 7213848591051100620L);
            return (SpaceRuntimeInfo)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * getRuntimeInfo for a named target; only the String argument and the hash separate it from
     * the overload above.
     */
    public SpaceRuntimeInfo getRuntimeInfo(final String name) throws RemoteException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getRuntimeInfo_34, new Object[] { name }, -1843537447114894315L);
            return (SpaceRuntimeInfo)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * getSpacePump from IRemoteJSpace, with the reply cast to ISpaceContent.
     */
    public ISpaceContent getSpacePump() throws RemoteException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getSpacePump_35, (Object[])null, -7088970606418369186L);
            return (ISpaceContent)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Unboxes the Integer reply of getState into an int; a null reply throws NullPointerException
     * rather than yielding a default.
     */
    public int getState() throws RemoteException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getState_36, (Object[])null, 905183520575560769L);
            return (Integer)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * No-argument getStatistics from StatisticsAdmin, returning the reply as a raw Map.
     */
    public Map getStatistics() throws StatisticsNotAvailable, RemoteException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getStatistics_37, (Object[])null, -6411298397316171554L);
            return (Map)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * The Integer argument is placed in the array as an object rather than unboxed, so null can be
     * sent; the reply is cast to StatisticsContext.
     */
    public StatisticsContext getStatistics(final Integer integer) throws StatisticsNotAvailable, RemoteException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getStatistics_38, new Object[] { integer }, -1403565705386581705L);
            return (StatisticsContext)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Returns the reply as a Long object without unboxing, so unlike getState, a null reply
     * reaches the caller as null.
     */
    public Long getStatisticsSamplingRate() throws StatisticsNotAvailable, RemoteException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getStatisticsSamplingRate_39, (Object[])null, -2805888911885559934L);
            return (Long)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Casts the reply of getStatisticsStringArray to String[]; an Object[] reply would fail the
     * cast even if every element were a String.
     */
    public String[] getStatisticsStringArray() throws StatisticsNotAvailable, RemoteException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getStatisticsStringArray_40, (Object[])null, -1686075952657353247L);
            return (String[])result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * getStubHandler from IRemoteJSpace, with the reply cast to IStubHandler.
     */
    public IStubHandler getStubHandler() throws RemoteException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getStubHandler_41, (Object[])null, 8148225690704509344L);
            return (IStubHandler)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Boxes the two int arguments in order, first then second, and casts the reply to
     * TransactionInfo[].
     */
    public TransactionInfo[] getTransactionsInfo(final int firstInt, final int secondInt) throws RemoteException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getTransactionsInfo_42, new Object[] { new Integer(firstInt), new Integer(secondInt) }, -7721634331144706435L);
            return (TransactionInfo[])result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * getUniqueID from IRemoteJSpace, with the reply cast to String.
     */
    public String getUniqueID() throws RemoteException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getUniqueID_43, (Object[])null, -7552477259949750270L);
            return (String)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Unboxes the Boolean reply of isStatisticsAvailable; a null reply becomes
     * NullPointerException.
     */
    public boolean isStatisticsAvailable() throws RemoteException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_isStatisticsAvailable_44, (Object[])null, 9117383191206091793L);
            return (Boolean)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * EntryPacket notify with ten arguments. Four primitives are boxed separately, two longs and
     * two ints, at the positions the $method_notify_45 lookup gives them. The reply is cast to
     * EventRegistration, and UnknownTypeException, UnusableEntryException and TransactionException
     * are each rethrown by name.
     */
    public EventRegistration notify(final EntryPacket entryPacket, final Transaction transaction, final RemoteEventListener remoteEventListener, final long firstLong, final MarshalledObject marshalledObject, final int firstInt, final SpaceContext spaceContext, final short[] shorts, final long secondLong, final int secondInt) throws UnknownTypeException, RemoteException, UnusableEntryException, TransactionException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_notify_45, new Object[] { entryPacket, transaction, remoteEventListener, new Long(firstLong), marshalledObject, new Integer(firstInt), spaceContext, shorts, new Long(secondLong), new Integer(secondInt) }, 3332845651444000214L);
            return (EventRegistration)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (UnknownTypeException e) {
            throw e;
        }
        catch (UnusableEntryException e) {
            throw e;
        }
        catch (TransactionException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Object-based notify from IRemotePOJOSpace, boxing one long and one int. Only
     * TransactionException has a rethrow clause of its own; the reply is cast to
     * EventRegistration.
     */
    public EventRegistration notify(final Object object, final Transaction transaction, final RemoteEventListener remoteEventListener, final long longValue, final MarshalledObject marshalledObject, final int intValue) throws RemoteException, TransactionException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_notify_46, new Object[] { object, transaction, remoteEventListener, new Long(longValue), marshalledObject, new Integer(intValue) }, -7477200629544023883L);
            return (EventRegistration)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (TransactionException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * oneWayClear has the same parameter list as the Object clear but its own Method and hash. The
     * stub treats it no differently: it calls ref.invoke just as clear does and discards the
     * reply.
     */
    public void oneWayClear(final Object object, final Transaction transaction, final int intValue) throws RemoteException, UnusableEntryException, TransactionException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_oneWayClear_47, new Object[] { object, transaction, new Integer(intValue) }, 7051374657173080656L);
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (UnusableEntryException e) {
            throw e;
        }
        catch (TransactionException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Boxes a long and an int like the Object write, but the reply of oneWayWrite is discarded
     * instead of being cast to Lease.
     */
    public void oneWayWrite(final Object object, final Transaction transaction, final long longValue, final int intValue) throws RemoteException, TransactionException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_oneWayWrite_48, new Object[] { object, transaction, new Long(longValue), new Integer(intValue) }, -4564814660630154971L);
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (TransactionException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Passes the Object[] as given and discards the reply; writeMultiple takes the same parameter
     * types but returns its reply as Lease[].
     */
    public void oneWayWriteMultiple(final Object[] objects, final Transaction transaction, final long longValue, final int intValue) throws RemoteException, TransactionException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_oneWayWriteMultiple_49, new Object[] { objects, transaction, new Long(longValue), new Integer(intValue) }, 3435051745034023269L);
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (TransactionException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * ping takes no arguments and returns nothing, so the caller learns only whether the call
     * completed or which exception it raised.
     */
    public void ping() throws RemoteException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_ping_50, (Object[])null, 5866401369815527589L);
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * prepare with a primitive id, from TransactionParticipant. The Integer reply is unboxed to
     * int, so a null reply becomes NullPointerException; UnknownTransactionException is rethrown
     * by name.
     */
    public int prepare(final TransactionManager transactionManager, final long transactionId) throws RemoteException, UnknownTransactionException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_prepare_51, new Object[] { transactionManager, new Long(transactionId) }, 6712869487572224562L);
            return (Integer)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (UnknownTransactionException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Object-id prepare from IRemoteJSpace, with its own Method and hash and the same unboxing of
     * the Integer reply.
     */
    public int prepare(final TransactionManager transactionManager, final Object transactionId) throws RemoteException, UnknownTransactionException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_prepare_52, new Object[] { transactionManager, transactionId }, 4644038413720975831L);
            return (Integer)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (UnknownTransactionException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * prepareAndCommit with a primitive id, from TransactionParticipant; it returns the unboxed
     * Integer reply and rethrows UnknownTransactionException by name.
     */
    public int prepareAndCommit(final TransactionManager transactionManager, final long transactionId) throws RemoteException, UnknownTransactionException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_prepareAndCommit_53, new Object[] { transactionManager, new Long(transactionId) }, -5362015305467031464L);
            return (Integer)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (UnknownTransactionException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Object-id prepareAndCommit from IRemoteJSpace; the id is passed unboxed and the reply is
     * unboxed to int.
     */
    public int prepareAndCommit(final TransactionManager transactionManager, final Object transactionId) throws RemoteException, UnknownTransactionException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_prepareAndCommit_54, new Object[] { transactionManager, transactionId }, 3462410242590664774L);
            return (Integer)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (UnknownTransactionException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * EntryPacket read with twelve arguments, seven of them primitives boxed here: two longs,
     * three booleans and two ints. The array must follow the $method_read_55 order exactly. The
     * reply is cast to AnswerPacket.
     */
    public AnswerPacket read(final EntryPacket entryPacket, final Transaction transaction, final long firstLong, final boolean firstFlag, final boolean secondFlag, final IJSpaceProxyListener ijSpaceProxyListener, final int firstInt, final SpaceContext spaceContext, final boolean thirdFlag, final short[] shorts, final long secondLong, final int secondInt) throws UnknownTypeException, RemoteException, UnusableEntryException, TransactionException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_read_55, new Object[] { entryPacket, transaction, new Long(firstLong), new Boolean(firstFlag), new Boolean(secondFlag), ijSpaceProxyListener, new Integer(firstInt), spaceContext, new Boolean(thirdFlag), shorts, new Long(secondLong), new Integer(secondInt) }, 5879944430743859334L);
            return (AnswerPacket)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (UnknownTypeException e) {
            throw e;
        }
        catch (UnusableEntryException e) {
            throw e;
        }
        catch (TransactionException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Object-based read. It rethrows InterruptedException by name and returns the reply as a raw
     * Object without a cast.
     */
    public Object read(final Object object, final Transaction transaction, final long longValue, final boolean firstFlag, final boolean secondFlag, final int intValue) throws InterruptedException, RemoteException, UnusableEntryException, TransactionException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_read_56, new Object[] { object, transaction, new Long(longValue), new Boolean(firstFlag), new Boolean(secondFlag), new Integer(intValue) }, -6622954473391210380L);
            return result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (InterruptedException e) {
            throw e;
        }
        catch (UnusableEntryException e) {
            throw e;
        }
        catch (TransactionException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Sends an Envelope, casts the reply back to Envelope and rethrows UnusableEntryException by
     * name.
     */
    public Envelope readEnvelope(final Envelope envelope) throws RemoteException, UnusableEntryException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_readEnvelope_57, new Object[] { envelope }, -6889996534423497921L);
            return (Envelope)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (UnusableEntryException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * EntryPacket readMultiple. The Object[] argument sits between the short[] and the boxed long.
     * The reply is cast to EntryPacket[], so an array whose runtime type is Object[] would fail
     * the cast.
     */
    public EntryPacket[] readMultiple(final EntryPacket entryPacket, final Transaction transaction, final boolean firstFlag, final int firstInt, final SpaceContext spaceContext, final boolean secondFlag, final short[] shorts, final Object[] objects, final long longValue, final int secondInt) throws UnknownTypeException, RemoteException, UnusableEntryException, TransactionException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_readMultiple_58, new Object[] { entryPacket, transaction, new Boolean(firstFlag), new Integer(firstInt), spaceContext, new Boolean(secondFlag), shorts, objects, new Long(longValue), new Integer(secondInt) }, 5335192162735225434L);
            return (EntryPacket[])result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (UnknownTypeException e) {
            throw e;
        }
        catch (UnusableEntryException e) {
            throw e;
        }
        catch (TransactionException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Object-based readMultiple, boxing an int, a boolean and a second int in that order; the
     * reply is cast to Object[].
     */
    public Object[] readMultiple(final Object object, final Transaction transaction, final int firstInt, final boolean flag, final int secondInt) throws RemoteException, UnusableEntryException, TransactionException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_readMultiple_59, new Object[] { object, transaction, new Integer(firstInt), new Boolean(flag), new Integer(secondInt) }, -5226176064217333290L);
            return (Object[])result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (UnusableEntryException e) {
            throw e;
        }
        catch (TransactionException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Boxes the int and long arguments and unboxes the Long reply to long, so a null reply throws
     * NullPointerException. LeaseDeniedException and UnknownLeaseException each have their own
     * rethrow clause.
     */
    public long renew(final String firstString, final String secondString, final int intValue, final long longValue) throws RemoteException, LeaseDeniedException, UnknownLeaseException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_renew_60, new Object[] { firstString, secondString, new Integer(intValue), new Long(longValue) }, -6289869452767302239L);
            return (Long)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (LeaseDeniedException e) {
            throw e;
        }
        catch (UnknownLeaseException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Forwards renewAll with four arrays passed as given and returns the reply cast to Object[];
     * it declares only RemoteException.
     */
    public Object[] renewAll(final String[] firstStrings, final String[] secondStrings, final int[] ints, final long[] longs) throws RemoteException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_renewAll_61, new Object[] { firstStrings, secondStrings, ints, longs }, 9050517784069159517L);
            return (Object[])result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * renewAllLocalXtn with long[] ids plus a second long[]; the reply is cast to Object[].
     */
    public Object[] renewAllLocalXtn(final TransactionManager transactionManager, final long[] transactionIds, final long[] longs) throws RemoteException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_renewAllLocalXtn_62, new Object[] { transactionManager, transactionIds, longs }, 3549930785170612819L);
            return (Object[])result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Object[] id form of renewAllLocalXtn. As with cancelAllLocalXtn, a long[] first array cannot
     * select this overload.
     */
    public Object[] renewAllLocalXtn(final TransactionManager transactionManager, final Object[] transactionIds, final long[] longs) throws RemoteException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_renewAllLocalXtn_63, new Object[] { transactionManager, transactionIds, longs }, -7619376766973086316L);
            return (Object[])result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * renewLocalXtn for one primitive id, boxing both longs. LeaseDeniedException and
     * UnknownLeaseException are rethrown by name, and nothing is returned.
     */
    public void renewLocalXtn(final TransactionManager transactionManager, final long transactionId, final long longValue) throws RemoteException, LeaseDeniedException, UnknownLeaseException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_renewLocalXtn_64, new Object[] { transactionManager, new Long(transactionId), new Long(longValue) }, -9104663439203706404L);
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (LeaseDeniedException e) {
            throw e;
        }
        catch (UnknownLeaseException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Object-id renewLocalXtn: the id is passed unboxed and only the trailing long is boxed.
     */
    public void renewLocalXtn(final TransactionManager transactionManager, final Object transactionId, final long longValue) throws RemoteException, LeaseDeniedException, UnknownLeaseException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_renewLocalXtn_65, new Object[] { transactionManager, transactionId, new Long(longValue) }, 6154909947092787153L);
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (LeaseDeniedException e) {
            throw e;
        }
        catch (UnknownLeaseException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Forwards replace with the two packets in parameter order, entryPacket then otherEntryPacket;
     * swapping them at the call site swaps their roles on the server. The reply is cast to
     * Object[].
     */
    public Object[] replace(final EntryPacket entryPacket, final EntryPacket otherEntryPacket, final Transaction transaction, final long firstLong, final SpaceContext spaceContext, final boolean flag, final short[] shorts, final long secondLong) throws UnknownTypeException, RemoteException, UnusableEntryException, TransactionException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_replace_66, new Object[] { entryPacket, otherEntryPacket, transaction, new Long(firstLong), spaceContext, new Boolean(flag), shorts, new Long(secondLong) }, 4825491029107423169L);
            return (Object[])result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (UnknownTypeException e) {
            throw e;
        }
        catch (UnusableEntryException e) {
            throw e;
        }
        catch (TransactionException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Forwards restart with no arguments and ignores the reply.
     */
    public void restart() throws RemoteException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_restart_67, (Object[])null, -2563244869731757367L);
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Sends the byte array as given as the single argument of setClusterConfigFile.
     */
    public void setClusterConfigFile(final byte[] bytes) throws RemoteException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_setClusterConfigFile_68, new Object[] { bytes }, -4561949432222660166L);
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Sends the JSpaceAttributes as the single argument of setConfig; nothing is returned.
     */
    public void setConfig(final JSpaceAttributes jSpaceAttributes) throws RemoteException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_setConfig_69, new Object[] { jSpaceAttributes }, 3460009628513065385L);
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Despite the set prefix, returns the reply cast to SecurityContext.
     */
    public SecurityContext setSecurityContext(final SpaceContext spaceContext) throws RemoteException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_setSecurityContext_70, new Object[] { spaceContext }, -5801522178238880831L);
            return (SecurityContext)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * The Long rate is placed in the array as an object, so null can be sent; nothing is returned.
     */
    public void setStatisticsSamplingRate(final Long rate) throws StatisticsNotAvailable, RemoteException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_setStatisticsSamplingRate_71, new Object[] { rate }, -4400304079477668523L);
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Forwards snapshot for one packet and rethrows UnusableEntryException by name.
     */
    public void snapshot(final EntryPacket entryPacket) throws RemoteException, UnusableEntryException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_snapshot_72, new Object[] { entryPacket }, -9216804415011874222L);
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (UnusableEntryException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * spaceCopy taking an EntryPacket, bound to IInternalRemoteJSpaceAdmin, boxing a boolean and
     * an int; the reply is cast to SpaceCopyStatus.
     */
    public SpaceCopyStatus spaceCopy(final String name, final EntryPacket entryPacket, final boolean flag, final int intValue) throws RemoteException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_spaceCopy_73, new Object[] { name, entryPacket, new Boolean(flag), new Integer(intValue) }, 5640254917181688412L);
            return (SpaceCopyStatus)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * spaceCopy taking a Jini Entry, bound to IRemoteJSpaceAdmin. At a call site, an argument
     * whose static type is EntryPacket or Entry decides which of the two runs.
     */
    public SpaceCopyStatus spaceCopy(final String name, final Entry entry, final boolean flag, final int intValue) throws RemoteException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_spaceCopy_74, new Object[] { name, entry, new Boolean(flag), new Integer(intValue) }, -1030798331798406995L);
            return (SpaceCopyStatus)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Forwards start with no arguments and discards the reply.
     */
    public void start() throws SpaceAlreadyStartedException, RemoteException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_start_75, (Object[])null, -8025343665958530775L);
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Forwards stop with no arguments and discards the reply.
     */
    public void stop() throws SpaceAlreadyStoppedException, RemoteException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_stop_76, (Object[])null, -2856118408655404442L);
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * EntryPacket update ending with an int. It boxes three longs, two ints and a boolean in the
     * $method_update_77 order and casts the reply to AnswerPacket.
     */
    public AnswerPacket update(final EntryPacket entryPacket, final Transaction transaction, final long firstLong, final long secondLong, final IJSpaceProxyListener ijSpaceProxyListener, final int firstInt, final SpaceContext spaceContext, final boolean flag, final long thirdLong, final int secondInt) throws UnknownTypeException, RemoteException, UnusableEntryException, TransactionException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_update_77, new Object[] { entryPacket, transaction, new Long(firstLong), new Long(secondLong), ijSpaceProxyListener, new Integer(firstInt), spaceContext, new Boolean(flag), new Long(thirdLong), new Integer(secondInt) }, 9192300980545136834L);
            return (AnswerPacket)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (UnknownTypeException e) {
            throw e;
        }
        catch (UnusableEntryException e) {
            throw e;
        }
        catch (TransactionException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Differs from the overload above only in its last parameter, boolean instead of int. A call
     * passing true or false there selects this form, while an int literal selects the other.
     */
    public AnswerPacket update(final EntryPacket entryPacket, final Transaction transaction, final long firstLong, final long secondLong, final IJSpaceProxyListener ijSpaceProxyListener, final int intValue, final SpaceContext spaceContext, final boolean firstFlag, final long thirdLong, final boolean secondFlag) throws UnknownTypeException, RemoteException, UnusableEntryException, TransactionException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_update_78, new Object[] { entryPacket, transaction, new Long(firstLong), new Long(secondLong), ijSpaceProxyListener, new Integer(intValue), spaceContext, new Boolean(firstFlag), new Long(thirdLong), new Boolean(secondFlag) }, -2139332862486658786L);
            return (AnswerPacket)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (UnknownTypeException e) {
            throw e;
        }
        catch (UnusableEntryException e) {
            throw e;
        }
        catch (TransactionException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Object-based update from IRemotePOJOSpace. It rethrows InterruptedException by name and
     * returns the reply as a raw Object.
     */
    public Object update(final Object object, final Transaction transaction, final long firstLong, final long secondLong, final int intValue) throws InterruptedException, RemoteException, UnusableEntryException, TransactionException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_update_79, new Object[] { object, transaction, new Long(firstLong), new Long(secondLong), new Integer(intValue) }, -2430746783982756764L);
            return result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (InterruptedException e) {
            throw e;
        }
        catch (UnusableEntryException e) {
            throw e;
        }
        catch (TransactionException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * EntryPacket[] updateMultiple. The long[] goes in as given, a boolean, a long and an int are
     * boxed, and the reply is cast to Object[].
     */
    public Object[] updateMultiple(final EntryPacket[] entryPackets, final Transaction transaction, final long[] longs, final SpaceContext spaceContext, final boolean flag, final long longValue, final int intValue) throws UnknownTypeException, RemoteException, UnusableEntryException, TransactionException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_updateMultiple_80, new Object[] { entryPackets, transaction, longs, spaceContext, new Boolean(flag), new Long(longValue), new Integer(intValue) }, -2915486683857392040L);
            return (Object[])result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (UnknownTypeException e) {
            throw e;
        }
        catch (UnusableEntryException e) {
            throw e;
        }
        catch (TransactionException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Object[] updateMultiple from IRemotePOJOSpace, boxing only the trailing int; the reply is
     * cast to Object[].
     */
    public Object[] updateMultiple(final Object[] objects, final Transaction transaction, final long[] longs, final int intValue) throws RemoteException, UnusableEntryException, TransactionException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_updateMultiple_81, new Object[] { objects, transaction, longs, new Integer(intValue) }, 8040335003354173097L);
            return (Object[])result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (UnusableEntryException e) {
            throw e;
        }
        catch (TransactionException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Sends the FiltersInfo as the single argument of updateSecurityRuntime; nothing is returned.
     */
    public void updateSecurityRuntime(final FiltersInfo filtersInfo) throws RemoteException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_updateSecurityRuntime_82, new Object[] { filtersInfo }, 8493261393148679277L);
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Single EntryPacket write. The reply is returned as a raw Object, whereas the Object-based
     * write below casts its reply to Lease.
     */
    public Object write(final EntryPacket entryPacket, final Transaction transaction, final long firstLong, final SpaceContext spaceContext, final long secondLong) throws UnknownTypeException, RemoteException, UnusableEntryException, TransactionException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_write_83, new Object[] { entryPacket, transaction, new Long(firstLong), spaceContext, new Long(secondLong) }, 2178837954770103696L);
            return result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (UnknownTypeException e) {
            throw e;
        }
        catch (UnusableEntryException e) {
            throw e;
        }
        catch (TransactionException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Object-based write from IRemotePOJOSpace, boxing a long and an int and casting the reply to
     * Lease.
     */
    public Lease write(final Object object, final Transaction transaction, final long longValue, final int intValue) throws RemoteException, TransactionException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_write_84, new Object[] { object, transaction, new Long(longValue), new Integer(intValue) }, 8928924827401034222L);
            return (Lease)result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (TransactionException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Batch write, chosen over the single-packet write when the first argument's static type is
     * EntryPacket[]. The reply is cast to Object[].
     */
    public Object[] write(final EntryPacket[] entryPackets, final Transaction transaction, final long firstLong, final SpaceContext spaceContext, final long secondLong) throws UnknownTypeException, RemoteException, UnusableEntryException, TransactionException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_write_85, new Object[] { entryPackets, transaction, new Long(firstLong), spaceContext, new Long(secondLong) }, -3080635333197505829L);
            return (Object[])result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (UnknownTypeException e) {
            throw e;
        }
        catch (UnusableEntryException e) {
            throw e;
        }
        catch (TransactionException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Forwards writeMultiple, boxing a long and an int, and casts the reply to Lease[];
     * TransactionException is the only checked exception rethrown by name.
     */
    public Lease[] writeMultiple(final Object[] objects, final Transaction transaction, final long longValue, final int intValue) throws RemoteException, TransactionException {
        try {
            final Object result = this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_writeMultiple_86, new Object[] { objects, transaction, new Long(longValue), new Integer(intValue) }, 1831602041993247027L);
            return (Lease[])result;
        }
        catch (RuntimeException | RemoteException e) {
            throw e;
        }
        catch (TransactionException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
