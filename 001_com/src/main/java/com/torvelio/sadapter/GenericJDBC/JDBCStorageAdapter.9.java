package com.torvelio.sadapter.GenericJDBC;

import com.torvelio.core.EntryPacket;
import com.torvelio.core.cluster.RedoConfirmation;
import com.torvelio.core.cluster.ReplicationPolicy;
import com.torvelio.core.cluster.ReplicationTransmissionPolicy;
import com.torvelio.core.cluster.SyncPacket;
import com.torvelio.core.cluster.SyncPacketList;
import com.torvelio.core.sadapter.IStorageAdapter;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.support.ClassLoaderUtil;
import com.torvelio.support.ValueHolder;
import com.torvelio.support.StreamMarshObjectConvertor;
import com.torvelio.support.TypeTable;
import com.torvelio.support.ConnectionHolder;
import com.torvelio.sadapter.GenericJDBC.lob.ILobHandler;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import net.jini.space.InternalSpaceException;
import net.sf.retrotranslator.runtime.java.lang._Integer;

/**
 * Storage adapter that keeps the redo log, per-member confirmations and the log position in JDBC
 * tables named with m_Prefix. Prepared statements are cached per ConnectionHolder. iterLock guards
 * lastCleanupTime, confirmationLock guards the keys inside RedoConfirmation objects, and readyLock
 * guards its own contents and hasReplicationTargets.
 */
public class JDBCStorageAdapter
    implements IStorageAdapter
{
    private String driverClassName;
    private String userName;
    private String password;
    private String databaseUrl;
    /**
     * Maps a class number, as an Integer, to a class name; read when redo rows are turned into
     * SyncPackets.
     */
    public Hashtable m_serialClassNumber;
    public TypeTable m_Engine; 
    public String m_Prefix;
    public int classCounter;
    
    private Object configLock = new Object();
    public ConstantStatements m_constantStatements;
    private int connectionCounter = 0;
    private String databaseName;
    private String schemaName;
    private String storageType;
    private String tableSuffix = "";
    private long lastCleanupTime;
    private Object iterLock = new Object();
    private Hashtable redoConfirmations;
    private long lastDeletedRedoKey;
    
    private Object confirmationLock = new Object();
    private Hashtable readyLock;
    private boolean hasReplicationTargets;
    private String ownMemberName;
    private Hashtable leftMembers;
    private boolean includeEntryPackets;
    private ILobHandler lobHandler;
   
    private static Logger logger = Logger.getLogger("com.mileren.persistent");
    private Driver driver;
    
   
    public List getSyncPacketsFromRedoLog(ValueHolder extra, long m_StartKey,
            int maxReplPacketFromRedoLog) throws SAException
    {
        long maxCleanupTime;
        synchronized (iterLock)
        {
            maxCleanupTime = lastCleanupTime;
        }

        // lastCleanupTime is the highest redo key known here; a start key beyond it has nothing to
        // send, and the caller gets null rather than an empty list.
        if (m_StartKey > maxCleanupTime)
            return null;

        SyncPacket syncPacket;
        byte operationType;
        SyncPacketList syncPackets = new SyncPacketList();
        long lastReturnedKey = 0;
        long keyReturned;
        ResultSet rs = null;
        try
        {

            ConnectionHolder ph = (ConnectionHolder) extra.extra;
            Connection c = ph.connection;   
            if (ph.selectRedoLogStatement == null)
                ph.selectRedoLogStatement = c.prepareStatement( "SELECT * FROM "+ m_Prefix + m_constantStatements.selectFromRedoLogTable);

            PreparedStatement psSelectRedoLog = ph.selectRedoLogStatement;

            psSelectRedoLog.setLong(1, m_StartKey);
            // The upper bound is m_StartKey plus maxReplPacketFromRedoLog, so at most that many
            // plus one keys are read per call.
            psSelectRedoLog.setLong(2, m_StartKey + maxReplPacketFromRedoLog);
            rs = psSelectRedoLog.executeQuery();
            while (rs.next())
            {
                EntryPacket entryPacket = null;
                int notifyType = 0;
                String className = null;
                keyReturned = rs.getLong("REDO_KEY");

                // stop at the first gap in the redo key sequence
                if ((lastReturnedKey == 0 && keyReturned != m_StartKey)
                        || (lastReturnedKey != 0 && (keyReturned != lastReturnedKey + 1))
                        )
                    break;

                lastReturnedKey = keyReturned;

                operationType = rs.getByte("REDO_OPERATION");
                String uid;
                int objectType;
                // Rows with operation type 4 carry only a key and an operation, so no other column
                // is read for them.
                if (operationType == 4)
                    syncPacket = new SyncPacket(keyReturned, operationType);
                else
                {
                    uid = rs.getString("REDO_UID");
                    objectType = rs.getInt("REDO_OBJTYPE");

                    // for these object types the notify type is stored as well
                    if (objectType == 3
                            || objectType == 5)
                        notifyType = rs.getInt("REDO_NOTIFY_TYPE");

                    if (objectType != 5)
                    {
                        className = (String) m_serialClassNumber.get(_Integer
                                .valueOf(rs.getInt("REDO_CLASSNUMBER")));
                    }

                    // Entry packets are deserialized only when includeEntryPackets is set, the
                    // object type is not 5, and the operation is 0 or 3; otherwise the SyncPacket
                    // gets a null entry packet.
                    if (includeEntryPackets &&
                    	objectType != 5 && 
                    	(operationType == 0 ||
                    	 operationType == 3))
                    {
                        byte[] entryPacketBytes = rs.getBytes("REDO_EPACKET");
                       
                        try {
                            // An SQL NULL in REDO_EPACKET also leaves the entry packet null
                            // instead of failing.
                            if (!rs.wasNull())
                            {
                                StreamMarshObjectConvertor convertor = null;
                                try {
                                    convertor = (StreamMarshObjectConvertor) m_Engine.jfPool.get();
                                    entryPacket = (EntryPacket) convertor.deserialize(entryPacketBytes);
                                } finally {
                                    m_Engine.jfPool.release(convertor);
                                }
                            }

                        } catch (Exception ex) {
                            throw new SAException(ex.toString());
                        }

                    }

                    syncPacket =  new SyncPacket(keyReturned, operationType,uid,objectType,notifyType,className,entryPacket,0L);
                }


                syncPackets.add(syncPacket);

            }// while


        } catch (SQLException ex)
        {
            throw new SAException(ex);
        } finally
        {
            try
            {
                if (rs != null)
                    rs.close();

            } catch (SQLException ex)
            {
                throw new SAException(ex);
            }
        }

        // An empty batch is reported as null, matching the early return above.
        return syncPackets.size() > 0 ? syncPackets : null;
    }

 
    public void setLastKeyProcessed(ValueHolder extra,
            String memberName, long keyProcessed, boolean force)
            throws SAException
    {

        RedoConfirmation rc = (RedoConfirmation) redoConfirmations.get(memberName);
        // A member that already left is ignored silently, because confirmations for it can still
        // arrive after leaveReplicationGroup; any other unknown member is an unchecked error.
        if (rc == null)
        {
            if (leftMembers.containsKey(memberName) )
                return;
  
            else
                throw new RuntimeException("space member " + memberName 
                        + " does not appear in the redoconfirmation of "
                        + ownMemberName);
        }
        
        // Repeating the current key is a no-op and writes nothing to the database.
        if (rc.m_LastKeyProcessed == keyProcessed)
            return;

        // Moving the key backwards is allowed only with force.
        if (!force && 
               rc.m_LastKeyProcessed > keyProcessed )
        {
            throw new SAException("confirmation lastKeyProcessed conflict: newKey="+
                    keyProcessed+" original key=" +rc.m_LastKeyProcessed);
        }

        try
        {
            ConnectionHolder ph = (ConnectionHolder) extra.extra;
            Connection c = ph.connection;
            
            if (ph.updateLastKeyProcessedStatement == null)
                ph.updateLastKeyProcessedStatement = c.prepareStatement (
                        "UPDATE " + m_Prefix + m_constantStatements.updateLastKeyProcessed);

            PreparedStatement psUpdateLastKeyProcessed = ph.updateLastKeyProcessedStatement;

            psUpdateLastKeyProcessed.setLong(1, (keyProcessed));
            psUpdateLastKeyProcessed.setString(2, memberName);
            psUpdateLastKeyProcessed.executeUpdate();

            // The in-memory key changes only after the UPDATE succeeded. No commit happens here,
            // so the caller's autocommit mode decides when the row is stored.
            synchronized (confirmationLock)
            {
                rc.m_LastKeyProcessed = keyProcessed;
            }

            
        } catch (SQLException ex)
        {
            throw new SAException(ex);
        } 
    }

    /* (non-Javadoc)
     * @see com.torvelio.core.sadapter.IStorageAdapter#getRedoConfirmation(java.lang.String)
     */
    
    public RedoConfirmation getRedoConfirmation(ValueHolder extra, String m_SpaceMemberName)
    {
        Object clone;
        RedoConfirmation rc = (RedoConfirmation) redoConfirmations.get(m_SpaceMemberName);
        if (rc == null)
            return null;

        synchronized (confirmationLock)
        {
            // A copy is taken under confirmationLock so the caller gets a consistent pair of keys
            // and cannot change the shared object.
            clone = new RedoConfirmation(rc.m_SpaceMemberName, rc.m_LastKeyProcessed, rc.m_LastKeyConfirmed);
        }

        return (RedoConfirmation)clone;
    }
    
   
    
    /* (non-Javadoc)
     * @see com.torvelio.core.sadapter.IStorageAdapter#updateLastPacketProcessed(java.lang.String, long, boolean ,String xtnID )
     */
   
    public void updateLastPacketProcessed(ValueHolder extra, String m_MemberName, long m_LastPacketProcessed,
            boolean force ,String xtnID)
        throws SAException
    {
        try {
        	ConnectionHolder ph = (ConnectionHolder) extra.extra;
        	Connection c = ph.connection;
        	
        	// Inside a transaction the update is committed explicitly below. Without one,
        	// autocommit stores it at once.
        	if(xtnID != null )
        	  applyAutoCommit(extra,false);
        	else
        	  applyAutoCommit(extra,true);
        	
			setLastKeyProcessed(extra, m_MemberName, m_LastPacketProcessed, force);
			if(xtnID != null )
				 c.commit();
		} catch (SQLException ex) {
			throw new SAException(ex);
		}
		
		
    }
	
    public void handleConfirmedSyncPackets(ValueHolder extra, String m_SpaceMemberName,
            long keyConfirmed) throws SAException
    {
        boolean cleanTheFollowing = false;

        RedoConfirmation rc = (RedoConfirmation) redoConfirmations.get(m_SpaceMemberName);
        if (rc == null){
        	if (leftMembers.containsKey(m_SpaceMemberName) )
                return;
else
                throw new RuntimeException("redoconfirmation of " + m_SpaceMemberName
                        + " does not appear in " + ownMemberName);
        }
        
        // A confirmed key of 0 carries no progress and is ignored before any check.
        if (keyConfirmed == 0)
            return ;
        long maxCleanupTime;
        synchronized (iterLock)
        {
            maxCleanupTime = lastCleanupTime;
        }
        // A member cannot confirm a key beyond the last redo key written.
        if (maxCleanupTime < keyConfirmed)
            throw new SAException(
                    "key to confirm > current redo log key current="
                            + maxCleanupTime + " requested key="
                            + keyConfirmed);         

        if (keyConfirmed == rc.m_LastKeyConfirmed)
            return ;
        if (keyConfirmed < rc.m_LastKeyConfirmed)
            throw new SAException(
                    "key to confirm < key already confirmed current="
                            + rc.m_LastKeyConfirmed + " requested key="
                            + keyConfirmed);


        try
        {
            ConnectionHolder ph = (ConnectionHolder) extra.extra;
            Connection c = ph.connection;
            applyAutoCommit(extra, false);

            if (ph.updateLastKeyConfirmedStatement == null)
                ph.updateLastKeyConfirmedStatement = c
                        .prepareStatement ("UPDATE " + m_Prefix + m_constantStatements.updateLastKeyConfirmed);

            PreparedStatement psUpdateLastKeyConfirmed = ph.updateLastKeyConfirmedStatement;

            psUpdateLastKeyConfirmed.setLong(1, (keyConfirmed));
            psUpdateLastKeyConfirmed.setString(2, m_SpaceMemberName);
            psUpdateLastKeyConfirmed.executeUpdate();

            synchronized (confirmationLock)
            {
                rc.m_LastKeyConfirmed = keyConfirmed;
            }


            // The member's confirmation is committed before cleanup, so a failed delete below does
            // not lose it.
            c.commit();


            if (redoConfirmations.isEmpty())
                return;

            long globConfirmed = 0;
            boolean first = true;
            synchronized (confirmationLock)
            {
                RedoConfirmation c1;
                for (Enumeration en = redoConfirmations.elements(); en
                        .hasMoreElements();)
                {
                    c1 = (RedoConfirmation) en.nextElement();
                    if (readyLock.containsKey(c1.m_SpaceMemberName))
                    {
                        if (c1.m_LastKeyConfirmed < globConfirmed || first)
                            globConfirmed = c1.m_LastKeyConfirmed;
                    }

                    first = false;
                }


                //according to last confirmed packet, cleanup of the REDO_LOG
                if (lastDeletedRedoKey < globConfirmed)
                {
                    lastDeletedRedoKey = globConfirmed;
                    cleanTheFollowing = true;
                }
            }

            if (!cleanTheFollowing)
                return;

            applyAutoCommit(extra, false);
            // We should never delete the last redo key, therefore decrement
            // the globConfirmed
            // if equals to maxCleanupTime
            if (globConfirmed == maxCleanupTime)
                --globConfirmed;
            // A bound of 0 means nothing has been confirmed by the ready members, so there is
            // nothing to delete.
            if (globConfirmed == 0)
                return;

            if (ph.deleteRedoRecordsStatement == null)
                ph.deleteRedoRecordsStatement = c
                        .prepareStatement (
                                "DELETE FROM " + m_Prefix + m_constantStatements.deleteSentRedoRecords);

            PreparedStatement psDeleteSentRedoRecords = ph.deleteRedoRecordsStatement;

            psDeleteSentRedoRecords.setLong(1, (globConfirmed));
            psDeleteSentRedoRecords.executeUpdate();

            c.commit();
        } 
        catch (SQLException ex)
        {
            try
            {
                throw ex;
            } catch (SQLException e)
            {
                throw new SAException(e);
            }
        }

    }

    /* (non-Javadoc)
     * @see com.torvelio.core.sadapter.IStorageAdapter#leaveReplicationGroup(java.lang.String, java.lang.String)
     */
    
    public void leaveReplicationGroup(ValueHolder extra, String m_MemberNameWhichLeaves,
            String toNotify , boolean recoveryMode)
        throws SAException
    {
        PreparedStatement ps = null;
        try
        {
        	applyAutoCommit(extra, true);
            Connection c = ( (ConnectionHolder) extra.extra).connection;

            // Checking for remaining targets and clearing the log happen under the same lock, so a
            // concurrent join cannot add a target between the check and the clear.
            synchronized (readyLock)
            {
                readyLock.remove(m_MemberNameWhichLeaves);
                hasReplicationTargets = !readyLock.isEmpty();
                if (!hasReplicationTargets)
                    clearRedoLog(extra);
            }

            // add the leaving member to the 'removed members list' -
            //for handling the case where
            // a member removal is requested twice or so ....
            leftMembers.put(m_MemberNameWhichLeaves,m_MemberNameWhichLeaves);

            // leftMembers is updated first, so later calls for this member return quietly instead
            // of throwing.
            redoConfirmations.remove(m_MemberNameWhichLeaves);

            ps = c
                    .prepareStatement (
                            "DELETE FROM " + m_Prefix + m_constantStatements.deleteFromConfirmTable);
            ps.setString(1, m_MemberNameWhichLeaves);

            ps.executeUpdate();
            if (ps != null)
            {
                ps.close();
                ps = null;
            }
        } catch (SQLException ex)
        {
            throw new SAException(ex);
        } finally
        {
            try
            {
                if (ps != null)
                    ps.close();

            } catch (Exception e)
            {
                // A failure to close the statement is swallowed.
                SAException se = new SAException(e);
            }
            ps = null;
        }
    }

    /* (non-Javadoc)
     * @see com.torvelio.core.sadapter.IStorageAdapter#joinReplicationGroup(java.lang.String)
     */
    
    public void joinReplicationGroup(ValueHolder extra, String m_MemberNameWhichJoins,
            ReplicationPolicy replPolicy , boolean recoveryMode)
        throws SAException
    {
        PreparedStatement ps = null;
        try
        {
        	applyAutoCommit(extra, true);
            Connection c = ( (ConnectionHolder) extra.extra).connection;
            ps = c.prepareStatement ("INSERT INTO " + m_Prefix + m_constantStatements.insertToConfirmTable);

            ps.setString(1, m_MemberNameWhichJoins);
            // The stored row starts with both keys at 0, matching the in-memory RedoConfirmation
            // added below.
            ps.setLong(2, 0);
            ps.setLong(3, 0);
            ps.executeUpdate();

            if (ps != null)
            {
                ps.close();
                ps = null;
            }

            // add it also to the in memory structure:
            redoConfirmations.put(m_MemberNameWhichJoins, new RedoConfirmation(m_MemberNameWhichJoins,
                    0, 0));

            synchronized (readyLock)
            {
                // A policy description for ownMemberName must exist; policy_desc is dereferenced
                // below without a null check.
                ReplicationPolicy.ReplicationPolicyDescription policy_desc = (ReplicationPolicy.ReplicationPolicyDescription) replPolicy.m_ReplMemberPolicyDescTable
                        .get(ownMemberName);

                // add the name of member to the ready list ONLY
                //if this is the new member
                Iterator iter = replPolicy.m_ReplicationGroupMembersNames
                        .iterator();
                while (iter.hasNext())
                {
                    String memberName = (String) iter.next();
                    // The joining member becomes a ready target only if it is listed among the
                    // group's member names.
                    if (m_MemberNameWhichJoins.equals(memberName))
                    {
                        readyLock.put(memberName,
                                new ReplicationTransmissionPolicy(
                                        ownMemberName, memberName));
                        break;
                    }
                }

                if (policy_desc.replTransmissionPolicies != null)
                {
                    // check if we need to disable transmission for the newly joined member
                    for (int i = 0; i < policy_desc.replTransmissionPolicies
                            .size(); i++)
                    {
                        ReplicationTransmissionPolicy temp = (ReplicationTransmissionPolicy) policy_desc.replTransmissionPolicies
                                .get(i);

                        if (temp.m_SourceSpace.equals(ownMemberName) 
                            &&  temp.m_TargetSpace.equals(m_MemberNameWhichJoins))
                        {
                            // An explicit policy for this source and target overrides the default
                            // entry: it removes the target when transmission is disabled and
                            // replaces the value otherwise.
                            if (temp.m_DisableTransmission)
                                readyLock.remove(temp.m_TargetSpace);
                            else
                                readyLock.put(temp.m_TargetSpace, temp);
                            break;
                        }
                    }
                }
                hasReplicationTargets = !readyLock.isEmpty();
            }
        } catch (SQLException ex)
        {
            throw new SAException(ex);
        } finally
        {
            try
            {
                if (ps != null)
                    ps.close();

            } catch (Exception e)
            {
                throw new SAException(e);
            }
        }
    }

    private void clearRedoLog(ValueHolder extra) throws SAException, SQLException
    {
        PreparedStatement ps=null;
        try {
        	Connection c = ( (ConnectionHolder) extra.extra).connection;
			// This statement is not cached and is closed in the finally block.
			ps = c.prepareStatement ("DELETE FROM " + m_Prefix + "REDO_LOG");
			ps.executeUpdate();
			synchronized(iterLock)
			{
		        // After a clear, getLastPacketNumberFromRedoLog reports 0, and
		        // getSyncPacketsFromRedoLog returns null for any start key above 0.
		        lastCleanupTime = 0;
			}
			
		}finally{
			if(ps != null)
				ps.close();
		}
       
    }

   
    /* (non-Javadoc)
     * @see com.torvelio.core.sadapter.IStorageAdapter#getLastPacketNumberFromRedoLog()
     */
   
    public long getLastPacketNumberFromRedoLog(ValueHolder extra)
        throws SAException
    {
       
            long local;
            synchronized (iterLock)
            {
                local = lastCleanupTime;
            }
            return local;
      
    }

    /* (non-Javadoc)
     * @see com.torvelio.core.sadapter.IStorageAdapter#getLogFilePosition()
     */
    
    public String getLogFilePosition(ValueHolder extra) throws SAException
    {
        ResultSet rs = null;
        String ret = null;
        
        PreparedStatement ps = null;
        
        try
        {
        	applyAutoCommit(extra, true);
            Connection c = ( (ConnectionHolder) extra.extra).connection;
            ps = c.prepareStatement ("SELECT * FROM "+m_Prefix+"LOG_POSITION");
            rs = ps.executeQuery();
            // An empty LOG_POSITION table is an error. A NULL in the first column of the first row
            // yields null.
            if (!rs.next()){
            	throw new SAException("getLogFilePosition: LOG POSITION FILE IS EMPTY !");
            }
            ret =   rs.getString(1);
            if(rs.wasNull()){
            	return null;
            }

        } catch (SQLException ex)
        {
            throw new SAException(ex);
        } finally
        {
            try
            {
                if (rs != null)
                    rs.close();
                
                if(ps != null)
                	ps.close();

            } catch (SQLException ex)
            {
                throw new SAException(ex);
            }
        }

        return ret;
    }

    /* (non-Javadoc)
     * @see com.torvelio.core.sadapter.IStorageAdapter#updateLogFilePosition(java.lang.String)
     */
    
    public void updateLogFilePosition(ValueHolder extra, String logfilePos)
        throws SAException
    {
                updateLogPosition(extra, logfilePos,true);
    }

    private void updateLogPosition(ValueHolder extra, String logfilePos,boolean ac)
    throws SAException
    {
       PreparedStatement ps=null;
       try
       {
    	   // With ac false the autocommit mode is left as it is, so the update joins the caller's
    	   // transaction.
    	   if(ac)
    		   applyAutoCommit(extra, true);
           Connection c = ( (ConnectionHolder) extra.extra).connection;

           if( ((ConnectionHolder) extra.extra).updateLogPositionStatement == null)
        	 ((ConnectionHolder) extra.extra).updateLogPositionStatement =   c.prepareStatement("UPDATE "+m_Prefix+m_constantStatements.updateLogPosition);

           // The cached statement belongs to the ConnectionHolder and is not closed here.
           ps = ((ConnectionHolder) extra.extra).updateLogPositionStatement;
           ps.setString(1, logfilePos);
           ps.executeUpdate();
       } catch (SQLException ex)
       {
           throw new SAException(ex);
       } 
    }

    
    public void bulkOperations(ValueHolder extra, List entries,RedoConfirmation conf) throws SAException {

        
    }
    
    public long getLastConfirmedRedoKey(String memberName )
    {
        RedoConfirmation confObj = (RedoConfirmation) redoConfirmations.get(memberName) ;
        // Unlike getRedoConfirmation, which returns null, an unknown member is an unchecked error
        // here.
        if(confObj == null)
            throw new InternalSpaceException("An attempt to get last confirm key failed. " +
            "TargetSpace: [" + memberName + "]" + " is not part of the Cluster: [" + m_Engine.clusterPolicy.m_ClusterName +"]");
        synchronized (confirmationLock)
        {
            return confObj.m_LastKeyConfirmed;
        }
    }
       
 public ILobHandler getLobHandler() {
		return lobHandler;
	}	
    private void loadDriver(String driverName) throws ClassNotFoundException,InstantiationException,IllegalAccessException,SQLException {
    	// getConnection calls this driver instance directly, so it must be loaded first.
    	driver = (Driver) ClassLoaderUtil.loadClass(driverName).newInstance();
    }

	public Connection getConnection(String databaseUrl, String userName, String password) throws SQLException {
		Properties props = new Properties();
		// A missing user name, password or URL is only logged; the connection is still attempted
		// with whatever properties are set.
		if(userName != null)
			props.put( "user", userName );
		else
			if(logger.isLoggable(Level.SEVERE))
				logger.severe("User name does not exist");
		if(password != null)
			props.put( "password", password );
		else
			if(logger.isLoggable(Level.SEVERE))
				logger.severe("Password does not exist");	
		if(databaseUrl == null)
			if(logger.isLoggable(Level.SEVERE))
				logger.severe("DataBase url does not exist");
			
		// Under the JDBC contract, connect returns null when the driver does not accept the URL.
		return driver.connect(databaseUrl, props);  
	}
	
	public Connection getConnection() throws SQLException {
		return getConnection(databaseUrl, userName, password);
	}
	
    	
}
