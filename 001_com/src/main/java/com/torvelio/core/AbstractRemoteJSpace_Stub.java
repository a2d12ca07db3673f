/*
 * Presents a remote space to client code as a local object by turning each interface call into one
 * RemoteRef.invoke on the reference held by the RemoteStub superclass. Each method packs its
 * arguments into an Object array, boxing primitives, in the order and wrapper types given by a
 * reflective Method resolved once in the static initializer. It then casts or unboxes the returned
 * Object to its declared type. The static Method fields are the only shared state: they are
 * written once during class initialization and read by every later call, so no call can run unless
 * that initializer succeeded. Each remote method rethrows RuntimeException and RemoteException
 * unchanged, rethrows the checked types it catches by name, and wraps every other exception in
 * UnexpectedException.
 */
package com.torvelio.core;

import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.core.admin.StatisticsAdmin;
import com.torvelio.core.client.BasicTypeInfo;
import com.torvelio.core.client.IJSpaceProxyListener;
import com.torvelio.core.client.TransactionInfo;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.IReplicator;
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
 * RMI stub for the com.torvelio.core.AbstractRemoteJSpace class.
 * Every call is forwarded through the remote reference together with
 * the embedded hash of the invoked method.
 */
public final class AbstractRemoteJSpace_Stub
    extends RemoteStub
    implements IRemoteJSpace,
               IInternalRemoteJSpaceAdmin,
               TransactionParticipant,
               StatisticsAdmin,
               Service,
               Remote
{
    /**
     * Stubs are serialized whenever a remote reference passes between JVMs, so the reading side
     * needs this class with the same serialVersionUID or deserialization fails with
     * InvalidClassException; keep it stable unless every peer changes at once.
     */
    private static final long serialVersionUID = 2L;



    // constructors
    public AbstractRemoteJSpace_Stub(RemoteRef paramRemoteRef)
    {
	// The RMI runtime supplies the RemoteRef. The superclass keeps it in the protected ref field
	// that every method below calls invoke on, so this stub holds no connection state of its own.
	super(paramRemoteRef);
    }


    /**
     * Two-phase-commit abort keyed by a long participant id. The Object-keyed overload below
     * differs only in its second parameter type, and the server tells the two apart by their
     * separate Method and hash, not by the argument values.
     */
    public void abort(TransactionManager server,long participant) throws RemoteException,UnknownTransactionException
    {
	// The catch clauses run in order. Unchecked exceptions from the server or from marshalling
	// surface unchanged, RemoteException is handled before the declared
	// UnknownTransactionException, and any remaining checked exception becomes
	// UnexpectedException, itself a RemoteException subtype, so callers only see types this
	// signature declares.
	try
	    {
		// The long is boxed as a Long because abortLongMethod declares a primitive long, and RMI
		// marshals each array entry by the Method's parameter type at the same index; passing an
		// Integer here would fail with a ClassCastException before anything is sent.
		ref.invoke(this,abortLongMethod,new Object[] {server,new Long(participant)},6453339918227979758L);
		// The remote method is void, so invoke hands back null, which is ignored.
		return;
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(UnknownTransactionException unknowntransactionexception){throw unknowntransactionexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Abort keyed by an arbitrary Object instead of a long. The Object reaches the server by
     * serialization, so it must be Serializable or an exported remote object, and it goes into the
     * array without boxing.
     */
    public void abort(TransactionManager paramTransactionManager,Object paramObject) throws RemoteException,UnknownTransactionException
    {
	try
	    {
		// Uses abortObjectMethod, resolved from IRemoteJSpace rather than the Jini participant
		// interface, with its own hash so the server dispatches to the Object overload.
		ref.invoke(this,abortObjectMethod,new Object[] {paramTransactionManager,paramObject},1204658902052235482L);
		return;
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(UnknownTransactionException unknowntransactionexception){throw unknowntransactionexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Cancels one lease identified by two strings and an int. The int is boxed to Integer to match
     * the primitive int at index 2 of cancelMethod, and an UnknownLeaseException raised remotely
     * keeps its own type.
     */
    public void cancel(String uid,String string1,int i) throws RemoteException,UnknownLeaseException
    {
	try
	    {
		ref.invoke(this,cancelMethod,new Object[] {uid,string1,new Integer(i)},6336212578838972238L);
		return;
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(UnknownLeaseException unknownleaseexception){throw unknownleaseexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Bulk lease cancel. The three arrays are serialized whole as three arguments, and the reply
     * is cast to Exception[]; a reply of another type raises ClassCastException inside the try,
     * which the RuntimeException clause rethrows unchanged.
     */
    public Exception[] cancelAll(String[] strings,String[] strings1,int[] is) throws RemoteException
    {
	try
	    {
		// Only RemoteException is declared here, so any other checked exception from the server
		// reaches the caller wrapped in UnexpectedException.
		return (Exception[]) ref.invoke(this,cancelAllMethod,new Object[] {strings,strings1,is},-7725896851092843452L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Cancels several local transactions in one round trip using long participant ids. The long[]
     * is sent as a single serialized argument with no boxing, because arrays are already objects.
     */
    public Exception[] cancelAllLocalXtn(TransactionManager server,long[] participants) throws RemoteException
    {
	try
	    {
		return (Exception[]) ref.invoke(this,cancelAllLocalXtnLongsMethod,new Object[] {server,participants},-8219360946638435527L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Object[] counterpart of the batch cancel. It is kept apart from the long[] version by
     * cancelAllLocalXtnObjectsMethod, whose parameter list is looked up with the Object[] array
     * descriptor.
     */
    public Exception[] cancelAllLocalXtn(TransactionManager paramTransactionManager,Object[] objects) throws RemoteException
    {
	try
	    {
		return (Exception[]) ref.invoke(this,cancelAllLocalXtnObjectsMethod,new Object[] {paramTransactionManager,objects},4796709516929138873L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Cancels one local transaction by long id. Unlike abort, its declared checked failure is
     * UnknownLeaseException, which is rethrown by its own clause instead of being wrapped.
     */
    public void cancelLocalXtn(TransactionManager server,long participant) throws RemoteException,UnknownLeaseException
    {
	try
	    {
		ref.invoke(this,cancelLocalXtnLongMethod,new Object[] {server,new Long(participant)},5031475574322833449L);
		return;
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(UnknownLeaseException unknownleaseexception){throw unknownleaseexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Object-keyed counterpart of the single cancel above, with the same exception mapping and no
     * boxing of the key.
     */
    public void cancelLocalXtn(TransactionManager paramTransactionManager,Object paramObject) throws RemoteException,UnknownLeaseException
    {
	try
	    {
		ref.invoke(this,cancelLocalXtnObjectMethod,new Object[] {paramTransactionManager,paramObject},1696881350354620994L);
		return;
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(UnknownLeaseException unknownleaseexception){throw unknownleaseexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }




    /**
     * Sends a space name and an on/off flag. The flag is boxed to Boolean so that it matches the
     * primitive boolean that changeReplicationStateMethod declares at index 1.
     */
    public void changeReplicationState(String spaceName, boolean active) throws RemoteException
    {
	try
	    {
		ref.invoke(this, changeReplicationStateMethod, new Object[]{spaceName, new Boolean(active)}, 7918598693926693640L);
		return;
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }



    /**
     * checkIfPendingAnswerMethod returns a primitive boolean, so RMI reads the reply as a boolean
     * and hands back a Boolean object, which is unboxed here.
     */
    public boolean checkIfPendingAnswer(String string, String string1) throws RemoteException
    {
	try
	    {
		return ((Boolean) ref.invoke(this,checkIfPendingAnswerMethod,new Object[] {string,string1},3867695416311167797L)).booleanValue();
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }

    /**
     * Resolves a class by name for the static initializer and turns ClassNotFoundException into
     * NoClassDefFoundError. As an Error it is not caught by the initializer's
     * NoSuchMethodException clause and aborts class initialization directly.
     */
    public static Class loadClass(String paramString)
    {
	try
	    {
		// Class.forName uses this stub's own class loader. It also accepts JVM array descriptors
		// such as "[J" for long[] and "[Ljava.lang.String;" for String[], which the initializer
		// relies on to name array parameter types.
		return Class.forName(paramString);
	    }
	catch(ClassNotFoundException classnotfoundexception){throw new NoClassDefFoundError(classnotfoundexception.getMessage());}
    }


    /**
     * Passes a SpaceContext to the server and expects no reply value. Only runtime and remote
     * failures pass through unwrapped.
     */
    public void clean(SpaceContext paramSpaceContext) throws RemoteException
    {
	try
	    {
		ref.invoke(this,cleanMethod,new Object[] {paramSpaceContext},4717081223550610600L);
		return;
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Packet-based clear with five arguments in the order of clearPacketMethod's parameters, the
     * trailing long boxed. UnknownTypeException, UnusableEntryException and TransactionException
     * each keep their type through their own catch clause.
     */
    public void clear(EntryPacket entrypacket,Transaction transaction,SpaceContext spacecontext,short[] is,long l) throws UnknownTypeException,RemoteException,UnusableEntryException,TransactionException
    {
	try
	    {
		// RMI marshals this array position by position against the Method's types: index 3 must
		// hold the short[] and index 4 the Long. Swapping them would fail on the cast to Long
		// while marshalling index 4.
		ref.invoke(this,clearPacketMethod,new Object[] {entrypacket,transaction,spacecontext,is,new Long(l)},2897973889359290403L);
		return;
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(UnknownTypeException unknowntypeexception){throw unknowntypeexception;}
	catch(UnusableEntryException unusableentryexception){throw unusableentryexception;}
	catch(TransactionException transactionexception){throw transactionexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Object-based clear resolved on IRemotePOJOSpace. Its signature declares no
     * UnknownTypeException, so only UnusableEntryException and TransactionException are rethrown
     * by name besides runtime and remote ones.
     */
    public void clear(Object object,Transaction transaction,int i) throws RemoteException,UnusableEntryException,TransactionException
    {
	try
	    {
		ref.invoke(this,clearObjectMethod,new Object[] {object,transaction,new Integer(i)},8886025588431607508L);
		return;
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(UnusableEntryException unusableentryexception){throw unusableentryexception;}
	catch(TransactionException transactionexception){throw transactionexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Jini participant commit by long id. It is looked up on TransactionParticipant and carries
     * the hash for that commit signature.
     */
    public void commit(TransactionManager server, long participant) throws RemoteException,UnknownTransactionException
    {
	try
	    {
		ref.invoke(this,commitLongMethod,new Object[] {server,new Long(participant)},-4824188504637219834L);
		return;
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(UnknownTransactionException unknowntransactionexception){throw unknowntransactionexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Object-keyed commit resolved on IRemoteJSpace. The key goes unboxed, and
     * UnknownTransactionException keeps its type.
     */
    public void commit(TransactionManager paramTransactionManager, Object paramObject) throws RemoteException,UnknownTransactionException
    {
	try
	    {
		ref.invoke(this,commitObjectMethod,new Object[] {paramTransactionManager,paramObject},9030185354592498368L);
		return;
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(UnknownTransactionException unknowntransactionexception){throw unknowntransactionexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Packet count with six arguments: a Long at index 3 and an Integer in the last slot.
     * countPacketMethod returns a primitive int, so the reply arrives as an Integer and is unboxed
     * to the result.
     */
    public int count(EntryPacket entrypacket,Transaction transaction,SpaceContext spacecontext,long l,short[] is,int i) throws UnknownTypeException,RemoteException,UnusableEntryException,TransactionException
    {
	try
	    {
		return ((Integer) ref.invoke(this,countPacketMethod,new Object[] {entrypacket,transaction,spacecontext,new Long(l),is,new Integer(i)},7209947686957092119L)).intValue();
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(UnknownTypeException unknowntypeexception){throw unknowntypeexception;}
	catch(UnusableEntryException unusableentryexception){throw unusableentryexception;}
	catch(TransactionException transactionexception){throw transactionexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * POJO count. The int argument is boxed and the Integer reply unboxed, with the same exception
     * clauses as the POJO clear.
     */
    public int count(Object object,Transaction transaction,int i) throws RemoteException,UnusableEntryException,TransactionException
    {
	try
	    {
		return ((Integer) ref.invoke(this,countObjectMethod,new Object[] {object,transaction,new Integer(i)},6027373463761608677L)).intValue();
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(UnusableEntryException unusableentryexception){throw unusableentryexception;}
	catch(TransactionException transactionexception){throw transactionexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Boxes the flag to Boolean to match disableLogFileMethod's primitive boolean parameter;
     * nothing is returned.
     */
    public void disableLogFile(boolean bool) throws RemoteException
    {
	try
	    {
		ref.invoke(this,disableLogFileMethod,new Object[] {new Boolean(bool)},-1832528292170600822L);
		return;
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * No-argument call: null is passed instead of an argument array. RMI accepts this because the
     * Method's parameter list is empty, so no element is ever read from it.
     */
    public void disableStub() throws RemoteException
    {
	try
	    {
		ref.invoke(this,disableStubMethod,null,-6266916117256994541L);
		return;
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * A DropClassException raised by the server is rethrown by its own clause; other checked
     * exceptions are wrapped.
     */
    public void dropClass(String string) throws DropClassException,RemoteException
    {
	try
	    {
		ref.invoke(this,dropClassMethod,new Object[] {string},4069379763924971660L);
		return;
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(DropClassException dropclassexception){throw dropclassexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * The Jini Administrable getAdmin. Its result is returned as a plain Object with no cast, so
     * the caller casts to whatever admin type it expects.
     */
    public Object getAdmin() throws RemoteException
    {
	try
	    {
		return ref.invoke(this,getAdminMethod,null,-3932229466367774995L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Same name as the method above but a separate remote method that takes a SpaceContext and
     * returns void. The distinct Method and hash keep the two overloads from colliding on the
     * server.
     */
    public void getAdmin(SpaceContext paramSpaceContext) throws RemoteException
    {
	try
	    {
		ref.invoke(this,getAdminWithContextMethod,new Object[] {paramSpaceContext},40824043799035262L);
		return;
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Sends a class name as the only argument and casts the reply to BasicTypeInfo.
     */
    public BasicTypeInfo getClassTypeInfo(String string) throws RemoteException
    {
	try
	    {
		return (BasicTypeInfo) ref.invoke(this,getClassTypeInfoMethod,new Object[] {string},4079796748655401664L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Reads the cluster configuration as a raw byte array. setClusterConfigFile sends a byte array
     * back the other way.
     */
    public byte[] getClusterConfigFile() throws RemoteException
    {
	try
	    {
		return (byte[]) ref.invoke(this,getClusterConfigFileMethod,null,-4807241826747764865L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    
    /**
     * Casts the reply to ClusterPolicy. The policy arrives by deserialization, so its class has to
     * be resolvable through the client's RMI class loading.
     */
    public ClusterPolicy getClusterPolicy() throws RemoteException
    {
	try
	    {
		return (ClusterPolicy) ref.invoke(this, getClusterPolicyMethod, null, -3887105948520429333L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    
    /**
     * Reads the configuration cast to SpaceConfig. setConfig below sends a JSpaceAttributes, a
     * different type, so the two are not symmetric.
     */
    public SpaceConfig getConfig() throws RemoteException
    {
	try
	    {
		return (SpaceConfig) ref.invoke(this, getConfigMethod, null, -25906311340981222L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Looks up a socket address by name. The result is an InetSocketAddress that travels by
     * serialization and is cast on return.
     */
    public InetSocketAddress getLightSocketAddress(String name) throws RemoteException
    {
	try
	    {
		return (InetSocketAddress) ref.invoke(this,getLightSocketAddressMethod,new Object[] {name},-252928774315583179L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Sends the transaction and returns the server's reply as a raw, untyped List.
     */
    public List getLockedObjects(Transaction transaction) throws RemoteException
    {
	try
	    {
		return (List) ref.invoke(this,getLockedObjectsMethod,new Object[] {transaction},-2751881994157355488L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * No-argument call whose String reply is returned after a cast.
     */
    public String getName() throws RemoteException
    {
	try
	    {
		return (String) ref.invoke(this,getNameMethod,null,6317137956467216454L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Returns the reply as an untyped Object[]; its element types are whatever the server puts
     * there.
     */
    public Object[] getReplicationStatus() throws RemoteException
    {
	try
	    {
		return (Object[]) ref.invoke(this,getReplicationStatusMethod,null,-5920593335484823893L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    

    /**
     * No-argument call whose reply is cast to IReplicator.
     */
    public IReplicator getReplicator() throws RemoteException
    {
	try
	    {
		return (IReplicator) ref.invoke(this,getReplicatorMethod,null,-7574981825896826326L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * No-argument runtime info. The String overload below uses its own Method,
     * getRuntimeInfoWithNameMethod, and a different hash.
     */
    public SpaceRuntimeInfo getRuntimeInfo() throws RemoteException
    {
	try
	    {
		return (SpaceRuntimeInfo) ref.invoke(this,getRuntimeInfoMethod,null,7213848591051100620L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Named variant: the single string is the only argument, and the reply is cast to
     * SpaceRuntimeInfo.
     */
    public SpaceRuntimeInfo getRuntimeInfo(String string) throws RemoteException
    {
	try
	    {
		return (SpaceRuntimeInfo) ref.invoke(this,getRuntimeInfoWithNameMethod,new Object[] {string},-1843537447114894315L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * No-argument call whose reply is cast to ISpaceContent.
     */
    public ISpaceContent getSpacePump() throws RemoteException
    {
	try
	    {
		return (ISpaceContent) ref.invoke(this,getSpacePumpMethod,null,-7088970606418369186L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * The Integer reply is unboxed to int. What each number means is defined by the server, not by
     * this stub.
     */
    public int getState() throws RemoteException
    {
	try
	    {
		return ((Integer) ref.invoke(this,getStateMethod,null,905183520575560769L)).intValue();
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * No-argument statistics call returning the reply as a raw Map.
     */
    public Map getStatistics() throws StatisticsNotAvailable,RemoteException{
	try{
	    return (Map)ref.invoke(this,getStatisticsMethod,null,-6411298397316171554L);
	}catch(RuntimeException runtimeexception){
	    throw runtimeexception;
	}catch(RemoteException remoteexception){
	    throw remoteexception;
	}catch(Exception exception){
	    throw new UnexpectedException("undeclared checked exception",exception);
	}
    }

    /**
     * The Integer key is already an object and goes into the array as is, because
     * getStatisticsWithIdMethod declares the wrapper type; the reply is cast to StatisticsContext.
     */
    public StatisticsContext getStatistics(Integer integer) throws StatisticsNotAvailable, RemoteException{
	try{
	    return (StatisticsContext)ref.invoke(this,getStatisticsWithIdMethod,new Object[]{integer},-1403565705386581705L);
	}catch(RuntimeException runtimeexception){
	    throw runtimeexception;
	}catch(RemoteException remoteexception){
	    throw remoteexception;
	}catch(Exception exception){
	    throw new UnexpectedException("undeclared checked exception",exception);
	}
    }

    /**
     * Returns the sampling rate as a Long object, the same wrapper type that
     * setStatisticsSamplingRate sends.
     */
    public Long getStatisticsSamplingRate() throws StatisticsNotAvailable, RemoteException{
	try{
	    return (Long)ref.invoke(this,getStatisticsSamplingRateMethod,null,-2805888911885559934L);
	}catch(RuntimeException runtimeexception){
	    throw runtimeexception;
	}catch(RemoteException remoteexception){
	    throw remoteexception;
	}catch(Exception exception){
	    throw new UnexpectedException("undeclared checked exception",exception);
	}
    }

    /**
     * No-argument call whose reply is cast to String[].
     */
    public String[] getStatisticsStringArray() throws StatisticsNotAvailable, RemoteException{
	try{
	    return (String[])ref.invoke(this,getStatisticsStringArrayMethod,null,-1686075952657353247L);
	}catch(RuntimeException runtimeexception){
	    throw runtimeexception;
	}catch(RemoteException remoteexception){
	    throw remoteexception;
	}catch(Exception exception){
	    throw new UnexpectedException("undeclared checked exception",exception);
	}
    }

    /**
     * No-argument call whose reply is cast to IStubHandler.
     */
    public IStubHandler getStubHandler() throws RemoteException
    {
	try{
	    return (IStubHandler) ref.invoke(this,getStubHandlerMethod,null,8148225690704509344L);
	}catch(RuntimeException runtimeexception){
	    throw runtimeexception;
	}catch(RemoteException remoteexception){
	    throw remoteexception;
	}catch(Exception exception){
	    throw new UnexpectedException("undeclared checked exception",exception);
	}
    }


    /**
     * The two ints are boxed to Integer in order, matching the two primitive int parameters of
     * getTransactionsInfoMethod; the reply is cast to TransactionInfo[].
     */
    public TransactionInfo[] getTransactionsInfo(int i,int i1) throws RemoteException
    {
	try
	    {
		return (TransactionInfo[]) ref.invoke(this,getTransactionsInfoMethod,new Object[] {new Integer(i),new Integer(i1)},-7721634331144706435L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * No-argument call whose String reply is returned after a cast.
     */
    public String getUniqueID() throws RemoteException
    {
	try
	    {
		return (String) ref.invoke(this,getUniqueIDMethod,null,-7552477259949750270L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * The Boolean reply is unboxed; the Method's primitive boolean return type means RMI always
     * reads a boolean value here.
     */
    public boolean isStatisticsAvailable() throws RemoteException
    {
	try
	    {
		return ((Boolean) ref.invoke(this,isStatisticsAvailableMethod,null,9117383191206091793L)).booleanValue();
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Widest packet notify, with ten arguments. The wrappers must line up with notifyPacketMethod:
     * Long at indexes 3 and 8, Integer at 5 and 9. The listener, MarshalledObject, context and
     * short[] go unchanged.
     */
    public EventRegistration notify(EntryPacket entrypacket,Transaction transaction,RemoteEventListener remoteeventlistener,long l,MarshalledObject marshalledobject,int i,SpaceContext spacecontext,short[] is,long l1,int i1) throws UnknownTypeException,RemoteException,UnusableEntryException,TransactionException
    {
	try
	    {
		// If the listener is an exported remote object, RMI marshals its stub rather than a copy.
		// The reply is cast to EventRegistration.
		return (EventRegistration) ref.invoke(this,notifyPacketMethod,new Object[] {entrypacket,transaction,remoteeventlistener,new Long(l),marshalledobject,new Integer(i),spacecontext,is,new Long(l1),new Integer(i1)},3332845651444000214L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(UnknownTypeException unknowntypeexception){throw unknowntypeexception;}
	catch(UnusableEntryException unusableentryexception){throw unusableentryexception;}
	catch(TransactionException transactionexception){throw transactionexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * POJO notify with six arguments, a Long at index 3 and an Integer at 5. Besides runtime and
     * remote failures, only TransactionException is rethrown by name.
     */
    public EventRegistration notify(Object object,Transaction transaction,RemoteEventListener remoteeventlistener,long l,MarshalledObject marshalledobject,int i) throws RemoteException,TransactionException
    {
	try
	    {
		return (EventRegistration) ref.invoke(this,notifyObjectMethod,new Object[] {object,transaction,remoteeventlistener,new Long(l),marshalledobject,new Integer(i)},-7477200629544023883L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(TransactionException transactionexception){throw transactionexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * POJO one-way clear. On the stub's side it makes the same invoke as the two-way clear, with
     * the same Integer boxing, and drops the void result.
     */
    public void oneWayClear(Object object,Transaction transaction,int i) throws RemoteException,UnusableEntryException,TransactionException
    {
	try
	    {
		ref.invoke(this,oneWayClearMethod,new Object[] {object,transaction,new Integer(i)},7051374657173080656L);
		return;
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(UnusableEntryException unusableentryexception){throw unusableentryexception;}
	catch(TransactionException transactionexception){throw transactionexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * One-way write: a Long then an Integer, boxed in that order. No result comes back, whereas
     * the two-way write below returns a Lease.
     */
    public void oneWayWrite(Object object,Transaction transaction,long l,int i) throws RemoteException,TransactionException
    {
	try
	    {
		ref.invoke(this,oneWayWriteMethod,new Object[] {object,transaction,new Long(l),new Integer(i)},-4564814660630154971L);
		return;
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(TransactionException transactionexception){throw transactionexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Batch one-way write. The Object[] is serialized as a single argument, followed by a boxed
     * Long and Integer.
     */
    public void oneWayWriteMultiple(Object[] objects,Transaction transaction,long l,int i) throws RemoteException,TransactionException
    {
	try
	    {
		ref.invoke(this,oneWayWriteMultipleMethod,new Object[] {objects,transaction,new Long(l),new Integer(i)},3435051745034023269L);
		return;
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(TransactionException transactionexception){throw transactionexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * No-argument round trip. A failed call surfaces as RemoteException or an unchecked exception;
     * a normal return means the invoke completed.
     */
    public void ping() throws RemoteException
    {
	try
	    {
		ref.invoke(this,pingMethod,null,5866401369815527589L);
		return;
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Participant prepare by long id. The Integer reply is unboxed to the int result defined by
     * the Jini TransactionParticipant contract.
     */
    public int prepare(TransactionManager server,long participant) throws RemoteException,UnknownTransactionException
    {
	try
	    {
		return ((Integer) ref.invoke(this,prepareLongMethod,new Object[] {server,new Long(participant)},6712869487572224562L)).intValue();
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(UnknownTransactionException unknowntransactionexception){throw unknowntransactionexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Object-keyed prepare, routed through prepareObjectMethod from IRemoteJSpace instead of the
     * Jini interface.
     */
    public int prepare(TransactionManager paramTransactionManager,Object paramObject) throws RemoteException,UnknownTransactionException
    {
	try
	    {
		return ((Integer) ref.invoke(this,prepareObjectMethod,new Object[] {paramTransactionManager,paramObject},4644038413720975831L)).intValue();
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(UnknownTransactionException unknowntransactionexception){throw unknowntransactionexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Prepare and commit in one round trip by long id; the result is unboxed the same way as for
     * prepare.
     */
    public int prepareAndCommit(TransactionManager server,long participant) throws RemoteException,UnknownTransactionException
    {
	try
	    {
		return ((Integer) ref.invoke(this,prepareAndCommitLongMethod,new Object[] {server,new Long(participant)},-5362015305467031464L)).intValue();
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(UnknownTransactionException unknowntransactionexception){throw unknowntransactionexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Object-keyed prepareAndCommit with its own Method and hash, unboxing its Integer reply like
     * the long version.
     */
    public int prepareAndCommit(TransactionManager paramTransactionManager,Object paramObject) throws RemoteException,UnknownTransactionException
    {
	try
	    {
		return ((Integer) ref.invoke(this,prepareAndCommitObjectMethod,new Object[] {paramTransactionManager,paramObject},3462410242590664774L)).intValue();
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(UnknownTransactionException unknowntransactionexception){throw unknowntransactionexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Largest read, with twelve arguments: Long at indexes 2 and 10, Boolean at 3, 4 and 8,
     * Integer at 6 and 11. Each wrapper must sit where readPacketMethod declares the matching
     * primitive, or marshalling fails on the cast.
     */
    public AnswerPacket read(EntryPacket entrypacket,Transaction transaction,long l,boolean bool,boolean bool1,IJSpaceProxyListener ijspaceproxylistener,int i,SpaceContext spacecontext,boolean bool2,short[] is,long l1,int i1) throws UnknownTypeException,RemoteException,UnusableEntryException,TransactionException
    {
	try
	    {
		// The reply is cast to AnswerPacket; any other reply type raises ClassCastException,
		// rethrown by the RuntimeException clause.
		return (AnswerPacket) ref.invoke(this,readPacketMethod,new Object[] {entrypacket,transaction,new Long(l),new Boolean(bool),new Boolean(bool1),ijspaceproxylistener,new Integer(i),spacecontext,new Boolean(bool2),is,new Long(l1),new Integer(i1)},5879944430743859334L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(UnknownTypeException unknowntypeexception){throw unknowntypeexception;}
	catch(UnusableEntryException unusableentryexception){throw unusableentryexception;}
	catch(TransactionException transactionexception){throw transactionexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * POJO read with a Long, two Booleans and an Integer. Its declared InterruptedException has
     * its own clause, so one coming from the invoke reaches the caller unwrapped.
     */
    public Object read(Object object,Transaction transaction,long l,boolean bool,boolean bool1,int i) throws InterruptedException,RemoteException,UnusableEntryException,TransactionException
    {
	try
	    {
		// The reply is returned as a plain Object with no cast.
		return ref.invoke(this,readObjectMethod,new Object[] {object,transaction,new Long(l),new Boolean(bool),new Boolean(bool1),new Integer(i)},-6622954473391210380L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(InterruptedException interruptedexception){throw interruptedexception;}
	catch(UnusableEntryException unusableentryexception){throw unusableentryexception;}
	catch(TransactionException transactionexception){throw transactionexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Sends an Envelope and casts the reply to Envelope. UnusableEntryException keeps its type.
     */
    public Envelope readEnvelope(Envelope envelope) throws RemoteException,UnusableEntryException
    {
	try
	    {
		return (Envelope) ref.invoke(this,readEnvelopeMethod,new Object[] {envelope},-6889996534423497921L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(UnusableEntryException unusableentryexception){throw unusableentryexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Packet readMultiple with ten arguments: Boolean at 2 and 5, Integer at 3 and 9, Long at 8.
     * The short[] at 6 and Object[] at 7 pass unchanged, and the reply is cast to EntryPacket[].
     */
    public EntryPacket[] readMultiple(EntryPacket entrypacket,Transaction transaction,boolean bool,int i,SpaceContext spacecontext,boolean bool1,short[] is,Object[] objects,long l,int i1) throws UnknownTypeException,RemoteException,UnusableEntryException,TransactionException
    {
	try
	    {
		return (EntryPacket[]) ref.invoke(this,readMultiplePacketMethod,new Object[] {entrypacket,transaction,new Boolean(bool),new Integer(i),spacecontext,new Boolean(bool1),is,objects,new Long(l),new Integer(i1)},5335192162735225434L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(UnknownTypeException unknowntypeexception){throw unknowntypeexception;}
	catch(UnusableEntryException unusableentryexception){throw unusableentryexception;}
	catch(TransactionException transactionexception){throw transactionexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * POJO readMultiple: an Integer, a Boolean and an Integer follow the template and transaction.
     * The reply is cast to Object[].
     */
    public Object[] readMultiple(Object object,Transaction transaction,int i,boolean bool,int i1) throws RemoteException,UnusableEntryException,TransactionException
    {
	try
	    {
		return (Object[]) ref.invoke(this,readMultipleObjectMethod,new Object[] {object,transaction,new Integer(i),new Boolean(bool),new Integer(i1)},-5226176064217333290L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(UnusableEntryException unusableentryexception){throw unusableentryexception;}
	catch(TransactionException transactionexception){throw transactionexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Renews one lease with two strings, an Integer and a Long in that order. The Long reply is
     * unboxed, and LeaseDeniedException and UnknownLeaseException each keep their own type.
     */
    public long renew(String string, String string1, int i, long l) throws RemoteException,LeaseDeniedException,UnknownLeaseException
    {
	try
	    {
		return ((Long) ref.invoke(this,renewMethod,new Object[] {string,string1,new Integer(i),new Long(l)},-6289869452767302239L)).longValue();
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(LeaseDeniedException leasedeniedexception){throw leasedeniedexception;}
	catch(UnknownLeaseException unknownleaseexception){throw unknownleaseexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Batch renewal with four arrays sent whole as four arguments. The reply is cast to Object[].
     */
    public Object[] renewAll(String[] strings,String[] strings1,int[] is,long[] ls) throws RemoteException
    {
	try
	    {
		return (Object[]) ref.invoke(this,renewAllMethod,new Object[] {strings,strings1,is,ls},9050517784069159517L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Batch local-transaction renewal keyed by a long[] of ids plus a second long[]. Both arrays
     * go as single arguments with no boxing.
     */
    public Object[] renewAllLocalXtn(TransactionManager paramTransactionManager, long[] paramArrayOfLong1, long[] paramArrayOfLong2) throws RemoteException{
	try{
	    return (Object[])ref.invoke(this,renewAllLocalXtnLongsMethod,new Object[]{paramTransactionManager, paramArrayOfLong1, paramArrayOfLong2},3549930785170612819L);
	}catch(RuntimeException runtimeexception){
	    throw runtimeexception;
	}catch(RemoteException remoteexception){
	    throw remoteexception;
	}catch(Exception exception){
	    throw new UnexpectedException("undeclared checked exception",exception);
	}
    }

    /**
     * Object[]-keyed counterpart of the batch renewal. renewAllLocalXtnObjectsMethod is looked up
     * with the Object[] and long[] descriptors.
     */
    public Object[] renewAllLocalXtn(TransactionManager paramTransactionManager, Object[] paramObject, long[] paramArrayOfLong) throws RemoteException{
	try{
	    return (Object[])ref.invoke(this,renewAllLocalXtnObjectsMethod,new Object[]{paramTransactionManager, paramObject, paramArrayOfLong},-7619376766973086316L);
	}catch(RuntimeException runtimeexception){
	    throw runtimeexception;
	}catch(RemoteException remoteexception){
	    throw remoteexception;
	}catch(Exception exception){
	    throw new UnexpectedException("undeclared checked exception",exception);
	}
    }

    /**
     * Renews one local transaction. Both longs are boxed, and the two declared lease exceptions
     * are rethrown unwrapped.
     */
    public void renewLocalXtn(TransactionManager paramTransactionManager, long paramLong1, long paramLong2) throws RemoteException, LeaseDeniedException, UnknownLeaseException{
	try{
	    ref.invoke(this,renewLocalXtnLongMethod,new Object[]{paramTransactionManager,new Long(paramLong1),new Long(paramLong2)},-9104663439203706404L);
	    return;
	}catch(RuntimeException runtimeexception){
	    throw runtimeexception;
	}catch(RemoteException remoteexception){
	    throw remoteexception;
	}catch(LeaseDeniedException leasedeniedexception){
	    throw leasedeniedexception;
	}catch(UnknownLeaseException unknownleaseexception){
	    throw unknownleaseexception;
	}catch(Exception exception){
	    throw new UnexpectedException("undeclared checked exception",exception);
	}
    }

    /**
     * Object-keyed single renewal with one boxed Long after the key, and the same lease exception
     * mapping as above.
     */
    public void renewLocalXtn(TransactionManager paramTransactionManager, Object paramObject, long paramLong) throws RemoteException, LeaseDeniedException, UnknownLeaseException{
	try{
	    ref.invoke(this,renewLocalXtnObjectMethod,new Object[]{paramTransactionManager,paramObject,new Long(paramLong)},6154909947092787153L);
	    return;
	}catch(RuntimeException runtimeexception){
	    throw runtimeexception;
	}catch(RemoteException remoteexception){
	    throw remoteexception;
	}catch(LeaseDeniedException leasedeniedexception){
	    throw leasedeniedexception;
	}catch(UnknownLeaseException unknownleaseexception){
	    throw unknownleaseexception;
	}catch(Exception exception){
	    throw new UnexpectedException("undeclared checked exception",exception);
	}
    }

    /**
     * Replace takes two packets, then Long at index 3, Boolean at 5 and Long at 7, with the
     * context and short[] unchanged. The reply is cast to Object[].
     */
    public Object[] replace(EntryPacket entrypacket,EntryPacket entrypacket1,Transaction transaction,long l,SpaceContext spacecontext,boolean bool,short[] is,long l1) throws UnknownTypeException,RemoteException,UnusableEntryException,TransactionException
    {
	try
	    {
		return (Object[]) ref.invoke(this,replaceMethod,new Object[] {entrypacket,entrypacket1,transaction,new Long(l),spacecontext,new Boolean(bool),is,new Long(l1)},4825491029107423169L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(UnknownTypeException unknowntypeexception){throw unknowntypeexception;}
	catch(UnusableEntryException unusableentryexception){throw unusableentryexception;}
	catch(TransactionException transactionexception){throw transactionexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * No-argument admin call with a void result.
     */
    public void restart() throws RemoteException
    {
	try
	    {
		ref.invoke(this,restartMethod,null,-2563244869731757367L);
		return;
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Sends the byte array as a single argument; it is the counterpart of getClusterConfigFile.
     */
    public void setClusterConfigFile(byte[] is) throws RemoteException
    {
	try
	    {
		ref.invoke(this,setClusterConfigFileMethod,new Object[] {is},-4561949432222660166L);
		return;
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Sends a JSpaceAttributes. setConfigMethod is looked up with that exact class, not with
     * SpaceConfig, so a different argument type would not match it.
     */
    public void setConfig(JSpaceAttributes jspaceattributes) throws RemoteException
    {
	try
	    {
		ref.invoke(this,setConfigMethod,new Object[] {jspaceattributes},3460009628513065385L);
		return;
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Sends a SpaceContext and casts the reply to SecurityContext.
     */
    public SecurityContext setSecurityContext(SpaceContext paramSpaceContext)
	throws RemoteException
    {
	try
	    {
		return (SecurityContext) ref.invoke(this,setSecurityContextMethod,new Object[] {paramSpaceContext},-5801522178238880831L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * The Long goes in as is, because setStatisticsSamplingRateMethod declares the wrapper
     * java.lang.Long rather than primitive long, so no boxing step is needed.
     */
    public void setStatisticsSamplingRate(Long long1) throws StatisticsNotAvailable,RemoteException{
	try{
	    // The void result of invoke is dropped, and the method falls through to its end.
	    ref.invoke(this,setStatisticsSamplingRateMethod,new Object[]{long1},-4400304079477668523L);
	}catch(RuntimeException runtimeexception){
	    throw runtimeexception;
	}catch(RemoteException remoteexception){
	    throw remoteexception;
	}catch(Exception exception){
	    throw new UnexpectedException("undeclared checked exception",exception);
	}
    }

    /**
     * Sends one packet and expects no reply value. UnusableEntryException is rethrown by type.
     */
    public void snapshot(EntryPacket entrypacket)
	throws RemoteException, UnusableEntryException
    {
	try
	    {
		ref.invoke(this,snapshotMethod,new Object[] {entrypacket},-9216804415011874222L);
	    	return;
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(UnusableEntryException unusableentryexception){throw unusableentryexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }

    /**
     * spaceCopy overload taking an EntryPacket. The boolean and int are boxed to Boolean and
     * Integer, and the Method is resolved on IInternalRemoteJSpaceAdmin, while the Entry overload
     * below is resolved on IRemoteJSpaceAdmin.
     */
    public SpaceCopyStatus spaceCopy(String urlStr, EntryPacket entryToWrite, boolean entryByValue, int verc) throws RemoteException{
	try{
	    return (SpaceCopyStatus)ref.invoke(this,spaceCopyEntryPacketMethod,new Object[]{urlStr,entryToWrite,new Boolean(entryByValue),new Integer(verc)},5640254917181688412L);
	}catch(RuntimeException runtimeexception){
	    throw runtimeexception;
	}catch(RemoteException remoteexception){
	    throw remoteexception;
	}catch(Exception exception){
	    throw new UnexpectedException("undeclared checked exception",exception);
	}
    }

    /**
     * Entry overload of spaceCopy. Its different second parameter type gives it a separate Method
     * and hash, and the reply is cast to SpaceCopyStatus.
     */
    public SpaceCopyStatus spaceCopy(String urlStr, Entry entryToWrite, boolean entryByValue, int verc) throws RemoteException{
	try{
	    return (SpaceCopyStatus)ref.invoke(this,spaceCopyEntryMethod,new Object[]{urlStr,entryToWrite,new Boolean(entryByValue),new Integer(verc)},-1030798331798406995L);
	}catch(RuntimeException runtimeexception){
	    throw runtimeexception;
	}catch(RemoteException remoteexception){
	    throw remoteexception;
	}catch(Exception exception){
	    throw new UnexpectedException("undeclared checked exception",exception);
	}
    }

    /**
     * No-argument call with a void result.
     */
    public void start() throws SpaceAlreadyStartedException,RemoteException
    {
	try
	    {
		ref.invoke(this,startMethod,null,-8025343665958530775L);
		return;
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * No-argument call with a void result.
     */
    public void stop() throws SpaceAlreadyStoppedException,RemoteException
    {
	try
	    {
		ref.invoke(this,stopMethod,null,-2856118408655404442L);
		return;
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Packet update ending in an int, with ten arguments: Long at indexes 2, 3 and 8, Integer at 5
     * and 9, Boolean at 7. The reply is cast to AnswerPacket.
     */
    public AnswerPacket update(EntryPacket entrypacket,Transaction transaction,long l,long l1,IJSpaceProxyListener ijspaceproxylistener,int i,SpaceContext spacecontext,boolean bool,long l2,int i1) throws UnknownTypeException,RemoteException,UnusableEntryException,TransactionException
    {
	try
	    {
		return (AnswerPacket) ref.invoke(this,updatePacketListenerMethod,new Object[] {entrypacket,transaction,new Long(l),new Long(l1),ijspaceproxylistener,new Integer(i),spacecontext,new Boolean(bool),new Long(l2),new Integer(i1)},9192300980545136834L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(UnknownTypeException unknowntypeexception){throw unknowntypeexception;}
	catch(UnusableEntryException unusableentryexception){throw unusableentryexception;}
	catch(TransactionException transactionexception){throw transactionexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Identical to the update above except that the last parameter is boolean, boxed to Boolean.
     * Only that final type separates the overloads, so this one must use
     * updatePacketBooleanMethod.
     */
    public AnswerPacket update(EntryPacket entrypacket,Transaction transaction,long l,long l1,IJSpaceProxyListener ijspaceproxylistener,int i,SpaceContext spacecontext,boolean bool,long l2,boolean bool1) throws UnknownTypeException,RemoteException,UnusableEntryException,TransactionException
    {
	try
	    {
		return (AnswerPacket) ref.invoke(this,updatePacketBooleanMethod,new Object[] {entrypacket,transaction,new Long(l),new Long(l1),ijspaceproxylistener,new Integer(i),spacecontext,new Boolean(bool),new Long(l2),new Boolean(bool1)},-2139332862486658786L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(UnknownTypeException unknowntypeexception){throw unknowntypeexception;}
	catch(UnusableEntryException unusableentryexception){throw unusableentryexception;}
	catch(TransactionException transactionexception){throw transactionexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * POJO update with two Longs and an Integer. InterruptedException is rethrown unwrapped, as in
     * the POJO read.
     */
    public Object update(Object object,Transaction transaction,long l,long l1,int i)
	throws InterruptedException,RemoteException,UnusableEntryException,TransactionException
    {
	try
	    {
		return ref.invoke(this,updateObjectMethod,new Object[] {object,transaction,new Long(l),new Long(l1),new Integer(i)},-2430746783982756764L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(InterruptedException interruptedexception){throw interruptedexception;}
	catch(UnusableEntryException unusableentryexception){throw unusableentryexception;}
	catch(TransactionException transactionexception){throw transactionexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Batch packet update: the EntryPacket[] and long[] go as whole arrays, then the context, a
     * Boolean, a Long and an Integer. The reply is cast to Object[].
     */
    public Object[] updateMultiple(EntryPacket[] entrypackets,Transaction transaction,long[] ls,SpaceContext spacecontext,boolean bool,long l,int i) throws UnknownTypeException,RemoteException,UnusableEntryException,TransactionException
    {
	try{
	    return (Object[]) ref.invoke(this,updateMultiplePacketsMethod,new Object[] {entrypackets,transaction,ls,spacecontext,new Boolean(bool),new Long(l),new Integer(i)},-2915486683857392040L);
	}catch(RuntimeException runtimeexception){
	    throw runtimeexception;
	}catch(RemoteException remoteexception){
	    throw remoteexception;
	}catch(UnknownTypeException unknowntypeexception){
	    throw unknowntypeexception;
	}catch(UnusableEntryException unusableentryexception){
	    throw unusableentryexception;
	}catch(TransactionException transactionexception){
	    throw transactionexception;
	}catch(Exception exception){
	    throw new UnexpectedException("undeclared checked exception",exception);
	}
    }


    /**
     * POJO batch update: the Object[], transaction and long[] pass unchanged, then a boxed
     * Integer. The reply is cast to Object[].
     */
    public Object[] updateMultiple(Object[] objects,Transaction transaction,long[] ls,int i) throws RemoteException,UnusableEntryException,TransactionException
    {
	try
	    {
		return (Object[]) ref.invoke(this,updateMultipleObjectsMethod,new Object[] {objects,transaction,ls,new Integer(i)},8040335003354173097L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(UnusableEntryException unusableentryexception){throw unusableentryexception;}
	catch(TransactionException transactionexception){throw transactionexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Sends a FiltersInfo and expects no reply value.
     */
    public void updateSecurityRuntime(FiltersInfo filtersinfo) throws RemoteException
    {
	try
	    {
		ref.invoke(this,updateSecurityRuntimeMethod,new Object[] {filtersinfo},8493261393148679277L);
		return;
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * Single packet write with Longs at indexes 2 and 4 around the context. The reply is returned
     * as a plain Object.
     */
    public Object write(EntryPacket entrypacket,Transaction transaction,long l,SpaceContext spacecontext,long l1) throws UnknownTypeException,RemoteException,UnusableEntryException,TransactionException
    {
	try
	    {
		return ref.invoke(this,writePacketMethod,new Object[] {entrypacket,transaction,new Long(l),spacecontext,new Long(l1)},2178837954770103696L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(UnknownTypeException unknowntypeexception){throw unknowntypeexception;}
	catch(UnusableEntryException unusableentryexception){throw unusableentryexception;}
	catch(TransactionException transactionexception){throw transactionexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * POJO write: a Long then an Integer. The reply is cast to Lease.
     */
    public Lease write(Object object,Transaction transaction,long l,int i) throws RemoteException,TransactionException
    {
	try
	    {
		return (Lease) ref.invoke(this,writeObjectMethod,new Object[] {object,transaction,new Long(l),new Integer(i)},8928924827401034222L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(TransactionException transactionexception){throw transactionexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * EntryPacket[] overload of write, looked up with "[Lcom.torvelio.core.EntryPacket;". The
     * result is cast to Object[].
     */
    public Object[] write(EntryPacket[] entrypackets,Transaction transaction,long l,SpaceContext spacecontext,long l1) throws UnknownTypeException,RemoteException,UnusableEntryException,TransactionException
    {
	try
	    {
		return (Object[]) ref.invoke(this,writePacketsMethod,new Object[] {entrypackets,transaction,new Long(l),spacecontext,new Long(l1)},-3080635333197505829L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(UnknownTypeException unknowntypeexception){throw unknowntypeexception;}
	catch(UnusableEntryException unusableentryexception){throw unusableentryexception;}
	catch(TransactionException transactionexception){throw transactionexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }


    /**
     * POJO batch write: the Object[] is sent whole with a boxed Long and Integer. The reply is
     * cast to Lease[].
     */
    public Lease[] writeMultiple(Object[] objects,Transaction transaction,long l,int i) throws RemoteException,TransactionException
    {
	try
	    {
		return (Lease[]) ref.invoke(this,writeMultipleMethod,new Object[] {objects,transaction,new Long(l),new Integer(i)},1831602041993247027L);
	    }
	catch(RuntimeException runtimeexception){throw runtimeexception;}
	catch(RemoteException remoteexception){throw remoteexception;}
	catch(TransactionException transactionexception){throw transactionexception;}
	catch(Exception exception){throw new UnexpectedException("undeclared checked exception",exception);}
    }



    /**
     * Reflective handles for the remote methods, each assigned once by the static initializer and
     * read by its matching stub method. RemoteRef uses each handle's parameter and return types to
     * marshal the arguments and unmarshal the result.
     */
    private static Method abortLongMethod;
    /**
     * Separate from abortLongMethod because the two abort overloads differ in their second
     * parameter type.
     */
    private static Method abortObjectMethod;
    private static Method cancelMethod;
    private static Method cancelAllMethod;
    private static Method cancelAllLocalXtnLongsMethod;
    private static Method cancelAllLocalXtnObjectsMethod;
    private static Method cancelLocalXtnLongMethod;
    private static Method cancelLocalXtnObjectMethod;
    private static Method changeReplicationStateMethod;
    private static Method checkIfPendingAnswerMethod;
    private static Method cleanMethod;
    private static Method clearPacketMethod;
    private static Method clearObjectMethod;

    private static Method commitLongMethod;
    private static Method commitObjectMethod;
    private static Method countPacketMethod;
    private static Method countObjectMethod;
    private static Method disableLogFileMethod;
    private static Method disableStubMethod;
    private static Method dropClassMethod;
    /**
     * No-argument getAdmin from Administrable; getAdminWithContextMethod holds the SpaceContext
     * overload.
     */
    private static Method getAdminMethod;
    private static Method getAdminWithContextMethod;
    private static Method getClassTypeInfoMethod;
    private static Method getClusterConfigFileMethod;
    private static Method getClusterPolicyMethod;
    private static Method getConfigMethod;
    private static Method getLightSocketAddressMethod;
    private static Method getLockedObjectsMethod;
    private static Method getNameMethod;
    private static Method getReplicationStatusMethod;
    private static Method getReplicatorMethod;
    private static Method getRuntimeInfoMethod;
    private static Method getRuntimeInfoWithNameMethod;
    private static Method getSpacePumpMethod;
    private static Method getStateMethod;
    private static Method getStatisticsMethod;
    private static Method getStatisticsWithIdMethod;
    private static Method getStatisticsSamplingRateMethod;
    private static Method getStatisticsStringArrayMethod;
    private static Method getStubHandlerMethod;
    private static Method getTransactionsInfoMethod;
    private static Method getUniqueIDMethod;
    private static Method isStatisticsAvailableMethod;
    private static Method notifyPacketMethod;
    private static Method notifyObjectMethod;
    private static Method oneWayClearMethod;
    private static Method oneWayWriteMethod;
    private static Method oneWayWriteMultipleMethod;
    private static Method pingMethod;
    private static Method prepareLongMethod;
    private static Method prepareObjectMethod;
    private static Method prepareAndCommitLongMethod;
    private static Method prepareAndCommitObjectMethod;
    private static Method readPacketMethod;
    private static Method readObjectMethod;
    private static Method readEnvelopeMethod;
    private static Method readMultiplePacketMethod;
    private static Method readMultipleObjectMethod;
    private static Method renewMethod;
    private static Method renewAllMethod;
    private static Method renewAllLocalXtnLongsMethod;
    private static Method renewAllLocalXtnObjectsMethod;
    private static Method renewLocalXtnLongMethod;
    private static Method renewLocalXtnObjectMethod;
    private static Method replaceMethod;
    private static Method restartMethod;
	private static Method setClusterConfigFileMethod;
	private static Method setConfigMethod;
	private static Method setSecurityContextMethod;
	private static Method setStatisticsSamplingRateMethod;
	private static Method snapshotMethod;
	private static Method spaceCopyEntryPacketMethod;
	private static Method spaceCopyEntryMethod;
	private static Method startMethod;
	private static Method stopMethod;
	/**
	 * Handle for the update overload whose last parameter is int; updatePacketBooleanMethod holds
	 * the one ending in boolean.
	 */
	private static Method updatePacketListenerMethod;
    private static Method updatePacketBooleanMethod;
    private static Method updateObjectMethod;
    private static Method updateMultiplePacketsMethod;
    private static Method updateMultipleObjectsMethod;
	private static Method updateSecurityRuntimeMethod;
	private static Method writePacketMethod;
    private static Method writeObjectMethod;
	/**
	 * Handle for the EntryPacket[] write, distinct from writePacketMethod, which takes a single
	 * EntryPacket.
	 */
	private static Method writePacketsMethod;
	private static Method writeMultipleMethod;

   static{
      // All lookups share one try, so the first missing method stops the rest and leaves later
      // fields unassigned; class initialization then fails and no instance of the stub can be
      // used.
      try{
	// Resolved on the Jini TransactionParticipant interface with the primitive long named as
	// Long.TYPE. getMethod on an interface also finds methods inherited from its superinterfaces.
	abortLongMethod = loadClass("net.jini.core.transaction.server.TransactionParticipant").getMethod("abort", new Class[] {loadClass("net.jini.core.transaction.server.TransactionManager"), Long.TYPE});
	// The Object overload is resolved on IRemoteJSpace. getMethod needs the exact parameter
	// classes, and Object here does not match the long parameter of the overload above.
	abortObjectMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("abort",new Class[] {loadClass("net.jini.core.transaction.server.TransactionManager"), loadClass("java.lang.Object")});
	cancelMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("cancel", new Class[] {loadClass("java.lang.String"), loadClass("java.lang.String"), Integer.TYPE});
	// "[Ljava.lang.String;" and "[I" are the JVM descriptors for String[] and int[], which
	// Class.forName resolves.
	cancelAllMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("cancelAll", new Class[] {loadClass("[Ljava.lang.String;"), loadClass("[Ljava.lang.String;"), loadClass("[I") });
	// "[J" names long[]; the Object[] overload on the next line uses "[Ljava.lang.Object;"
	// instead.
	cancelAllLocalXtnLongsMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("cancelAllLocalXtn",new Class[] {loadClass("net.jini.core.transaction.server.TransactionManager"), loadClass("[J")});
  	cancelAllLocalXtnObjectsMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("cancelAllLocalXtn",new Class[] {loadClass("net.jini.core.transaction.server.TransactionManager"), loadClass("[Ljava.lang.Object;")});
	cancelLocalXtnLongMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("cancelLocalXtn",new Class[] {loadClass("net.jini.core.transaction.server.TransactionManager"), Long.TYPE});
	cancelLocalXtnObjectMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("cancelLocalXtn",new Class[] {loadClass("net.jini.core.transaction.server.TransactionManager"), loadClass("java.lang.Object")});
	// Needs IRemoteJSpaceAdmin to be loadable by name when this class initializes.
	changeReplicationStateMethod = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin").getMethod("changeReplicationState", new Class[] {loadClass("java.lang.String"), Boolean.TYPE});
	checkIfPendingAnswerMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("checkIfPendingAnswer", new Class[] {loadClass("java.lang.String"), loadClass("java.lang.String") });
	cleanMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("clean", new Class[] {loadClass("com.torvelio.core.SpaceContext")});
	// "[S" is short[]. The trailing Long.TYPE matches the primitive long that the packet clear
	// boxes into a Long.
	clearPacketMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("clear", new Class[] {loadClass("com.torvelio.core.EntryPacket"), loadClass("net.jini.core.transaction.Transaction"), loadClass("com.torvelio.core.SpaceContext"), loadClass("[S"), Long.TYPE});

	// POJO operations are resolved on IRemotePOJOSpace rather than IRemoteJSpace.
	clearObjectMethod = loadClass("com.torvelio.core.IRemotePOJOSpace").getMethod("clear", new Class[] {loadClass("java.lang.Object"), loadClass("net.jini.core.transaction.Transaction"), Integer.TYPE});


	commitLongMethod = loadClass("net.jini.core.transaction.server.TransactionParticipant").getMethod("commit", new Class[] {loadClass("net.jini.core.transaction.server.TransactionManager"), Long.TYPE});
	commitObjectMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("commit", new Class[] {loadClass("net.jini.core.transaction.server.TransactionManager"), loadClass("java.lang.Object")});
	countPacketMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("count", new Class[] {loadClass("com.torvelio.core.EntryPacket"), loadClass("net.jini.core.transaction.Transaction"), loadClass("com.torvelio.core.SpaceContext"), Long.TYPE, loadClass("[S"), Integer.TYPE});

	countObjectMethod = loadClass("com.torvelio.core.IRemotePOJOSpace").getMethod("count", new Class [] {loadClass("java.lang.Object"), loadClass("net.jini.core.transaction.Transaction"), Integer.TYPE});

	disableLogFileMethod = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin").getMethod("disableLogFile", new Class[] {Boolean.TYPE});
	// new Class[0] selects the no-argument method, just as an empty parameter list would.
	disableStubMethod = loadClass("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin").getMethod("disableStub", new Class[0]);
	dropClassMethod = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin").getMethod("dropClass", new Class[] {loadClass("java.lang.String")});
	// The no-argument getAdmin comes from the Jini Administrable interface; the SpaceContext
	// overload on the next line comes from IRemoteJSpace.
	getAdminMethod = loadClass("net.jini.admin.Administrable").getMethod("getAdmin", new Class[0]);
	getAdminWithContextMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("getAdmin", new Class[] {loadClass("com.torvelio.core.SpaceContext")});
	getClassTypeInfoMethod = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin").getMethod("getClassTypeInfo", new Class[] {loadClass("java.lang.String")});
	getClusterConfigFileMethod = loadClass("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin").getMethod("getClusterConfigFile", new Class[0]);
	getClusterPolicyMethod = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin").getMethod("getClusterPolicy", new Class[0]);
	getConfigMethod = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin").getMethod("getConfig", new Class[0]);

	getLightSocketAddressMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("getLightSocketAddress", new Class[] {loadClass("java.lang.String")});
	getLockedObjectsMethod = loadClass("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin").getMethod("getLockedObjects", new Class[] {loadClass("net.jini.core.transaction.Transaction")});
	getNameMethod = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin").getMethod("getName", new Class[0]);
	getReplicationStatusMethod = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin").getMethod("getReplicationStatus", new Class[0]);

	getReplicatorMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("getReplicator", new Class[0]);
	getRuntimeInfoMethod = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin").getMethod("getRuntimeInfo", new Class[0]);
	getRuntimeInfoWithNameMethod = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin").getMethod("getRuntimeInfo", new Class[]{loadClass("java.lang.String")});
	getSpacePumpMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("getSpacePump", new Class[0]);
	getStateMethod = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin").getMethod("getState", new Class[0]);
	getStatisticsMethod = loadClass("com.torvelio.core.admin.StatisticsAdmin").getMethod("getStatistics", new Class[0]);
	// java.lang.Integer rather than Integer.TYPE: this overload takes the wrapper, which is why
	// the stub passes its Integer argument through without conversion.
	getStatisticsWithIdMethod = loadClass("com.torvelio.core.admin.StatisticsAdmin").getMethod("getStatistics", new Class[]{loadClass("java.lang.Integer")});
	getStatisticsSamplingRateMethod = loadClass("com.torvelio.core.admin.StatisticsAdmin").getMethod("getStatisticsSamplingRate", new Class[0]);
	getStatisticsStringArrayMethod = loadClass("com.torvelio.core.admin.StatisticsAdmin").getMethod("getStatisticsStringArray", new Class[0]);
	getStubHandlerMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("getStubHandler", new Class[0]);
	// Integer.TYPE twice matches the two ints that getTransactionsInfo boxes.
	getTransactionsInfoMethod = loadClass("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin").getMethod("getTransactionsInfo", new Class[] {Integer.TYPE, Integer.TYPE});
	getUniqueIDMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("getUniqueID", new Class[0]);
	isStatisticsAvailableMethod = loadClass("com.torvelio.core.admin.StatisticsAdmin").getMethod("isStatisticsAvailable", new Class[0]);
	// Each Long.TYPE and Integer.TYPE position here is where the packet notify puts a Long or an
	// Integer in its argument array.
	notifyPacketMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("notify", new Class[] {loadClass("com.torvelio.core.EntryPacket"), loadClass("net.jini.core.transaction.Transaction"), loadClass("net.jini.core.event.RemoteEventListener"), Long.TYPE, loadClass("java.rmi.MarshalledObject"), Integer.TYPE, loadClass("com.torvelio.core.SpaceContext"), loadClass("[S"), Long.TYPE, Integer.TYPE});

	notifyObjectMethod = loadClass("com.torvelio.core.IRemotePOJOSpace").getMethod("notify", new Class[] {loadClass("java.lang.Object"), loadClass("net.jini.core.transaction.Transaction"), loadClass("net.jini.core.event.RemoteEventListener"), Long.TYPE, loadClass("java.rmi.MarshalledObject"), Integer.TYPE});

	oneWayClearMethod = loadClass("com.torvelio.core.IRemotePOJOSpace").getMethod("oneWayClear", new Class[] {loadClass("java.lang.Object"), loadClass("net.jini.core.transaction.Transaction"), Integer.TYPE });
	oneWayWriteMethod = loadClass("com.torvelio.core.IRemotePOJOSpace").getMethod("oneWayWrite", new Class[] {loadClass("java.lang.Object"), loadClass("net.jini.core.transaction.Transaction"), Long.TYPE, Integer.TYPE });
	oneWayWriteMultipleMethod = loadClass("com.torvelio.core.IRemotePOJOSpace").getMethod("oneWayWriteMultiple", new Class[] {loadClass("[Ljava.lang.Object;"), loadClass("net.jini.core.transaction.Transaction"), Long.TYPE, Integer.TYPE});
	pingMethod = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin").getMethod("ping", new Class[0]);
	prepareLongMethod = loadClass("net.jini.core.transaction.server.TransactionParticipant").getMethod("prepare", new Class[] {loadClass("net.jini.core.transaction.server.TransactionManager"), Long.TYPE});
	prepareObjectMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("prepare", new Class[] {loadClass("net.jini.core.transaction.server.TransactionManager"), loadClass("java.lang.Object")});
	prepareAndCommitLongMethod = loadClass("net.jini.core.transaction.server.TransactionParticipant").getMethod("prepareAndCommit", new Class[] {loadClass("net.jini.core.transaction.server.TransactionManager"), Long.TYPE});
	prepareAndCommitObjectMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("prepareAndCommit", new Class[] {loadClass("net.jini.core.transaction.server.TransactionManager"), loadClass("java.lang.Object")});
	// The long hash literal in each stub method is independent of this lookup. Changing a
	// parameter list here without changing the matching literal would send a hash that no longer
	// names this signature.
	readPacketMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("read", new Class[] {loadClass("com.torvelio.core.EntryPacket"), loadClass("net.jini.core.transaction.Transaction"), Long.TYPE, Boolean.TYPE, Boolean.TYPE, loadClass("com.torvelio.core.client.IJSpaceProxyListener"), Integer.TYPE, loadClass("com.torvelio.core.SpaceContext"), Boolean.TYPE, loadClass("[S"), Long.TYPE, Integer.TYPE});
	readObjectMethod = loadClass("com.torvelio.core.IRemotePOJOSpace").getMethod("read", new Class [] {loadClass("java.lang.Object"), loadClass("net.jini.core.transaction.Transaction"), Long.TYPE, Boolean.TYPE, Boolean.TYPE, Integer.TYPE});
	readEnvelopeMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("readEnvelope", new Class[] {loadClass("com.torvelio.map.Envelope")});
	readMultiplePacketMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("readMultiple", new Class[] {loadClass("com.torvelio.core.EntryPacket"), loadClass("net.jini.core.transaction.Transaction"), Boolean.TYPE, Integer.TYPE, loadClass("com.torvelio.core.SpaceContext"), Boolean.TYPE, loadClass("[S"), loadClass("[Ljava.lang.Object;"), Long.TYPE, Integer.TYPE});
	readMultipleObjectMethod = loadClass("com.torvelio.core.IRemotePOJOSpace").getMethod("readMultiple", new Class[] {loadClass("java.lang.Object"), loadClass("net.jini.core.transaction.Transaction"), Integer.TYPE, Boolean.TYPE, Integer.TYPE});
	renewMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("renew", new Class[] {loadClass("java.lang.String"), loadClass("java.lang.String"), Integer.TYPE, Long.TYPE});

	renewAllMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("renewAll", new Class[] {loadClass("[Ljava.lang.String;"), loadClass("[Ljava.lang.String;"), loadClass("[I"), loadClass("[J") });

	renewAllLocalXtnLongsMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("renewAllLocalXtn", new Class[] {loadClass("net.jini.core.transaction.server.TransactionManager"), loadClass("[J"), loadClass("[J")});

	renewAllLocalXtnObjectsMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("renewAllLocalXtn", new Class[] {loadClass("net.jini.core.transaction.server.TransactionManager"), loadClass("[Ljava.lang.Object;"), loadClass("[J")});
	renewLocalXtnLongMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("renewLocalXtn", new Class[] {loadClass("net.jini.core.transaction.server.TransactionManager"), Long.TYPE, Long.TYPE});
	renewLocalXtnObjectMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("renewLocalXtn", new Class[] {loadClass("net.jini.core.transaction.server.TransactionManager"), loadClass("java.lang.Object"), Long.TYPE});
 	// Eight parameter types, matching the positions of the boxed Long, Boolean and Long in
 	// replace.
 	replaceMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("replace", new Class[] {loadClass("com.torvelio.core.EntryPacket"), loadClass("com.torvelio.core.EntryPacket"), loadClass("net.jini.core.transaction.Transaction"), Long.TYPE, loadClass("com.torvelio.core.SpaceContext"), Boolean.TYPE, loadClass("[S"), Long.TYPE});
	restartMethod = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin").getMethod("restart", new Class[0]);
	setClusterConfigFileMethod = loadClass("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin").getMethod("setClusterConfigFile", new Class[] {loadClass("[B")});
	setConfigMethod = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin").getMethod("setConfig", new Class[] {loadClass("com.torvelio.core.JSpaceAttributes")});
	setSecurityContextMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("setSecurityContext", new Class[] {loadClass("com.torvelio.core.SpaceContext")});
	// The parameter is the java.lang.Long wrapper, not Long.TYPE, matching the unboxed argument
	// handling in setStatisticsSamplingRate.
	setStatisticsSamplingRateMethod = loadClass("com.torvelio.core.admin.StatisticsAdmin").getMethod("setStatisticsSamplingRate", new Class[]{loadClass("java.lang.Long")});
	snapshotMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("snapshot", new Class[] {loadClass("com.torvelio.core.EntryPacket")});
	// The EntryPacket overload of spaceCopy is resolved on IInternalRemoteJSpaceAdmin.
	spaceCopyEntryPacketMethod = loadClass("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin").getMethod("spaceCopy", new Class[] {loadClass("java.lang.String"), loadClass("com.torvelio.core.EntryPacket"), Boolean.TYPE, Integer.TYPE});
	// The Entry overload of spaceCopy is resolved on IRemoteJSpaceAdmin and takes the Jini Entry
	// type.
	spaceCopyEntryMethod = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin").getMethod("spaceCopy", new Class[] {loadClass("java.lang.String"), loadClass("net.jini.core.entry.Entry"), Boolean.TYPE, Integer.TYPE});
	startMethod = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin").getMethod("start", new Class[0]);
	stopMethod = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin").getMethod("stop", new Class[0]);
	updatePacketListenerMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("update", new Class[] {loadClass("com.torvelio.core.EntryPacket"), loadClass("net.jini.core.transaction.Transaction"), Long.TYPE, Long.TYPE, loadClass("com.torvelio.core.client.IJSpaceProxyListener"), Integer.TYPE, loadClass("com.torvelio.core.SpaceContext"), Boolean.TYPE, Long.TYPE, Integer.TYPE });
	// Only the final Boolean.TYPE separates this lookup from the one above, which ends in
	// Integer.TYPE.
	updatePacketBooleanMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("update", new Class[] {loadClass("com.torvelio.core.EntryPacket"), loadClass("net.jini.core.transaction.Transaction"), Long.TYPE, Long.TYPE, loadClass("com.torvelio.core.client.IJSpaceProxyListener"), Integer.TYPE, loadClass("com.torvelio.core.SpaceContext"), Boolean.TYPE, Long.TYPE, Boolean.TYPE });
	updateObjectMethod = loadClass("com.torvelio.core.IRemotePOJOSpace").getMethod("update", new Class [] {loadClass("java.lang.Object"), loadClass("net.jini.core.transaction.Transaction"), Long.TYPE, Long.TYPE, Integer.TYPE});

	// "[Lcom.torvelio.core.EntryPacket;" is the descriptor for EntryPacket[].
	updateMultiplePacketsMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("updateMultiple", new Class[] {loadClass("[Lcom.torvelio.core.EntryPacket;"), loadClass("net.jini.core.transaction.Transaction"), loadClass("[J"), loadClass("com.torvelio.core.SpaceContext"), Boolean.TYPE, Long.TYPE, Integer.TYPE});
	updateMultipleObjectsMethod = loadClass("com.torvelio.core.IRemotePOJOSpace").getMethod("updateMultiple", new Class [] {loadClass("[Ljava.lang.Object;"), loadClass("net.jini.core.transaction.Transaction"), loadClass("[J"), Integer.TYPE});
	updateSecurityRuntimeMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("updateSecurityRuntime", new Class[] {loadClass("com.torvelio.tools.filters.FiltersInfo")});
	writePacketMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("write", new Class[] {loadClass("com.torvelio.core.EntryPacket"), loadClass("net.jini.core.transaction.Transaction"), Long.TYPE, loadClass("com.torvelio.core.SpaceContext"), Long.TYPE});
	writeObjectMethod = loadClass("com.torvelio.core.IRemotePOJOSpace").getMethod("write", new Class [] {loadClass("java.lang.Object"), loadClass("net.jini.core.transaction.Transaction"), Long.TYPE, Integer.TYPE});
    	// The EntryPacket[] descriptor again, here for the batch write that the stub casts to
    	// Object[].
    	writePacketsMethod = loadClass("com.torvelio.core.IRemoteJSpace").getMethod("write", new Class[] {loadClass("[Lcom.torvelio.core.EntryPacket;"), loadClass("net.jini.core.transaction.Transaction"), Long.TYPE, loadClass("com.torvelio.core.SpaceContext"), Long.TYPE});

	writeMultipleMethod = loadClass("com.torvelio.core.IRemotePOJOSpace").getMethod("writeMultiple", new Class [] {loadClass("[Ljava.lang.Object;"), loadClass("net.jini.core.transaction.Transaction"), Long.TYPE, Integer.TYPE});
      }
      catch(NoSuchMethodException nosuchmethodexception){
	// Turns the checked NoSuchMethodException into an Error, which leaves the static initializer
	// unchanged and marks the class as failed; every later use of the class then throws
	// NoClassDefFoundError.
	throw new NoSuchMethodError("stub class initialization failed");
      }
   }
}
