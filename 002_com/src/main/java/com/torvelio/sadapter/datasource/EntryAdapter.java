/*
 * Wraps a cached space entry so it can be handed to an external data source, and rebuilds space
 * entries from objects that data source returns. Going out, toObject and accept prefer the wrapped
 * map entry, then the converter's result, then the adapter itself. Coming in, toEntry turns
 * envelopes and key/value pairs into envelopes and passes anything else to the converter. The
 * converter is optional and can be replaced at any time with setConverter, so each call uses
 * whatever converter is current.
 */
package com.torvelio.sadapter.datasource;

import com.mileren.datasource.DataSourceException;
import com.torvelio.core.EntryHolder;
import com.torvelio.core.IGSEntry;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.javax.cache.IConverter;
import com.torvelio.map.Envelope;
import com.torvelio.sadapter.cache.CacheEntry;
import com.torvelio.sadapter.datasource.visitors.DataSourceVisitable;
import com.torvelio.sadapter.datasource.visitors.DataSourceVisitor;

import java.util.Map;

/**
 * Adapts space entries to data source objects and back, using an optional converter.
 */
public class EntryAdapter extends CacheEntry implements DataSourceVisitable {
    /**
     * May be null; then toObject falls back to returning this adapter, and toEntry returns null
     * for plain objects.
     */
    protected IConverter _converter;

    /**
     * Sets only the converter; the superclass is built with its no-argument constructor.
     */
    public EntryAdapter(IConverter converter) {
        _converter = converter;
    }

    public EntryAdapter(EntryHolder eh, TypeTableEntry type, IConverter converter) {
        this(eh, type);
        _converter = converter;
    }

    public EntryAdapter(EntryHolder eh, com.torvelio.core.TypeTableEntry type) {
        super(eh, type);
    }

    public IConverter getConverter() {
        return _converter;
    }

    public void setConverter(IConverter converter) {
        _converter = converter;
    }

    /**
     * The wrapped map entry wins even when a converter is set; with neither a map entry nor a
     * converter, the adapter returns itself.
     */
    public Object toObject() {
        if (null != getMapEntry()) {
            return getMapEntry();
        }
        if (null != _converter) {
            return _converter.toObject(this);
        }
        return this;
    }

    /**
     * Null in gives null out.
     */
    public IGSEntry toEntry(Object dataObject) {
        if (null == dataObject) {
            return null;
        }
        // An envelope is returned as the same object after its superclass name list is emptied, so
        // the caller's instance is modified.
        if (dataObject instanceof Envelope) {
            ((Envelope) dataObject).setSuperClassesNames(new String[] {});
            return (Envelope) dataObject;
        }
        // A map entry is split into key and value; toEntry(key, value) yields null if either of
        // them is null.
        if (dataObject instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry) dataObject;
            return toEntry(entry.getKey(), entry.getValue());
        }
        // Any other object needs the converter; with none set, null is returned.
        return (null != _converter) ? _converter.toIGSEntry(dataObject) : null;
    }

    /**
     * Wraps the pair in a new envelope with an empty superclass name list, matching the envelope
     * branch above.
     */
    public IGSEntry toEntry(Object key, Object value) {
        if (null == key || null == value) {
            return null;
        }
        Envelope envelope = new Envelope(key, value);
        envelope.setSuperClassesNames(new String[] {});
        return envelope;
    }

    public boolean isMapEntry() {
        return null != getMapEntry();
    }

    /**
     * A wrapped map entry goes to the visitor as is. Otherwise toObject supplies the converter's
     * result or this adapter, because its map-entry branch cannot apply here.
     */
    public void accept(DataSourceVisitor visitor) throws DataSourceException {
        if (isMapEntry()) {
            visitor.visit(getMapEntry());
        }
        else {
            visitor.visit(toObject());
        }
    }
}
