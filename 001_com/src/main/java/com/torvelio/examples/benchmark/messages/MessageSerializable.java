package com.torvelio.examples.benchmark.messages;

import com.torvelio.examples.benchmark.IMessage;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import net.jini.core.entry.Entry;

/**
 * This class represents the Entry that will be written into the space and taken back.
 *
 **/
public class MessageSerializable implements IMessage , Entry
{
	/**
	 * Fixed so serialized instances stay compatible across recompiles while the fields stay
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;
    
    public byte [] m_content;
    
    public Long  m_counter;
    
    /**
     * Filled with ten random dates whenever content is set through the constructor or setContent,
     * so it is carried with the entry.
     */
    public ArrayList list;
    
    

	private static final String [] INDEXED_FIELDS={"m_counter"};

    /**
     * Constructor needed by Jini infrastructure
     */
    public MessageSerializable()
    {

    }
    /**
     * @param counter  the sequence number of the message
     * @param content content of the Entry
     */
    public MessageSerializable(long counter , byte [] content )
    {
        m_content = content;
        m_counter  = Long.valueOf(counter);
        if (m_content != null ) {
            this.generateData(10);
         }
    }
    
   
    /**
     * Insert data chunks with dates objects
     * 
     * @param sizeOfDataList
     */
    public void generateData(int sizeOfDataList )
    {
        if ( sizeOfDataList > 0 ){
            list = new ArrayList(sizeOfDataList);
            for(int i= 0 ; i < sizeOfDataList;++i)
            {
                // Years fall in 0 to 1999, months in 0 to 11, and days in 0 to 30, where a lenient
                // calendar rolls day 0 into the previous month.
                int year = (int) (Math.random() * 2000d );
                int month =(int) (Math.random() * 12d );
                int day = (int) (Math.random() * 31 );
                list.add(i,new GregorianCalendar(year,month,day));
            }
        }
    }
    /* (non-Javadoc)
     * @see com.torvelio.examples.benchmark.IMessage#setContent(byte[])
     */
    public void setContent(byte [] content) {
        this.m_content = content;
        this.generateData(10);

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
        // Throws NullPointerException if the counter was never set.
        return  m_counter.longValue();
    }

    public String toString()
    {
       return  this.getClass() +"_" +  m_counter+"_"+ m_content ;

    }
    
	public static String[] __getSpaceIndexedFields() {
		return INDEXED_FIELDS;
	}
    
}
