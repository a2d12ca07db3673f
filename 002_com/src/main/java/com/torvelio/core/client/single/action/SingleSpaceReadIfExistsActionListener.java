/*
 * Carries out readIfExists against a single space and stores the matched entry on the action. The
 * dispatch is the same as in the plain read listener. The difference is that readExternalizable,
 * read and readRegExQuery get true as their first flag. The SQL branch calls readSQLTemplate
 * exactly as the plain read does, since that call takes no such flag.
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
 * Single implementation for the {@link
 * com.torvelio.core.client.JSpaceProxy#readIfExists(net.jini.core.entry.Entry)} actions.
 * See {@link com.torvelio.core.client.action.ReadProxyAction}
 *
 * @see AbstractSingleSpaceReadTakeActionListener for details
 */
public class SingleSpaceReadIfExistsActionListener extends AbstractSingleSpaceReadTakeActionListener {
    @Override
    public void onAction(ReadProxyAction action)
        throws Exception {
        final JSpaceProxy spaceProxy = (JSpaceProxy) action.getSpaceProxy();
        // The read variants check permission 'R', while the take variants ask for 'W'.
        final SpaceContext spaceContext = spaceProxy.checkPermission('R');

        //support for externalizable template
        if (action.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE) {
            // The first flag is true to select the if-exists form. The second stays false, unlike
            // the take listeners, which pass true.
            readExternalizable(action, true, false,spaceContext);
            return;
        }
        final Entry template = (Entry) action.getParam();
        Entry result = null;
        switch (action.getParamQueryType()) {
            case NO_QUERY:
                result = read(spaceProxy, template, action.getTransaction(),
                        action.getTimeout(),
                        true,
                        false,
                        action.getModifiers(),spaceContext);
                break;

            case SQL_QUERY:
                // This call takes no timeout and no if-exists flag, so it matches the SQL branch
                // of the plain read listener.
                result = spaceProxy.readSQLTemplate((SQLQuery) template,
                        action.getTransaction(), action.getModifiers());
                break;

            case REGEX_QUERY:
                result = spaceProxy.readRegExQuery((RegExQuery) template,
                        action.getTransaction(),
                        action.getTimeout(),
                        true,
                        false,
                        action.getModifiers());
                break;

            // Any other query type leaves result null.
            default:
                break;
        }
        action.setResult(result);
    }
}
