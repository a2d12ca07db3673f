package com.torvelio.core.lrmi;

import com.mileren.transport.GenericExporter;
import com.mileren.transport.nio.NIOConfiguration;
import com.torvelio.core.Constants;
import com.torvelio.core.IStubHandler;
import com.torvelio.core.StubHandlerImpl;
import com.torvelio.kernel.log.JProperties;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.event.RemoteEventListener;

/**
 * Stub handler that exports objects over LRMI (NIO), or delegates to a RMI
 * stub handler when the configured protocol is RMI.
 * <p> After deserialization the exporter is bound to the configured <code>clientPort</code>,
 * while the <code>serverPort</code> is used by the instance initialized on the server side.
 * <p>This allows to expose a NIO and a RMI server handlers objects.
 */

public class LRMIStubHandlerImpl implements IStubHandler {
  /** Required/Expected for Serialization. */
  private static final long serialVersionUID = 2L;
  /**
   * Shared by every instance; the logger name is the LRMI category, not this class name.
   */
  private static final Logger _logger=Logger.getLogger("com.mileren.lrmi");
  private NIOConfiguration _exporterConfig;
  /**
   * Kept as text and parsed only in readObject, so it must hold an integer or deserialization
   * throws NumberFormatException.
   */
  private String _clientPort="0";
  /**
   * True only when the configured slow-consumer throughput is above zero.
   */
  private boolean _slowConsumer;
  
  /**
   * Transient, so it is never sent; readObject rebuilds it from _exporterConfig and _clientPort.
   */
  transient private GenericExporter _exporter;
  /**
   * When set, every IStubHandler call is delegated to it, and _exporterConfig and _exporter stay
   * null.
   */
  private IStubHandler _rmiStubHandler; // Exposes a RMI Exporter

  /**
   * Empty constructor.
   */
  public LRMIStubHandlerImpl(){
	  
  }
  
  /*
   * @see com.torvelio.core.IStubHandler#init(java.lang.String)
   */
  public void init(String spaceURL) {
    // Protocol is RMI: delegate to the RMI stub handler
    if(JProperties.getSpaceProperty(spaceURL, 
            "lrmi-stub-handler.protocol-name", 
            "NIO").toUpperCase().equals("RMI")){
        // Returns before any LRMI setup, so the NIO config and exporter are never built for the
        // RMI protocol.
        _rmiStubHandler = new StubHandlerImpl();
        _rmiStubHandler.init(spaceURL);
        return;
    }
    
    // remote LRMI Server port number
    String serverBindPort  = JProperties.getSpaceProperty(spaceURL, 
            "lrmi-stub-handler.server-port", 
            "0");
    
    _clientPort = JProperties.getSpaceProperty(spaceURL, 
            "lrmi-stub-handler.client-port", 
            "0");
    
    // Worker thread pool configuration
    String minPoolSize = JProperties.getSpaceProperty(spaceURL, 
            "lrmi-stub-handler.min-worker-threads", 
            "1");
    
    String maxPoolSize = JProperties.getSpaceProperty(spaceURL, 
            "lrmi-stub-handler.max-worker-threads", 
            "64");
    
    // multiplex connection
    String isMultiplexConnection = JProperties.getSpaceProperty(spaceURL,
    		"lrmi-stub-handler.is-multiplex-connection",
    		Constants.LRMIStubHandler.MULTIPLEX_DEFAULT_CONNECTION);
    
    // max pool connections
    String maxPoolConnections = JProperties.getSpaceProperty(spaceURL,
    		"lrmi-stub-handler.max-pool-connections",
    		"20");
    
    // worker thread pool work queue size
    String wtQueueSize = JProperties.getSpaceProperty(spaceURL,
    		"lrmi-stub-handler.worker-threads-queue-size",
    		Constants.LRMIStubHandler.LRMI_DEFAULT_WORKER_THREADS_QUEUE_SIZE);
    
    // slow consumer throughput
    String slowConsumerThroughput = JProperties.getSpaceProperty(spaceURL,
    		"lrmi-stub-handler.slowconsumer.throughput",
    		"0");
  
    // turn on/off SlowConsumer feature
    _slowConsumer = Integer.parseInt(slowConsumerThroughput) > 0;
    // slow consumer latency
    String slowConsumerLatency = JProperties.getSpaceProperty(spaceURL,
    		"lrmi-stub-handler.slowconsumer.latency",
    		"100");
    
    // slow consumer number of retries
    String slowConsumerRetries = JProperties.getSpaceProperty(spaceURL,
    		"lrmi-stub-handler.slowconsumer.retries",
    		"3");

    // Each numeric property goes through Integer.parseInt, so a non-numeric value makes init throw
    // NumberFormatException.
    _exporterConfig = new NIOConfiguration(
                      Integer.parseInt(minPoolSize), Integer.parseInt(maxPoolSize),             
                      Integer.parseInt(maxPoolConnections),
                      Boolean.parseBoolean(isMultiplexConnection),
                      null,
                      Integer.parseInt(serverBindPort), 
                      Integer.parseInt(wtQueueSize),
                      Integer.parseInt(slowConsumerThroughput), 
                      Integer.parseInt(slowConsumerLatency),
                      Integer.parseInt(slowConsumerRetries));
    
    // This exporter binds to the server port; a deserialized copy binds to the client port
    // instead.
    _exporter = new GenericExporter(_exporterConfig);
        
    if (_logger.isLoggable(Level.FINE))
    	_logger.fine("[" + spaceURL 
            + "] space initialized ["+this.getClass().getName()+"] with the following configuration: " +_exporterConfig) ;
  }

  /*
   * @see com.torvelio.core.IStubHandler#exportObject(java.rmi.Remote)
   */
  public Remote exportObject(Remote impl)	throws RemoteException {
	// The shared config is used unchanged for every object except slow-consumer listeners.
	NIOConfiguration config = _exporterConfig;
	if( (impl instanceof RemoteEventListener) && _slowConsumer){
		//clone the original config and change the 'useBlockingConnection' to false
		//in order to switch to a none-blocking connection to force a slowConsumer handling.
		config = (NIOConfiguration)_exporterConfig.clone();
		// The change is made on a clone, so the shared config keeps its blocking setting for later
		// exports.
		config.setBlockingConnection(false);
	}
    //**** verify if the RMIStubHandler needs to be used
    return  _rmiStubHandler != null ? _rmiStubHandler.exportObject(impl) : 
    			                      _exporter.export(impl,config);
  }

  /*
   * @see com.torvelio.core.IStubHandler#unexportObject(java.rmi.Remote, boolean)
   */
  public void unexportObject(Remote remoteObj, boolean force)
			throws RemoteException {
	  //**** verify if the RMIStubHandler needs to be used
	  if( _rmiStubHandler != null )
		  _rmiStubHandler.unexportObject(remoteObj,force);
	  else
		  _exporter.unexport(remoteObj,force);
  }

  /*
   * @see com.torvelio.core.IStubHandler#getProtocolName()
   */
  public String getProtocolName() {
	//**** verify if the RMIStubHandler needs to be used
    return  _rmiStubHandler != null ? _rmiStubHandler.getProtocolName() :
    								  _exporterConfig.getProtocolName();
  }

  /*
   * @see com.torvelio.core.IStubHandler#isStub(java.rmi.Remote)
   */
  public boolean isStub(Remote stub) {
	 //**** verify if the RMIStubHandler needs to be used
	  return  _rmiStubHandler != null ? _rmiStubHandler.isStub(stub) : 
		  								_exporter.isExported(stub);
  }
  
  
  
  /**
   * Serialization hook.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
      	// Only non-transient fields are written; the live exporter stays behind.
      	out.defaultWriteObject();
  }

  
  /**
   * Serialization hook.
   * @throws ClassNotFoundException 
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
    // This must run first, because the config and _clientPort are only read from the stream here.
    in.defaultReadObject();
    // reset _exporterConfig to reflect with the client side bind port
    if(_rmiStubHandler == null){
        // This changes the deserialized copy's bind port, e.g. client-port "0" replaces the server
        // port, and then exports from that port.
        _exporterConfig.setBindPort(Integer.parseInt(_clientPort));
        _exporter = new GenericExporter(_exporterConfig);
    }
  }
  
}
