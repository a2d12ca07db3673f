/*
 * Holds the metadata of one space type (class name, codebase, properties, identifier, superclass
 * names, FIFO and replication flags, routing settings) together with two introspectors.
 * Object-to-packet conversion and per-field access are delegated to one of them: the ExternalEntry
 * introspector when the requested Type is a virtual entry, otherwise the regular one. The routing
 * property index is worked out lazily and cached in a volatile field. writeExternal writes a
 * version int and then the fields in a fixed order, which readExternalV1 reads back in the same
 * order. A concurrent set records which remote stubs have already been registered through
 * setFirstTime.
 */
package com.torvelio.core;

import com.mileren.client.util.SerializationUtil;
import com.mileren.converter.ConversionException;
import com.torvelio.core.client.EntryInfo;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.JSpaceProxyUtil;
import com.torvelio.core.introspect.ExternalEntryIntrospector;
import com.torvelio.core.introspect.Introspector;
import com.torvelio.kernel.ConcurrentHashSet;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.InvocationTargetException;
import java.rmi.Remote;
import java.util.Set;

import net.jini.core.entry.UnusableEntryException;

public abstract class AbstractTypeDescriptor implements ITypeDescriptor {
    private static final long serialVersionUID = 1L;
    /**
     * Written first by writeExternal; readExternal throws IOException for any other value.
     */
    private static final int SERIAL_VERSION = 1;    //For Externalizable

    /**
     * -2 means not yet computed; -1 is a real result meaning the type has no property to route by.
     * Being volatile, a value cached by one thread is seen by others, and a race only repeats the
     * computation.
     */
    private volatile int _computedRoutingIndex = -2;

    private String _className;
    private String _codeBase;
    private boolean _fifo;
    private boolean _replicatable;
    private String _routingFieldName;
    private int _routingFieldIndex;
    private Identifier _identifier;
    private String[] _superClasses;  //FULL name
    /**
     * Same names as _superClasses, but without a leading entry equal to the type's own class name
     * and without a trailing java.lang.Object; built by calcRestrictSuperClassesNames.
     */
    private String[] _restrictedSuperClasses; //FULL name
    private Type _objectType;
    private int _superClassesChecksum;
    private int _propertiesChecksum;

    /** property which indicates if the type is using the extended indexing **/
    private boolean _isExtendedIndexing = false;

    /** zero-based position of type's tokenized field **/
    private int _tokenizedFieldPosition = -1;

    /**
     * Transient, so writeExternal skips it and readExternalV1 creates a fresh empty set.
     */
    private transient Set<Remote> _firstTimeProxies = new ConcurrentHashSet<Remote>();

    private int _serializationType;

    private Introspector _introspector;
    private Introspector<ExternalEntry> _virtualIntrospector;

    private Property[] _properties;

    /**
     * True from construction when a non-external introspector is given. After readExternal it is
     * false until hasEnoughInfo finds both introspectors or setEnoughInfo is called.
     */
    private transient boolean _hasEnoughInfo = false;

    /**
     * Position in _properties; -1 means no defined index, which getFirstIndexName and
     * getRoutingFieldIndex both check for.
     */
    private int _firstDefinedIndex = 0;

    /**
     * Defaults to no extended indexing and tokenized position -1.
     */
    protected AbstractTypeDescriptor(Introspector introspector, String className,
                                        String codeBase, Identifier identifier, int serializationType, Property[] properties,
                                        String[] superClasses, boolean fifo, boolean replicatable, Type objectType, String routingFieldName, int routingFieldIndex) {
        this(introspector, className, codeBase, identifier, serializationType, properties, superClasses, fifo,
                replicatable, objectType, routingFieldName, routingFieldIndex, false , -1);
    }

    protected AbstractTypeDescriptor(Introspector introspector, String className,
                                        String codeBase, Identifier identifier, int serializationType, Property[] properties,
                                        String[] superClasses, boolean fifo, boolean replicatable, Type objectType, String routingFieldName, int routingFieldIndex
            , boolean isExtendedIndexing , int tokenizedFieldPosition) {
        _className = className;
        _codeBase = codeBase;
        _fifo = fifo;
        _replicatable = replicatable;
        _serializationType = serializationType;
        _identifier = identifier;
        _properties = properties;
        _superClasses = superClasses;
        _objectType = objectType;
        _routingFieldName = routingFieldName;
        _routingFieldIndex = routingFieldIndex;
        _superClassesChecksum = JSpaceProxyUtil.getCheckSum(superClasses);
        _propertiesChecksum = JSpaceProxyUtil.getCheckSum(properties);
        _isExtendedIndexing = isExtendedIndexing;
        _tokenizedFieldPosition = tokenizedFieldPosition;

        // With an ExternalEntryIntrospector only the virtual slot is filled and _introspector
        // stays null. Otherwise a virtual introspector is built over ExternalEntry from the same
        // properties.
        boolean isVirtualIntrospector = (introspector instanceof ExternalEntryIntrospector) ? true : false;

        if (!isVirtualIntrospector) {
            _introspector = introspector;
            _virtualIntrospector = new ExternalEntryIntrospector(ExternalEntry.class, _properties);
            _hasEnoughInfo = true;
        } else {
            _virtualIntrospector = introspector;
            _hasEnoughInfo = false;
        }

        // Needs _superClasses and _className already assigned above.
        calcRestrictSuperClassesNames();
    }


    /**
     * Leaves every field at its default until readExternal fills it in.
     */
    protected AbstractTypeDescriptor() {
    }
    
    
    /**
     * Arrays of zero or one element are shared as they are. Example: className "p.B" with
     * superclasses ["p.B","p.A","java.lang.Object"] gives startIndex 1, endIndex 1, size 1, result
     * ["p.A"]. ["p.B","java.lang.Object"] gives size 0, an empty array.
     */
    private void calcRestrictSuperClassesNames(){

        if (_superClasses == null  || _superClasses.length < 2)
        {
            _restrictedSuperClasses = _superClasses;
            return;
        }
        
        int startIndex = 0;
        if ( _superClasses[0].equals(_className))
            startIndex++;
        
        int endIndex = _superClasses.length-1;
        if ( _superClasses[_superClasses.length-1].equals(Object.class.getName()))
            endIndex--;
        
        int size = endIndex - startIndex +1;//+1 because both ends are inclusive
        _restrictedSuperClasses = new String[size];
        System.arraycopy(_superClasses, startIndex, _restrictedSuperClasses, 0, size);      
        
    }

    public Type getObjectType() {
        return _objectType;
    }

    public int getSuperClassesChecksum() {
        return _superClassesChecksum;
    }

    public int getPropertiesChecksum() {
        return _propertiesChecksum;
    }

    public boolean isExtendedIndexing() {
        return _isExtendedIndexing;
    }

    public int getTokenizedFieldIndex() {
        return _tokenizedFieldPosition;
    }

    public void setTokenizedFieldIndex(int tokenizedFieldPosition) {
        _tokenizedFieldPosition = tokenizedFieldPosition;
    }

    /**
     * Returns null when there are no properties, when the index is -1, or when it points past the
     * end of the array.
     */
    public String getFirstIndexName() {
        if (_properties == null || _firstDefinedIndex >= _properties.length || _firstDefinedIndex == -1)
            return null;

        return _properties[_firstDefinedIndex].getName();
    }

    public int getFirstDefinedIndex() {
        return _firstDefinedIndex;
    }

    public String[] getSuperClassesNames() {
        return _superClasses;
    }

    public String[] getRestrictSuperClassesNames() {
        return _restrictedSuperClasses;
    }

    public void setFirstDefinedIndex(int firstDefinedIndex) {
        _firstDefinedIndex = firstDefinedIndex;
    }

    public boolean isFifo() {
        return _fifo;
    }

    public boolean isReplicatable() {
        return _replicatable;
    }

    public Identifier getIdentifier() {
        return _identifier;
    }

    public Property[] getProperties() {
        return _properties;
    }

    public String getClassName() {
        return _className;
    }

    public String getCodeBase() {
        return _codeBase;
    }

    public int getRoutingFieldIndex() {
        if (_computedRoutingIndex == -2) {
            int routingIndex = _routingFieldIndex;

            if (routingIndex == -1) {
                //spaceId is part of the object - use it.
                String idFieldName = null;
                Identifier identifier = getIdentifier();
                // A null idFieldName, from getFirstIndexName, matches no property because
                // equals(null) is false.
                if (identifier != null && !identifier.isAutoGenPk())
                    idFieldName = identifier.getName();
                else
                    idFieldName = getFirstIndexName();

                Property[] properties = getProperties();
                // The loop reads properties.length, so the properties array must not be null here.
                for (int i = 0 ; i < properties.length ; i++) {
                    if (properties[i].getName().equals(idFieldName)) {
                        routingIndex = i;
                        break;
                    }
                }
            }

            if (routingIndex == -1) {
                //use first defined index, otherwise first property
                if (getFirstDefinedIndex() != -1) {
                    routingIndex = getFirstDefinedIndex();
                }
                else {
                    routingIndex = getProperties().length==0?-1:0;
                }
            }

            _computedRoutingIndex = routingIndex;
        }

        return _computedRoutingIndex;
    }

    /**
     * A negative index yields null without reading the target.
     */
    public Object getRoutingFieldValue(Object target, Type requestType) throws UnusableEntryException {
        int index = getRoutingFieldIndex();
        return index >= 0 ? getValue(target, index, requestType) : null;
    }

    /**
     * The name is derived once from the routing index and then stored in _routingFieldName, so
     * later calls return the stored value.
     */
    public String getRoutingFieldName() {
        //handle space without properties
        if (getProperties().length == 0)
            return null;

        if (null != _routingFieldName) {
            return _routingFieldName;
        }
        int index = getRoutingFieldIndex();
        if (-1 < index) {
            _routingFieldName = getProperties()[index].getName();
        }

        return _routingFieldName;
    }

    /**
     * Returns true only when the stub was not yet in the set. From then on isFirstTime returns
     * false for that stub.
     */
    public boolean setFirstTime(Remote spaceTargetStub) {
        return _firstTimeProxies.add(spaceTargetStub);
    }

    public boolean isFirstTime(Remote spaceTargetStub) {
        return !_firstTimeProxies.contains(spaceTargetStub);
    }

    public int getSerializationType() {
        return _serializationType;
    }

    //METHODS
    public Object toObject(IEntryPacket packet) {
        return toObject(packet, packet.getRequestType());
    }

    /**
     * A null type, or one that is not a virtual entry, selects the regular introspector.
     */
    public Object toObject(IEntryPacket packet, Type type) {
        Introspector introspector = getIntrospector(type);
        return introspector.toObject(packet);
    }

    /**
     * The introspector is chosen from the object rather than a request type: ExternalEntry
     * instances use Type.EXTERNAL_ENTRY, and everything else uses this descriptor's object type.
     */
    public IEntryPacket fromObject(Object object, 
            boolean ignoreAutoGeneratePK,
            boolean fullPacket,
            boolean isTemplate) {
        // Get introspector
        Introspector introspector = getIntrospector(object);

        // Get EntryPacket
        return introspector.fromObject(object, 
                this, 
                ignoreAutoGeneratePK,
                fullPacket, 
                isTemplate);
    }

    /**
     * Only SERIAL_VERSION is accepted; anything else ends in IOException before any field is read.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        int serialVersion = in.readInt();
        switch (serialVersion){
            case SERIAL_VERSION:
                readExternalV1(in);
                return;
            default:
                throw new IOException("Faild to read " + AbstractTypeDescriptor.class.getName() + " from stream, serialVersion=" + serialVersion);
        }
    }

    /**
     * Must read exactly the order written by writeExternalV1. A change on one side without the
     * other shifts every later field onto the wrong bytes. Checksums and restricted superclass
     * names are taken from the stream, not recomputed.
     */
    private void readExternalV1(ObjectInput in) throws IOException, ClassNotFoundException {
        _className = (String) in.readObject();
        _codeBase = (String) in.readObject();
        _properties = (Property[]) in.readObject();

        _introspector = (Introspector) in.readObject();
        _virtualIntrospector = (Introspector) in.readObject();

        _routingFieldName = (String) in.readObject();
        _routingFieldIndex = (int) in.readInt();
        _computedRoutingIndex = (int) in.readInt();
        _serializationType = (int) in.readInt();
        _identifier = (Identifier) in.readObject();
        _firstDefinedIndex = (int) in.readInt();
        _fifo = (boolean) in.readBoolean();
        _replicatable = (boolean) in.readBoolean();
        _superClasses = (String[]) in.readObject();
        _restrictedSuperClasses = (String[]) in.readObject();
        _objectType = (Type) in.readObject();
        _superClassesChecksum = in.readInt();
        _propertiesChecksum = in.readInt();
        _isExtendedIndexing = in.readBoolean();
        _tokenizedFieldPosition = in.readInt();

        // The transient set is not part of the stream, so it starts empty on this side.
        _firstTimeProxies = new ConcurrentHashSet<Remote>();
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(SERIAL_VERSION);
        writeExternalV1(out);
    }

    private void writeExternalV1(ObjectOutput out) throws IOException {
        out.writeObject(_className);
        out.writeObject(_codeBase);
        out.writeObject(_properties);

        out.writeObject(_introspector);
        out.writeObject(_virtualIntrospector);

        out.writeObject(_routingFieldName);
        out.writeInt(_routingFieldIndex);
        out.writeInt(_computedRoutingIndex);
        out.writeInt(_serializationType);
        out.writeObject(_identifier);
        out.writeInt(_firstDefinedIndex);
        out.writeBoolean(_fifo);
        out.writeBoolean(_replicatable);
        out.writeObject(_superClasses);
        out.writeObject(_restrictedSuperClasses);
        out.writeObject(_objectType);
        out.writeInt(_superClassesChecksum);
        out.writeInt(_propertiesChecksum);
        out.writeBoolean(_isExtendedIndexing);
        out.writeInt(_tokenizedFieldPosition);

    }

    /**
     * Returns true at once once the flag is set. If either introspector is missing, an
     * IEntryPacket is always enough, while an ExternalEntry is enough only when _introspector
     * exists; any other object gets false. When both exist, the flag is cached and the answer is
     * true.
     */
    public boolean hasEnoughInfo(Object object) {
        if (_hasEnoughInfo)
            return true;

        if (_introspector == null || _virtualIntrospector == null) {
            if (object instanceof ExternalEntry) {
                if (_introspector != null) {
                    return true;
                }
            } else if (object instanceof IEntryPacket) {
                return true;
            }
        } else {
            _hasEnoughInfo = true;
            return true;
        }

        return false;
    }

    public void setEnoughInfo()
    {
        _hasEnoughInfo = true;
    }

    /**
     * Returns _introspector, which is null for descriptors built with an
     * ExternalEntryIntrospector, unless the type is a virtual entry.
     */
    private Introspector getIntrospector(Type type) {
        if (type != null) {
            if (type.isVirtualEntry()) {
                return _virtualIntrospector;
            }
        }
        return _introspector;
    }

    private Introspector getIntrospector(Object object) {
        Type type;
        if (object instanceof ExternalEntry) {
            type = Type.EXTERNAL_ENTRY;
        } else {
            type = getObjectType();
        }

        return getIntrospector(type);
    }

    /**
     * Like most accessors below, this only forwards to the introspector that getIntrospector(Type)
     * picks for the request type.
     */
    public Class getType(Type type) {
        return getIntrospector(type).getType();
    }

    public Object newInstance(Type type) throws InstantiationException, IllegalAccessException, InvocationTargetException {
        return getIntrospector(type).newInstance();
    }

    public String getUID(Object target, Type type, boolean isTemplate) {
        return getIntrospector(type).getUID(target, isTemplate);
    }

    public boolean setUID(Object target, String uid, Type type) {
        return getIntrospector(type).setUID(target, uid);
    }

    public int getVersion(Object target, Type type) {
        return getIntrospector(type).getVersion(target);
    }

    public boolean setVersion(Object target, int version, Type type) {
        return getIntrospector(type).setVersion(target, version);
    }

    public boolean isNoWriteLease(Object target, Type type) {
        return getIntrospector(type).isNoWriteLease(target);
    }

    public boolean setNoWriteLease(Object target, boolean noWriteLease, Type type) {
        return getIntrospector(type).setNoWriteLease(target, noWriteLease);
    }

    public boolean isFifo(Object target, Type type) {
        return getIntrospector(type).isFifo(target);
    }

    public boolean setFifo(Object target, boolean fifo, Type type) {
        return getIntrospector(type).setFifo(target, fifo);
    }

    public boolean isTransient(Object target, Type type) {
        return getIntrospector(type).isTransient(target);
    }

    public boolean setTransient(Object target, boolean isTransient, Type type) {
        return getIntrospector(type).setTransient(target, isTransient);
    }

    public long getTimeToLive(Object target, Type type) {
        return getIntrospector(type).getTimeToLive(target);
    }

    public boolean setTimeToLive(Object target, long ttl, Type type) {
        return getIntrospector(type).setTimeToLive(target, ttl);
    }

    public Object[] getValues(Object target, Type type) throws UnusableEntryException {
        return getIntrospector(type).getValues(target);
    }

    /**
     * Replaces each element in place, pairing values[i] with props[i], so values must not be
     * longer than the properties. It calls the serializer whatever the serialization type is; an
     * IOException comes out as ConversionException.
     */
    public void serializedValues(Object[] values) {
        if (values == null)
            return;
        try {
            Property[] props = getProperties();
            for (int i = 0; i < values.length; i++) {
                values[i] = SerializationUtil.serializeFieldValue(values[i], getSerializationType(), props[i].isPrimitive());
            }
        } catch (IOException e) {
            throw new ConversionException(e);
        }
    }

    public void setValues(Object target, Object[] values, Type type) throws UnusableEntryException {
        getIntrospector(type).setValues(target, values);
    }

    /**
     * With null input or serialization type 0, the same array is returned. Otherwise a new array
     * is returned, the caller's array is left unchanged, and any failure is wrapped in
     * ConversionException.
     */
    public Object[] deserializaedValues(Object[] values) {
        //check if needs to de-serialize
        final int serializationType = getSerializationType();

        if (values == null || serializationType == 0)
            return values;

        try {
            //clone the values array
            Object[] clonedValues = new Object[values.length];
            System.arraycopy(values, 0, clonedValues, 0, values.length);

            Property[] props = getProperties();
            // Each element is deserialized against the property at the same position, so values
            // must not be longer than the properties.
            for (int i = 0; i < values.length; i++) {
                clonedValues[i] = SerializationUtil.deSerializeFieldValue(values[i], serializationType, props[i].isPrimitive());
            }
            return clonedValues;
        } catch (Exception e) {
            throw new ConversionException(e);
        }
    }

    /**
     * The index is a position in getProperties(), the same numbering getRoutingFieldIndex returns.
     */
    public Object getValue(Object target, int index, Type type) throws UnusableEntryException {
        return getIntrospector(type).getValue(target, index);
    }

    public void setValue(Object target, Object value, int index, Type type) throws UnusableEntryException {
        getIntrospector(type).setValue(target, value, index);
    }

    public EntryInfo getEntryInfo(Object target, Type type) {
        return getIntrospector(type).getEntryInfo(target);
    }

    /**
     * Sets uid, version and time-to-live together through the introspector chosen for the type.
     */
    public void setEntryInfo(Object target, String uid, int version, long ttl, Type type) {
        getIntrospector(type).setEntryInfo(target, uid, version, ttl);
    }
}
