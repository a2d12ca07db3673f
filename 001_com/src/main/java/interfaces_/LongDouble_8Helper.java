/*
 * Converts LongDouble_8 values to and from CORBA streams and Any containers as a struct of eight
 * octets in field order byte0 through byte7. insert marshals into a stream from the Any and loads
 * the bytes back under the struct TypeCode; extract and read consume the same eight octets. type()
 * builds that TypeCode lazily and caches it in a static field used by every caller, including the
 * holder.
 */
package interfaces_;

import org.omg.CORBA.Any;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

abstract public class LongDouble_8Helper
{
  private static String  _id = "IDL:interfaces_/LongDouble_8:1.0";

  /**
   * The Any's TypeCode is set before its value is loaded from the marshalled stream, and
   * read_value receives the same TypeCode.
   */
  public static void insert (Any a, LongDouble_8 that)
  {
    OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  /**
   * The Any's TypeCode is not compared; its contents are read as eight octets in field order.
   */
  public static LongDouble_8 extract (Any a)
  {
    return read (a.create_input_stream ());
  }

  private static TypeCode __typeCode = null;
  /**
   * Set only during the TypeCode build so that a re-entrant call returns a recursive TypeCode by
   * ID rather than building again.
   */
  private static boolean __active = false;
  synchronized public static TypeCode type ()
  {
    // Double check: the second test under the TypeCode.class lock covers a thread that finished
    // the build while this one waited.
    if (__typeCode == null)
    {
      synchronized (org.omg.CORBA.TypeCode.class)
      {
        if (__typeCode == null)
        {
          if (__active)
          {
            return org.omg.CORBA.ORB.init().create_recursive_tc ( _id );
          }
          __active = true;
          // Eight members, index i named "byte" + i with the octet TypeCode; this order must match
          // read and write.
          StructMember [] _members0 = new StructMember [8];
          TypeCode _tcOf_members0 = null;
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (TCKind.tk_octet);
          _members0[0] = new StructMember (
            "byte0",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (TCKind.tk_octet);
          _members0[1] = new StructMember (
            "byte1",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (TCKind.tk_octet);
          _members0[2] = new StructMember (
            "byte2",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (TCKind.tk_octet);
          _members0[3] = new StructMember (
            "byte3",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (TCKind.tk_octet);
          _members0[4] = new StructMember (
            "byte4",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (TCKind.tk_octet);
          _members0[5] = new StructMember (
            "byte5",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (TCKind.tk_octet);
          _members0[6] = new StructMember (
            "byte6",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (TCKind.tk_octet);
          _members0[7] = new StructMember (
            "byte7",
            _tcOf_members0,
            null);
          // The result is cached before __active is cleared, so later calls return this same
          // instance.
          __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (LongDouble_8Helper.id (), "LongDouble_8", _members0);
          __active = false;
        }
      }
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  /**
   * Reads eight octets into a new LongDouble_8 in the same order write emits them; nothing on the
   * stream identifies the fields.
   */
  public static LongDouble_8 read (InputStream istream)
  {
    LongDouble_8 value = new LongDouble_8 ();
    value.byte0 = istream.read_octet ();
    value.byte1 = istream.read_octet ();
    value.byte2 = istream.read_octet ();
    value.byte3 = istream.read_octet ();
    value.byte4 = istream.read_octet ();
    value.byte5 = istream.read_octet ();
    value.byte6 = istream.read_octet ();
    value.byte7 = istream.read_octet ();
    return value;
  }

  /**
   * Emits exactly eight octets, byte0 first; a null value throws NullPointerException at the first
   * field access.
   */
  public static void write (OutputStream ostream, LongDouble_8 value)
  {
    ostream.write_octet (value.byte0);
    ostream.write_octet (value.byte1);
    ostream.write_octet (value.byte2);
    ostream.write_octet (value.byte3);
    ostream.write_octet (value.byte4);
    ostream.write_octet (value.byte5);
    ostream.write_octet (value.byte6);
    ostream.write_octet (value.byte7);
  }

}
