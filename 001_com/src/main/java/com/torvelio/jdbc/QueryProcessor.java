/*
 * Serves JDBC-style requests against a space over a TCP port. A single listener runs a
 * non-blocking selector that accepts client channels and gives each one a SocketSession. It
 * deserializes each RequestPacket it reads, queues it on that session, and hands the session to a
 * fixed thread pool as a QueryHandler when none is already submitted for it. Settings come from a
 * Properties source or from the space's own SpaceConfig and are written into static fields and
 * QPConstants, so they are shared by the whole process. Callers can wait in block() until listen()
 * has bound the port and called unblock(), stop the server with stopQp(), or bypass the socket
 * through the embedded request methods and local sessions.
 */
package com.torvelio.jdbc;

import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.client.SpaceFinder;
import com.sun.jdmk.comm.HtmlAdaptorServer;

import edu.emory.mathcs.backport.java.util.concurrent.ExecutorService;
import edu.emory.mathcs.backport.java.util.concurrent.Executors;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

public class QueryProcessor implements Runnable
{
	/**
	 * Sizes the fixed thread pool, so it caps how many QueryHandlers run at once; initQP replaces
	 * it with the configured value before it builds the pool.
	 */
	private int maxConnections = 64;
	/**
	 * Read from configuration and only checked against maxConnections: initQP rejects a minimum
	 * above the maximum.
	 */
	private int minConnections = 4;
	private ServerSocket serverSocket ;
	public IJSpace spaceCluster;		
	public IJSpace spaceRegular;		
	private ExecutorService threadPool = null;
	private int port;
	/**
	 * Maps each accepted SocketChannel to its SocketSession; a plain HashMap, touched in the code
	 * here only by the listener loop.
	 */
	private HashMap sessions;
	/**
	 * Shared by every QueryHandler this processor creates, socket or embedded, and cleared by
	 * stopQp.
	 */
	private Hashtable queryCache;
	private LocalTransactionManager transactionManager = null;
	/**
	 * These static settings are process-wide: every processor that is constructed overwrites them,
	 * and the last one wins.
	 */
	public static     boolean JMX_ON=false;    
	public static     boolean TRACE_EXEC_TIME=false;
	public static     boolean AUTO_COMMIT;
	public static MBeanServer     jmxServer;            
	private static     int jmxPort;
	/**
	 * Set lazily by getQpInstance and never reset, so later calls return the first processor.
	 */
	private static QueryProcessor instance;
	private Object lock = new Object();
	/**
	 * Static and true at start, so block() waits until the first unblock().
	 */
	public static boolean blocked = true;
	/**
	 * Cleared by stopQp; the listen loop checks it at least once per select timeout.
	 */
	private boolean running = true;
	private Thread listenerThread;
	/**
	 * Opened by listen(); a field so that stopQp can close it from another thread.
	 */
	private Selector selector = null;
	private static Logger logger = Logger.getLogger("com.mileren.persistent");
	/** Largest serialized RequestPacket a client may send: one socket read fills this buffer. */
	public static final int REQUEST_BUFFER_SIZE = 40000;
    
	/**
     * c'tor
     * @param startInThread - should it have a Thread of its own?
     */
    public QueryProcessor(Properties prop, boolean startInThread){
		// initQP does the whole setup. When startInThread is false it returns only after the
		// listener stops, and any failure ends the JVM.
		initQP(prop, startInThread);
    }
    
    /**
     * c'tor
     * @param spaceCluster - the space to work with - CLUSTER VIEW
     * @param spaceRegular - the space to work with - REGULAR VIEW
     * @param startInThread - should it have a Thread of its own?
     */    
    public QueryProcessor(IJSpace spaceCluster, IJSpace spaceRegular, boolean startInThread){
		// Port 0 leaves the port field at 0, so the listener binds to a free port chosen by the
		// system; getSocket() shows which one.
		this(spaceCluster, spaceRegular, startInThread, 0);  
    }
    
    /**
	 * c'tor
	 * @param spaceCluster - the space to work with - CLUSTER VIEW
	 * @param spaceRegular - the space to work with - REGULAR VIEW
	 * @param startInThread - should it have a Thread of its own?
	 * @param port - the port to work on
	 */    
	public QueryProcessor(IJSpace spaceCluster, IJSpace spaceRegular, boolean startInThread, int port){
		
		try {
			// Zero keeps the current field value, which is 0 on a fresh instance and so binds an
			// ephemeral port.
			if (port != 0)
				this.port = port;
			
			threadPool = Executors.newFixedThreadPool(maxConnections);
			
			/**
			 * cluster space to query and update - cluster view
			 */
			this.spaceCluster = spaceCluster;
			/**
			 * regular space to query and update - regular view 
			 */
			this.spaceRegular = spaceRegular;
			// Transactions go through the cluster view when one is given, else through the regular
			// view.
			this.transactionManager = (LocalTransactionManager)LocalTransactionManager.
												getInstance(spaceCluster != null ? spaceCluster : spaceRegular);
			
			sessions = new HashMap();		
			queryCache =new Hashtable() ;
			
	        // get parameters from the SPace
			SpaceConfig spaceConfig = ((IRemoteJSpaceAdmin)spaceRegular.getAdmin()).getConfig();
			// spaceRegular must be non-null, because its admin supplies these settings; a null
			// view throws, and the catch below only logs it, leaving the processor without a
			// listener.
			maxConnections= spaceConfig.getQpMaxJDBCClientConnections();
			minConnections= spaceConfig.getQpMinJDBCClientConnections();
			QPConstants.SPACE_READ_LEASE        = spaceConfig.getQpSpaceReadLeaseTime();
			QPConstants.SPACE_WRITE_LEASE      = spaceConfig.getQpSpaceWriteLeaseTime();
			QPConstants.TRANSACTION_TIMEOUT    = spaceConfig.getQpTransactionTimeout();
			QPConstants.PARSER_CASE_SENSETIVITY        = spaceConfig.isQPParserCaseSensetivity();
			AUTO_COMMIT        = spaceConfig.isQPAutoCommit();
			JMX_ON        = spaceConfig.isQPInitJMX();
			TRACE_EXEC_TIME        = spaceConfig.isQPTraceExecTime();
			// Unlike initQP, this path takes the JMX port from the constant rather than from
			// configuration.
			jmxPort = QPConstants.JMX_PORT;
			QPConstants.DATE_FORMAT=spaceConfig.getQpDateFormat();
			QPConstants.DATETIME_FORMAT=spaceConfig.getQpDateTimeFormat();
			QPConstants.TIME_FORMAT=spaceConfig.getQpTimeFormat();
			
			// With false, the constructor itself runs the accept loop and returns only after that
			// loop stops.
			if (!startInThread)
				this.listen();
	        else
	        {
	            listenerThread = new Thread(this);
	            listenerThread.start();
	        }
		}
	    catch(Exception e){
			// Failures here are only logged; the constructor still completes with whatever was set
			// before the error.
			if(logger.isLoggable(Level.SEVERE))
			logger.log(Level.SEVERE,e.getMessage(),e);
		}		
    }
    
    /**
	 * c'tor
	 * @param propFile - the property file to load the parameters from
	 * @param startInThread - should it have a Thread of its own?
	 */    
	public QueryProcessor(String propFile, boolean startInThread){
		try {
	    	Properties prop = new Properties();
	        FileInputStream fis = new FileInputStream(propFile);
	        prop.load(fis);
	        
	        initQP(prop, startInThread);
	        fis.close(); 
		}
		catch (Exception e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, "Error initiating program....Exiting.", e);
	        // initQP exits on its own errors, so this catch mainly covers failures opening or
	        // loading the file.
	        System.exit(-1);
		}		
	}	
	/**
	 * 
	 * @param space - space to work with
	 * @param prop - properties 	 
	 * @param startInThread - if its a separate thread or not
	 * @return an instance of the QP
	 */
	public static QueryProcessor getQpInstance(IJSpace space, Properties prop, String propFile, boolean startInThread)
	{
		// The first non-null source wins, in the order space, prop, propFile; with no source and
		// no instance yet the result is null. A space given here becomes the regular view, with no
		// cluster view.
		if (instance == null) {
			if (space != null) {
				instance = new QueryProcessor(null, space, startInThread);
			}
			else if (prop != null) {
				instance = new QueryProcessor(prop, startInThread);
			}
			else if (propFile != null) {
				instance = new QueryProcessor(propFile, startInThread);
			}
		}
       
		return instance;		
	}
	
	/**
	 * Initiate the Query processor with parameters from the properties file
	 * @param prop - the properties 
	 * @param startInThread - whether to init QP in a separate thread
	 */
	public void initQP(Properties prop, boolean startInThread)
	{
		try {
			// Required keys: a missing or non-numeric value makes parseInt or parseLong throw, and
			// the catch turns that into System.exit(-1).
			maxConnections= Integer.parseInt(prop.getProperty("MAX_CONNECTIONS"));
			minConnections= Integer.parseInt(prop.getProperty("MIN_CONNECTIONS"));
			QPConstants.SPACE_READ_LEASE     = Integer.parseInt(prop.getProperty("SPACE_READ_LEASE_TIME"));
			QPConstants.SPACE_WRITE_LEASE    = Long.parseLong(prop.getProperty("SPACE_WRITE_LEASE"));
			QPConstants.TRANSACTION_TIMEOUT  = Long.parseLong(prop.getProperty("TRANSACTION_TIMEOUT"));
			// A missing boolean key such as this one reads as false.
			QPConstants.PARSER_CASE_SENSETIVITY      = (Boolean.valueOf(prop.getProperty("PARSER_CASE_SENSETIVITY"))).booleanValue();
			// Optional keys fall back to defaults: port 2872, auto-commit true, JMX port 8889, and
			// the current QPConstants values for the three formats.
			port = Integer.parseInt(prop.getProperty("PORT", "2872"));  
			String spaceUrl = prop.getProperty("SPACE_URL");
			AUTO_COMMIT = Boolean.valueOf(prop.getProperty("AUTO_COMMIT", "true"));
			JMX_ON =(Boolean.valueOf(prop.getProperty("INIT_JMX")));
			TRACE_EXEC_TIME        = Boolean.valueOf(prop.getProperty("TRACE_EXEC_TIME"));
			jmxPort= Integer.parseInt(prop.getProperty("JMX_PORT", "8889"));
			QPConstants.DATE_FORMAT = prop.getProperty("QueryProcessor.date_format", QPConstants.DATE_FORMAT); 
			QPConstants.DATETIME_FORMAT = prop.getProperty("QueryProcessor.datetime_format", QPConstants.DATETIME_FORMAT);
			QPConstants.TIME_FORMAT = prop.getProperty("QueryProcessor.time_format", QPConstants.TIME_FORMAT);
						        
	        // The JMX server is created before the connection check, so a JMX failure also ends
	        // the process.
	        if (JMX_ON)
	        	jmxServer = createJmxServer();
	        else
	        	jmxServer=null;
	        
	        // For example, MIN_CONNECTIONS=8 with MAX_CONNECTIONS=4 throws here, and the process
	        // exits.
	        if (minConnections > maxConnections)
	        {
	        	throw new IllegalArgumentException("invalid parameters. min cannot be higher then max!");
	        }
	        threadPool = Executors.newFixedThreadPool(maxConnections);
	        // Looks the space up by URL; this path sets no cluster view, so every handler gets a
	        // null spaceCluster.
	        spaceRegular = (IJSpace)SpaceFinder.find(spaceUrl); 
	        this.transactionManager = (LocalTransactionManager)LocalTransactionManager.getInstance(spaceRegular); 
			sessions = new HashMap();
			queryCache =new Hashtable() ;
			// Same choice as in the space constructor: run the loop on this thread or on
			// listenerThread.
			if (!startInThread)
				this.listen();
			else
	        {
	            listenerThread = new Thread(this);
	            listenerThread.start();
	        }				
		}
        catch (Exception e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, "Error initiating program....Exiting.", e);
            // Every failure above, including a space URL that cannot be resolved, ends the whole
            // JVM.
            System.exit(-1);
		}
        
	}

	
	public void run()
	{
		try {
            // Entry point of listenerThread; an IOException from closing the channels in listen's
            // finally block ends up here.
            listen();
        } catch (IOException e) {
            if(logger.isLoggable(Level.SEVERE))
            logger.log(Level.SEVERE,e.getMessage(),e);
        }
	}	
	
	private void listen() throws IOException
	{
		ServerSocketChannel ssc=null;
        try
        {
        	selector = Selector.open();
            ssc = ServerSocketChannel.open();
    		
    		// A channel must be in non-blocking mode before it can be registered with a selector.
    		ssc.configureBlocking(false);
            InetSocketAddress inetSocket = new InetSocketAddress(port);
    		serverSocket = ssc.socket();
    		serverSocket.bind(inetSocket);
    		// block() callers are released only after the bind, so they can rely on the port being
    		// open.
    		unblock();    		
    		ssc.register( selector, SelectionKey.OP_ACCEPT );
    		if(logger.isLoggable(Level.FINE))
    			logger.fine("MileRen query processor listener started!");
    			// Ends when stopQp clears running or the thread is interrupted; any exception that
    			// escapes the body below also ends it.
    			while ( running && !Thread.currentThread().isInterrupted())
    		            {
    		            	// The 2 s timeout bounds how long a stopQp takes to be noticed, even
    		            	// when there is no traffic.
    		            	if (selector.select( 2000 ) > 0 )
    		            	{
    		                    Iterator i = selector.selectedKeys().iterator();
    		                    // One buffer per select round, reused for every readable key after
    		                    // bb.clear().
    		                    ByteBuffer bb = ByteBuffer.allocate(REQUEST_BUFFER_SIZE);
    
    		                    while ( i.hasNext())
    		                    {
    		                        SelectionKey sk = (SelectionKey)i.next();
    		                        int readyOps = sk.readyOps();
    
    		                        // Accept is tested first, so a key only ever takes one branch.
    		                        if (( readyOps & SelectionKey.OP_ACCEPT ) ==
    		                           SelectionKey.OP_ACCEPT )
    		                        {
    		                        	SocketChannel channel = ssc.accept();
    		                        	channel.configureBlocking( false );
    		                        	 
    		                        	// Each client channel gets its own session on the shared
    		                        	// transaction manager; later reads find that session by
    		                        	// channel in sessions.
    		                        	channel.register(this.selector, SelectionKey.OP_READ);                                
    		                            sessions.put(channel, new SocketSession(transactionManager));
    		                            // The selector never removes selected keys itself; without
    		                            // remove() the same key would be handled again in the next
    		                            // round.
    		                            i.remove();	                            
    		                        }
    		                        else if (( readyOps & SelectionKey.OP_READ ) ==
    		                                 SelectionKey.OP_READ )
    		                        {
    		                            SocketChannel sc = (SocketChannel)sk.channel();
    		                            i.remove();
    		                                        		                            
    		                            SocketSession socketSession = (SocketSession)sessions.get(sc);
    		                            // A readable channel with no session is skipped, not
    		                            // closed.
    		                            if (socketSession == null) {
    		                                if (logger.isLoggable(Level.INFO)) {
    		                                    logger.info("QueryProcessor: Invalid session for " + sc.socket());
    		                                }
    		                                continue;
    		                            }
    		                            
    		                            Object reqObj = null;
    		                            bb.clear();
    		                            int count=0;
    		                            try
    		                            {
    		                            	// A non-blocking read returns the bytes that have
    		                            	// arrived, 0 if none have, or -1 at end of stream.
    		                            	count = sc.read(bb);
    		                            }	                        		                        
    		                            catch (IOException e)
    		                            {
    		                            	if(logger.isLoggable(Level.FINE))
    		                            		logger.fine("QueryProcessor: Client closed socket unexpectedly. closing channel");
    		                            	// Removes the session, then closes it and the channel
    		                            	// and moves on, so one broken client does not stop the
    		                            	// loop.
    		                            	sessions.remove(sc);
    		                            	socketSession.closeSession();
    		                            	sc.close();
    		                            	continue;
    		                            	
    		                            }		                            
    		                            if (count > 0) {
    		                            	// Deserializes from the whole backing array starting
    		                            	// at offset 0. A ClassNotFoundException or stream
    		                            	// error here leaves the loop and shuts the listener
    		                            	// down.
    		                            	socketSession.addPacket((RequestPacket)new ObjectInputStream(
    		                            			new ByteArrayInputStream(bb.array())).readObject());
    		                            	
    		                            	// Testing and setting the handled flag under the
    		                            	// session's monitor means a packet that arrives while
    		                            	// the flag is set is only queued, with no second
    		                            	// handler submitted.
    		                            	synchronized (socketSession) {
    		                                    if (!socketSession.isCurrentlyHandled()) {
    		                                        socketSession.setCurrentlyHandled(true);
    		                                        threadPool.execute(new QueryHandler(sc,socketSession,spaceCluster,spaceRegular,queryCache));
    		                                        }
    	                                    }		                            	
    		                            }
    		                            // -1 means the client closed its end and gets the same
    		                            // cleanup as a failed read; a count of 0 does nothing.
    		                            if (count < 0) {
    		                                if(logger.isLoggable(Level.FINE))
    		                                logger.fine("QueryProcessor: Closing socket");		                                
    		                                sessions.remove(sc);
    		                                socketSession.closeSession();
    		                                sc.close();		                                
    		                            }
    		                        }
    		                    }
    		                }
    		            }
			} 
    	catch (ClassNotFoundException e)
    	{
    		// Reached when a received packet names a class unknown to this JVM; the listener
    		// stops.
    		if(logger.isLoggable(Level.SEVERE))
    		logger.log(Level.SEVERE,e.getMessage(),e);
    	}
    	catch (IOException e)
    	{
    		if(logger.isLoggable(Level.SEVERE))
    			logger.log(Level.SEVERE,"Error occurred while opening Server Socket",e);
    	} 
    	catch (RuntimeException e)
    	{
    		if(logger.isLoggable(Level.SEVERE))
    		logger.log(Level.SEVERE,e.getMessage(),e);
        }        
    	finally
    	{
    		// Runs on every exit path; an IOException while closing here propagates to run().
    		if (serverSocket != null)
    			serverSocket.close();
    		if (selector != null)
    			selector.close();
    		if (ssc != null)
    			ssc.close();
    		if(logger.isLoggable(Level.FINE))
    		logger.fine("MileRen query processor listener stopped!");
    	}		
	}
	
	/**
	 * Handles an embedded mode request
	 * @param request
	 * @return the response created in the handler
	 */
	public synchronized ResponsePacket handleEmbeddedRequest(RequestPacket request, SocketSession mySession) {
		// A null channel marks embedded mode. The method is synchronized on the processor, so
		// embedded requests run one at a time.
		QueryHandler h = new QueryHandler(null,mySession,spaceCluster,spaceRegular,queryCache);
		
		return h.handleEmbeddedRequests(request);		 
	}
	
	/**
	 * Handles an embedded mode request on the regular view of the space when useSingleSpace is
	 * set, else on the cluster view (the regular one when the processor has none)
	 */
	public synchronized ResponsePacket handleEmbeddedRequest(RequestPacket request, SocketSession mySession, boolean useSingleSpace) {
		QueryHandler h = new QueryHandler(null,mySession,useSingleSpace ? null : spaceCluster,spaceRegular,queryCache);
		
		return h.handleEmbeddedRequests(request);		 
	}
	
	public synchronized SocketSession createLocalSession()
	{
		// Built like a socket session but kept out of sessions, so the listener never sees it; the
		// caller closes it with closeLocalSession.
		return new SocketSession(this.transactionManager);
	}
	
	public synchronized void closeLocalSession(SocketSession session)
	{
		session.closeSession();
	}
	
	
	/**
	 * Creates an MBean server, registers an HTML adaptor on jmxPort and starts it. Registration
	 * errors are logged and rethrown to initQP, which exits.
	 */
	private MBeanServer createJmxServer() throws Exception
    {
        // create MBean server and instanciate the HTTP Adaptor 
        MBeanServer jmxLocalServer = MBeanServerFactory.createMBeanServer();
 
        // Naming service trough HTML page  
        HtmlAdaptorServer adapter = new HtmlAdaptorServer(jmxPort);
 
        ObjectName adapterName = null;
         
        try  
        {
            adapterName = new ObjectName("Adaptor:name=html,port=8889");
            jmxLocalServer.registerMBean(adapter, adapterName);
        } 
        catch(Exception e)
        {
            if(logger.isLoggable(Level.SEVERE))
            logger.log(Level.SEVERE, "\t!QueryProcessor: Could not create the HTML adaptor !", e);
            throw(e);
        }
        // start the HTTP adaptor
        adapter.start(); 
 
        return(jmxLocalServer);
    } 
	
	public ServerSocket getSocket()
    {
        // Null until listen() has bound the port.
        return serverSocket;
    }
    
	/**
	 * blocks the current thread until it has been notified
	 */
	public void block() throws InterruptedException
	{
		// If unblock() already ran, blocked is false and this returns at once. Either way blocked
		// is reset to true, so the next call waits for a new unblock().
		synchronized (lock) {
			if (blocked)
				lock.wait();
			blocked = true;
		}			
	}

	/**
	 * stops the running qp
	 */
	public void stopQp(){
		// The listen loop sees this within one select timeout.
		running = false;
		try{
			if (threadPool != null)
				threadPool.shutdown();
		}catch (SecurityException e3){
			if(logger.isLoggable(Level.SEVERE))
			logger.log(Level.SEVERE,
					"security manager did not permit shutdown of this service. "+ 
					e3.getMessage(),
					e3);
		}	
		
		// Set only when the processor was started in its own thread; a listener running on a
		// caller's thread just sees running go false.
		if(listenerThread != null){
			try{
				// Closing the selector wakes a listener waiting in select(); join then waits for
				// listen's finally block to run.
				if (selector != null) selector.close(); // null until the listener thread has opened it
				listenerThread.join();
			}catch (InterruptedException e2){
				if(logger.isLoggable(Level.FINEST))
					logger.log(Level.FINEST,Thread.currentThread().getName() +
							" interrupted.", e2);
				// Restores the interrupt flag for the caller.
				Thread.currentThread().interrupt();
			}catch (IOException ioe2){
				if(logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE,ioe2.getMessage(),ioe2);
			}
		}					
		if(serverSocket != null){
			try{
				// listen's finally block may already have closed it; closing it again has no
				// effect.
				serverSocket.close();				
			}catch(IOException ioe2){
				if(logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE,ioe2.getMessage(),ioe2);
			}
		}
		
		if(queryCache != null){
			queryCache.clear();			
		}
	}	
	
	/**
	 * unblocks the current thread
	 */
	public void unblock()
	{
		synchronized (lock) {
			// notify wakes at most one waiting block() call; the flag lets a later block() return
			// at once.
			lock.notify();
			blocked = false;
		}		
	}
	
	public static void main(String[] args)
	{
		// Exactly one argument, the path of the property file, is required.
		if (args.length!=1) {
			if(logger.isLoggable(Level.INFO))
             logger.info("Usage: QueryProcessor <property file>"); 
             System.exit(-1);
        }			
		// startInThread is false, so the main thread runs the listener and any setup failure exits
		// the process.
		QueryProcessor qp = new QueryProcessor(args[0], false);
	}	

}
