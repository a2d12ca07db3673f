/*
 * Client-side RMI proxy for a remote space. Each interface method boxes its arguments into an
 * Object array and passes them to the RemoteRef inherited from RemoteStub, together with the
 * matching reflected Method and a fixed long operation hash; that reference performs the call and
 * returns the server's reply. The static initializer resolves every Method object once, against
 * the interface that declares that exact signature, and caches the Class objects it needs in the
 * class$ and array$ fields through classForName. Non-void replies are cast to the declared return
 * type. Exceptions are filtered so callers see only runtime exceptions, RemoteException and the
 * checked exceptions a method declares; anything else arrives wrapped in UnexpectedException.
 * Apart from the reference given to its constructor, the stub keeps no per-call state.
 */
package com.torvelio.core.cluster.dynamic.kernel;

import com.mileren.cluster.activeelection.ISpaceModeListener;
import com.mileren.cluster.activeelection.SpaceMode;
import com.mileren.events.NotifyInfo;
import com.torvelio.core.AnswerPacket;
import com.torvelio.core.DropClassException;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.ISpaceContent;
import com.torvelio.core.IStubHandler;
import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.LeaseContext;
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
import com.torvelio.core.filters.FiltersInfo;
import com.torvelio.core.filters.StatisticsContext;
import com.torvelio.core.service.Service;
import com.torvelio.jdbc.IQueryProcessor;
import com.torvelio.map.Envelope;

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
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.UnknownTransactionException;
import net.jini.core.transaction.server.TransactionManager;
import net.jini.core.transaction.server.TransactionParticipant;

public final class DynamicJSpaceImpl_Stub
    extends RemoteStub
    implements IDynamicRemoteJSpace, IRemoteJSpace, IInternalRemoteJSpaceAdmin, TransactionParticipant, StatisticsAdmin, Service, Remote
{
    /**
     * RemoteStub is Serializable through RemoteObject, so stub instances can be written to object
     * streams. Pinning the UID keeps a stream written by one build readable by another while the
     * class stays compatible, instead of the UID changing whenever the class is recompiled.
     */
    private static final long serialVersionUID = 2L;
    /**
     * These static fields hold the reflected Method objects that the stub methods pass to
     * RemoteRef.invoke; the static initializer fills them. The numeric suffix follows the
     * alphabetical order of the remote method names, and overloads of one name take consecutive
     * numbers. For example, abort_0 and abort_1 differ only in a long versus an Object second
     * parameter.
     */
    private static Method $method_abort_0;
    /**
     * Resolved on IRemoteJSpace with an Object second parameter, unlike abort_0, which comes from
     * TransactionParticipant.
     */
    private static Method $method_abort_1;
    private static Method $method_addSpaceModeListener_2;
    private static Method $method_cancel_3;
    private static Method $method_cancelAll_4;
    private static Method $method_cancelAllLocalXtn_5;
    private static Method $method_cancelAllLocalXtn_6;
    private static Method $method_cancelLocalXtn_7;
    private static Method $method_cancelLocalXtn_8;
    /**
     * The only Method in the first group that is resolved on IDynamicRemoteJSpace; getLogicMap_30
     * is resolved there too.
     */
    private static Method $method_changeMapping_9;
    private static Method $method_changeReplicationState_10;
    private static Method $method_checkIfPendingAnswer_11;
    private static Method $method_clean_12;
    private static Method $method_clear_13;
    private static Method $method_clear_14;
    /**
     * Like abort and prepare, commit comes in a long-keyed form from TransactionParticipant (_15)
     * and an Object-keyed form from IRemoteJSpace (_16).
     */
    private static Method $method_commit_15;
    private static Method $method_commit_16;
    private static Method $method_count_17;
    private static Method $method_count_18;
    private static Method $method_disableLogFile_19;
    private static Method $method_disableStub_20;
    private static Method $method_dropClass_21;
    /**
     * getAdmin_22 is the no-argument method from net.jini.admin.Administrable; getAdmin_23 is a
     * different remote method that takes a SpaceContext and is declared on IRemoteJSpace.
     */
    private static Method $method_getAdmin_22;
    private static Method $method_getAdmin_23;
    private static Method $method_getClassTypeInfo_24;
    private static Method $method_getClusterConfigFile_25;
    private static Method $method_getClusterPolicy_26;
    private static Method $method_getConfig_27;
    private static Method $method_getLightSocketAddress_28;
    private static Method $method_getLockedObjects_29;
    private static Method $method_getLogicMap_30;
    private static Method $method_getName_31;
    private static Method $method_getQueryProcessor_32;
    private static Method $method_getReplicationStatus_33;
    private static Method $method_getReplicator_34;
    private static Method $method_getRuntimeInfo_35;
    private static Method $method_getRuntimeInfo_36;
    private static Method $method_getSpacePump_37;
    private static Method $method_getState_38;
    private static Method $method_getStatistics_39;
    private static Method $method_getStatistics_40;
    private static Method $method_getStatisticsSamplingRate_41;
    private static Method $method_getStatisticsStringArray_42;
    private static Method $method_getStubHandler_43;
    private static Method $method_getTemplatesInfo_44;
    private static Method $method_getTransactionsInfo_45;
    private static Method $method_getUniqueID_46;
    private static Method $method_isStatisticsAvailable_47;
    /**
     * The three notify handles split by parameter shape: _48 takes a packet with NotifyInfo, _49 a
     * packet with a RemoteEventListener and MarshalledObject, and _50 a plain Object with a
     * listener.
     */
    private static Method $method_notify_48;
    private static Method $method_notify_49;
    private static Method $method_notify_50;
    private static Method $method_oneWayClear_51;
    private static Method $method_oneWayWrite_52;
    private static Method $method_oneWayWriteMultiple_53;
    private static Method $method_ping_54;
    private static Method $method_prepare_55;
    private static Method $method_prepare_56;
    private static Method $method_prepareAndCommit_57;
    private static Method $method_prepareAndCommit_58;
    private static Method $method_read_59;
    private static Method $method_read_60;
    private static Method $method_readEnvelope_61;
    private static Method $method_readMultiple_62;
    private static Method $method_readMultiple_63;
    private static Method $method_removeSpaceModeListener_64;
    private static Method $method_renew_65;
    private static Method $method_renewAll_66;
    private static Method $method_renewAllLocalXtn_67;
    private static Method $method_renewAllLocalXtn_68;
    private static Method $method_renewLocalXtn_69;
    private static Method $method_renewLocalXtn_70;
    private static Method $method_replace_71;
    private static Method $method_restart_72;
    private static Method $method_setClusterConfigFile_73;
    private static Method $method_setConfig_74;
    private static Method $method_setSecurityContext_75;
    private static Method $method_setStatisticsSamplingRate_76;
    private static Method $method_snapshot_77;
    private static Method $method_spaceCopy_78;
    private static Method $method_spaceCopy_79;
    private static Method $method_start_80;
    private static Method $method_stop_81;
    private static Method $method_update_82;
    private static Method $method_update_83;
    private static Method $method_update_84;
    private static Method $method_updateMultiple_85;
    private static Method $method_updateMultiple_86;
    private static Method $method_updateSecurityRuntime_87;
    /**
     * The three write handles: _88 takes a single EntryPacket, _89 a plain Object from
     * IRemotePOJOSpace, and _90 an EntryPacket array.
     */
    private static Method $method_write_88;
    private static Method $method_write_89;
    private static Method $method_write_90;
    private static Method $method_writeMultiple_91;
    /**
     * Class cache fields, null until the static initializer first needs each one. Each lookup
     * tests its field for null before calling classForName, so a given class name is loaded at
     * most once during initialization and then reused for later parameters.
     */
    static Class class$net$jini$core$transaction$server$TransactionParticipant;
    static Class class$net$jini$core$transaction$server$TransactionManager;
    static Class class$com$torvelio$core$IRemoteJSpace;
    static Class class$java$lang$Object;
    static Class class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin;
    static Class class$com$mileren$cluster$activeelection$ISpaceModeListener;
    static Class class$java$lang$String;
    /**
     * The array$ fields cache array classes loaded by their JVM descriptors: "[Ljava.lang.String;"
     * is String[], "[I" is int[], "[J" is long[], "[Ljava.lang.Object;" is Object[], "[B" is
     * byte[] and "[Lcom.torvelio.core.EntryPacket;" is EntryPacket[].
     */
    static Class array$Ljava$lang$String;
    static Class array$I;
    static Class array$J;
    static Class array$Ljava$lang$Object;
    static Class class$com$torvelio$core$cluster$dynamic$kernel$IDynamicRemoteJSpace;
    static Class class$java$lang$Integer;
    static Class class$com$torvelio$core$admin$IRemoteJSpaceAdmin;
    static Class class$com$torvelio$core$SpaceContext;
    static Class class$com$torvelio$core$EntryPacket;
    static Class class$net$jini$core$transaction$Transaction;
    static Class class$com$torvelio$core$IRemotePOJOSpace;
    static Class class$net$jini$admin$Administrable;
    static Class class$com$torvelio$core$admin$StatisticsAdmin;
    static Class class$com$mileren$events$NotifyInfo;
    static Class class$net$jini$core$event$RemoteEventListener;
    static Class class$java$rmi$MarshalledObject;
    static Class class$com$torvelio$core$client$IJSpaceProxyListener;
    static Class class$com$torvelio$map$Envelope;
    static Class array$B;
    static Class class$com$torvelio$core$JSpaceAttributes;
    static Class class$java$lang$Long;
    static Class class$net$jini$core$entry$Entry;
    static Class array$Lcom$torvelio$core$EntryPacket;
    static Class class$com$torvelio$core$filters$FiltersInfo;
    
    /**
     * Calls changeMapping as declared on IDynamicRemoteJSpace. The third argument is an Integer
     * object and may be null, while n2 is a primitive int boxed only so it fits the Object array;
     * the lookup lists java.lang.Integer then Integer.TYPE to match. The Boolean reply is unboxed
     * by the cast into the primitive result.
     */
    public boolean changeMapping(final String s, final String s2, final Integer n, final int n2) throws RemoteException {
        try {
            // The long literal is the operation hash that RemoteRef.invoke takes to identify the
            // method to the server. The server side dispatches on this hash, so it must stay in
            // step with the signature bound to $method_changeMapping_9. Editing a parameter list
            // without updating both the lookup and the hash leaves the call pointing at a
            // signature the server does not have.
            return (boolean)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_changeMapping_9, new Object[] { s, s2, n, new Integer(n2) }, 9209253062679768837L);
        }
        catch (RuntimeException ex) {
            // Unchecked exceptions pass through untouched. This includes a ClassCastException from
            // the reply cast and runtime exceptions the server raised that the RMI runtime throws
            // again on the client.
            throw ex;
        }
        catch (RemoteException ex2) {
            // RemoteException reports transport, marshalling and server-side RMI failures. It is
            // caught before the generic Exception clause so that it is not wrapped a second time.
            // UnexpectedException is itself a RemoteException, so a caller can handle both with
            // one catch.
            throw ex2;
        }
        catch (Exception ex3) {
            // Any checked exception that reaches this point is one the signature does not allow.
            // It is wrapped in UnexpectedException, a RemoteException subclass the method may
            // throw, and the original is kept as the cause.
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Sends the class name as the only argument to dropClass on IRemoteJSpaceAdmin. The method is
     * void: the value invoke returns is discarded, and success shows only as the absence of an
     * exception.
     */
    @Override
    public void dropClass(final String s) throws DropClassException, RemoteException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_dropClass_21, new Object[] { s }, 4069379763924971660L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (DropClassException ex3) {
            // DropClassException is the extra checked exception dropClass declares, so it is
            // passed on as-is rather than wrapped. It is caught after RemoteException and the code
            // still compiles, which shows it is not a RemoteException subclass.
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * A no-argument round trip to ping on IRemoteJSpaceAdmin. Null stands for the empty argument
     * list. A normal return means the call reached the server and came back; a broken connection
     * shows up as a RemoteException from invoke.
     */
    public void ping() throws RemoteException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_ping_54, null, 5866401369815527589L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Forwards the flag to disableLogFile on IRemoteJSpaceAdmin. The boolean is boxed into a
     * Boolean only because the argument array holds objects; the Method looked up with
     * Boolean.TYPE records that the remote parameter is primitive.
     */
    @Override
    public void disableLogFile(final boolean b) throws RemoteException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_disableLogFile_19, new Object[] { new Boolean(b) }, -1832528292170600822L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Asks IRemoteJSpaceAdmin for type information on the named class and casts the reply to
     * BasicTypeInfo. The cast sits inside the try, so a reply of another type raises
     * ClassCastException, which leaves through the RuntimeException clause. A null reply passes
     * the cast as null.
     */
    public BasicTypeInfo getClassTypeInfo(final String s) throws RemoteException {
        try {
            return (BasicTypeInfo)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getClassTypeInfo_24, new Object[] { s }, 4079796748655401664L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Returns the raw List the server sends for the given string, using the signature on
     * IInternalRemoteJSpaceAdmin. The element types are not checked here, so callers cast the
     * elements themselves; a null reply is returned as null.
     */
    public List getTemplatesInfo(final String s) throws RemoteException {
        try {
            return (List)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getTemplatesInfo_44, new Object[] { s }, -6699362348656646253L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Both int arguments are boxed and sent in declaration order. The lookup on
     * IInternalRemoteJSpaceAdmin uses two int parameters, so swapping them would still match the
     * signature and would change the request with no error. The reply is cast to a TransactionInfo
     * array.
     */
    public TransactionInfo[] getTransactionsInfo(final int n, final int n2) throws RemoteException {
        try {
            return (TransactionInfo[])this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getTransactionsInfo_45, new Object[] { new Integer(n), new Integer(n2) }, -7721634331144706435L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Sends the Envelope to readEnvelope on IRemoteJSpace and casts the reply back to Envelope.
     * Apart from RemoteException, the only checked exception this signature lets through is
     * UnusableEntryException; any other is wrapped.
     */
    public Envelope readEnvelope(final Envelope envelope) throws RemoteException, UnusableEntryException {
        try {
            return (Envelope)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_readEnvelope_61, new Object[] { envelope }, -6889996534423497921L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (UnusableEntryException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Sends the byte array as a single argument to setClusterConfigFile on
     * IInternalRemoteJSpaceAdmin. The lookup takes the parameter type from the array$B cache,
     * which is loaded through the "[B" descriptor. Nothing is returned.
     */
    public void setClusterConfigFile(final byte[] array) throws RemoteException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_setClusterConfigFile_73, new Object[] { array }, -4561949432222660166L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Forwards a replace on IRemoteJSpace. The argument order is fixed: the two EntryPacket
     * arguments first, then the transaction, a long, the SpaceContext, a boolean and a second
     * long. The three primitives are boxed. The reply is cast to Object[]. UnknownTypeException,
     * UnusableEntryException and TransactionException each have their own clause and pass through
     * unwrapped.
     */
    public Object[] replace(final EntryPacket entryPacket, final EntryPacket entryPacket2, final Transaction transaction, final long n, final SpaceContext spaceContext, final boolean b, final long n2) throws UnknownTypeException, RemoteException, UnusableEntryException, TransactionException {
        try {
            return (Object[])this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_replace_71, new Object[] { entryPacket, entryPacket2, transaction, new Long(n), spaceContext, new Boolean(b), new Long(n2) }, -53812350430880785L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (UnknownTypeException ex3) {
            throw ex3;
        }
        catch (UnusableEntryException ex4) {
            throw ex4;
        }
        catch (TransactionException ex5) {
            throw ex5;
        }
        catch (Exception ex6) {
            throw new UnexpectedException("undeclared checked exception", ex6);
        }
    }
    
    /**
     * A no-argument query on IRemoteJSpaceAdmin. Null replaces the argument array and the reply is
     * cast to ClusterPolicy.
     */
    public ClusterPolicy getClusterPolicy() throws RemoteException {
        try {
            return (ClusterPolicy)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getClusterPolicy_26, null, -3887105948520429333L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * A void administrative call with no arguments. Its signature declares only RemoteException,
     * so any other checked exception from the server reaches the caller wrapped in
     * UnexpectedException.
     */
    public void restart() throws RemoteException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_restart_72, null, -2563244869731757367L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * A batch update resolved with the EntryPacket[] array class on IRemoteJSpace; that parameter
     * type keeps it apart from the Object[] overload, which goes to IRemotePOJOSpace. The long
     * array travels as one element after the packets and transaction. The boolean, long and int
     * are boxed in declaration order, and the reply is cast to Object[].
     */
    public Object[] updateMultiple(final EntryPacket[] array, final Transaction transaction, final long[] array2, final SpaceContext spaceContext, final boolean b, final long n, final int n2) throws UnknownTypeException, RemoteException, UnusableEntryException, TransactionException {
        try {
            return (Object[])this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_updateMultiple_85, new Object[] { array, transaction, array2, spaceContext, new Boolean(b), new Long(n), new Integer(n2) }, -2915486683857392040L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (UnknownTypeException ex3) {
            throw ex3;
        }
        catch (UnusableEntryException ex4) {
            throw ex4;
        }
        catch (TransactionException ex5) {
            throw ex5;
        }
        catch (Exception ex6) {
            throw new UnexpectedException("undeclared checked exception", ex6);
        }
    }
    
    /**
     * Sends the FiltersInfo as the only argument to updateSecurityRuntime on IRemoteJSpace. There
     * is no result, and only runtime exceptions or RemoteException can leave.
     */
    public void updateSecurityRuntime(final FiltersInfo filtersInfo) throws RemoteException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_updateSecurityRuntime_87, new Object[] { filtersInfo }, 7745522100865127569L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * A no-argument call on IRemoteJSpace. Null replaces the argument array and the reply is cast
     * to IQueryProcessor, so the caller gets whatever object the server returned for that
     * interface.
     */
    public IQueryProcessor getQueryProcessor() throws RemoteException {
        try {
            return (IQueryProcessor)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getQueryProcessor_32, null, -3755299853357521000L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * The remote method is chosen by $method_getSpacePump_37 and its hash, not by this Java
     * method's name. Renaming the Java method alone leaves the call unchanged, while changing the
     * field or hash changes which server method runs. The reply is cast to ISpaceContent.
     */
    public ISpaceContent getSpacePump() throws RemoteException {
        try {
            return (ISpaceContent)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getSpacePump_37, null, -7088970606418369186L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * The Object-keyed abort, bound to $method_abort_1 on IRemoteJSpace. The long-keyed form near
     * the end of the class uses $method_abort_0 from TransactionParticipant. Swapping the two
     * fields would send arguments shaped for one overload under the other's identity.
     */
    public void abort(final TransactionManager transactionManager, final Object o) throws RemoteException, UnknownTransactionException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_abort_1, new Object[] { transactionManager, o }, 1204658902052235482L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (UnknownTransactionException ex3) {
            // An unknown transaction is reported as its own exception, distinct from a
            // communication failure, which arrives as RemoteException.
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * A single-packet write on IRemoteJSpace. The packet, transaction, first long, SpaceContext
     * and second long go in that order, with both longs boxed. The reply is returned uncast as
     * Object, so its concrete type is left to the caller.
     */
    public Object write(final EntryPacket entryPacket, final Transaction transaction, final long n, final SpaceContext spaceContext, final long n2) throws UnknownTypeException, RemoteException, UnusableEntryException, TransactionException {
        try {
            return this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_write_88, new Object[] { entryPacket, transaction, new Long(n), spaceContext, new Long(n2) }, 2178837954770103696L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (UnknownTypeException ex3) {
            throw ex3;
        }
        catch (UnusableEntryException ex4) {
            throw ex4;
        }
        catch (TransactionException ex5) {
            throw ex5;
        }
        catch (Exception ex6) {
            throw new UnexpectedException("undeclared checked exception", ex6);
        }
    }
    
    /**
     * A state query with no arguments. The server's int arrives boxed as an Integer, and the cast
     * unboxes it into the return value.
     */
    public int getState() throws RemoteException {
        try {
            return (int)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getState_38, null, 905183520575560769L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * The first of two EntryPacket update overloads. It differs from the next only in its final
     * parameter: an int here, a boolean there. That is why it is bound to $method_update_82, whose
     * lookup ends in Integer.TYPE. Ten arguments are sent in declaration order, six of them boxed
     * primitives, and the reply is cast to AnswerPacket.
     */
    public AnswerPacket update(final EntryPacket entryPacket, final Transaction transaction, final long n, final long n2, final IJSpaceProxyListener jSpaceProxyListener, final int n3, final SpaceContext spaceContext, final boolean b, final long n4, final int n5) throws UnknownTypeException, RemoteException, UnusableEntryException, TransactionException {
        try {
            return (AnswerPacket)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_update_82, new Object[] { entryPacket, transaction, new Long(n), new Long(n2), jSpaceProxyListener, new Integer(n3), spaceContext, new Boolean(b), new Long(n4), new Integer(n5) }, 9192300980545136834L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (UnknownTypeException ex3) {
            throw ex3;
        }
        catch (UnusableEntryException ex4) {
            throw ex4;
        }
        catch (TransactionException ex5) {
            throw ex5;
        }
        catch (Exception ex6) {
            throw new UnexpectedException("undeclared checked exception", ex6);
        }
    }
    
    /**
     * Twin of the previous overload with a boolean last argument, boxed as Boolean and bound to
     * $method_update_83, whose lookup ends in Boolean.TYPE. Both argument lists have ten entries
     * and differ only in that last type, so the two Method fields and hashes must not be
     * exchanged.
     */
    public AnswerPacket update(final EntryPacket entryPacket, final Transaction transaction, final long n, final long n2, final IJSpaceProxyListener jSpaceProxyListener, final int n3, final SpaceContext spaceContext, final boolean b, final long n4, final boolean b2) throws UnknownTypeException, RemoteException, UnusableEntryException, TransactionException {
        try {
            return (AnswerPacket)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_update_83, new Object[] { entryPacket, transaction, new Long(n), new Long(n2), jSpaceProxyListener, new Integer(n3), spaceContext, new Boolean(b), new Long(n4), new Boolean(b2) }, -2139332862486658786L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (UnknownTypeException ex3) {
            throw ex3;
        }
        catch (UnusableEntryException ex4) {
            throw ex4;
        }
        catch (TransactionException ex5) {
            throw ex5;
        }
        catch (Exception ex6) {
            throw new UnexpectedException("undeclared checked exception", ex6);
        }
    }
    
    /**
     * Object-based update from IRemotePOJOSpace, sending the object, transaction, two longs, an
     * int and the SpaceContext. Unlike the packet forms it may throw InterruptedException, which
     * is passed on unchanged, and it returns the reply uncast.
     */
    public Object update(final Object o, final Transaction transaction, final long n, final long n2, final int n3, final SpaceContext spaceContext) throws InterruptedException, RemoteException, UnusableEntryException, TransactionException {
        try {
            return this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_update_84, new Object[] { o, transaction, new Long(n), new Long(n2), new Integer(n3), spaceContext }, 434154550934146442L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (InterruptedException ex3) {
            throw ex3;
        }
        catch (UnusableEntryException ex4) {
            throw ex4;
        }
        catch (TransactionException ex5) {
            throw ex5;
        }
        catch (Exception ex6) {
            throw new UnexpectedException("undeclared checked exception", ex6);
        }
    }
    
    /**
     * The long-keyed prepareAndCommit bound to the TransactionParticipant declaration. The
     * transaction id is boxed, and the int result that the Jini participant protocol uses as its
     * vote comes back as an Integer that the cast unboxes.
     */
    public int prepareAndCommit(final TransactionManager transactionManager, final long n) throws RemoteException, UnknownTransactionException {
        try {
            return (int)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_prepareAndCommit_57, new Object[] { transactionManager, new Long(n) }, -5362015305467031464L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (UnknownTransactionException ex3) {
            // Kept apart from RemoteException so the caller can tell a transaction the server does
            // not know from a failed call.
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Packet read on IRemoteJSpace with eleven parameters, seven of them primitives that are
     * boxed. The booleans b and b2 sit next to each other and share a type, so the array order
     * must match the declaration or the two flags swap meaning without any error. The reply is
     * cast to AnswerPacket.
     */
    public AnswerPacket read(final EntryPacket entryPacket, final Transaction transaction, final long n, final boolean b, final boolean b2, final IJSpaceProxyListener jSpaceProxyListener, final int n2, final SpaceContext spaceContext, final boolean b3, final long n3, final int n4) throws UnknownTypeException, RemoteException, UnusableEntryException, TransactionException {
        try {
            return (AnswerPacket)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_read_59, new Object[] { entryPacket, transaction, new Long(n), new Boolean(b), new Boolean(b2), jSpaceProxyListener, new Integer(n2), spaceContext, new Boolean(b3), new Long(n3), new Integer(n4) }, 7989633035055884523L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (UnknownTypeException ex3) {
            throw ex3;
        }
        catch (UnusableEntryException ex4) {
            throw ex4;
        }
        catch (TransactionException ex5) {
            throw ex5;
        }
        catch (Exception ex6) {
            throw new UnexpectedException("undeclared checked exception", ex6);
        }
    }
    
    /**
     * Packet readMultiple on IRemoteJSpace. The template, transaction, a boolean, an int, the
     * SpaceContext, a boolean, a long and an int are sent in that order. The reply is cast to
     * EntryPacket[]; a null reply passes the cast as null.
     */
    public EntryPacket[] readMultiple(final EntryPacket entryPacket, final Transaction transaction, final boolean b, final int n, final SpaceContext spaceContext, final boolean b2, final long n2, final int n3) throws UnknownTypeException, RemoteException, UnusableEntryException, TransactionException {
        try {
            return (EntryPacket[])this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_readMultiple_62, new Object[] { entryPacket, transaction, new Boolean(b), new Integer(n), spaceContext, new Boolean(b2), new Long(n2), new Integer(n3) }, -5271966797535081665L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (UnknownTypeException ex3) {
            throw ex3;
        }
        catch (UnusableEntryException ex4) {
            throw ex4;
        }
        catch (TransactionException ex5) {
            throw ex5;
        }
        catch (Exception ex6) {
            throw new UnexpectedException("undeclared checked exception", ex6);
        }
    }
    
    /**
     * POJO readMultiple from IRemotePOJOSpace. After the transaction its order is int, boolean,
     * int, which differs from the packet form, and the argument array follows this order exactly.
     * UnknownTypeException is not declared here, so this form has no clause for it.
     */
    public Object[] readMultiple(final Object o, final Transaction transaction, final int n, final boolean b, final int n2, final SpaceContext spaceContext) throws RemoteException, UnusableEntryException, TransactionException {
        try {
            return (Object[])this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_readMultiple_63, new Object[] { o, transaction, new Integer(n), new Boolean(b), new Integer(n2), spaceContext }, 3029236975099035182L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (UnusableEntryException ex3) {
            throw ex3;
        }
        catch (TransactionException ex4) {
            throw ex4;
        }
        catch (Exception ex5) {
            throw new UnexpectedException("undeclared checked exception", ex5);
        }
    }
    
    /**
     * Registers the listener through addSpaceModeListener on IInternalRemoteJSpaceAdmin and
     * returns the reply cast to SpaceMode. The listener travels as an ordinary argument of the
     * call.
     */
    public SpaceMode addSpaceModeListener(final ISpaceModeListener spaceModeListener) throws RemoteException {
        try {
            return (SpaceMode)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_addSpaceModeListener_2, new Object[] { spaceModeListener }, -3523414362175895403L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Sends two strings in declaration order to checkIfPendingAnswer on IRemoteJSpace. The Boolean
     * reply is unboxed into the primitive result.
     */
    public boolean checkIfPendingAnswer(final String s, final String s2) throws RemoteException {
        try {
            return (boolean)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_checkIfPendingAnswer_11, new Object[] { s, s2 }, 3867695416311167797L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * A no-argument query on IRemoteJSpaceAdmin; the reply is cast to String.
     */
    public String getName() throws RemoteException {
        try {
            return (String)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getName_31, null, 6317137956467216454L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Sends the JSpaceAttributes to setConfig on IRemoteJSpaceAdmin. The matching getConfig
     * returns SpaceConfig, a different type, so reading back a configuration does not give the
     * same object type that was set.
     */
    public void setConfig(final JSpaceAttributes jSpaceAttributes) throws RemoteException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_setConfig_74, new Object[] { jSpaceAttributes }, 3460009628513065385L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * A no-argument call; null replaces the argument array and the reply is cast to SpaceConfig.
     */
    public SpaceConfig getConfig() throws RemoteException {
        try {
            return (SpaceConfig)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getConfig_27, null, -25906311340981222L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Void POJO write from IRemotePOJOSpace, sending the object, transaction, a long, an int and
     * the SpaceContext. It goes through the same blocking invoke as the other methods, and the
     * value returned is discarded.
     */
    public void oneWayWrite(final Object o, final Transaction transaction, final long n, final int n2, final SpaceContext spaceContext) throws RemoteException, TransactionException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_oneWayWrite_52, new Object[] { o, transaction, new Long(n), new Integer(n2), spaceContext }, -5810555328086720063L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (TransactionException ex3) {
            // TransactionException is the only extra checked exception this write declares, so it
            // is passed on unchanged.
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Sends the rate as a Long object. The lookup therefore uses java.lang.Long rather than
     * Long.TYPE, and a null value can be passed.
     */
    public void setStatisticsSamplingRate(final Long n) throws StatisticsNotAvailable, RemoteException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_setStatisticsSamplingRate_76, new Object[] { n }, -4400304079477668523L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Returns the rate cast to Long. Unlike the int and boolean getters, the result is not
     * unboxed, so a null reply stays null instead of failing.
     */
    public Long getStatisticsSamplingRate() throws StatisticsNotAvailable, RemoteException {
        try {
            return (Long)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getStatisticsSamplingRate_41, null, -2805888911885559934L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * A no-argument call to StatisticsAdmin; the reply is cast to String[].
     */
    public String[] getStatisticsStringArray() throws StatisticsNotAvailable, RemoteException {
        try {
            return (String[])this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getStatisticsStringArray_42, null, -1686075952657353247L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Object-keyed lease renewal bound to $method_renewLocalXtn_70. The long-keyed overload
     * further down uses _69, and both take a trailing long. LeaseDeniedException and
     * UnknownLeaseException each pass through their own clause.
     */
    public void renewLocalXtn(final TransactionManager transactionManager, final Object o, final long n) throws RemoteException, LeaseDeniedException, UnknownLeaseException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_renewLocalXtn_70, new Object[] { transactionManager, o, new Long(n) }, 6154909947092787153L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (LeaseDeniedException ex3) {
            throw ex3;
        }
        catch (UnknownLeaseException ex4) {
            throw ex4;
        }
        catch (Exception ex5) {
            throw new UnexpectedException("undeclared checked exception", ex5);
        }
    }
    
    /**
     * The no-argument getAdmin, bound to net.jini.admin.Administrable. Its reply is returned
     * uncast as Object. The SpaceContext overload near the end of the class is a different remote
     * method on IRemoteJSpace that returns nothing.
     */
    public Object getAdmin() throws RemoteException {
        try {
            return this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getAdmin_22, null, -3932229466367774995L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Array form of the packet write. The EntryPacket array travels as one element and the result
     * is cast to Object[]. It is resolved with the "[Lcom.torvelio.core.EntryPacket;" class,
     * keeping it apart from the single-packet write.
     */
    public Object[] write(final EntryPacket[] array, final Transaction transaction, final long n, final SpaceContext spaceContext, final long n2) throws UnknownTypeException, RemoteException, UnusableEntryException, TransactionException {
        // After the array, the transaction, long, SpaceContext and second long follow in the same
        // order as in the single-packet write, so the two overloads share a layout apart from the
        // first parameter type.
        try {
            return (Object[])this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_write_90, new Object[] { array, transaction, new Long(n), spaceContext, new Long(n2) }, -3080635333197505829L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (UnknownTypeException ex3) {
            throw ex3;
        }
        catch (UnusableEntryException ex4) {
            throw ex4;
        }
        catch (TransactionException ex5) {
            throw ex5;
        }
        catch (Exception ex6) {
            throw new UnexpectedException("undeclared checked exception", ex6);
        }
    }
    
    /**
     * Sends the SpaceContext to clean on IRemoteJSpace. Nothing is returned.
     */
    @Override
    public void clean(final SpaceContext spaceContext) throws RemoteException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_clean_12, new Object[] { spaceContext }, 4717081223550610600L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Long-keyed commit from TransactionParticipant through $method_commit_15. The Object-keyed
     * commit near the end of the class uses _16 from IRemoteJSpace.
     */
    public void commit(final TransactionManager transactionManager, final long n) throws RemoteException, UnknownTransactionException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_commit_15, new Object[] { transactionManager, new Long(n) }, -4824188504637219834L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (UnknownTransactionException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Packet count on IRemoteJSpace. The template, transaction and SpaceContext go first, then the
     * boxed long and int. The Integer reply is unboxed into the returned int.
     */
    public int count(final EntryPacket entryPacket, final Transaction transaction, final SpaceContext spaceContext, final long n, final int n2) throws UnknownTypeException, RemoteException, UnusableEntryException, TransactionException {
        try {
            return (int)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_count_17, new Object[] { entryPacket, transaction, spaceContext, new Long(n), new Integer(n2) }, 4913611674975023776L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (UnknownTypeException ex3) {
            throw ex3;
        }
        catch (UnusableEntryException ex4) {
            throw ex4;
        }
        catch (TransactionException ex5) {
            throw ex5;
        }
        catch (Exception ex6) {
            throw new UnexpectedException("undeclared checked exception", ex6);
        }
    }
    
    /**
     * POJO count from IRemotePOJOSpace. Here the int comes before the SpaceContext, which is the
     * reverse of the packet form, and both the argument array and the lookup keep this order. The
     * Integer reply is unboxed.
     */
    public int count(final Object o, final Transaction transaction, final int n, final SpaceContext spaceContext) throws RemoteException, UnusableEntryException, TransactionException {
        try {
            return (int)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_count_18, new Object[] { o, transaction, new Integer(n), spaceContext }, -8569430819032979386L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (UnusableEntryException ex3) {
            throw ex3;
        }
        catch (TransactionException ex4) {
            throw ex4;
        }
        catch (Exception ex5) {
            throw new UnexpectedException("undeclared checked exception", ex5);
        }
    }
    
    /**
     * Declared on IDynamicRemoteJSpace. Returns the reply cast to DynamicClusterManager; no
     * arguments are sent.
     */
    public DynamicClusterManager getLogicMap() throws RemoteException {
        try {
            return (DynamicClusterManager)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getLogicMap_30, null, -3947467109592753366L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Packet clear on IRemoteJSpace, sending the template, transaction, SpaceContext and a boxed
     * long. It is void, and the three declared checked exceptions each pass through their own
     * clause.
     */
    public void clear(final EntryPacket entryPacket, final Transaction transaction, final SpaceContext spaceContext, final long n) throws UnknownTypeException, RemoteException, UnusableEntryException, TransactionException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_clear_13, new Object[] { entryPacket, transaction, spaceContext, new Long(n) }, 2459722032992124436L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (UnknownTypeException ex3) {
            throw ex3;
        }
        catch (UnusableEntryException ex4) {
            throw ex4;
        }
        catch (TransactionException ex5) {
            throw ex5;
        }
        catch (Exception ex6) {
            throw new UnexpectedException("undeclared checked exception", ex6);
        }
    }
    
    /**
     * No arguments. The Boolean reply is unboxed into the primitive result by the cast.
     */
    public boolean isStatisticsAvailable() throws RemoteException {
        try {
            return (boolean)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_isStatisticsAvailable_47, null, 9117383191206091793L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * POJO clear from IRemotePOJOSpace, sending the object, transaction, a boxed int and the
     * SpaceContext. Compared with the packet clear, UnknownTypeException is absent from its
     * exception list.
     */
    public void clear(final Object o, final Transaction transaction, final int n, final SpaceContext spaceContext) throws RemoteException, UnusableEntryException, TransactionException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_clear_14, new Object[] { o, transaction, new Integer(n), spaceContext }, -406265459691783134L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (UnusableEntryException ex3) {
            throw ex3;
        }
        catch (TransactionException ex4) {
            throw ex4;
        }
        catch (Exception ex5) {
            throw new UnexpectedException("undeclared checked exception", ex5);
        }
    }
    
    /**
     * Same argument shape as the POJO clear (object, transaction, boxed int, SpaceContext) but
     * bound to the separate oneWayClear method on IRemotePOJOSpace. It is still a blocking invoke
     * whose value is discarded.
     */
    @Override
    public void oneWayClear(final Object o, final Transaction transaction, final int n, final SpaceContext spaceContext) throws RemoteException, UnusableEntryException, TransactionException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_oneWayClear_51, new Object[] { o, transaction, new Integer(n), spaceContext }, 8829418317362542879L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (UnusableEntryException ex3) {
            throw ex3;
        }
        catch (TransactionException ex4) {
            throw ex4;
        }
        catch (Exception ex5) {
            throw new UnexpectedException("undeclared checked exception", ex5);
        }
    }
    
    /**
     * The no-argument getRuntimeInfo on IRemoteJSpaceAdmin. The overload that takes a String is
     * bound to $method_getRuntimeInfo_36 instead.
     */
    public SpaceRuntimeInfo getRuntimeInfo() throws RemoteException {
        try {
            return (SpaceRuntimeInfo)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getRuntimeInfo_35, null, 7213848591051100620L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * The parameter is an Integer object, so the lookup uses java.lang.Integer and null can be
     * sent. The reply is cast to StatisticsContext.
     */
    public StatisticsContext getStatistics(final Integer n) throws StatisticsNotAvailable, RemoteException {
        try {
            return (StatisticsContext)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getStatistics_40, new Object[] { n }, -1403565705386581705L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * POJO write from IRemotePOJOSpace returning LeaseContext. The object, transaction, boxed
     * long, boxed int and SpaceContext are sent in that order.
     */
    public LeaseContext write(final Object o, final Transaction transaction, final long n, final int n2, final SpaceContext spaceContext) throws RemoteException, TransactionException {
        try {
            return (LeaseContext)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_write_89, new Object[] { o, transaction, new Long(n), new Integer(n2), spaceContext }, 3628839024352410128L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (TransactionException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Sends two strings, a boxed int and a boxed long to renew on IRemoteJSpace. The long result
     * arrives as a Long and the cast unboxes it. The two lease exceptions pass through unwrapped.
     */
    public long renew(final String s, final String s2, final int n, final long n2) throws RemoteException, LeaseDeniedException, UnknownLeaseException {
        try {
            return (long)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_renew_65, new Object[] { s, s2, new Integer(n), new Long(n2) }, -6289869452767302239L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (LeaseDeniedException ex3) {
            throw ex3;
        }
        catch (UnknownLeaseException ex4) {
            throw ex4;
        }
        catch (Exception ex5) {
            throw new UnexpectedException("undeclared checked exception", ex5);
        }
    }
    
    /**
     * Batch renewal that sends four arrays as four separate arguments. This method does not
     * compare their lengths; they go exactly as given. The reply is cast to Object[], and only
     * runtime exceptions and RemoteException leave this method directly.
     */
    public Object[] renewAll(final String[] array, final String[] array2, final int[] array3, final long[] array4) throws RemoteException {
        try {
            return (Object[])this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_renewAll_66, new Object[] { array, array2, array3, array4 }, 9050517784069159517L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * POJO writeMultiple from IRemotePOJOSpace. The Object array travels as one element, followed
     * by the transaction, a boxed long, a boxed int and the SpaceContext. The reply is cast to
     * LeaseContext[].
     */
    public LeaseContext[] writeMultiple(final Object[] array, final Transaction transaction, final long n, final int n2, final SpaceContext spaceContext) throws RemoteException, TransactionException {
        try {
            return (LeaseContext[])this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_writeMultiple_91, new Object[] { array, transaction, new Long(n), new Integer(n2), spaceContext }, 4214372763108711935L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (TransactionException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Long-keyed lease renewal bound to $method_renewLocalXtn_69. The first long is sent before
     * the second, matching the lookup's Long.TYPE, Long.TYPE order.
     */
    @Override
    public void renewLocalXtn(final TransactionManager transactionManager, final long n, final long n2) throws RemoteException, LeaseDeniedException, UnknownLeaseException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_renewLocalXtn_69, new Object[] { transactionManager, new Long(n), new Long(n2) }, -9104663439203706404L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (LeaseDeniedException ex3) {
            throw ex3;
        }
        catch (UnknownLeaseException ex4) {
            throw ex4;
        }
        catch (Exception ex5) {
            throw new UnexpectedException("undeclared checked exception", ex5);
        }
    }
    
    /**
     * Packet notify carrying a NotifyInfo. Its seven arguments are the packet, transaction, a
     * long, the SpaceContext, a long, an int and the NotifyInfo, and the reply is cast to
     * EventRegistration. It is bound to $method_notify_48, the only notify lookup that ends in
     * NotifyInfo.
     */
    public EventRegistration notify(final EntryPacket entryPacket, final Transaction transaction, final long n, final SpaceContext spaceContext, final long n2, final int n3, final NotifyInfo notifyInfo) throws UnknownTypeException, RemoteException, UnusableEntryException, TransactionException {
        try {
            return (EventRegistration)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_notify_48, new Object[] { entryPacket, transaction, new Long(n), spaceContext, new Long(n2), new Integer(n3), notifyInfo }, -3542069497175204559L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (UnknownTypeException ex3) {
            throw ex3;
        }
        catch (UnusableEntryException ex4) {
            throw ex4;
        }
        catch (TransactionException ex5) {
            throw ex5;
        }
        catch (Exception ex6) {
            throw new UnexpectedException("undeclared checked exception", ex6);
        }
    }
    
    /**
     * Long-keyed prepare from TransactionParticipant via $method_prepare_55. The boxed id is sent
     * and the Integer reply is unboxed into the returned vote.
     */
    @Override
    public int prepare(final TransactionManager transactionManager, final long n) throws RemoteException, UnknownTransactionException {
        try {
            return (int)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_prepare_55, new Object[] { transactionManager, new Long(n) }, 6712869487572224562L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (UnknownTransactionException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Long-keyed cancelLocalXtn on IRemoteJSpace via $method_cancelLocalXtn_7.
     * UnknownLeaseException is its only extra checked exception.
     */
    @Override
    public void cancelLocalXtn(final TransactionManager transactionManager, final long n) throws RemoteException, UnknownLeaseException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_cancelLocalXtn_7, new Object[] { transactionManager, new Long(n) }, 5031475574322833449L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (UnknownLeaseException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Sends one EntryPacket to snapshot on IRemoteJSpace. It is void; UnusableEntryException is
     * forwarded unchanged.
     */
    public void snapshot(final EntryPacket entryPacket) throws RemoteException, UnusableEntryException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_snapshot_77, new Object[] { entryPacket }, -9216804415011874222L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (UnusableEntryException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Object-keyed cancelLocalXtn via $method_cancelLocalXtn_8, looked up with java.lang.Object as
     * the second parameter type.
     */
    @Override
    public void cancelLocalXtn(final TransactionManager transactionManager, final Object o) throws RemoteException, UnknownLeaseException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_cancelLocalXtn_8, new Object[] { transactionManager, o }, 1696881350354620994L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (UnknownLeaseException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Sends two strings and a boxed int to cancel on IRemoteJSpace. Nothing is returned, and
     * UnknownLeaseException passes through.
     */
    public void cancel(final String s, final String s2, final int n) throws RemoteException, UnknownLeaseException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_cancel_3, new Object[] { s, s2, new Integer(n) }, 6336212578838972238L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (UnknownLeaseException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Sends two String arrays and an int array as three arguments. The reply is an Exception array
     * returned as a value; the only exceptions thrown from here are runtime ones and
     * RemoteException.
     */
    public Exception[] cancelAll(final String[] array, final String[] array2, final int[] array3) throws RemoteException {
        try {
            return (Exception[])this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_cancelAll_4, new Object[] { array, array2, array3 }, -7725896851092843452L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Object-keyed prepare on IRemoteJSpace via $method_prepare_56. The Integer reply is unboxed
     * like the long-keyed form's.
     */
    @Override
    public int prepare(final TransactionManager transactionManager, final Object o) throws RemoteException, UnknownTransactionException {
        try {
            return (int)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_prepare_56, new Object[] { transactionManager, o }, 4644038413720975831L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (UnknownTransactionException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * POJO read from IRemotePOJOSpace with seven arguments: object, transaction, a long, two
     * booleans, an int and the SpaceContext. The two adjacent booleans must keep their order.
     * InterruptedException is forwarded, and the reply is returned uncast.
     */
    public Object read(final Object o, final Transaction transaction, final long n, final boolean b, final boolean b2, final int n2, final SpaceContext spaceContext) throws InterruptedException, RemoteException, UnusableEntryException, TransactionException {
        try {
            return this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_read_60, new Object[] { o, transaction, new Long(n), new Boolean(b), new Boolean(b2), new Integer(n2), spaceContext }, 392205122552163978L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (InterruptedException ex3) {
            throw ex3;
        }
        catch (UnusableEntryException ex4) {
            throw ex4;
        }
        catch (TransactionException ex5) {
            throw ex5;
        }
        catch (Exception ex6) {
            throw new UnexpectedException("undeclared checked exception", ex6);
        }
    }
    
    /**
     * Removes the listener through IInternalRemoteJSpaceAdmin. It is void and has no checked
     * exception beyond RemoteException.
     */
    public void removeSpaceModeListener(final ISpaceModeListener spaceModeListener) throws RemoteException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_removeSpaceModeListener_64, new Object[] { spaceModeListener }, -8177407649743635019L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * RemoteStub stores the reference in the inherited ref field, and each remote method here
     * calls invoke on it. A stub built with a null reference would fail its first call with
     * NullPointerException, which leaves through the RuntimeException clause.
     */
    public DynamicJSpaceImpl_Stub(final RemoteRef remoteRef) {
        super(remoteRef);
    }
    
    /**
     * POJO updateMultiple from IRemotePOJOSpace. The Object array and long array each travel as
     * one element, followed by a boxed int and the SpaceContext. The reply is cast to Object[].
     */
    public Object[] updateMultiple(final Object[] array, final Transaction transaction, final long[] array2, final int n, final SpaceContext spaceContext) throws RemoteException, UnusableEntryException, TransactionException {
        try {
            return (Object[])this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_updateMultiple_86, new Object[] { array, transaction, array2, new Integer(n), spaceContext }, 8259741211579026216L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (UnusableEntryException ex3) {
            throw ex3;
        }
        catch (TransactionException ex4) {
            throw ex4;
        }
        catch (Exception ex5) {
            throw new UnexpectedException("undeclared checked exception", ex5);
        }
    }
    
    /**
     * Sends the transaction to getLockedObjects on IInternalRemoteJSpaceAdmin and returns the raw
     * List reply without checking element types.
     */
    @Override
    public List getLockedObjects(final Transaction transaction) throws RemoteException {
        try {
            return (List)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getLockedObjects_29, new Object[] { transaction }, -2751881994157355488L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Packet notify with a RemoteEventListener and a MarshalledObject, nine arguments in all, four
     * of them boxed primitives. It is bound to $method_notify_49. The MarshalledObject is passed
     * as given, and the reply is cast to EventRegistration.
     */
    @Override
    public EventRegistration notify(final EntryPacket entryPacket, final Transaction transaction, final RemoteEventListener remoteEventListener, final long n, final MarshalledObject marshalledObject, final int n2, final SpaceContext spaceContext, final long n3, final int n4) throws UnknownTypeException, RemoteException, UnusableEntryException, TransactionException {
        try {
            return (EventRegistration)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_notify_49, new Object[] { entryPacket, transaction, remoteEventListener, new Long(n), marshalledObject, new Integer(n2), spaceContext, new Long(n3), new Integer(n4) }, -175496571431665790L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (UnknownTypeException ex3) {
            throw ex3;
        }
        catch (UnusableEntryException ex4) {
            throw ex4;
        }
        catch (TransactionException ex5) {
            throw ex5;
        }
        catch (Exception ex6) {
            throw new UnexpectedException("undeclared checked exception", ex6);
        }
    }
    
    /**
     * POJO notify from IRemotePOJOSpace with seven arguments, ending at the SpaceContext. Apart
     * from RemoteException it declares only TransactionException.
     */
    public EventRegistration notify(final Object o, final Transaction transaction, final RemoteEventListener remoteEventListener, final long n, final MarshalledObject marshalledObject, final int n2, final SpaceContext spaceContext) throws RemoteException, TransactionException {
        try {
            return (EventRegistration)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_notify_50, new Object[] { o, transaction, remoteEventListener, new Long(n), marshalledObject, new Integer(n2), spaceContext }, -4986115547742370876L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (TransactionException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * A no-argument void call to disableStub on IInternalRemoteJSpaceAdmin.
     */
    @Override
    public void disableStub() throws RemoteException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_disableStub_20, null, -6266916117256994541L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Long-keyed abort bound to $method_abort_0 from TransactionParticipant. The boxed long id
     * follows the transaction manager.
     */
    @Override
    public void abort(final TransactionManager transactionManager, final long n) throws RemoteException, UnknownTransactionException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_abort_0, new Object[] { transactionManager, new Long(n) }, 6453339918227979758L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (UnknownTransactionException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Object-keyed prepareAndCommit on IRemoteJSpace via $method_prepareAndCommit_58. The Integer
     * reply is unboxed.
     */
    @Override
    public int prepareAndCommit(final TransactionManager transactionManager, final Object o) throws RemoteException, UnknownTransactionException {
        try {
            return (int)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_prepareAndCommit_58, new Object[] { transactionManager, o }, 3462410242590664774L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (UnknownTransactionException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * A no-argument call on IRemoteJSpace; the reply is cast to IStubHandler.
     */
    @Override
    public IStubHandler getStubHandler() throws RemoteException {
        try {
            return (IStubHandler)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getStubHandler_43, null, 8148225690704509344L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * A no-argument call on IRemoteJSpace; the reply is cast to IReplicator.
     */
    public IReplicator getReplicator() throws RemoteException {
        try {
            return (IReplicator)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getReplicator_34, null, -7574981825896826326L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * A no-argument call on IRemoteJSpaceAdmin; the reply is cast to Object[].
     */
    public Object[] getReplicationStatus() throws RemoteException {
        try {
            return (Object[])this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getReplicationStatus_33, null, -5920593335484823893L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Object-keyed commit bound to $method_commit_16 on IRemoteJSpace. It is void, and
     * UnknownTransactionException passes through.
     */
    public void commit(final TransactionManager transactionManager, final Object o) throws RemoteException, UnknownTransactionException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_commit_16, new Object[] { transactionManager, o }, 9030185354592498368L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (UnknownTransactionException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * The no-argument getStatistics on StatisticsAdmin returns a raw Map. The Integer overload
     * above returns StatisticsContext and uses $method_getStatistics_40.
     */
    public Map getStatistics() throws StatisticsNotAvailable, RemoteException {
        try {
            return (Map)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getStatistics_39, null, -6411298397316171554L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Fetches the cluster configuration bytes from IInternalRemoteJSpaceAdmin; the reply is cast
     * to byte[].
     */
    public byte[] getClusterConfigFile() throws RemoteException {
        try {
            return (byte[])this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getClusterConfigFile_25, null, -4807241826747764865L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * POJO oneWayWriteMultiple. The object array, transaction, boxed long, boxed int and
     * SpaceContext are sent, and the value returned by invoke is discarded.
     */
    public void oneWayWriteMultiple(final Object[] array, final Transaction transaction, final long n, final int n2, final SpaceContext spaceContext) throws RemoteException, TransactionException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_oneWayWriteMultiple_53, new Object[] { array, transaction, new Long(n), new Integer(n2), spaceContext }, 2023192438476661000L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (TransactionException ex3) {
            throw ex3;
        }
        catch (Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * A no-argument void call to start on IRemoteJSpaceAdmin, with null as the argument array.
     */
    public void start() throws SpaceAlreadyStartedException, RemoteException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_start_80, null, -8025343665958530775L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * A no-argument void call to stop on IRemoteJSpaceAdmin, the counterpart of start.
     */
    public void stop() throws SpaceAlreadyStoppedException, RemoteException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_stop_81, null, -2856118408655404442L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Sends a string and a boxed boolean to changeReplicationState on IRemoteJSpaceAdmin. Nothing
     * is returned.
     */
    public void changeReplicationState(final String s, final boolean b) throws RemoteException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_changeReplicationState_10, new Object[] { s, new Boolean(b) }, 7918598693926693640L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Despite sharing the name with the no-argument getAdmin, this is bound to IRemoteJSpace's
     * getAdmin(SpaceContext), which returns nothing, so the reply is discarded.
     */
    @Override
    public void getAdmin(final SpaceContext spaceContext) throws RemoteException {
        try {
            this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getAdmin_23, new Object[] { spaceContext }, 40824043799035262L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * The EntryPacket form of spaceCopy, resolved on IInternalRemoteJSpaceAdmin. It sends a
     * string, the packet, a boxed boolean and a boxed int, and casts the reply to SpaceCopyStatus.
     */
    public SpaceCopyStatus spaceCopy(final String s, final EntryPacket entryPacket, final boolean b, final int n) throws RemoteException {
        try {
            return (SpaceCopyStatus)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_spaceCopy_78, new Object[] { s, entryPacket, new Boolean(b), new Integer(n) }, 5640254917181688412L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * The Entry form of spaceCopy, resolved on IRemoteJSpaceAdmin rather than the internal admin
     * interface. Apart from the second parameter type, its argument layout matches the packet
     * form.
     */
    public SpaceCopyStatus spaceCopy(final String s, final Entry entry, final boolean b, final int n) throws RemoteException {
        try {
            return (SpaceCopyStatus)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_spaceCopy_79, new Object[] { s, entry, new Boolean(b), new Integer(n) }, -1030798331798406995L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Sends the transaction manager and a long array to the long[] overload of cancelAllLocalXtn.
     * The reply is an Exception array returned as a value.
     */
    @Override
    public Exception[] cancelAllLocalXtn(final TransactionManager transactionManager, final long[] array) throws RemoteException {
        try {
            return (Exception[])this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_cancelAllLocalXtn_5, new Object[] { transactionManager, array }, -8219360946638435527L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * The Object[] overload of cancelAllLocalXtn. It is chosen by the array$Ljava$lang$Object
     * parameter type in its lookup.
     */
    @Override
    public Exception[] cancelAllLocalXtn(final TransactionManager transactionManager, final Object[] array) throws RemoteException {
        try {
            return (Exception[])this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_cancelAllLocalXtn_6, new Object[] { transactionManager, array }, 4796709516929138873L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Sends the transaction manager and two long arrays, each as one argument. The reply is cast
     * to Object[].
     */
    public Object[] renewAllLocalXtn(final TransactionManager transactionManager, final long[] array, final long[] array2) throws RemoteException {
        try {
            return (Object[])this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_renewAllLocalXtn_67, new Object[] { transactionManager, array, array2 }, 3549930785170612819L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Object-keyed batch renewal. The first array is Object[] and the second long[], matching the
     * lookup of $method_renewAllLocalXtn_68.
     */
    public Object[] renewAllLocalXtn(final TransactionManager transactionManager, final Object[] array, final long[] array2) throws RemoteException {
        try {
            return (Object[])this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_renewAllLocalXtn_68, new Object[] { transactionManager, array, array2 }, -7619376766973086316L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Sends the SpaceContext to setSecurityContext on IRemoteJSpace and casts the reply to
     * SecurityContext.
     */
    public SecurityContext setSecurityContext(final SpaceContext spaceContext) throws RemoteException {
        try {
            return (SecurityContext)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_setSecurityContext_75, new Object[] { spaceContext }, -5801522178238880831L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Sends one string to getLightSocketAddress on IRemoteJSpace. The reply is cast to
     * InetSocketAddress, which is Serializable and so can come back by value.
     */
    public InetSocketAddress getLightSocketAddress(final String s) throws RemoteException {
        try {
            return (InetSocketAddress)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getLightSocketAddress_28, new Object[] { s }, -252928774315583179L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * The String overload of getRuntimeInfo, bound to $method_getRuntimeInfo_36. The reply is cast
     * to SpaceRuntimeInfo.
     */
    public SpaceRuntimeInfo getRuntimeInfo(final String s) throws RemoteException {
        try {
            return (SpaceRuntimeInfo)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getRuntimeInfo_36, new Object[] { s }, -1843537447114894315L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * A no-argument call on IRemoteJSpace; the reply is cast to String.
     */
    @Override
    public String getUniqueID() throws RemoteException {
        try {
            return (String)this.ref.invoke(this, DynamicJSpaceImpl_Stub.$method_getUniqueID_46, null, -7552477259949750270L);
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        catch (RemoteException ex2) {
            throw ex2;
        }
        catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    // Resolves the remote interface methods this stub invokes, caching each looked-up class in its field.
    static {
        // Every lookup sits inside one try, so the first missing signature skips the lookups after
        // it and fails class initialization as a whole, rather than leaving some Method fields
        // null.
        try {
            // Each lookup uses the cached class$ field if it is set, or else loads the class
            // through classForName and stores it, then calls getMethod on the declaring interface
            // with the exact parameter types. Here abort is resolved on TransactionParticipant
            // with a primitive long id.
            DynamicJSpaceImpl_Stub.$method_abort_0 = ((DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionParticipant != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionParticipant : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionParticipant = classForName("net.jini.core.transaction.server.TransactionParticipant"))).getMethod("abort", ((DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager = classForName("net.jini.core.transaction.server.TransactionManager"))), Long.TYPE);
            // java.lang.Object as the second parameter type is what separates this IRemoteJSpace
            // abort from the TransactionParticipant form above.
            DynamicJSpaceImpl_Stub.$method_abort_1 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("abort", ((DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager = classForName("net.jini.core.transaction.server.TransactionManager"))), (DynamicJSpaceImpl_Stub.class$java$lang$Object != null) ? DynamicJSpaceImpl_Stub.class$java$lang$Object : (DynamicJSpaceImpl_Stub.class$java$lang$Object = classForName("java.lang.Object")));
            // Resolved on IInternalRemoteJSpaceAdmin, with the listener interface as the only
            // parameter.
            DynamicJSpaceImpl_Stub.$method_addSpaceModeListener_2 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("addSpaceModeListener", (DynamicJSpaceImpl_Stub.class$com$mileren$cluster$activeelection$ISpaceModeListener != null) ? DynamicJSpaceImpl_Stub.class$com$mileren$cluster$activeelection$ISpaceModeListener : (DynamicJSpaceImpl_Stub.class$com$mileren$cluster$activeelection$ISpaceModeListener = classForName("com.mileren.cluster.activeelection.ISpaceModeListener")));
            // The String class is loaded on its first use and its cached field is reused for the
            // second parameter; the third is the primitive int.
            DynamicJSpaceImpl_Stub.$method_cancel_3 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("cancel", (DynamicJSpaceImpl_Stub.class$java$lang$String != null) ? DynamicJSpaceImpl_Stub.class$java$lang$String : (DynamicJSpaceImpl_Stub.class$java$lang$String = classForName("java.lang.String")), (DynamicJSpaceImpl_Stub.class$java$lang$String != null) ? DynamicJSpaceImpl_Stub.class$java$lang$String : (DynamicJSpaceImpl_Stub.class$java$lang$String = classForName("java.lang.String")), Integer.TYPE);
            // Array parameters come from the array$ caches: two String arrays and then an int
            // array, in the order the stub sends them.
            DynamicJSpaceImpl_Stub.$method_cancelAll_4 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("cancelAll", ((DynamicJSpaceImpl_Stub.array$Ljava$lang$String != null) ? DynamicJSpaceImpl_Stub.array$Ljava$lang$String : (DynamicJSpaceImpl_Stub.array$Ljava$lang$String = classForName("[Ljava.lang.String;"))), ((DynamicJSpaceImpl_Stub.array$Ljava$lang$String != null) ? DynamicJSpaceImpl_Stub.array$Ljava$lang$String : (DynamicJSpaceImpl_Stub.array$Ljava$lang$String = classForName("[Ljava.lang.String;"))), ((DynamicJSpaceImpl_Stub.array$I != null) ? DynamicJSpaceImpl_Stub.array$I : (DynamicJSpaceImpl_Stub.array$I = classForName("[I"))));
            // A long array as the second parameter selects the first cancelAllLocalXtn overload.
            DynamicJSpaceImpl_Stub.$method_cancelAllLocalXtn_5 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("cancelAllLocalXtn", ((DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager = classForName("net.jini.core.transaction.server.TransactionManager"))), (DynamicJSpaceImpl_Stub.array$J != null) ? DynamicJSpaceImpl_Stub.array$J : (DynamicJSpaceImpl_Stub.array$J = classForName("[J")));
            // An Object array as the second parameter selects the other overload; both share the
            // TransactionManager first parameter.
            DynamicJSpaceImpl_Stub.$method_cancelAllLocalXtn_6 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("cancelAllLocalXtn", ((DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager = classForName("net.jini.core.transaction.server.TransactionManager"))), (DynamicJSpaceImpl_Stub.array$Ljava$lang$Object != null) ? DynamicJSpaceImpl_Stub.array$Ljava$lang$Object : (DynamicJSpaceImpl_Stub.array$Ljava$lang$Object = classForName("[Ljava.lang.Object;")));
            // The long-keyed cancelLocalXtn, matched by Long.TYPE.
            DynamicJSpaceImpl_Stub.$method_cancelLocalXtn_7 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("cancelLocalXtn", ((DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager = classForName("net.jini.core.transaction.server.TransactionManager"))), Long.TYPE);
            // The Object-keyed cancelLocalXtn, matched by java.lang.Object.
            DynamicJSpaceImpl_Stub.$method_cancelLocalXtn_8 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("cancelLocalXtn", ((DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager = classForName("net.jini.core.transaction.server.TransactionManager"))), (DynamicJSpaceImpl_Stub.class$java$lang$Object != null) ? DynamicJSpaceImpl_Stub.class$java$lang$Object : (DynamicJSpaceImpl_Stub.class$java$lang$Object = classForName("java.lang.Object")));
            // The only lookup that mixes java.lang.Integer with Integer.TYPE. The third parameter
            // is the wrapper class and the fourth the primitive, matching the stub's Integer and
            // int arguments.
            DynamicJSpaceImpl_Stub.$method_changeMapping_9 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$cluster$dynamic$kernel$IDynamicRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$cluster$dynamic$kernel$IDynamicRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$cluster$dynamic$kernel$IDynamicRemoteJSpace = classForName("com.torvelio.core.cluster.dynamic.kernel.IDynamicRemoteJSpace"))).getMethod("changeMapping", (DynamicJSpaceImpl_Stub.class$java$lang$String != null) ? DynamicJSpaceImpl_Stub.class$java$lang$String : (DynamicJSpaceImpl_Stub.class$java$lang$String = classForName("java.lang.String")), (DynamicJSpaceImpl_Stub.class$java$lang$String != null) ? DynamicJSpaceImpl_Stub.class$java$lang$String : (DynamicJSpaceImpl_Stub.class$java$lang$String = classForName("java.lang.String")), (DynamicJSpaceImpl_Stub.class$java$lang$Integer != null) ? DynamicJSpaceImpl_Stub.class$java$lang$Integer : (DynamicJSpaceImpl_Stub.class$java$lang$Integer = classForName("java.lang.Integer")), Integer.TYPE);
            // Resolved on IRemoteJSpaceAdmin with a String and a primitive boolean.
            DynamicJSpaceImpl_Stub.$method_changeReplicationState_10 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("changeReplicationState", (DynamicJSpaceImpl_Stub.class$java$lang$String != null) ? DynamicJSpaceImpl_Stub.class$java$lang$String : (DynamicJSpaceImpl_Stub.class$java$lang$String = classForName("java.lang.String")), Boolean.TYPE);
            DynamicJSpaceImpl_Stub.$method_checkIfPendingAnswer_11 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("checkIfPendingAnswer", (DynamicJSpaceImpl_Stub.class$java$lang$String != null) ? DynamicJSpaceImpl_Stub.class$java$lang$String : (DynamicJSpaceImpl_Stub.class$java$lang$String = classForName("java.lang.String")), (DynamicJSpaceImpl_Stub.class$java$lang$String != null) ? DynamicJSpaceImpl_Stub.class$java$lang$String : (DynamicJSpaceImpl_Stub.class$java$lang$String = classForName("java.lang.String")));
            // The SpaceContext class is loaded on its first use here and reused by the later
            // lookups.
            DynamicJSpaceImpl_Stub.$method_clean_12 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("clean", (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext = classForName("com.torvelio.core.SpaceContext")));
            // The packet clear, with EntryPacket, Transaction, SpaceContext and long in that
            // order.
            DynamicJSpaceImpl_Stub.$method_clear_13 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("clear", (DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket = classForName("com.torvelio.core.EntryPacket")), (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction = classForName("net.jini.core.transaction.Transaction")), (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext = classForName("com.torvelio.core.SpaceContext")), Long.TYPE);
            // The POJO clear on IRemotePOJOSpace, whose int comes before the SpaceContext.
            DynamicJSpaceImpl_Stub.$method_clear_14 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace = classForName("com.torvelio.core.IRemotePOJOSpace"))).getMethod("clear", (DynamicJSpaceImpl_Stub.class$java$lang$Object != null) ? DynamicJSpaceImpl_Stub.class$java$lang$Object : (DynamicJSpaceImpl_Stub.class$java$lang$Object = classForName("java.lang.Object")), (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction = classForName("net.jini.core.transaction.Transaction")), Integer.TYPE, (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext = classForName("com.torvelio.core.SpaceContext")));
            // The long-keyed commit from TransactionParticipant.
            DynamicJSpaceImpl_Stub.$method_commit_15 = ((DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionParticipant != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionParticipant : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionParticipant = classForName("net.jini.core.transaction.server.TransactionParticipant"))).getMethod("commit", ((DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager = classForName("net.jini.core.transaction.server.TransactionManager"))), Long.TYPE);
            // The Object-keyed commit from IRemoteJSpace.
            DynamicJSpaceImpl_Stub.$method_commit_16 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("commit", ((DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager = classForName("net.jini.core.transaction.server.TransactionManager"))), (DynamicJSpaceImpl_Stub.class$java$lang$Object != null) ? DynamicJSpaceImpl_Stub.class$java$lang$Object : (DynamicJSpaceImpl_Stub.class$java$lang$Object = classForName("java.lang.Object")));
            // The packet count ends in long then int, after the SpaceContext.
            DynamicJSpaceImpl_Stub.$method_count_17 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("count", (DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket = classForName("com.torvelio.core.EntryPacket")), (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction = classForName("net.jini.core.transaction.Transaction")), (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext = classForName("com.torvelio.core.SpaceContext")), Long.TYPE, Integer.TYPE);
            // The POJO count puts its int before the SpaceContext.
            DynamicJSpaceImpl_Stub.$method_count_18 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace = classForName("com.torvelio.core.IRemotePOJOSpace"))).getMethod("count", (DynamicJSpaceImpl_Stub.class$java$lang$Object != null) ? DynamicJSpaceImpl_Stub.class$java$lang$Object : (DynamicJSpaceImpl_Stub.class$java$lang$Object = classForName("java.lang.Object")), (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction = classForName("net.jini.core.transaction.Transaction")), Integer.TYPE, (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext = classForName("com.torvelio.core.SpaceContext")));
            DynamicJSpaceImpl_Stub.$method_disableLogFile_19 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("disableLogFile", Boolean.TYPE);
            // A no-argument lookup passes an empty Class array, which getMethod reads as the whole
            // parameter list.
            DynamicJSpaceImpl_Stub.$method_disableStub_20 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("disableStub", (Class[])new Class[0]);
            DynamicJSpaceImpl_Stub.$method_dropClass_21 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("dropClass", (DynamicJSpaceImpl_Stub.class$java$lang$String != null) ? DynamicJSpaceImpl_Stub.class$java$lang$String : (DynamicJSpaceImpl_Stub.class$java$lang$String = classForName("java.lang.String")));
            // The no-argument getAdmin is resolved on net.jini.admin.Administrable, not on any of
            // the space interfaces.
            DynamicJSpaceImpl_Stub.$method_getAdmin_22 = ((DynamicJSpaceImpl_Stub.class$net$jini$admin$Administrable != null) ? DynamicJSpaceImpl_Stub.class$net$jini$admin$Administrable : (DynamicJSpaceImpl_Stub.class$net$jini$admin$Administrable = classForName("net.jini.admin.Administrable"))).getMethod("getAdmin", (Class[])new Class[0]);
            // The SpaceContext getAdmin is resolved separately on IRemoteJSpace.
            DynamicJSpaceImpl_Stub.$method_getAdmin_23 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("getAdmin", (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext = classForName("com.torvelio.core.SpaceContext")));
            DynamicJSpaceImpl_Stub.$method_getClassTypeInfo_24 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getClassTypeInfo", (DynamicJSpaceImpl_Stub.class$java$lang$String != null) ? DynamicJSpaceImpl_Stub.class$java$lang$String : (DynamicJSpaceImpl_Stub.class$java$lang$String = classForName("java.lang.String")));
            DynamicJSpaceImpl_Stub.$method_getClusterConfigFile_25 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("getClusterConfigFile", (Class[])new Class[0]);
            DynamicJSpaceImpl_Stub.$method_getClusterPolicy_26 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getClusterPolicy", (Class[])new Class[0]);
            DynamicJSpaceImpl_Stub.$method_getConfig_27 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getConfig", (Class[])new Class[0]);
            DynamicJSpaceImpl_Stub.$method_getLightSocketAddress_28 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("getLightSocketAddress", (DynamicJSpaceImpl_Stub.class$java$lang$String != null) ? DynamicJSpaceImpl_Stub.class$java$lang$String : (DynamicJSpaceImpl_Stub.class$java$lang$String = classForName("java.lang.String")));
            // getLockedObjects takes only a Transaction and is resolved on
            // IInternalRemoteJSpaceAdmin.
            DynamicJSpaceImpl_Stub.$method_getLockedObjects_29 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("getLockedObjects", (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction = classForName("net.jini.core.transaction.Transaction")));
            // getLogicMap is resolved on IDynamicRemoteJSpace with no parameters.
            DynamicJSpaceImpl_Stub.$method_getLogicMap_30 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$cluster$dynamic$kernel$IDynamicRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$cluster$dynamic$kernel$IDynamicRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$cluster$dynamic$kernel$IDynamicRemoteJSpace = classForName("com.torvelio.core.cluster.dynamic.kernel.IDynamicRemoteJSpace"))).getMethod("getLogicMap", (Class[])new Class[0]);
            DynamicJSpaceImpl_Stub.$method_getName_31 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getName", (Class[])new Class[0]);
            DynamicJSpaceImpl_Stub.$method_getQueryProcessor_32 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("getQueryProcessor", (Class[])new Class[0]);
            DynamicJSpaceImpl_Stub.$method_getReplicationStatus_33 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getReplicationStatus", (Class[])new Class[0]);
            DynamicJSpaceImpl_Stub.$method_getReplicator_34 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("getReplicator", (Class[])new Class[0]);
            // The no-argument getRuntimeInfo.
            DynamicJSpaceImpl_Stub.$method_getRuntimeInfo_35 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getRuntimeInfo", (Class[])new Class[0]);
            // The String getRuntimeInfo; the two differ only in this parameter.
            DynamicJSpaceImpl_Stub.$method_getRuntimeInfo_36 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getRuntimeInfo", (DynamicJSpaceImpl_Stub.class$java$lang$String != null) ? DynamicJSpaceImpl_Stub.class$java$lang$String : (DynamicJSpaceImpl_Stub.class$java$lang$String = classForName("java.lang.String")));
            DynamicJSpaceImpl_Stub.$method_getSpacePump_37 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("getSpacePump", (Class[])new Class[0]);
            DynamicJSpaceImpl_Stub.$method_getState_38 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getState", (Class[])new Class[0]);
            // The no-argument getStatistics on StatisticsAdmin.
            DynamicJSpaceImpl_Stub.$method_getStatistics_39 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin = classForName("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("getStatistics", (Class[])new Class[0]);
            // The Integer getStatistics, matched by the java.lang.Integer wrapper class rather
            // than a primitive.
            DynamicJSpaceImpl_Stub.$method_getStatistics_40 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin = classForName("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("getStatistics", (DynamicJSpaceImpl_Stub.class$java$lang$Integer != null) ? DynamicJSpaceImpl_Stub.class$java$lang$Integer : (DynamicJSpaceImpl_Stub.class$java$lang$Integer = classForName("java.lang.Integer")));
            DynamicJSpaceImpl_Stub.$method_getStatisticsSamplingRate_41 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin = classForName("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("getStatisticsSamplingRate", (Class[])new Class[0]);
            DynamicJSpaceImpl_Stub.$method_getStatisticsStringArray_42 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin = classForName("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("getStatisticsStringArray", (Class[])new Class[0]);
            DynamicJSpaceImpl_Stub.$method_getStubHandler_43 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("getStubHandler", (Class[])new Class[0]);
            DynamicJSpaceImpl_Stub.$method_getTemplatesInfo_44 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("getTemplatesInfo", (DynamicJSpaceImpl_Stub.class$java$lang$String != null) ? DynamicJSpaceImpl_Stub.class$java$lang$String : (DynamicJSpaceImpl_Stub.class$java$lang$String = classForName("java.lang.String")));
            // Two Integer.TYPE parameters, so the lookup cannot tell which int is which; argument
            // order is fixed only by the stub method.
            DynamicJSpaceImpl_Stub.$method_getTransactionsInfo_45 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("getTransactionsInfo", Integer.TYPE, Integer.TYPE);
            DynamicJSpaceImpl_Stub.$method_getUniqueID_46 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("getUniqueID", (Class[])new Class[0]);
            DynamicJSpaceImpl_Stub.$method_isStatisticsAvailable_47 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin = classForName("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("isStatisticsAvailable", (Class[])new Class[0]);
            // The notify that ends in NotifyInfo, with long, SpaceContext, long and int before it.
            DynamicJSpaceImpl_Stub.$method_notify_48 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("notify", (DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket = classForName("com.torvelio.core.EntryPacket")), (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction = classForName("net.jini.core.transaction.Transaction")), Long.TYPE, (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext = classForName("com.torvelio.core.SpaceContext")), Long.TYPE, Integer.TYPE, (DynamicJSpaceImpl_Stub.class$com$mileren$events$NotifyInfo != null) ? DynamicJSpaceImpl_Stub.class$com$mileren$events$NotifyInfo : (DynamicJSpaceImpl_Stub.class$com$mileren$events$NotifyInfo = classForName("com.mileren.events.NotifyInfo")));
            // The packet notify with RemoteEventListener and MarshalledObject, nine parameters
            // ending in long and int.
            DynamicJSpaceImpl_Stub.$method_notify_49 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("notify", (DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket = classForName("com.torvelio.core.EntryPacket")), (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction = classForName("net.jini.core.transaction.Transaction")), (DynamicJSpaceImpl_Stub.class$net$jini$core$event$RemoteEventListener != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$event$RemoteEventListener : (DynamicJSpaceImpl_Stub.class$net$jini$core$event$RemoteEventListener = classForName("net.jini.core.event.RemoteEventListener")), Long.TYPE, (DynamicJSpaceImpl_Stub.class$java$rmi$MarshalledObject != null) ? DynamicJSpaceImpl_Stub.class$java$rmi$MarshalledObject : (DynamicJSpaceImpl_Stub.class$java$rmi$MarshalledObject = classForName("java.rmi.MarshalledObject")), Integer.TYPE, (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext = classForName("com.torvelio.core.SpaceContext")), Long.TYPE, Integer.TYPE);
            // The POJO notify, the same shape without the trailing long and int.
            DynamicJSpaceImpl_Stub.$method_notify_50 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace = classForName("com.torvelio.core.IRemotePOJOSpace"))).getMethod("notify", (DynamicJSpaceImpl_Stub.class$java$lang$Object != null) ? DynamicJSpaceImpl_Stub.class$java$lang$Object : (DynamicJSpaceImpl_Stub.class$java$lang$Object = classForName("java.lang.Object")), (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction = classForName("net.jini.core.transaction.Transaction")), (DynamicJSpaceImpl_Stub.class$net$jini$core$event$RemoteEventListener != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$event$RemoteEventListener : (DynamicJSpaceImpl_Stub.class$net$jini$core$event$RemoteEventListener = classForName("net.jini.core.event.RemoteEventListener")), Long.TYPE, (DynamicJSpaceImpl_Stub.class$java$rmi$MarshalledObject != null) ? DynamicJSpaceImpl_Stub.class$java$rmi$MarshalledObject : (DynamicJSpaceImpl_Stub.class$java$rmi$MarshalledObject = classForName("java.rmi.MarshalledObject")), Integer.TYPE, (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext = classForName("com.torvelio.core.SpaceContext")));
            // oneWayClear matches the POJO clear's parameter list and is told apart only by its
            // name.
            DynamicJSpaceImpl_Stub.$method_oneWayClear_51 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace = classForName("com.torvelio.core.IRemotePOJOSpace"))).getMethod("oneWayClear", (DynamicJSpaceImpl_Stub.class$java$lang$Object != null) ? DynamicJSpaceImpl_Stub.class$java$lang$Object : (DynamicJSpaceImpl_Stub.class$java$lang$Object = classForName("java.lang.Object")), (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction = classForName("net.jini.core.transaction.Transaction")), Integer.TYPE, (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext = classForName("com.torvelio.core.SpaceContext")));
            DynamicJSpaceImpl_Stub.$method_oneWayWrite_52 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace = classForName("com.torvelio.core.IRemotePOJOSpace"))).getMethod("oneWayWrite", (DynamicJSpaceImpl_Stub.class$java$lang$Object != null) ? DynamicJSpaceImpl_Stub.class$java$lang$Object : (DynamicJSpaceImpl_Stub.class$java$lang$Object = classForName("java.lang.Object")), (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction = classForName("net.jini.core.transaction.Transaction")), Long.TYPE, Integer.TYPE, (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext = classForName("com.torvelio.core.SpaceContext")));
            // oneWayWriteMultiple takes an Object array first, loaded through the
            // "[Ljava.lang.Object;" descriptor.
            DynamicJSpaceImpl_Stub.$method_oneWayWriteMultiple_53 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace = classForName("com.torvelio.core.IRemotePOJOSpace"))).getMethod("oneWayWriteMultiple", ((DynamicJSpaceImpl_Stub.array$Ljava$lang$Object != null) ? DynamicJSpaceImpl_Stub.array$Ljava$lang$Object : (DynamicJSpaceImpl_Stub.array$Ljava$lang$Object = classForName("[Ljava.lang.Object;"))), (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction = classForName("net.jini.core.transaction.Transaction")), Long.TYPE, Integer.TYPE, (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext = classForName("com.torvelio.core.SpaceContext")));
            DynamicJSpaceImpl_Stub.$method_ping_54 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("ping", (Class[])new Class[0]);
            // The long-keyed prepare from TransactionParticipant.
            DynamicJSpaceImpl_Stub.$method_prepare_55 = ((DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionParticipant != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionParticipant : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionParticipant = classForName("net.jini.core.transaction.server.TransactionParticipant"))).getMethod("prepare", ((DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager = classForName("net.jini.core.transaction.server.TransactionManager"))), Long.TYPE);
            // The Object-keyed prepare from IRemoteJSpace.
            DynamicJSpaceImpl_Stub.$method_prepare_56 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("prepare", ((DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager = classForName("net.jini.core.transaction.server.TransactionManager"))), (DynamicJSpaceImpl_Stub.class$java$lang$Object != null) ? DynamicJSpaceImpl_Stub.class$java$lang$Object : (DynamicJSpaceImpl_Stub.class$java$lang$Object = classForName("java.lang.Object")));
            // The long-keyed prepareAndCommit, the same TransactionParticipant pattern as prepare.
            DynamicJSpaceImpl_Stub.$method_prepareAndCommit_57 = ((DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionParticipant != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionParticipant : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionParticipant = classForName("net.jini.core.transaction.server.TransactionParticipant"))).getMethod("prepareAndCommit", ((DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager = classForName("net.jini.core.transaction.server.TransactionManager"))), Long.TYPE);
            // The Object-keyed prepareAndCommit.
            DynamicJSpaceImpl_Stub.$method_prepareAndCommit_58 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("prepareAndCommit", ((DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager = classForName("net.jini.core.transaction.server.TransactionManager"))), (DynamicJSpaceImpl_Stub.class$java$lang$Object != null) ? DynamicJSpaceImpl_Stub.class$java$lang$Object : (DynamicJSpaceImpl_Stub.class$java$lang$Object = classForName("java.lang.Object")));
            // Eleven parameters, with the two adjacent Boolean.TYPE entries in the same order as
            // the stub's b and b2.
            DynamicJSpaceImpl_Stub.$method_read_59 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("read", (DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket = classForName("com.torvelio.core.EntryPacket")), (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction = classForName("net.jini.core.transaction.Transaction")), Long.TYPE, Boolean.TYPE, Boolean.TYPE, (DynamicJSpaceImpl_Stub.class$com$torvelio$core$client$IJSpaceProxyListener != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$client$IJSpaceProxyListener : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$client$IJSpaceProxyListener = classForName("com.torvelio.core.client.IJSpaceProxyListener")), Integer.TYPE, (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext = classForName("com.torvelio.core.SpaceContext")), Boolean.TYPE, Long.TYPE, Integer.TYPE);
            // The POJO read has no listener parameter and ends in an int and the SpaceContext.
            DynamicJSpaceImpl_Stub.$method_read_60 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace = classForName("com.torvelio.core.IRemotePOJOSpace"))).getMethod("read", (DynamicJSpaceImpl_Stub.class$java$lang$Object != null) ? DynamicJSpaceImpl_Stub.class$java$lang$Object : (DynamicJSpaceImpl_Stub.class$java$lang$Object = classForName("java.lang.Object")), (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction = classForName("net.jini.core.transaction.Transaction")), Long.TYPE, Boolean.TYPE, Boolean.TYPE, Integer.TYPE, (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext = classForName("com.torvelio.core.SpaceContext")));
            DynamicJSpaceImpl_Stub.$method_readEnvelope_61 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("readEnvelope", (DynamicJSpaceImpl_Stub.class$com$torvelio$map$Envelope != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$map$Envelope : (DynamicJSpaceImpl_Stub.class$com$torvelio$map$Envelope = classForName("com.torvelio.map.Envelope")));
            // The packet readMultiple's parameter order, which the stub's argument array must
            // follow.
            DynamicJSpaceImpl_Stub.$method_readMultiple_62 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("readMultiple", (DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket = classForName("com.torvelio.core.EntryPacket")), (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction = classForName("net.jini.core.transaction.Transaction")), Boolean.TYPE, Integer.TYPE, (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext = classForName("com.torvelio.core.SpaceContext")), Boolean.TYPE, Long.TYPE, Integer.TYPE);
            // The POJO readMultiple orders int, boolean, int after the Transaction.
            DynamicJSpaceImpl_Stub.$method_readMultiple_63 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace = classForName("com.torvelio.core.IRemotePOJOSpace"))).getMethod("readMultiple", (DynamicJSpaceImpl_Stub.class$java$lang$Object != null) ? DynamicJSpaceImpl_Stub.class$java$lang$Object : (DynamicJSpaceImpl_Stub.class$java$lang$Object = classForName("java.lang.Object")), (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction = classForName("net.jini.core.transaction.Transaction")), Integer.TYPE, Boolean.TYPE, Integer.TYPE, (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext = classForName("com.torvelio.core.SpaceContext")));
            DynamicJSpaceImpl_Stub.$method_removeSpaceModeListener_64 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("removeSpaceModeListener", (DynamicJSpaceImpl_Stub.class$com$mileren$cluster$activeelection$ISpaceModeListener != null) ? DynamicJSpaceImpl_Stub.class$com$mileren$cluster$activeelection$ISpaceModeListener : (DynamicJSpaceImpl_Stub.class$com$mileren$cluster$activeelection$ISpaceModeListener = classForName("com.mileren.cluster.activeelection.ISpaceModeListener")));
            // Two Strings, then a primitive int and a long.
            DynamicJSpaceImpl_Stub.$method_renew_65 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("renew", (DynamicJSpaceImpl_Stub.class$java$lang$String != null) ? DynamicJSpaceImpl_Stub.class$java$lang$String : (DynamicJSpaceImpl_Stub.class$java$lang$String = classForName("java.lang.String")), (DynamicJSpaceImpl_Stub.class$java$lang$String != null) ? DynamicJSpaceImpl_Stub.class$java$lang$String : (DynamicJSpaceImpl_Stub.class$java$lang$String = classForName("java.lang.String")), Integer.TYPE, Long.TYPE);
            // Four array parameters: two String arrays, an int array and a long array.
            DynamicJSpaceImpl_Stub.$method_renewAll_66 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("renewAll", ((DynamicJSpaceImpl_Stub.array$Ljava$lang$String != null) ? DynamicJSpaceImpl_Stub.array$Ljava$lang$String : (DynamicJSpaceImpl_Stub.array$Ljava$lang$String = classForName("[Ljava.lang.String;"))), ((DynamicJSpaceImpl_Stub.array$Ljava$lang$String != null) ? DynamicJSpaceImpl_Stub.array$Ljava$lang$String : (DynamicJSpaceImpl_Stub.array$Ljava$lang$String = classForName("[Ljava.lang.String;"))), ((DynamicJSpaceImpl_Stub.array$I != null) ? DynamicJSpaceImpl_Stub.array$I : (DynamicJSpaceImpl_Stub.array$I = classForName("[I"))), ((DynamicJSpaceImpl_Stub.array$J != null) ? DynamicJSpaceImpl_Stub.array$J : (DynamicJSpaceImpl_Stub.array$J = classForName("[J"))));
            // Two long arrays after the TransactionManager.
            DynamicJSpaceImpl_Stub.$method_renewAllLocalXtn_67 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("renewAllLocalXtn", ((DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager = classForName("net.jini.core.transaction.server.TransactionManager"))), (DynamicJSpaceImpl_Stub.array$J != null) ? DynamicJSpaceImpl_Stub.array$J : (DynamicJSpaceImpl_Stub.array$J = classForName("[J")), (DynamicJSpaceImpl_Stub.array$J != null) ? DynamicJSpaceImpl_Stub.array$J : (DynamicJSpaceImpl_Stub.array$J = classForName("[J")));
            // An Object array and then a long array.
            DynamicJSpaceImpl_Stub.$method_renewAllLocalXtn_68 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("renewAllLocalXtn", ((DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager = classForName("net.jini.core.transaction.server.TransactionManager"))), (DynamicJSpaceImpl_Stub.array$Ljava$lang$Object != null) ? DynamicJSpaceImpl_Stub.array$Ljava$lang$Object : (DynamicJSpaceImpl_Stub.array$Ljava$lang$Object = classForName("[Ljava.lang.Object;")), (DynamicJSpaceImpl_Stub.array$J != null) ? DynamicJSpaceImpl_Stub.array$J : (DynamicJSpaceImpl_Stub.array$J = classForName("[J")));
            // The long-keyed renewLocalXtn, with two longs after the manager.
            DynamicJSpaceImpl_Stub.$method_renewLocalXtn_69 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("renewLocalXtn", ((DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager = classForName("net.jini.core.transaction.server.TransactionManager"))), Long.TYPE, Long.TYPE);
            // The Object-keyed renewLocalXtn, with an Object and a long.
            DynamicJSpaceImpl_Stub.$method_renewLocalXtn_70 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("renewLocalXtn", ((DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$server$TransactionManager = classForName("net.jini.core.transaction.server.TransactionManager"))), (DynamicJSpaceImpl_Stub.class$java$lang$Object != null) ? DynamicJSpaceImpl_Stub.class$java$lang$Object : (DynamicJSpaceImpl_Stub.class$java$lang$Object = classForName("java.lang.Object")), Long.TYPE);
            // Two EntryPacket parameters come first, before the Transaction.
            DynamicJSpaceImpl_Stub.$method_replace_71 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("replace", (DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket = classForName("com.torvelio.core.EntryPacket")), (DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket = classForName("com.torvelio.core.EntryPacket")), (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction = classForName("net.jini.core.transaction.Transaction")), Long.TYPE, (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext = classForName("com.torvelio.core.SpaceContext")), Boolean.TYPE, Long.TYPE);
            DynamicJSpaceImpl_Stub.$method_restart_72 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("restart", (Class[])new Class[0]);
            // The byte array type is loaded through the "[B" descriptor and cached in array$B.
            DynamicJSpaceImpl_Stub.$method_setClusterConfigFile_73 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("setClusterConfigFile", ((DynamicJSpaceImpl_Stub.array$B != null) ? DynamicJSpaceImpl_Stub.array$B : (DynamicJSpaceImpl_Stub.array$B = classForName("[B"))));
            DynamicJSpaceImpl_Stub.$method_setConfig_74 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("setConfig", (DynamicJSpaceImpl_Stub.class$com$torvelio$core$JSpaceAttributes != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$JSpaceAttributes : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$JSpaceAttributes = classForName("com.torvelio.core.JSpaceAttributes")));
            DynamicJSpaceImpl_Stub.$method_setSecurityContext_75 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("setSecurityContext", (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext = classForName("com.torvelio.core.SpaceContext")));
            // java.lang.Long rather than Long.TYPE, matching the stub's Long argument.
            DynamicJSpaceImpl_Stub.$method_setStatisticsSamplingRate_76 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$StatisticsAdmin = classForName("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("setStatisticsSamplingRate", (DynamicJSpaceImpl_Stub.class$java$lang$Long != null) ? DynamicJSpaceImpl_Stub.class$java$lang$Long : (DynamicJSpaceImpl_Stub.class$java$lang$Long = classForName("java.lang.Long")));
            DynamicJSpaceImpl_Stub.$method_snapshot_77 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("snapshot", (DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket = classForName("com.torvelio.core.EntryPacket")));
            // The EntryPacket spaceCopy is resolved on IInternalRemoteJSpaceAdmin.
            DynamicJSpaceImpl_Stub.$method_spaceCopy_78 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IInternalRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("spaceCopy", (DynamicJSpaceImpl_Stub.class$java$lang$String != null) ? DynamicJSpaceImpl_Stub.class$java$lang$String : (DynamicJSpaceImpl_Stub.class$java$lang$String = classForName("java.lang.String")), (DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket = classForName("com.torvelio.core.EntryPacket")), Boolean.TYPE, Integer.TYPE);
            // The Entry spaceCopy is resolved on IRemoteJSpaceAdmin, so the two overloads come
            // from different interfaces.
            DynamicJSpaceImpl_Stub.$method_spaceCopy_79 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("spaceCopy", (DynamicJSpaceImpl_Stub.class$java$lang$String != null) ? DynamicJSpaceImpl_Stub.class$java$lang$String : (DynamicJSpaceImpl_Stub.class$java$lang$String = classForName("java.lang.String")), (DynamicJSpaceImpl_Stub.class$net$jini$core$entry$Entry != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$entry$Entry : (DynamicJSpaceImpl_Stub.class$net$jini$core$entry$Entry = classForName("net.jini.core.entry.Entry")), Boolean.TYPE, Integer.TYPE);
            DynamicJSpaceImpl_Stub.$method_start_80 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("start", (Class[])new Class[0]);
            DynamicJSpaceImpl_Stub.$method_stop_81 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$admin$IRemoteJSpaceAdmin = classForName("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("stop", (Class[])new Class[0]);
            // The update that ends in Integer.TYPE, bound by the int-final stub overload.
            DynamicJSpaceImpl_Stub.$method_update_82 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("update", (DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket = classForName("com.torvelio.core.EntryPacket")), (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction = classForName("net.jini.core.transaction.Transaction")), Long.TYPE, Long.TYPE, (DynamicJSpaceImpl_Stub.class$com$torvelio$core$client$IJSpaceProxyListener != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$client$IJSpaceProxyListener : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$client$IJSpaceProxyListener = classForName("com.torvelio.core.client.IJSpaceProxyListener")), Integer.TYPE, (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext = classForName("com.torvelio.core.SpaceContext")), Boolean.TYPE, Long.TYPE, Integer.TYPE);
            // The update that ends in Boolean.TYPE, bound by the boolean-final stub overload.
            DynamicJSpaceImpl_Stub.$method_update_83 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("update", (DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket = classForName("com.torvelio.core.EntryPacket")), (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction = classForName("net.jini.core.transaction.Transaction")), Long.TYPE, Long.TYPE, (DynamicJSpaceImpl_Stub.class$com$torvelio$core$client$IJSpaceProxyListener != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$client$IJSpaceProxyListener : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$client$IJSpaceProxyListener = classForName("com.torvelio.core.client.IJSpaceProxyListener")), Integer.TYPE, (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext = classForName("com.torvelio.core.SpaceContext")), Boolean.TYPE, Long.TYPE, Boolean.TYPE);
            // The POJO update, with six parameters ending in the SpaceContext.
            DynamicJSpaceImpl_Stub.$method_update_84 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace = classForName("com.torvelio.core.IRemotePOJOSpace"))).getMethod("update", (DynamicJSpaceImpl_Stub.class$java$lang$Object != null) ? DynamicJSpaceImpl_Stub.class$java$lang$Object : (DynamicJSpaceImpl_Stub.class$java$lang$Object = classForName("java.lang.Object")), (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction = classForName("net.jini.core.transaction.Transaction")), Long.TYPE, Long.TYPE, Integer.TYPE, (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext = classForName("com.torvelio.core.SpaceContext")));
            // The EntryPacket array type is loaded through its descriptor and distinguishes this
            // updateMultiple from the POJO one.
            DynamicJSpaceImpl_Stub.$method_updateMultiple_85 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("updateMultiple", ((DynamicJSpaceImpl_Stub.array$Lcom$torvelio$core$EntryPacket != null) ? DynamicJSpaceImpl_Stub.array$Lcom$torvelio$core$EntryPacket : (DynamicJSpaceImpl_Stub.array$Lcom$torvelio$core$EntryPacket = classForName("[Lcom.torvelio.core.EntryPacket;"))), (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction = classForName("net.jini.core.transaction.Transaction")), (DynamicJSpaceImpl_Stub.array$J != null) ? DynamicJSpaceImpl_Stub.array$J : (DynamicJSpaceImpl_Stub.array$J = classForName("[J")), (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext = classForName("com.torvelio.core.SpaceContext")), Boolean.TYPE, Long.TYPE, Integer.TYPE);
            // The POJO updateMultiple, taking an Object array and a long array.
            DynamicJSpaceImpl_Stub.$method_updateMultiple_86 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace = classForName("com.torvelio.core.IRemotePOJOSpace"))).getMethod("updateMultiple", ((DynamicJSpaceImpl_Stub.array$Ljava$lang$Object != null) ? DynamicJSpaceImpl_Stub.array$Ljava$lang$Object : (DynamicJSpaceImpl_Stub.array$Ljava$lang$Object = classForName("[Ljava.lang.Object;"))), (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction = classForName("net.jini.core.transaction.Transaction")), (DynamicJSpaceImpl_Stub.array$J != null) ? DynamicJSpaceImpl_Stub.array$J : (DynamicJSpaceImpl_Stub.array$J = classForName("[J")), Integer.TYPE, (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext = classForName("com.torvelio.core.SpaceContext")));
            DynamicJSpaceImpl_Stub.$method_updateSecurityRuntime_87 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("updateSecurityRuntime", (DynamicJSpaceImpl_Stub.class$com$torvelio$core$filters$FiltersInfo != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$filters$FiltersInfo : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$filters$FiltersInfo = classForName("com.torvelio.core.filters.FiltersInfo")));
            // The single-packet write, ending in a long after the SpaceContext.
            DynamicJSpaceImpl_Stub.$method_write_88 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("write", (DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$EntryPacket = classForName("com.torvelio.core.EntryPacket")), (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction = classForName("net.jini.core.transaction.Transaction")), Long.TYPE, (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext = classForName("com.torvelio.core.SpaceContext")), Long.TYPE);
            // The POJO write, ending in the SpaceContext after a long and an int.
            DynamicJSpaceImpl_Stub.$method_write_89 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace = classForName("com.torvelio.core.IRemotePOJOSpace"))).getMethod("write", (DynamicJSpaceImpl_Stub.class$java$lang$Object != null) ? DynamicJSpaceImpl_Stub.class$java$lang$Object : (DynamicJSpaceImpl_Stub.class$java$lang$Object = classForName("java.lang.Object")), (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction = classForName("net.jini.core.transaction.Transaction")), Long.TYPE, Integer.TYPE, (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext = classForName("com.torvelio.core.SpaceContext")));
            // The packet-array write, with the same tail as the single-packet write.
            DynamicJSpaceImpl_Stub.$method_write_90 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemoteJSpace = classForName("com.torvelio.core.IRemoteJSpace"))).getMethod("write", ((DynamicJSpaceImpl_Stub.array$Lcom$torvelio$core$EntryPacket != null) ? DynamicJSpaceImpl_Stub.array$Lcom$torvelio$core$EntryPacket : (DynamicJSpaceImpl_Stub.array$Lcom$torvelio$core$EntryPacket = classForName("[Lcom.torvelio.core.EntryPacket;"))), (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction = classForName("net.jini.core.transaction.Transaction")), Long.TYPE, (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext = classForName("com.torvelio.core.SpaceContext")), Long.TYPE);
            // The POJO writeMultiple, whose layout matches oneWayWriteMultiple.
            DynamicJSpaceImpl_Stub.$method_writeMultiple_91 = ((DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$IRemotePOJOSpace = classForName("com.torvelio.core.IRemotePOJOSpace"))).getMethod("writeMultiple", ((DynamicJSpaceImpl_Stub.array$Ljava$lang$Object != null) ? DynamicJSpaceImpl_Stub.array$Ljava$lang$Object : (DynamicJSpaceImpl_Stub.array$Ljava$lang$Object = classForName("[Ljava.lang.Object;"))), (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction != null) ? DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction : (DynamicJSpaceImpl_Stub.class$net$jini$core$transaction$Transaction = classForName("net.jini.core.transaction.Transaction")), Long.TYPE, Integer.TYPE, (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext != null) ? DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext : (DynamicJSpaceImpl_Stub.class$com$torvelio$core$SpaceContext = classForName("com.torvelio.core.SpaceContext")));
        }
        catch (NoSuchMethodException ex) {
            // Because this is thrown as an Error from the static initializer, it is not wrapped in
            // ExceptionInInitializerError. The class is then marked erroneous, and later attempts
            // to use it fail with NoClassDefFoundError.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
    
    /**
     * Loads a class by binary or descriptor name through Class.forName, which uses the class
     * loader of this stub class. ClassNotFoundException is turned into the unchecked
     * NoClassDefFoundError so the call can sit inside the static initializer's expressions, whose
     * try catches only NoSuchMethodException.
     */
    static Class classForName(final String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            // Only the message of the ClassNotFoundException is carried over; the exception itself
            // is not attached as a cause.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
