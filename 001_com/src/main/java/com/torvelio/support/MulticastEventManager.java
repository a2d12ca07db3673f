/*
 * Sends and receives replication events for one cluster member over UDP multicast. Outgoing events
 * are serialized with pooled converters and sent as single datagrams to the group or to a given
 * address; with adaptive multicast on, a size balancer learns how large a datagram can be sent.
 * Two daemon threads receive, one on the multicast socket and one on a unicast reply socket, and
 * both hand events to an executor built with this manager as its consumer object. dispatch routes
 * each event by type to the ack controller, the event consumer or the event listener.
 * setEventConsumer joins the group and starts the threads; close stops them.
 */
package com.torvelio.support;

import com.torvelio.kernel.pool.ResourcePool;
import com.torvelio.kernel.pool.Resource;
import com.torvelio.kernel.ManagedRunnable;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.ReplicationPolicy;
import com.torvelio.core.cluster.sync_replication.IMulticastEventListener;
import com.torvelio.core.cluster.sync_replication.IProtocolAdaptorEventConsumer;
import com.torvelio.core.cluster.sync_replication.MulticastEvent;
import com.torvelio.core.cluster.sync_replication.ProtocolAdaptorException;
import com.torvelio.core.cluster.sync_replication.SyncReplPolicy;
import com.torvelio.core.cluster.sync_replication.UnknownEventException;
import com.torvelio.kernel.BlockingTaskQueue;
import com.torvelio.kernel.IConsumerObject;
import com.torvelio.kernel.log.JProperties;
import com.torvelio.kernel.pool.IResourceFactory;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class  MulticastEventManager 
    extends ManagedRunnable
    implements IConsumerObject, Runnable {
    	
    private final static Logger logger = Logger.getLogger("com.mileren.core.cluster.sync_replication");

    public static final int STRING_BUFFER_INITIAL_SIZE = 1000;

    /** Indicated if Adapter is closed */
    private boolean     closed;

    /** event listener for this host */
    private IMulticastEventListener eventListener;

    /** event consumer for this host */
    private IProtocolAdaptorEventConsumer eventConsumer;

    /** multicast socket for binary multicast to all members */
    private MulticastSocket multicastSocket;

    /** address of multicast group */
    private InetAddress groupAddress;

    /** executor for received multicast packets */
    private ConsumerExecutor executor;

    /** receive packet size */
    public final static int  MULTICAST_PACKET_SIZE = 64 * 1024;

    /** manager of acknowledgement events*/
    private MulticastHeartBeatController ackManager;

    /** thread that continually receives from the socket and dispatches to the executor*/
    private Thread managerThread; 

    /** receiver of reply events */
    private MulticastReplyEventReceiver replyReceiver;

    /** pool of converters from Event to binary Format*/
    private final ResourcePool convertorPool;

    /** Name of this adapter's cluster member */
    private String ownMemberName;
    /**
     * Replication group name, handed to the event factory together with the own member name.
     */
    private String groupName;    
    private ReplicationPolicy replicationPolicy;
    /**
     * Source of the multicast group, port, executor pool sizes, ack interval and the
     * adaptive-multicast switch.
     */
    public SyncReplPolicy syncReplPolicy;
	public MulticastEventFactory eventFactory;
	
    /**
     * port that this manager use to receive unicast reply events
     */
    public int replyPort;
    /**
     * Reused for every receive in run; each receive overwrites its buffer, which works because
     * receiveEvent deserializes the data before the loop receives again.
     */
    public DatagramPacket receivePacket;
    /**
     * Null unless adaptive multicast is enabled; without it an oversized send throws instead of
     * returning false.
     */
    public BinaryEventSizeBalancer sizeBalancer;

    /**
     * Constructs a new instance of this class using <code>ClusterPolicy</code> to
     * read the required configuration info
     * Supposes that <code>ClusterPolicy</code> and its parts are correctly initialized
     * <code>ClusterPolicy</code> must contain a valid
     * <code>ReplicationPolicy</code>.
     *
     * @throws IOException  if the multicast socket can not be created
     */
    public MulticastEventManager(ClusterPolicy clusterPolicy) throws IOException {
        replicationPolicy = clusterPolicy.m_ReplicationPolicy;
        ownMemberName = replicationPolicy.m_OwnMemberName;        
        syncReplPolicy = replicationPolicy.m_SyncReplPolicy; 

        groupName = replicationPolicy.m_ReplicationGroupName;
        // Each member gets its own reply port just above the multicast port: with multicast port
        // 5000 and this member at index 2 of the full member list, thisMemberNumber is 3 and
        // replyPort is 5003. If the own name is missing, indexOf gives -1 and replyPort equals the
        // multicast port.
        int thisMemberNumber = clusterPolicy.m_AllClusterMemberList.indexOf(replicationPolicy.m_OwnMemberName) + 1;
        replyPort = syncReplPolicy.getMulticastPort() + thisMemberNumber;
        if(syncReplPolicy.isAdaptiveMulticast())
            sizeBalancer = new BinaryEventSizeBalancer();            
        initSocket();
        eventFactory = new MulticastEventFactory(groupName,ownMemberName);
        // Converters are pooled so serialization buffers are reused across sends; serializeEvent
        // acquires one and releases it after each event.
        convertorPool = new ResourcePool(new MulticastEventManager.EventToByteBufferConvertorFactory(),1,10);
        // Needs replyPort from above; its constructor binds a DatagramSocket on that port and
        // throws RuntimeException if binding fails.
        replyReceiver = new MulticastReplyEventReceiver();
    }


    /**
     * start this manager, create executor and receiver for incoming multicast events
     */
    synchronized public void start() {

        // Repeat calls do nothing: a closed manager returns here, and threads are created only
        // while managerThread is still null.
        if (isClosed())
            return;

        if(managerThread == null) {
            // The queue and the thread counts come from the policy; this manager is passed as the
            // consumer object for the dispatched events.
            executor = new ConsumerExecutor(new BlockingTaskQueue(1000, 20000L),
                    this,
                    ownMemberName + "-MulticastEventExecutor-",
                    syncReplPolicy.getMulticastMinThreadPoolSize(),
                    syncReplPolicy.getMulticastMaxThreadPoolSize(),
                    5,
                    300000L);
            executor.prestartCoreThreads();
            replyReceiver.start();
            
            managerThread = new Thread(this, ownMemberName + "-MulticastEventManager-" + 
            							syncReplPolicy.getMulticastIpGroup() + ":" + syncReplPolicy.getMulticastPort());
            // Daemon, so this receive loop does not keep the JVM alive.
            managerThread.setDaemon(true);
            managerThread.start();
        }
    }

    /**
     * initialize multicast socket
     */
    private void initSocket() throws  IOException {
        groupAddress   = InetAddress.getByName(syncReplPolicy.getMulticastIpGroup());
        multicastSocket = new MulticastSocket(syncReplPolicy.getMulticastPort());
        // The property is looked up under the second colon-separated part of the own member name;
        // a name with no colon makes split(":")[1] throw ArrayIndexOutOfBoundsException.
        String multicastDiscoveryInterface = JProperties.getSpaceProperty(replicationPolicy.m_OwnMemberName.split(":")[1],
                "cluster.multicast.discovery-interface", null);
        InetAddress multicastDiscoveryInetAddress;
        // An unset property or "localhost" selects InetAddress.getLocalHost(); any other value is
        // resolved as a host name or address.
        if (multicastDiscoveryInterface == null || multicastDiscoveryInterface.equalsIgnoreCase("localhost"))
            multicastDiscoveryInetAddress = InetAddress.getLocalHost();
        else
            multicastDiscoveryInetAddress = InetAddress.getByName(multicastDiscoveryInterface);

	// Outgoing multicast datagrams leave through this interface.
	multicastSocket.setInterface(multicastDiscoveryInetAddress);

        //false: loopback of own multicast datagrams is not disabled
        multicastSocket.setLoopbackMode(false);

        if (logger.isLoggable(Level.FINE)) {
            logger.fine(new StringBuilder().append("MulticastEventManager:").append(ownMemberName).append(" DiscoveryInterface defined in Space-Config: ").
                    append("cluster.multicast.discovery-interface").append(" is <").
                    append(multicastDiscoveryInterface).append(">").
                    append("\nMulticastEventManager:").append(ownMemberName).append(" initialized discovery interface: ").
                    append(multicastDiscoveryInetAddress).toString());
        }

        // The socket buffer and the receive packet are both sized to 64 KB, the largest datagram
        // this manager receives.
        multicastSocket.setReceiveBufferSize(MULTICAST_PACKET_SIZE);
        receivePacket = new DatagramPacket(new byte[MULTICAST_PACKET_SIZE], MULTICAST_PACKET_SIZE);
    }


    /**
     * Method enables receiving from the given DatagramSocket
     * @param message DatagramPacket into which the data is received
     * @throws Exception  in case of unexpected error in receiving from socket
     * @return Received event
     */
    public MulticastEvent receiveEvent(DatagramSocket socket, DatagramPacket message) throws Exception {
        // Blocks until a datagram arrives. getData() returns the packet's whole buffer, not just
        // the received bytes, and the sender address is passed along with the event factory's
        // uuid.
        socket.receive(message);
        return MulticastEvent.deserializeEvent(eventFactory.uuid, message.getAddress(), message.getData());
    }


    /**
     * The method sends events through manager's internal Multicast
     * Socket
     * @param event event to send
     */
    /** prefix of the names of this member's replication threads: the own member name */
    public String getNamePrefix() {
        return ownMemberName;
    }

    public boolean sendEvent(MulticastEvent event) throws Exception {
        // Sends through the shared multicast socket to the group address on the multicast port.
        return sendEventToAddress(multicastSocket,groupAddress,syncReplPolicy.getMulticastPort(),event);
    }


    /**
     * The method sends events to the Socket according to address and port
     * specified
     * @param  multicastSocket socket to use for send 
     * @param  groupAddress address to send event to
     * @param  port port to send event to
     * @param  event event to send
     * @return true if the data was sent successfully, false if the event exceeded the size limit or size negotiation was performed
     * @throws Exception if send has failed
     */
    public boolean sendEventToAddress(DatagramSocket multicastSocket, InetAddress groupAddress, int port, MulticastEvent event) throws Exception {
        // Set before serializing so this member's reply port is part of the bytes sent.
        event.replyPort = replyPort;

        byte[] srcEventBytes = serializeEvent(event);

        // With adaptive multicast, an event of maxSize bytes or more is not sent and false is
        // returned; maxSize starts at 64 KB and shrinks as sends fail.
        if (sizeBalancer != null && !sizeBalancer.fitsLimit(srcEventBytes.length))
            return false;

        DatagramPacket dgram = new DatagramPacket(srcEventBytes,   //packet data
                srcEventBytes.length,//data length
                groupAddress,        //ip of the group
                port);               //port of the group

        try {
            multicastSocket.send(dgram);
            // A successful send raises the largest size known to work.
            if (sizeBalancer != null)
                sizeBalancer.recordMinSize(srcEventBytes.length);
            if (logger.isLoggable(Level.FINE))
                logger.fine("Sent EventSize: " + srcEventBytes.length + " bytes | " + event);

            return true;
        }
        catch (SocketException e) {
            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, "Failed to send big packet. EventSize: " + srcEventBytes.length + " bytes | " + event, e);
            if (sizeBalancer != null)
                sizeBalancer.recordMaxSize(srcEventBytes.length);
            else
                throw e;
        }

        return false;
    }

    /**
     * The Method performs serialization of the MulticastEvent Objects
     * uses a pool of convertors to reuse the serialization buffers
     */
    public byte[] serializeEvent(MulticastEvent event) throws IOException {
        EventToByteBufferConvertor convertor = null;
        try {
            // The converter goes back to the pool in finally, even when serialization throws.
            convertor = (EventToByteBufferConvertor) convertorPool.acquire();
            return convertor.serialize(event);
        }
        finally {
            convertorPool.release(convertor);
        }

    }


    //////////////////////////////////////////////
    /////              WORK METHODS
    //////////////////////////////////////////////


    /**
     * Main loop of receiving from Socket
     * It receives new events from the multicast socket and hands them to the
     * executor until this manager is closed
     */
    public void run() {
        // Stops when close has set closed or this thread is interrupted; receive errors are logged
        // inside receiveAndDispatch and the loop continues.
        while (!isClosed()) {
            receiveAndDispatch(multicastSocket,receivePacket);
        }
    }


    /**
     * Method is used both for multicast-packet and reply-packet receiving
     * @param socket DatagramSocket that is used to receive the events 
     * @param packet DatagramPacket to use for receiving, packet is reused
     */
    public void receiveAndDispatch(DatagramSocket socket, DatagramPacket packet) {
        // Shared by the multicast thread and the reply thread, each with its own socket and
        // packet.
        try {
            MulticastEvent event = receiveEvent(socket,packet);
            if(event == null)
                return;            
            executor.dispatchTask(event);
        } catch (Exception ex) {
            // close closes the sockets, which makes a blocked receive throw; when both the manager
            // and this socket are closed, a shutdown message is logged instead of the exception.
            if (isClosed() && socket.isClosed()) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("Receiver closed. Reason: MulticastEventManager was closed.");
                }
            } else {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, "Exception: ", ex);
                }
            } 
        }
    }

    /**
     * Hands the event to the executor
     */
    public Object handleEvent(MulticastEvent event) {
        executor.dispatchTask(event);
        return null;
    }


    /**
     * Distribute received event accoding to its type
     */
    public void processEvent(MulticastEvent event) throws UnknownEventException {
        if (logger.isLoggable(Level.FINE))
            logger.fine("Received " + event);

        // Type 1 is a data event, registered with the ack manager and consumed on this thread.
        // Type 2 goes to the listener as an ack and type 3 as a reply, the code consumeEvent gives
        // the replies it builds. Any other type is only logged.
        final int eType = event.getEventType();
        switch (eType) {
            case 1: {
                // ackManager exists only after setEventConsumer, so type-1 events rely on the
                // consumer having been set.
                ackManager.register(event);
                consumeEvent(event);
                break;
            }
            case 2: {
                eventListener.fireAckEvent(event);
                break;
            }
            case 3: {
                eventListener.fireReplyEvent(event);
                break;
            }
            default: {
                if (logger.isLoggable(Level.SEVERE))
                    logger.severe("InternalError: Unknown EVENT_TYPE: " + eType + ". " + event);
            }
        }
    }


    /**
     * close the adapter freeing used resources and closing the receiver thread
     */
    synchronized public void close() {
        // Repeat calls return at once. Shutdown is requested first, then the executor stops, the
        // group is left and both sockets are closed; closing the sockets is what unblocks the two
        // receive threads.
        if (closed) return;
        if(managerThread != null && managerThread.isAlive()) {
            requestShutdown();
        }
        if (executor != null)
            executor.shutdown();
        leaveGroup();        
        if (replyReceiver != null)
            replyReceiver.closeSocket();
        multicastSocket.close();
        // Receive threads woken by the socket closes block in the synchronized isClosed until this
        // method returns, so they see closed already set.
        closed = true;
        if (logger.isLoggable(Level.FINE))
            logger.fine(ownMemberName + "-MulticastEventManager closed successfully.");
    }


    synchronized public boolean isClosed() {
        // Also reports closed when the calling thread is interrupted, so interrupting either
        // receive thread ends its loop.
        return closed || Thread.currentThread().isInterrupted();
    }


    //////////////////////////////////////////////
    /////              EVENT CONSUMER METHODS
    //////////////////////////////////////////////



    /** Fire received by another Thread */
    public void dispatch(Object eventObj) {
        // An object that is not a MulticastEvent fails this cast with ClassCastException.
        MulticastEvent event = (MulticastEvent) eventObj;
        try {
            processEvent(event);
        } catch (UnknownEventException ex) {
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, "Failed to fireAckReplyEvent: "
                        + event, ex);
        }

    }


    /**
     * Passes the event to the event consumer and completes its ack handling
     */
    private void consumeEvent(MulticastEvent event) {
        try {
            // A synchronous one-way event is acknowledged with a type-3 reply, sent by the ack
            // manager to the event's address and port, before the consumer runs.
            if(!event.isAsyncMode && event.isOneWay) {
                MulticastEvent reply =
                        eventFactory.createAddressedEvent((short) 3,event.eventUID,event._address,event._port);
                ackManager.sendEvent(reply);
            }
            // The consumer's result, or the exception it threw, ends up in eventObj; runtime
            // failures are logged as SEVERE, other exceptions only at FINE.
            event.eventObj = eventConsumer.consumePAdaptorEvent(event);
        } catch (RuntimeException e) {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, "Caught RuntimeException during consuming Event: "
                        + event + " Reason", e);
            }
            event.eventObj = e;
        } catch (Exception e) {
            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, "Failed to execute: "
                        + event, e);
            event.eventObj = e;
        }

        // Only synchronous two-way events are unregistered from the ack manager here, after their
        // result has been stored; async or one-way events are left as they are.
        if(event.isAsyncMode || event.isOneWay)
            return;

        ackManager.unregister(event);
    }

    //////////////////////////////////////////////
    /////              GETTERS/SETTERS
    //////////////////////////////////////////////


    public IProtocolAdaptorEventConsumer getEventConsumer() {
        return eventConsumer;
    }


    synchronized public void leaveGroup() {
        // eventConsumer acts as the joined flag: it is null before setEventConsumer and after a
        // successful leave, so repeat calls do nothing, while a failed leave keeps it set and can
        // be retried.
        if (eventConsumer == null)
            return;
        try {
            ackManager.stopController();
            multicastSocket.leaveGroup(groupAddress);
            eventConsumer = null;
        } catch (IOException ex) {
            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, ownMemberName + " Failed to leave multicast group: " + groupAddress, ex);
        }
    } // leaveGroup

    /**
     * Sets the event consumer, joins the multicast group and starts the
     * ack manager and this manager
     *
     * @param eventConsumer consumer of received events
     */
    synchronized public void setEventConsumer(IProtocolAdaptorEventConsumer eventConsumer)
            throws ProtocolAdaptorException {
        if (eventConsumer == null)
            throw new NullPointerException("IProtocolAdaptorEventConsumer can not be null.");

        // Set before the group is joined; if any step below fails, it stays set and the failure is
        // rethrown as ProtocolAdaptorException.
        this.eventConsumer = eventConsumer;

        try {
            // A new ack controller is created on each call and given the reply receiver's socket;
            // the group is joined before the controller and the receive threads start.
            ackManager = new MulticastHeartBeatController(syncReplPolicy.getAckIntervalTime(),this,replyReceiver.replySocket);
            multicastSocket.joinGroup(groupAddress);
            ackManager.startController();
            start();
        } catch (Exception e) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "Failed to set event consumer.", e);
            }
            throw new ProtocolAdaptorException("Failed to set event Consumer. ", e);
        }
    } //setEventConsumer


    public IMulticastEventListener getEventListener() {
        return eventListener;
    }


    synchronized public void setEventListener(IMulticastEventListener eventListener) {
        if (eventListener == null)
            throw new NullPointerException("IMulticastEventListener can not be null.");
        this.eventListener = eventListener;
        // start creates the threads only on its first effective call, so the listener and the
        // consumer can be set in either order.
        start();
    }


    //////////////////////////////////////////////
    /////              IConsumerObject methods
    //////////////////////////////////////////////

    public void cleanUp() {
        //do nothing
    }

    public void waitWhileFinish() {
        //do nothing
    }

    public String getOwnMemberName(){
        return ownMemberName;
    }
    public String toString(){
        return getOwnMemberName();
    }


    /////////////////////////////////////////////////////////////////////////////////////////
    //// Help classes

    private static final class EventToByteBufferConvertor extends Resource {
        /**
         * The object stream writes into byteStream, so serialize reads an event's bytes back from
         * it.
         */
        private final SerialUtils.GSByteArrayOutputStream byteStream;
        private final SerialUtils.NoHeaderObjectOutputStream objectStream;

        public EventToByteBufferConvertor()  throws IOException {
            byteStream = new SerialUtils.GSByteArrayOutputStream();
            objectStream = new SerialUtils.NoHeaderObjectOutputStream(byteStream);
        }

        /**
         * Empties the byte buffer and resets the object stream so the next event is written from a
         * clean state; a reset failure is only logged.
         */
        public void clear() {
            byteStream.reset();
            try {
                objectStream.reset();
            } catch (IOException e) {
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.log(Level.SEVERE, e.toString(), e);
                }
            }
        }


        /**
         * Does not clear first: bytes left from an earlier event remain in byteStream unless clear
         * ran in between.
         */
        public byte[] serialize(MulticastEvent e) throws IOException {
            e.serializeEvent(objectStream);
            objectStream.flush();
            byte[] bytes = byteStream.toByteArray();
            // The bytes are also kept on the event in serializedData.
            e.serializedData = bytes;
            return bytes;
        }


    }

    /**
     * Reads unicast reply datagrams on replyPort on a daemon thread and feeds them through the
     * same receiveAndDispatch path as multicast events.
     */
    private final class MulticastReplyEventReceiver extends Thread {
        private final DatagramSocket replySocket;
        private final DatagramPacket replyPacket;

        public MulticastReplyEventReceiver() {
            try {
                replySocket = new DatagramSocket(MulticastEventManager.this.replyPort);
                replySocket.setReceiveBufferSize(MULTICAST_PACKET_SIZE);
                replyPacket = new DatagramPacket(new byte[MULTICAST_PACKET_SIZE], MULTICAST_PACKET_SIZE);
                this.setDaemon(true);
                this.setName(ownMemberName + "-MulticastReplyEventReceiver:" + replyPort);
            } catch (IOException e) {
                // A port already in use therefore makes the manager's constructor fail with
                // RuntimeException.
                throw new RuntimeException("Failed to initialize MulticastReplyEventReceiver." + e.getMessage(), e);
            }
        }

        public void run() {
            while(!MulticastEventManager.this.isClosed()){
                MulticastEventManager.this.receiveAndDispatch(replySocket,replyPacket);
            }
        }

        public void closeSocket(){
            // Closing the socket unblocks a pending receive, after which the loop sees the closed
            // manager and ends.
            replySocket.close();
        }
    } //MulticastReplyEventReceiver



    private static final class EventToByteBufferConvertorFactory
            implements IResourceFactory {

        /**
         * On IOException the error is logged and null is returned, so the pool may receive a null
         * resource.
         */
        public EventToByteBufferConvertor createConvertor() {
            EventToByteBufferConvertor convertor = null;
            try {
                convertor = new EventToByteBufferConvertor();
            } catch (IOException e) {
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.log(Level.SEVERE, e.toString(), e);
                }
            }
            return convertor;
        }

        public Resource allocate() {
            return createConvertor();
        }
    }


    /**
     * Narrows in on the largest datagram size that can be sent: minSize is the largest size sent
     * successfully and maxSize the last size that failed. Once the gap between them is 18 bytes or
     * less, sizeFixed freezes both bounds.
     */
    private final class BinaryEventSizeBalancer {

        /**
         * Checked outside the lock as a fast path, and again inside it before any change.
         */
        public boolean sizeFixed   = false;
        public int maxSize = MULTICAST_PACKET_SIZE;
        public int minSize = 0;
        public int margin  = 10;

        public BinaryEventSizeBalancer() {
        }

        public BinaryEventSizeBalancer(int maxSize) {
            this.maxSize = maxSize;
        }

        public boolean fitsLimit(int eventSize) {
            // Strictly less: an event exactly maxSize bytes long is refused.
            return (eventSize < maxSize);
        }

        public void recordMaxSize(int eventSize) {
            if (sizeFixed)
                return;
            synchronized (this) {
                if (sizeFixed)
                    return;
                maxSize = eventSize;
                //define if we found the right size
                int difference = (maxSize - minSize) / 2;
                int mean       = maxSize - difference;
                if (mean < minSize || mean - margin < minSize) {
                    sizeFixed = true;
                    if (logger.isLoggable(Level.FINE))
                        logger.fine("BinaryEventSizeBalancer-" + ownMemberName +
                                " found max multicast event size: " + maxSize + " min event size: " + minSize);
                }
            }
        }

        public void recordMinSize(int eventSize) {
            if (sizeFixed)
                return;
            synchronized (this) {
                if (sizeFixed)
                    return;
                // minSize only grows, so a smaller successful send leaves it unchanged.
                if (eventSize > minSize)
                    minSize = eventSize;
            }
        }

    }


}
