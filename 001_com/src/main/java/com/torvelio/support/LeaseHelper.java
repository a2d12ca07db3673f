/*
 * Static helpers that finish a lease proxy before it reaches the client. attach links the lease to
 * the remote space through LeaseInitializer, and updateLeaseObject sets the object the lease
 * reports. The private constructor keeps the class from being instantiated.
 */
package com.torvelio.support;

import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.LeaseInitializer;
import com.torvelio.core.LeaseProxy;

/**
 * Completes the leases a client gets back from a space: attaches the remote space that renews
 * and cancels them, and sets the object the lease stands for as the caller sees it.
 */
public class LeaseHelper
{
    private LeaseHelper()
    {
    }

    /**
     * Attaches the remote space that renews and cancels the lease (see
     * {@link LeaseInitializer#initLease}).
     */
    public static void attach(LeaseProxy lease, IRemoteJSpace space)
    {
        LeaseInitializer.initLease(lease, space);
    }

    /**
     * Replaces the object the lease stands for, e.g. the entry written by the POJO it was
     * converted from.
     */
    public static void updateLeaseObject(LeaseProxy lease, Object object)
    {
        lease.setObject(object);
    }
}
