/*
 * Carries out a single-space read for a ReadProxyAction and stores the matched entry on the action
 * as its result. After the permission check, an externalizable parameter is handed whole to the
 * inherited readExternalizable helper and the method returns. Any other parameter is treated as an
 * Entry, and its query type picks among the inherited read helper, the proxy's SQL read and the
 * proxy's regex read. Both boolean flags stay false here; the ifExists listener sets the first to
 * true and the take listeners set the second.
 */
package com.torvelio.core.client.single.action;

import com.torvelio.core.SpaceContext;
import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.RegExQuery;
import com.torvelio.core.client.SQLQuery;
import com.torvelio.core.client.action.ParamProxyAction;
import com.torvelio.core.client.action.ReadProxyAction;

import net.jini.core.entry.Entry;

/**
 * Single {@link com.torvelio.core.client.action.ProxyActionListener} implementation for the {@link
 * com.torvelio.core.client.JSpaceProxy#read(net.jini.core.entry.Entry)} actions.
 * See {@link com.torvelio.core.client.action.ReadProxyAction}
 *
 * @see AbstractSingleSpaceReadTakeActionListener for details
 */
public class SingleSpaceReadActionListener extends AbstractSingleSpaceReadTakeActionListener {
    @Override
    public void onAction(ReadProxyAction action)
        throws Exception {
        // The action's proxy is cast to JSpaceProxy, so a listener given any other proxy type
        // fails here with a ClassCastException.
        final JSpaceProxy spaceProxy = (JSpaceProxy) action.getSpaceProxy();
        // The SpaceContext returned by the permission check is passed on to the inherited helpers.
        final SpaceContext spaceContext = spaceProxy.checkPermission('R');
        //support for externalizable template check
        if (action.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE) {
            readExternalizable(action, false, false,spaceContext);
            return;
        }
        // Only non-externalizable parameters reach this cast, because the externalizable branch
        // has already returned.
        final Entry template = (Entry) action.getParam();
        Entry result = null;
        switch (action.getParamQueryType()) {
            case NO_QUERY:
                result = read(spaceProxy, template, action.getTransaction(),
                        action.getTimeout(),
                        false,
                        false,
                        action.getModifiers(),spaceContext);
                break;

            case SQL_QUERY:
                result = spaceProxy.readSQLTemplate((SQLQuery) template,
                        action.getTransaction(),
                        action.getModifiers());
                break;

            case REGEX_QUERY:
                result = spaceProxy.readRegExQuery((RegExQuery) template,
                        action.getTransaction(),
                        action.getTimeout(),
                        false,
                        false,
                        action.getModifiers());
                break;
            // A query type not listed leaves result null, so the action receives null.
            default:
                break;

        }
        action.setResult(result);
    }
}
