package com.torvelio.sadapter.GenericPA;

import org.garret.perst.Persistent;

/**
  * elements of this type are used for creating additional Btree indices on non-unique fields.
  */
public class SecondaryRecord extends Persistent
{
    /**
     * Several elements may carry equal key bytes, because the indexed fields are not unique.
     */
    public byte[] key;
    
    public int Oid;
}
