/*
 * Client-side proxy for two remote operations. Each method asks the ORB for a request named after
 * the operation, invokes it and reads one reply value. A RemarshalException makes the method call
 * itself again. An ApplicationException becomes a MARSHAL system exception carrying its repository
 * id. The finally block always hands the reply stream back to the ORB, including a stream taken
 * from the exception.
 */
package interfaces_;

import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

/**
 * Client stub of TEST_ConnectObject_CORBA: each operation is sent by name through the delegate and
 * the reply read in the order TEST_ConnectObject_CORBAPOA writes it.
 */
public class _TEST_ConnectObject_CORBAStub extends ObjectImpl implements TEST_ConnectObject_CORBA
{

    public boolean test ()
    {
        InputStream $in = null;
        try {
            OutputStream $out = _request ("test", true);
            $in = _invoke ($out);
            boolean $result = $in.read_boolean ();
            return $result;
        } catch (ApplicationException $ex) {
            $in = $ex.getInputStream ();
            String _id = $ex.getId ();
            throw new org.omg.CORBA.MARSHAL (_id);
        } catch (RemarshalException $rm) {
            return test ();
        } finally {
            _releaseReply ($in);
        }
    }

    public int implementation_test ()
    {
        InputStream $in = null;
        try {
            OutputStream $out = _request ("implementation_test", true);
            $in = _invoke ($out);
            // The IDL unsigned long maps to a Java int, so a reply above Integer.MAX_VALUE reads
            // as a negative number.
            int $result = $in.read_ulong ();
            return $result;
        } catch (ApplicationException $ex) {
            $in = $ex.getInputStream ();
            String _id = $ex.getId ();
            throw new org.omg.CORBA.MARSHAL (_id);
        } catch (RemarshalException $rm) {
            return implementation_test ();
        } finally {
            _releaseReply ($in);
        }
    }

    /**
     * The repository id ObjectImpl reports for this type; _ids hands out a clone so callers cannot
     * change the shared array.
     */
    private static String[] __ids = {
        "IDL:interfaces_/TEST_ConnectObject_CORBA:1.0"};

    public String[] _ids ()
    {
        return __ids.clone ();
    }
}
