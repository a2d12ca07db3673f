package com.torvelio.core.client;

import com.torvelio.core.IJSpace;

import net.jini.core.entry.Entry;

/**
 * A user filter on notify events: initialised once with the space and the notify template, then
 * asked for each event whether it passes.
 */
public interface INotifyDelegatorFilter {

    /**
     * @param space    the space the template is registered with
     * @param template the notify template
     */
    void init(IJSpace space, Entry template);

    /**
     * @param event the arrived event
     * @return true to deliver the event
     */
    boolean process(EntryArrivedRemoteEvent event);
}
