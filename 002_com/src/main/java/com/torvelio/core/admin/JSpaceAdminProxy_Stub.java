/*
 * Client-side Java RMI stub that forwards space administration calls to a remote object through
 * the RemoteRef inherited from RemoteStub. Each public method packs its arguments into an Object
 * array, boxing any primitives, and passes that array to ref.invoke along with a reflective Method
 * and a fixed 64-bit method hash. It then casts or unboxes the reply. The Method objects live in
 * static fields that the static initializer fills once from the interfaces that declare them, so
 * no call can be forwarded unless that initializer finished without error. Unchecked and remote
 * exceptions reach the caller unchanged, and other checked exceptions are wrapped in
 * UnexpectedException, except that dropClass also passes DropClassException through.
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
 * Holds no per-instance state of its own: the remote reference comes from the superclass and all
 * forwarding data sits in static fields, so one class-wide table of Method objects serves every
 * stub instance.
 */
public final class JSpaceAdminProxy_Stub extends RemoteStub
    implements IInternalRemoteJSpaceAdmin, StatisticsAdmin, ServiceAdmin
{
    /**
     * Pins the serialization stream version, so stub instances written by one build of this class
     * still read back in another as long as this value stays the same.
     */
    private static final long serialVersionUID = 2L;

    /**
     * Stores the reference in the inherited ref field, which every forwarding method calls invoke
     * on; the stub itself does no checking of the reference.
     */
    public JSpaceAdminProxy_Stub(RemoteRef remoteRef)
    {
        super(remoteRef);
    }

    /**
     * Forwards to the JoinAdmin addLookupAttributes method resolved in the static initializer. The
     * whole Entry[] travels as the single element of the argument array, so a null array is sent
     * as that one null element.
     */
    public void addLookupAttributes(Entry attributes[])
        throws RemoteException
    {
        try
        {
            // The long literal is the RMI method hash that identifies the target operation on the
            // server. It corresponds to the interface method's name and parameter types, so
            // changing this method's signature without changing the hash leaves the server unable
            // to match the call.
            ref.invoke(this, addLookupAttributesMethod, new Object[] {
                attributes
            }, 495230068873959748L);
        }
        catch(RuntimeException e)
        {
            // RuntimeException is caught before the broader Exception clause, so unchecked
            // failures reach the caller unchanged instead of being wrapped. In methods that return
            // values, this includes a ClassCastException from casting the reply.
            throw e;
        }
        catch(RemoteException e)
        {
            // RemoteException is in the throws clause, so communication failures and server-side
            // remote failures propagate as they are.
            throw e;
        }
        catch(Exception e)
        {
            // Any remaining checked exception is one the method signature cannot declare. It is
            // wrapped in java.rmi.UnexpectedException, itself a RemoteException, with the original
            // kept as the cause.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards addLookupGroups, resolved on JoinAdmin with a String[] parameter; the group names
     * are marshalled as one String[] argument element.
     */
    public void addLookupGroups(String groups[])
        throws RemoteException
    {
        try
        {
            ref.invoke(this, addLookupGroupsMethod, new Object[] {
                groups
            }, -8033838016655335476L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards addLookupLocators, resolved on JoinAdmin with a LookupLocator[] parameter; it uses
     * the same one-element argument array and exception mapping as the other JoinAdmin forwarders.
     */
    public void addLookupLocators(LookupLocator locators[])
        throws RemoteException
    {
        try
        {
            ref.invoke(this, addLookupLocatorsMethod, new Object[] {
                locators
            }, 5285081001827630511L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards addSpaceModeListener, resolved on IInternalRemoteJSpaceAdmin, and casts the reply
     * to SpaceMode; a null reply passes the cast and is returned as null. The listener is
     * marshalled as an ordinary argument, so what the server receives depends on how RMI
     * serializes or replaces that object.
     */
    public SpaceMode addSpaceModeListener(ISpaceModeListener listener)
        throws RemoteException
    {
        try
        {
            return (SpaceMode)ref.invoke(this, addSpaceModeListenerMethod, new Object[] {
                listener
            }, -3523414362175895403L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards changeReplicationState, resolved on IRemoteJSpaceAdmin with parameter types String
     * and boolean. The argument array holds objects, so the boolean is boxed. The Method's
     * primitive parameter type makes the RMI runtime write it as a primitive; for example,
     * enable=true is sent as the boolean true, not as a serialized Boolean object.
     */
    public void changeReplicationState(String name, boolean enable)
        throws RemoteException
    {
        try
        {
            ref.invoke(this, changeReplicationStateMethod, new Object[] {
                name, new Boolean(enable)
            }, 7918598693926693640L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Resolves a class by name for the static initializer. A missing class becomes
     * NoClassDefFoundError carrying the original message. Because that is an Error, the
     * initializer's NoSuchMethodException handler does not catch it, and it aborts class
     * initialization.
     */
    static Class loadClass(String className)
    {
        try
        {
            // Class.forName with one argument uses the defining class loader of this stub class,
            // so every interface and parameter type named in the initializer must be visible to
            // that loader.
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Forwards destroy, the one method resolved on DestroyAdmin. It takes no arguments, so null is
     * passed in place of an argument array.
     */
    public void destroy()
        throws RemoteException
    {
        try
        {
            // For a void remote method, the value returned by invoke is ignored; success is
            // signalled only by the absence of an exception.
            ref.invoke(this, destroyMethod, null, 6818594404755407126L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards disableLogFile from IRemoteJSpaceAdmin. The single boolean is boxed into the
     * argument array and written as a primitive because the resolved Method declares boolean.
     */
    public void disableLogFile(boolean disable)
        throws RemoteException
    {
        try
        {
            ref.invoke(this, disableLogFileMethod, new Object[] {
                new Boolean(disable)
            }, -1832528292170600822L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards disableStub from IInternalRemoteJSpaceAdmin with no arguments and no reply value,
     * so only exceptions tell the caller the outcome.
     */
    public void disableStub()
        throws RemoteException
    {
        try
        {
            ref.invoke(this, disableStubMethod, null, -6266916117256994541L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards dropClass from IRemoteJSpaceAdmin, with the class name as the only argument. It is
     * the one method here with an extra catch clause, so a DropClassException raised by the
     * invocation reaches the caller with its declared type instead of being wrapped.
     */
    public void dropClass(String className)
        throws DropClassException, RemoteException
    {
        try
        {
            ref.invoke(this, dropClassMethod, new Object[] {
                className
            }, 4069379763924971660L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(DropClassException e)
        {
            // DropClassException is rethrown with its own type. This clause must stay ahead of
            // catch(Exception), because a clause placed after a broader one is unreachable and the
            // compiler rejects it.
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards getClassTypeInfo from IRemoteJSpaceAdmin, passing the class name and casting the
     * reply to BasicTypeInfo. A reply of any other type makes the cast throw ClassCastException,
     * which the RuntimeException clause passes on unchanged.
     */
    public BasicTypeInfo getClassTypeInfo(String className)
        throws RemoteException
    {
        try
        {
            return (BasicTypeInfo)ref.invoke(this, getClassTypeInfoMethod, new Object[] {
                className
            }, 4079796748655401664L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards getClusterConfigFile from IInternalRemoteJSpaceAdmin and casts the reply to byte[];
     * a null reply is returned as null.
     */
    public byte[] getClusterConfigFile()
        throws RemoteException
    {
        try
        {
            return (byte[])ref.invoke(this, getClusterConfigFileMethod, null, -4807241826747764865L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards getClusterPolicy from IRemoteJSpaceAdmin with no arguments and returns the reply
     * cast to ClusterPolicy.
     */
    public ClusterPolicy getClusterPolicy()
        throws RemoteException
    {
        try
        {
            return (ClusterPolicy)ref.invoke(this, getClusterPolicyMethod, null, -3887105948520429333L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards getConfig from IRemoteJSpaceAdmin and casts the reply to SpaceConfig, a type from
     * this same package. The matching setter, setConfig, sends a JSpaceAttributes instead.
     */
    public SpaceConfig getConfig()
        throws RemoteException
    {
        try
        {
            return (SpaceConfig)ref.invoke(this, getConfigMethod, null, -25906311340981222L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards getLockedObjects from IInternalRemoteJSpaceAdmin, sending the Transaction as its
     * only argument. The reply is cast to the raw List type, so this stub does not check the
     * element types.
     */
    public List getLockedObjects(Transaction transaction)
        throws RemoteException
    {
        try
        {
            return (List)ref.invoke(this, getLockedObjectsMethod, new Object[] {
                transaction
            }, -2751881994157355488L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards getLookupAttributes from JoinAdmin and casts the reply to Entry[]. The array's
     * runtime type must be Entry[] or an array of an Entry subtype, or the cast fails.
     */
    public Entry[] getLookupAttributes()
        throws RemoteException
    {
        try
        {
            return (Entry[])ref.invoke(this, getLookupAttributesMethod, null, -3066153955492126058L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards getLookupGroups from JoinAdmin with no arguments, casting the reply to String[].
     */
    public String[] getLookupGroups()
        throws RemoteException
    {
        try
        {
            return (String[])ref.invoke(this, getLookupGroupsMethod, null, 251476207564230156L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards getLookupLocators from JoinAdmin with no arguments, casting the reply to
     * LookupLocator[].
     */
    public LookupLocator[] getLookupLocators()
        throws RemoteException
    {
        try
        {
            return (LookupLocator[])ref.invoke(this, getLookupLocatorsMethod, null, -34252160162550728L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards getName from IRemoteJSpaceAdmin and casts the reply to String.
     */
    public String getName()
        throws RemoteException
    {
        try
        {
            return (String)ref.invoke(this, getNameMethod, null, 6317137956467216454L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards getReplicationStatus from IRemoteJSpaceAdmin. The reply is an untyped Object[], so
     * this stub imposes no structure on its elements.
     */
    public Object[] getReplicationStatus()
        throws RemoteException
    {
        try
        {
            return (Object[])ref.invoke(this, getReplicationStatusMethod, null, -5920593335484823893L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * No-argument overload of getRuntimeInfo. It uses getRuntimeInfoMethod, resolved with an empty
     * parameter list, while the String overload below has its own Method and hash, so the two
     * calls reach different server methods.
     */
    public SpaceRuntimeInfo getRuntimeInfo()
        throws RemoteException
    {
        try
        {
            return (SpaceRuntimeInfo)ref.invoke(this, getRuntimeInfoMethod, null, 7213848591051100620L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * String overload of getRuntimeInfo, paired with getRuntimeInfoByNameMethod and its own hash.
     * The Method's parameter types drive how the arguments are marshalled, so pairing this call
     * with the other overload would mismatch the argument list.
     */
    public SpaceRuntimeInfo getRuntimeInfo(String className)
        throws RemoteException
    {
        try
        {
            return (SpaceRuntimeInfo)ref.invoke(this, getRuntimeInfoByNameMethod, new Object[] {
                className
            }, -1843537447114894315L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards getState from IRemoteJSpaceAdmin. For an int method, the RMI runtime reads a
     * primitive reply and hands it back wrapped in an Integer, which is cast and unboxed with
     * intValue.
     */
    public int getState()
        throws RemoteException
    {
        try
        {
            return ((Integer)ref.invoke(this, getStateMethod, null, 905183520575560769L)).intValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * No-argument getStatistics from StatisticsAdmin. The reply is cast to a raw Map, so this stub
     * does not check the key or value types.
     */
    public Map getStatistics()
        throws StatisticsNotAvailable, RemoteException
    {
        try
        {
            return (Map)ref.invoke(this, getStatisticsMethod, null, -6411298397316171554L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Integer overload of getStatistics. The parameter is the wrapper Integer, not int, so the
     * argument is sent as a serialized object and a null statisticsType is passed through as null.
     * The reply is cast to StatisticsContext.
     */
    public StatisticsContext getStatistics(Integer statisticsType)
        throws StatisticsNotAvailable, RemoteException
    {
        try
        {
            return (StatisticsContext)ref.invoke(this, getStatisticsByIdMethod, new Object[] {
                statisticsType
            }, -1403565705386581705L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards getStatisticsSamplingRate from StatisticsAdmin. The declared return type is the
     * wrapper Long, so a null reply is returned as null rather than unboxed.
     */
    public Long getStatisticsSamplingRate()
        throws StatisticsNotAvailable, RemoteException
    {
        try
        {
            return (Long)ref.invoke(this, getStatisticsSamplingRateMethod, null, -2805888911885559934L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards getStatisticsStringArray from StatisticsAdmin with no arguments, casting the reply
     * to String[].
     */
    public String[] getStatisticsStringArray()
        throws StatisticsNotAvailable, RemoteException
    {
        try
        {
            return (String[])ref.invoke(this, getStatisticsStringArrayMethod, null, -1686075952657353247L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards getTemplatesInfo from IInternalRemoteJSpaceAdmin, with the class name as the
     * argument; the reply is a raw List.
     */
    public List getTemplatesInfo(String className)
        throws RemoteException
    {
        try
        {
            return (List)ref.invoke(this, getTemplatesInfoMethod, new Object[] {
                className
            }, -6699362348656646253L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards getTransactionsInfo from IInternalRemoteJSpaceAdmin, resolved with two int
     * parameters. Both ints are boxed in declared order; for example, type 1 and status 2 become
     * {Integer(1), Integer(2)}, and each is written as a primitive int. The array order must match
     * the parameter order.
     */
    public TransactionInfo[] getTransactionsInfo(int type, int status)
        throws RemoteException
    {
        try
        {
            return (TransactionInfo[])ref.invoke(this, getTransactionsInfoMethod, new Object[] {
                new Integer(type), new Integer(status)
            }, -7721634331144706435L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards isStatisticsAvailable from StatisticsAdmin. The boolean reply comes back wrapped as
     * a Boolean and is unboxed with booleanValue.
     */
    public boolean isStatisticsAvailable()
        throws RemoteException
    {
        try
        {
            return ((Boolean)ref.invoke(this, isStatisticsAvailableMethod, null, 9117383191206091793L)).booleanValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards modifyLookupAttributes from JoinAdmin, sending both arrays as two argument elements
     * in declared order: attributeTemplates first, then attributes.
     */
    public void modifyLookupAttributes(Entry attributeTemplates[], Entry attributes[])
        throws RemoteException
    {
        try
        {
            ref.invoke(this, modifyLookupAttributesMethod, new Object[] {
                attributeTemplates, attributes
            }, 2468085044107373363L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards ping from IRemoteJSpaceAdmin with no arguments. A normal return means the round
     * trip completed, and a communication failure surfaces as a RemoteException.
     */
    public void ping()
        throws RemoteException
    {
        try
        {
            ref.invoke(this, pingMethod, null, 5866401369815527589L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards removeLookupGroups from JoinAdmin, with the group array as one argument element.
     */
    public void removeLookupGroups(String groups[])
        throws RemoteException
    {
        try
        {
            ref.invoke(this, removeLookupGroupsMethod, new Object[] {
                groups
            }, 838483172169936249L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards removeLookupLocators from JoinAdmin, with the locator array as one argument
     * element.
     */
    public void removeLookupLocators(LookupLocator locators[])
        throws RemoteException
    {
        try
        {
            ref.invoke(this, removeLookupLocatorsMethod, new Object[] {
                locators
            }, -4444041175166262018L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards removeSpaceModeListener from IInternalRemoteJSpaceAdmin, the counterpart of
     * addSpaceModeListener. Unlike the add call, which returns a SpaceMode, it returns nothing.
     */
    public void removeSpaceModeListener(ISpaceModeListener listener)
        throws RemoteException
    {
        try
        {
            ref.invoke(this, removeSpaceModeListenerMethod, new Object[] {
                listener
            }, -8177407649743635019L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards restart from IRemoteJSpaceAdmin with no arguments and no reply value.
     */
    public void restart()
        throws RemoteException
    {
        try
        {
            ref.invoke(this, restartMethod, null, -2563244869731757367L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards setClusterConfigFile from IInternalRemoteJSpaceAdmin, sending the byte array as one
     * argument element.
     */
    public void setClusterConfigFile(byte configFile[])
        throws RemoteException
    {
        try
        {
            ref.invoke(this, setClusterConfigFileMethod, new Object[] {
                configFile
            }, -4561949432222660166L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards setConfig from IRemoteJSpaceAdmin with a JSpaceAttributes argument.
     */
    public void setConfig(JSpaceAttributes attributes)
        throws RemoteException
    {
        try
        {
            ref.invoke(this, setConfigMethod, new Object[] {
                attributes
            }, 3460009628513065385L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards setLookupGroups from JoinAdmin, with the group array as one argument element.
     */
    public void setLookupGroups(String groups[])
        throws RemoteException
    {
        try
        {
            ref.invoke(this, setLookupGroupsMethod, new Object[] {
                groups
            }, 4773486190817653271L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards setLookupLocators from JoinAdmin, with the locator array as one argument element.
     */
    public void setLookupLocators(LookupLocator locators[])
        throws RemoteException
    {
        try
        {
            ref.invoke(this, setLookupLocatorsMethod, new Object[] {
                locators
            }, -435475758538673208L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards setStatisticsSamplingRate from StatisticsAdmin. The parameter is resolved as
     * java.lang.Long rather than long, so the value is serialized as an object and may be null.
     */
    public void setStatisticsSamplingRate(Long samplingRate)
        throws StatisticsNotAvailable, RemoteException
    {
        try
        {
            ref.invoke(this, setStatisticsSamplingRateMethod, new Object[] {
                samplingRate
            }, -4400304079477668523L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * spaceCopy overload taking an EntryPacket, resolved on IInternalRemoteJSpaceAdmin. Its four
     * arguments go in declared order, with the boolean and int boxed; for example,
     * includeNotifyTemplates=false and chunkSize=100 are sent as Boolean(false) and Integer(100)
     * and written as primitives.
     */
    public SpaceCopyStatus spaceCopy(String spaceUrl, EntryPacket templatePacket, boolean includeNotifyTemplates, int chunkSize)
        throws RemoteException
    {
        try
        {
            return (SpaceCopyStatus)ref.invoke(this, spaceCopyWithPacketMethod, new Object[] {
                spaceUrl, templatePacket, new Boolean(includeNotifyTemplates), new Integer(chunkSize)
            }, 5640254917181688412L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * spaceCopy overload taking an Entry template, resolved on IRemoteJSpaceAdmin rather than the
     * internal interface. It has its own Method and hash, so Java overload resolution on the
     * template's static type decides which remote method is called.
     */
    public SpaceCopyStatus spaceCopy(String spaceUrl, Entry template, boolean includeNotifyTemplates, int chunkSize)
        throws RemoteException
    {
        try
        {
            return (SpaceCopyStatus)ref.invoke(this, spaceCopyWithEntryMethod, new Object[] {
                spaceUrl, template, new Boolean(includeNotifyTemplates), new Integer(chunkSize)
            }, -1030798331798406995L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards start from IRemoteJSpaceAdmin with no arguments and no reply value.
     */
    public void start()
        throws SpaceAlreadyStartedException, RemoteException
    {
        try
        {
            ref.invoke(this, startMethod, null, -8025343665958530775L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards stop from IRemoteJSpaceAdmin with no arguments and no reply value.
     */
    public void stop()
        throws SpaceAlreadyStoppedException, RemoteException
    {
        try
        {
            ref.invoke(this, stopMethod, null, -2856118408655404442L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Reflective handles for the remote methods, one per forwarding method above, each set by the
     * static initializer and passed to ref.invoke with that method's hash. Overloads get separate
     * fields, such as getStatisticsMethod and getStatisticsByIdMethod, or getRuntimeInfoMethod and
     * getRuntimeInfoByNameMethod.
     */
    private static Method addLookupAttributesMethod;
    private static Method addLookupGroupsMethod;
    private static Method addLookupLocatorsMethod;
    private static Method addSpaceModeListenerMethod;
    private static Method changeReplicationStateMethod;
    private static Method destroyMethod;
    private static Method disableLogFileMethod;
    private static Method disableStubMethod;
    private static Method dropClassMethod;
    private static Method getClassTypeInfoMethod;
    private static Method getClusterConfigFileMethod;
    private static Method getClusterPolicyMethod;
    private static Method getConfigMethod;
    private static Method getLockedObjectsMethod;
    private static Method getLookupAttributesMethod;
    private static Method getLookupGroupsMethod;
    private static Method getLookupLocatorsMethod;
    private static Method getNameMethod;
    private static Method getReplicationStatusMethod;
    private static Method getRuntimeInfoMethod;
    private static Method getRuntimeInfoByNameMethod;
    private static Method getStateMethod;
    private static Method getStatisticsMethod;
    private static Method getStatisticsByIdMethod;
    private static Method getStatisticsSamplingRateMethod;
    private static Method getStatisticsStringArrayMethod;
    private static Method getTemplatesInfoMethod;
    private static Method getTransactionsInfoMethod;
    private static Method isStatisticsAvailableMethod;
    private static Method modifyLookupAttributesMethod;
    private static Method pingMethod;
    private static Method removeLookupGroupsMethod;
    private static Method removeLookupLocatorsMethod;
    private static Method removeSpaceModeListenerMethod;
    private static Method restartMethod;
    private static Method setClusterConfigFileMethod;
    private static Method setConfigMethod;
    private static Method setLookupGroupsMethod;
    private static Method setLookupLocatorsMethod;
    private static Method setStatisticsSamplingRateMethod;
    private static Method spaceCopyWithPacketMethod;
    private static Method spaceCopyWithEntryMethod;
    private static Method startMethod;
    private static Method stopMethod;
    /**
     * Cached Class objects for the declaring interfaces and parameter types. The static
     * initializer fills each one the first time it is needed and reuses it afterwards, so within
     * the initializer each class name is loaded at most once.
     */
    static Class joinAdminClass;
    static Class entryArrayClass;
    static Class stringArrayClass;
    static Class lookupLocatorArrayClass;
    static Class internalRemoteJSpaceAdminClass;
    static Class spaceModeListenerClass;
    static Class remoteJSpaceAdminClass;
    static Class stringClass;
    static Class destroyAdminClass;
    static Class transactionClass;
    static Class statisticsAdminClass;
    static Class integerClass;
    static Class byteArrayClass;
    static Class jSpaceAttributesClass;
    static Class longClass;
    static Class entryPacketClass;
    static Class entryClass;

    // Resolve the remote interface methods once; the stub invokes them through the remote reference
    static 
    {
        // Each statement looks a Method up with getMethod on the interface that declares it, using
        // exact parameter classes; a ternary either reuses a cached Class field or loads the class
        // through loadClass and stores it. Primitive parameters use Boolean.TYPE and Integer.TYPE,
        // while wrapper parameters such as Integer and Long are loaded as classes, so a lookup
        // succeeds only if primitive versus wrapper matches the interface exactly.
        try
        {
            // Array types are loaded by their binary names; for example,
            // "[Lnet.jini.core.entry.Entry;" stands for Entry[], which is the form Class.forName
            // expects for array classes.
            addLookupAttributesMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = loadClass("net.jini.admin.JoinAdmin"))).getMethod("addLookupAttributes", new Class[] {
                entryArrayClass != null ? entryArrayClass : (entryArrayClass = loadClass("[Lnet.jini.core.entry.Entry;"))
            });
            addLookupGroupsMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = loadClass("net.jini.admin.JoinAdmin"))).getMethod("addLookupGroups", new Class[] {
                stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;"))
            });
            addLookupLocatorsMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = loadClass("net.jini.admin.JoinAdmin"))).getMethod("addLookupLocators", new Class[] {
                lookupLocatorArrayClass != null ? lookupLocatorArrayClass : (lookupLocatorArrayClass = loadClass("[Lnet.jini.core.discovery.LookupLocator;"))
            });
            // The listener parameter type comes from a different package than the interface, and
            // both are resolved through the same loader as this stub.
            addSpaceModeListenerMethod = (internalRemoteJSpaceAdminClass != null ? internalRemoteJSpaceAdminClass : (internalRemoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("addSpaceModeListener", new Class[] {
                spaceModeListenerClass != null ? spaceModeListenerClass : (spaceModeListenerClass = loadClass("com.mileren.cluster.activeelection.ISpaceModeListener"))
            });
            changeReplicationStateMethod = (remoteJSpaceAdminClass != null ? remoteJSpaceAdminClass : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("changeReplicationState", new Class[] {
                stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), Boolean.TYPE
            });
            destroyMethod = (destroyAdminClass != null ? destroyAdminClass : (destroyAdminClass = loadClass("com.sun.jini.admin.DestroyAdmin"))).getMethod("destroy", new Class[0]);
            disableLogFileMethod = (remoteJSpaceAdminClass != null ? remoteJSpaceAdminClass : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("disableLogFile", new Class[] {
                Boolean.TYPE
            });
            disableStubMethod = (internalRemoteJSpaceAdminClass != null ? internalRemoteJSpaceAdminClass : (internalRemoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("disableStub", new Class[0]);
            dropClassMethod = (remoteJSpaceAdminClass != null ? remoteJSpaceAdminClass : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("dropClass", new Class[] {
                stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))
            });
            getClassTypeInfoMethod = (remoteJSpaceAdminClass != null ? remoteJSpaceAdminClass : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getClassTypeInfo", new Class[] {
                stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))
            });
            getClusterConfigFileMethod = (internalRemoteJSpaceAdminClass != null ? internalRemoteJSpaceAdminClass : (internalRemoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("getClusterConfigFile", new Class[0]);
            getClusterPolicyMethod = (remoteJSpaceAdminClass != null ? remoteJSpaceAdminClass : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getClusterPolicy", new Class[0]);
            getConfigMethod = (remoteJSpaceAdminClass != null ? remoteJSpaceAdminClass : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getConfig", new Class[0]);
            getLockedObjectsMethod = (internalRemoteJSpaceAdminClass != null ? internalRemoteJSpaceAdminClass : (internalRemoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("getLockedObjects", new Class[] {
                transactionClass != null ? transactionClass : (transactionClass = loadClass("net.jini.core.transaction.Transaction"))
            });
            getLookupAttributesMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = loadClass("net.jini.admin.JoinAdmin"))).getMethod("getLookupAttributes", new Class[0]);
            getLookupGroupsMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = loadClass("net.jini.admin.JoinAdmin"))).getMethod("getLookupGroups", new Class[0]);
            getLookupLocatorsMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = loadClass("net.jini.admin.JoinAdmin"))).getMethod("getLookupLocators", new Class[0]);
            getNameMethod = (remoteJSpaceAdminClass != null ? remoteJSpaceAdminClass : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getName", new Class[0]);
            getReplicationStatusMethod = (remoteJSpaceAdminClass != null ? remoteJSpaceAdminClass : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getReplicationStatus", new Class[0]);
            getRuntimeInfoMethod = (remoteJSpaceAdminClass != null ? remoteJSpaceAdminClass : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getRuntimeInfo", new Class[0]);
            // Same method name as getRuntimeInfoMethod but with a one-String parameter list, so
            // getMethod returns the other overload.
            getRuntimeInfoByNameMethod = (remoteJSpaceAdminClass != null ? remoteJSpaceAdminClass : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getRuntimeInfo", new Class[] {
                stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))
            });
            getStateMethod = (remoteJSpaceAdminClass != null ? remoteJSpaceAdminClass : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("getState", new Class[0]);
            getStatisticsMethod = (statisticsAdminClass != null ? statisticsAdminClass : (statisticsAdminClass = loadClass("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("getStatistics", new Class[0]);
            getStatisticsByIdMethod = (statisticsAdminClass != null ? statisticsAdminClass : (statisticsAdminClass = loadClass("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("getStatistics", new Class[] {
                integerClass != null ? integerClass : (integerClass = loadClass("java.lang.Integer"))
            });
            getStatisticsSamplingRateMethod = (statisticsAdminClass != null ? statisticsAdminClass : (statisticsAdminClass = loadClass("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("getStatisticsSamplingRate", new Class[0]);
            getStatisticsStringArrayMethod = (statisticsAdminClass != null ? statisticsAdminClass : (statisticsAdminClass = loadClass("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("getStatisticsStringArray", new Class[0]);
            getTemplatesInfoMethod = (internalRemoteJSpaceAdminClass != null ? internalRemoteJSpaceAdminClass : (internalRemoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("getTemplatesInfo", new Class[] {
                stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))
            });
            // Both parameters are Integer.TYPE, matching the int, int signature, so the lookup
            // would miss an overload declared with Integer wrappers.
            getTransactionsInfoMethod = (internalRemoteJSpaceAdminClass != null ? internalRemoteJSpaceAdminClass : (internalRemoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("getTransactionsInfo", new Class[] {
                Integer.TYPE, Integer.TYPE
            });
            isStatisticsAvailableMethod = (statisticsAdminClass != null ? statisticsAdminClass : (statisticsAdminClass = loadClass("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("isStatisticsAvailable", new Class[0]);
            // Both parameters are Entry[]; the second ternary finds entryArrayClass already set by
            // the first and reuses it.
            modifyLookupAttributesMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = loadClass("net.jini.admin.JoinAdmin"))).getMethod("modifyLookupAttributes", new Class[] {
                entryArrayClass != null ? entryArrayClass : (entryArrayClass = loadClass("[Lnet.jini.core.entry.Entry;")), entryArrayClass != null ? entryArrayClass : (entryArrayClass = loadClass("[Lnet.jini.core.entry.Entry;"))
            });
            pingMethod = (remoteJSpaceAdminClass != null ? remoteJSpaceAdminClass : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("ping", new Class[0]);
            removeLookupGroupsMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = loadClass("net.jini.admin.JoinAdmin"))).getMethod("removeLookupGroups", new Class[] {
                stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;"))
            });
            removeLookupLocatorsMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = loadClass("net.jini.admin.JoinAdmin"))).getMethod("removeLookupLocators", new Class[] {
                lookupLocatorArrayClass != null ? lookupLocatorArrayClass : (lookupLocatorArrayClass = loadClass("[Lnet.jini.core.discovery.LookupLocator;"))
            });
            removeSpaceModeListenerMethod = (internalRemoteJSpaceAdminClass != null ? internalRemoteJSpaceAdminClass : (internalRemoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("removeSpaceModeListener", new Class[] {
                spaceModeListenerClass != null ? spaceModeListenerClass : (spaceModeListenerClass = loadClass("com.mileren.cluster.activeelection.ISpaceModeListener"))
            });
            restartMethod = (remoteJSpaceAdminClass != null ? remoteJSpaceAdminClass : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("restart", new Class[0]);
            // "[B" is the binary name of byte[], the array form Class.forName accepts for a
            // primitive element type.
            setClusterConfigFileMethod = (internalRemoteJSpaceAdminClass != null ? internalRemoteJSpaceAdminClass : (internalRemoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("setClusterConfigFile", new Class[] {
                byteArrayClass != null ? byteArrayClass : (byteArrayClass = loadClass("[B"))
            });
            setConfigMethod = (remoteJSpaceAdminClass != null ? remoteJSpaceAdminClass : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("setConfig", new Class[] {
                jSpaceAttributesClass != null ? jSpaceAttributesClass : (jSpaceAttributesClass = loadClass("com.torvelio.core.JSpaceAttributes"))
            });
            setLookupGroupsMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = loadClass("net.jini.admin.JoinAdmin"))).getMethod("setLookupGroups", new Class[] {
                stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;"))
            });
            setLookupLocatorsMethod = (joinAdminClass != null ? joinAdminClass : (joinAdminClass = loadClass("net.jini.admin.JoinAdmin"))).getMethod("setLookupLocators", new Class[] {
                lookupLocatorArrayClass != null ? lookupLocatorArrayClass : (lookupLocatorArrayClass = loadClass("[Lnet.jini.core.discovery.LookupLocator;"))
            });
            setStatisticsSamplingRateMethod = (statisticsAdminClass != null ? statisticsAdminClass : (statisticsAdminClass = loadClass("com.torvelio.core.admin.StatisticsAdmin"))).getMethod("setStatisticsSamplingRate", new Class[] {
                longClass != null ? longClass : (longClass = loadClass("java.lang.Long"))
            });
            // The two spaceCopy lookups are on different interfaces and differ only in their
            // second parameter, EntryPacket versus Entry, with the trailing boolean and int
            // matched as primitives.
            spaceCopyWithPacketMethod = (internalRemoteJSpaceAdminClass != null ? internalRemoteJSpaceAdminClass : (internalRemoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IInternalRemoteJSpaceAdmin"))).getMethod("spaceCopy", new Class[] {
                stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), entryPacketClass != null ? entryPacketClass : (entryPacketClass = loadClass("com.torvelio.core.EntryPacket")), Boolean.TYPE, Integer.TYPE
            });
            spaceCopyWithEntryMethod = (remoteJSpaceAdminClass != null ? remoteJSpaceAdminClass : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("spaceCopy", new Class[] {
                stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), entryClass != null ? entryClass : (entryClass = loadClass("net.jini.core.entry.Entry")), Boolean.TYPE, Integer.TYPE
            });
            startMethod = (remoteJSpaceAdminClass != null ? remoteJSpaceAdminClass : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("start", new Class[0]);
            stopMethod = (remoteJSpaceAdminClass != null ? remoteJSpaceAdminClass : (remoteJSpaceAdminClass = loadClass("com.torvelio.core.admin.IRemoteJSpaceAdmin"))).getMethod("stop", new Class[0]);
        }
        catch(NoSuchMethodException e)
        {
            // Any failed lookup ends class initialization with NoSuchMethodError. Being an Error,
            // it leaves the initializer as it is, the class is then unusable, and later attempts
            // to use it fail with NoClassDefFoundError. The NoSuchMethodException naming the
            // missing method is dropped, so only this fixed message remains.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
}
