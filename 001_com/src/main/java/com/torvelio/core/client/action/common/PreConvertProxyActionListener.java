/*
 * Prepares an action's parameter before the call. It saves the parameter as the original, then
 * classifies it as ENTRY, POJO or EXTERNALIZABLE and converts POJO parameters into entries. The
 * checks run in a fixed order: null, SQL query, regex query, Externalizable counterpart, non-POJO,
 * then conversion; each earlier case returns early. The query type it reads must already be set,
 * as QueryResolverActionListener in this package does. The parameter and query types it leaves
 * behind decide what PostConverterProxyActionListener and ExternalizableActionListener do later.
 */
package com.torvelio.core.client.action.common;

import com.torvelio.core.client.ConverterExternalEntry;
import com.torvelio.core.client.IDirectSpaceProxy;
import com.torvelio.core.client.JSpaceProxyUtil;
import com.torvelio.core.client.RegExQuery;
import com.torvelio.core.client.SQLQuery;
import com.torvelio.core.client.action.ParamProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;

import net.jini.core.entry.Entry;

/**
 * Converts the Proxy action parameter from POJO to external entry.
 * In addition, it can be configured to replace the parameter with its Externalizable
 * counterpart. This is relevant only for non embedded clients.
 */
public class PreConvertProxyActionListener implements ProxyActionListener {
    private ConvertOpType opType;
    /**
     * Passed to converter.toEntry on every conversion. It is true for READ and UPDATE and false
     * for WRITE.
     */
    private boolean isIgnoreGenerateAutoPK;
    /**
     * When false, the Externalizable substitution is never attempted, even for non-embedded
     * proxies.
     */
    private boolean supportExternalizable = true;
    
    public PreConvertProxyActionListener(ConvertOpType opType) {
        this(opType, true);
    }

    public PreConvertProxyActionListener(ConvertOpType opType, boolean supportExternalizable) {
        isIgnoreGenerateAutoPK = false;
        this.opType = opType;
        this.supportExternalizable = supportExternalizable;
        
        switch (opType) {
        case READ:
            isIgnoreGenerateAutoPK = true;
            break;
        case UPDATE:
            isIgnoreGenerateAutoPK = true;
            break;
        case WRITE:
            isIgnoreGenerateAutoPK = false;
            break;
        }
    }

    public void onAction(ParamProxyAction action) throws Exception {
        Object obj = action.getParam();
        action.setOrigParam(obj); // always save pre-converted POJO, required for propagation to the resultant pojo on some operations

        // A null parameter is marked ENTRY so that the later listeners skip it.
        if (obj == null) {
            action.setParamType(ParamProxyAction.ParamType.ENTRY);
            return;
        }

        // For an SQL query whose object is a POJO, the converted entry becomes the query's
        // template. The action's parameter stays the SQLQuery itself.
        if (action.getParamQueryType() == ParamProxyAction.ParamQueryType.SQL_QUERY) {
            SQLQuery sqlQuery = (SQLQuery) obj;
            if (JSpaceProxyUtil.isPojo(sqlQuery.getObject())) {
                sqlQuery.setTemplate(JSpaceProxyUtil.converter.toEntry(sqlQuery.getObject(), isIgnoreGenerateAutoPK));
                action.setParamType(ParamProxyAction.ParamType.POJO);
            } else {
                action.setParamType(ParamProxyAction.ParamType.ENTRY);
            }
                
            return;
        }
        
        // A regex query is only classified here; its object is not converted.
        if (action.getParamQueryType() == ParamProxyAction.ParamQueryType.REGEX_QUERY) {
            RegExQuery regExQuery = (RegExQuery) obj;
            if (JSpaceProxyUtil.isPojo(regExQuery.getObject())) {
                action.setParamType(ParamProxyAction.ParamType.POJO);
            } else {
                action.setParamType(ParamProxyAction.ParamType.ENTRY);
            }
                
            return;
        }
        
        // For non embedded clients, use the Externalizable counterpart of the parameter if there is one
        if (supportExternalizable && !((IDirectSpaceProxy)action.getSpaceProxy()).isEmbedded()) {
            // A non-null result replaces the parameter. The query type is reset to NO_QUERY, and
            // no entry conversion follows.
            Object externalizablePojo = JSpaceProxyUtil.getExternalizablePojo(obj);
            if (externalizablePojo != null) {
                action.setParam(externalizablePojo);
                action.setParamType(ParamProxyAction.ParamType.EXTERNALIZABLE);
                action.setParamQueryType(ParamProxyAction.ParamQueryType.NO_QUERY);
                return;
            }
        }
        
        // Non-POJO parameters are passed through unchanged and marked ENTRY.
        if (!JSpaceProxyUtil.isPojo(obj)) {
            action.setParamType(ParamProxyAction.ParamType.ENTRY);
            return;
        }
        
        // Each element is converted in order; for example, three POJOs become an Entry[3]. For
        // UPDATE, each converted entry must be a ConverterExternalEntry, or the cast throws
        // ClassCastException.
        if (obj.getClass().isArray()) {
            Object[] objectArray = (Object[]) obj;
            Entry[] entryArray = new Entry[objectArray.length];
            for (int i = 0; i < objectArray.length; ++i) {
                entryArray[i] = (Entry) JSpaceProxyUtil.converter.toEntry(objectArray[i], isIgnoreGenerateAutoPK);
                if (opType == ConvertOpType.UPDATE) {
                    ((ConverterExternalEntry)entryArray[i]).updateUIDWithGeneratedUid();
                }
            }
            action.setParam(entryArray);
        } else {
            action.setParam(JSpaceProxyUtil.converter.toEntry(obj, isIgnoreGenerateAutoPK));
            if (opType == ConvertOpType.UPDATE) {
                ((ConverterExternalEntry)action.getParam()).updateUIDWithGeneratedUid();
            }
        }
        // After conversion the parameter is always an entry or an Entry[], and it is marked POJO
        // with NO_QUERY.
        action.setParamType(ParamProxyAction.ParamType.POJO);
        action.setParamQueryType(ParamProxyAction.ParamQueryType.NO_QUERY);
    }
    
    public void onAction(ProxyAction action) throws Exception {
        onAction((ParamProxyAction) action);
    }
    
    public static enum ConvertOpType {
        READ, WRITE, UPDATE
    }
}
