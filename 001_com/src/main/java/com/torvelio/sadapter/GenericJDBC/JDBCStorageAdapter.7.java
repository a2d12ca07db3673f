package com.torvelio.sadapter.GenericJDBC;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.sadapter.IStorageAdapter;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.support.ClassStatements;
import com.torvelio.support.ValueHolder;
import com.torvelio.support.ColumnInfo;
import com.torvelio.support.NameIndexKey;
import com.torvelio.support.SpaceEngine;
import com.torvelio.support.DirectoryKey;
import com.torvelio.support.ConnectionHolder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import net.sf.retrotranslator.runtime.java.lang._Integer;

public class JDBCStorageAdapter implements IStorageAdapter {

	private String dbUser;

	private String userName;

	private String password;

	private String databaseUrl;

	private String tableSuffix;

	public Hashtable m_DirectoryHash;

	public Hashtable m_serialClassName;

	public SpaceEngine m_Engine;

	public String m_Prefix;

	public int batchSize;

	private int spaceNumber;

	private Object configLock = new Object();

	public ConstantStatements m_constantStatements;

	private String identifierQuote = "";

	private long lastCleanupTime;

	private int tableNameCounter;

	private IComplexColumns complexColumns;

	private HashMap complexTypes;

	private boolean complexAllColumns;

	private Properties properties;

	// Logger
	private static Logger logger =  Logger.getLogger("com.mileren.persistent");

	private String buildInsertEntrySql(DirectoryKey directoryKey, EntryHolder entryHolder)
	{
		ColumnInfo ci = (ColumnInfo) m_DirectoryHash.get(directoryKey);
		String[] ce = ci.allowedValues;
		int insertPartialLength;

		String columnsAsString = "";
		int entryArgumentsNum = m_constantStatements.getEntryArgumentsNum;
		int embeddedArgumentsNum = 0;
		if (ce.length != 0)
		{
			StringBuffer strBuf = new StringBuffer();
			for (int i = 0; i < ce.length; i++)
			{
				// Each name starts with ",", because it follows the fixed columns in
				// insertToEntryTable.
				strBuf.append(",").append(identifierQuote + ce[i] + identifierQuote);
			}
			// add member column if it's embedded list
			if (ci.primaryKey)
				for (int i=0; i<entryHolder.m_FieldsValues.length; i++)
				{
					if((ci.complexAttributes[i]!=null) && (ci.complexAttributes[i].m_CColsHandlingMethod.m_EmbeddedColumnName != null))
					{
						strBuf.append(",").append(identifierQuote+ ci.complexAttributes[i].m_CColsHandlingMethod.m_EmbeddedColumnName + identifierQuote);
						embeddedArgumentsNum++;
					}
				}

			columnsAsString = strBuf.toString();
			// One placeholder per fixed entry argument, per allowed column and per embedded
			// column. For example, 5 + 3 + 1 gives 9. In the else branch embeddedArgumentsNum is
			// still 0.
			insertPartialLength = entryArgumentsNum + ce.length + embeddedArgumentsNum;
		}
		else
			insertPartialLength = entryArgumentsNum + embeddedArgumentsNum;

		String insertPartial = buildParameterList(insertPartialLength);

		StringBuffer sb = new StringBuffer("INSERT INTO ");
		sb.append(getTableName(directoryKey))
		  .append(m_constantStatements.insertToEntryTable)
		  .append(columnsAsString)
		  .append(" ) VALUES ( ")
		  .append(insertPartial)
		  .append(" ) ");

		return sb.toString();

	}

	private String buildUpdateEntrySql(DirectoryKey directoryKey, EntryHolder entryHolder)
	{
		ColumnInfo ci = (ColumnInfo) m_DirectoryHash.get(directoryKey);
		String[] ce = ci.allowedValues;
		String columnsAsString = "";
		int embeddedArgumentsNum = 0;

		if (ce.length != 0)
		{
			StringBuffer strBuf = new StringBuffer();
			for (int i = 0; i < ce.length; i++)
			{
				// Each column becomes "name = ?". updateEntry binds these in the same order and
				// the UID after them.
				strBuf.append(",").append(identifierQuote + ce[i] + identifierQuote);
				strBuf.append(" = ?");
			}

			// add member column if it's embedded list
			if (ci.primaryKey)
				for (int i=0; i<entryHolder.m_FieldsValues.length; i++)
				{
					if((ci.complexAttributes[i]!=null) && (ci.complexAttributes[i].m_CColsHandlingMethod.m_EmbeddedColumnName != null))
					{
						strBuf.append(",").append(identifierQuote+ ci.complexAttributes[i].m_CColsHandlingMethod.m_EmbeddedColumnName + identifierQuote);
						strBuf.append(" = ?");
						embeddedArgumentsNum++;
					}
				}

			columnsAsString = strBuf.toString();
		}

		StringBuffer sb = new StringBuffer("UPDATE ");
		sb.append(getTableName(directoryKey))
			.append(m_constantStatements.updateEntryTable)
			.append(columnsAsString)
			.append(m_constantStatements.updateEntryCondition);

		return sb.toString();
	}

	/**
	 * Builds the comma-separated placeholders. A length of 3 gives "? , ? ,  ? ", and 0 gives an
	 * empty string.
	 */
	private String buildParameterList(int length)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++)
		{
			// don't add ', ' to the last parameter
			if (i == length - 1)
			{
				sb.append(" ? ");
			}
			else
			{
				sb.append("? , ");
			}
		}

		return sb.toString();

	}

	private String getTableName(DirectoryKey directoryKey)
	{
		ColumnInfo columnInfo = (ColumnInfo) m_DirectoryHash.get(directoryKey);

		return columnInfo.typeName;
	}

	private void updateClassesUnderXtn(ValueHolder valueHolder, String xtnStr,
			DirectoryKey directoryKey, int action) throws SQLException
	{
		PreparedStatement preparedStatement = null;
		ConnectionHolder connectionHolder = (ConnectionHolder) valueHolder.extra;

		// Action 1 inserts and action 3 deletes the (transaction, object type, class name) row.
		// Each statement is prepared once per connection holder and reused.
		if (action == 1)
		{
			if (connectionHolder.insertClassesUnderXtnStatement != null)
			{
				preparedStatement = connectionHolder.insertClassesUnderXtnStatement;
			}
			else
			{
				String strInsert = "INSERT INTO " + m_Prefix
						+ m_constantStatements.insertIntoClassesUndexXtn;

				preparedStatement = ((ConnectionHolder) valueHolder.extra).connection
						.prepareStatement(strInsert);
				connectionHolder.insertClassesUnderXtnStatement = preparedStatement;
			}

			preparedStatement.setString(1, xtnStr);
			preparedStatement.setInt(2, directoryKey.index);
			preparedStatement.setString(3, directoryKey.name);
		}
		else if (action == 3)
		{
			if (connectionHolder.deleteClassesUnderXtnStatement != null)
			{
				preparedStatement = connectionHolder.deleteClassesUnderXtnStatement;
			}
			else
			{
				String strDelete = "DELETE FROM " + m_Prefix + "CLASSES_UNDER_XTN WHERE "
						+ "XTN_STR = ? AND OBJECT_TYPE = ? AND CLASS_NAME = ? ";

				preparedStatement = ((ConnectionHolder) valueHolder.extra).connection
						.prepareStatement(strDelete);
				connectionHolder.deleteClassesUnderXtnStatement = preparedStatement;
			}

			preparedStatement.setString(1, xtnStr);
			preparedStatement.setInt(2, directoryKey.index);
			preparedStatement.setString(3, directoryKey.name);
		}

		preparedStatement.executeUpdate();
	}

	private void updateSaDirectory(ValueHolder valueHolder, ColumnInfo columnInfo, int action)
			throws SQLException
	{
		Connection conn = ((ConnectionHolder) valueHolder.extra).connection;
		String queryString = "";

		PreparedStatement saDirectoryPst = null;

		try
		{
			// Action 1 writes the class's directory row and then its field names. Action 3 removes
			// both. nullable is stored as 1 or 0.
			if (action == 1)
			{
				String insertString = "INSERT INTO " + m_Prefix + m_constantStatements.insertToSADirectory;

				saDirectoryPst = conn.prepareStatement(insertString);
				saDirectoryPst.setString(1, columnInfo.name);
				saDirectoryPst.setInt(2, columnInfo.sqlType);
				saDirectoryPst.setString(3, columnInfo.typeName);
				saDirectoryPst.setInt(4, columnInfo.length);
				saDirectoryPst.setInt(5, columnInfo.nullable == true ? 1 : 0);

				saDirectoryPst.executeUpdate();

				insertFieldsNames(valueHolder, columnInfo);
			}

			else if (action == 3)
			{
				queryString = "DELETE FROM " + m_Prefix + "SA_DIRECTORY WHERE CLASS_NAME = ? "
						+ " AND OBJECT_TYPE = ? ";

				saDirectoryPst = conn.prepareStatement(queryString);
				saDirectoryPst.setString(1, columnInfo.name);
				saDirectoryPst.setInt(2, columnInfo.sqlType);
				saDirectoryPst.executeUpdate();

				deleteFieldsNames(valueHolder, columnInfo);
			}

		}
		finally
		{
			saDirectoryPst.close();
		}

	}

	private void deleteFieldsNames(ValueHolder valueHolder, ColumnInfo columnInfo)
			throws SQLException
	{
		PreparedStatement st = null;
		try
		{
			String query = "DELETE FROM " + m_Prefix
					+ "FIELDS_NAMES WHERE CLASS_NUMBER = ? AND OBJECT_TYPE = ? ";
			st = ((ConnectionHolder) valueHolder.extra).connection.prepareStatement(query);
			// CLASS_NUMBER is matched against columnInfo.length, which holds the class number.
			st.setInt(1, columnInfo.length);
			st.setInt(2, columnInfo.sqlType);
			st.executeUpdate();

		}
		finally
		{
			if (st != null)
				st.close();
		}
	}

	private void insertEntry(ValueHolder valueHolder, EntryHolder entryHolder, DirectoryKey ek)
			throws SAException
	{
		// Transient entries are never written to the database.
		if (entryHolder.m_Transient)
		{
			return;
		}
		String query = "";

		Object[] objArr = entryHolder.m_FieldsValues;
		String[] typesArr = m_Engine.getTypeEntry(entryHolder.m_ClassName).m_FieldsTypes;
		PreparedStatement insertPst = null;

		try
		{
			ColumnInfo columnInfo = (ColumnInfo) m_DirectoryHash.get(ek);

			NameIndexKey nik = new NameIndexKey(ek.name, ek.index);
			ensureStatementCache(valueHolder, nik);
			ClassStatements classStatements = (ClassStatements) (((ConnectionHolder) valueHolder.extra).statementCache
					.get(nik));

			// The prepared INSERT is cached per connection and class, so its SQL is built only on
			// first use.
			if (classStatements.insertStatement != null)
			{
				insertPst = classStatements.insertStatement;
			}
			else
			{
				String insertString = buildInsertEntrySql(ek, entryHolder);
				insertPst = ((ConnectionHolder) valueHolder.extra).connection
						.prepareStatement(insertString);
				classStatements.insertStatement = insertPst;
			}

			setEntryParameters(valueHolder, insertPst, entryHolder);

			int countLength =0;
			if (entryHolder.m_FieldsValues != null)
			{
				// offset of the current field's parameters past the fixed entry arguments
				int indexInTable =0;
				// [countLength]-number of parameters set for the previous field
				countLength = 0;

				for (int i = 0; i < objArr.length; i++)
				{
					indexInTable += countLength;

					// setTypedParameter returns how many parameters it bound for one field, and
					// the next field starts right after them. With getEntryArgumentsNum = 4, field
					// 0 binding 1 and field 1 binding 2, they start at 5 and 6, and the next free
					// index is 8.
					countLength = setTypedParameter(insertPst, objArr[i], indexInTable
							+ m_constantStatements.getEntryArgumentsNum + 1, typesArr[i]);
				}

				indexInTable += countLength;

				// add member column if it's embedded list
				if((complexColumns!=null) && (columnInfo.primaryKey))
				{
					for (int i=0; i<objArr.length; i++)
					{
						if((columnInfo.complexAttributes[i]!=null) && (columnInfo.complexAttributes[i].m_CColsHandlingMethod.m_EmbeddedColumnName != null))
						{
							String key = null;
							if(objArr[i]!=null) // put in column only if value!=null
							{
								// Pass 0 returns the value for the embedded column. A null field
								// skips the handler and stores SQL NULL.
								key=complexColumns.newColumnValue(((ConnectionHolder) valueHolder.extra).connection, columnInfo.complexAttributes[i],
																				entryHolder.m_UID, objArr[i], 0, false);
							}
							int index =  indexInTable+m_constantStatements.getEntryArgumentsNum+1;
							if(key==null)
								insertPst.setNull(index, Types.VARCHAR);
							else
								insertPst.setString(index, key);

							indexInTable++;
						}
					}
				}


			}

			insertPst.executeUpdate();
			// child-table columns are passed to the complex columns handler after the row is written
			if((complexColumns!=null) && (columnInfo.primaryKey))
			{
				if(columnInfo.keys != null)
				{
					int size = columnInfo.keys.size();
					for(int i=0; i<size; i++)
					{
						int index = ((Integer)columnInfo.keys.get(i)).intValue();
						complexColumns.newColumnValue(((ConnectionHolder) valueHolder.extra).connection, columnInfo.complexAttributes[index], entryHolder.m_UID, objArr[index],
																				1, false);
					}
				}
			}

		    if (logger.isLoggable(Level.FINE))
		    	logger.fine("E N T R Y   I N S E R T E D   S U C C E S S F U L L Y ! ");
		}
		catch (SQLException e)
		{

			try
			{
				// Rollback only applies when auto-commit is off. If the rollback itself fails, the
				// original insert error is thrown and the rollback error is dropped.
				if (!((ConnectionHolder) valueHolder.extra).connection.getAutoCommit())
					rollback2(valueHolder);
			}
			catch (SQLException se)
			{
				throw new SAException(e);
			}

			throw new SAException("Failed inserting entry " + entryHolder.m_UID, e);
		}
	}

	private void updateEntry(ValueHolder valueHolder, EntryHolder entryHolder, DirectoryKey ek)
			throws SAException
	{
		if (entryHolder.m_Transient)
		{
			return;
		}
		String query = "";

		Object[] objArr = entryHolder.m_FieldsValues;
		String[] typesArr = m_Engine.getTypeEntry(entryHolder.m_ClassName).m_FieldsTypes;
		PreparedStatement updatePst = null;

		try
		{
			ColumnInfo columnInfo = (ColumnInfo) m_DirectoryHash.get(ek);

			NameIndexKey nik = new NameIndexKey(ek.name, ek.index);
			ensureStatementCache(valueHolder, nik);
			ClassStatements classStatements = (ClassStatements) (((ConnectionHolder) valueHolder.extra).statementCache
					.get(nik));

			if (classStatements.updateStatement != null)
			{
				updatePst = classStatements.updateStatement;
			}
			else
			{
				String updateString = buildUpdateEntrySql(ek, entryHolder);
				updatePst = ((ConnectionHolder) valueHolder.extra).connection
						.prepareStatement(updateString);
				classStatements.updateStatement = updatePst;
			}

			// Parameters 1 and 2 are the expiration time and the version. Field parameters start
			// at updateEntryArgumentsNum + 1.
			updatePst.setLong(1, entryHolder.m_ExpirationTime);
			updatePst.setInt(2, entryHolder.m_VersionID);

			int indexInTable = 0;
			int countLength = 0;
			if (entryHolder.m_FieldsValues != null)
			{
				int countl = 0;
				for (int i = 0; i < objArr.length; i++)
				{
					indexInTable += countl;
					countl = setTypedParameter(updatePst, objArr[i], indexInTable
							+ m_constantStatements.updateEntryArgumentsNum + 1, typesArr[i]);
				}
				indexInTable += countl;

				// add member column if it's embedded list
				if((complexColumns!=null) && (columnInfo.primaryKey))
				{
					for (int i=0; i<objArr.length; i++)
					{
						if((columnInfo.complexAttributes[i]!=null) && (columnInfo.complexAttributes[i].m_CColsHandlingMethod.m_EmbeddedColumnName != null))
						{
							String key = null;
							if(objArr[i]!=null) // put in column only if value!=null
							{
								key=complexColumns.newColumnValue(((ConnectionHolder) valueHolder.extra).connection, columnInfo.complexAttributes[i],
																				entryHolder.m_UID, objArr[i], 0, true);
							}
							int index =  indexInTable+m_constantStatements.updateEntryArgumentsNum+1;
							if(key==null)
								updatePst.setNull(index, Types.VARCHAR);
							else
								updatePst.setString(index, key);

							indexInTable++;
						}
					}
				}

			}

			countLength = indexInTable;
			// The UID is always bound last, after the fixed arguments, every field parameter and
			// every embedded column.
			updatePst.setString(countLength + m_constantStatements.updateEntryArgumentsNum + 1,
					entryHolder.m_UID);

			// Child tables are touched only when the UPDATE matched at least one row.
			if (updatePst.executeUpdate() > 0) {
				if ((complexColumns!= null) && (columnInfo.primaryKey)) {
					if (columnInfo.keys != null) {
						int size = columnInfo.keys.size();
						for (int i = 0; i < size; i++) {
							int index = ((Integer) columnInfo.keys.get(i))
									.intValue();
							complexColumns
									.newColumnValue(
											((ConnectionHolder) valueHolder.extra).connection,
											columnInfo.complexAttributes[index],
											entryHolder.m_UID, objArr[index],
											1, true);
						}
					}
				}
			}


		    if (logger.isLoggable(Level.FINE))
		    	logger.fine("E N T R Y   UPDATED   S U C C E S S F U L L Y ! ");
		}
		catch (SQLException e)
		{

			try
			{
				if (!((ConnectionHolder) valueHolder.extra).connection.getAutoCommit())
					rollback2(valueHolder);
			}
			catch (SQLException se)
			{
				throw new SAException(e);
			}

			throw new SAException("Failed inserting entry " + entryHolder.m_UID, e);
		}
	}

	private void insertFieldsNames(ValueHolder valueHolder, ColumnInfo columnInfo)
			throws SQLException
	{
		PreparedStatement st = null;
		try
		{
			String insertStr = "INSERT INTO " + m_Prefix
					+ m_constantStatements.insertToFieldsNamesTable;

			st = ((ConnectionHolder) valueHolder.extra).connection.prepareStatement(insertStr);

			// Here length is the class number, stored in the CLASS_NUMBER column.
			int length = columnInfo.length;
			HashMap m = null;
			// Complex attributes are looked up by column name, so m_ComplexColumnName must equal
			// the name in allowedValues.
			if(columnInfo.primaryKey)
			{
				m = new HashMap();
				for(int i=0; i<columnInfo.complexAttributes.length; i++)
					if(columnInfo.complexAttributes[i]!=null)
						m.put(columnInfo.complexAttributes[i].m_ComplexColumnName, columnInfo.complexAttributes[i]);
			}

			// One row per column, with its position i. A non-complex column gets 0, " ", 0, 0. A
			// complex one gets 1, its embedded column name or NULL, the child-table flag, and its
			// position again.
			for (int i = 0; i < columnInfo.allowedValues.length; i++)
			{
				st.setInt(1, length);
				st.setInt(2, columnInfo.sqlType);
				st.setInt(3, i);
				st.setString(4, columnInfo.allowedValues[i]);

				ComplexColumnAttributes o=null;
				if(m != null)
					o=(ComplexColumnAttributes)m.get(columnInfo.allowedValues[i]);

				if(o==null)
				{
					st.setInt(5, 0);
					st.setString(6, " ");
					st.setInt(7, 0);
					st.setInt(8,0);
				}
				else
				{
					st.setInt(5, 1);
					if(o.m_CColsHandlingMethod.m_EmbeddedColumnName != null)
						st.setString(6, o.m_CColsHandlingMethod.m_EmbeddedColumnName);
					else
						st.setNull(6, java.sql.Types.VARCHAR);

					if(o.m_CColsHandlingMethod.m_ChildTables)
						st.setInt(7, 1);
					else
						st.setInt(7, 0);

					st.setInt(8,i);
				}

				st.executeUpdate();
			}
		}
		finally
		{
			if (st != null)
				st.close();
		}

	}

	/**
	 * Cuts a name longer than maxLength to maxLength - 4 characters plus "_" and i. With maxLength
	 * 30, a 35-character name and i 12, this gives 26 characters + "_12". Because i is at most 3
	 * digits, the result never exceeds maxLength, which must be at least 4 for long names.
	 */
	private String truncateName(String name, int i, int maxLength) {
		// suffix numbers above 999 are reset to 0
		if (i	> 999)
			i = 0;

		String resString = null;
		if (name.length() > maxLength) {
			resString = name.substring(0, maxLength-4)+"_"+i;
		}
		else
			resString = name;

		return resString.toUpperCase();
	}

	/**
	 * Returns the last dot-separated part. More than 8 characters are cut to 7, so
	 * "a.b.OrderLineItem" gives "OrderLi" while an 8-character name is kept whole.
	 */
	private String getBaseName(String className) {

        StringTokenizer st = new StringTokenizer(className, ".");

        String lastName = className;
        while (st.hasMoreElements())
        {
            lastName = st.nextToken();
        }

        // the last name part ends up in the table name, so keep it short
        if (lastName.length() > 8) {
            lastName = lastName.substring(0, 7);
        }

        return lastName;
    }

	/**
	 * With prefix "GS_", class number 12, type 1 and base "Person", the result is
	 * "GS_12_E_PERSON". The class number keeps classes with equal base names apart.
	 */
	private String buildTableName(String className, int i, int tableType) {

		String baseName = getBaseName(className);

				/*
				 * Suffixes were chosen to indicate that the ...E table is for
				 * entries and the ...N table is for notify templates
				 *
				 * The class number is inserted to differentiate between several entries
				 * that have the same base name but the fully qualified names are
				 * different.
				 */

		final String Entry_Suffix = "_E_";
		final String NotifyTemplate_Suffix = "_N_";

		String suffix = null;
		switch (tableType) {
			case 1:
				suffix = Entry_Suffix;
				break;
			case 3:
				suffix = NotifyTemplate_Suffix;
				break;
			default:
				break;
			}

		String res = m_Prefix + i + suffix + baseName;

		// some databases limit the length of table names
		if (m_constantStatements.TABLE_MAX_LENGTH > 0)
		{
			if (res.length() > m_constantStatements.TABLE_MAX_LENGTH) {
				// The counter is shared by all classes and never reset, so two truncated names
				// never share a suffix.
				tableNameCounter ++;
				res = res.substring(0, m_constantStatements.TABLE_MAX_LENGTH - 4) + "_" + tableNameCounter;
			}
		}

		return res.toUpperCase();
	}

	private ColumnInfo createTable(ValueHolder valueHolder, EntryHolder eh, DirectoryKey ek)
			throws SQLException, SAException
	{
		String query = "";
		String className = "";

		className = eh.m_ClassName;
		Statement st = null;
		Statement stPrev = null;
		ColumnInfo columnInfo = new ColumnInfo();
		columnInfo.name = className;

		TypeTableEntry typeTableEntry = m_Engine.getTypeEntry(eh.m_ClassName);

		ComplexColumnAttributes[] cColsHandlingMethods=null;
		Vector embeddedColumns=null;

		// The class must already have a serial number in m_serialClassName. It goes into the table
		// name and into columnInfo.length.
		int classNumber = ((Integer) m_serialClassName.get(eh.m_ClassName)).intValue();

		String tablename;

		if (eh instanceof TemplateHolder)
		{
			columnInfo.sqlType = 3;

			tablename = buildTableName(className, classNumber,
					3).replace('$', 'S');

			// columnInfo.length holds the class number here, not a length. SA_DIRECTORY and
			// FIELDS_NAMES rows store it as such.
			columnInfo.length = classNumber;
			columnInfo.typeName = tablename;

			String columnsString = buildColumnsSql(typeTableEntry.m_FieldsNames,
					typeTableEntry.m_FieldsTypes, typeTableEntry.m_IndexedFields, ek, columnInfo);

			if (!columnsString.equals(""))
			{
				String ntWithRows = m_constantStatements.createNotifyTemplateTable;
				query = "CREATE TABLE " + tablename + ntWithRows + columnsString + ")" + tableSuffix;
			}
			else
			{
				query = "CREATE TABLE " + tablename + m_constantStatements.NotifyTemplateWithNoFields + tableSuffix;

			}
		}
		else
		{
			columnInfo.sqlType = 1;

			tablename = buildTableName(className, classNumber,
					1).replace('$', 'S');

			columnInfo.length = classNumber;
			columnInfo.typeName = tablename;
			columnInfo.nullable = typeTableEntry.m_FifoSupported;

			String entryWithRows = m_constantStatements.createEntryTable;

			if(complexColumns!=null && typeTableEntry.m_FieldsNames.length > 0)
			{
				embeddedColumns = new Vector();
				cColsHandlingMethods=processComplexColumns(valueHolder, eh, columnInfo, 0, cColsHandlingMethods, tablename, embeddedColumns);
			}

			String columnsString = buildColumnsSql(typeTableEntry.m_FieldsNames, typeTableEntry.m_FieldsTypes,
											typeTableEntry.m_IndexedFields,
											ek, columnInfo, embeddedColumns);

			if (!columnsString.equals(""))
			{
				query = "CREATE TABLE " + tablename + entryWithRows + columnsString + ")";
			}
			else
			{
				query = "CREATE TABLE " + tablename + m_constantStatements.createEntryWithNoFields;
			}

			// A per-class creationAppendString replaces tableSuffix, for entry tables only.
			String creationAppendString = properties.getProperty(eh.m_ClassName + "."
					+ "creationAppendString");

			if (creationAppendString != null)
				query += " " + creationAppendString;
			else
				query += " " + tableSuffix;
		}

		try
		{
			try {
				st = ((ConnectionHolder) valueHolder.extra).connection.createStatement();
				st.executeUpdate(query);
			}
			catch (SQLException se)
			{
				if (se.getErrorCode() != m_constantStatements.TABLE_ALREADY_EXISTS)
				{
					SQLException newEception=new SQLException(se.getMessage());
					newEception.initCause(se);
					throw newEception;
				}
				else
				{
					stPrev = ((ConnectionHolder) valueHolder.extra).connection.createStatement();

					try
					{
						stPrev.executeUpdate("DROP TABLE " + tablename);
					}
					catch (SQLException ve)
					{
					}

					st.executeUpdate(query);
				}
			}
			// building indexes bit
			createIndexes(valueHolder, columnInfo);

			// second pass for complex columns, after the table was created
			if (cColsHandlingMethods!=null)
			{
				processComplexColumns(valueHolder, eh, columnInfo, 1 , cColsHandlingMethods, tablename, embeddedColumns);
			}

		}
		finally
		{
			if (st != null)
				st.close();
			if (stPrev != null)
				stPrev.close();
		}

		return columnInfo;
	}


	private ComplexColumnAttributes[] processComplexColumns(ValueHolder valueHolder, EntryHolder eh, ColumnInfo columnInfo, int pass,
														ComplexColumnAttributes[] cColsHandlingMethods, String tablename, Vector embeddedColumns) throws SQLException, SAException
	{
		TypeTableEntry tte = m_Engine.getTypeEntry(eh.m_ClassName);

		if(pass==0)
		{
			// first pass: ask the complex columns handler how each complex field is stored
			for (int i = 0; i < tte.m_FieldsNames.length; i++)
			{
				if ( complexAllColumns || complexTypes.containsKey(tte.m_FieldsTypes[i]) )
				{
					ComplexColumnAttributes newA= new ComplexColumnAttributes(tablename, tte.m_ClassName,  truncateName(tte.m_FieldsNames[i], i, m_constantStatements.COLUMN_MAX_LENGTH)
																				, tte.m_FieldsTypes[i]);
					ComplexColumnAttributes created=complexColumns.newTableColumn(((ConnectionHolder) valueHolder.extra).connection, newA, 0);
					if(created!=null)
					{
						if(created.m_CColsHandlingMethod==null)
							throw new SAException(" complex column- invalid handling info returned by  newTableColumn. column ="+created.m_ComplexColumnName+" entry ="+ created.m_EntryClassName);
						// The handler must choose an embedded column, child tables, or both.
						// Anything else fails table creation.
						if( !((created.m_CColsHandlingMethod.m_EmbeddedColumnName!=null) || (created.m_CColsHandlingMethod.m_ChildTables==true)) )
							throw new SAException(" complex column- invalid handling info returned by  newTableColumn. column ="+created.m_ComplexColumnName+" entry ="+ created.m_EntryClassName);

						// Allocated on the first handled field and indexed by field position.
						// Unhandled fields stay null.
						if(cColsHandlingMethods==null)
							cColsHandlingMethods=new ComplexColumnAttributes[tte.m_FieldsNames.length];

						cColsHandlingMethods[i]=created;

						if(created.m_CColsHandlingMethod.m_EmbeddedColumnName != null)
						{
							// Upper-cased so the name matches the upper-cased column and table
							// names.
							created.m_CColsHandlingMethod.m_EmbeddedColumnName = created.m_CColsHandlingMethod.m_EmbeddedColumnName.toUpperCase();
							embeddedColumns.add(created.m_CColsHandlingMethod.m_EmbeddedColumnName);
						}
					}
				}
			}
		}

		if(pass==1)
		{
			// primaryKey marks that the class has complex columns. insertEntry, updateEntry and
			// insertFieldsNames check it before touching complexAttributes.
			columnInfo.primaryKey = true;
			columnInfo.complexAttributes = cColsHandlingMethods;

			// notify handler that tables were created
			for(int j =0; j<cColsHandlingMethods.length; j++)
			{
				if (cColsHandlingMethods[j]!=null)
				{
					if(cColsHandlingMethods[j].m_CColsHandlingMethod.m_ChildTables)
					{
						complexColumns.newTableColumn(((ConnectionHolder) valueHolder.extra).connection, cColsHandlingMethods[j], 1);
						if(columnInfo.keys==null)
							columnInfo.keys =  new Vector();
						// keys lists the field positions that use child tables, and parts lists
						// those stored in an embedded column.
						columnInfo.keys.add(_Integer.valueOf(j));
					}

					if(cColsHandlingMethods[j].m_CColsHandlingMethod.m_EmbeddedColumnName != null)
					{
						if(columnInfo.parts==null)
							columnInfo.parts =  new Vector();
						columnInfo.parts.add(_Integer.valueOf(j));
					}
				}
			}
		}

		return cColsHandlingMethods;
	}

}
