/*
 * Extends the Jini registration with the notify template UID, returned by both getKey and
 * getTemplateID, and with the UUID of the space holding the template.
 */
package com.mileren.events;

import net.jini.core.event.EventRegistration;
import net.jini.core.lease.Lease;
import net.jini.id.Uuid;

/**
 * An event registration that also names the notify template (by its UID) and the space that
 * holds it. The template UID is the key that routes events to the registration's listener.
 */
public class GSEventRegistration extends EventRegistration
{
    private static final long serialVersionUID = 1L;

    private final String _templateID;
    private final Uuid   _spaceUID;

    public GSEventRegistration(long eventID, Object source, Lease lease, long seqNum, String templateID)
    {
        // Leaves the space UUID null, so getSpaceUID returns null for registrations built this
        // way.
        this(eventID, source, lease, seqNum, templateID, null);
    }

    public GSEventRegistration(long eventID, Object source, Lease lease, long seqNum, String templateID,
                               Uuid spaceUID)
    {
        // Event ID, source, lease and sequence number are kept by EventRegistration itself; only
        // the two extra values are stored here.
        super(eventID, source, lease, seqNum);
        _templateID = templateID;
        _spaceUID = spaceUID;
    }

    /**
     * @return the UID of the notify template
     */
    public String getTemplateID()
    {
        return _templateID;
    }

    /**
     * @return the key of this registration: the UID of its notify template
     */
    public String getKey()
    {
        // Same value as getTemplateID, so two registrations with one template UID share a key.
        return _templateID;
    }

    /**
     * @return the UUID of the space the template is registered in
     */
    public Uuid getSpaceUID()
    {
        return _spaceUID;
    }
}
