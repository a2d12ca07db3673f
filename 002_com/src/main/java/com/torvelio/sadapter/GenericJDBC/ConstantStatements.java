/*
 * Builds and holds SQL text for a set of bookkeeping tables: space names, entry and
 * notify-template rows, transactions, class types and numbers, field names, sequences, the redo
 * log and its confirmations, and a log position. The constructor fills each statement field once.
 * It splices in database-specific type names from a map keyed by java.sql.Types codes and from the
 * three type names passed in, so an instance must be built for the target database before any
 * statement is read. Most strings lack the leading SQL verb, and some also lack a table name or a
 * closing parenthesis, so they are not runnable as they stand and need text prepended or appended.
 * All fields stay public and mutable.
 */
package com.torvelio.sadapter.GenericJDBC;

import java.util.HashMap;

public class ConstantStatements {

	// The size of max supported strings by JDBC type VARCHAR
	public int STRING_LENGTH = 500;
	
	// Number of arguments to pass into PreparedStatement
	public int getEntryArgumentsNum = 7;
	/**
	 * getEntryArgumentsNum above equals the seven fixed columns listed in insertToEntryTable, and
	 * this value equals the two placeholders in updateEntryTable, EXPIRATION_TIME then VERSION_ID.
	 */
	public int updateEntryArgumentsNum = 2;
	/**
	 * Equals the eight fixed columns listed in insertToNotifyTemplateTable, from UID_STR through
	 * NOTIFY_TYPE.
	 */
	public int getNotifyTemplateArgumentsNum = 8;
	/**
	 * Equals the eight placeholders in insertNotifyNullTemplate, which has the same fixed columns
	 * as the notify-template insert.
	 */
	public int getNotifyNullTemplateArgumentsNum = 8;
	
	// Null templates calss numbers
	public int classNumberOfNullTemplates = -1;
	public int classNumberOfNotifyNullTemplates = -2;
	/**
	 * Same text as the table name that starts createNotifyNullTemplatesTable and
	 * insertNotifyNullTemplate, so renaming that table means changing all three strings.
	 */
	public String classNameOfNotifyNullTemplates = "N_NULL_TEMPLATES";
	
	// Generic DataBase error codes
	public int TABLE_ALREADY_EXISTS = 955;
	public int TABLE_DOES_NOT_EXIST = 942;
	
	public String HASHCODEPREFIX = "HASHCODE";
	
	/**
	 * The constructor never assigns these three limits, so the getters at the end return 0 unless
	 * another class writes these public fields.
	 */
	public int COLUMN_MAX_LENGTH =0;
	public int INDEX_MAX_LENGTH = 0;
	public int TABLE_MAX_LENGTH =0;
	
	/**
	 * Keyed by java.sql.Types constants. A key missing from the map makes get return null, and
	 * string concatenation then puts the literal text null into the DDL.
	 */
	public HashMap<Integer, String> m_JDBCToDB;
	
	/**
	 * Caller-supplied type names: BINARYTYPE goes to the listener and hand-back columns,
	 * LONGBINARY to the serialized transaction, type-table and redo packet columns, and
	 * INDEXEDSTRING to the string primary keys UID_STR, CLASS_NAME of the type table and NODE_ID.
	 */
	public  String BINARYTYPE	;
	public  String LONGBINARY ;
	public  String INDEXEDSTRING ;
	
    // ============== Starts -  JSPACES_1_0_NAMES Table statements  =============================
    
	public String createJspaceNamesTable;
    
	public String insertJspaceNamesTable;
    
	public String deleteJspaceNamesTable;

	public String updateJspaceNamesTableSerMode;
	
	public String selectJspaceNamesTableSerMode; 
	
	//  ============== Ends - JSPACES_1_0_NAMES Table statements  =============================
	
		
    // ============== Starts - Entry Table for entry classes statements  =============================
    
	public  String createEntryTable;
	
	public  String createEntryWithNoFields;
	
	public  String insertToEntryTable;
	
	public  String updateEntryTable;
	
	public  String updateEntryCondition;
	
	public  String orderByFifoString;
	
	// ============== Ends - Entry Table for entry classes statements  =============================
	
	
	// ============== Starts - Entry Table for notify template statements  =============================
	
	public  String createNotifyTemplateTable;
	
	public  String NotifyTemplateWithNoFields;
	
	public  String insertToNotifyTemplateTable;
	
	// ============== Ends - Entry Table for notify template statements  =============================
	
	
	// ============== Starts - Entry Table for notify null templates statements  =============================
	
	public  String createNotifyNullTemplatesTable;
	
	public  String insertNotifyNullTemplate;
	
	// ============== Ends - Entry Table for notify null templates statements  =============================
	
	
	// ============== Starts - Transaction Information Table statements  =============================
	
	public  String createTransactionTable;
	
	public  String insertToTransactionTable;
	
	public  String updateTransactionTable;
	
	// ============== Ends - Transaction Information Table statements  =============================
	
	
	// ============== Starts - Classes Type Table statements  =============================
	
	public  String createclassTypeTable;
	
	public  String insertToTypeTable;
	
	public  String updateTypeTable;
	
	// ============== Stops - Classes Type Table statements  ===============================
	
	// ============== Starts - Classes under transaction Table statements  =============================
	
	public  String createClassesUnderXtn;
	
	public  String insertIntoClassesUnderXtn;
	
	public String deleteFromClassesUnderXtnByClass;
	
	//==============  Ends - Classes under transaction Table statements ===============================
	
	// ============== Starts - SA Directrory  statements  ============================================
	
	public  String createSADirectory;
	
	public  String insertToSADirectory;
	
	public  String deleteFromSADirectory;
	
	// ============== Ends - SA Directrory  statements  =============================================
	
	
	// ============== Starts - FIELDS_NAMES table statements  ===================================
	
	public  String createFieldsNamesTable;
	
	public  String insertToFieldsNamesTable;
	
	public  String deleteFromFieldsNamesTable;
	
	// ============== Stops - FIELDS_NAMES table statements  =====================================

	// ============== Starts - CLASS_NUMBER table statements  ===================================
	
	public  String createClassNumberTable;
	
	public  String insertToClassNumberTable;
	
	public  String deleteFromClassNumberTable;
	
	// ============== Stops - CLASS_NUMBER table statements  =====================================
	
	// ============== Starts - Sequence table statements  =======================================
	
	public  String createSpaceSequencesTable;
	
	public  String insertToSpaceSequencesTable;
	
	// ============== Ends - Sequense table statements  =========================================
	
	// ============== Starts - Redo logging statements  =========================================
	
	public  String createRedoLogTable;
	
	public  String insertToRedoLogTable;
	
	public  String selectFromRedoLogTable;
	
	public  String updateLastKeyProcessed;
	
	public  String updateLastKeyConfirmed;
	
	public  String deleteSentRedoRecords;
	
	// =========== Ends - Redo logging statements =========================================
	
	// =========== Starts - REDO LOG CONFIRM Section statements ===========================
	
	public  String createRedoConfirmTable;
	
	public  String insertToConfirmTable;
	
	public  String deleteFromConfirmTable;
	
	// =============== Ends - REDO LOG CONFIRM Section statements ===========================
	
	// =============== Starts - Replication position table statements ===========================
	
	public  String createLogPositionTable;
	
	public  String updateLogPosition;

	public  String insertToLogPositionTable;
	
	// ============= Ends - Replication position table statements ================================
	
	public ConstantStatements(HashMap<Integer, String> JDBCToDB, String binaryType, String longBinary, String IndexedString)
	{
		// The map reference is stored as given and read immediately, so a null map throws
		// NullPointerException at the first get below, before any statement string is built.
		m_JDBCToDB = JDBCToDB;
		
		BINARYTYPE	= binaryType;
		
		LONGBINARY  = longBinary;
		
		INDEXEDSTRING = IndexedString;
		
		// -------- Starts - JSPACES_1_0_NAMES Table statements ---------------------------------
		
	 createJspaceNamesTable = "CREATE TABLE JSPACES_1_0_NAMES "
    	+ " (CONTAINER_ID " + m_JDBCToDB.get (java.sql.Types.VARCHAR) + ","
    	+ " SPACE_NAME    " + m_JDBCToDB.get (java.sql.Types.VARCHAR) + ","
    	+ " SPACE_NUMBER  " + m_JDBCToDB.get (java.sql.Types.INTEGER) + " NOT NULL PRIMARY KEY , "
    	+ " SER_MODE  " + m_JDBCToDB.get (java.sql.Types.INTEGER) + " )";
    
	 // Four placeholders in column order. SPACE_NUMBER is the primary key, so inserting a number
	 // that already exists fails.
	 insertJspaceNamesTable =
    		" INSERT INTO JSPACES_1_0_NAMES ( CONTAINER_ID, SPACE_NAME, SPACE_NUMBER, SER_MODE ) VALUES (?,?,?,?)";
    
	// Matches on the CONTAINER_ID and SPACE_NAME pair, which is not a key of this table, so it
	// removes every row carrying that pair.
	deleteJspaceNamesTable =
    		" DELETE FROM JSPACES_1_0_NAMES WHERE CONTAINER_ID = ? AND SPACE_NAME = ? ";

	// Placeholders in order: new SER_MODE, then container id, then space name. It can change
	// several rows when the pair repeats.
	updateJspaceNamesTableSerMode =
		" UPDATE JSPACES_1_0_NAMES SET SER_MODE = ? WHERE CONTAINER_ID = ? AND SPACE_NAME = ? ";
	
	// Returns one row per stored match of the pair, which may be several rows or none.
	selectJspaceNamesTableSerMode = 
		" SELECT SER_MODE FROM JSPACES_1_0_NAMES WHERE CONTAINER_ID = ? AND SPACE_NAME = ? ";
	
	// ------------------- Ends - JSPACES_1_0_NAMES Table statements  ----------------------------
	
	
	// ------------------- Starts - Entry Table for entry classes statements ---------------------
	
	createEntryTable =
    	" (UID_STR " + INDEXEDSTRING + " NOT NULL PRIMARY KEY, "
	   +"WRITE_XTN_ID " + m_JDBCToDB.get (java.sql.Types.VARCHAR)
       + ", "+"TYPE_OF_WRITE_LOCK " + m_JDBCToDB.get (java.sql.Types.INTEGER)
       + "," +"EXPIRATION_TIME " + m_JDBCToDB.get (java.sql.Types.BIGINT)+ " NOT NULL , "
       + "SCN " + m_JDBCToDB.get (java.sql.Types.BIGINT)+ " NOT NULL, "
       + "VERSION_ID " + m_JDBCToDB.get (java.sql.Types.INTEGER)+ " NOT NULL, "
       + "ENT_ORDER " + m_JDBCToDB.get (java.sql.Types.INTEGER)+ " NOT NULL, ";
    
	// Has the same fixed columns as createEntryTable but is closed with a parenthesis.
	// createEntryTable instead ends in a trailing comma so that field columns can follow. Neither
	// holds CREATE TABLE or a table name.
	createEntryWithNoFields =
       " (UID_STR " + INDEXEDSTRING + " NOT NULL PRIMARY KEY, "
       +"WRITE_XTN_ID " + m_JDBCToDB.get (java.sql.Types.VARCHAR)
       + ", "+"TYPE_OF_WRITE_LOCK " + m_JDBCToDB.get (java.sql.Types.INTEGER) 
       + "," +"EXPIRATION_TIME " + m_JDBCToDB.get (java.sql.Types.BIGINT)+ " NOT NULL , "
       + "SCN " + m_JDBCToDB.get (java.sql.Types.BIGINT)+ " NOT NULL ,"
       + "VERSION_ID " + m_JDBCToDB.get (java.sql.Types.INTEGER) + " NOT NULL ,"
       + "ENT_ORDER " + m_JDBCToDB.get (java.sql.Types.INTEGER) + " NOT NULL ) ";
    
	// Lists the seven fixed columns and leaves the parenthesis open with no VALUES clause, so
	// field column names and the placeholders must still be appended.
	insertToEntryTable =
       " (UID_STR, WRITE_XTN_ID, TYPE_OF_WRITE_LOCK, EXPIRATION_TIME, SCN, VERSION_ID, ENT_ORDER ";
    
	// Holds neither UPDATE nor the table name, and its two placeholders come before the one in
	// updateEntryCondition.
	updateEntryTable = " SET EXPIRATION_TIME = ? , VERSION_ID = ? ";
    
	// Appended after updateEntryTable. UID_STR is the primary key, so this condition selects at
	// most one row, and its placeholder is the third to bind.
	updateEntryCondition = " WHERE UID_STR = ?  " ;
	
	// Sorts by SCN and breaks ties with ENT_ORDER. Both are NOT NULL in the entry table, so every
	// row has a defined position.
	orderByFifoString = " ORDER BY SCN , ENT_ORDER ";
	
	// ------------------------ Ends - Entry Table for entry classes statements ---------------------------------------
	
	// ------------------------ Starts - Entry Table for notify template statements ------------------------------------
	
	createNotifyTemplateTable =
		  " (UID_STR " + INDEXEDSTRING  + " NOT NULL PRIMARY KEY , "
	   + "EXPIRATION_TIME " + m_JDBCToDB.get (java.sql.Types.BIGINT) + " NOT NULL,"
	   + "SCN " + m_JDBCToDB.get (java.sql.Types.BIGINT) + " NOT NULL,"
	   + "EVENT_ID " + m_JDBCToDB.get (java.sql.Types.INTEGER) + " NOT NULL, "
	   + "SEQUENCE_NUMBER " + m_JDBCToDB.get (java.sql.Types.INTEGER) + " NOT NULL , "
	   + "REMOTE_EVENT_LISTENER " + BINARYTYPE + " NOT NULL , "
	   + "HAND_BACK " + BINARYTYPE + " , "
	   + "NOTIFY_TYPE "  + m_JDBCToDB.get (java.sql.Types.INTEGER) + " NOT NULL , " ;

	 // The no-fields counterpart of createNotifyTemplateTable, which ends with a comma so template
	 // field columns can follow. HAND_BACK is the only nullable fixed column in both.
	 NotifyTemplateWithNoFields =
		  " (UID_STR " + INDEXEDSTRING + " NOT NULL PRIMARY KEY , "
	   + "EXPIRATION_TIME " + m_JDBCToDB.get (java.sql.Types.BIGINT) + " NOT NULL,"
	   + "SCN " + m_JDBCToDB.get (java.sql.Types.BIGINT) + " NOT NULL,"
	   + "EVENT_ID " + m_JDBCToDB.get (java.sql.Types.INTEGER) + " NOT NULL, "
	   + "SEQUENCE_NUMBER " + m_JDBCToDB.get (java.sql.Types.INTEGER) + " NOT NULL , "
	   + "REMOTE_EVENT_LISTENER " + BINARYTYPE + " NOT NULL , "
	   + "HAND_BACK " + BINARYTYPE + " , "
	   + "NOTIFY_TYPE "  + m_JDBCToDB.get (java.sql.Types.INTEGER) + " NOT NULL ) ";
	   
	 // Eight fixed columns left open, like insertToEntryTable, so field columns and the VALUES
	 // clause follow.
	 insertToNotifyTemplateTable =
		  " (UID_STR, "
	   + " EXPIRATION_TIME, SCN, "
	   + " EVENT_ID,  SEQUENCE_NUMBER, REMOTE_EVENT_LISTENER ,HAND_BACK, NOTIFY_TYPE ";
	   
	 // -----------------------------------------------------------------------------------------------------
	   	
	 // ----------------------------- Starts -Entry Table for notify null templates statements  -------------
	 
	 createNotifyNullTemplatesTable =
				"N_NULL_TEMPLATES "
		   	+ " (UID_STR " + INDEXEDSTRING + " NOT NULL PRIMARY KEY, "
		   	+ "EXPIRATION_TIME " + m_JDBCToDB.get (java.sql.Types.BIGINT) + " NOT NULL , "
		   	+ "SCN " + m_JDBCToDB.get (java.sql.Types.BIGINT) + " NOT NULL , "
		   	+ "EVENT_ID " + m_JDBCToDB.get (java.sql.Types.INTEGER) + " NOT NULL , "
		   	+ "SEQUENCE_NUMBER " + m_JDBCToDB.get (java.sql.Types.INTEGER) + " NOT NULL, "
		   	+ "REMOTE_EVENT_LISTENER " + BINARYTYPE + " NOT NULL,"
		   	+ "HAND_BACK " + BINARYTYPE + " , "
		   	+ "NOTIFY_TYPE " + m_JDBCToDB.get (java.sql.Types.INTEGER) + " NOT NULL ) ";
	
     // Unlike the notify-template insert, this one is complete apart from the INSERT INTO verb.
     // Its table has no extra field columns, so the eight placeholders cover every column.
     insertNotifyNullTemplate =
    	  "N_NULL_TEMPLATES "
    	+ "(UID_STR, "
    	+ " EXPIRATION_TIME, SCN, "
    	+ "EVENT_ID,  SEQUENCE_NUMBER,  REMOTE_EVENT_LISTENER, HAND_BACK, NOTIFY_TYPE ) "
    	+ " VALUES ( ?,?,?,?,?,?,?,? )";
    
     // ----------------------------- Ends - Entry Table for notify null templates statements  -------------
     
     // ----------------------------  Starts - Transaction Information Table statements  ---------------
     
     createTransactionTable =
    	  "XTN_TABLE (STR_XTN " + m_JDBCToDB.get (java.sql.Types.VARCHAR) + " NOT NULL ,"
    	+ "XTN_OBJECT " + LONGBINARY + " NOT NULL ) ";
    
     // STR_XTN has no key or uniqueness constraint in XTN_TABLE, so repeated inserts for one
     // transaction string store duplicate rows.
     insertToTransactionTable =
    	  "XTN_TABLE (STR_XTN, XTN_OBJECT ) "
    	+ " values (?,?) ";
    
     // The new XTN_OBJECT is bound first, then STR_XTN. Every row carrying that string is updated.
     updateTransactionTable =
    	"XTN_TABLE SET XTN_OBJECT = ? WHERE STR_XTN = ? ";

     // -------------------------- Ends - Transaction Information Table statements  ---------------
     
     // ---------------------------- Starts - Classes Type Table statements  -----------------------
     
     createclassTypeTable =
    		"CLASS_TYPE_TABLE (CLASS_NAME " + INDEXEDSTRING + " NOT NULL PRIMARY KEY, "
    	  + "TYPE_TABLE_OBJECT " + LONGBINARY + " NOT NULL )";
    
     // CLASS_NAME is the primary key of CLASS_TYPE_TABLE, so a second insert for the same class
     // fails. Replacing a stored object goes through updateTypeTable.
     insertToTypeTable =
    		"CLASS_TYPE_TABLE ( CLASS_NAME, TYPE_TABLE_OBJECT ) VALUES (?,?) ";
     
     // The object placeholder comes first and the class name second, the reverse of the insert
     // order.
     updateTypeTable =
    		"CLASS_TYPE_TABLE SET TYPE_TABLE_OBJECT = ? WHERE CLASS_NAME = ? ";
    
     // ----------------------------  Stops - Classes Type Table statements  ----------------------
     
     // ----------------------------  Starts - Classes under transaction Table statements  --------
     
     createClassesUnderXtn =
    	  "CLASSES_UNDER_XTN ( XTN_STR " + m_JDBCToDB.get (java.sql.Types.VARCHAR) + " NOT NULL, "
    	+ "  OBJECT_TYPE " + m_JDBCToDB.get (java.sql.Types.INTEGER) + " NOT NULL, "
    	+ "  CLASS_NAME  " + m_JDBCToDB.get (java.sql.Types.VARCHAR) + " NOT NULL ) ";
    
     // Three placeholders: transaction string, object type, class name. The table has no key, so
     // the same triple can be stored more than once.
     insertIntoClassesUnderXtn =
    	  "CLASSES_UNDER_XTN ( XTN_STR , OBJECT_TYPE, CLASS_NAME ) "
    	+ " VALUES (?,?,? )";
     
    // Removes every row for a class regardless of its transaction string.
    deleteFromClassesUnderXtnByClass = 
    	"CLASSES_UNDER_XTN WHERE CLASS_NAME = ? ";
        
    // ---------------------------- Stops - Classes under transaction Table statements  -------------

    // ---------------------------- Starts - SA Directrory  statements  -----------------------------
    
    createSADirectory =
    	"SA_DIRECTORY (CLASS_NAME " + m_JDBCToDB.get (java.sql.Types.VARCHAR) + " NOT NULL," 
       +"OBJECT_TYPE " + m_JDBCToDB.get (java.sql.Types.INTEGER) + " NOT NULL," 
       +"TABLE_NAME " + m_JDBCToDB.get (java.sql.Types.VARCHAR) + " NOT NULL,  " 
       +"CLASS_NUMBER " + m_JDBCToDB.get (java.sql.Types.INTEGER) + " NOT NULL, " 
       +"SUPPORT_FIFO " + m_JDBCToDB.get (java.sql.Types.INTEGER) + " NOT NULL) ";
    
    // Five placeholders in the column order of createSADirectory. CLASS_NAME is not a key there,
    // so one class can have several rows.
    insertToSADirectory =
    	"SA_DIRECTORY " 
    	+ "(CLASS_NAME, OBJECT_TYPE, TABLE_NAME, CLASS_NUMBER, SUPPORT_FIFO ) "
    	+ "VALUES (?,?,?,?,?) ";
    
    // Deletes every SA_DIRECTORY row of the class, across all OBJECT_TYPE and CLASS_NUMBER values.
    deleteFromSADirectory = 
    	"SA_DIRECTORY WHERE CLASS_NAME = ? ";
    
    //-----------------------------  Ends - SA Directrory  statements  ------------------------------
    
    // ---------------------------- Starts - FIELDS_NAMES table statements  ------------------------
   
    
    createFieldsNamesTable =
    	  "FIELDS_NAMES ( CLASS_NUMBER " + m_JDBCToDB.get (java.sql.Types.INTEGER) + " NOT NULL,"
    	+ " OBJECT_TYPE " + m_JDBCToDB.get (java.sql.Types.INTEGER) + " NOT NULL," 
    	+ " FIELD_POS " + m_JDBCToDB.get (java.sql.Types.INTEGER) + " NOT NULL," 
    	+ " FIELD_NAME "+ m_JDBCToDB.get (java.sql.Types.VARCHAR) + " NOT NULL," 
    	+ " CC_ISCCOL " + m_JDBCToDB.get (java.sql.Types.INTEGER) + " NOT NULL," 
    	+ " CC_COLNAME " + m_JDBCToDB.get (java.sql.Types.VARCHAR) + "," 
    	+ " CC_CHILD " + m_JDBCToDB.get (java.sql.Types.INTEGER) + " NOT NULL," 
    	+ " CC_TYPE_POS " +  m_JDBCToDB.get (java.sql.Types.INTEGER) + " NOT NULL) ";
   
    // Eight placeholders in column order. CC_COLNAME is the only nullable column of FIELDS_NAMES,
    // so it alone may be bound to SQL NULL.
    insertToFieldsNamesTable =
    "FIELDS_NAMES " 
    + "(CLASS_NUMBER, OBJECT_TYPE, FIELD_POS, FIELD_NAME, CC_ISCCOL, CC_COLNAME, CC_CHILD , CC_TYPE_POS) "
    + "VALUES ( ?,?,?,?,?,?,?,? ) ";
    
    // Matches on CLASS_NUMBER only, so it clears the field rows of every OBJECT_TYPE stored for
    // that number.
    deleteFromFieldsNamesTable = 
    "FIELDS_NAMES  WHERE CLASS_NUMBER = ? ";    
    
    // ----------------------------  Stops - FIELDS_NAMES table statements  ------------------------
    
    // ----------------------------  Starts - CLASS_NUMBER table statements  ------------------------
    
    
    createClassNumberTable =
    		"CLASS_NUMBER ( CLASS_NAME " + m_JDBCToDB.get (java.sql.Types.VARCHAR) + ","
    		+ "CLASS_NUMBER " + m_JDBCToDB.get (java.sql.Types.INTEGER) + ")";
    
    // The CLASS_NUMBER table has no constraints, so neither column is forced to be unique or
    // non-null. The table and one of its columns share the name CLASS_NUMBER.
    insertToClassNumberTable =
    		"CLASS_NUMBER ( CLASS_NAME, CLASS_NUMBER ) VALUES (?,? )";
    
    // Matches by name, removing every number stored for that class.
    deleteFromClassNumberTable = 
    		"CLASS_NUMBER WHERE CLASS_NAME = ? ";
    
    // ----------------------------  Stops - CLASS_NUMBER table statements  ------------------------
    
    
    // ----------------------------  Starts - Sequence table statements  ---------------------------
    
    createSpaceSequencesTable = 
    	"CREATE TABLE JSPACES_SEQUENCES "
    	+ "( SPACE_NUMBER " + m_JDBCToDB.get (java.sql.Types.INTEGER) + ")";

    // A complete statement with its own verb and table name, like the JSPACES_1_0_NAMES ones. Its
    // table has a single unconstrained column.
    insertToSpaceSequencesTable =
    	"INSERT INTO JSPACES_SEQUENCES ( SPACE_NUMBER ) VALUES (?) ";
    
    // ----------------------------  Stops - Sequine table statements  ----------------------------
    
    // -----------------------------  Starts - Redo logging  statements  --------------------------
    
    createRedoLogTable= 
    	"REDO_LOG " 
    	+ "( REDO_KEY " + m_JDBCToDB.get (java.sql.Types.BIGINT) + " NOT NULL PRIMARY KEY , "
    	+ "REDO_OPERATION " + m_JDBCToDB.get (java.sql.Types.TINYINT) + " NOT NULL , "
    	+ "REDO_CLASSNUMBER " + m_JDBCToDB.get (java.sql.Types.INTEGER) + " NOT NULL , "
    	+ "REDO_OBJTYPE " + m_JDBCToDB.get (java.sql.Types.INTEGER) + " NOT NULL , "
    	+ "REDO_UID " + m_JDBCToDB.get (java.sql.Types.VARCHAR)  + " , "
    	+ "REDO_NOTIFY_TYPE " +  m_JDBCToDB.get (java.sql.Types.INTEGER) + " NOT NULL , "
    	+ "REDO_EPACKET " + LONGBINARY + " )";

    // Seven placeholders matching createRedoLogTable. REDO_KEY is the primary key, so each key can
    // be logged only once. REDO_UID and REDO_EPACKET may be null.
    insertToRedoLogTable= 
    		"REDO_LOG " 
    		+ "( REDO_KEY, REDO_OPERATION, REDO_CLASSNUMBER, REDO_OBJTYPE, "
    		+ "REDO_UID, REDO_NOTIFY_TYPE, REDO_EPACKET ) "
    		+ "VALUES (?,?,?,?,?,?,?) ";
    
	// Reads a half-open key range in ascending order. For example, binding 10 and 20 returns keys
	// 10 through 19, so passing each upper bound as the next lower bound reads each key once.
	selectFromRedoLogTable =
		"REDO_LOG WHERE REDO_KEY >= ? AND REDO_KEY < ? ORDER BY REDO_KEY ";
	
	// NODE_ID is the primary key of REDO_CONFIRM, so this touches at most one row. With no row for
	// the node, nothing changes.
	updateLastKeyProcessed = 
	"REDO_CONFIRM SET LAST_K_PROCESSED = ? WHERE NODE_ID = ? ";
		
	// Targets rows the same way as updateLastKeyProcessed. The two positions are stored in
	// separate columns and updated independently.
	updateLastKeyConfirmed =
	"REDO_CONFIRM SET LAST_K_CONFIRMED = ? WHERE NODE_ID = ? ";
	
	// The bound is inclusive, unlike the upper end of the select range: binding 19 removes key 19
	// and all lower keys.
	deleteSentRedoRecords =
	 "REDO_LOG WHERE REDO_KEY <= ? ";
	
	// -------------------- Ends - Redo logging statements --------------------------------------------------
	
	// ------------------ Starts - REDO LOG CONFIRM Section statements  -----------------------------------
	
	createRedoConfirmTable =
		"REDO_CONFIRM ( NODE_ID " + INDEXEDSTRING + " NOT NULL PRIMARY KEY , "
		+ "LAST_K_PROCESSED " + m_JDBCToDB.get (java.sql.Types.BIGINT) + " NOT NULL , "
		+ "LAST_K_CONFIRMED " + m_JDBCToDB.get (java.sql.Types.BIGINT) + " NOT NULL )";
    
	// Node id first, then both positions. All three columns are NOT NULL, so a new node needs
	// starting values for both positions.
	insertToConfirmTable =
		"REDO_CONFIRM (NODE_ID, LAST_K_PROCESSED, LAST_K_CONFIRMED) VALUES (?,?,?) ";
	
	// Removes at most one row, since NODE_ID is the primary key.
	deleteFromConfirmTable =
		"REDO_CONFIRM WHERE NODE_ID = ? ";
	
	// ------------------ Ends - REDO LOG CONFIRM Section statements ---------------------------------------
	
	// ----------------- Starts - Replication position table statements ------------------------------------
	
	createLogPositionTable =
			"LOG_POSITION ( LAST_POS " + m_JDBCToDB.get (java.sql.Types.VARCHAR) + " )";
    
	// Has no WHERE clause, so it overwrites LAST_POS in every LOG_POSITION row.
	updateLogPosition =
		"LOG_POSITION SET LAST_POS = ? ";

	// LOG_POSITION has no key, so each execution adds another row, and updateLogPosition then
	// overwrites all of them.
	insertToLogPositionTable =
		"LOG_POSITION ( LAST_POS ) VALUES (?) ";
	
	// ------------------ Ends - Replication position table statements -------------------------------------
	
	}

	/**
	 * Returns the public field unchanged, which stays 0 unless set from outside.
	 */
	public int getCOLUMN_MAX_LENGTH() {
		return COLUMN_MAX_LENGTH;
	}

	public int getINDEX_MAX_LENGTH() {
		return INDEX_MAX_LENGTH;
	}

	public int getTABLE_MAX_LENGTH() {
		return TABLE_MAX_LENGTH;
	}
	
}
