/*
 * Wraps a type descriptor as a server-side type table record, adding a class number, an
 * active/inactive state, FIFO flags, the first-index position and links to superclass and subclass
 * records. Most descriptor methods forward straight to the wrapped _descriptor, so once one is set
 * the entry answers as that descriptor would. Entries come from an entry packet, from a number and
 * class name as an inactive placeholder, or from a com.torvelio.core.TypeTableEntry. A placeholder
 * gets a descriptor from buildInactiveDescriptorIfNeeded once its superclass entries are filled,
 * or a real one from activateType. writeExternal and readExternal carry only the non-transient
 * fields behind a version int, so the tree node and entry lists must be rebuilt after reading.
 */
package com.torvelio.core.server;

import com.mileren.reflect.ReflectionUtil;
import com.torvelio.core.IEntryPacket;
import com.torvelio.core.IJSpace;
import com.torvelio.core.ITypeDescriptor;
import com.torvelio.core.TypeTreeNode;
import com.torvelio.core.client.EntryInfo;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.ISpaceProxy;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.InvocationTargetException;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.UnusableEntryException;
import net.jini.space.InternalSpaceException;

/**
 * an object in the TypeTable
 */
public class TypeTableEntry implements ITypeDescriptor, Cloneable {
    private static final long serialVersionUID = 1L;

    private static final Logger _logger = Logger.getLogger("com.mileren.core.types");

    /**
     * Written first by writeExternal; readExternal rejects any other value with an IOException, so
     * changing the field layout needs a new version and a new case in the switch.
     */
    private static final int SERIAL_VERSION = 1;

    /**
     * Target of nearly every delegating method. It is null after the no-argument and (numeration,
     * className) constructors until buildInactiveDescriptorIfNeeded, activateType, setDescriptor
     * or readExternal assigns it. hasEnoughInfo and setEnoughInfo are the only delegates that
     * check it for null.
     */
    private ITypeDescriptor _descriptor;

    /**
     * When non-null it overrides the descriptor's class name in getClassName. The packet
     * constructor leaves it null, so such entries report the descriptor's name.
     */
    private String _className;
    private boolean m_Inactive; // notifies that this type's class was not built by the server.
    private int m_ClassNumeration; // GUID that allows the server to pinpoint this entry

    // manager of sub and super classes
    public transient TypeTreeNode m_TreeNode;
    // Reference to SUPERCLASSES info entries.
    public transient List<TypeTableEntry> m_SuperClassesEntries;
    // enumeration (indexes) of super classes referenced in the above array
    public int[] m_SuperClassesEnumeration;
    // Reference to SUBCLASSES info entries, ordered with breadth first search.
    public transient List<TypeTableEntry> m_SubClassesBFSEntries;
    // names of sub classes
    // this array is in the same order as m_SubClassesBFSEntries
    public String[] m_SubClassesNames;
    // enumeration (indexes) of sub classes referenced in the above array.
    // i.e - the number the server counted this class when registered
    public int[] m_SubClassesEnumeration;

    /**
     * Entry-level flag set only by setFifo(boolean) and the constructors; it is separate from the
     * per-object isFifo(target, requestType), which asks the descriptor.
     */
    private boolean _fifoSupported; // True if type extends FifoEntry.
    private boolean m_FifoFinalized; //true = space has set the fifo value if user defined a predefined type

    /**
     * The position of the first index in the fields array
     */
    public int _firstIndexesPos;

    /**
     * Leaves every field at its default, so the descriptor and arrays stay null until readExternal
     * or the setters fill them.
     */
    public TypeTableEntry() {
    }

    /**
     * Builds an active entry from a packet; the superclass and subclass lists and arrays are left
     * null for the caller to fill.
     */
    public TypeTableEntry(IEntryPacket entryPacket, int numeration) {
        this.m_ClassNumeration = numeration;
        ITypeDescriptor desc = entryPacket.getTypeDescriptor();
        // When the packet already carries a TypeTableEntry, its inner descriptor is taken instead
        // of the entry itself, so wrappers do not nest, and its flags and first-index position are
        // copied rather than recomputed.
        if (desc instanceof TypeTableEntry) {
            TypeTableEntry other = (TypeTableEntry) desc;
            this._descriptor = other.getDescriptor();
            this.m_Inactive = other.m_Inactive;
            this._fifoSupported = other._fifoSupported;
            this.m_FifoFinalized = other.m_FifoFinalized;
            this._firstIndexesPos = other._firstIndexesPos;
        } else {
            this._descriptor = desc;
            // Must run after _descriptor is assigned, because fetchFirstIndexPos reads the
            // properties through the delegating getProperties.
            this._firstIndexesPos = fetchFirstIndexPos(entryPacket.getFirstIndexName());
        }

        // The level check keeps the string building and the dump call off the normal path when
        // FINE logging is off.
        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE, "Creating TypeTableEntry from EntryPacket numeration: " + numeration + ", className: " + entryPacket.getClassName() + ", inactive: " + m_Inactive);
            dump(_logger);
        }
    }

    /**
     * Placeholder for a class known only by name: marked inactive, with empty lists and arrays so
     * dump and buildInactiveDescriptorIfNeeded can iterate them. _descriptor stays null, so
     * delegating calls need a descriptor set first.
     */
    public TypeTableEntry(int numeration, String className) {
        this.m_ClassNumeration = numeration;
        this._className = className;
        this.m_Inactive = true;
        this.m_SubClassesBFSEntries = new ArrayList<TypeTableEntry>();
        this.m_SuperClassesEntries = new ArrayList<TypeTableEntry>();
        this.m_SubClassesNames = new String[0];
        this.m_SuperClassesEnumeration = new int[0];
        this.m_SubClassesEnumeration = new int[0];
    }


    @Deprecated
    public TypeTableEntry(com.torvelio.core.TypeTableEntry oldTTE, IJSpace proxy, int serializationType, int implicitNumOfIndices, boolean isVersioned) {
        // Converts a com.torvelio.core.TypeTableEntry: it resolves a descriptor through the
        // space's type manager, then copies the flags and numbering arrays across.
        _className = oldTTE.m_ClassName;
        try {
            Object instance = null;
            // If the class cannot be loaded from the recorded code base, an ExternalEntry built
            // from the stored field names, types, index flags, FIFO flag, superclass names and
            // replication flag stands in as the sample instance; otherwise the class's no-argument
            // constructor supplies one.
            Class<?> realClass = ReflectionUtil.getRealClass(_className, oldTTE.m_CodeBase, null);
            if (realClass == null) {
                ExternalEntry ext = new ExternalEntry(_className, null, oldTTE.m_FieldsNames, oldTTE.m_FieldsTypes);
                ext._objectFormat = oldTTE._objectFormat;
                ext.m_IndexIndicators = oldTTE.m_IndexedFields;
                ext.m_isFifo = oldTTE.m_FifoSupported;
                ext.m_SuperClassesNames = oldTTE.m_SuperClassesNames;
                ext.m_Replicatable = oldTTE.m_Replicatable;
                instance = ext;
            } else
                instance = realClass.newInstance();

            // The proxy must be an ISpaceProxy. A ClassCastException here, like any other failure
            // in the block, is wrapped into an InternalSpaceException.
            this._descriptor = ((ISpaceProxy) proxy).getDirectProxy().getTypeManager().getTypeDescriptor(_className,
                    oldTTE.m_CodeBase, instance);
        } catch (Exception e) {
            throw new InternalSpaceException("Failed to convert old com.torvelio.core.TypeTableEntry to new com.torvelio.core.server.TypeTableEntry", e);
        }
        // The transient tree node and the superclass and subclass entry lists are not set by this
        // constructor and stay null.
        this.m_Inactive = oldTTE.m_Inactive;
        this.m_ClassNumeration = oldTTE.m_ClassNumeration;
        this.m_SuperClassesEnumeration = oldTTE.m_SuperClassesEnumeration;
        this.m_SubClassesNames = oldTTE.m_SubClassesNames;
        this.m_SubClassesEnumeration = oldTTE.m_SubClassesEnumeration;
        this._fifoSupported = oldTTE.m_FifoSupported;
        this.m_FifoFinalized = oldTTE.m_FifoFinalized;
        this._firstIndexesPos = oldTTE._firstIndexesPos;
    }

    /**
     * Only inactive entries are touched. It turns the superclass entries into a name array in list
     * order, for example entries for A then B give ["A","B"]. m_SuperClassesEntries must be
     * non-null, as the (numeration, className) constructor guarantees.
     */
    public void buildInactiveDescriptorIfNeeded() {
        if (!isInactive())
            return;

        int pos = 0;
        String[] names = new String[m_SuperClassesEntries.size()];
        for (TypeTableEntry entry : m_SuperClassesEntries) {
            String nextname = entry.getClassName();
            names[pos++] = nextname;
        }

        // Replaces any existing descriptor, so an inactive entry built from a packet loses its
        // packet descriptor here.
        this._descriptor = new InactiveTypeDescriptor(getClassName(), names);
    }

    public Object toObject(IEntryPacket packet) {
        return _descriptor.toObject(packet);
    }

    public Object toObject(IEntryPacket packet, Type requestType) {
        return _descriptor.toObject(packet, requestType);
    }

    public IEntryPacket fromObject(Object object, boolean ignoreAutoGeneratePK,
                                   boolean fullPacket, boolean isTemplate) {
        return _descriptor.fromObject(object, ignoreAutoGeneratePK, fullPacket, isTemplate);
    }

    public String getRoutingFieldName() {
        return _descriptor.getRoutingFieldName();
    }

    public Identifier getIdentifier() {
        return _descriptor.getIdentifier();
    }

    public Property[] getProperties() {
        return _descriptor.getProperties();
    }

    public int getPropertiesChecksum() {
        return _descriptor.getPropertiesChecksum();
    }

    public long getTimeToLive(Object target, Type requestType) {
        return _descriptor.getTimeToLive(target, requestType);
    }

    public boolean setTimeToLive(Object target, long ttl, Type requestType) {
        return _descriptor.setTimeToLive(target, ttl, requestType);
    }

    public boolean isNoWriteLease(Object target, Type requestType) {
        return _descriptor.isNoWriteLease(target, requestType);
    }

    public boolean setNoWriteLease(Object target, boolean noWriteLease, Type requestType) {
        return _descriptor.setNoWriteLease(target, noWriteLease, requestType);
    }

    public Object getRoutingFieldValue(Object target, Type requestType)
            throws UnusableEntryException {
        return _descriptor.getRoutingFieldValue(target, requestType);
    }

    /**
     * Falls back to the descriptor only when no explicit name was set. An entry with neither a
     * name nor a descriptor throws a NullPointerException.
     */
    public String getClassName() {
        return _className == null ? _descriptor.getClassName() : _className;
    }

    public ITypeDescriptor getDescriptor() {
        return _descriptor;
    }

    public boolean isExtendedIndexing() {
        return _descriptor.isExtendedIndexing();
    }

    public void setDescriptor(ITypeDescriptor descriptor) {
        this._descriptor = descriptor;
    }

    /**
     * Fetching the first index position
     */
    private int fetchFirstIndexPos(String key) {
        // Linear scan that returns the position of the first property whose name equals key. For
        // properties [id, name, age], key "name" gives 1. An unknown or null key gives 0, which
        // cannot be told apart from a match on the first property.
        Property[] properties = getProperties();
        for (int i = 0; i < properties.length; i++) {
            Property property = properties[i];
            if (property.getName().equals(key))
                return i;
        }
        return 0;
    }

    /**
     * Inactive entries report no basic type info even when a descriptor is present.
     */
    public ITypeDescriptor retreiveBasicTypeInfo() {
        if (m_Inactive)
            return null;
        return _descriptor;
    }

    /**
     * Only flips the flag; the current descriptor is kept until buildInactiveDescriptorIfNeeded or
     * activateType replaces it.
     */
    public void inactivateType() {
        this.m_Inactive = true;
    }

    /**
     * Takes the packet's descriptor as-is, without the TypeTableEntry unwrapping the packet
     * constructor does. It also does not recompute _firstIndexesPos or the FIFO flags.
     */
    public void activateType(IEntryPacket entryPacket) {
        this.m_Inactive = false;
        this._descriptor = entryPacket.getTypeDescriptor();
    }

    public String[] getSuperClassesNames() {
        return _descriptor.getSuperClassesNames();
    }

    public String[] getRestrictSuperClassesNames() {
        return _descriptor.getRestrictSuperClassesNames();
    }

    public boolean isReplicatable() {
        return _descriptor.isReplicatable();
    }

    public int getSuperClassesChecksum() {
        return _descriptor.getSuperClassesChecksum();
    }

    public String getCodeBase() {
        return _descriptor.getCodeBase();
    }

    public String getFirstIndexName() {
        return _descriptor.getFirstIndexName();
    }

    public Type getObjectType() {
        return _descriptor.getObjectType();
    }

    /**
     * Shallow copy: the clone shares the descriptor, the tree node, the entry lists and the arrays
     * with this entry.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(); // we know that this is impossible in Java
        }
    }

    /**
     * Prints the name, the inactive flag and the super and sub class names at FINE. Failures while
     * listing, such as a missing descriptor or subclass array, are caught and reported at SEVERE.
     */
    public void dump(Logger logger) {
        try {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("----------------------------------------------------"
                        + "Inactive : " + m_Inactive + "Class Name : " + getClassName());

                for (int pos = 0; pos < getSuperClassesNames().length; pos++)
                    logger.fine("super class : " + getSuperClassesNames()[pos]);

                for (int pos = 0; pos < m_SubClassesNames.length; pos++)
                    logger.fine("sub class : " + m_SubClassesNames[pos]);

                logger.fine("----------------------------------------------------");
            }
        } catch (Exception ex) {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, "super class : " + getSuperClassesNames() + "\nsub class : " + m_SubClassesNames, ex);
            }

        }
    }

    /**
     * Logs the full entry at INFO. It returns early for inactive entries, so only active entries
     * need the entry lists and descriptor that the loops below read.
     */
    public void dump(Logger logger, String msg) {
        if (logger.isLoggable(Level.INFO)) {
            logger.info(msg + "\nClass Name : " + getClassName());

            if (m_Inactive) {
                logger.info("In active true ...");
                return;
            }

            for (int pos = 0; pos < getProperties().length; pos++) {
                logger.info("Field: " + getProperties()[pos]);
            }
            // The tree node and entry lists print through their toString, which is shown only
            // after the FINE-level checks pass for them here at INFO.
            logger.info("Tree Node : " + m_TreeNode);
            for (int pos = 0; pos < m_SuperClassesEntries.size(); pos++) {
                logger.info("Superclasses Entry : " + m_SuperClassesEntries.get(pos));
            }
            for (int pos = 0; pos < m_SubClassesBFSEntries.size(); pos++) {
                logger.info("Sub classes Entry : " + m_SubClassesBFSEntries.get(pos));
            }
            for (int pos = 0; pos < getSuperClassesNames().length; pos++) {
                logger.info("Super Classes Names : " + getSuperClassesNames()[pos]);
            }
            for (int pos = 0; pos < m_SubClassesNames.length; pos++) {
                logger.info("Sub Classes Names : " + m_SubClassesNames[pos]);
            }
            logger.info("In active : " + m_Inactive);
        }

    }

    public boolean isInactive() {
        return m_Inactive;
    }

    public int getRoutingFieldIndex() {
        return _descriptor.getRoutingFieldIndex();
    }

    /**
     * Entry-level overload; setFifo(Object, boolean, Type) below instead sets the flag on a target
     * object through the descriptor.
     */
    public void setFifo(boolean fifo) {
        this._fifoSupported = fifo;
    }

    public boolean isFifo() {
        return _fifoSupported;
    }

    public boolean isTransient(Object target, Type requestType) {
        return _descriptor.isTransient(target, requestType);
    }

    public boolean setTransient(Object target, boolean isTransient, Type requestType) {
        return _descriptor.setTransient(target, isTransient, requestType);
    }

    public boolean setUID(Object target, String uid, Type requestType) {
        return _descriptor.setUID(target, uid, requestType);
    }

    public String getUID(Object target, Type requestType, boolean isTemplate) {
        return _descriptor.getUID(target, requestType, isTemplate);
    }

    public boolean setVersion(Object target, int version, Type requestType) {
        return _descriptor.setVersion(target, version, requestType);
    }

    public int getVersion(Object target, Type requestType) {
        return _descriptor.getVersion(target, requestType);
    }

    public boolean isFifo(Object target, Type requestType) {
        return _descriptor.isFifo(target, requestType);
    }

    public boolean setFifo(Object target, boolean fifo, Type requestType) {
        return _descriptor.setFifo(target, fifo, requestType);
    }

    public Object[] getValues(Object target, Type targetType) throws UnusableEntryException {
        return _descriptor.getValues(target, targetType);
    }

    public void setValues(Object target, Object[] values, Type requestType)
            throws UnusableEntryException {
        _descriptor.setValues(target, values, requestType);
    }

    public void serializedValues(Object[] values) {
        _descriptor.serializedValues(values);
    }

    public Object[] deserializaedValues(Object[] values) {
        return _descriptor.deserializaedValues(values);
    }

    public void setValue(Object target, Object value, int index, Type requestType)
            throws UnusableEntryException {
        _descriptor.setValue(target, value, index, requestType);
    }

    public Object getValue(Object target, int index, Type requestType)
            throws UnusableEntryException {
        return _descriptor.getValue(target, index, requestType);
    }

    public int getTokenizedFieldIndex() {
        return _descriptor.getTokenizedFieldIndex();
    }

    public void setTokenizedFieldIndex(int tokenizedFieldPosition) {
        _descriptor.setTokenizedFieldIndex(tokenizedFieldPosition);
    }

    public void setEntryInfo(Object target, String uid, int version, long ttl, Type requestType) {
        _descriptor.setEntryInfo(target, uid, version, ttl, requestType);
    }

    public EntryInfo getEntryInfo(Object target, Type requestType) {
        return _descriptor.getEntryInfo(target, requestType);
    }

    public void setFirstDefinedIndex(int firstDefinedIndex) {
        _descriptor.setFirstDefinedIndex(firstDefinedIndex);
    }

    public int getFirstDefinedIndex() {
        return _descriptor.getFirstDefinedIndex();
    }

    public Object newInstance(Type requestType)
            throws InstantiationException, IllegalAccessException, InvocationTargetException {
        return _descriptor.newInstance(requestType);
    }

    public Class<?> getType(Type requestType) {
        return _descriptor.getType(requestType);
    }

    /**
     * With no descriptor the answer is false rather than a NullPointerException.
     */
    public boolean hasEnoughInfo(Object object) {
        return _descriptor != null && _descriptor.hasEnoughInfo(object);
    }

    public void setEnoughInfo() {
        if (_descriptor != null)
            _descriptor.setEnoughInfo();
    }

    /**
     * Ignores the stub and always answers false; setFirstTime below does the same and records
     * nothing.
     */
    public boolean isFirstTime(Remote spaceTargetStub) {
        return false;
    }

    public boolean setFirstTime(Remote spaceTargetStub) {
        return false;
    }

    public boolean isFifoFinalized() {
        return m_FifoFinalized;

    }

    /**
     * Plain setter; nothing here reads this flag besides isFifoFinalized and the stream methods.
     */
    public void setFifoFinalized(boolean finalized) {
        m_FifoFinalized = finalized;
    }

    /**
     * Set by every constructor and by readExternal; the no-argument constructor leaves it 0.
     */
    public int getClassNumeration() {
        return this.m_ClassNumeration;
    }

    public int getSerializationType() {
        return _descriptor.getSerializationType();
    }

    /**
     * Reads the version int first and dispatches on it. Any version other than SERIAL_VERSION
     * fails before any field is touched.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        final int serialVersion = in.readInt();
        switch (serialVersion) {
            case SERIAL_VERSION:
                readExternalV1(in);
                break;
            default:
                throw new IOException("Faild to read " + TypeTableEntry.class.getName()
                        + " from stream, serialVersion=" + serialVersion);
        }
    }

    /**
     * The read order must mirror writeExternalV1 exactly: descriptor, name, inactive flag, class
     * number, three arrays, two FIFO flags, first-index position. Any reordering corrupts every
     * later field.
     */
    private void readExternalV1(ObjectInput in) throws IOException, ClassNotFoundException {
        this._descriptor = (ITypeDescriptor) in.readObject();
        this._className = (String) in.readObject();
        this.m_Inactive = in.readBoolean();
        this.m_ClassNumeration = in.readInt();
        // The arrays are restored, but the transient tree node and entry lists stay null and must
        // be rebuilt by whoever loads the entry.
        this.m_SuperClassesEnumeration = (int[]) in.readObject();
        this.m_SubClassesNames = (String[]) in.readObject();
        this.m_SubClassesEnumeration = (int[]) in.readObject();
        this._fifoSupported = in.readBoolean();
        this.m_FifoFinalized = in.readBoolean();
        this._firstIndexesPos = in.readInt();
    }

    /**
     * The version int comes first so readExternal can choose the matching layout.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(SERIAL_VERSION);
        writeExternalV1(out);
    }

    private void writeExternalV1(ObjectOutput out)
            throws IOException {
        // The descriptor goes out as a whole object, so its own serialization decides what the
        // reader gets back; it may be null, as may the name.
        out.writeObject(_descriptor);
        out.writeObject(_className);
        out.writeBoolean(m_Inactive);
        out.writeInt(m_ClassNumeration);
        out.writeObject(m_SuperClassesEnumeration);
        out.writeObject(m_SubClassesNames);
        out.writeObject(m_SubClassesEnumeration);
        out.writeBoolean(_fifoSupported);
        out.writeBoolean(m_FifoFinalized);
        out.writeInt(_firstIndexesPos);
    }
}
