package com.torvelio.core.client;

/**
 * Converter external entry extends the ExternalEntry and add object for handling attach
 * 
 */
public class ConverterExternalEntry extends ExternalEntry 
{
	/**
	 * The  attach object   
	 */
    private Object attachObject  = null;
    
    /**
	 * The  generated Uid   
	 */
    private String generatedUid  = null;

    /** true when the entry stands for a POJO and is turned back into one on return */
    private boolean convertToPojo = false;

    /**
     *  Constructor which gets class name, field values and field names
     **/
    public ConverterExternalEntry(String classname, Object[] fields, 
    		String[] fieldsNames) 
    {
    	super(classname, fields, fieldsNames);
    }
    
    /**
     *  Constructor which gets class name and field values
     **/
    public ConverterExternalEntry(String classname, Object[] fields) 
    {
    	super(classname, fields);
    }

    /**
     * A converter entry holding a copy of the given entry's content.
     */
    public ConverterExternalEntry(ExternalEntry externalEntry) 
    {
    	super(externalEntry);
    	// A converter result is turned back into the object it was converted from.
    	this.convertToPojo = true;
    }

    public boolean isConvertToPojo() 
    {
        return convertToPojo;
    }

    public void setConvertToPojo(boolean convertToPojo) 
    {
        this.convertToPojo = convertToPojo;
    }
    
    /**
     * @return the attachObject
     */
    public Object getAttachObject() 
    {
        return attachObject;
    }

    /**
     * @param attachObject the attachObject to set
     */
    public void setAttachObject(Object attachObject) 
    {
        // Stored as given; the entry holds the caller's reference.
        this.attachObject = attachObject;
    }

	/**
	 * Copies the generated uid into the UID only when one was set, so call setGeneratedUid first.
	 * With none set, the existing UID is kept.
	 */
	public void updateUIDWithGeneratedUid() {
		if(generatedUid!=null)
			this.setUID(generatedUid);
	}

	public void setGeneratedUid(String generatedUid) {
		this.generatedUid = generatedUid;
	}
}
