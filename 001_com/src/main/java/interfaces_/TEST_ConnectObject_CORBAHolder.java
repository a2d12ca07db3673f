/*
 * Streamable wrapper holding one TEST_ConnectObject_CORBA reference; _read, _write and _type
 * delegate to TEST_ConnectObject_CORBAHelper, so a read value has already been narrowed.
 */
package interfaces_;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

final public class TEST_ConnectObject_CORBAHolder
    implements Streamable
{
    /**
     * Null until assigned; write passes the current reference, null included, straight to
     * write_Object.
     */
    public TEST_ConnectObject_CORBA value = null;

    public TEST_ConnectObject_CORBAHolder ()
    {
    }

    public TEST_ConnectObject_CORBAHolder (TEST_ConnectObject_CORBA initialValue)
    {
        value = initialValue;
    }

    public void _read (InputStream i)
    {
        value = TEST_ConnectObject_CORBAHelper.read (i);
    }

    public void _write (OutputStream o)
    {
        TEST_ConnectObject_CORBAHelper.write (o, value);
    }

    public TypeCode _type ()
    {
        return TEST_ConnectObject_CORBAHelper.type ();
    }

}
