/*
 * Carries out takeIfExists against a single space and stores the removed entry on the action. This
 * is the one read/take listener that passes true for both flags to readExternalizable, read and
 * readRegExQuery. It also checks permission 'W', like the plain take. The SQL branch is identical
 * to the plain take's, because takeSQLTemplate takes no if-exists flag.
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
 * com.torvelio.core.client.JSpaceProxy#takeIfExists(net.jini.core.entry.Entry)} actions.
 * See {@link com.torvelio.core.client.action.ReadProxyAction}
 *
 * @see AbstractSingleSpaceReadTakeActionListener for details
 */
public class SingleSpaceTakeIfExistsActionListener extends AbstractSingleSpaceReadTakeActionListener {
    
    @Override
    public void onAction(ReadProxyAction action)
        throws Exception {
        final JSpaceProxy spaceProxy = (JSpaceProxy) action.getSpaceProxy();
        // 'W' is checked as for the plain take; the SpaceContext goes to the inherited helpers.
        final SpaceContext spaceContext = spaceProxy.checkPermission('W');
        //support for externalizable template check
        if (action.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE) {
            // Both flags are true: the first selects if-exists and the second selects take.
            readExternalizable(action, true, true,spaceContext);
            return;
        }
        final Entry template = (Entry) action.getParam();
        Entry result = null;
        switch (action.getParamQueryType()) {
            case NO_QUERY:
                result = read(spaceProxy, template, action.getTransaction(),
                        action.getTimeout(),
                        true,
                        true,
                        action.getModifiers(),spaceContext);
                break;

            case SQL_QUERY:
                // This call takes neither a timeout nor an if-exists flag, so SQL queries behave
                // here as in the plain take listener.
                result = spaceProxy.takeSQLTemplate((SQLQuery) template, action.getTransaction());
                break;

            case REGEX_QUERY:
                result = spaceProxy.readRegExQuery((RegExQuery) template,
                        action.getTransaction(),
                        action.getTimeout(),
                        true,
                        true,
                        action.getModifiers());
                break;

            // Any other query type leaves result null.
            default:
                break;
        }

        action.setResult(result);
    }
}
