/*
 * Takes up to maxEntries matches from one space: the generic onAction casts to
 * ReadMultipleProxyAction, and the typed overload sends externalizable parameters straight to the
 * remote space's readMultiple with take semantics. Otherwise it routes the Entry template by query
 * type to the inherited readMultiple helper, the proxy's SQL take or its regex read in take mode.
 * The resulting array becomes the action's result.
 */
package com.torvelio.core.client.single.action;

import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.RegExQuery;
import com.torvelio.core.client.SQLQuery;
import com.torvelio.core.client.action.ParamProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ReadMultipleProxyAction;

import net.jini.core.entry.Entry;

public class SingleSpaceTakeMultipleActionListener extends AbstractSingleSpaceReadTakeMultipleActionListener {

     
    
    
    @Override
    public void onAction(ReadMultipleProxyAction action) throws Exception {
        JSpaceProxy spaceProxy =  (JSpaceProxy) action.getSpaceProxy();
        // The early return keeps externalizable parameters away from the Entry cast below.
        if (action.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE) {
             action.setResult( spaceProxy.getRemoteJSpace().readMultiple(action.getParam(), action.getTransaction(), action.getMaxEntries(),
                     true /*useTakeSemantics*/, action.getModifiers()));
            return;
        }

        Entry template = (Entry) action.getParam();
        Entry[] result = null;
        switch (action.getParamQueryType()) {
        case NO_QUERY:
            result = readMultiple(spaceProxy, template, action.getTransaction(), true /*useTakeSemantics*/, action.getMaxEntries(),
                    action.getModifiers());
            break;

        case SQL_QUERY:
             result = spaceProxy.takeMultSQLTemplate((SQLQuery) template, action.getTransaction(), action.getMaxEntries());
            break;

        case REGEX_QUERY:
            result = spaceProxy.readMultRegExQuery((RegExQuery) template, action.getTransaction(), true /*useTakeSemantics*/, action.getMaxEntries());
            break;
        // An unlisted query type leaves result null, so the action's result is null rather than an
        // empty array.
        default:
            break;
        }
        
        action.setResult(result);

    }

    @Override
    public void onAction(ProxyAction action) throws Exception {
        onAction((ReadMultipleProxyAction) action);
        
    }

}
