/*
 * Client-side proxy for ISpaceContent over Java RMI: each interface method forwards its arguments
 * through the RemoteRef held by RemoteStub. The static initializer looks up the five Method
 * objects once through reflection, caching the Class objects it needs. Each call passes the
 * matching Method plus the constant long that RemoteRef.invoke takes as the method hash. Primitive
 * arguments are boxed and results are cast back, so the remote side must return a List for get and
 * a Boolean for isPersistent.
 */
package com.torvelio.core;

import com.torvelio.core.sadapter.SAException;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.List;

public final
class SpaceContent_Stub
    extends RemoteStub
    implements ISpaceContent
{
    private static final long serialVersionUID = 2;
    
    private static Method $method_close_0;
    private static Method $method_get_1;
    private static Method $method_init_2;
    private static Method $method_initNotifyTemplates_3;
    private static Method $method_isPersistent_4;
    
    /**
     * Class caches shared by the static initializer; each lookup stores its result so the next
     * lookup reuses it.
     */
    static Class iSpaceContentClass;
    static Class stringClass;
    static Class entryPacketClass;
    
    static {
	try {
	    $method_close_0 = (((iSpaceContentClass != null) ?
			       iSpaceContentClass :
			       (iSpaceContentClass = classForName("com.torvelio.core.ISpaceContent"))).getMethod("close", new java.lang.Class[] {}));
	    $method_get_1 = (((iSpaceContentClass != null) ?
			      iSpaceContentClass :
			      (iSpaceContentClass = classForName("com.torvelio.core.ISpaceContent"))).getMethod("get", new java.lang.Class[] {Integer.TYPE}));
	    $method_init_2 = (((iSpaceContentClass != null) ?
			       iSpaceContentClass :
			       (iSpaceContentClass = classForName("com.torvelio.core.ISpaceContent"))).getMethod("init", new java.lang.Class[] {((stringClass != null) ?
																							   stringClass :
																							   (stringClass = classForName("java.lang.String"))), ((entryPacketClass != null) ?
																																			   entryPacketClass :
																																			   (entryPacketClass = classForName("com.torvelio.core.EntryPacket"))), Boolean.TYPE, Boolean.TYPE, Boolean.TYPE}));
	    $method_initNotifyTemplates_3 = (((iSpaceContentClass != null) ?
					      iSpaceContentClass :
					      (iSpaceContentClass = classForName("com.torvelio.core.ISpaceContent"))).getMethod("initNotifyTemplates", new java.lang.Class[] {}));
	    $method_isPersistent_4 = (((iSpaceContentClass != null) ?
				       iSpaceContentClass :
				       (iSpaceContentClass = classForName("com.torvelio.core.ISpaceContent"))).getMethod("isPersistent", new java.lang.Class[] {}));
	} catch (NoSuchMethodException e) {
	    // A missing method turns class loading into a NoSuchMethodError, so a stub that does not
	    // match ISpaceContent fails when loaded rather than on its first call.
	    throw new NoSuchMethodError("stub class initialization failed");
	}
    }
    
    // constructors
    public SpaceContent_Stub(RemoteRef ref) {
	super(ref);
    }
    
    // methods from remote interfaces
    
    // implementation of close()
    public void close()
	throws SAException, Exception, RemoteException
    {
	// close takes no arguments, so null is passed in place of an argument array.
	ref.invoke(this, $method_close_0, null, -4742752445160157748L);
    }
    
    // implementation of get(int)
    public List get(int $param_int_1)
	throws SAException, Exception, RemoteException
    {
	// The int is boxed because invoke takes an Object array. The result is cast to List without a
	// check, and a null result, which get returns at the end of the data, passes through.
	Object $result = ref.invoke(this, $method_get_1, new Object[] {new Integer($param_int_1)    }, 4996173810652836900L);
	
	return ((List)$result);
    }
    
    // implementation of init(String, EntryPacket, boolean, boolean, boolean)
    public void init(String $param_String_1, EntryPacket $param_EntryPacket_2, boolean $param_boolean_3, boolean $param_boolean_4, boolean $param_boolean_5)
	throws SAException, Exception, RemoteException
    {
	// The three flags are boxed in the order init declares them: useReplicationPolicy,
	// includeNotifyTemplates, transientOnly.
	ref.invoke(this, $method_init_2, new Object[] {$param_String_1, $param_EntryPacket_2, new Boolean($param_boolean_3), new Boolean($param_boolean_4), new Boolean($param_boolean_5)}, 8876989598369825710L);
    }
    
    // implementation of initNotifyTemplates()
    public void initNotifyTemplates()
	throws SAException, Exception, RemoteException
    {
	ref.invoke(this, $method_initNotifyTemplates_3, null, 5645592864631012735L);
    }
    
    // implementation of isPersistent()
    public boolean isPersistent()
	throws RemoteException
    {
	// Because isPersistent declares only RemoteException, runtime and remote exceptions are
	// rethrown as they are, and any other checked exception is wrapped in UnexpectedException.
	try {
	    Object $result = ref.invoke(this, $method_isPersistent_4, null, 7760958154707969455L);
	    return ((Boolean) $result).booleanValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // stub class utility methods
    static Class classForName(String className) {
	// Turns a missing class into NoClassDefFoundError, which the static initializer can throw
	// because it cannot throw checked exceptions.
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
