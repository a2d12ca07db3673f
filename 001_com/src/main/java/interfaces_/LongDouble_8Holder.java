/*
 * Streamable wrapper around one LongDouble_8 for holder-style parameters; reading, writing and the
 * TypeCode all go through LongDouble_8Helper.
 */
package interfaces_;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

final public class LongDouble_8Holder
    implements Streamable
{
    /**
     * Null until set by a constructor or _read; writing while null fails in the helper.
     */
    public LongDouble_8 value = null;

    public LongDouble_8Holder ()
    {
    }

    public LongDouble_8Holder (LongDouble_8 initialValue)
    {
        value = initialValue;
    }

    public void _read (InputStream i)
    {
        value = LongDouble_8Helper.read (i);
    }

    public void _write (OutputStream o)
    {
        LongDouble_8Helper.write (o,value);
    }

    public TypeCode _type ()
    {
        return LongDouble_8Helper.type ();
    }
}
