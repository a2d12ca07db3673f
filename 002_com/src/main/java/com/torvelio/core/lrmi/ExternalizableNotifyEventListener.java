/*
 * Notify delegator that also records the template's class, whether it is an ExternalEntry and
 * whether versions are used. Here the final fields are read only by toString; delivery of events
 * is all inherited from LRMINotifyDelegatorListener.
 */
package com.torvelio.core.lrmi;

import net.jini.core.event.RemoteEventListener;

/**
 * The notify delegator of a registration made with an Externalizable template. Besides the
 * listener and its stub it carries what the events' entries are built as: the template's class,
 * whether that is an ExternalEntry, and whether the proxy works with entry versions.
 */
public class ExternalizableNotifyEventListener extends LRMINotifyDelegatorListener
{
    private static final long serialVersionUID = 1L;

    private final Class _externClass;
    private final boolean _isExternalEntry;
    private final boolean _isVersion;

    public ExternalizableNotifyEventListener(RemoteEventListener directObjRef, RemoteEventListener dynamicProxy,
                                             Class externClass, boolean isExternalEntry, boolean isVersion)
    {
        super(directObjRef, dynamicProxy);
        _externClass = externClass;
        _isExternalEntry = isExternalEntry;
        _isVersion = isVersion;
    }

    public String toString()
    {
        // The class is checked for null, so a delegator built without a template class prints
        // class=null instead of throwing.
        return getClass().getName() + "[class=" + (_externClass == null ? null : _externClass.getName())
                + ", externalEntry=" + _isExternalEntry + ", versioned=" + _isVersion + "]";
    }
}
