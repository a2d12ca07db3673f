/*
 * Holds the settings of one notify registration as a serializable object. It is built either bare,
 * from listener, handback and notify mask, or with a session config whose FIFO, batching and
 * template flags are copied in. The template UID and broadcast flag are only set later through
 * setters. The copy from the config is taken once, so changing the config afterwards leaves an
 * existing info unchanged.
 */
package com.mileren.events;

import com.torvelio.core.client.INotifyDelegatorFilter;

import java.io.Serializable;
import java.rmi.MarshalledObject;

import net.jini.core.event.RemoteEventListener;

/**
 * Everything a notify registration needs besides its template: the listener and handback, the
 * notify types (NotifyModifiers mask), FIFO and batching of delivery, the template UID that keys
 * the registration, an optional filter, whether the template triggers notifications for
 * replicated operations (notifyTemplate) and is replicated itself (replicateTemplate; null
 * means the space default), and whether the registration is broadcast to a cluster.
 */
public class NotifyInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Serialized with the rest of the object, so when the info is sent the listener must itself be
     * serializable or a remote reference.
     */
    private RemoteEventListener _listener;
    private MarshalledObject    _handback;
    /**
     * A NotifyModifiers mask, for example the value of NotifyActionType.getModifier().
     */
    private int                 _notifyType;
    private boolean             _fifo;
    private int                 _batchSize;
    private long                _batchTime;
    private String              _templateUID;
    private INotifyDelegatorFilter _filter;
    private Boolean             _notifyTemplate;
    private Boolean             _replicateTemplate;
    private boolean             _broadcast;

    public NotifyInfo()
    {
    }

    public NotifyInfo(RemoteEventListener listener, MarshalledObject handback, int notifyType)
    {
        _listener = listener;
        _handback = handback;
        _notifyType = notifyType;
    }

    /**
     * Takes FIFO, batching and the template flags from the session config.
     */
    public NotifyInfo(RemoteEventListener listener, MarshalledObject handback, int notifyType,
                      EventSessionConfig config, INotifyDelegatorFilter filter)
    {
        // The three-argument constructor runs first, so listener, handback and mask are set even
        // when config is null.
        this(listener, handback, notifyType);
        _filter = filter;
        // With a null config the info keeps its defaults: no FIFO, no batching and null template
        // flags.
        if (config != null)
        {
            _fifo = config.isFifo();
            // Batching is copied only when the config batches. Otherwise size and time stay zero
            // and isBatching() stays false, even if the config holds a nonzero batch time.
            if (config.isBatching())
                setBatchParams(config.getBatchSize(), config.getBatchTime());
            // The config's trigger flag becomes notifyTemplate and its replicate flag becomes
            // replicateTemplate; both pass through as null when the config never set them.
            _notifyTemplate = config.getTriggerNotifyTemplate();
            _replicateTemplate = config.getReplicateNotifyTemplate();
        }
    }

    public RemoteEventListener getListener()
    {
        return _listener;
    }

    public void setListener(RemoteEventListener listener)
    {
        _listener = listener;
    }

    public MarshalledObject getHandback()
    {
        return _handback;
    }

    public int getNotifyType()
    {
        return _notifyType;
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
    public void setBatchParams(int batchSize, long batchTime)
    {
        _batchSize = batchSize;
        _batchTime = batchTime;
    }

    public boolean isBatching()
    {
        // As in the session config, the size alone decides: setBatchParams(5, 0) batches, while
        // setBatchParams(0, 100) does not.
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

    public String getTemplateUID()
    {
        return _templateUID;
    }

    public void setTemplateUID(String templateUID)
    {
        _templateUID = templateUID;
    }

    public INotifyDelegatorFilter getFilter()
    {
        return _filter;
    }

    public void setFilter(INotifyDelegatorFilter filter)
    {
        _filter = filter;
    }

    public Boolean getNotifyTemplate()
    {
        return _notifyTemplate;
    }

    public void setNotifyTemplate(Boolean notifyTemplate)
    {
        _notifyTemplate = notifyTemplate;
    }

    public Boolean getReplicateTemplate()
    {
        return _replicateTemplate;
    }

    public void setReplicateTemplate(Boolean replicateTemplate)
    {
        _replicateTemplate = replicateTemplate;
    }

    public void setBroadcast(boolean broadcast)
    {
        _broadcast = broadcast;
    }

    public String toString()
    {
        // Handback and filter are left out of the text; the listener appears through its own
        // toString.
        return "NotifyInfo[listener=" + _listener + ", notifyType=" + _notifyType + ", fifo=" + _fifo
                + ", batchSize=" + _batchSize + ", batchTime=" + _batchTime + ", templateUID=" + _templateUID
                + ", broadcast=" + _broadcast + "]";
    }
}
