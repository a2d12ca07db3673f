/*
 * Rejects every two-entry update action on a view by throwing UnsupportedOperationException,
 * leaving both the local and remote spaces untouched.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.TwoEntryUpdateProxyAction;

public class ViewSpaceTwoEntryUpdateActionListener implements ProxyActionListener<TwoEntryUpdateProxyAction> {

    @Override
    public void onAction(TwoEntryUpdateProxyAction twoEntryUpdateAction) throws Exception {
        throw new UnsupportedOperationException("View doesn't support update.");
    }

}
