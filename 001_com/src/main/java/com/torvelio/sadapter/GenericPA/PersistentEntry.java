/*
 * Converts between the engine's holders and flat rows. entryHolderToPersistentEntry appends the
 * seven system fields after the entry's own values and types the row as ENTRY.
 * persistentEntryToEntryHolder strips those fields and parses them back. The template methods keep
 * a whole TemplateHolder in the third slot of a row. The row's layout is chosen by its object type
 * and length, never by its class name, and the pool reuses instances through clear.
 */
package com.torvelio.sadapter.GenericPA;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.TemplateHolder;

import java.io.Serializable;

/**
 * One row as the persistence sees it: class (table) name, key (UID), field values and object type.
 *
 * An entry row holds the entry's fields followed by SYSTEM_FIELDS system fields:
 * write transaction id, type of write lock, SCN, order, expiration time (a Long), version and UID.
 * The transaction id and lock type are "" when the entry is not under a transaction; SCN, order
 * and version are kept as decimal strings. Rows of the adapter's own tables (object type SYS) and
 * template rows hold their values as they are.
 */
public class PersistentEntry implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** number of system fields after the entry's own fields */
    public static final int SYSTEM_FIELDS = 7;

    /** object type of a row nobody has typed */
    private static final int NO_TYPE = -1;

    private String clazzName;
    private Object UID;
    private Object[] fieldsValues;
    /**
     * Starts as NO_TYPE, which is not SYS, so an untyped row of seven or more values is read as an
     * entry with system fields.
     */
    private int clazzType = NO_TYPE;

    public PersistentEntry()
    {
    }

    /**
     * Leaves the object type as NO_TYPE.
     */
    public PersistentEntry(String uid, String className, Object[] fieldsValues)
    {
        this.UID = uid;
        this.clazzName = className;
        this.fieldsValues = fieldsValues;
    }

    /** Copy of other with its own field array, so changing the copy's fields leaves other as is. */
    public PersistentEntry(PersistentEntry other)
    {
        this.clazzName = other.clazzName;
        this.UID = other.UID;
        this.clazzType = other.clazzType;
        // clone copies only the array; the field value objects themselves stay shared with other.
        this.fieldsValues = other.fieldsValues == null ? null : other.fieldsValues.clone();
    }

    public String getClazzName()
    {
        return clazzName;
    }

    public void setClazzName(String clazzName)
    {
        this.clazzName = clazzName;
    }

    public Object getUID()
    {
        return UID;
    }

    public void setUID(Object uid)
    {
        this.UID = uid;
    }

    public Object[] getFieldsValues()
    {
        return fieldsValues;
    }

    public void setFieldsValues(Object[] fieldsValues)
    {
        this.fieldsValues = fieldsValues;
    }

    public int getClazzType()
    {
        return clazzType;
    }

    public void setClazzType(int clazzType)
    {
        this.clazzType = clazzType;
    }

    /** Forgets all values (used when the entry goes back to its pool). */
    void clear()
    {
        clazzName = null;
        UID = null;
        fieldsValues = null;
        clazzType = NO_TYPE;
    }

    /** Fills this row from an entry that is not under a transaction. */
    public void entryHolderToPersistentEntry(EntryHolder eh)
    {
        entryHolderToPersistentEntry(eh, "", "");
    }

    /** Fills this row from an entry, keeping the transaction it is under and the lock action. */
    public void entryHolderToPersistentEntry(EntryHolder eh, String xtnUID, int action)
    {
        entryHolderToPersistentEntry(eh, xtnUID, String.valueOf(action));
    }

    private void entryHolderToPersistentEntry(EntryHolder eh, String xtnUID, String lockType)
    {
        // Example: an entry with 3 fields gives a 10-slot row. Its fields sit in slots 0..2, then
        // come transaction id 3, lock type 4, SCN 5, order 6, expiration 7, version 8 and UID 9. A
        // null field array gives a 7-slot row of system fields only.
        int n = eh.m_FieldsValues == null ? 0 : eh.m_FieldsValues.length;
        Object[] fields = new Object[n + SYSTEM_FIELDS];
        if (n > 0)
            System.arraycopy(eh.m_FieldsValues, 0, fields, 0, n);
        fields[n] = xtnUID;
        fields[n + 1] = lockType;
        fields[n + 2] = String.valueOf(eh.m_SCN);
        fields[n + 3] = String.valueOf(eh.m_Order);
        fields[n + 4] = new Long(eh.m_ExpirationTime);
        fields[n + 5] = String.valueOf(eh.m_VersionID);
        fields[n + 6] = eh.m_UID;

        clazzName = eh.m_ClassName;
        // The row key and the last slot both hold the entry's UID.
        UID = eh.m_UID;
        fieldsValues = fields;
        clazzType = PAObjectTypes.ENTRY.intValue();
    }

    /**
     * Builds the EntryHolder of this row. Rows of the adapter's own tables, and rows too short to
     * carry the system fields, keep all their values as the entry's fields.
     */
    public EntryHolder persistentEntryToEntryHolder()
    {
        EntryHolder eh = new EntryHolder();
        eh.m_ClassName = clazzName;
        eh.m_UID = UID == null ? null : UID.toString();

        // Example: a 3-value row, or a SYS row of any length, comes back with all its values as
        // fields and nothing parsed.
        if (clazzType == PAObjectTypes.SYS.intValue() || fieldsValues == null
                || fieldsValues.length < SYSTEM_FIELDS)
        {
            eh.m_FieldsValues = fieldsValues;
            return eh;
        }

        // For a 10-slot row n is 3: slots 0..2 are copied out and slots 3..9 are read as system
        // fields.
        int n = fieldsValues.length - SYSTEM_FIELDS;
        Object[] fields = new Object[n];
        System.arraycopy(fieldsValues, 0, fields, 0, n);
        eh.m_FieldsValues = fields;

        // The transaction id in slot n is not read back. An empty lock type leaves
        // m_WriteLockOperation as the new EntryHolder has it.
        String lockType = (String) fieldsValues[n + 1];
        if (lockType != null && lockType.length() > 0)
            eh.m_WriteLockOperation = Integer.parseInt(lockType);
        // These parses throw NumberFormatException when a slot is not a decimal string, and the
        // casts throw ClassCastException when it is not a String or Long.
        eh.m_SCN = Long.parseLong((String) fieldsValues[n + 2]);
        eh.m_Order = Integer.parseInt((String) fieldsValues[n + 3]);
        eh.m_ExpirationTime = ((Long) fieldsValues[n + 4]).longValue();
        eh.m_VersionID = Integer.parseInt((String) fieldsValues[n + 5]);
        // The UID from the row key wins; the stored UID slot is used only when the key is null.
        if (eh.m_UID == null)
            eh.m_UID = (String) fieldsValues[n + 6];
        return eh;
    }

    /** Fills this row from a template: uid, class name and the template itself. */
    public void templateHolderToPersistentEntry(TemplateHolder th)
    {
        // Sets no object type, so the row keeps the type it had (NO_TYPE for a fresh or pooled
        // entry).
        clazzName = th.m_ClassName;
        UID = th.m_UID;
        fieldsValues = new Object[] { th.m_UID, th.m_ClassName, th };
    }

    /** The template kept in this (template table) row. */
    public TemplateHolder persistentEntryToTemplateHolder()
    {
        // Throws ClassCastException if the third slot is not a TemplateHolder, and
        // ArrayIndexOutOfBoundsException on a row of fewer than three values.
        return (TemplateHolder) fieldsValues[2];
    }
}
