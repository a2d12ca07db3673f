package com.torvelio.core.client;

import com.torvelio.core.EntryPacket;
import com.torvelio.core.IGSEntry;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.SpaceContext;
import com.torvelio.kernel.WorkingGroup;

import java.rmi.RemoteException;

import net.jini.core.entry.UnusableEntryException;

/**
 * This interface defined for internal usage only.
 */
public interface IDirectSpaceProxy extends ISpaceProxy {

    /**
     * for XAResource - set secured flag
     */
    void setSecured(boolean flag);

    /**
     * 
     * @return LUS member name
     */
    String getMemberName();

    /**
     * for XAResource
     */
    net.jini.core.transaction.Transaction beforeSpaceAction(net.jini.core.transaction.Transaction txn);

    /**
     * 
     * @param tokenQuery tokenQuery object
     * @param entry entry object
     * @return operation name
     */
    int handleTokenizedTemplate(TokenQuery tokenQuery, net.jini.core.entry.Entry entry);

    /**
     * create entry packet
     * 
     * @param proxy ProxyRouter
     * @param entry entry instance
     * @param isTemplate is template
     * @return EntryPacket instance
     */
    EntryPacket getEntryPacketFromEntry(IRemoteJSpace proxy, net.jini.core.entry.Entry entry, boolean isTemplate);

    /**
     * 
     * @param proxy ProxyRouter
     * @param entry extranal entry instance
     * @param isTemplate is template
     * @return EntryPacket instance
     */
    EntryPacket getEntryPacketFromExternalEntry(IRemoteJSpace proxy, net.jini.core.entry.Entry entry,
            boolean isTemplate);

    /**
     * 
     * @param proxy ProxyRouter object
     * @param eentry extranal entry instance
     * @param isTemplate is template
     * @param isExternalPacket isExternalPacket
     * @return EntryPacket instance representing ee
     */
    EntryPacket getEntryPacketFromExternalEntry(IRemoteJSpace proxy, net.jini.core.entry.Entry eentry,
            boolean isTemplate, boolean isExternalPacket);

    /**
     * construct the net.jini.Entry from EntryPacket object
     * 
     * @param entryPacket EntryPacket instance
     * @return entry Entry instance
     * @exception UnusableEntryException UnusableEntryException
     */
    net.jini.core.entry.Entry getEntry(EntryPacket entryPacket) throws UnusableEntryException;

    /**
     * construct the object from EntryPacket object
     * 
     * @param entryPacket EntryPacket instance
     * @return entry Object instance
     * @exception UnusableEntryException UnusableEntryException
     */
    Object getEntryObject(EntryPacket entryPacket) throws UnusableEntryException;

    /**
     * construct the ExternalEntry from EntryPacket object
     * 
     * @param entryPacket EntryPacket instance
     * @return ExternalEntry instance
     * @exception UnusableEntryException UnusableEntryException
     */
    ExternalEntry getExternalEntry(EntryPacket entryPacket) throws UnusableEntryException;

    /**
     * construct the ExternalEntry from IGSEntry object
     * 
     * @param entry IGSEntry
     * @return ExternalEntry instance
     * @exception UnusableEntryException UnusableEntryException
     */
    ExternalEntry getExternalEntry(IGSEntry entry) throws UnusableEntryException;

    /**
     * construct the Entry from IGSEntry object
     * 
     * @param gsEntry IGSEntry
     * @return Entry instance
     * @exception UnusableEntryException UnusableEntryException
     */
    net.jini.core.entry.Entry getEntry(IGSEntry gsEntry) throws UnusableEntryException;

    /**
     * 
     * @param gsEntry IGSEntry
     * @param isTemplate is template object type
     * @return Entry instance created from IGSEntry
     * @throws UnusableEntryException UnusableEntryException
     */
    net.jini.core.entry.Entry getEntry(IGSEntry gsEntry, boolean isTemplate) throws UnusableEntryException;

    /**
     * Unlike getEntryPacketFromEntry, this takes no IRemoteJSpace argument, so the packet is built
     * from the entry alone.
     */
    EntryPacket getGSEntry(net.jini.core.entry.Entry entry);

    /**
     * This also builds a packet from the entry alone, without a proxy argument or a template flag.
     */
    EntryPacket constructEntryPacketFromEntry(net.jini.core.entry.Entry entry);

    /**
     * 
     * @return IRemoteJSpace operational (proxy) interface
     */
    IRemoteJSpace getRemoteJSpace();

    /**
     * return Context and check permissions
     * 
     * @param operationCode operationCode
     */
    SpaceContext checkPermission(char operationCode) throws RemoteException;

    /**
     * initialize the properties of the entry packer based on this handle
     */
    void fillEntryPacket(EntryPacket entry);

    /**
     * for internal communication using direct API
     * 
     */
    void directClean();

    /**
     * Returns the class information object.
     * 
     * @param className Class name
     * @return Class information object
     */
    TypeTableEntry getTypeInfo(String className);

    /** 
     * @return Listener's thread pool
     */
    WorkingGroup<Runnable> getThreadPool();
    
    /**
     * Exporter for remote event listeners. It sits next to getThreadPool, which supplies the
     * threads for listener work.
     */
    RemoteEventListenerExporter getListenerExporter();
}
