/*
 * Handles a single-entry update on one space: the generic onAction casts to UpdateProxyAction, and
 * the typed overload passes the action's fields plus a trailing false to the inherited update
 * helper, storing its return value as the action result.
 */
package com.torvelio.core.client.single.action;

import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.UpdateProxyAction;

public class SingleSpaceUpdateActionListener  extends AbstractSingleSpaceUpdateActionListener{


    @Override
    public void onAction(UpdateProxyAction action) throws Exception {
        action.setResult( update((JSpaceProxy) action.getSpaceProxy(), action.getParamType(), action.getParam()
                , action.getTransaction(), action.getLease(), action.getTimeout(), action.getModifiers(), false));
        
    }

   
    @Override
    public void onAction(ProxyAction action) throws Exception {
        onAction((UpdateProxyAction) action);
        
    }
    

}
