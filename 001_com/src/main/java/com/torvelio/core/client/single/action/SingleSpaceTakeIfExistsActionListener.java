/*
 * Runs a take-if-exists against one space: the generic onAction casts the action to
 * ReadProxyAction, and the typed overload either sends an externalizable parameter directly to the
 * remote space's read with the if-exists and take flags, or treats the parameter as an Entry
 * template and routes it by query type. Whatever it obtains is stored as the action's result.
 */
package com.torvelio.core.client.single.action;

import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.RegExQuery;
import com.torvelio.core.client.SQLQuery;
import com.torvelio.core.client.action.ParamProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ReadProxyAction;

import net.jini.core.entry.Entry;

public class SingleSpaceTakeIfExistsActionListener extends AbstractSingleSpaceReadTakeActionListener {


    @Override
    public void onAction(ReadProxyAction action) throws Exception {
        JSpaceProxy spaceProxy = (JSpaceProxy) action.getSpaceProxy();
        // Externalizable parameters return early, so the switch below only ever casts Entry
        // templates.
        if (action.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE) {
            action.setResult(spaceProxy.getRemoteJSpace().read(action.getParam(), action.getTransaction(), action.getTimeout(),
                    true /*ifExists*/, true /*useTakeSemantics*/, action.getModifiers()));
            return;
        }

        Entry template = (Entry) action.getParam();
        Entry result = null;
        switch (action.getParamQueryType()) {
            case NO_QUERY:
                result = read(spaceProxy, template, action.getTransaction(), action.getTimeout(),
                        true /*ifExists*/, true /*takeSemantics*/, action.getModifiers());
                break;

            case SQL_QUERY:
                result = spaceProxy.takeSQLTemplate((SQLQuery) template, action.getTransaction());
                break;

            case REGEX_QUERY:
                result = spaceProxy.readRegExQuery((RegExQuery) template, action.getTransaction(), action.getTimeout(),
                        true /*ifExists*/, true /*useTakeSemantics*/);
                break;

            // Other query types leave result null, and that null is what gets stored on the
            // action.
            default:
                break;
        }
        action.setResult(result);
    }


    @Override
    public void onAction(ProxyAction action) throws Exception {
        onAction((ReadProxyAction) action);
    }
}
