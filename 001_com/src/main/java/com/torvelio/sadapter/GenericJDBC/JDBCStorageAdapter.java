package com.torvelio.sadapter.GenericJDBC;
import com.torvelio.core.sadapter.IStorageAdapter;
import com.torvelio.support.TypeTable;
import com.torvelio.sadapter.GenericJDBC.lob.ILobHandler;
import java.sql.Driver;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * JDBC Storage Adapter.
 */
public class JDBCStorageAdapter implements IStorageAdapter{
    /*
     * Configuration parameters
     */
    private String clusterName;

    private String dbUser;

    private String password;

    private String userName;

    private String databaseUrl;

    private String catalogName;

    //directory hash table
    public Hashtable m_DirectoryHash;

    /*
     * List of classes and their objects that are participating in the xtn
     */
    public Hashtable m_ClassesUnderXtnHash;

    //map of xtns
    public Hashtable m_XtnHashTable;

    //map of xtnId/xtnParticipants.
    public Hashtable m_XtnIdHashTable;

    /**
     * As with every Hashtable field here, putting a null key or null value throws
     * NullPointerException.
     */
    public Hashtable m_serialClassNumber;

    public Hashtable m_serialClassName;

    public String m_spaceName;

    //property set by the Engine for obj Id uniqueness
    public String m_containerId;

    //Engine object reference.
    public TypeTable m_Engine;

    public String m_Prefix;

    public int batchSize;

    private int spaceNumber;

    private Object iterLock = new Object();

    private Object statementLock = new Object();

    /**
     * Unlike the Hashtable fields, a HashMap is not synchronized, so concurrent use needs outside
     * locking.
     */
    public HashMap m_JDBCToDB = new HashMap();

    /*
     * Pre-defined common JDBC statements
     */
    public ConstantStatements m_constantStatements;

    // number of operations since last commit
    private int pendingCount = 0;

    private int columnMaxLength = 0;

    private int indexMaxLength = 0;

    // The name of the database product.
    private String dbProductName;

    // Expected version of the database.
    private String dbVersion;

    // database vendor
    private String dbVendor;

    private String dbDriverVersion;

    private String identifierQuote = "";

    private long lastCleanupTime;

    private Object confirmationLock = new Object();

    private Hashtable redoConfirmations;

    private long lastDeletedRedoKey;

    private Object redoLock = new Object();

    private Hashtable readyLock;

    private boolean hasReplicationTargets;

    private String ownMemberName;

    private Hashtable leftMembers;

    /**
     * Redo starts enabled and stays so unless this is set to false.
     */
    private boolean redoEnabled=true;

    private int iterFlag;

    /**
     * Starts as -2, the value of java.sql.Types.BINARY in the JDBC standard.
     */
    private int byteSqlType = -2;

    private Hashtable classInfoCache = new Hashtable();

    private IComplexColumns complexColumns;

    /*
     * To cache Complex Columns data types
     */
    private HashMap complexColumnTypes;

    private String nativeDataType;

    private String existsCommand;

    private boolean includeEntryPackets;

    private boolean referentialIntegrity;

    private boolean lobSupport;

    private ILobHandler lobHandler;

    private Properties dbProperties;

    /*
     * Logger of persistent info. its name is "com.mileren.persistent"
     */
    private static Logger logger = Logger.getLogger("com.mileren.persistent");

    /**
     * Held per adapter, unlike the logger, which is static and shared by all instances.
     */
    private Driver driver;

}
