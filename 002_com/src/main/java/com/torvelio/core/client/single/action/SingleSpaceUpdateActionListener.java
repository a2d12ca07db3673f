/*
 * Handles a single-space update by unpacking the UpdateProxyAction's parameter type, object,
 * transaction, lease, timeout and modifiers. It passes them unchanged to the inherited update
 * method and stores whatever comes back as the action's result. The generic onAction casts the
 * action and delegates.
 */
package com.torvelio.core.client.single.action;

import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.UpdateProxyAction;

/** Default single space update action listener.
 */
public class SingleSpaceUpdateActionListener extends AbstractSingleSpaceUpdateActionListener {


    public void onAction(UpdateProxyAction updateAction) throws Exception {
        JSpaceProxy spaceProxy= (JSpaceProxy) updateAction.getSpaceProxy();
        Object result= update(  spaceProxy,updateAction.getParamType(),
                                        updateAction.getParam(),
                                        updateAction.getTransaction(),
                                        updateAction.getLease(),
                                        updateAction.getTimeout(),
                                        updateAction.getModifiers(),
                                        false
                            );
        updateAction.setResult(result);
    }

    /**
     * Any action that is not an UpdateProxyAction fails here with ClassCastException.
     */
    public void onAction(ProxyAction action) throws Exception {
        onAction((UpdateProxyAction) action);
    }
}
