/*
 * Takes one matching entry from a single space for a ReadProxyAction and sets it as the action's
 * result. The dispatch mirrors the read listener, but it checks permission 'W' and passes true as
 * the second flag to readExternalizable, read and readRegExQuery. A regex take therefore goes
 * through readRegExQuery with that flag rather than a separate method. SQL takes use
 * takeSQLTemplate.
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
 * com.torvelio.core.client.JSpaceProxy#take(net.jini.core.entry.Entry)} actions.
 * See {@link com.torvelio.core.client.action.ReadProxyAction}
 *
 * @see AbstractSingleSpaceReadTakeActionListener for details
 */

public class SingleSpaceTakeActionListener extends AbstractSingleSpaceReadTakeActionListener {

    public void onAction(ReadProxyAction action)
        throws Exception {

        final JSpaceProxy spaceProxy = (JSpaceProxy) action.getSpaceProxy();
        // Take variants check 'W' instead of the read variants' 'R'.
        final SpaceContext spaceContext = spaceProxy.checkPermission('W');
        //support for externalizable template
        if (action.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE) {
            // The flags false and true select a plain take, as opposed to the if-exists form.
            readExternalizable(action, false, true,spaceContext);
            return;
        }
        final Entry template = (Entry) action.getParam();
        Entry result = null;
        switch (action.getParamQueryType()) {
            case NO_QUERY:
                result = read(spaceProxy, template, action.getTransaction(),
                        action.getTimeout(),
                        false,
                        true,
                        action.getModifiers(),spaceContext);
                break;

            case SQL_QUERY:
                // Only the template and the transaction are passed; the action's timeout and
                // modifiers are not used on this path.
                result = spaceProxy.takeSQLTemplate((SQLQuery) template, action.getTransaction());
                break;

            case REGEX_QUERY:
                result = spaceProxy.readRegExQuery((RegExQuery) template,
                        action.getTransaction(),
                        action.getTimeout(),
                        false,
                        true,
                        action.getModifiers());
                break;

            // An unlisted query type leaves result null.
            default:
                break;
        }

        action.setResult(result);

    }
}
