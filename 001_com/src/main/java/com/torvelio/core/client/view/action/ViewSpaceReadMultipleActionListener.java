/*
 * Serves read-multiple actions from the view's local space only, storing an Entry array of at most
 * the action's maximum count as the result.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.ReadMultipleProxyAction;
import com.torvelio.core.client.view.LocalSpaceView;

import net.jini.core.entry.Entry;

public class ViewSpaceReadMultipleActionListener
        implements ProxyActionListener
{
    public void onAction(ReadMultipleProxyAction action)
            throws Exception
    {
        LocalSpaceView spaceView = (LocalSpaceView) action.getSpaceProxy();

        // Checked before the template cast, so a transactional call fails with
        // UnsupportedOperationException even when the parameter is not an Entry.
        if (action.getTransaction() != null)
            throw new UnsupportedOperationException("View doesn't support transactions.");

        Entry tmpl = (Entry) action.getParam();
        // A null transaction is passed because any caller transaction has already been ruled out
        // above.
        Entry[] res = spaceView.getLocalSpace().readMultiple(tmpl, null, action.getMaxEntries());

        action.setResult(res);
    }

    public void onAction(ProxyAction action)
            throws Exception
    {
        onAction((ReadMultipleProxyAction) action);
    }
}
