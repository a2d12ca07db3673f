/*
 * Exposes a TemplateInfo through the IGSTemplate entry interface: field values, time to live and
 * FIFO order are read from the wrapped template, while identity, version, notify type and object
 * views return fixed defaults.
 */
package com.torvelio.core.entry.impl;

import com.torvelio.core.IJSpace;
import com.torvelio.core.ITypeDescriptor;
import com.torvelio.core.admin.TemplateInfo;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.entry.IGSTemplate;

import java.util.Map;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;

public class TemplateImpl extends AbstractEntryType 
                          implements IGSTemplate {
	
	/**
	 * Source of field values, expiry and the FIFO flag; it stays null after the no-argument
	 * constructor, so the methods that read it then throw NullPointerException.
	 */
	private TemplateInfo _template;
	
	public TemplateImpl()
	{
		super();
	}

	public TemplateImpl(TemplateInfo template, ITypeDescriptor typeTableEntry)
	{
		super(typeTableEntry);
		_template = template;
	}
	
	public int getNotifyType() {
		return 0;
	}

	@Deprecated
	public Entry getEntry(IJSpace space) throws UnusableEntryException {
		return null;
	}

	public ExternalEntry getExternalEntry(IJSpace space) throws UnusableEntryException {
		return null;
	}

	public Object[] getFieldsValues() {
		return _template.getValues();
	}

	@Override
	public short getFormat() {
		// The format is the ordinal of the ENTRY type, because getType returns ENTRY in every
		// case.
		return (short)getType().ordinal();
	}

	@Override
	public ITypeDescriptor.Type getType() {
		return ITypeDescriptor.Type.ENTRY;
	}
	
	public boolean isTransient() {
		return true;
	}

	public Map.Entry getMapEntry() {
		return null;
	}

	@Override
	public Object getObject(IJSpace space) throws UnusableEntryException {
		return null;
	}

	public long getTimeToLive() {
		return _template.getExpiresAt().getTime();
	}

	public String getUID() {
		return null;
	}

	public int getVersion() {
		return 0;
	}

	@Override
	public boolean isFifo() {
		// FIFO ordering follows the flag held by the wrapped template.
		return _template.isFIFO();
	}

	public Object setFieldValue(String fieldName, Object value)
	throws IllegalArgumentException, IllegalStateException {
		return null;
	}

	public Object setFieldValue(int position, Object value)
	throws IllegalArgumentException, IllegalStateException {
		return null;
	}
}
