/*
 * Reads up to maxEntries matching entries from a single space for a ReadMultipleProxyAction and
 * sets the resulting array as the action's result. An externalizable parameter goes to the
 * inherited readMultipleExternalizable helper. Otherwise the query type chooses among the
 * inherited readMultiple helper, readMultSQLTemplate and readMultRegExQuery. The boolean passed to
 * the helpers and to the regex call is false here; the take-multiple listener, which shares this
 * dispatch, passes true. No branch forwards a timeout from the action.
 */
package com.torvelio.core.client.single.action;

import com.torvelio.core.SpaceContext;
import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.RegExQuery;
import com.torvelio.core.client.SQLQuery;
import com.torvelio.core.client.action.ParamProxyAction;
import com.torvelio.core.client.action.ReadMultipleProxyAction;

import net.jini.core.entry.Entry;

/** 
 * Single {@link com.torvelio.core.client.action.ProxyActionListener} implementation for the
 * read multiple actions.
 * See {@link com.torvelio.core.client.action.ReadMultipleProxyAction}
 *
 * @see AbstractSingleSpaceReadTakeMultipleActionListener for details 
 */
public class SingleSpaceReadMultipleActionListener extends AbstractSingleSpaceReadTakeMultipleActionListener {
    @Override
    public void onAction(ReadMultipleProxyAction action)
        throws Exception {
        final JSpaceProxy spaceProxy = (JSpaceProxy) action.getSpaceProxy();
        // The returned SpaceContext is only consumed by the inherited helpers; the SQL and regex
        // calls do not take it.
        final SpaceContext spaceContext = spaceProxy.checkPermission('R');
        //support for externalizable template
        if (action.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE) {
            readMultipleExternalizable(action, false,spaceContext);
            return;
        }
        final Entry template = (Entry) action.getParam();
        Entry[] result = null;
        switch (action.getParamQueryType()) {
            case NO_QUERY:
                // The action's maxEntries is forwarded unchanged in every branch, so the result
                // array is bounded by that value.
                result = readMultiple(spaceProxy,
                        template,
                        action.getTransaction(),
                        false,
                        action.getMaxEntries(),
                        action.getModifiers(),spaceContext);
                break;
            case SQL_QUERY:
                result = spaceProxy.readMultSQLTemplate((SQLQuery) template,
                        action.getTransaction(),
                        action.getMaxEntries(),
                        action.getModifiers());
                break;

            case REGEX_QUERY:
                result = spaceProxy.readMultRegExQuery((RegExQuery) template,
                        action.getTransaction(),
                        false,
                        action.getMaxEntries(),
                        action.getModifiers());
                break;
            // An unlisted query type leaves the array null rather than empty.
            default:
                break;
        }

        action.setResult(result);

    }
}
