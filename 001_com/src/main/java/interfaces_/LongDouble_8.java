/*
 * Plain IDL struct of eight independent byte fields that LongDouble_8Helper marshals as octets
 * byte0 through byte7 in that order; the no-argument constructor leaves every field zero, and the
 * other constructor copies each argument into the field with the same index.
 */
package interfaces_;

import org.omg.CORBA.portable.IDLEntity;

final public class LongDouble_8
    implements IDLEntity
{
    public byte byte0 = (byte)0;
    public byte byte1 = (byte)0;
    public byte byte2 = (byte)0;
    public byte byte3 = (byte)0;
    public byte byte4 = (byte)0;
    public byte byte5 = (byte)0;
    public byte byte6 = (byte)0;
    public byte byte7 = (byte)0;

    public LongDouble_8 ()
    {
    }

    public LongDouble_8 (byte _byte0, byte _byte1, byte _byte2, byte _byte3, byte _byte4, byte _byte5, byte _byte6, byte _byte7 )
    {
        byte0 = _byte0;
        byte1 = _byte1;
        byte2 = _byte2;
        byte3 = _byte3;
        byte4 = _byte4;
        byte5 = _byte5;
        byte6 = _byte6;
        byte7 = _byte7;
    }
}
