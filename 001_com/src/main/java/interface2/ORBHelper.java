/*
 * Converts ORB values to and from CORBA streams and Any values; read and write are the pair every
 * other method relies on.
 */
package interface2;

import org.omg.CORBA.Any;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Marshals the enum interface2::ORB as its unsigned long number.
 */
abstract public class ORBHelper
{
  private static String  _id = "IDL:interface2/ORB:1.0";

  public static void insert (Any a, ORB that)
  {
    OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    // The value is written to a scratch stream, then read back into the Any with the enum's
    // TypeCode.
    a.read_value (out.create_input_stream (), type ());
  }

  public static ORB extract (Any a)
  {
    return read (a.create_input_stream ());
  }

  private static TypeCode __typeCode = null;
  synchronized public static TypeCode type ()
  {
    // Built once on first use; synchronized so that concurrent first calls share a single
    // TypeCode.
    if (__typeCode == null)
    {
      __typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (ORBHelper.id (), "ORB",
          new String[] {"JAVA_IDL", "JACORB", "OMNIORB", "TAO", "MICO", "ORBACUS"});
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static ORB read (InputStream istream)
  {
    // Goes through from_int, so a number outside 0..5 on the wire raises BAD_PARAM.
    return ORB.from_int (istream.read_long ());
  }

  public static void write (OutputStream ostream, ORB value)
  {
    ostream.write_long (value.value ());
  }
}
