package com.torvelio.jms.utils;

import com.torvelio.core.DropClassException;
import com.torvelio.core.IJSpace;
import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.client.FinderException;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.jms.GSQueueConnectionFactoryImpl;
import com.torvelio.jms.GSQueueImpl;
import com.torvelio.jms.GSQueueSessionImpl;
import com.torvelio.jms.GSSessionImpl;
import com.torvelio.jms.GSTopicConnectionFactoryImpl;
import com.torvelio.jms.GSTopicImpl;
import com.torvelio.jms.GSTopicSessionImpl;
import com.torvelio.jms.GSXAQueueConnectionFactoryImpl;
import com.torvelio.jms.GSXATopicConnectionFactoryImpl;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.kernel.ResourceLoader;
import com.torvelio.kernel.log.JProperties;
import com.torvelio.support.MileRenHome;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.ResourceAllocationException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.NoInitialContextException;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * The GSJMSAdmin class implements the administration for JMS in MileRen.
 * It looks up the connection factories, creates and binds destinations in JNDI
 * and keeps the durable subscribers details in the jms-config.xml file.
 */
public class GSJMSAdmin implements Serializable  {

    private static final long  serialVersionUID      = 1L;

    /** the class name for this instance */
    private final static String CLASS_NAME = GSJMSAdmin.class.getName();

    private JSpaceAttributes configProps;
    private Element rootElement;

    private GSTopicConnectionFactoryImpl tcf;
    private GSXATopicConnectionFactoryImpl xatcf;
    private GSQueueConnectionFactoryImpl qcf;
    private GSXAQueueConnectionFactoryImpl xaqcf;
    transient private InitialContext      jndiContext     = null;

    // properties read from the xml file
    private String              containerPrefix;
    private String              spacePrefix;

    /** The name that the destinations will get bound in the JNDI tree.
     * <p> This name is the concatenation of:
     * <li> containerPrefix- The container(node) on which this destination is bound.
     * <li> spacePrefix - The space to which this destination is bound.
     * <li> this name will be used as prefix and the destination name should be the surffix.
     */
    private String              bondedDestPrefixName;

    /** The name that will be used to bind the QueueConnectionFactory in the JNDI tree.
     * <p> This name is the concatenation of:
     * <li> containerPrefix- The container(node) on which this factory is bound.
     * <li> spacePrefix - The space to which this factory is bound.
     */
    private String              bondedQueueFacName;

    /** The name that will be used to bind the TopicConnectionFactory in the JNDI tree.
     * <p> This name is the concatenation of:
     * <li> containerPrefix- The container(node) on which this factory is bound.
     * <li> spacePrefix - The space to which this factory is bound.
     */
    private String              bondedTopicFacName;

    /** The name that will be used to bind the XAQueueConnectionFactory in the JNDI tree.
     * <p> This name is the concatenation of:
     * <li> containerPrefix - The container(node) on which this factory is bound.
     * <li> spacePrefix - The space to which this factory is bound.
     */
    private String              bondedXAQueueFacName;

    /** The name that will be used to bind the XATopicConnectionFactory in the JNDI tree.
     * <p> This name is the concatenation of:
     * <li> containerPrefix - The container(node) on which this factory is bound.
     * <li> spacePrefix - The space to which this factory is bound.
     */
    private String              bondedXATopicFacName;

    /**
     * Static and shared by all instances; each table holds the five DUR_SUB_ keys. It stays null
     * until durable subscriber data is loaded or added, and getInstance builds a new instance only
     * while it is null.
     */
    private static Vector		durableSubscribersClientIDVec;

    private String              overwrittenConnFacSpaceURL;
   
    private static GSJMSAdmin m_adminInstance = null;

    /**
     * Static default name; a name given to the constructor replaces it for the whole class.
     */
    private static String        m_jmsConfigFileName = "jms-config.xml";

    private String              m_jmsConfigFileFullPath;

    private URL                 m_jmsConfigURL;

    private static File         jmsDebugFile;

    public static final String DUR_SUBSCRIBERS_TAG = "durable-subscribers";
    public static final String DUR_SUB_CLIENT_ID = "clientID";
    public static final String DUR_SUB_SESSION_ID = "session-id";
    public static final String DUR_SUB_CONNECTION_ID = "connection-id";
	public static final String DUR_SUB_TOPIC_NAME = "durable-topic-name";
	public static final String DUR_SUB_SUBSCRIPTION_NAME = "durable-subscription-name";
	public static final String JMS_TAG             	 = "jms";

	/**
	 * Read once per instance from the com.gs.jms.compressionMinSize system property, default
	 * 500000. A non-numeric value makes construction throw NumberFormatException.
	 */
	private int compressionMinSize = Integer.valueOf(System.getProperty("com.gs.jms.compressionMinSize", "500000")).intValue();
	
    /**
     * The logger for all debug and trace messages.
     */
    private static Logger      _logger = Logger.getLogger("com.mileren.jms");

    /** The container prefix key in the jms-config.xml configuration file. */
    private static final String JMS_CONTAINER_PREFIX     = "com.torvelio.jms.jndi-bonded-names.connections.container-prefix";

    /** The space prefix key in the jms-config.xml configuration file. */
    private static final String JMS_SPACE_PREFIX         = "com.torvelio.jms.jndi-bonded-names.connections.space-prefix";

    /** The overwritten space url key in the jms-config.xml configuration file. */
    private static final String OVERWRITTEN_SPACE_URL    = "com.torvelio.jms.jndi-bonded-names.connections.overwrite-space-url";

    /**
     * Private constructor.
     */
    private GSJMSAdmin(String jmsConfigFileName)
    throws    JMSException {
        super();

        if (!JSpaceUtilities.isEmpty(jmsConfigFileName)) {
            // m_jmsConfigFileName is static, so the given name becomes the one later getInstance
            // calls compare against.
            m_jmsConfigFileName = jmsConfigFileName;
            initJMSConfig(m_jmsConfigFileName, true); // true to use specified configuration file name
        }
        else {
            initJMSConfig(m_jmsConfigFileName, false);
        }
    }

    public final String getOverwrittenConnFacSpaceURL() {
        return this.overwrittenConnFacSpaceURL;
    }

    /**
     * The getInstance method implements the GSJMSAdmin.  It takes care of all the singleton
     * responsibilities for this class.
     *
     * @param jmsConfigFileName the JMS configuration file name, or empty for the default
     * @return GSJMSAdmin the instance of the JMS Administration class for MileRen
     * @throws JMSException
     */
    static public synchronized GSJMSAdmin getInstance(String jmsConfigFileName) throws JMSException {
        // A new instance is built only while no durable subscriber data is loaded. After that, the
        // existing instance is returned whatever file name is passed.
        if (null != m_adminInstance) {
            // if a different file name is specified then create new Instance
            if ( !JSpaceUtilities.isEmpty(jmsConfigFileName) &&
                 !jmsConfigFileName.equals(m_jmsConfigFileName) &&
                 durableSubscribersClientIDVec == null
               ) {
                m_adminInstance = new GSJMSAdmin(jmsConfigFileName);
            }
        }
        else if( durableSubscribersClientIDVec == null ) { // first time
            m_adminInstance = new GSJMSAdmin(jmsConfigFileName);
        }

        return m_adminInstance;
    }

    static public GSJMSAdmin getInstance() throws JMSException {
        return getInstance(null); // uses default
    }

    /**This procedure is called once when a GSJMSAdmin object is create.
     * It reads the configuration XML file and initializes the private field of
     * this class.
     */
    private void initJMSConfig(String jmsConfigFileName, boolean useSpecifiedFileName)
                                                                                                        throws JMSException {
        synchronized(this) {
            // Get all properties from jms-config.xml
            ArrayList       resultsArray = null;
            InputStream jmsConfigInputStream = null;

            if (useSpecifiedFileName) { // example: GSJMSAdmin.getInstance('filename')
                // When the name is found as given, this unchanged name is the path later used for
                // saving.
                m_jmsConfigFileFullPath = jmsConfigFileName; // initially set to the same name in case not found below
                jmsConfigInputStream = ResourceLoader.findJMSConfig(m_jmsConfigFileFullPath);
                
                m_jmsConfigURL = ResourceLoader.getResourceURL(m_jmsConfigFileFullPath);
                // When the name is not found as given, it is looked up under config/jms/. A file
                // URL supplies an on-disk path that saveJMSConfigState can write back to. Other
                // URLs keep a relative path, which the save step replaces with the JMS directory
                // when no such file exists.
                if (m_jmsConfigURL==null) { // try automatically adding in JMS branch
                    m_jmsConfigURL = ResourceLoader.getResourceURL( "config/jms/" + m_jmsConfigFileFullPath );
                    if (m_jmsConfigURL != null && m_jmsConfigURL.getProtocol().equalsIgnoreCase("file")) {
                        m_jmsConfigFileFullPath = m_jmsConfigURL.getFile();
                    }
                    else {
                        m_jmsConfigFileFullPath = "config/jms/" + m_jmsConfigFileFullPath;
                    }
                }
            }
            else {
                // The full path is still null on this branch, because initJMSConfig runs only from
                // the constructor. The check below therefore always holds, and the path is set
                // from the config/jms/jms-config.xml resource.
                jmsConfigInputStream = ResourceLoader.findJMSConfig(m_jmsConfigFileFullPath); // uses default
                if (m_jmsConfigFileFullPath==null) {
                    m_jmsConfigURL = ResourceLoader.getResourceURL( "config/jms/jms-config.xml" );
                    if (m_jmsConfigURL != null && m_jmsConfigURL.getProtocol().equalsIgnoreCase("file")) {
                        m_jmsConfigFileFullPath = m_jmsConfigURL.getFile();
                    }
                    else {
                        m_jmsConfigFileFullPath = "config/jms/jms-config.xml";
                    }
                }
            }

            try {
                resultsArray = JProperties.convertXML(jmsConfigInputStream, null);
				// convertXML returns the root element at index 0 and the flat properties at index
				// 1.
				this.rootElement = (Element) resultsArray.get(0); // rootNode (Element)
				this.configProps = (JSpaceAttributes) resultsArray.get(1); // props(JSpaceAttributes)

            }
            catch (SAXException ex) {
                JMSException jmsEx = new JMSException("ERROR: in processing jms-config.xml file: " + ex.toString());
                jmsEx.setLinkedException(ex);
                throw jmsEx;
            }
            catch (ParserConfigurationException ex) {
                JMSException jmsEx = new JMSException("ERROR: in processing jms-config.xml file: " + ex.toString());
                jmsEx.setLinkedException(ex);
                throw jmsEx;
            }
            catch (IOException ex) {
                JMSException jmsEx = new JMSException("ERROR: in processing jms-config.xml file: " + ex.toString());
                jmsEx.setLinkedException(ex);
                throw jmsEx;
            }

            // get container and space prefixes, use default when the property is missing.
            this.containerPrefix = JSpaceUtilities.getPropertyFromSystem(this.configProps.getProperty(JMS_CONTAINER_PREFIX), "myJMS_container");
            this.spacePrefix     = JSpaceUtilities.getPropertyFromSystem(this.configProps.getProperty(JMS_SPACE_PREFIX), "myJMS");

            // Throw an exception that the container-prefix is missing
            if ( JSpaceUtilities.isEmpty(this.containerPrefix) ) {
                // Every JNDI name built below would otherwise contain an empty segment.
                throw new ResourceAllocationException( "The <container-prefix> tag must be defined in the " + m_jmsConfigFileFullPath + " file.");
            }
            // Throw an exception that the space-prefix is missing
            if ( JSpaceUtilities.isEmpty(this.spacePrefix) ) {
                throw new ResourceAllocationException( "The <space-prefix> tag must be defined in the " + m_jmsConfigFileFullPath + " file.");
            }


            // With container prefix myJMS_container and space prefix myJMS this is
            // "MileRen;myJMS_container;myJMS;jms;destinations;". A destination Q1 is then bound
            // as that string followed by Q1; the trailing semicolon lets callers append the name
            // directly.
            this.bondedDestPrefixName = "MileRen;" +
                                           this.containerPrefix  + ";" +
                                           this.spacePrefix      + ";" +
                                           JMS_TAG               + ";" +
                                           "destinations"     + ";";

            // Example: "MileRen;myJMS_container;myJMS;GSQueueConnectionFactoryImpl". The
            // factory must already be bound under exactly this name, since
            // getQueueConnectionFactory only looks it up.
            this.bondedQueueFacName= "MileRen;" +
                                           this.containerPrefix  + ";" +
                                           this.spacePrefix      + ";" +
                                           "GSQueueConnectionFactoryImpl";

            this.bondedTopicFacName= "MileRen;" +
                                           this.containerPrefix  + ";" +
                                           this.spacePrefix      + ";" +
                                           "GSTopicConnectionFactoryImpl";

            this.bondedXAQueueFacName= "MileRen;" +
                                           this.containerPrefix  + ";" +
                                           this.spacePrefix      + ";" +
                                           "GSXAQueueConnectionFactoryImpl";

            this.bondedXATopicFacName= "MileRen;" +
                                           this.containerPrefix  + ";" +
                                           this.spacePrefix      + ";" +
                                           "GSXATopicConnectionFactoryImpl";


            // An empty value here makes the factory getters skip findSpace and initialise the
            // factories with a null URL.
            this.overwrittenConnFacSpaceURL = JSpaceUtilities.getPropertyFromSystem(this
                            .configProps
                            .getProperty(OVERWRITTEN_SPACE_URL), "/./myJMS?schema=default");

            //******************* generate from xml durable subscribers for mapping clientID  **************

            try {
    			NodeList durSubsNodeList = this.rootElement.getElementsByTagName(DUR_SUBSCRIBERS_TAG);
    			// The walk expects the layout this class writes: each client element is preceded
    			// by a whitespace text node, and inside it come the topic name, session id,
    			// connection id and subscription name in that order, each also preceded by
    			// whitespace. Any other layout gives wrong values or a null sibling, and the
    			// resulting exception is reported below as a JMSException.
    			if (durSubsNodeList.getLength() != 0 ) {
                    // The vector is static, so loading a file replaces the subscriber list of any
                    // earlier instance. Without the tag it is left as it was, possibly null.
                    durableSubscribersClientIDVec = new Vector();
                    // read all children of DUR_SUBSCRIBERS_TAG
	    			for (Node durSubChild = durSubsNodeList.item(0).getFirstChild(); durSubChild != null && durSubChild.getNextSibling() != null; ) {
	    			    Hashtable hTableDurSubscribers = new Hashtable();
	    			    String clientIdValue = null;
	    			    String topicNameValue = null;
	    			    String subNameValue = null;
	    			    String sessionIdValue = null;
	    			    String connectionIdValue = null;

	    			    // get clientID of the durable subscriber of next child
	    			    clientIdValue = durSubChild.getNextSibling().getNodeName();
	    			    // The client ID is the element's tag name, not a text value, so it must be
	    			    // a legal XML name.
	    			    hTableDurSubscribers.put(DUR_SUB_CLIENT_ID, clientIdValue);
	    			    if(_logger.isLoggable(Level.INFO)) {
							_logger.info("Loading durable subscriber data:"	+ "\n" + DUR_SUB_CLIENT_ID + " : " + clientIdValue);
	    			    }
    			        Node durSubChildEntryOfClientId = durSubChild.getNextSibling().getFirstChild();

    			        // get topic-name entry of the durable subscriber of next child
    			        topicNameValue = durSubChildEntryOfClientId.getNextSibling().getFirstChild().getTextContent();
    			        // The topic name is the text of the first element child. Each later step
    			        // skips a whitespace node and reads the next element's whole text content.
    			        hTableDurSubscribers.put(DUR_SUB_TOPIC_NAME, topicNameValue);
 					    if(_logger.isLoggable(Level.INFO)) {
							_logger.info(DUR_SUB_TOPIC_NAME + " : " + topicNameValue);
						}
    			        durSubChildEntryOfClientId = durSubChildEntryOfClientId.getNextSibling().getNextSibling();

    			        // get session-id entry of the durable subscriber of next child
    			        sessionIdValue = durSubChildEntryOfClientId.getNextSibling().getTextContent();
    			        hTableDurSubscribers.put(DUR_SUB_SESSION_ID, sessionIdValue);
 					    if(_logger.isLoggable(Level.INFO)) {
							_logger.info(DUR_SUB_SESSION_ID + " : " + sessionIdValue);
						}
    			        durSubChildEntryOfClientId = durSubChildEntryOfClientId.getNextSibling().getNextSibling();

    			        // get connection-id entry of the durable subscriber of next child
    			        connectionIdValue = durSubChildEntryOfClientId.getNextSibling().getTextContent();
    			        hTableDurSubscribers.put(DUR_SUB_CONNECTION_ID, connectionIdValue);
 					    if(_logger.isLoggable(Level.INFO)) {
							_logger.info(DUR_SUB_CONNECTION_ID + " : " + connectionIdValue);
						}
    			        durSubChildEntryOfClientId = durSubChildEntryOfClientId.getNextSibling().getNextSibling();

    			        // get subscription-name entry of the durable subscriber of next child
    			        subNameValue = durSubChildEntryOfClientId.getNextSibling().getTextContent();
    			        hTableDurSubscribers.put(DUR_SUB_SUBSCRIPTION_NAME, subNameValue);
 					    if(_logger.isLoggable(Level.INFO)) {
							_logger.info(DUR_SUB_SUBSCRIPTION_NAME + " : " + subNameValue);
						}

    			        // add the hTable of the durable client of the of the processed child to durableSubscribersClientIDVec
    			        durableSubscribersClientIDVec.addElement(hTableDurSubscribers);

    	    			// the second next sibling is the next (new) durSubChild
    	    			durSubChild = durSubChild.getNextSibling().getNextSibling();
	    			}
	    		}
            }
			catch (Exception ex) {
				JMSException jmsEx = new JMSException("ERROR: while processing <" + DUR_SUBSCRIBERS_TAG  + "> tag in the "
				        + m_jmsConfigFileFullPath + " file: " + ex.toString());
	            jmsEx.setLinkedException(ex);
	            throw jmsEx;
			} // eof catch
        }
    }

    // writes the given state to the configuration file; if the file does not exist the JMS directory is used
    private void saveJMSConfigState(Node rootNodeOfLatestState) throws IOException, FileNotFoundException {
        // A path that does not exist on disk, such as a relative resource path, is replaced by
        // jms-config.xml in the MileRen JMS directory.
        File currConfigFile = new File(m_jmsConfigFileFullPath);
        if (!currConfigFile.exists()) {
            m_jmsConfigFileFullPath = MileRenHome.getJmsDir() + File.separator + "jms-config.xml";
        }
        // strip the extension from the configuration file path
        String configFileFullPathWithoutExtension = m_jmsConfigFileFullPath.substring(0, m_jmsConfigFileFullPath.lastIndexOf("."));

        // Everything after the last dot is dropped and .old or .xml appended, so
        // dir/jms-config.xml gives dir/jms-config.old as backup. The path must contain a dot.
        File f = new File(configFileFullPathWithoutExtension + ".old"); // check if it exists
        // When a backup exists it is only deleted, and the current file is overwritten without a
        // new backup. A backup is made only on saves where none is present.
        if (f.exists()) { // it may not exist if it is the first time we run the app
            f.delete(); // if it does then delete otherwise constantly accumulating rubbish all the time
        } else {
            currConfigFile.renameTo(f); // rename current jms-config.xml to  .old // make backup of old configuration file
        }
        // The new content is always written with the .xml extension, whatever the original
        // extension was.
        java.io.PrintStream os = new java.io.PrintStream(new FileOutputStream(configFileFullPathWithoutExtension + ".xml")); // create new file with latest state of jms-config.xml
        JSpaceUtilities.domWriter(rootNodeOfLatestState, os, ""); // generate
        os.close();
    }

    private void updateDurableSubscribersDetails() throws JMSException {
        try {
			// if there is an existing <durable-subscribers> tag then remove > assuming we'll overwrite
			NodeList node = this.rootElement.getElementsByTagName(DUR_SUBSCRIBERS_TAG);
			// The whole tag is removed and rebuilt from the in-memory list on every change, so the
			// file always mirrors the vector.
			if (node.getLength() > 0) {
				this.rootElement.getElementsByTagName(JMS_TAG).item(0).removeChild(node.item(0));
			}

			// if a new xml element is to be created in the xml file
			Node durSubscribeElEntry = null;
			// With an empty list the tag stays removed and the loop below does not run, so the
			// null element is never used.
			if( durableSubscribersClientIDVec.size() > 0 ) {
				// create <durable-subscribers> tag
				durSubscribeElEntry = this.rootElement.getOwnerDocument().createElement(DUR_SUBSCRIBERS_TAG);
				// The tag is attached by position, taking the root's second child and then that
				// node's second child. This assumes whitespace text nodes between elements, as in
				// the layout read at load time.
				this.rootElement.getFirstChild().getNextSibling().getFirstChild().getNextSibling().appendChild(durSubscribeElEntry);
			}

			for (int i = 0; i < durableSubscribersClientIDVec.size(); i++ ) {
				Hashtable hTableDurSubscribers = (Hashtable) durableSubscribersClientIDVec.get(i);

				// Every entry must hold all five DUR_SUB_ keys. A missing one throws
				// NullPointerException, which is not among the exceptions converted below. The
				// client ID becomes a tag name, so an ID that is not a legal XML name throws
				// DOMException, reported as JMSException.
				String currClientID = hTableDurSubscribers.get(DUR_SUB_CLIENT_ID).toString();
				String currTopicName = hTableDurSubscribers.get(DUR_SUB_TOPIC_NAME).toString();
				String currSessionID = hTableDurSubscribers.get(DUR_SUB_SESSION_ID).toString();
				String currConnectionID = hTableDurSubscribers.get(DUR_SUB_CONNECTION_ID).toString();
				String currSubscriptionName = hTableDurSubscribers.get(DUR_SUB_SUBSCRIPTION_NAME).toString();

				// generate <clientID> entrance
				Element clientIdElEntry = rootElement.getOwnerDocument().createElement(currClientID);

                // generate the entries of the <clientID> element
				Element durTopicNameElEntry = rootElement.getOwnerDocument().createElement(DUR_SUB_TOPIC_NAME);
				Element sessionIdElEntry = rootElement.getOwnerDocument().createElement(DUR_SUB_SESSION_ID);
				Element connectionIdElEntry = rootElement.getOwnerDocument().createElement(DUR_SUB_CONNECTION_ID);
				Element subscriptionNameElEntry = rootElement.getOwnerDocument().createElement(DUR_SUB_SUBSCRIPTION_NAME);

				Text durTextValue = rootElement.getOwnerDocument().createTextNode(currTopicName);
				Text sessionIdTextValue  = rootElement.getOwnerDocument().createTextNode(currSessionID);
				Text connectionIdTextValue  = rootElement.getOwnerDocument().createTextNode(currConnectionID);
				Text subscriptionNameTextValue  = rootElement.getOwnerDocument().createTextNode(currSubscriptionName);

				// <clientID>
				//    <durable-topic-name>
				//       <text>
				//    </durable-topic-name>
				//          .
				//          .
				//          .
				//    <durable-subscription-name>
				//       <text>
				//    </durable-subscription-name>
				//</clientID>
				clientIdElEntry.appendChild(durTopicNameElEntry).appendChild(durTextValue);
				// Children are appended in the order the loader reads them: topic name, session
				// id, connection id, subscription name. Changing this order breaks loading of the
				// saved file.
				clientIdElEntry.appendChild(sessionIdElEntry).appendChild(sessionIdTextValue);
				clientIdElEntry.appendChild(connectionIdElEntry).appendChild(connectionIdTextValue);
				clientIdElEntry.appendChild(subscriptionNameElEntry).appendChild(subscriptionNameTextValue);

				durSubscribeElEntry.appendChild(clientIdElEntry); // append <clientID> as child of <durable-subscribers>
			}

			// The whole document is written, not only the durable subscriber part.
			this.saveJMSConfigState(this.rootElement);
		} catch (FileNotFoundException ex) {
			JMSException jmsEx = new JMSException("ERROR: while updating <" + DUR_SUBSCRIBERS_TAG  + "> tag details in the " + m_jmsConfigFileFullPath + " file: " + ex.toString());
			jmsEx.setLinkedException(ex);
			throw jmsEx;
		} catch (IOException ex) {
			JMSException jmsEx = new JMSException("ERROR: while updating <" + DUR_SUBSCRIBERS_TAG  + "> tag details in the " + m_jmsConfigFileFullPath + " file: " + ex.toString());
			jmsEx.setLinkedException(ex);
			throw jmsEx;
		} catch (DOMException ex) {
			JMSException jmsEx = new JMSException("ERROR: while updating <" + DUR_SUBSCRIBERS_TAG  + "> tag details in the " + m_jmsConfigFileFullPath + " file: " + ex.toString());
			jmsEx.setLinkedException(ex);
			throw jmsEx;
		}
    }

	/**
	 * A new durable subscriber has been created, hence its details should be added into the xml file.
	 * @param hTableDurSubscribers
	 */
	public void addNewDurableSubscriberDetailsIntoXML(Hashtable hTableDurSubscribers) throws JMSException {
		synchronized (this) {
			// The list is static and stays null until a file with the tag is loaded or the first
			// subscriber is added here.
			if(durableSubscribersClientIDVec == null ) { // first time
				durableSubscribersClientIDVec = new Vector();
			}

			// The table is stored as given, not copied, and must carry all five DUR_SUB_ keys for
			// the save below.
			durableSubscribersClientIDVec.addElement(hTableDurSubscribers); // store latest in-core data structure
			this.updateDurableSubscribersDetails();
		}
	}

	/**
	 * An existing durable subscriber has been removed 
	 * So remove it's details(if exist) from durableSubscribersClientIDVec and the xml file.
	 * @param hTableDurSubscribers
	 */
	public void unsubscribeDurableSubscriberDetailsFromXML(Hashtable hTableDurSubscribers) throws JMSException {
		synchronized(this) {
			if (durableSubscribersClientIDVec != null ) {
				for (int i=0 ; i< durableSubscribersClientIDVec.size() ; i++) {
					Hashtable indexHTableDurSubscribers = (Hashtable) durableSubscribersClientIDVec.get(i);
					// Client IDs are compared ignoring case, and the file is rewritten once for
					// each match.
					if ( ((String)indexHTableDurSubscribers.get(DUR_SUB_CLIENT_ID)).toString().equalsIgnoreCase(
						 hTableDurSubscribers.get(DUR_SUB_CLIENT_ID).toString()) ) {
						 durableSubscribersClientIDVec.remove(i);
						 i--;
						 this.updateDurableSubscribersDetails();
					}
				}
			}
		}
	}

	/**
	 * Get the durable subscriber details Hashtable from the durableSubscribersClientIDVec.
	 * @param currTopicName
	 * @param currSubscriptionName
	 * @return <code>java.util.Hashtable</code> or <code>null</code> if not found
	 */
	public Hashtable getDurableSubscriberDetailsFromXML(String currTopicName, String currSubscriptionName) {
		synchronized(this) {
			if(durableSubscribersClientIDVec!=null) {
				for(int i=0 ; i<durableSubscribersClientIDVec.size() ; i++ ) {
					Hashtable hTableDurSubscribers = (Hashtable) durableSubscribersClientIDVec.get(i);
					// Topic and subscription name are both matched ignoring case. The first match
					// is returned, and it is the stored table itself, so changes to it alter the
					// list saved on the next update.
					if(hTableDurSubscribers.get(DUR_SUB_TOPIC_NAME).toString().equalsIgnoreCase(currTopicName) &&
							hTableDurSubscribers.get(DUR_SUB_SUBSCRIPTION_NAME).toString().equalsIgnoreCase(currSubscriptionName)) {
						return hTableDurSubscribers;
					}
				}
				return null;
			}
			return null;
		}
	}

    /**
     * Finds a space with the given space URL.
     *
     * @param   spaceURL    the given space URL.
     * @return              the space...
     * @exception   ResourceAllocationException in case there is a problem in
     * finding the space.
     */
    private IJSpace findSpace(String spaceURL) throws ResourceAllocationException {
        IJSpace space = null;
        try {
            space = (IJSpace) SpaceFinder.find(spaceURL);
            if(_logger.isLoggable(Level.INFO)) {
                _logger.info("GSJMSAdmin.findSpace() spaceURL: " + spaceURL + " | Found space: " + space.getName());
            }
        }
        catch (FinderException e) {
            // FinderException is rethrown as ResourceAllocationException, with its message
            // appended directly after the URL.
            throw new ResourceAllocationException("GSJMSAdmin - ERROR: Could not find space: " + spaceURL + e.getMessage() + "\n");
        }
        return space;
    }

    /**
     * Deletes the given class name from the space.
     *
     * @param   space   The space to drop the class from.
     * @param   destName  The name of the class to be dropped from the space
     */
    private void deleteDestinationFromSpace(IJSpace space, String destName) {

        try {
            space.dropClass(destName);
        }
        catch (RemoteException e) {
            if(_logger.isLoggable(Level.SEVERE)) {
                _logger.log(Level.SEVERE, e.toString(), e);
            }
        }
        catch (DropClassException e) {
            if(_logger.isLoggable(Level.SEVERE)) {
                _logger.log(Level.SEVERE, e.toString(), e);
            }
        }
    }

    public GSQueueConnectionFactoryImpl getQueueConnectionFactory() throws JMSException, NamingException {

            synchronized(this) {
                if(_logger.isLoggable(Level.FINE)) {
                    _logger.fine("GSJMSAdmin.getQueueConnectionFactory() | bondedQueueFacName:" + "\t" + bondedQueueFacName + " |  " + "overwrittenConnFacSpaceURL:" + "\t" + overwrittenConnFacSpaceURL + " | qcf: " + qcf);
                }

                // The factory is looked up and initialised once per admin instance, under its
                // lock, and then cached.
                if (qcf == null) {
                    if (!JSpaceUtilities.isEmpty(this.overwrittenConnFacSpaceURL)) {
                        // Looking the space up first makes a missing space fail with
                        // ResourceAllocationException before any JNDI lookup.
                        findSpace(this.overwrittenConnFacSpaceURL); // ignore return there
                        // The object bound under this name must be a GSQueueConnectionFactoryImpl,
                        // or the cast throws ClassCastException.
                        qcf = (GSQueueConnectionFactoryImpl) jndiLookup(this.bondedQueueFacName); // use jndiLookup
                        // m_adminInstance is the current singleton, which is not this object if
                        // getInstance has since replaced it.
                        qcf.initializeConnFactoryServices(this.overwrittenConnFacSpaceURL, m_adminInstance); // pass the singleton admin instance to the factory
                    }
                    else {
                        qcf = (GSQueueConnectionFactoryImpl) jndiLookup(this.bondedQueueFacName); // use jndiLookup

                        // no overwritten space URL; pass the singleton admin instance to the factory
                        qcf.initializeConnFactoryServices(null, m_adminInstance);
                    }
                }
            }

        return qcf;
    }

    public GSTopicConnectionFactoryImpl getTopicConnectionFactory() throws JMSException, NamingException {

            synchronized(this) {
                if(_logger.isLoggable(Level.FINE)) {
                    _logger.fine("GSJMSAdmin.getTopicConnectionFactory() | bondedTopicFacName:" + "\t" + bondedTopicFacName + " |  " + "overwrittenConnFacSpaceURL:" + "\t" + overwrittenConnFacSpaceURL + " | tcf: " + tcf);
                }

                // Same lazy, cached initialisation as getQueueConnectionFactory, for the topic
                // factory.
                if (tcf == null) {
                    if (!JSpaceUtilities.isEmpty(this.overwrittenConnFacSpaceURL)) {
                        findSpace(this.overwrittenConnFacSpaceURL); // ignore return there
                        tcf = (GSTopicConnectionFactoryImpl) jndiLookup(this.bondedTopicFacName); // use jndiLookup
                        tcf.initializeConnFactoryServices(this.overwrittenConnFacSpaceURL, m_adminInstance); // pass the singleton admin instance to the factory
                    }
                    else {
                        tcf = (GSTopicConnectionFactoryImpl) jndiLookup(this.bondedTopicFacName); // use jndiLookup

                        // no overwritten space URL; pass the singleton admin instance to the factory
                        tcf.initializeConnFactoryServices(null, m_adminInstance);
                    }
                }
            }

        return this.tcf;
    }

    /**
     * @return Returns the GSXAQueueConnectionFactoryImpl bound in JNDI.
     */
    public GSXAQueueConnectionFactoryImpl getXAQueueConnectionFactory()
                                                                                                        throws JMSException,
                                                                                                             NamingException {
            synchronized(this) {
                if(_logger.isLoggable(Level.FINE)) {
                    _logger.fine("GSJMSAdmin.getXAQueueConnectionFactory() | bondedXAQueueFacName:" + "\t" + bondedXAQueueFacName + " |  " + "overwrittenConnFacSpaceURL:" + "\t" + overwrittenConnFacSpaceURL + " | xaqcf: " + xaqcf);
                }

                // Same lazy, cached initialisation as getQueueConnectionFactory, for the XA queue
                // factory.
                if (xaqcf == null) {
                    if (!JSpaceUtilities.isEmpty(this.overwrittenConnFacSpaceURL)) {
                        findSpace(this.overwrittenConnFacSpaceURL); // ignore return there
                        xaqcf = (GSXAQueueConnectionFactoryImpl) jndiLookup(this.bondedXAQueueFacName); // use jndiLookup
                        xaqcf.initializeConnFactoryServices(this.overwrittenConnFacSpaceURL, m_adminInstance); // pass the singleton admin instance to the factory
                    }
                    else {
                        xaqcf = (GSXAQueueConnectionFactoryImpl) jndiLookup(this.bondedXAQueueFacName); // use jndiLookup

                        // no overwritten space URL; pass the singleton admin instance to the factory
                        xaqcf.initializeConnFactoryServices(null, m_adminInstance);
                    }
                }
            }

        return this.xaqcf;
    }

    /**
     * @return Returns the GSXATopicConnectionFactoryImpl bound in JNDI.
     */
    public GSXATopicConnectionFactoryImpl getXATopicConnectionFactory()
                                                                                                            throws JMSException,
                                                                                                                 NamingException {
            synchronized(this) {
                if(_logger.isLoggable(Level.FINE)) {
                    _logger.fine("GSJMSAdmin.getXATopicConnectionFactory() | bondedXATopicFacName:" + "\t" + bondedXATopicFacName + " |  " + "overwrittenConnFacSpaceURL:" + "\t" + overwrittenConnFacSpaceURL + " | xatcf: " + xatcf);
                }

                // Same lazy, cached initialisation as getQueueConnectionFactory, for the XA topic
                // factory.
                if (xatcf == null) {
                    if (!JSpaceUtilities.isEmpty(this.overwrittenConnFacSpaceURL)) {
                        findSpace(this.overwrittenConnFacSpaceURL); // ignore return there
                        xatcf = (GSXATopicConnectionFactoryImpl) jndiLookup(this.bondedXATopicFacName); // use jndiLookup
                        xatcf.initializeConnFactoryServices(this.overwrittenConnFacSpaceURL, m_adminInstance); // pass the singleton admin instance to the factory
                    }
                    else {
                        xatcf = (GSXATopicConnectionFactoryImpl) jndiLookup(this.bondedXATopicFacName); // use jndiLookup

                        // no overwritten space URL; pass the singleton admin instance to the factory
                        xatcf.initializeConnFactoryServices(null, m_adminInstance);
                    }
                }
            }

        return this.xatcf;
    }

    /**
     * Create a temporary destination and bind it to JNDI.
     * @param gsSession The GS JMS session
     * @return Destination The temp destination
     * @exception JMSException
     * @see javax.jms.Destination
     */
    public Destination createAndBindTempDestination(GSSessionImpl gsSession) throws JMSException, NamingException {

        Destination destObj = null;
        // Any session that is not a queue session is treated as a topic session.
        if (gsSession instanceof GSQueueSessionImpl) {
            destObj = ((GSQueueSessionImpl)gsSession).createTemporaryQueue();
        }
        else {
            destObj = ((GSTopicSessionImpl)gsSession).createTemporaryTopic();
        }
        // The temporary destination is bound under the destination prefix plus its toString()
        // value.
        this.rebindToJNDI(bondedDestPrefixName + destObj.toString(), destObj);
        return destObj;
    }


    /**
     * Creates an <code>Queue or Topic</code>, and binds it to JNDI.
     * @param isQueue True if it's a <code>Queue<code>, False for <code>Topic</code>
     * @param destName The destination name to create
     * @return Destination
     * @exception JMSException
     * @see javax.jms.Queue
     * @see javax.jms.Topic
     */
    public Destination createAndBindDestination(boolean isQueue, String destName) throws NamingException, JMSException {

        Destination newDest = null;
        try {
            if (isQueue) {
                // An existing binding is returned as is. If it was bound as the other kind, the
                // cast throws ClassCastException rather than creating a new one.
                newDest = this.getQueue(destName);
            }
            else {
                newDest = this.getTopic(destName);
            }
        }
        catch (NamingException nex) {
            // Create and bind the Destination
            if (isQueue) {
                // Any NamingException from the lookup, not only a missing name, leads to creating
                // and rebinding, which replaces whatever was bound.
                newDest = new GSQueueImpl(destName);
            }
            else {
                newDest = new GSTopicImpl(destName);
            }

            this.rebindToJNDI(bondedDestPrefixName + destName, newDest);
        }
        return newDest;
    }

    /**
     * This method will unbind the destination object from JNDI.
     * @param destName The name of the destination to unbind from JNDI
     * @exception JMSException
     */
    public void destroyAndUnBindDestination(String destName)
                                                                                                   throws JMSException {
        // Remove the destination from JNDI
        try {
            // Naming errors are swallowed, so unbinding a name that is not bound is silent.
            this.unbindFromJNDI(this.bondedDestPrefixName + destName);
        }
        catch (NamingException nex) {
            //ignore
        }
    }

    /**
     * Get the destination from JNDI for the given JMS destination name
     * @param destName    The destination name to get from JNDI
     * @return GSQueueImpl if exists in JNDI, otherwise NameNotFoundException exception is thrown
     * @exception NamingException
     * @exception JMSException
     * @see javax.naming.NameNotFoundException
     */
    public GSQueueImpl getQueue(String destName) throws NamingException, JMSException {
        return (GSQueueImpl) this.jndiLookup(bondedDestPrefixName + destName);
    }

    /**
     * Get the destination from JNDI for the given JMS destination name
     * @param destName    The destination name to get from JNDI
     * @return GSTopicImpl if exists in JNDI
     * @exception NamingException
     * @exception JMSException
     * @see javax.naming.NameNotFoundException
     */
    public GSTopicImpl getTopic(String destName) throws NamingException, JMSException {
        return (GSTopicImpl) this.jndiLookup(bondedDestPrefixName + destName);
    }

    /**
     * Get the destination from JNDI for the given JMS destination name
     * @param destName    The destination name to get from JNDI
     * @return Destination if exists in JNDI, otherwise NameNotFoundException exception is thrown
     * @exception NamingException
     * @exception JMSException
     * @see javax.naming.NameNotFoundException
     */
    public Destination getDestination(String destName) throws NamingException, JMSException {
        return (Destination) this.jndiLookup(bondedDestPrefixName + destName);
    }

    public Object jndiLookup(String name) throws NamingException, JMSException {
        return this.getInitialContext().lookup(name);
    }

    private InitialContext getInitialContext() throws NamingException, JMSException {
        // Created lazily and without locking. The field is transient, so a deserialized instance
        // builds a new context on first use.
        if (jndiContext == null) {
            try {
                jndiContext = new InitialContext();
                // new InitialContext() defers finding the provider. Asking for the environment
                // forces it, so a missing JNDI configuration surfaces here as
                // NoInitialContextException.
                jndiContext.getEnvironment();
            }
            catch (NoInitialContextException ne) {
                // Environment could not be found, build and use a new InitialContect based on rmiregistry environment
                Properties p = new Properties();
                // Fallback: an RMI registry on localhost, port 10098.
                p.setProperty(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.rmi.registry.RegistryContextFactory");
                p.setProperty(Context.PROVIDER_URL, "rmi://localhost:10098");
                jndiContext = new InitialContext(p);
              if(_logger.isLoggable(Level.FINE)) {
                  _logger.fine("GSJMSAdmin.getInitialContext()" + " Using fallback jndiContext environment: " + jndiContext.getEnvironment());
              }
            } // eof catch
        } // eof if
        return jndiContext;
    } // eof function

    public void rebindToJNDI(String name, Object obj) throws NamingException, JMSException {
        this.getInitialContext().rebind(name, obj);
    }

    public void unbindFromJNDI(String name) throws NamingException, JMSException {
        this.getInitialContext().unbind(name);
    }

    public static void exit(int rc) {
        System.exit(rc);
    }

    // The following getters let other classes (e.g. the connection factory) read the private properties of this class
    public String getBondedQueueFacName() {
        return this.bondedQueueFacName;
    }

    public String getBondedTopicFacName() {
        return this.bondedTopicFacName;
    }

    public String getBondedXAQueueFacName() {
        return this.bondedXAQueueFacName;
    }

    public String getBondedXATopicFacName() {
        return this.bondedXATopicFacName;
    }

    public String getBondedDestPrefixName() {
        return this.bondedDestPrefixName;
    }
    
	public int getCompressionMinSize() {
		return compressionMinSize;
	}

}
