/*
 * Describes an entry as parallel arrays of field names, types and values, plus UID, version, lease
 * and flag fields, so it can be passed around without the entry's own class. By-name accessors
 * find a position in m_FieldsNames and use that same position in the values, types and index
 * arrays, so these arrays must line up. getEntry and getObject turn the description back into an
 * object: getEntry goes through the direct proxy, which is unwrapped from a space cache if needed,
 * and getObject picks between that path and the POJO converter by _objectFormat. writeExternal and
 * readExternal move every field in one fixed order, and the copy constructor and clone differ in
 * which arrays they share.
 */
package com.torvelio.core.client;

import com.mileren.client.cache.AbstractSpaceCache;
import com.torvelio.core.IGSEntry;
import com.torvelio.core.IJSpace;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Map;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;

/**
 * An entry described by its class name, field names, field types and field values instead of by
 * a class of its own. It is used to write, match and read entries of classes the client does not
 * hold, and as the carrier between the POJO converter, the proxy and the space.
 *
 * As a template: a null field value matches any value; m_ExtendedMatchCodes (one code per field)
 * and m_RangeValues/m_RangeValuesInclusion give extended matching; a template made by
 * ExternalEntry(uid) or ExternalEntry(uids) matches by UID only.
 */
public class ExternalEntry implements Entry, IGSEntry, Externalizable, Cloneable
{
    private static final long serialVersionUID = 1L;

    /** the entry class name */
    public String    m_ClassName;
    /** names of the super classes of the entry class */
    public String[]  m_SuperClassesNames;
    /** field names, in the order of m_FieldsValues */
    public String[]  m_FieldsNames;
    /** field type (class) names, in the order of m_FieldsValues */
    public String[]  m_FieldsTypes;
    /** field values */
    public Object[]  m_FieldsValues;
    /** true for each indexed field */
    public boolean[] m_IndexIndicators;
    /** extended match codes of a template, one per field (null: plain equality) */
    public short[]   m_ExtendedMatchCodes;
    /** range values of a template, one per field */
    public Object[]  m_RangeValues;
    /** inclusion of each range value */
    public boolean[] m_RangeValuesInclusion;
    /** the entry UID */
    public String    m_UID;
    /** UIDs of a template that matches several entries by UID */
    public String[]  m_MultipleUIDs;
    /** the entry version */
    public int       m_VersionID;
    /** the entry time to live (lease) */
    public long      m_TimeToLive;
    /**
     * These flags are read back by isFifo, isTransient and isReplicatable, and all of them are
     * carried by writeExternal and readExternal.
     */
    public boolean   m_isFifo;
    public boolean   m_isTransient;
    public boolean   m_Replicatable;
    public boolean   m_NOWriteLeaseMode;
    /** a read/take of this template returns only the UIDs of the matched entries */
    public boolean   m_ReturnOnlyUids;
    /** name of the primary key (first index) field */
    public String    m_PrimaryKeyName;
    /** format of the object this entry stands for (Entry or POJO) */
    public short     _objectFormat;
    /** name of the field that routes the entry to a partition */
    public String    routingFieldName;

    /**
     * Used by deserialization and by subclasses.
     */
    public ExternalEntry()
    {
    }

    /**
     * Template that matches the entry with the given UID.
     */
    public ExternalEntry(String uid)
    {
        m_UID = uid;
    }

    /**
     * Template that matches the entries with the given UIDs.
     */
    public ExternalEntry(String[] multipleUIDs)
    {
        m_MultipleUIDs = multipleUIDs;
    }

    /**
     * Names and types stay null here, so the by-name accessors throw IllegalArgumentException
     * until setFieldsNames is called.
     */
    public ExternalEntry(String className, Object[] fieldsValues)
    {
        m_ClassName = className;
        m_FieldsValues = fieldsValues;
    }

    public ExternalEntry(String className, Object[] fieldsValues, String[] fieldsNames)
    {
        this(className, fieldsValues);
        m_FieldsNames = fieldsNames;
    }

    public ExternalEntry(String className, Object[] fieldsValues, String[] fieldsNames, String[] fieldsTypes)
    {
        this(className, fieldsValues, fieldsNames);
        m_FieldsTypes = fieldsTypes;
    }

    /**
     * Copy constructor; the arrays are shared with the given entry.
     */
    public ExternalEntry(ExternalEntry other)
    {
        // All arrays are shared by reference, so setFieldValue on the copy also changes the value
        // seen by the original. clone() differs in this.
        m_ClassName = other.m_ClassName;
        m_SuperClassesNames = other.m_SuperClassesNames;
        m_FieldsNames = other.m_FieldsNames;
        m_FieldsTypes = other.m_FieldsTypes;
        m_FieldsValues = other.m_FieldsValues;
        m_IndexIndicators = other.m_IndexIndicators;
        m_ExtendedMatchCodes = other.m_ExtendedMatchCodes;
        m_RangeValues = other.m_RangeValues;
        m_RangeValuesInclusion = other.m_RangeValuesInclusion;
        m_UID = other.m_UID;
        m_MultipleUIDs = other.m_MultipleUIDs;
        m_VersionID = other.m_VersionID;
        m_TimeToLive = other.m_TimeToLive;
        m_isFifo = other.m_isFifo;
        m_isTransient = other.m_isTransient;
        m_Replicatable = other.m_Replicatable;
        m_NOWriteLeaseMode = other.m_NOWriteLeaseMode;
        m_ReturnOnlyUids = other.m_ReturnOnlyUids;
        m_PrimaryKeyName = other.m_PrimaryKeyName;
        _objectFormat = other._objectFormat;
        routingFieldName = other.routingFieldName;
    }

    /* ---------------- IGSEntry ---------------- */

    /** An ExternalEntry is no map entry; Envelope overrides this. */
    public Map.Entry getMapEntry()
    {
        return null;
    }

    public short getFormat()
    {
        return _objectFormat;
    }

    public String getUID()
    {
        return m_UID;
    }

    public String getClassName()
    {
        return m_ClassName;
    }

    public String[] getSuperClassesNames()
    {
        return m_SuperClassesNames;
    }

    /** An ExternalEntry carries no class, so it has no codebase of its own. */
    public String getCodebase()
    {
        return null;
    }

    public String[] getFieldsNames()
    {
        return m_FieldsNames;
    }

    public String[] getFieldsTypes()
    {
        return m_FieldsTypes;
    }

    public Object[] getFieldsValues()
    {
        return m_FieldsValues;
    }

    public boolean[] getIndexIndicators()
    {
        return m_IndexIndicators;
    }

    public String getPrimaryKeyName()
    {
        return m_PrimaryKeyName;
    }

    public boolean isFifo()
    {
        return m_isFifo;
    }

    public boolean isTransient()
    {
        return m_isTransient;
    }

    public boolean isReplicatable()
    {
        return m_Replicatable;
    }

    public long getTimeToLive()
    {
        return m_TimeToLive;
    }

    public int getVersion()
    {
        return m_VersionID;
    }

    /**
     * A linear scan that skips null names and returns the first match. Example: with names {"id",
     * null, "price"}, "price" gives 2. A missing name, or a null names array, throws
     * IllegalArgumentException.
     */
    public int getFieldPosition(String name)
    {
        if (m_FieldsNames != null)
        {
            for (int i = 0; i < m_FieldsNames.length; i++)
            {
                if (m_FieldsNames[i] != null && m_FieldsNames[i].equals(name))
                    return i;
            }
        }
        throw new IllegalArgumentException("Field name " + name + " is not a field of " + m_ClassName);
    }

    public Object getFieldValue(String name) throws IllegalArgumentException, IllegalStateException
    {
        return getFieldValue(getFieldPosition(name));
    }

    public Object getFieldValue(int pos) throws IllegalArgumentException, IllegalStateException
    {
        // Checks the array first, then the range. Example: with 3 values, a position of 3 or -1
        // throws IllegalArgumentException.
        if (m_FieldsValues == null)
            throw new IllegalStateException("The field values array was not set");
        if (pos < 0 || pos >= m_FieldsValues.length)
            throw new IllegalArgumentException("Invalid field position: " + pos);
        return m_FieldsValues[pos];
    }

    public Object setFieldValue(String name, Object value) throws IllegalArgumentException, IllegalStateException
    {
        return setFieldValue(getFieldPosition(name), value);
    }

    public Object setFieldValue(int pos, Object value) throws IllegalArgumentException, IllegalStateException
    {
        // getFieldValue does the null and bounds checks, so a bad position throws before anything
        // is written. The old value is returned.
        Object oldValue = getFieldValue(pos);
        m_FieldsValues[pos] = value;
        return oldValue;
    }

    public String getFieldType(String name) throws IllegalArgumentException, IllegalStateException
    {
        // The position comes from the names array and is then used as an index into the types
        // array, so both arrays must be in the same order.
        int pos = getFieldPosition(name);
        if (m_FieldsTypes == null)
            throw new IllegalStateException("The field types of " + m_ClassName + " were not set");
        return m_FieldsTypes[pos];
    }

    public boolean isIndexedField(String name) throws IllegalArgumentException, IllegalStateException
    {
        // Uses the same position from m_FieldsNames as getFieldType, here indexing
        // m_IndexIndicators.
        int pos = getFieldPosition(name);
        if (m_IndexIndicators == null)
            throw new IllegalStateException("The index indicators of " + m_ClassName + " were not set");
        return m_IndexIndicators[pos];
    }

    /**
     * Builds the Entry of the class this entry describes, through the given space's proxy.
     */
    public Entry getEntry(IJSpace spaceImpl) throws UnusableEntryException
    {
        // The conversion is done by the direct proxy, not by this class. A cache wrapper is
        // unwrapped first by getDirectProxy.
        return getDirectProxy(spaceImpl).getEntry(this);
    }

    /** This entry is already in the external form. */
    public ExternalEntry getExternalEntry(IJSpace spaceImpl) throws UnusableEntryException
    {
        return this;
    }

    /**
     * Builds the object (Entry or POJO, by the entry's format) this entry stands for.
     */
    public Object getObject(IJSpace spaceImpl) throws UnusableEntryException
    {
        // When _objectFormat is 1, the POJO converter builds the object from this entry. Any other
        // value takes the Entry path through the proxy.
        if (_objectFormat == 1)
            return JSpaceProxyUtil.converter.toPojoFromIGSEntry(this);
        return getEntry(spaceImpl);
    }

    private static IDirectSpaceProxy getDirectProxy(IJSpace space)
    {
        // A space cache is replaced by its local space, because the cast below needs the direct
        // proxy.
        if (space instanceof AbstractSpaceCache)
            space = ((AbstractSpaceCache) space).getLocalSpace();
        // A space that is not an IDirectSpaceProxy after unwrapping fails this cast with
        // ClassCastException.
        return (IDirectSpaceProxy) space;
    }

    /* ---------------- accessors ---------------- */

    public void setClassName(String className)
    {
        m_ClassName = className;
    }

    public void setSuperClassesNames(String[] superClassesNames)
    {
        m_SuperClassesNames = superClassesNames;
    }

    public void setFieldsNames(String[] fieldsNames)
    {
        m_FieldsNames = fieldsNames;
    }

    public void setFieldsTypes(String[] fieldsTypes)
    {
        m_FieldsTypes = fieldsTypes;
    }

    public void setFieldsValues(Object[] fieldsValues)
    {
        m_FieldsValues = fieldsValues;
    }

    public void setIndexIndicators(boolean[] indexIndicators)
    {
        m_IndexIndicators = indexIndicators;
    }

    public void setExtendedMatchCodes(short[] extendedMatchCodes)
    {
        m_ExtendedMatchCodes = extendedMatchCodes;
    }

    /** true when this template carries extended match codes. */
    public boolean isExtended()
    {
        // Only checks that the codes array is present, not what codes it holds.
        return m_ExtendedMatchCodes != null;
    }

    public Object[] getRangeValues()
    {
        return m_RangeValues;
    }

    public void setRangeValues(Object[] rangeValues)
    {
        m_RangeValues = rangeValues;
    }

    public void setUID(String uid)
    {
        m_UID = uid;
    }

    public void setMultipleUIDs(String[] multipleUIDs)
    {
        m_MultipleUIDs = multipleUIDs;
    }

    public int getVersionID()
    {
        return m_VersionID;
    }

    public void setVersionID(int versionID)
    {
        m_VersionID = versionID;
    }

    public void setFifo(boolean fifo)
    {
        m_isFifo = fifo;
    }

    /**
     * There is no setter to clear this flag. Once set, it stays true for this object, apart from
     * readExternal.
     */
    public void makeTransient()
    {
        m_isTransient = true;
    }

    public void setReplicatable(boolean replicatable)
    {
        m_Replicatable = replicatable;
    }

    public void setNOWriteLeaseMode(boolean noWriteLeaseMode)
    {
        m_NOWriteLeaseMode = noWriteLeaseMode;
    }

    public boolean isReturnOnlyUids()
    {
        return m_ReturnOnlyUids;
    }

    public void setReturnOnlyUids(boolean returnOnlyUids)
    {
        m_ReturnOnlyUids = returnOnlyUids;
    }

    public void setPrimaryKeyName(String primaryKeyName)
    {
        m_PrimaryKeyName = primaryKeyName;
    }

    public String getRoutingFieldName()
    {
        return routingFieldName;
    }

    public void setRoutingFieldName(String routingFieldName)
    {
        this.routingFieldName = routingFieldName;
    }

    /* ---------------- Object ---------------- */

    /**
     * Shallow copy with its own field values array.
     */
    public Object clone()
    {
        try
        {
            // Object.clone copies every field by reference, which includes all the arrays.
            ExternalEntry ee = (ExternalEntry) super.clone();
            if (m_FieldsValues != null)
                ee.m_FieldsValues = m_FieldsValues.clone();
            return ee;
        }
        catch (CloneNotSupportedException e)
        {
            // cannot happen, we are Cloneable
            throw new InternalError(e.toString());
        }
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder("ExternalEntry[class=").append(m_ClassName);
        // UID parts are added only when set, so a plain class template prints only its class,
        // fields and version.
        if (m_UID != null)
            sb.append(", uid=").append(m_UID);
        if (m_MultipleUIDs != null)
            sb.append(", uids=").append(java.util.Arrays.asList(m_MultipleUIDs));
        if (m_FieldsValues != null)
        {
            sb.append(", fields={");
            for (int i = 0; i < m_FieldsValues.length; i++)
            {
                if (i > 0)
                    sb.append(", ");
                // A name prefix is printed only where the names array reaches that index. Example:
                // with 3 values and 2 names, the third value prints without "name=".
                if (m_FieldsNames != null && i < m_FieldsNames.length)
                    sb.append(m_FieldsNames[i]).append('=');
                sb.append(m_FieldsValues[i]);
            }
            sb.append('}');
        }
        return sb.append(", version=").append(m_VersionID).append(']').toString();
    }

    /* ---------------- Externalizable ---------------- */

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // The order here must match readExternal exactly. Arrays are written as whole objects, so
        // a null array comes back as null, and every field value must itself be serializable.
        out.writeObject(m_ClassName);
        out.writeObject(m_SuperClassesNames);
        out.writeObject(m_FieldsNames);
        out.writeObject(m_FieldsTypes);
        out.writeObject(m_FieldsValues);
        out.writeObject(m_IndexIndicators);
        out.writeObject(m_ExtendedMatchCodes);
        out.writeObject(m_RangeValues);
        out.writeObject(m_RangeValuesInclusion);
        out.writeObject(m_UID);
        out.writeObject(m_MultipleUIDs);
        out.writeInt(m_VersionID);
        out.writeLong(m_TimeToLive);
        out.writeBoolean(m_isFifo);
        out.writeBoolean(m_isTransient);
        out.writeBoolean(m_Replicatable);
        out.writeBoolean(m_NOWriteLeaseMode);
        out.writeBoolean(m_ReturnOnlyUids);
        out.writeObject(m_PrimaryKeyName);
        out.writeShort(_objectFormat);
        out.writeObject(routingFieldName);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        m_ClassName = (String) in.readObject();
        m_SuperClassesNames = (String[]) in.readObject();
        m_FieldsNames = (String[]) in.readObject();
        m_FieldsTypes = (String[]) in.readObject();
        m_FieldsValues = (Object[]) in.readObject();
        m_IndexIndicators = (boolean[]) in.readObject();
        m_ExtendedMatchCodes = (short[]) in.readObject();
        m_RangeValues = (Object[]) in.readObject();
        m_RangeValuesInclusion = (boolean[]) in.readObject();
        m_UID = (String) in.readObject();
        m_MultipleUIDs = (String[]) in.readObject();
        m_VersionID = in.readInt();
        m_TimeToLive = in.readLong();
        m_isFifo = in.readBoolean();
        m_isTransient = in.readBoolean();
        m_Replicatable = in.readBoolean();
        m_NOWriteLeaseMode = in.readBoolean();
        m_ReturnOnlyUids = in.readBoolean();
        m_PrimaryKeyName = (String) in.readObject();
        // Read as a short, matching writeShort, so the format survives the round trip unchanged.
        _objectFormat = in.readShort();
        routingFieldName = (String) in.readObject();
    }
}
