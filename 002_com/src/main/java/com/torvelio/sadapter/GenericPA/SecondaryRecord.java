/*
 * Persistent holder pairing a byte array key with an int Oid.
 */
package com.torvelio.sadapter.GenericPA;

import org.garret.perst.Persistent;

public class SecondaryRecord extends Persistent{
	byte[] key;
	int Oid;
}
