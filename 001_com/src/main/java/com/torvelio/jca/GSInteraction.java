/*
 * Forwards space operations from a connection handle to the IJSpace held by its
 * GSManagedConnection: bulk read, write and take, the update variants, instance counting, ping,
 * map creation and setting the security context. Each method first gets the managed connection
 * from the handle and then calls the space inside a try block. Any exception from the space is
 * passed to handleException with an operation name, and what that returns is thrown. Each short
 * overload passes withTx as true. With withTx, the space call uses the Jini transaction that
 * begin() on the handle stored in the managed connection; with no active transaction, the call
 * gets a null transaction.
 */
package com.torvelio.jca;

import com.torvelio.core.IJSpace;
import com.torvelio.core.SecurityContext;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.map.GSMapImpl;
import com.torvelio.map.IMap;

import javax.resource.ResourceException;

import net.jini.core.entry.Entry;
import net.jini.core.lease.Lease;
import net.jini.core.transaction.Transaction;

/**
 *  The javax.resource.cci.Interaction interface represents an interaction with an
 * enterprise information system (EIS). It provides methods for executing various
 * modes of interactions with an EIS instance: synchronous send, synchronous send-receive,
 * and asynchronous send-receive interactions.
 * The application component uses an interaction instance primarily for specifying in-
 * teractions with an EIS instance referred by a connection. Even the Interaction inter-
 * face is a CCI interface, its implementation may be provided by the EIS vendor as well.
 *  The usual way of creating an interaction instance through the Connection interface
 * createInteraction() method call. A resource adapter provides a connection factory
 * to create connection instance(s) to EIS instance(s). A connection factory uses associated
 * managed connection factory object to create matching managed connection object(s),
 * and calls the ManagedConnection.getConnection() method to create connection
 * handles to reference underlying managed connection objects.
 *  This interface provides methods for executing various modes of interactions with an
 * EIS instance: synchronous send, synchronous send-receive, and asynchronous
 * send-receive interactions.
 */
public class GSInteraction extends JSInteraction {

    /*
     *Constructs an Interaction from a Connection.
     */
    public GSInteraction(GSConnection conn) {
        super(conn);
    }

    /**
     * Same as the three-argument form with withTx set to true.
     */
    public Entry[] readMultiple
            (Entry tmpl, int number) throws ResourceException {
        return readMultiple(tmpl, true, number);
    }

    public Entry[] readMultiple
            (Entry tmpl, boolean withTx, int number) throws ResourceException {

        // This call sits outside the try, so a closed handle throws IllegalStateException directly
        // instead of passing through handleException; GSConnection.close() clears its managed
        // connection, which makes getManagedConnection() fail.
        GSManagedConnection mc =
                getGSConnection().getManagedConnection();
        try {
            Transaction.Created trx = null;

            // withTx only lets the current transaction be used; it never starts one, so if begin()
            // was not called first, trx stays null and the read runs without a transaction.
            if (withTx) {
                trx = mc.getJiniTx();
            }
        
            IJSpace space = mc.getSpace();
            if (trx == null) {
                return space.readMultiple(tmpl, null, number);
            } else {
                return space.readMultiple(tmpl, trx.transaction, number);
            }
        } catch (Exception e) {
            throw handleException(e, "readMultiple", mc);
        }
    }

    /**
     * Same as the three-argument form with withTx set to true; the lease value goes to the space
     * unchanged.
     */
    public Lease[] writeMultiple
            (Entry[] tmpls, long lease) throws ResourceException {
        return writeMultiple(tmpls, true, lease);
    }

    public Lease[] writeMultiple
            (Entry[] tmpls, boolean withTx, long lease) throws ResourceException {

        GSManagedConnection mc =
                getGSConnection().getManagedConnection();
        try {
            Transaction.Created trx = null;

            if (withTx) {
                trx = mc.getJiniTx();
            }
        
            IJSpace space = mc.getSpace();
            if (trx == null) {
                return space.writeMultiple(tmpls, null, lease);
            } else {
                return space.writeMultiple(tmpls, trx.transaction, lease);
            }
        } catch (Exception e) {
            throw handleException(e, "writeMultiple", mc);
        }
    }

    /**
     * Same as the three-argument form with withTx set to true.
     */
    public Entry[] takeMultiple
            (Entry tmpl, int number) throws ResourceException {

        return takeMultiple(tmpl, true, number);
    }

    public Entry[] takeMultiple
            (Entry tmpl, boolean withTx, int number) throws ResourceException {

        GSManagedConnection mc =
                getGSConnection().getManagedConnection();
        try {

            Transaction.Created trx = null;

            if (withTx) {
                trx = mc.getJiniTx();
            }
        
            IJSpace space = mc.getSpace();
            if (trx == null) {
                return space.takeMultiple(tmpl, null, number);
            } else {
                return space.takeMultiple(tmpl, trx.transaction, number);
            }
        } catch (Exception e) {
            throw handleException(e, "takeMultiple", mc);
        }

    }

    /**
     * Same as the four-argument form with withTx set to true.
     */
    public Object[] update
            (Entry e1, Entry e2, long lease) throws ResourceException {
        return update(e1, e2, true, lease);
    }

    public Object[] update
            (Entry e1, Entry e2, boolean withTx, long lease) throws ResourceException {

        GSManagedConnection mc =
                getGSConnection().getManagedConnection();
        try {
            Transaction.Created trx = null;

            if (withTx) {
                trx = mc.getJiniTx();
            }
        
            IJSpace space = mc.getSpace();
            if (trx == null) {
                return space.update(e1, e2, null, lease);
            } else {
                return space.update(e1, e2, trx.transaction, lease);
            }
        } catch (Exception e) {
            throw handleException(e, "update", mc);

        }
    }


    /**
     * Same as the five-argument form with withTx set to true; lease and timeout go to the space
     * unchanged.
     */
    public Entry update
            (Entry e1, Entry e2, long lease, long timeout) throws ResourceException {
        return update(e1, e2, true, lease, timeout);
    }

    public Entry update
            (Entry e1, Entry e2, boolean withTx, long lease, long timeout) throws ResourceException {

        GSManagedConnection mc =
                getGSConnection().getManagedConnection();
        try {
            Transaction.Created trx = null;

            if (withTx) {
                trx = mc.getJiniTx();
            }
        
            IJSpace space = mc.getSpace();
            if (trx == null) {
                return space.update(e1, e2, null, lease, timeout);
            } else {
                return space.update(e1, e2, trx.transaction, lease, timeout);
            }
        } catch (Exception e) {
            throw handleException(e, "update", mc);
        }
    }

    /**
     * Same as the three-argument form with withTx set to true.
     */
    public Lease update
            (Entry e1, long lease) throws ResourceException {
        return update(e1, true, lease);
    }

    public Lease update
            (Entry e1, boolean withTx, long lease) throws ResourceException {


        GSManagedConnection mc =
                getGSConnection().getManagedConnection();
        try {

            Transaction.Created trx = null;

            if (withTx) {
                trx = mc.getJiniTx();
            }
        
            IJSpace space = mc.getSpace();
            // The target entry is found by UID alone: an ExternalEntry supplies its m_UID field,
            // and any other entry is asked through its __getEntryUID() method.
            final String uid = e1 instanceof ExternalEntry ? ((ExternalEntry) e1).m_UID :
                    getUIDByReflection(e1, mc);
            // With no UID, the entry is passed to write instead of being updated.
            if (uid == null) {
                return write(e1, lease);
            }
            // The template carries only the UID, so the match depends on that UID and not on e1's
            // field values.
            ExternalEntry actualEntry = new ExternalEntry(uid);
            Object[] upd = trx == null ?
                    space.update(actualEntry, e1, null, lease) :
                    space.update(actualEntry, e1, trx.transaction, lease);
            // The lease is the element at index 1 of the array that space.update returns.
            return (Lease) upd[1];
        } catch (Exception e) {
            throw handleException(e, "update", mc);
        }
    }

    /**
     * reads the entry UID through its __getEntryUID() method;
     * reports a connection error if the method cannot be invoked.
     */
    private String getUIDByReflection(Entry entry, GSManagedConnection mc) throws ResourceException {
        // getDeclaredMethod finds only methods declared on the entry's runtime class itself, not
        // inherited ones. A missing method, a failed invocation or a non-String result (a
        // ClassCastException here) all land in the catch block. A null result is returned as is,
        // and the caller then writes instead of updating.
        try {
            return (String) entry.getClass().getDeclaredMethod("__getEntryUID", (Class[]) null)
                    .invoke(entry, (Object[]) null);
        } catch (Exception e) {
            // Listeners are told of the connection error before the ResourceException is thrown.
            mc.fireConnectionErrorOccurred(e);
            throw new ResourceException("Problem : String  __getEntryUID() method does not exists at class "
                    + ((Object) entry).getClass().getName() + ":" + e);
        }
    }

    /**
     * Same as the four-argument form with withTx set to true.
     */
    public Entry update
            (Entry tmpl, long lease, long timeout) throws ResourceException {

        return update(tmpl, true, lease, timeout);
    }

    public Entry update
            (Entry tmpl, boolean withTx, long lease, long timeout) throws ResourceException {

        GSManagedConnection mc =
                getGSConnection().getManagedConnection();
        try {

            Transaction.Created trx = null;

            if (withTx) {
                trx = mc.getJiniTx();
            }
        
            IJSpace space = mc.getSpace();
            if (trx == null) {
                return space.update(tmpl, null, lease, timeout);
            } else {
                return space.update(tmpl, trx.transaction, lease, timeout);
            }
        } catch (Exception e) {
            throw handleException(e, "update", mc);
        }
    }

    /**
     * Same as the three-argument form with withTx set to true; tmpl and lease go to the space
     * unchanged.
     */
    public Object[] updateMultiple
            (Entry[] tmpl, long[] lease) throws ResourceException {

        return updateMultiple(tmpl, true, lease);
    }

    public Object[] updateMultiple
            (Entry[] tmpl, boolean withTx, long[] lease) throws ResourceException {

        GSManagedConnection mc =
                getGSConnection().getManagedConnection();
        // result stays null only if the space call returns null; an exception leaves through
        // handleException, so this line is never reached with an unassigned result.
        Object[] result = null;
        Transaction.Created trx = null;
        try {
            if (withTx) {
                trx = mc.getJiniTx();
            }
        
            IJSpace space = mc.getSpace();
            if (trx == null) {
                result = space.updateMultiple(tmpl, null, lease);
            } else {
                result = space.updateMultiple(tmpl, trx.transaction, lease);
            }
        } catch (Exception e) {
            throw handleException(e, "updateMultiple", mc);
        }


        return result;
    }

    /**
     * The count comes from the space admin's runtime info rather than from a query. A class name
     * that the space does not list gives 0 instead of an error.
     */
    public int instanceCount(String className) throws ResourceException {

        GSManagedConnection mc =
                getGSConnection().getManagedConnection();
        try {
            IJSpace space = mc.getSpace();
            SpaceRuntimeInfo runtimeInfo = ((IRemoteJSpaceAdmin)space.getAdmin()).getRuntimeInfo();
            if (!runtimeInfo.m_ClassNames.contains(className))
                return 0;
            // m_ClassNames and m_NumOFEntries are read as parallel lists matched by index. For
            // example, with names ["A","B"] and counts [5,7], instanceCount("B") finds pos 1 and
            // returns 7.
            int pos = runtimeInfo.m_ClassNames.indexOf(className);
            if (pos == -1)
                throw new ClassNotFoundException("No Class:" + className + " In Space " + space.getName());
            else
                return Integer.parseInt(((Integer) runtimeInfo.m_NumOFEntries.get(pos)).toString());
        } catch (Exception e) {
            throw handleException(e, "instanceCount for class " + className, mc);
        }
    }

    /**
     * Any failure of the space ping, remote or otherwise, goes through handleException.
     */
    public void ping() throws ResourceException {
        GSManagedConnection mc =
                getGSConnection().getManagedConnection();
        try {
            IJSpace space = mc.getSpace();
            space.ping();
        } catch (Exception e) {
            throw handleException(e, "ping", mc);
        }
    }

    /**
     * Each call builds a new GSMapImpl over the managed connection's space, so two calls give two
     * separate map objects.
     */
    public IMap getCache() throws ResourceException {
        GSManagedConnection mc = getGSConnection().getManagedConnection();
        IMap GSMapImpl = null;
        try {
            IJSpace space = mc.getSpace();
            GSManagedConnection.log("IMap created");
            // The map is given only the transaction that is current at creation, or none when
            // there is none.
            Transaction.Created jiniTx = mc.getJiniTx();
            GSMapImpl =  new GSMapImpl(space, jiniTx == null ? null : jiniTx.transaction);
            return GSMapImpl;
        } catch (Exception e) {
            throw handleException(e, "getGSMap", mc);
        }
    }
    
    /**
     * The context is set on the space object of the managed connection, which every handle
     * associated with that managed connection also uses.
     */
    public void setSecurityContext(SecurityContext sc) throws ResourceException{
        GSManagedConnection mc = getGSConnection().getManagedConnection();  
        try {
            IJSpace space = mc.getSpace();  
            space.setSecurityContext(sc);
            GSManagedConnection.log("setSecurityContext called");
        }
        catch (Exception e) {
            throw handleException(e, "setSecurityContext", mc);
        }   
    }
}
