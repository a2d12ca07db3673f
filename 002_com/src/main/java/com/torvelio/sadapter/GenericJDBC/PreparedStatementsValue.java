/*
 * Caches, for one class and object type, the prepared statements used on its tables, along with
 * flags and attributes that decide whether a cached select can be reused. SAEntriesIter sets
 * m_selectEntriesUsed while a result set is open on the cached select and clears it when that
 * result set closes. When the flag is set, no statement is cached, or the stored attributes
 * differ, it prepares a new statement instead of reusing the cached one.
 */
package com.torvelio.sadapter.GenericJDBC;

import com.torvelio.core.TemplateHolder;

import java.sql.PreparedStatement;

/**
 * Value of the Hash Table of the PreparedStatements.
 * 
 */

public class PreparedStatementsValue {
	
	public PreparedStatement m_insertEntryPstmt; 
	
	public PreparedStatement m_removeEntryPstmt; 
	
	public PreparedStatement m_updateEntryPstmt; 
	
	public PreparedStatement m_changeDeletedEntryPstmt; 
	
	public PreparedStatement m_insertToNotifyTemplatesPstmt; 
	
	public PreparedStatement m_deleteFromTemplatePstmt; 
	
	public PreparedStatement m_disconnectFromWriteLockPstmt; 
	
	public PreparedStatement m_removeRelatedXtnInfoPstmt; 
	
	public PreparedStatement m_updateWriteXtnIdPstmt; 
	
	public PreparedStatement m_commitRollbackDeleteByXidPstmt; 
	
	public PreparedStatement m_ExtendLeasePstmt; 
	
	public PreparedStatement m_hasWaitBitPstmt; 
	
	public PreparedStatement m_selectEntries; 
	public PreparedStatement m_selectEntries_fifo; 
	
	public boolean m_selectEntriesUsed;
	
	/**
	 * The attributes the plain select was prepared with. The _fifo pair tracks the FIFO select
	 * separately, so each kind of select can stay cached.
	 */
	public SelectEntriesAttributes m_selectEntriesAttributes; 
	public SelectEntriesAttributes m_selectEntriesAttributes_fifo; 
	
	public PreparedStatement m_selectTemplates; 
	
	public boolean m_selectTemplatesUsed;
	
	public String m_selectTemplatesString; 
	

	/**
	 * Captures what shapes the generated select query: the template, and whether each filter is
	 * present.
	 */
	public static class SelectEntriesAttributes {

		
		public TemplateHolder m_selectEntriesTemplate; 
		
		public long m_SCNFilter ;
		
		public long m_leaseFilter;
		
		
		
		/**
		 * Constructor of the <code>SelectEntriesAttributes</code> inner class.
		 * @param selectEntriesTemplate	Template entry.
		 * @param SCNFilter SCN filter, 0 if not used.
		 * @param leaseFilter Lease filter, 0 if not used.
		 */
		public SelectEntriesAttributes(
				TemplateHolder selectEntriesTemplate, 
				long SCNFilter , 
				long leaseFilter
				) 
		{
			 m_selectEntriesTemplate=selectEntriesTemplate;
			 m_SCNFilter = SCNFilter;
			 m_leaseFilter= leaseFilter;
		}
		
		/**
		 * Checks if the attributes are the same by value.
		 */
		public boolean equals(Object obj) {
			SelectEntriesAttributes otherO = (SelectEntriesAttributes)obj;
			
			if (obj == null) return false;
				
			// Filter values are bound as parameters, so only zero versus nonzero changes the
			// query. For example, SCN 5 and SCN 9 compare equal, but SCN 0 and SCN 9 do not.
			return ( m_selectEntriesTemplate.isSameJDBCStatement(otherO.m_selectEntriesTemplate) && 
					 (
						m_SCNFilter == 0 && otherO.m_SCNFilter == 0 ||
						
						m_SCNFilter != 0 && otherO.m_SCNFilter != 0 
					 )
					 &&
					 (
						m_leaseFilter == 0 && otherO.m_leaseFilter == 0 ||
						
						m_leaseFilter != 0 && otherO.m_leaseFilter != 0 
					 )
				   );
		}
	}
}
