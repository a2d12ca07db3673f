package com.torvelio.sadapter.GenericPA;

/**
 * This Class holds a match code values that the
 * persistent adapter templates are using.
 *
 */
public class PAMatchCodes
{
	//--------------------- Class Members ---------------------------//
	/*Match has been succsseded - Field values are equal*/
	public static final short EQ = (short) 0;
	/*Match has been succssesed - Field values are Not equal*/
	public static final short NE = (short) 1;
	/*Match has been succssesed - Field value is Greater then*/
	public static final short GT = (short) 2;
	/*Match has been succssesed - Field equal or Greater then*/
	public static final short GE = (short) 3;
	/*Match has been succssesed - Field less then*/
	public static final short LT = (short) 4;
	/*Match has been succssesed - Field equal or less then*/
	public static final short LE = (short) 5;
	/*Match has been succssesed - Field value is null*/
	public static final short IS_NULL = (short) 6;
	/*Match has been succssesed - Field value is Not null*/
	public static final short NOT_NULL = (short) 7;
}
