/*
 * Wraps one LongDouble_16 as a CORBA Streamable so it can be passed where a holder is required;
 * _read, _write and _type all delegate to LongDouble_16Helper.
 */
package interfaces_;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

final public class LongDouble_16Holder
    implements Streamable
{
  /**
   * Starts null unless given; _write with a null value fails in the helper on its first field
   * access.
   */
  public LongDouble_16 value = null;

  public LongDouble_16Holder ()
  {
  }

  public LongDouble_16Holder (LongDouble_16 initialValue)
  {
    value = initialValue;
  }

  public void _read (InputStream i)
  {
    value = LongDouble_16Helper.read (i);
  }

  public void _write (OutputStream o)
  {
    LongDouble_16Helper.write (o, value);
  }

  public TypeCode _type ()
  {
    return LongDouble_16Helper.type ();
  }

}
