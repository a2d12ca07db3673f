/*
 * Replaces a transaction whose manager is a LocalTransactionManager with an
 * ExternalizableTransaction that wraps it along with a lease taken from the direct space proxy. It
 * does this only for actions whose parameter type is EXTERNALIZABLE, a type that
 * PreConvertProxyActionListener in this package sets, so it has an effect only after such a
 * listener has marked the parameter.
 */
package com.torvelio.core.client.action.common;

import com.torvelio.core.client.AbstractDirectSpaceProxy;
import com.torvelio.core.client.ExternalizableTransaction;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.client.action.AbstractParamProxyAction;
import com.torvelio.core.client.action.ParamProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;

import net.jini.core.transaction.server.ServerTransaction;

/**
 * {@link ProxyActionListener} that replaces the local transaction of an Externalizable action
 * with its Externalizable counterpart.
 */
public class ExternalizableActionListener implements ProxyActionListener {

    public void onAction(AbstractParamProxyAction action) throws Exception {
        if (action.getParamType() != ParamProxyAction.ParamType.EXTERNALIZABLE)
            return;
        
        ServerTransaction st = (ServerTransaction) action.getTransaction();
        // A null transaction, or one with any other kind of manager, leaves the action untouched.
        if (st == null || !(st.mgr instanceof LocalTransactionManager))
            return;

        // The space proxy must be an AbstractDirectSpaceProxy or this cast throws
        // ClassCastException.
        long lease = ((AbstractDirectSpaceProxy) action.getSpaceProxy()).checkLocalXtnValidityAndGetLease(st);
        action.setTransaction(new ExternalizableTransaction(st, lease));
    }

    public void onAction(ProxyAction action) throws Exception {
        // Any action that is not an AbstractParamProxyAction fails this cast with
        // ClassCastException.
        onAction((AbstractParamProxyAction)action);
    }

}
