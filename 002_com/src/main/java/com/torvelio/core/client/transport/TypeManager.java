/*
 * Carries out client-side type handling for one space proxy. It reads the proxy's settings once
 * and hands descriptor lookup, object rebuilding and packet building to a JSpaceProxyUtil made for
 * that proxy. Packet-building requests all pass through the five-argument
 * getEntryPacketFromObject, which chooses a source by the object's runtime kind. It then stamps
 * proxy-wide flags on the result: no write lease, FIFO ordering, and a version reset when
 * versioning is off. Conversion to ExternalEntry or back to a plain object first looks up a
 * descriptor by class name and codebase, then fills a new instance from the stored field values
 * and entry info.
 */
package com.torvelio.core.client.transport;

import com.torvelio.core.EntryPacketFactory;
import com.torvelio.core.IEntryPacket;
import com.torvelio.core.IGSEntry;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.ITemplatePacket;
import com.torvelio.core.ITypeDescriptor;
import com.torvelio.core.LeaseContext;
import com.torvelio.core.TemplatePacketFactory;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.client.EntrySnapshot;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.IDirectSpaceProxy;
import com.torvelio.core.client.JSpaceProxyUtil;
import com.torvelio.core.client.ProxySettings;
import com.torvelio.core.client.TokenQuery;
import com.torvelio.core.exception.internal.ProxyInternalSpaceException;
import com.torvelio.kernel.JSpaceUtilities;

import java.io.IOException;
import java.rmi.server.RMIClassLoader;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.lease.Lease;

public class TypeManager implements ITypeManager {
    /**
     * Holds descriptor state for this proxy; clean() and deleteClassDefinition() clear it through
     * this field.
     */
    private JSpaceProxyUtil _proxyUtil;
    private ProxySettings _proxySettings;
    private IDirectSpaceProxy _proxy;

    /**
     * The helper's serialization type and implicit index count come from the settings read here,
     * so later settings changes do not reach the helper.
     */
    public TypeManager(IDirectSpaceProxy proxy) {
        _proxy = proxy;
        this._proxySettings = proxy.getProxySettings();
        this._proxyUtil = new JSpaceProxyUtil(proxy,
                _proxySettings.getSerializationType(),
                _proxySettings.getImplicitNumOfIndexes());
    }

    public ITypeDescriptor getTypeDescriptor(IEntryPacket packet) {
        return _proxyUtil.getTypeDescriptor(packet);
    }

    public ITypeDescriptor getTypeDescriptor(String className, String codebase,
                                             Object entry) {
        // The trailing null is the helper's fourth argument; no overload here supplies anything
        // else.
        return _proxyUtil.getTypeDescriptor(className, codebase, entry, null);
    }

    public ITypeDescriptor getTypeDescriptor(String className, String codeBase) {
        // Looks up by name and codebase alone, with no entry instance available to help.
        return getTypeDescriptor(className, codeBase, null);
    }

    public void clean() {
        _proxyUtil.clear();
    }

    public void deleteClassDefinition(String className) {
        _proxyUtil.deleteClassDefinitionFromProxy(className);
    }

    public ITypeDescriptor getTypeDescriptor(String className) {
        return _proxyUtil.getTypeDescriptor(className);
    }

    /**
     * Constructs original object, the space entry is based on.
     *
     * @param entryPacket entryPacket content
     * @return the entry object
     */
    public Object getEntryObject(IEntryPacket entryPacket)
            throws UnusableEntryException {
        return _proxyUtil.getEntryObject(entryPacket);
    }

    public Entry getEntry(IGSEntry entry) throws UnusableEntryException {
        return _proxyUtil.getEntry(entry);
    }

    private IEntryPacket buildEntryPacket(Object obj, String codebase,
                                          IRemoteJSpace space, boolean isIgnoreGenerateAutoPK,
                                          boolean fullPacket, int serialazableType, boolean isTemplate)
            throws UnusableEntryException {
        return _proxyUtil.buildEntryPacket(obj, codebase, space,
                isIgnoreGenerateAutoPK, fullPacket, serialazableType, isTemplate);
    }

    public void setMappingDirectoryLocations(String[] mappingDirectoryLocations)
            throws IOException {
        _proxyUtil.setMappingDirectoryLocations(mappingDirectoryLocations);
    }

    public Object getObject(IEntryPacket entryPacket, boolean returnOnlyUID,
                            IRemoteJSpace space) throws UnusableEntryException {
        return _proxyUtil.getObject(entryPacket, returnOnlyUID, space);
    }

    public Object getUpdateResult(IEntryPacket oldEntryPacket, IEntryPacket updatePacket,
            Object newEntry, boolean returnOnlyUIDs, boolean writeIfAbsent,
            int serializationType, boolean returnEntryPacket) throws UnusableEntryException {
        return _proxyUtil.getUpdateResult(oldEntryPacket, updatePacket, newEntry, returnOnlyUIDs, writeIfAbsent, returnEntryPacket);
    }

    public LeaseContext getWriteResult(Object entry, IEntryPacket entryPacket,
                                       Lease writeResult, IRemoteJSpace proxyRemoteSpace) {
        return _proxyUtil.getWriteResult(entry, entryPacket,
                writeResult, proxyRemoteSpace);
    }

    public void setUID(Object entry, IEntryPacket entryPacket, String uid) {
        _proxyUtil.setUID(entry, entryPacket, uid);
    }

    public void fillEntryPacket(IEntryPacket ep) throws UnknownTypeException {
        // Looks up by name and codebase only, with no entry instance, so a type the proxy has
        // never seen comes back null and ends in the exception below.
        ITypeDescriptor tte = getTypeDescriptor(ep.getClassName(), ep.getCodebase(), null);
        if (tte == null)
            throw new UnknownTypeException("Missing metadata for class: " + ep.getClassName(), ep.getClassName());

        // Both flags are true, unlike the read-only conversions below, so the packet gets a new
        // dynamic-property set and a refreshed descriptor.
        ep.updateTypeDescriptor(tte, true /* forceNewDynamicProperties */, true /* updateDescriptor */);
    }


    /**
     * Converts IEntryPacket to ExternalEntry
     *
     * @param entryPacket will be converted to External Entry
     */
    public ExternalEntry getExternalEntry(IEntryPacket entryPacket) throws UnusableEntryException {
        // An unknown type is reported as UnusableEntryException that wraps UnknownTypeException,
        // because this method may only throw the former.
        ITypeDescriptor tte = getTypeDescriptor(entryPacket.getClassName(), entryPacket.getCodebase(), null);
        if (tte == null)
            throw JSpaceUtilities.buildUnusableEntryException(new UnknownTypeException("Metadata is unknown. Execute snapshot() before " +
                    "working with desired Object class.", entryPacket.getClassName()));

        entryPacket.updateTypeDescriptor(tte, false, false);

        ITypeDescriptor descriptor = entryPacket.getTypeDescriptor();
        return (ExternalEntry) descriptor.toObject(entryPacket, ITypeDescriptor.Type.EXTERNAL_ENTRY);
    }

    /**
     * Converts IGSEntry to ExternalEntry
     *
     * @param entry will be converted to External Entry
     */
    public ExternalEntry getExternalEntry(IGSEntry entry) throws UnusableEntryException {
        ITypeDescriptor tte = getTypeDescriptor(entry.getClassName(), entry.getCodebase(), null);
        // Any failure from here on is wrapped as UnusableEntryException, including a null
        // descriptor from the lookup above.
        try {
            ExternalEntry result = (ExternalEntry) tte.newInstance(ITypeDescriptor.Type.EXTERNAL_ENTRY);
            tte.setValues(result, entry.getFieldsValues(), ITypeDescriptor.Type.EXTERNAL_ENTRY);
            tte.setEntryInfo(result, entry.getUID(), entry.getVersion(), entry.getTimeToLive(), ITypeDescriptor.Type.EXTERNAL_ENTRY);
            // The descriptor is attached to the result after its values and entry info are set.
            result.updateTypeDescription(tte);

            return result;
        } catch (Exception e) {
            throw new UnusableEntryException(e);
        }
    }


    /**
     * Converts ExternalEntry to IEntryPacket.
     */
    public IEntryPacket getEntryPacketFromExternalEntry(ExternalEntry externalEntry, ITypeDescriptor desc) throws UnusableEntryException {
        return buildEntryPacket(externalEntry, desc.getCodeBase(), null, true, false, _proxySettings.getSerializationType(), false);
    }

    /**
     * Construct entry from IGSEntry
     */
    public Object getObjectFromIGSEntry(IGSEntry entry) throws UnusableEntryException {
        ITypeDescriptor typeInfo = getTypeDescriptor(entry.getClassName(), entry.getCodebase());
        // Unlike fillEntryPacket, an unknown type yields null here, not an exception.
        if (typeInfo == null)
            return null;

        try {
            // The descriptor decides which kind of instance to build, and the same type is used
            // for values and entry info.
            ITypeDescriptor.Type type = typeInfo.getObjectType();

            Object result = typeInfo.newInstance(type);

            typeInfo.setValues(result, entry.getFieldsValues(), type);
            typeInfo.setEntryInfo(result, entry.getUID(), entry.getVersion(), entry.getTimeToLive(), type);

            return result;
        } catch (Exception e) {
            throw new UnusableEntryException(e);
        }
    }

    public final IEntryPacket getEntryPacketFromObject(IRemoteJSpace spaceTargetStub, Object obj,
                                                       boolean ignoreGenerateAutoPK, boolean forceFullPacket)
            throws UnusableEntryException {
        return getEntryPacketFromObject(spaceTargetStub, obj, ignoreGenerateAutoPK, forceFullPacket, false/*isTemplate*/);
    }

    public final ITemplatePacket getTemplatePacketFromObject(IRemoteJSpace spaceTargetStub, Object obj,
                                                             boolean ignoreGenerateAutoPK, boolean forceFullPacket)
            throws UnusableEntryException {
        return (ITemplatePacket) getEntryPacketFromObject(spaceTargetStub, obj, ignoreGenerateAutoPK, forceFullPacket, true/*isTemplate*/);
    }

    /**
     * Every other packet-building overload ends up here.
     */
    public final IEntryPacket getEntryPacketFromObject(IRemoteJSpace spaceTargetStub, Object obj,
                                                       boolean ignoreGenerateAutoPK, boolean forceFullPacket, boolean isTemplate)
            throws UnusableEntryException {

        IEntryPacket result = null;

        // A null object becomes an empty ENTRY-typed packet; the isTemplate flag only picks the
        // factory.
        if (obj == null) {
            if (isTemplate)
                result = TemplatePacketFactory.createEmptyPacket(ITypeDescriptor.Type.ENTRY);
            else
                result = EntryPacketFactory.createEmptyPacket(ITypeDescriptor.Type.ENTRY);
        } else if (obj instanceof IEntryPacket)
        {
            // The caller's packet is used as it is, not copied, so the flag settings below change
            // the caller's object.
            result = (IEntryPacket) obj;

            ITypeDescriptor typeDesc = getTypeDescriptor(result);
            // A supplied packet is rebound to its descriptor only when a full packet is forced.
            if (forceFullPacket)
                result.updateTypeDescriptor(typeDesc, true, true);
        } else if (obj instanceof EntrySnapshot) {
            result = ((EntrySnapshot) obj).getEntryPacket();
        } else {
            ignoreGenerateAutoPK = ignoreGenerateAutoPK || _proxySettings.isSecondary();

            result = buildEntryPacket(obj, _proxySettings.getCodebase(), spaceTargetStub,
                    ignoreGenerateAutoPK, forceFullPacket, _proxySettings.getSerializationType(),
                    isTemplate);
        }

        /**
         * This IEntryPacket doesn't need write lease
         */
        if (_proxySettings.isNOWriteLeaseMode())
            result.setNoWriteLease(true);

        /**
         *  This IEntryPacket need to be stored in space with fifo ordering
         */
        if (_proxySettings.isFifo()) {
            // The FIFO flag is only ever turned on here, never off.
            result.setFifo(true);
        }

        // This applies on every branch, so a packet the caller supplied loses its version when the
        // proxy is not versioned.
        if (!_proxySettings.isVersioned()) {
            result.setVersion(0);
        }

        return result;
    }

    public final IEntryPacket getEntryPacketFromObject(IRemoteJSpace spaceTargetStub, Object obj,
                                                       boolean ignoreGenerateAutoPK) throws UnusableEntryException {
        // Builds a plain entry, not a template, without forcing a full packet.
        return getEntryPacketFromObject(spaceTargetStub, obj, ignoreGenerateAutoPK, false);
    }

    public ITemplatePacket getTemplatePacketFromObject(IRemoteJSpace spaceTargetStub, Object obj) throws UnusableEntryException {
        return (ITemplatePacket) getEntryPacketFromObject(spaceTargetStub, obj, true, false, true);
    }

    public void updateTypeDescriptorFromClient(IEntryPacket entryPacket) {
        // The packet itself is passed as the entry argument, giving the helper more to work with
        // than the name and codebase lookups elsewhere.
        ITypeDescriptor tte = getTypeDescriptor(entryPacket.getClassName(), entryPacket.getCodebase(), entryPacket);
        entryPacket.updateTypeDescriptor(tte, false, false);
    }

    /**
     * Packet-like kinds are checked first, so their UID is read directly with no descriptor
     * lookup.
     */
    public String getObjectUID(Object entry) {
        if (entry instanceof IEntryPacket) {
            return ((IEntryPacket) entry).getUID();
        } else if (entry instanceof EntrySnapshot) {
            return ((EntrySnapshot) entry).getEntryPacket().getUID();
        } else if (entry instanceof ExternalEntry) {
            return ((ExternalEntry) entry).getUID();
        }

        // Any other object is resolved by its runtime class name with no codebase, and its UID is
        // taken through the descriptor.
        ITypeDescriptor desc = getTypeDescriptor(entry.getClass().getName(), null, entry);
        return desc.getUID(entry, null, false);
    }

    public IEntryPacket constructEntryPacketFromObject(Object entry) throws UnusableEntryException {
        return getEntryPacketFromObject(_proxy.getRemoteJSpace(), entry, true);
    }

    /**
     * An ExternalEntry template names its class in m_ClassName and keeps the proxy's codebase. Any
     * other template uses its runtime class, with the codebase from the RMI class annotation.
     */
    public int handleTokenizedTemplate(TokenQuery tokenTemplate, Entry template) {
        String tokenizedFieldName = tokenTemplate.getTokenizedFieldName();
        String codebase = _proxySettings.getCodebase();
        String className;
        if (template instanceof ExternalEntry) {
            className = ((ExternalEntry) template).m_ClassName;
        } else {
            Class clazz = template.getClass();
            codebase = RMIClassLoader.getClassAnnotation(clazz);
            className = clazz.getName();
        }

        ITypeDescriptor typeInfo = getTypeDescriptor(className, codebase, template);

        // -1 means no tokenized field has been found yet; the checks below rely on it.
        int tokenizedFieldPosition = -1;

        ITypeDescriptor.Property[] properties = typeInfo.getProperties();
        if (properties != null) {
            // A cached index on the descriptor is used first; the loop runs only while the
            // position is still -1.
            tokenizedFieldPosition = typeInfo.getTokenizedFieldIndex();

            // If for some reason typeInfo didnt found the tokenized field
            for (int i = 0; tokenizedFieldPosition == -1 && i < properties.length; i++) {
                // Matching ignores case. Only a String property is accepted, and the first match
                // is saved back to the descriptor so later calls skip the scan.
                if (properties[i].getName().equalsIgnoreCase(tokenizedFieldName)) {
                    if (!properties[i].getType().equals(String.class.getName())) {
                        throw new ProxyInternalSpaceException("TokenQuery's tokenizer field '" + tokenizedFieldName + "' must be of type java.lang.String");
                    }
                    tokenizedFieldPosition = i;
                    typeInfo.setTokenizedFieldIndex(tokenizedFieldPosition);
                }
            }
        }
        if (tokenizedFieldPosition == -1) {
            throw new ProxyInternalSpaceException("TokenQuery's entry '" + template.getClass().getName() + "' does not contain '" + tokenizedFieldName + "' field");
        }

        // The final check is case-sensitive. If the descriptor has cached index 2 for "title" and
        // the query names "body", or the scan matched "text" while the query says "Text", the call
        // throws here.
        if (!properties[tokenizedFieldPosition].getName().equals(tokenizedFieldName)) {
            throw new ProxyInternalSpaceException("TokenQuery allows only one tokenized field per class");
        }

        return tokenizedFieldPosition;
    }


}
