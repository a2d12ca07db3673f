/*
 * Names the update/write modes as bits of the shared modifier word; each test is a bitwise AND, so
 * it holds for any word containing that bit among others, and WRITE_ONLY, being zero, is the word
 * with none of them.
 */
package com.torvelio.core.client;

/**
 * Modifiers of update/write operations. They use the same bits as {@link Modifiers}, so they can
 * be joined with the other operation modifiers by "|". Zero (WRITE_ONLY) writes a new entry.
 */
public class UpdateModifiers
{
    /** write a new entry; fails if the entry already exists */
    public static final int WRITE_ONLY      = 0;

    /** update an existing entry only */
    public static final int UPDATE_ONLY     = Modifiers.UPDATE;

    /** update the entry if it exists, else write it */
    public static final int UPDATE_OR_WRITE = Modifiers.UPDATE_OR_WRITE;

    /** update only the fields that are not null */
    public static final int PARTIAL_UPDATE  = Modifiers.PARTIAL_UPDATE;

    public static boolean isUpdateOnly(int modifiers)
    {
        // For example isUpdateOnly(UPDATE_ONLY | PARTIAL_UPDATE) is true, while
        // isUpdateOnly(WRITE_ONLY) is false.
        return (modifiers & UPDATE_ONLY) != 0;
    }

    public static boolean isUpdateOrWrite(int modifiers)
    {
        return (modifiers & UPDATE_OR_WRITE) != 0;
    }

    public static boolean isPartialUpdate(int modifiers)
    {
        return (modifiers & PARTIAL_UPDATE) != 0;
    }
}
