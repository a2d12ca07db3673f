/*
 * Rejects every take-if-exists action on a view with UnsupportedOperationException, without
 * calling the inherited take helper.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.action.ReadProxyAction;

public class ViewSpaceTakeIfExistsActionListener extends AbstractViewSpaceReadTakeActionListener {

    @Override
    public void onAction(ReadProxyAction readAction) throws Exception {
        throw new UnsupportedOperationException("View doesn't support write.");
    }
}
