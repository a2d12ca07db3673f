/*
 * Holds the object-type codes as shared Short constants. They are made with new Short, so == holds
 * only against these same instances; PersistentEntry compares them through intValue().
 */
package com.torvelio.sadapter.GenericPA;

/**
 * Object types of the tables and rows the generic persistent adapter keeps: the engine's object
 * types for entries (1), notify templates (3) and null notify templates (5), and SYS for the
 * adapter's own system tables (directory, class types, redo log, ...).
 */
public class PAObjectTypes
{
    public static final Short SYS = new Short((short) 0);
    public static final Short ENTRY = new Short((short) 1);
    public static final Short N_TEMPLATE = new Short((short) 3);
    public static final Short N_NULL_TEMPLATE = new Short((short) 5);
}
