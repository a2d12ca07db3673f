/*
 * Server-side skeleton for TEST_ConnectObject_CORBA: _invoke maps the requested operation name
 * through the static _methods table to an index, runs the matching abstract operation on the
 * subclass, and writes its result into a reply created by the ResponseHandler. Names not in the
 * table raise BAD_OPERATION. _this obtains the servant's object reference via _this_object and
 * narrows it through the helper.
 */
package interfaces_;

import java.util.Hashtable;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

abstract public class TEST_ConnectObject_CORBAPOA
    extends Servant
    implements TEST_ConnectObject_CORBAOperations, InvokeHandler
{
    /**
     * Operation name to switch index, 0 for test and 1 for implementation_test; filled once in the
     * static block and only read afterwards.
     */
    private static Hashtable _methods = new Hashtable ();
    static
    {
        _methods.put ("test", new Integer (0));
        _methods.put ("implementation_test", new Integer (1));
    }

    public OutputStream _invoke (String method,
                            org.omg.CORBA.portable.InputStream in,
                           org.omg.CORBA.portable.ResponseHandler rh)
    {
        OutputStream out = null;
        Integer methodIndex = (Integer)_methods.get (method);
        if (methodIndex == null)
        {
            // Unknown operation names stop here; the default branch below is reached only if the
            // table and the switch disagree.
            throw new BAD_OPERATION (0, CompletionStatus.COMPLETED_MAYBE);
        }
        switch (methodIndex.intValue ())
        {
            case 0: // test
                {
                    boolean result = false;
                    result = this.test ();
                    // The reply stream is created only after the operation returns, so an
                    // exception thrown by the operation propagates with no reply written.
                    out = rh.createReply();
                    out.write_boolean (result);
                }
                break;
            case 1: // implementation_test
                {
                    int result = 0;
                    result = this.implementation_test ();
                    out = rh.createReply();
                    // The int result is written as an unsigned long with the same 32 bits, e.g. -1
                    // arrives as 4294967295 at a reader that treats it as unsigned.
                    out.write_ulong (result);
                }
                break;
            default:
                throw new BAD_OPERATION (0, CompletionStatus.COMPLETED_MAYBE);
        }
        return out;
    }

    private static String[] __ids = {
        "IDL:interfaces_/TEST_ConnectObject_CORBA:1.0"};

    public String[] _all_interfaces (POA poa, byte[] objectId)
    {
        // Returns a copy, so callers cannot change the shared ID array.
        return __ids.clone ();
    }

    public TEST_ConnectObject_CORBA _this()
    {
        // Uses the servant's default ORB context; the overload below takes an explicit ORB.
        return TEST_ConnectObject_CORBAHelper.narrow (_this_object ());
    }

    public TEST_ConnectObject_CORBA _this (org.omg.CORBA.ORB orb)
    {
        return TEST_ConnectObject_CORBAHelper.narrow (_this_object (orb));
    }

}
