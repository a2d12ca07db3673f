/*
 * Converts LongDouble_16 values to and from CORBA streams and Any containers as a struct of
 * sixteen octets, written and read in field order byte0 through byte15. insert marshals the value
 * into a stream taken from the Any and loads those bytes back into the Any under the struct
 * TypeCode. extract and read consume the same sixteen octets in the same order. type() builds that
 * TypeCode lazily, caches it in a static field, and every caller gets the cached value.
 */
package interfaces_;

import org.omg.CORBA.Any;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

abstract public class LongDouble_16Helper
{
  /**
   * Repository ID used both for the struct TypeCode and for the recursive placeholder, so the
   * type's identity on the wire comes from this string.
   */
  private static String  _id = "IDL:interfaces_/LongDouble_16:1.0";

  /**
   * Sets the Any's TypeCode first, then marshals into a stream from the same Any and copies those
   * bytes back with read_value under that TypeCode; write and read must agree on octet order for
   * the round trip to hold.
   */
  public static void insert (Any a, LongDouble_16 that)
  {
    OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  /**
   * No TypeCode comparison is made here; whatever the Any holds is read as sixteen octets in field
   * order.
   */
  public static LongDouble_16 extract (Any a)
  {
    return read (a.create_input_stream ());
  }

  /**
   * Cached struct TypeCode, shared by insert, the holder and any other caller of type(); null
   * until the first build completes.
   */
  private static TypeCode __typeCode = null;
  /**
   * True only while the TypeCode is being built, so a re-entrant call during construction can be
   * told apart from a fresh one.
   */
  private static boolean __active = false;
  synchronized public static TypeCode type ()
  {
    // The outer check avoids the TypeCode.class lock once the cache is filled; the inner check
    // repeats it because another thread may have finished the build while this one waited for the
    // lock.
    if (__typeCode == null)
    {
      synchronized (org.omg.CORBA.TypeCode.class)
      {
        if (__typeCode == null)
        {
          // A re-entrant call during the build gets a recursive TypeCode that refers back to this
          // ID instead of starting a second build.
          if (__active)
          {
            return org.omg.CORBA.ORB.init().create_recursive_tc ( _id );
          }
          __active = true;
          // Sixteen members, index i holding field "byte" + i, each with the primitive octet
          // TypeCode and a null type_def; the member order here must match the order used by read
          // and write.
          StructMember [] _members0 = new StructMember [16];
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
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (TCKind.tk_octet);
          _members0[8] = new StructMember (
            "byte8",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (TCKind.tk_octet);
          _members0[9] = new StructMember (
            "byte9",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (TCKind.tk_octet);
          _members0[10] = new StructMember (
            "byte10",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (TCKind.tk_octet);
          _members0[11] = new StructMember (
            "byte11",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (TCKind.tk_octet);
          _members0[12] = new StructMember (
            "byte12",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (TCKind.tk_octet);
          _members0[13] = new StructMember (
            "byte13",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (TCKind.tk_octet);
          _members0[14] = new StructMember (
            "byte14",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (TCKind.tk_octet);
          _members0[15] = new StructMember (
            "byte15",
            _tcOf_members0,
            null);
          // The struct TypeCode is assigned to the cache before __active is cleared, so any later
          // call returns this same instance.
          __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (LongDouble_16Helper.id (), "LongDouble_16", _members0);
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
   * Fills a new LongDouble_16 from sixteen successive read_octet calls; the stream carries no
   * field names, so the order must mirror write exactly.
   */
  public static LongDouble_16 read (InputStream istream)
  {
    LongDouble_16 value = new LongDouble_16 ();
    value.byte0 = istream.read_octet ();
    value.byte1 = istream.read_octet ();
    value.byte2 = istream.read_octet ();
    value.byte3 = istream.read_octet ();
    value.byte4 = istream.read_octet ();
    value.byte5 = istream.read_octet ();
    value.byte6 = istream.read_octet ();
    value.byte7 = istream.read_octet ();
    value.byte8 = istream.read_octet ();
    value.byte9 = istream.read_octet ();
    value.byte10 = istream.read_octet ();
    value.byte11 = istream.read_octet ();
    value.byte12 = istream.read_octet ();
    value.byte13 = istream.read_octet ();
    value.byte14 = istream.read_octet ();
    value.byte15 = istream.read_octet ();
    return value;
  }

  /**
   * Writes the sixteen fields as octets in index order, sixteen bytes in total; a null value
   * throws NullPointerException on the first field access.
   */
  public static void write (OutputStream ostream, LongDouble_16 value)
  {
    ostream.write_octet (value.byte0);
    ostream.write_octet (value.byte1);
    ostream.write_octet (value.byte2);
    ostream.write_octet (value.byte3);
    ostream.write_octet (value.byte4);
    ostream.write_octet (value.byte5);
    ostream.write_octet (value.byte6);
    ostream.write_octet (value.byte7);
    ostream.write_octet (value.byte8);
    ostream.write_octet (value.byte9);
    ostream.write_octet (value.byte10);
    ostream.write_octet (value.byte11);
    ostream.write_octet (value.byte12);
    ostream.write_octet (value.byte13);
    ostream.write_octet (value.byte14);
    ostream.write_octet (value.byte15);
  }

}
