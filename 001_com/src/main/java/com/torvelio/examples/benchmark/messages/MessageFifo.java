package com.torvelio.examples.benchmark.messages;

/**
 * This class extends the MessageUID and enables FifoSupport on it.
 * In order to enable FifoSupport, the setFifo method should be invoked on the MetaDataEntry.
 * 
 **/
public class MessageFifo extends MessageUID{

    /**
     * Object must have a no arguments constructor.
     */
    public MessageFifo(){
        // FIFO is set in both constructors, so instances built through the no-argument constructor
        // request it too.
        setFifo(true);
    }
    
    /**
     * @param counter
     * @param content
     */
    public MessageFifo(long counter , byte [] content ){
        super(counter,content);
        setFifo(true);
    }

}
