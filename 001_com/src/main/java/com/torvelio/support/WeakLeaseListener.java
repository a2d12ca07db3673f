package com.torvelio.support;

import java.lang.ref.WeakReference;

import net.jini.lease.LeaseListener;
import net.jini.lease.LeaseRenewalEvent;

/**
 *  This class wraps a LeaseListener object with a WeakReference
 */
public class WeakLeaseListener extends WeakReference implements LeaseListener {
    /**
     * Construct a WeakLeaseListener wrapping the specified listener
     */
    public WeakLeaseListener(LeaseListener listener) {
        // The listener is held only weakly, so this wrapper does not keep it reachable.
        super(listener) ;
    }
    
    //from LeaseListener
    public void notify(LeaseRenewalEvent e) {
        LeaseListener listener = (LeaseListener) get();
        // Once the listener is collected, events are dropped without notice.
        if (listener != null)
            listener.notify(e);
    }
}
