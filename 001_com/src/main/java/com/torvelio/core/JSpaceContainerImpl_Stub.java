/*
 * Client-side RMI stub for a remote space container. Each IJSpaceContainer and
 * IJSpaceContainerAdmin operation, plus getAdmin, becomes one ref.invoke call on the inherited
 * RemoteRef. That call gets this stub, a cached reflective Method, the arguments in an Object
 * array (null when there are none) and a fixed long per operation. The static initializer resolves
 * all sixteen Method objects once, at class initialization, and caches the Class objects it loads
 * so each is looked up by name only once. Every method rethrows runtime exceptions,
 * RemoteException and its own declared exception unchanged, and wraps any other checked exception
 * in UnexpectedException.
 */
package com.torvelio.core;

import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.service.Service;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Instances hold no state of their own beyond what RemoteStub keeps. The RemoteRef given to the
 * constructor carries every call.
 */
public final class JSpaceContainerImpl_Stub extends RemoteStub implements IJSpaceContainer, IJSpaceContainerAdmin, Service, Remote {
    private static final long serialVersionUID = 2L;
    /**
     * There is one Method per remote operation, filled in by the static initializer and shared by
     * all stub instances. ref.invoke receives it to name the operation being called.
     */
    private static Method createSpaceMethod;
    private static Method destroySpaceMethod;
    private static Method getAdminMethod;
    private static Method getClusteredSpaceMethod;
    private static Method getConfigMethod;
    private static Method getNameMethod;
    private static Method getRuntimeConfigReportMethod;
    private static Method getSpaceMethod;
    private static Method getSpaceAttributesMethod;
    private static Method getSpaceNamesMethod;
    private static Method getURLMethod;
    private static Method isEmbeddedMethod;
    private static Method pingMethod;
    private static Method restartMethod;
    private static Method setConfigMethod;
    private static Method shutdownMethod;
    /**
     * These Class objects are cached by the null-check ternaries in the static initializer. Once a
     * field is non-null it is reused instead of calling loadClass again, so IJSpaceContainer is
     * loaded once although ten lookups use it.
     */
    public static java.lang.Class iJSpaceContainerClass;
    public static java.lang.Class stringClass;
    public static java.lang.Class jSpaceAttributesClass;
    public static java.lang.Class administrableClass;
    public static java.lang.Class iJSpaceContainerAdminClass;
    public static java.lang.Class containerConfigClass;

    static {
        // If getMethod finds no matching public method, class initialization aborts with
        // NoSuchMethodError. An unloadable class aborts it with NoClassDefFoundError from
        // loadClass. Either way the stub class cannot be initialized, and later attempts to use it
        // fail with NoClassDefFoundError.
        try {
            // getMethod matches exact parameter types, here String then JSpaceAttributes. The
            // order must be the same as in the interface declaration.
            createSpaceMethod = (((iJSpaceContainerClass != null) ? iJSpaceContainerClass : (iJSpaceContainerClass = loadClass("com.torvelio.core.IJSpaceContainer")))).getMethod("createSpace", ((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), ((jSpaceAttributesClass != null) ? jSpaceAttributesClass : (jSpaceAttributesClass = loadClass("com.torvelio.core.JSpaceAttributes")))
            );

            destroySpaceMethod = (((iJSpaceContainerClass != null) ? iJSpaceContainerClass : (iJSpaceContainerClass = loadClass("com.torvelio.core.IJSpaceContainer")))).getMethod("destroySpace", ((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))
            );

            // getAdmin is resolved on net.jini.admin.Administrable rather than on the container
            // interfaces, so the Method sent with that call names Administrable.
            getAdminMethod = (((administrableClass != null) ? administrableClass : (administrableClass = loadClass("net.jini.admin.Administrable")))).getMethod("getAdmin"

            );

            // The flag parameter is matched with the primitive boolean.class, not Boolean.class,
            // because getMethod compares declared parameter types exactly.
            getClusteredSpaceMethod = (((iJSpaceContainerClass != null) ? iJSpaceContainerClass : (iJSpaceContainerClass = loadClass("com.torvelio.core.IJSpaceContainer")))).getMethod("getClusteredSpace", ((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), boolean.class
            );

            // The five admin operations, getConfig, getName, getRuntimeConfigReport, restart and
            // setConfig, are looked up on IJSpaceContainerAdmin. The others are looked up on
            // IJSpaceContainer.
            getConfigMethod = (((iJSpaceContainerAdminClass != null) ? iJSpaceContainerAdminClass : (iJSpaceContainerAdminClass = loadClass("com.torvelio.core.admin.IJSpaceContainerAdmin")))).getMethod("getConfig"

            );

            getNameMethod = (((iJSpaceContainerAdminClass != null) ? iJSpaceContainerAdminClass : (iJSpaceContainerAdminClass = loadClass("com.torvelio.core.admin.IJSpaceContainerAdmin")))).getMethod("getName"

            );

            getRuntimeConfigReportMethod = (((iJSpaceContainerAdminClass != null) ? iJSpaceContainerAdminClass : (iJSpaceContainerAdminClass = loadClass("com.torvelio.core.admin.IJSpaceContainerAdmin")))).getMethod("getRuntimeConfigReport"

            );

            getSpaceMethod = (((iJSpaceContainerClass != null) ? iJSpaceContainerClass : (iJSpaceContainerClass = loadClass("com.torvelio.core.IJSpaceContainer")))).getMethod("getSpace", ((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), boolean.class
            );

            getSpaceAttributesMethod = (((iJSpaceContainerClass != null) ? iJSpaceContainerClass : (iJSpaceContainerClass = loadClass("com.torvelio.core.IJSpaceContainer")))).getMethod("getSpaceAttributes", ((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))
            );

            getSpaceNamesMethod = (((iJSpaceContainerClass != null) ? iJSpaceContainerClass : (iJSpaceContainerClass = loadClass("com.torvelio.core.IJSpaceContainer")))).getMethod("getSpaceNames"

            );

            getURLMethod = (((iJSpaceContainerClass != null) ? iJSpaceContainerClass : (iJSpaceContainerClass = loadClass("com.torvelio.core.IJSpaceContainer")))).getMethod("getURL"

            );

            isEmbeddedMethod = (((iJSpaceContainerClass != null) ? iJSpaceContainerClass : (iJSpaceContainerClass = loadClass("com.torvelio.core.IJSpaceContainer")))).getMethod("isEmbedded"

            );

            pingMethod = (((iJSpaceContainerClass != null) ? iJSpaceContainerClass : (iJSpaceContainerClass = loadClass("com.torvelio.core.IJSpaceContainer")))).getMethod("ping"

            );

            restartMethod = (((iJSpaceContainerAdminClass != null) ? iJSpaceContainerAdminClass : (iJSpaceContainerAdminClass = loadClass("com.torvelio.core.admin.IJSpaceContainerAdmin")))).getMethod("restart"

            );

            setConfigMethod = (((iJSpaceContainerAdminClass != null) ? iJSpaceContainerAdminClass : (iJSpaceContainerAdminClass = loadClass("com.torvelio.core.admin.IJSpaceContainerAdmin")))).getMethod("setConfig", ((containerConfigClass != null) ? containerConfigClass : (containerConfigClass = loadClass("com.torvelio.core.admin.ContainerConfig")))
            );

            shutdownMethod = (((iJSpaceContainerClass != null) ? iJSpaceContainerClass : (iJSpaceContainerClass = loadClass("com.torvelio.core.IJSpaceContainer")))).getMethod("shutdown"

            );

        } catch (NoSuchMethodException e) {
            // The message of the caught NoSuchMethodException is dropped, so this fixed text does
            // not say which method was missing.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    public JSpaceContainerImpl_Stub(RemoteRef ref) {
        // The reference becomes the inherited ref field that every method below calls invoke on.
        super(ref);
    }

    /**
     * Class.forName resolves the name with this class's defining loader and initializes the class.
     * A missing class is rethrown as the unchecked NoClassDefFoundError, keeping its message,
     * because the initializer's catch handles only NoSuchMethodException.
     */
    public static java.lang.Class loadClass(String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    @Override
    public IJSpace createSpace(String s, JSpaceAttributes jSpaceAttributes)
            throws CreateException, RemoteException {
        try {
            // The long after the argument array is the per-operation number that RemoteRef.invoke
            // takes alongside the Method. Each operation passes its own constant, and no two
            // methods here share one.
            Object $result = ref.invoke(this, createSpaceMethod, new Object[]{s, jSpaceAttributes},

                    355516491280818010L);
            // A reply of another type fails this cast with ClassCastException, which the
            // RuntimeException branch passes through. A null reply is returned as null.
            return ((IJSpace) $result);

        } catch (RuntimeException e) {
            // RuntimeException must be caught before the final Exception branch. Otherwise
            // unchecked failures such as a failed cast would be wrapped in UnexpectedException.
            throw e;

        } catch (RemoteException e) {
            // RemoteException is a subclass of Exception, so it also needs its own branch ahead of
            // the catch-all to reach the caller with its original type.
            throw e;

        } catch (CreateException e) {
            // CreateException is in createSpace's throws clause, so the caller receives it as is
            // rather than wrapped.
            throw e;

        } catch (Exception e) {
            // What reaches this branch is a checked exception the throws clause cannot carry. It
            // is wrapped in UnexpectedException, which extends RemoteException and so fits the
            // declared RemoteException.
            throw new UnexpectedException("undeclared checked exception", e);

        }

    }

    @Override
    public void destroySpace(String s)
            throws DestroyedFailedException, RemoteException {
        try {
            // The reply is discarded because destroySpace returns void. Only a thrown exception
            // tells the caller the call failed.
            ref.invoke(this, destroySpaceMethod, new Object[]{s},

                    6297461952938896461L);

        } catch (RuntimeException e) {
            throw e;

        } catch (RemoteException e) {
            throw e;

        } catch (DestroyedFailedException e) {
            // DestroyedFailedException is declared by destroySpace and passed through unchanged,
            // like CreateException in createSpace.
            throw e;

        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);

        }

    }

    @Override
    public Object getAdmin()
            throws RemoteException {
        try {
            // With no arguments, null is passed instead of an empty array. The reply is returned
            // as a plain Object with no cast.
            Object $result = ref.invoke(this, getAdminMethod, null,

                    -3932229466367774995L);
            return $result;

        } catch (RuntimeException e) {
            throw e;

        } catch (RemoteException e) {
            throw e;

        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);

        }

    }

    @Override
    public IJSpace getClusteredSpace(String s, boolean isStartIfNeedIt)
            throws NoSuchNameException, RemoteException {
        try {
            // invoke takes an Object array, so the primitive flag is boxed. For example,
            // getClusteredSpace("x", true) sends {"x", a Boolean holding true}.
            Object $result = ref.invoke(this, getClusteredSpaceMethod, new Object[]{s, new Boolean(isStartIfNeedIt)},

                    8740820970044051257L);
            return ((IJSpace) $result);

        } catch (RuntimeException e) {
            throw e;

        } catch (RemoteException e) {
            throw e;

        } catch (NoSuchNameException e) {
            // NoSuchNameException is declared by this method, so it is rethrown, not wrapped.
            throw e;

        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);

        }

    }

    @Override
    public ContainerConfig getConfig()
            throws RemoteException {
        try {
            Object $result = ref.invoke(this, getConfigMethod, null,

                    -7353233316562103438L);
            return ((ContainerConfig) $result);

        } catch (RuntimeException e) {
            throw e;

        } catch (RemoteException e) {
            throw e;

        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);

        }

    }

    @Override
    public String getName()
            throws RemoteException {
        try {
            // Unlike JSpaceContainerProxy, which returns a stored name, this stub asks the server
            // for the name on every call.
            Object $result = ref.invoke(this, getNameMethod, null,

                    6317137956467216454L);
            return ((String) $result);

        } catch (RuntimeException e) {
            throw e;

        } catch (RemoteException e) {
            throw e;

        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);

        }

    }

    @Override
    public String getRuntimeConfigReport()
            throws RemoteException {
        try {
            Object $result = ref.invoke(this, getRuntimeConfigReportMethod, null,

                    -4006089029398452322L);
            return ((String) $result);

        } catch (RuntimeException e) {
            throw e;

        } catch (RemoteException e) {
            throw e;

        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);

        }

    }

    @Override
    public IJSpace getSpace(String s, boolean isStartIfNeedIt)
            throws NoSuchNameException, RemoteException {
        try {
            // Argument handling is the same as in getClusteredSpace. Only the Method and the
            // operation number differ, and those decide which server operation runs.
            Object $result = ref.invoke(this, getSpaceMethod, new Object[]{s, new Boolean(isStartIfNeedIt)},

                    8057966409920819640L);
            return ((IJSpace) $result);

        } catch (RuntimeException e) {
            throw e;

        } catch (RemoteException e) {
            throw e;

        } catch (NoSuchNameException e) {
            throw e;

        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);

        }

    }

    @Override
    public JSpaceAttributes getSpaceAttributes(String s)
            throws NoSuchNameException, RemoteException {
        try {
            // The single String argument still goes in a one-element array, since invoke accepts
            // arguments only as an array.
            Object $result = ref.invoke(this, getSpaceAttributesMethod, new Object[]{s},

                    -140871339095287230L);
            return ((JSpaceAttributes) $result);

        } catch (RuntimeException e) {
            throw e;

        } catch (RemoteException e) {
            throw e;

        } catch (NoSuchNameException e) {
            throw e;

        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);

        }

    }

    @Override
    public String[] getSpaceNames()
            throws RemoteException {
        try {
            Object $result = ref.invoke(this, getSpaceNamesMethod, null,

                    -5695087749148317205L);
            // The cast requires the reply to be an actual String array. An Object array holding
            // strings would fail it with ClassCastException.
            return ((String[]) $result);

        } catch (RuntimeException e) {
            throw e;

        } catch (RemoteException e) {
            throw e;

        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);

        }

    }

    @Override
    public SpaceURL getURL()
            throws RemoteException {
        try {
            Object $result = ref.invoke(this, getURLMethod, null,

                    7787655548712796566L);
            return ((SpaceURL) $result);

        } catch (RuntimeException e) {
            throw e;

        } catch (RemoteException e) {
            throw e;

        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);

        }

    }

    @Override
    public boolean isEmbedded()
            throws RemoteException {
        try {
            Object $result = ref.invoke(this, isEmbeddedMethod, null,

                    -1306454385630591196L);
            // The reply arrives as a boxed Boolean and is unwrapped here. A null reply would throw
            // NullPointerException from booleanValue, and the RuntimeException branch passes that
            // on.
            return ((Boolean) $result).booleanValue();

        } catch (RuntimeException e) {
            throw e;

        } catch (RemoteException e) {
            throw e;

        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);

        }

    }

    @Override
    public void ping()
            throws RemoteException {
        try {
            // Nothing is returned. The call completes normally when the remote invocation
            // succeeds, and any failure reaches the caller as an exception.
            ref.invoke(this, pingMethod, null,

                    5866401369815527589L);

        } catch (RuntimeException e) {
            throw e;

        } catch (RemoteException e) {
            throw e;

        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);

        }

    }

    @Override
    public void restart()
            throws RemoteException {
        try {
            ref.invoke(this, restartMethod, null,

                    -2563244869731757367L);

        } catch (RuntimeException e) {
            throw e;

        } catch (RemoteException e) {
            throw e;

        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);

        }

    }

    @Override
    public void setConfig(ContainerConfig containerConfig)
            throws RemoteException {
        try {
            // The config object is the sole element of the argument array, and nothing comes back.
            ref.invoke(this, setConfigMethod, new Object[]{containerConfig},

                    2343031744132305548L);

        } catch (RuntimeException e) {
            throw e;

        } catch (RemoteException e) {
            throw e;

        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);

        }

    }

    @Override
    public void shutdown()
            throws RemoteException {
        try {
            // Like ping and restart, this sends no arguments and discards the reply.
            ref.invoke(this, shutdownMethod, null,

                    -7207851917985848402L);

        } catch (RuntimeException e) {
            throw e;

        } catch (RemoteException e) {
            throw e;

        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);

        }

    }

}
