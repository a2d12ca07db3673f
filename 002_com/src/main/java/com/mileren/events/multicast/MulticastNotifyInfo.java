/*
 * Pairs a notification registration's listener, handback and notify type, held by the parent, with
 * the multicast template details it was registered with.
 */
package com.mileren.events.multicast;

import com.mileren.events.NotifyInfo;
import com.torvelio.worker.multicast.MulticastTemplateInfo;

import java.rmi.MarshalledObject;

import net.jini.core.event.RemoteEventListener;

public class MulticastNotifyInfo extends NotifyInfo {
    private MulticastTemplateInfo _info;

    public MulticastNotifyInfo() {
        super();
    }

    public MulticastNotifyInfo(RemoteEventListener listener, MarshalledObject handback,
                               int notifyType, MulticastTemplateInfo info) {
        super(listener, handback, notifyType);
        // Stored as given and returned unchanged by getMulticastInfo.
        _info = info;
    }

    public MulticastTemplateInfo getMulticastInfo() {
        return _info;
    }

}
