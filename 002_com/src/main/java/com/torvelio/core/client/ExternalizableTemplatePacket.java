/*
 * A matching template built on the externalizable entry packet. On top of the superclass state it
 * carries three optional extended-matching arrays: the per-field match codes, the range values and
 * their inclusion flags. Every constructor only forwards to a superclass constructor, so the
 * arrays start null and are filled only through the setters. Serialization appends the three
 * arrays after the superclass state, and readExternal reads them back in the same order, so the
 * two methods must change together.
 */
package com.torvelio.core.client;

import com.torvelio.core.ITemplatePacket;
import com.torvelio.core.ITypeDescriptor;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ExternalizableTemplatePacket extends ExternalizableEntryPacket
        implements ITemplatePacket {

    private short[] _extendedMatchCodes;
    private Object[] _rangeValues;
    public boolean[] _rangeValuesInclusion;

    /**
     * Public no-argument constructor that Externalizable deserialization needs before it calls
     * readExternal.
     */
    public ExternalizableTemplatePacket() {

    }

    public ExternalizableTemplatePacket(ITypeDescriptor descriptor, ITypeDescriptor.Type type,
                                        Externalizable object, Object[] values, String uid,
                                        int version, boolean isTransient, boolean noWriteLease,
                                        long timeToLive, int logicID, boolean fullPacket) {
        super(descriptor, type, object, values, uid, version, isTransient, noWriteLease, timeToLive, logicID,
                fullPacket);
    }

    public ExternalizableTemplatePacket(ITypeDescriptor descriptor, ITypeDescriptor.Type type,
                                        Externalizable object, Object[] values, String uid,
                                        int version, boolean isTransient, boolean noWriteLease,
                                        long timeToLive, int logicID, boolean fullPacket, boolean createObject) {
        super(descriptor, type, object, values, uid, version, isTransient, noWriteLease, timeToLive, logicID,
                fullPacket, createObject);
    }

    public ExternalizableTemplatePacket(ITypeDescriptor.Type type, String uid, int version) {
        super(type, uid, version);
    }

    public ExternalizableTemplatePacket(Externalizable object, ITypeDescriptor typeDesc, ITypeDescriptor.Type requestType, boolean fullPacket) {
        super(object, typeDesc, requestType, fullPacket);
    }

    /**
     * True once any of the three arrays is set, even to an empty array; when all three are null
     * the template carries no extended-matching data.
     */
    public boolean supportExtendedMatching() {
        return _extendedMatchCodes != null ||
               _rangeValues        != null ||
               _rangeValuesInclusion != null;
    }

    public short[] getExtendedMatchCodes() {
        return _extendedMatchCodes;
    }

    public Object[] getRangeValues() {
        return _rangeValues;
    }

    public boolean[] getRangeValuesInclusion() {
        return _rangeValuesInclusion;
    }

    public void setExtendedMatchCodes(short[] orderedExtMatchCodes) {
        this._extendedMatchCodes = orderedExtMatchCodes;
    }

    public void setRangeValues(Object[] rangeValues) {
        this._rangeValues = rangeValues;
    }

    public void setRangeValuesInclusion(boolean[] inclusions) {
        this._rangeValuesInclusion = inclusions;
    }

    @Override
    protected boolean isTemplate() {
        // Overrides the superclass hook so that this packet reports itself as a template.
        return true;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        // Each array goes through writeObject, so a null array is written as null and read back as
        // null rather than as an empty array.
        out.writeObject(_extendedMatchCodes);
        out.writeObject(_rangeValues);
        out.writeObject(_rangeValuesInclusion);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        // The casts assume the stream holds the types written by writeExternal in the same order;
        // a mismatched stream throws ClassCastException.
        _extendedMatchCodes = (short[]) in.readObject();
        _rangeValues   = (Object[]) in.readObject();
        _rangeValuesInclusion = (boolean[]) in.readObject();
    }
}
