/*
 * Represents a closed set of six values as shared instances, one per number from 0 to 5. from_int
 * finds an instance by its number and toString gives its name.
 */
package interface2;

/**
 * IDL enum interface2::ORB: the CORBA distribution the code builder generates the project for.
 * The wizard picks it by its number (from_int); the builder server reads it back with value().
 */
public class ORB implements org.omg.CORBA.portable.IDLEntity
{
  private        int __value;
  private static int __size = 6;
  /**
   * Declared before the constants because static fields initialise in order and each constructor
   * call stores into this array; moving it below them would give a NullPointerException.
   */
  private static ORB[] __array = new ORB [__size];

  public static final int _JAVA_IDL = 0;
  public static final ORB JAVA_IDL = new ORB(_JAVA_IDL);
  public static final int _JACORB = 1;
  public static final ORB JACORB = new ORB(_JACORB);
  public static final int _OMNIORB = 2;
  public static final ORB OMNIORB = new ORB(_OMNIORB);
  public static final int _TAO = 3;
  public static final ORB TAO = new ORB(_TAO);
  public static final int _MICO = 4;
  public static final ORB MICO = new ORB(_MICO);
  public static final int _ORBACUS = 5;
  public static final ORB ORBACUS = new ORB(_ORBACUS);

  private static final String[] __names = {"JAVA_IDL", "JACORB", "OMNIORB", "TAO", "MICO", "ORBACUS"};

  public int value ()
  {
    return __value;
  }

  /**
   * A number outside 0..5 raises BAD_PARAM, as for any IDL enum.
   */
  public static ORB from_int (int value)
  {
    if (value >= 0 && value < __size)
      return __array[value];
    else
      throw new org.omg.CORBA.BAD_PARAM ();
  }

  public String toString ()
  {
    return __names[__value];
  }

  protected ORB (int value)
  {
    __value = value;
    // Registers the instance under its number so that from_int(n) returns the same object, e.g.
    // from_int(1) == JACORB.
    __array[__value] = this;
  }
}
