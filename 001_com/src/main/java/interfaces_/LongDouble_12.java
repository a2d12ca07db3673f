/*
 * Carries twelve bytes in public fields; the object is built empty with all bytes zero, or filled
 * in one call with the twelve bytes in order.
 */
package interfaces_;

import org.omg.CORBA.portable.IDLEntity;

/**
 * 12 raw octets sent as an IDL struct (a C++ long double of 12 bytes). Same scheme as LongDouble_8:
 * the fields default to zero, and the order byte0 to byte11 is the wire order of its Helper.
 */
final public class LongDouble_12
    implements IDLEntity
{
    /**
     * Java bytes are signed, so an octet of 255 is held as -1 and 128 as -128.
     */
    public byte byte0 = (byte)0;
    public byte byte1 = (byte)0;
    public byte byte2 = (byte)0;
    public byte byte3 = (byte)0;
    public byte byte4 = (byte)0;
    public byte byte5 = (byte)0;
    public byte byte6 = (byte)0;
    public byte byte7 = (byte)0;
    public byte byte8 = (byte)0;
    public byte byte9 = (byte)0;
    public byte byte10 = (byte)0;
    public byte byte11 = (byte)0;

    public LongDouble_12 ()
    {
    }

    public LongDouble_12 (byte _byte0, byte _byte1, byte _byte2, byte _byte3, byte _byte4, byte _byte5, byte _byte6, byte _byte7, byte _byte8, byte _byte9, byte _byte10, byte _byte11 )
    {
        // Each argument goes to the field of the same number, so argument order is field order.
        byte0 = _byte0;
        byte1 = _byte1;
        byte2 = _byte2;
        byte3 = _byte3;
        byte4 = _byte4;
        byte5 = _byte5;
        byte6 = _byte6;
        byte7 = _byte7;
        byte8 = _byte8;
        byte9 = _byte9;
        byte10 = _byte10;
        byte11 = _byte11;
    }
}
