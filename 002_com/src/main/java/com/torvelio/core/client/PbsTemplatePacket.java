/*
 * A matching template built on the Pbs entry packet, with the same three optional
 * extended-matching arrays as the externalizable template. When built from an ExternalEntry, it
 * copies the entry's match codes and range arrays, orders the match codes, converts the entry's
 * named field values into the descriptor's property order, and then caches the routing field
 * value. A shared empty template, with no fields and the Object class name, is created once at
 * class load. Serialization adds the three arrays after the superclass state as length-prefixed
 * sequences, with -1 standing for null.
 */
package com.torvelio.core.client;

import com.mileren.client.util.SerializationUtil;
import com.mileren.converter.ConversionException;
import com.torvelio.core.ITemplatePacket;
import com.torvelio.core.ITypeDescriptor;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;

import net.jini.core.entry.UnusableEntryException;

public class PbsTemplatePacket extends PbsEntryPacket implements ITemplatePacket {

    /**
     * One instance shared by every caller of getNullTemplate, so changing its fields changes it
     * for all of them.
     */
    private static PbsTemplatePacket _nullTemplate = null;
    private short[] _extendedMatchCodes;
    private Object[] _rangeValues;
    private boolean[] _rangeValuesInclusion;

    static {
        _nullTemplate = new PbsTemplatePacket();
        _nullTemplate.m_ClassName = Object.class.getName();
        _nullTemplate.m_FieldsValues = new Object[0];
        _nullTemplate._unmarshContentState = 2;
    }

    public static PbsTemplatePacket getNullTemplate() {
        return _nullTemplate;
    }

    public PbsTemplatePacket(byte[] byteStream) {
        super(byteStream);
    }

    public PbsTemplatePacket(String className, String entryUID, Object[] fieldsdValues, int versionID,
                             long timeToLive, boolean isTransient, boolean noWriteLease, boolean fifo,
                             ITypeDescriptor descriptor, boolean fullPacket) {
        super(className, entryUID, fieldsdValues, versionID, timeToLive, isTransient, noWriteLease,
                fifo, descriptor, fullPacket);
    }

    public PbsTemplatePacket() {

    }

    public PbsTemplatePacket(ExternalEntry ext, ITypeDescriptor typeDescriptor) {
        super(ext, typeDescriptor);
        _extendedMatchCodes = ext.m_ExtendedMatchCodes;
        _rangeValues = ext.m_RangeValues;
        _rangeValuesInclusion = ext.m_RangeValuesInclusion;
        init(ext, typeDescriptor);

        // Computed after init, because it reads the field values that init sets through
        // setFieldsValues.
        _routingFieldValue = extractRoutingFieldValue();
    }

    public boolean supportExtendedMatching() {
        return _extendedMatchCodes != null ||
               _rangeValues != null ||
               _rangeValuesInclusion != null;
    }

    /**
     * Reads the routing index from the descriptor and returns that field only when the index lies
     * inside the field array. With three fields, index 2 returns the third value, while -1 or 3
     * returns null.
     */
    private Object extractRoutingFieldValue() {
        int routingFieldIndex = getTypeDescriptor().getRoutingFieldIndex();
        if (routingFieldIndex >= 0 && routingFieldIndex < getFieldValues().length)
            return getFieldValue(routingFieldIndex);
        return null;
    }

    /**
     * Wraps the checked UnusableEntryException in ConversionException, so the constructor that
     * calls this declares no checked exception.
     */
    private void init(ExternalEntry object, ITypeDescriptor typeDesc) {
        try {
            JSpaceProxyUtil.orderExtendedMatchCodes(object, this);
            setFieldsValues(getValues(object, typeDesc.getSerializationType()));
        } catch (UnusableEntryException e) {
            throw new ConversionException(e);
        }
    }

    /**
     * Builds the field array in the descriptor's property order. A null value array gives an
     * all-null array as long as the property list. A null name array returns the entry's values
     * positionally and unserialized. Otherwise values are matched by name: with names [b, a],
     * values [2, 1] and properties [a, b, c], the result is [ser(1), ser(2), null]. Names absent
     * from the descriptor are dropped, and for a repeated name the later value wins.
     */
    public Object[] getValues(ExternalEntry target, int serializationType) {
        final Object[] values = target.getFieldsValues();
        if (values == null)
            return new Object[getTypeDescriptor().getProperties().length];
        String[] fieldsNames = target.getFieldsNames();
        if (fieldsNames == null)
            return target.getFieldsValues();
        Map<String, Object> fieldNamesToValues = new HashMap<>();
        for (int i = 0; i < fieldsNames.length; i++) {
            fieldNamesToValues.put(fieldsNames[i], values[i]);
        }
        final Object[] results = new Object[getTypeDescriptor().getProperties().length];
        try {
            for (int i = 0; i < getTypeDescriptor().getProperties().length; i++) {
                final ITypeDescriptor.Property property = getTypeDescriptor().getProperties()[i];
                final String fieldName = property.getName();
                final Object fieldValue = fieldNamesToValues.get(fieldName);
                // Only non-null values are serialized, using the property's primitive flag; a null
                // or unmatched value stays null in its slot.
                if (fieldValue != null) {
                    results[i] = SerializationUtil.serializeFieldValue(fieldValue, serializationType, property.isPrimitive());
                } else {
                    results[i] = null;
                }
            }
        } catch (IOException e) {
            throw new ConversionException(e);
        }
        return results;
    }

    public short[] getExtendedMatchCodes() {
        return _extendedMatchCodes;
    }

    public void setExtendedMatchCodes(short[] extendedMatchCodes) {
        this._extendedMatchCodes = extendedMatchCodes;
    }

    public Object[] getRangeValues() {
        return _rangeValues;
    }

    public void setRangeValues(Object[] rangeValues) {
        this._rangeValues = rangeValues;
    }

    public boolean[] getRangeValuesInclusion() {
        return _rangeValuesInclusion;
    }

    public void setRangeValuesInclusion(boolean[] rangeValuesInclusion) {
        this._rangeValuesInclusion = rangeValuesInclusion;
    }

    @Override
    public Object getRoutingFieldValue() {
        ITypeDescriptor desc = getTypeDescriptor();
        // Without a descriptor the routing index is unknown, so the superclass value is returned
        // unchanged.
        if (desc == null)
            return super.getRoutingFieldValue();
        int pos = desc.getRoutingFieldIndex();
        // A non-zero match code at the routing position makes the template report no routing
        // value. No match codes, a negative index or a zero code falls through to the superclass
        // value.
        if (_extendedMatchCodes != null && pos >= 0 && _extendedMatchCodes[pos] != 0)
            return null;
        return super.getRoutingFieldValue();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        // Each array is written as its length followed by its elements, and -1 marks null, so
        // readExternal can tell a null array from an empty one; the three arrays must stay in this
        // order.
        if (_extendedMatchCodes == null) {
            out.writeInt(-1);
        } else {
            out.writeInt(_extendedMatchCodes.length);
            for (short _extendedMatchCode : _extendedMatchCodes) out.writeShort(_extendedMatchCode);
        }
        if (_rangeValues == null) {
            out.writeInt(-1);
        } else {
            out.writeInt(_rangeValues.length);
            for (Object _rangeValue : _rangeValues) out.writeObject(_rangeValue);
        }
        if (_rangeValuesInclusion == null) {
            out.writeInt(-1);
        } else {
            out.writeInt(_rangeValuesInclusion.length);
            for (boolean a_rangeValuesInclusion : _rangeValuesInclusion) out.writeBoolean(a_rangeValuesInclusion);
        }

    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        int length = in.readInt();
        // A -1 length skips the block and leaves the field untouched, which is null on a freshly
        // constructed packet.
        if(length >= 0 ) {
            _extendedMatchCodes = new short[length];
            for (int i = 0; i < length; i++)
                _extendedMatchCodes[i] = in.readShort();
        }
        length = in.readInt();
        if(length >= 0 ) {
            _rangeValues = new Object[length];
            for (int i = 0; i < length; i++)
                _rangeValues[i] = in.readObject();
        }
        length = in.readInt();
        if(length >= 0 ) {
            _rangeValuesInclusion = new boolean[length];
            for (int i = 0; i < length; i++)
                _rangeValuesInclusion[i] = in.readBoolean();
        }

    }
}
