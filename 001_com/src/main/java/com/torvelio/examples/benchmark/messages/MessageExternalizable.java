/*
 * Defines a benchmark message that carries a counter, a byte payload and a list of random calendar
 * dates, serialized through a hand-written Externalizable format. writeExternal and readExternal
 * must keep the same order: the counter as a long, the payload length and then its bytes, a
 * boolean list flag, then the list size and year, month and day for each date. Giving a non-null
 * payload to the constructor fills the list with ten random dates, and setContent always does. The
 * counter is declared as the indexed field through __getSpaceIndexedFields.
 */
package com.torvelio.examples.benchmark.messages;

import com.torvelio.examples.benchmark.IMessage;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;

import net.jini.core.entry.Entry;

/**
 * This class represents the Entry that will be written into the space and taken back.
 *
 **/
public class MessageExternalizable implements IMessage , Externalizable, Entry
{

	private static final long serialVersionUID = 1L;

	public byte [] m_content;
    
    public Long  m_counter;
    
    public ArrayList list;

    private static final String [] INDEXED_FIELDS = {"m_counter"};

    /**
     * An Entry must have a no argument constructor.
     */
    public MessageExternalizable()
    {
    }

    /**
     * @param counter  the sequence number of the message
     * @param content content of the Entry
     */
    public MessageExternalizable(long counter , byte [] content )
    {
        m_content = content;
        m_counter  = Long.valueOf(counter);
        if (m_content != null ) {
           this.generateData(10);
        }
    }

    /**
     * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
     */
    public void writeExternal(ObjectOutput out) throws IOException
    {
        
        // A null counter is written as 0, so it reads back as 0 rather than null.
        if (m_counter == null ) {
            out.writeLong(0L);
        } else {
            out.writeLong(m_counter.longValue());
        }
        
        // A null payload is written as length 0, and readExternal then leaves m_content unset, so
        // an empty array also comes back as null on a fresh instance.
        if (m_content != null ) {
            out.writeInt(m_content.length);
            out.write(m_content,0,m_content.length);
        } else {
            out.writeInt(0);
        }
        
        if (list != null ) {
            out.writeBoolean(true);
            out.writeInt(list.size());
            Iterator iter  = list.iterator();
            GregorianCalendar temp  = null;
            while (iter.hasNext()) {
                // Only year, month and day are written, so time of day and time zone are lost, and
                // a list element that is not a GregorianCalendar throws ClassCastException here.
                temp = (GregorianCalendar ) iter.next();
                out.writeInt(temp.get(Calendar.YEAR));
                out.writeInt(temp.get(Calendar.MONTH));
                out.writeInt(temp.get(Calendar.DATE));
            }
        } else {
            out.writeBoolean(false);
        }
        
    }

    /**
     * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        m_counter = Long.valueOf(in.readLong());
        Integer length = Integer.valueOf(in.readInt());
        if ( length.intValue() > 0 ) {
            m_content = new  byte[ length.intValue()] ;
            in.readFully(m_content,0,length.intValue());
        }
        boolean shouldReadListData = in.readBoolean();
        if ( shouldReadListData ) {
            Integer sizeOfList = Integer.valueOf(in.readInt());
            list = new ArrayList<Object>(sizeOfList.intValue());
            for(int i = 0 ; i < sizeOfList.intValue(); ++i )
            {
                int year = in.readInt();
                int month = in.readInt();
                int day = in.readInt();
                // Month is the zero-based Calendar.MONTH value that writeExternal wrote, so it
                // goes straight back into the constructor unchanged.
                list.add(i,new GregorianCalendar(year,month,day));
            }
            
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
                // Year falls in 0 to 1999, month in 0 to 11 and day in 0 to 30. A lenient
                // GregorianCalendar turns day 0 into the last day of the previous month, so month
                // 2 with day 0 becomes the end of February.
                int year = (int) (Math.random() * 2000d );
                int month =(int) (Math.random() * 12d );
                int day = (int) (Math.random() * 31 );
                list.add(i,new GregorianCalendar(year,month,day));
            }
        }
    }
    public void setContent(byte [] content) {
        this.m_content = content;
        // Unlike the constructor, this regenerates the ten dates even when content is null.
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
        // Unboxing throws NullPointerException if no counter was ever set, for example after the
        // no-argument constructor.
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
