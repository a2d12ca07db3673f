/*
 * A mutable, serializable set of delivery settings, read when sessions and registrations are
 * built. BasicDataEventSession reads the auto-renew fields, and NotifyInfo copies FIFO, batching
 * and the two template flags from it. The defaults are unicast, no FIFO, no batching, no
 * auto-renew and null template flags.
 */
package com.mileren.events;

import java.io.Serializable;

import net.jini.lease.LeaseListener;

/**
 * How a data event session registers and delivers notifications: the communication type, FIFO
 * order, batching, automatic lease renewal, and whether notify templates trigger on and are
 * replicated with replicated operations (null: the space default).
 */
public class EventSessionConfig implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * How events reach the listeners of a session.
     */
    public enum ComType
    {
        /** each listener is exported and registered on its own */
        UNICAST
    }

    /**
     * Unicast is the default and the only value the enum offers.
     */
    private ComType       _comType = ComType.UNICAST;
    private boolean       _fifo;
    private int           _batchSize;
    private long          _batchTime;
    private boolean       _autoRenew;
    /**
     * Transient, so a config that has been serialized and read back has a null renewal listener
     * while every other setting survives.
     */
    private transient LeaseListener _renewListener;
    private long          _renewExpiration;
    private long          _renewDuration;
    private long          _renewRTT;
    private Boolean       _replicateNotifyTemplate;
    private Boolean       _triggerNotifyTemplate;

    public ComType getComType()
    {
        return _comType;
    }

    public void setComType(ComType comType)
    {
        _comType = comType;
    }

    public boolean isFifo()
    {
        return _fifo;
    }

    public void setFifo(boolean fifo)
    {
        _fifo = fifo;
    }

    /**
     * Events are delivered in batches of at most batchSize events, or what arrived within
     * batchTime milliseconds.
     */
    public void setBatch(int batchSize, long batchTime)
    {
        _batchSize = batchSize;
        _batchTime = batchTime;
    }

    public boolean isBatching()
    {
        // Batching depends on the size alone: setBatch(0, 500) leaves it off, while setBatch(10,
        // 0) turns it on.
        return _batchSize > 0;
    }

    public int getBatchSize()
    {
        return _batchSize;
    }

    public long getBatchTime()
    {
        return _batchTime;
    }

    /**
     * The leases of the session's registrations are renewed automatically until expiration,
     * each renewal asking for duration ms; rtt is the round trip time allowed for a renewal.
     * The listener is told of renewal failures.
     */
    public void setAutoRenew(boolean autoRenew, LeaseListener listener, long expiration, long duration, long rtt)
    {
        // All five values are replaced together; one cannot be changed without passing the others
        // again.
        _autoRenew = autoRenew;
        _renewListener = listener;
        _renewExpiration = expiration;
        _renewDuration = duration;
        _renewRTT = rtt;
    }

    /**
     * Read once by BasicDataEventSession's constructor, so turning it on later does not affect
     * sessions already built.
     */
    public boolean isAutoRenew()
    {
        return _autoRenew;
    }

    public LeaseListener getLeaseListener()
    {
        return _renewListener;
    }

    public long getRenewExpiration()
    {
        return _renewExpiration;
    }

    public long getRenewDuration()
    {
        return _renewDuration;
    }

    public long getRenewRTT()
    {
        return _renewRTT;
    }

    public Boolean getReplicateNotifyTemplate()
    {
        return _replicateNotifyTemplate;
    }

    public void setReplicateNotifyTemplate(boolean replicateNotifyTemplate)
    {
        // Once set, the flag is never null again; no setter restores the space default.
        _replicateNotifyTemplate = Boolean.valueOf(replicateNotifyTemplate);
    }

    public Boolean getTriggerNotifyTemplate()
    {
        return _triggerNotifyTemplate;
    }

    public void setTriggerNotifyTemplate(boolean triggerNotifyTemplate)
    {
        // As with the replicate flag, a set value cannot go back to null, the space default.
        _triggerNotifyTemplate = Boolean.valueOf(triggerNotifyTemplate);
    }
}
