/*
 * Creates and converts sending references: narrow gives a typed reference from a generic object,
 * read and write move references over streams, and insert and extract wrap them in Any values.
 */
package interface2;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

/**
 * Narrows and marshals interface2::sending references, as TEST_ConnectObject_CORBAHelper does.
 */
abstract public class sendingHelper
{
  private static String  _id = "IDL:interface2/sending:1.0";

  public static void insert (Any a, sending that)
  {
    OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static sending extract (Any a)
  {
    return read (a.create_input_stream ());
  }

  private static TypeCode __typeCode = null;
  synchronized public static TypeCode type ()
  {
    if (__typeCode == null)
    {
      __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (id (), "sending");
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static sending read (InputStream istream)
  {
    // _sendingStub.class tells the stream which stub class to create for the reference before it
    // is narrowed.
    return narrow (istream.read_Object (_sendingStub.class));
  }

  public static void write (OutputStream ostream, sending value)
  {
    ostream.write_Object (value);
  }

  public static sending narrow (org.omg.CORBA.Object obj)
  {
    // null stays null, and an object already of type sending is returned as is. Otherwise _is_a
    // asks the object whether it supports the id, and a refusal raises BAD_PARAM.
    if (obj == null)
      return null;
    else if (obj instanceof sending)
      return (sending)obj;
    else if (!obj._is_a (id ()))
      throw new BAD_PARAM ();
    else
    {
      // The new stub shares the object's delegate, so its calls go to the same object.
      Delegate delegate = ((ObjectImpl)obj)._get_delegate ();
      _sendingStub stub = new _sendingStub ();
      stub._set_delegate (delegate);
      return stub;
    }
  }
}
