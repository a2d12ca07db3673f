package com.torvelio.core.sadapter;

import com.torvelio.core.JSpaceEngine;
import com.torvelio.kernel.log.JProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * this class is responsable for creating and managing 
 * and controling storage adapter contexts.
 * it is used as an interface by the cache/block managers
 * in order to get an access to a storage adapter context.
 */
public class ContextFactory {
    
	/**
	 * the engine
	 */
	private JSpaceEngine m_Engine;
	
	/**
	 * the space name
	 */
	private String m_SpaceName;
	
	
	/**
	 * maximum number of contexts allowed for each space 
	 */
	private int m_MaxConns;
	
	/**
	 * an ArrayList that holds free SAContext objects.
	 * when a cache/block manager wants a context, it is taken from this
	 * collection. when the manager is done, the context is returned to this 
	 * collection for future use.
	 */
	private ArrayList<StorageAdapterContext> m_FreeContexts;
	
	/**
	 * an ArrayList that holds inUse SAContext objects.
	 */
	private ArrayList<StorageAdapterContext> m_InUseContexts;

    /** logger for engine messages */
    private static Logger _logger = Logger.getLogger("com.mileren.persistent");

    private String _fullSpaceName;
	
	
    /**
     * constructor - pass the engine to the factory in order to find a storage adapter.
     * @param engine -  the MileRen engine
     * @param spaceName - the space name
     */
    public ContextFactory( JSpaceEngine engine , String spaceName)
    {
    	m_SpaceName = spaceName;
    	
    	m_Engine = engine;
    	_fullSpaceName = engine.getFullSpaceName();
    	m_MaxConns = 100;
		try
		{
			// A non-numeric value keeps the default of 100 that was assigned before the parse.
			m_MaxConns = Integer.parseInt(JProperties.getSpaceProperty(_fullSpaceName,
					 					   						   "max_sa_connections",
					 					   						   String.valueOf(100)));
		}
		catch( NumberFormatException ex )
		{
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, "max_sa_connections: Illegal property value", ex);
		}
		
    	m_FreeContexts = new ArrayList<StorageAdapterContext>();
    	m_InUseContexts = new ArrayList<StorageAdapterContext>();
    }
    
    
    /**
     * method to get a context from the factory.
     * it determines context availability by checking the free - in use lists.
     * if there are some free objects, then it takes on and returns it. if none
     * is available, then it creates a new context and returns it.
     * @return free SA context - either one that is exists in the DB or a new one.
     */
    public StorageAdapterContext getContext() throws SAException
    {
    	StorageAdapterContext context = getContextCore();
    	// A pooled context may have been marked unconnected by resetContexts, so the state is
    	// checked on every take, not only when the context is created.
    	if(!context.m_Connected)
    	{
    		try
    		{
    			m_Engine.m_CacheManager.initSAContext(context);
    			context.m_Connected = true;
    		}finally
    		{
    			// On failure the context goes back to the free list still unconnected, so the next
    			// take retries the connection. The exception still propagates.
    			if(!context.m_Connected)
    				freeContext(context);//in case of any failure - return context to free list
    		}
    	}
		return context;    	
    }
    
    /**
     * core that finds a context and returns it. does not interact with storage adapter.
     * @return context
     */
    StorageAdapterContext getContextCore() throws SAException
    {
    	
    	// Memory SA gets a fresh connected context on every call. It is never pooled or counted
    	// against m_MaxConns, and freeContext ignores it the same way.
    	if(m_Engine.m_CacheManager.m_IsMemorySA)//no need for any context waiting when memory SA
    	{
    		StorageAdapterContext context = new StorageAdapterContext();
    		context.m_Connected = true;
    		return context;//nothing to do
    	}
    	try
		{
    		StorageAdapterContext context;
	    	synchronized(this)
			{
	    		if ( m_FreeContexts.size() > 0 )
				{
					// Taking the last element avoids shifting the rest of the ArrayList.
					context = m_FreeContexts.remove(m_FreeContexts.size() - 1 );   //get last
					m_InUseContexts.add( context);
				}
	    		else if(m_InUseContexts.size() < m_MaxConns)
		    	{
		    		context = new StorageAdapterContext();
		    		m_InUseContexts.add(context);
		    	}
		    	else//must wait for available context
		    	{
		    		// The loop re-checks after each wakeup, because another thread may take the
		    		// freed slot first or the wakeup may be spurious.
		    		while( m_InUseContexts.size()>=m_MaxConns)
		    		{
	                    if (_logger.isLoggable(Level.FINE))
	                        _logger.log(Level.FINE, new StringBuffer().append("Exceeded number of available connections - ").append(m_MaxConns).append(" , waiting...").toString());

	                    wait();
		    		}
		    		context = m_FreeContexts.isEmpty() ? new StorageAdapterContext()
		    			: m_FreeContexts.remove(m_FreeContexts.size() - 1);   //get last
		    		m_InUseContexts.add(context);
		    	}
			}//synchronized
	    	//TBD close SA connection here if the benefit of "+1" reconnection exceeds its overhead 
	        return context;
		}
		catch ( InterruptedException e )
		{
	        // Interruption can only happen inside wait(), before any context was taken, so nothing
	        // has to be returned to the pool.
	        throw new SAException(e);
		}
    }

    
    /**
     * this method is used to return a context to the factory. this context will now be in the free
     * list, so that it can be taken from that list if a new context is required. also the in use 
     * list is updated.
     * @param context - the context to return.
     */
    public void freeContext(StorageAdapterContext context) throws SAException
    {
    	if(m_Engine.m_CacheManager.m_IsMemorySA)
    		return;//nothing to do
    	
		// The notifyAll at the end wakes threads blocked in getContextCore and in
		// waitForAllContextsToBeFree.
		synchronized(this)
		{
			m_InUseContexts.remove(context);
			// A context freed twice is not added again, so it cannot be handed to two callers. The
			// second free is only logged.
			if(!m_FreeContexts.contains(context))
			{
				m_FreeContexts.add(context);
			} 
			else
			{
				Exception ex = null;
				try
				{
					// The exception is thrown only to capture the caller's stack trace for the
					// warning.
					throw(new Exception("dummy"));
				}
				catch(Exception e)
				{
					ex=e;
		            if (_logger.isLoggable(Level.WARNING))
		                _logger.log(Level.WARNING, new StringBuffer().append("SA Context ").append(context).append(" is already in free context list").toString(), ex);                    
				}
			}
        	//TBD close SA connection here if the benefit of "+1" reconnection exceeds its overhead 
			notifyAll();
		}
    }

    
    /**
     * it closes the given context and frees  it from the factory
     * @param context
     * @throws SAException
     */
    public void closeContext(StorageAdapterContext context) throws SAException
    {
	synchronized(this)
		{
		    // If closeSAContext throws, the context stays in its list and keeps m_Connected set.
		    m_Engine.m_CacheManager.closeSAContext(context);

			context.m_Connected = false;
			m_FreeContexts.remove(context);			
			m_InUseContexts.remove(context);
			notifyAll();
		}

    }

    /**
     * it closes all the storage adapter connections
     * @param waitForContextsToBeFree if set to true indicates that the storage 
     * adapter operations will wait until all in-use contexts are free
     * @throws SAException
     */
    public void closeAllContexts(boolean waitForContextsToBeFree) throws SAException
    {
    	synchronized(this)
		{
    		// wait() inside releases this monitor even though it is held here, so freeContext can
    		// still run and empty the in-use list.
    		if (waitForContextsToBeFree)
    			waitForAllContextsToBeFree ();
			
			Iterator<StorageAdapterContext> iterOfFreeContexts = m_FreeContexts.iterator();
			while(iterOfFreeContexts.hasNext())
			{
			    StorageAdapterContext context = iterOfFreeContexts.next();
			    m_Engine.m_CacheManager.closeSAContext(context);
			    
			}
			// Only free contexts are closed. Contexts still in use stay open in m_InUseContexts.
			m_FreeContexts.clear();
			notifyAll();
				
		}

    }
    
    /**
     * marks all contexts as not-connected<br>
     * <b>Note:</b> should be invoked after space restart: network or SA restart.
     * @throws SAException
     */
    public void resetContexts() throws SAException
    {
    	// Only the flags are cleared. getContext reconnects each context when it is next taken.
    	synchronized(this)
		{
			for(StorageAdapterContext cntx:m_FreeContexts)
			{
				cntx.m_Connected = false;
			}
			for(StorageAdapterContext cntx:m_InUseContexts)
			{
				cntx.m_Connected = false;
			}
		}

    }
    
    /**
     * for optimization- creates initial contexts for SA connections
     * @throws SAException
     */
    public void initContexts() throws SAException {
        int initConns = 10;
        try {
            initConns = Integer.parseInt(JProperties.getSpaceProperty(_fullSpaceName,
                                                                         "init_sa_connections",
                                                                         String.valueOf(10)));
        } catch (NumberFormatException ex) {
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, "init_sa_connections: Illegal property value", ex);
        }

        // The fallback applies only when init exceeds max. Example: init 20 with max 5 gives
        // min(10, 5) = 5. Init 20 with max 50 stays 20.
        if (initConns > m_MaxConns) {
            if (_logger.isLoggable(Level.INFO))
            	_logger.info("Number of init. SA connections is greater than number of max SA connections (properties: init_sa_connections ; max_sa_connections. Choosing default values.");
            initConns = Math.min(10, m_MaxConns);
        }
        
        if (initConns == 0)
            return;

		StorageAdapterContext[] contexts = new StorageAdapterContext[initConns];
		
		// All contexts are held at once, so each getContext creates and connects a new one instead
		// of reusing the first.
		for(int i=0; i < initConns; i++)
			contexts[i] = getContext();
		
		for(int i=0; i < initConns; i++)
			freeContext(contexts[i]);
    }
    
    
    /**
     * Returns only once m_InUseContexts is empty. Interrupts are swallowed and the wait resumes.
     */
    private void waitForAllContextsToBeFree ()
    {
	synchronized(this)
	{
	    while (!m_InUseContexts.isEmpty())
		try{
		    wait();
		}catch (InterruptedException ex) 
		{}
	}
    }

}
