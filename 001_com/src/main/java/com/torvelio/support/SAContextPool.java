/*
 * Pools ValueHolder contexts for the storage behind a SpaceEngine and caps how many are handed out
 * at once. Callers pair acquire, which opens a context through engine.storage on first use, with
 * release, which returns it to the idle list, or with discard, which closes it. List changes
 * happen under the pool's monitor, and each change that frees capacity calls notifyAll to wake
 * callers blocked in obtainContext. When engine.storage.memoryOnly is set, contexts are created
 * per call and not tracked.
 */
package com.torvelio.support;

import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.log.JProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SAContextPool
{
    private ArrayList idleContexts;
    private ArrayList busyContexts;
    private int maxConnections;
    private String spaceName;
    private SpaceEngine engine;

    private static Logger	logger = Logger.getLogger("com.mileren.persistent");


    public SAContextPool(SpaceEngine engine, String spaceName)
    {
        this.spaceName = spaceName;
        this.engine = engine;

        //default max connection value.
        maxConnections = 100;
        // If the property does not parse, parseInt throws before the assignment, so the limit
        // stays at 100 and the error is logged.
        try {
            maxConnections = Integer.parseInt(
                JProperties.getSpaceProperty(spaceName, "max_sa_connections", String.valueOf(100)));
        }catch (NumberFormatException nfe){
            if (logger.isLoggable(Level.SEVERE))
            	logger.log(Level.SEVERE,("max_sa_connections" + ": Illegal property value"),nfe);
        }

        idleContexts = new ArrayList();
        busyContexts = new ArrayList();
    }


    /**
     * The opened flag marks a context as opened. Only a fresh context is opened here; reused ones skip
     * opening until discard resets the flag.
     */
    public ValueHolder acquire() throws SAException
    {
       ValueHolder result = obtainContext();
       if (!result.opened){
           boolean opened = false;
           try {
               engine.storage.initContext(result);
               opened = true;
           } finally {
               // When initContext throws, the context is taken back out of the busy list and
               // waiters are woken, so the freed capacity is not lost; the exception still reaches
               // the caller.
               if (!opened) {
                   synchronized( this ) {
                       busyContexts.remove(result);
                       notifyAll();
                   }
               }
           }
           result.opened = true;
       }
       return result;
    }

    public ValueHolder obtainContext() throws SAException
    {
        // contexts are not pooled: hand out a fresh, already opened one
        if (engine.storage.memoryOnly) {
            ValueHolder slot = new ValueHolder();
            slot.opened = true;
            return slot;
        }


        try
        {
            ValueHolder slot;

            synchronized( this )
            {
                // first try and get a connection from the idle list
                if (idleContexts.size() > 0) {
                    // Idle contexts are reused last-in first-out, from the end of the list.
                    slot = (ValueHolder)idleContexts.remove(idleContexts.size() - 1);
                    busyContexts.add(slot);
                    return slot;
                } else {
                    if (busyContexts.size() < maxConnections) {
                        // create a new one
                        slot = new ValueHolder();
                        busyContexts.add(slot);
                        return slot;
                    }

                    // if we reach here = we have to wait for a connection to be returned
                    while( busyContexts.size() >= maxConnections )
                    {
                        // wait releases the monitor so that release or discard can run. With a
                        // limit of 2 and 2 busy, a release moves one context to idle, and the
                        // woken caller takes it.
                        wait();
                    }

                    slot = idleContexts.isEmpty() ? new ValueHolder()
                        : (ValueHolder)idleContexts.remove(idleContexts.size() - 1);
                    busyContexts.add(slot);

                    return slot;
                }
            }
        }
        catch(InterruptedException e)
        {
            // An interrupt while waiting is reported as an SAException.
            throw new SAException(e);
        }
    }

    public void release(ValueHolder connection) throws SAException
    {
        if (engine.storage.memoryOnly) {
            return;
        }

        synchronized( this )
        {
            busyContexts.remove(connection);

            // A context released twice is not added again; the warning carries a freshly thrown
            // exception, so the log shows the stack of the repeated caller.
            if(!idleContexts.contains(connection)) {
                idleContexts.add(connection);
            } else{
                Exception dummy=null;
                try{
                    throw new Exception("dummy");
                }catch(Exception e){
                    dummy=e;
                }
                if (logger.isLoggable(Level.WARNING))
                	logger.log(Level.WARNING,
                        "SA Context " + connection + " is already in free context list", dummy);
            }

            notifyAll();
        }
    }

    /**
     * Closes the given context and removes it from the pool.
     */
    public void discard(ValueHolder connection) throws SAException
    {
        synchronized( this )
        {
            // Removing the context from both lists lowers the busy count, and notifyAll lets a
            // waiting caller create a replacement.
            engine.storage.closeContext(connection);
            connection.opened = false;
            idleContexts.remove(connection);
            busyContexts.remove(connection);
            notifyAll();
        }
    }

    public void closeAll(boolean wait) throws SAException
    {
        synchronized( this )
        {
            // wait for all busy connections to be back to idle state.
            if(wait) {
                // waitUntilIdle re-enters this monitor and waits on it, which lets release calls
                // get in; contexts still busy when wait is false are not closed here.
                waitUntilIdle();
            }

            //  Close all idle connection
            Iterator it = idleContexts.iterator();

            while(it.hasNext())
                engine.storage.closeContext((ValueHolder)it.next());
            
            idleContexts.clear();
            notifyAll();
        }
    }

    /** initialize number of connections to SA. */
    public void initPool() throws SAException
    {
        int initialConnectionsNum = 10;

        try {
            initialConnectionsNum = Integer.parseInt(
                JProperties.getSpaceProperty(spaceName, "init_sa_connections", String.valueOf(10)));
        } catch (NumberFormatException nfe) {
            if (logger.isLoggable(Level.SEVERE))
            	logger.log(Level.SEVERE,("init_sa_connections" + ": Illegal property value"),nfe);
        }

        if (initialConnectionsNum > maxConnections) {
            if(logger.isLoggable(Level.INFO))
                logger.info("Number of init. SA connections is greater than number of max SA connections" +
                            " (properties: " + "init_sa_connections" + " ; " + "max_sa_connections" + ". Choosing default values.");
            // An initial count above the limit falls back to 10, capped by the limit; init 50 with
            // max 20 gives 10, and with max 5 it gives 5.
            initialConnectionsNum = Math.min(10, maxConnections);
        }


        if (initialConnectionsNum == 0)
            return;

        ValueHolder [] slots = new ValueHolder[initialConnectionsNum];
        // All contexts are acquired before any is released, so on an empty pool each acquire
        // creates and opens a new one; acquiring and releasing one at a time would keep reusing a
        // single context.
        for (int i = 0; i < initialConnectionsNum; i++)
            slots[i] = acquire();

        for (int i = 0; i < initialConnectionsNum; i++)
            release(slots[i]);
    }    
    
    private void waitUntilIdle()
    {
        synchronized( this )
        {
            // An interrupt does not end the wait; the loop keeps waiting until the busy list is
            // empty.
            while(!busyContexts.isEmpty())
            {
                try
                {
                    wait();
                }
                catch(InterruptedException e)
                {
                }

            }
        }
    }


}
