/*
 * Marshals TEST_ConnectObject_CORBA object references and converts generic CORBA objects to this
 * type. read takes a reference from the stream with _TEST_ConnectObject_CORBAStub as the stub
 * class and passes it through narrow; write sends it as a plain object reference. type() builds an
 * interface TypeCode once under the class lock and caches it.
 */
package interfaces_;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

abstract public class TEST_ConnectObject_CORBAHelper
{
    private static String  _id = "IDL:interfaces_/TEST_ConnectObject_CORBA:1.0";

    /**
     * The Any's TypeCode is set before the reference is marshalled and copied back through
     * read_value.
     */
    public static void insert (Any a, TEST_ConnectObject_CORBA that)
    {
        OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        a.read_value (out.create_input_stream (), type ());
    }

    public static TEST_ConnectObject_CORBA extract (Any a)
    {
        return read (a.create_input_stream ());
    }

    private static TypeCode __typeCode = null;
    synchronized public static TypeCode type ()
    {
        if (__typeCode == null)
        {
            __typeCode = ORB.init ().create_interface_tc (id (), "TEST_ConnectObject_CORBA");
        }
        return __typeCode;
    }

    public static String id ()
    {
        return _id;
    }

    public static TEST_ConnectObject_CORBA read (InputStream istream)
    {
        return narrow (istream.read_Object (_TEST_ConnectObject_CORBAStub.class));
    }

    public static void write (OutputStream ostream, TEST_ConnectObject_CORBA value)
    {
        ostream.write_Object(value);
    }

    /**
     * Null maps to null, an object already of this type is returned as is, an object whose _is_a
     * check against id() fails raises BAD_PARAM, and any other object gets a new stub sharing its
     * delegate.
     */
    public static TEST_ConnectObject_CORBA narrow (org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        else if (obj instanceof TEST_ConnectObject_CORBA)
            return (TEST_ConnectObject_CORBA)obj;
        else if (!obj._is_a (id ()))
            throw new BAD_PARAM ();
        else
        {
            // Casts to ObjectImpl to reach the delegate; an object of another class raises
            // ClassCastException here.
            Delegate delegate = ((ObjectImpl)obj)._get_delegate ();
            _TEST_ConnectObject_CORBAStub stub = new _TEST_ConnectObject_CORBAStub ();
            stub._set_delegate(delegate);
            return stub;
        }
    }

    /**
     * Like narrow but without the _is_a check, so any non-null object that is not already of this
     * type is wrapped in a stub without verifying its type.
     */
    public static TEST_ConnectObject_CORBA unchecked_narrow (org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        else if (obj instanceof TEST_ConnectObject_CORBA)
            return (TEST_ConnectObject_CORBA)obj;
        else
        {
            Delegate delegate = ((ObjectImpl)obj)._get_delegate ();
            _TEST_ConnectObject_CORBAStub stub = new _TEST_ConnectObject_CORBAStub ();
            stub._set_delegate(delegate);
            return stub;
        }
    }

}
