/*
 * Performs space operations for a GSConnection. Each method looks up the connection's managed
 * connection and takes its space proxy. For transactional calls it also takes the managed
 * connection's current Jini transaction, then forwards the call to the space. Overloads without an
 * isTx flag pass true. Even so, a call still runs without a transaction when the managed
 * connection has none. Any exception from the space work is replaced by the exception that the
 * inherited handleException builds for the named operation, and that exception is thrown.
 */
package com.torvelio.jca;

import com.torvelio.core.IJSpace;
import com.torvelio.core.LeaseContext;
import com.torvelio.core.SecurityContext;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.core.client.UpdateModifiers;
import com.torvelio.map.GSMapImpl;
import com.torvelio.map.IMap;

import javax.resource.ResourceException;

import net.jini.core.transaction.Transaction;

public class GSInteraction extends JSInteraction{
	
	GSInteraction(GSConnection c)	{
		super(c);
	}
	
	
	public Object[] readMultiple(Object template, int maxEntries) throws ResourceException	{

		return readMultiple(template,true,maxEntries) ;
	}

	
	public Object[] readMultiple(Object template, boolean isTx, int maxEntries)	throws ResourceException{
		
		GSManagedConnection.log("GSInteraction:readMultiple");
		// The managed connection is fetched outside the try block, so a closed connection surfaces
		// as a plain IllegalStateException rather than going through handleException; every method
		// here follows this pattern.
		GSManagedConnection gmc =
			getGSConnection().getManagedConnection() ;
		
		try	{
			Transaction.Created jiniTx = null ;
			// With isTx false the transaction is never looked up, so the read runs outside any
			// transaction even while a local transaction is active.
			if (isTx) jiniTx = gmc.getJiniTx();
			IJSpace js = gmc.getSpace() ;
			GSManagedConnection.log("GSInteraction:readMultiple"
						+ " the jiniTx is " + jiniTx);
			
			// A null transaction argument runs the read outside any transaction; otherwise the
			// Jini transaction held inside Transaction.Created is passed.
			if (jiniTx == null)
				return js.readMultiple(template, null, maxEntries);
			else	
				return js.readMultiple(template, jiniTx.transaction, maxEntries);
			
		} catch(Exception e)	{
			throw handleException(e, "readMultiple", gmc);
		}
	}
	

	
	public LeaseContext[] writeMultiple(Object[] pojos, long timeout) throws ResourceException
	{
		
		GSManagedConnection.log("GSInteraction:writeMultiple() the pojos are "
				+ pojos);
		return writeMultiple(pojos,true,timeout) ;
		
	}
	
	public LeaseContext[] writeMultiple(Object[] pojos, boolean isTx, long timeout)throws ResourceException	{
		GSManagedConnection.log("GSInteraction:writeMultiple() the pojos are "
				+ pojos);
		
		GSManagedConnection gmc =
			getGSConnection().getManagedConnection() ;
		
		try	{
			
			Transaction.Created jiniTx = null ;
			if (isTx) jiniTx = gmc.getJiniTx();
			GSManagedConnection.log("GSInteraction:writeMultiple() the jini Tx is "
					+ jiniTx);
			
			IJSpace js = gmc.getSpace() ;
			if (jiniTx == null)
				return js.writeMultiple(pojos,null,timeout);
			else
				return js.writeMultiple(pojos,jiniTx.transaction,timeout);
			
		} catch(Exception e)	{
			throw handleException(e, "writeMultiple", gmc);
		}
	}
		
	public Object[] takeMultiple(Object template, int maxEntries) throws ResourceException	{
		return takeMultiple(template,true,maxEntries);
	}
	
	public Object[] takeMultiple(Object template, boolean isTx,
			int maxEntries) throws ResourceException	{
		
		GSManagedConnection.log("GSInteraction:takeMultiple()");
		GSManagedConnection gmc =
			getGSConnection().getManagedConnection() ;
		
		try	{
			Transaction.Created jiniTx = null ;
			if (isTx) jiniTx = gmc.getJiniTx();
			IJSpace js = gmc.getSpace() ;
			GSManagedConnection.log("GSInteraction:takeMultiple()"
						+ " the  jiniTx is " + jiniTx);
			
			// Unlike a read, take removes the matching objects from the space, and under a
			// transaction that removal is tied to the transaction's outcome.
			if (jiniTx == null)
				return js.takeMultiple(template, null, maxEntries);
			else	
				return js.takeMultiple(template, jiniTx.transaction, maxEntries);
			
		} catch(Exception e)	{
			throw handleException(e, "takeMultiple", gmc);
		}
	}
	
	/**
	 * Delegates with isTx true; the five-argument form chooses the transaction.
	 */
	public Object update(Object template, Object newPojo,long lease,long timeout) throws ResourceException{

		return update(template,newPojo,true,lease,timeout);
	}
	
	
	public Object update(Object template, Object newObject, boolean isTx,long lease, long timeout)throws ResourceException{
		
		GSManagedConnection.log("GSInteraction:update()");
			
		GSManagedConnection gmc =
			getGSConnection().getManagedConnection() ;
		
		
		try	{
			Transaction.Created jiniTx = null ;
			if (isTx) jiniTx = gmc.getJiniTx();
			IJSpace js = gmc.getSpace() ;
			GSManagedConnection.log("GSInteraction:update()"
						+ " the jiniTx is " + jiniTx);
			
			if (jiniTx == null)
				return js.update(newObject, null, lease, timeout);
			else	
				return js.update(newObject, jiniTx.transaction, lease, timeout);
						
		} catch(Exception e) {
			throw handleException(e, "update", gmc);
		}
	}
	
	public LeaseContext update(Object pojo, long timeout)	throws ResourceException
	{
		return update(pojo,true,timeout);
	}
	
	public LeaseContext update(Object pojo,boolean isTx, long timeout) throws ResourceException
	{
		
			
		GSManagedConnection gmc =
			getGSConnection().getManagedConnection() ;
		
		try	{
				
			Transaction.Created jiniTx = null ;
			if (isTx) jiniTx = gmc.getJiniTx();
			IJSpace js = gmc.getSpace() ;
			String pojoID = "" ;
			if (pojoID == null)
				return write(pojo, timeout);
			
			// Sent as a write with the update-only modifier and a Long.MAX_VALUE lease, which returns
			// the update's LeaseContext (updateMultiple returns the old objects). The timeout argument
			// is not passed to the space.
			if (jiniTx == null)
				return js.write(pojo, null, Long.MAX_VALUE, 0, UpdateModifiers.UPDATE_ONLY);
			else
				return js.write(pojo, jiniTx.transaction, Long.MAX_VALUE, 0, UpdateModifiers.UPDATE_ONLY);
						
		} catch(Exception e) {
			throw handleException(e, "update", gmc);
		}
	}

	
	public Object update(Object updatedEntry, long lease, long timeout) throws ResourceException
	{
		return update(updatedEntry, true, lease, timeout);
	}
	public Object update(Object updatedEntry, boolean isTx, long lease, long timeout) throws ResourceException
	{
		
		GSManagedConnection.log("GSInteraction:update()");
		
		GSManagedConnection gmc =
			getGSConnection().getManagedConnection() ;
		
		try	{
			Transaction.Created jiniTx = null ;
			if (isTx) jiniTx = gmc.getJiniTx();
			IJSpace js = gmc.getSpace() ;
			GSManagedConnection.log("GSInteraction:update()"
						+ " the jiniTx is " + jiniTx);
			
			if (jiniTx == null)
				return js.update(updatedEntry, null, lease, timeout);
			else	
				return js.update(updatedEntry, jiniTx.transaction, lease, timeout);
						
		} catch(Exception e) {
			throw handleException(e, "update", gmc);
		}
	}

	public Object[] updateMultiple(Object[] pojos, long[] leases) throws ResourceException
	{
		return updateMultiple(pojos, true, leases);
	}

	public Object[] updateMultiple(Object[] pojos, boolean isTx, long[] leases) throws ResourceException
	{
	
		GSManagedConnection.log("GSInteraction:updateMultiple()");
		
		GSManagedConnection gmc =
			getGSConnection().getManagedConnection() ;
		IJSpace space = null ;
		Transaction.Created jiniTx = null ;
		try
		{
			if (isTx) jiniTx = gmc.getJiniTx();
			space = gmc.getSpace() ;
			GSManagedConnection.log("GSInteraction:updateMultiple()"
					+ " the jiniTx is " + jiniTx );
			
			// Both arrays are forwarded unchanged, so any pairing of pojos with leases by position
			// is left to the space.
			if (jiniTx == null)
				return space.updateMultiple(pojos, null, leases);
			else	
				return space.updateMultiple(pojos, jiniTx.transaction, leases);
			
		}catch(Exception e) {
			throw handleException(e, "updateMultiple", gmc);
		}
		
	}
	
	
	public int instanceCount(String clazz) throws ResourceException		{
		GSManagedConnection.log("GSInteraction:instanceCount()");
		GSManagedConnection gmc =
			getGSConnection().getManagedConnection() ;
		
		try	{
			IJSpace js = gmc.getSpace() ;
			// The admin is cast to IRemoteJSpaceAdmin to reach getRuntimeInfo; an admin of another
			// type fails with ClassCastException, which then goes through handleException.
			IRemoteJSpaceAdmin rjsa = (IRemoteJSpaceAdmin)js.getAdmin() ;
			
			// The runtime info keeps class names and entry counts in two parallel lists, and each
			// count sits at the same index as its class name.
			SpaceRuntimeInfo rtinfo = rjsa.getRuntimeInfo() ;
			// A class the space has not recorded yields 0 rather than an error.
			if (!rtinfo.m_ClassNames.contains(clazz)){
				return 0 ;
			}
			
			int index = rtinfo.m_ClassNames.indexOf(clazz) ;
			if (index == -1)
				throw new ClassNotFoundException
						("No Class:" + clazz + " In Space " + js.getName());
			
			// Example: names [A, B] with counts [3, 7] and clazz B give index 1, whose element is
			// rendered with toString and parsed, giving 7; a value that does not parse as an int
			// ends in handleException.
			return Integer.parseInt(rtinfo.m_NumOFEntries.get(index).toString());
			
		} catch(Exception e) {
			throw handleException(e, "instanceCount for class " + clazz, gmc);
		}	
	}
	
	public void ping() throws ResourceException{
		
		GSManagedConnection.log("GSInteraction:ping()");
		GSManagedConnection gmc =
			getGSConnection().getManagedConnection() ;
		
		try	{
			IJSpace js = gmc.getSpace() ;
			// Lets a caller confirm that the space answers; any failure comes back as the
			// exception built by handleException.
			js.ping();
			
		} catch(Exception e) {
			throw handleException(e, "ping", gmc);
		}
	}

	public IMap getCache() throws ResourceException	{
		GSManagedConnection.log("GSInteraction:getCache()");
		
		GSManagedConnection gmc =
			getGSConnection().getManagedConnection() ;
		
		try	{
			IJSpace js = gmc.getSpace() ;
			GSManagedConnection.log("GSInteraction:getCache() IMap created");
			// The map is bound to the managed connection's current transaction at the time of this
			// call, or to none when there is none.
			Transaction.Created jiniTx = gmc.getJiniTx();
			// Unlike the isTx overloads, the transaction is always looked up here; this method has
			// no non-transactional variant.
			return new GSMapImpl(js,jiniTx == null ? null : jiniTx.transaction);
		} catch(Exception e) {
			throw handleException(e, "getGSMap", gmc);
		}
	}
	
	public void setSecurityContext(SecurityContext sc) throws ResourceException{
		GSManagedConnection gmc =
			getGSConnection().getManagedConnection() ;
		
		try	{
			IJSpace js = gmc.getSpace() ;
			// The context is set on the proxy returned by the managed connection's getSpace rather
			// than stored in this interaction.
			js.setSecurityContext(sc);
			GSManagedConnection.log("setSecurityContext called");
		} catch(Exception e) {
			throw handleException(e, "setSecurityContext", gmc);
		}
				
	}
}
