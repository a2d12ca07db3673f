/*
 * Runs after an action has been processed and turns the space's entries back into POJOs. It also
 * copies values from the converted entries back into the caller's original objects. The op type
 * fixed at construction picks the READ, WRITE or UPDATE branch. It relies on
 * PreConvertProxyActionListener having saved the original parameter with setOrigParam and having
 * replaced POJO parameters with entries, since it reads both getOrigParam and getParam. Every
 * conversion goes through the shared static JSpaceProxyUtil.converter.
 */
package com.torvelio.core.client.action.common;

import com.mileren.converter.pojo.Pojo2ExternalEntryConverter;
import com.torvelio.core.IGSEntry;
import com.torvelio.core.LeaseProxy;
import com.torvelio.core.client.JSpaceProxyUtil;
import com.torvelio.core.client.action.ParamProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.ResultProxyAction;
import com.torvelio.core.client.action.WriteProxyAction;
import com.torvelio.support.LeaseHelper;

import net.jini.core.entry.Entry;

/**
 * Converts the Proxy action result from external entry to POJO.
 * After the action has been processed, the original POJO's property values
 * are updated from the resultant entry.
 */
public class PostConverterProxyActionListener implements ProxyActionListener {
    /**
     * Set once in the constructor; the no-argument constructor selects READ.
     */
    private ConvertOpType opType;
    
    public PostConverterProxyActionListener() {
        this(ConvertOpType.READ);
    }
    
    public PostConverterProxyActionListener(ConvertOpType opType) {
        this.opType = opType;
    }
    
    public void onAction(ParamProxyAction action) throws Exception {
        // ENTRY and EXTERNALIZABLE parameters were never turned into entries before the call, so
        // there is nothing to convert back.
        if (action.getParamType() == ParamProxyAction.ParamType.ENTRY)
            return;
        
        if (action.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE)
            return;
        
        if (opType == ConvertOpType.READ) {
            // In the READ branch the action must be a ResultProxyAction, or this cast throws
            // ClassCastException.
            ResultProxyAction proxyAction = (ResultProxyAction)action;
            if (proxyAction.getResult() == null)
                return;
            
            if (proxyAction.getResultType() == ResultProxyAction.ResultType.ENTRY)
                return;

            // Array results are converted element by element. Entries become POJOs and anything
            // else, including null, is copied as is: for example, [entryA, null] becomes [pojoA,
            // null].
            if (proxyAction.getResult().getClass().isArray()) {
                Object[] resultArray = (Object[]) proxyAction.getResult();
                Object[] pojoArray = new Object[resultArray.length];
                for (int i = 0; resultArray != null && i < resultArray.length; ++i) {
                    if (resultArray[i] instanceof Entry)
                        pojoArray[i] = JSpaceProxyUtil.converter.toPojo((Entry)resultArray[i]);
                    else
                        pojoArray[i] = resultArray[i];
                }
                // The result is replaced by a new Object[] of the same length, not by an array of
                // the original element type.
                proxyAction.setResult(pojoArray);
            } else {
                // A single non-array result must be an Entry; any other type throws
                // ClassCastException here.
                proxyAction.setResult(JSpaceProxyUtil.converter.toPojo((Entry)proxyAction.getResult()));
            }
        } else if (opType == ConvertOpType.WRITE) {
            // For array writes, getParam must be the Entry[] built before the call, and
            // getOrigParam the matching POJO array. Elements are paired by index.
            if (action.getParam().getClass().isArray()) {
                Entry[] paramArray = (Entry[]) action.getParam();
                Object[] origParamArray = (Object[]) action.getOrigParam();
                // The loop is bounded by the original array's length, so paramArray must be at
                // least as long.
                for (int i = 0; i < origParamArray.length; ++i) {
                    ((Pojo2ExternalEntryConverter)JSpaceProxyUtil.converter).updatePOJOFromIGSEntry((IGSEntry)paramArray[i], origParamArray[i]);
                }
            } else {
                ((Pojo2ExternalEntryConverter)JSpaceProxyUtil.converter).updatePOJOFromIGSEntry(
                        (IGSEntry)action.getParam(), action.getOrigParam());
                
                // Only single writes reach the lease handling. The lease's object is swapped for
                // its POJO form so the caller sees a POJO through the lease.
                Object leaseContext = ((WriteProxyAction)action).getLeaseContext();
                LeaseProxy leaseProxy = leaseContext instanceof LeaseProxy ? (LeaseProxy) leaseContext : null;
                // The lease is left unchanged when there is no lease context, when the context is
                // not a LeaseProxy, or when it holds no object.
                if (leaseProxy == null || leaseProxy.getObject() == null)
                    return;
                
                LeaseHelper.updateLeaseObject(leaseProxy, JSpaceProxyUtil.converter.toPojo((Entry)leaseProxy.getObject()));
            }
        } else if (opType == ConvertOpType.UPDATE) {
            ResultProxyAction proxyAction = (ResultProxyAction)action;
            if (proxyAction.getResult() == null)
                return;
            
            if (proxyAction.getResult().getClass().isArray()) {
                Object[] origParamArray = (Object[]) proxyAction.getOrigParam();
                Entry[] paramArray = (Entry[]) proxyAction.getParam();
                Object[] resultArray = (Object[]) proxyAction.getResult();
                Object[] pojoArray = new Object[resultArray.length];
                // The original POJO at an index is updated only when that index came back as an
                // Entry. Other slots are copied into the result, and their originals are left
                // unchanged.
                for (int i = 0; i < resultArray.length; ++i) {
                    if (resultArray[i] instanceof Entry) {
                        pojoArray[i] = JSpaceProxyUtil.converter.toPojo((Entry)resultArray[i]);
                        ((Pojo2ExternalEntryConverter)JSpaceProxyUtil.converter).updatePOJOFromIGSEntry((IGSEntry)paramArray[i], origParamArray[i]);
                    } else {
                        pojoArray[i] = resultArray[i];
                    }
                }
                proxyAction.setResult(pojoArray);
            } else {
                // For a single update, the result is converted first and then the caller's
                // original POJO is updated from the parameter entry.
                proxyAction.setResult(JSpaceProxyUtil.converter.toPojo((Entry)proxyAction.getResult()));
                ((Pojo2ExternalEntryConverter)JSpaceProxyUtil.converter).updatePOJOFromIGSEntry(
                        (IGSEntry)proxyAction.getParam(), proxyAction.getOrigParam());
            }
        }
    }
    
    
    public void onAction(ProxyAction action) throws Exception {
        onAction((ParamProxyAction) action);
    }
    
    public static enum ConvertOpType {
        READ, WRITE, UPDATE
    }
}
