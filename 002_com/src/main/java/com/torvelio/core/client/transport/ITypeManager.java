/*
 * Declares the client-side contract for finding type descriptors, by packet or by class name and
 * codebase, and for converting between user objects, entry packets, template packets, IGSEntry
 * views and ExternalEntry instances. TypeManager below implements it and passes most calls to a
 * per-proxy helper, so callers usually resolve a descriptor first and then use it to shape packets
 * before they go to a space or after they come back.
 */
package com.torvelio.core.client.transport;

import com.torvelio.core.IEntryPacket;
import com.torvelio.core.IGSEntry;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.ITemplatePacket;
import com.torvelio.core.ITypeDescriptor;
import com.torvelio.core.LeaseContext;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.TokenQuery;

import java.io.IOException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.lease.Lease;

public interface ITypeManager {

    ITypeDescriptor getTypeDescriptor(IEntryPacket packet);

    ITypeDescriptor getTypeDescriptor(String className, String codebase,
            Object entry);

    ITypeDescriptor getTypeDescriptor(String className, String codeBase);

    void clean();

    void deleteClassDefinition(String className);

    ITypeDescriptor getTypeDescriptor(String className);

    /**
     * Constructs original object, the space entry is based on.
     *
     * @param entryPacket entryPacket content
     * @return the entry object
     */
    Object getEntryObject(IEntryPacket entryPacket)
            throws UnusableEntryException;

    Entry getEntry(IGSEntry entry) throws UnusableEntryException;

    void setMappingDirectoryLocations(String[] mappingDirectoryLocations)
            throws IOException;

    Object getObject(IEntryPacket entryPacket, boolean returnOnlyUID,
                     IRemoteJSpace space) throws UnusableEntryException;

    Object getUpdateResult(IEntryPacket oldEntryPacket, IEntryPacket updatePacket,
            Object newEntry, boolean returnOnlyUIDs, boolean writeIfAbsent,
            int serializationType, boolean returnEntryPacket) throws UnusableEntryException;

    LeaseContext getWriteResult(Object entry, IEntryPacket entryPacket,
                                Lease writeResult, IRemoteJSpace proxyRemoteSpace);

    void setUID(Object entry, IEntryPacket entryPacket, String uid);

    /**
     * Fails with UnknownTypeException when no descriptor is known for the packet's class name and
     * codebase; otherwise the packet is rebound to that descriptor with both update flags set.
     */
    void fillEntryPacket(IEntryPacket ep) throws UnknownTypeException;

    ExternalEntry getExternalEntry(IEntryPacket entryPacket)
            throws UnusableEntryException;

    ExternalEntry getExternalEntry(IGSEntry entry)
            throws UnusableEntryException;

    IEntryPacket getEntryPacketFromExternalEntry(ExternalEntry externalEntry,
                                                 ITypeDescriptor desc) throws UnusableEntryException;

    /**
     * Construct entry from IGSEntry
     */
    Object getObjectFromIGSEntry(IGSEntry entry) throws UnusableEntryException;

    /**
     * Callers use forceFullPacket to ask for a complete packet; in TypeManager the three-argument
     * overload below behaves as forceFullPacket=false.
     */
    IEntryPacket getEntryPacketFromObject(IRemoteJSpace spaceTargetStub, Object obj,
                                          boolean ignoreGenerateAutoPK, boolean forceFullPacket)
            throws UnusableEntryException;

    ITemplatePacket getTemplatePacketFromObject(IRemoteJSpace spaceTargetStub,
                                                Object obj, boolean ignoreGenerateAutoPK, boolean forceFullPacket)
            throws UnusableEntryException;

    IEntryPacket getEntryPacketFromObject(IRemoteJSpace spaceTargetStub, Object obj,
                                          boolean ignoreGenerateAutoPK) throws UnusableEntryException;

    ITemplatePacket getTemplatePacketFromObject(IRemoteJSpace spaceTargetStub, Object obj)
            throws UnusableEntryException;

    void updateTypeDescriptorFromClient(IEntryPacket entryPacket);

    String getObjectUID(Object entry);

    IEntryPacket constructEntryPacketFromObject(Object entry)
            throws UnusableEntryException;

    /**
     * Returns the index of the tokenized String property in the template's descriptor. It throws
     * an unchecked exception when that field is absent, is not a String, or is not the field
     * already cached on the descriptor.
     */
    int handleTokenizedTemplate(TokenQuery tokenTemplate, Entry template);
}
