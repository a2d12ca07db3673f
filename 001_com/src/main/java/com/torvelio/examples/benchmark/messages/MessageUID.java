package com.torvelio.examples.benchmark.messages;

import com.torvelio.core.client.MetaDataEntry;
import com.torvelio.examples.benchmark.IMessage;

/**
 * This class represents the Entry that will be written into the space and taken back.
 *
 **/
public class MessageUID extends MetaDataEntry implements IMessage
{

    /**
     * Boxed, so a template can leave it null to match any counter; it is the listed indexed field.
     */
    public Long  m_counter; 
    public byte [] m_content;
    private static final String [] INDEXED_FIELDS = {"m_counter"};

    /**
     * Object must have a no arguments constructor.
     */
    public MessageUID()
    {
    }

    /**
     * @param counter  
     * @param content 
     */
    public MessageUID(long counter , byte [] content )
    {
        m_content = content;
        m_counter  = Long.valueOf(counter);
    }


    public void setCounter(long counter) {
        m_counter = Long.valueOf(counter);
    }

    public void setContent(byte [] content)
    {
        m_content = content;
    }

    public String toString()
    {
       // Only the counter is printed; content is left out.
       return    " reading from space " + m_counter + " times.";

    }

    public static String [] __getSpaceIndexedFields()
    {
        return INDEXED_FIELDS;
    }


	public byte[] getContent() {
		return m_content;
	}


	public long getCounter() {
		// Auto-unboxing throws NullPointerException if the counter was never set.
		return m_counter;
	}

}
