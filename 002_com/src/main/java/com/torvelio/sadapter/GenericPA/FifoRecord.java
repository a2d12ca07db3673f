/*
 * Perst persistent record holding an SCN, an Order and an Oid.
 */
package com.torvelio.sadapter.GenericPA;

import org.garret.perst.Persistent;

public class FifoRecord extends Persistent {
    public long SCN; // system change number

    public int Order;

    public int Oid;
}
