package com.torvelio.examples.benchmark.messages;

import com.torvelio.examples.benchmark.IMessage;

import net.jini.core.entry.Entry;

/**
 * This class represents the Entry that will be written into the space and taken back.
 *
 **/
public class Message implements IMessage , Entry
{
    public byte [] m_content;
    
    /**
     * Boxed, so a template can leave it null to match any counter; this is the only indexed field.
     */
    public Long  m_counter;

	// XAP metadata
	private static final String [] INDEXED_FIELDS={"m_counter"};
    
    /**
     * Constructor needed by Jini infrastructure
     */
    public Message()
    {

    }
    /**
     * @param counter  the sequence number of the message
     * @param content content of the Entry
     */
    public Message(long counter , byte [] content )
    {
        m_content = content;
         m_counter  = Long.valueOf(counter);
    }


    public void setContent(byte [] content) {
        this.m_content = content;
    }

    public void setCounter(long counter) {
        m_counter = Long.valueOf(counter);
    }

    public byte [] getContent()
    {
        return  m_content;
    }

    public long getCounter()
    {
        // Unboxing throws NullPointerException when the counter was never set, as after the
        // no-argument constructor.
        return  m_counter;
    }

    public String toString()
    {
       // This prints the array's identity, not its bytes.
       return  this.getClass() +"_" +  m_counter+"_"+ m_content ;

    }

	public static String[] __getSpaceIndexedFields() {
		return INDEXED_FIELDS;
	}
    
}
