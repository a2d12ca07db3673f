/*
 * Takes up to maxEntries matching entries from a single space and sets the resulting array on the
 * action. It follows the read-multiple listener's dispatch, but checks permission 'W' and passes
 * true as the take flag to readMultipleExternalizable, readMultiple and readMultRegExQuery. SQL
 * queries go to takeMultSQLTemplate. No branch forwards a timeout.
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
 * Single implementation for the {@link
 * com.torvelio.core.client.JSpaceProxy#takeMultiple(net.jini.core.entry.Entry, int)} actions.
 * See {@link com.torvelio.core.client.action.ReadMultipleProxyAction}
 * 
 * @see AbstractSingleSpaceReadTakeMultipleActionListener for details
 */
public class SingleSpaceTakeMultipleActionListener extends AbstractSingleSpaceReadTakeMultipleActionListener {

    @Override
    public void onAction(ReadMultipleProxyAction action)
        throws Exception {
        final JSpaceProxy spaceProxy = (JSpaceProxy) action.getSpaceProxy();
        // 'W' is required here, unlike the read-multiple listener's 'R'.
        final SpaceContext spaceContext = spaceProxy.checkPermission('W');
        //support for externalizable template
        if (action.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE) {
           // The true flag distinguishes this from the read-multiple listener, which passes false
           // to the same helper.
           readMultipleExternalizable(action, true,spaceContext);
            return;
        }
        final Entry template = (Entry) action.getParam();
        Entry[] result = null;
        switch (action.getParamQueryType()) {
            case NO_QUERY:
                result = readMultiple(spaceProxy,
                                      template,
                                      action.getTransaction(),
                                      true,
                                      action.getMaxEntries(),
                                      action.getModifiers(),spaceContext);
                break;

            case SQL_QUERY:
                // Modifiers are not passed on this path, unlike the other two branches.
                result = spaceProxy.takeMultSQLTemplate((SQLQuery) template, action.getTransaction(),action.getMaxEntries());
                break;

            case REGEX_QUERY:
                // Regex takes reuse the read-multiple regex call with the take flag set to true.
                result = spaceProxy.readMultRegExQuery((RegExQuery) template, action.getTransaction(), true, action.getMaxEntries(), action.getModifiers());
                break;

            // An unlisted query type leaves the array null.
            default:
                break;
        }

        action.setResult(result);
    }
}
