/*
 * Defines three parallel sets of constants for each of six benchmark message kinds (serializable,
 * externalizable, entry, UID, FIFO and POJO): a short string key, a display label and a numeric
 * type code.
 */
package com.torvelio.examples.benchmark.messages;

/**
 * The following interface contains the type of messages 
 * 
 * 
 */
public interface MessageConstants
{
    public static final String MESSAGE_TYPE_SERIALIZABLE_STR    = "ser";
    public static final String MESSAGE_TYPE_EXTERNALIZABLE_STR    = "ext";
    public static final String MESSAGE_TYPE_ENTRY_STR           = "entry";
    public static final String MESSAGE_TYPE_UID_STR             = "uid";
    public static final String MESSAGE_TYPE_FIFO_STR             = "fifo";
    public static final String MESSAGE_TYPE_POJO_STR             = "pojo";


    public static final String MESSAGE_TYPE_SERIALIZABLE_LABEL  = "Serializable";
    public static final String MESSAGE_TYPE_EXTERNALIZABLE_LABEL    = "Externalizable";
    public static final String MESSAGE_TYPE_ENTRY_LABEL         = "Entry";
    public static final String MESSAGE_TYPE_UID_LABEL           = "UID";
    public static final String MESSAGE_TYPE_FIFO_LABEL           = "FIFO";
    public static final String MESSAGE_TYPE_POJO_LABEL           = "POJO";
	

    /**
     * The codes are the distinct values 1 to 6 but are not in declaration order (serializable is
     * 5, entry is 1), so match them by name, not by position.
     */
    public static final short MESSAGE_TYPE_SERIALIZABLE = 5;
    public static final short MESSAGE_TYPE_EXTERNALIZABLE = 2;
    public static final short MESSAGE_TYPE_ENTRY        = 1;
    public static final short MESSAGE_TYPE_POJO         = 4;
    public static final short MESSAGE_TYPE_UID          = 6;
    public static final short MESSAGE_TYPE_FIFO          = 3;
}
