/*
 * Wraps a NotifyModifiers mask in a value object, with ready constants for each single kind and
 * for all of them. fromModifier wraps any mask, such as a combination of kinds.
 */
package com.mileren.events;

import com.torvelio.core.client.NotifyModifiers;

import java.io.Serializable;

/**
 * The kinds of operations a listener is notified of, as a NotifyModifiers mask.
 */
public final class NotifyActionType implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final NotifyActionType NOTIFY_NONE = new NotifyActionType(NotifyModifiers.NOTIFY_NONE);
    public static final NotifyActionType NOTIFY_WRITE = new NotifyActionType(NotifyModifiers.NOTIFY_WRITE);
    public static final NotifyActionType NOTIFY_UPDATE = new NotifyActionType(NotifyModifiers.NOTIFY_UPDATE);
    public static final NotifyActionType NOTIFY_TAKE = new NotifyActionType(NotifyModifiers.NOTIFY_TAKE);
    public static final NotifyActionType NOTIFY_LEASE_EXPIRATION = new NotifyActionType(NotifyModifiers.NOTIFY_LEASE_EXPIRATION);
    public static final NotifyActionType NOTIFY_ALL = new NotifyActionType(NotifyModifiers.NOTIFY_ALL);

    private final int _modifier;

    private NotifyActionType(int modifier)
    {
        _modifier = modifier;
    }

    /**
     * @return the NotifyModifiers mask
     */
    public int getModifier()
    {
        return _modifier;
    }

    /**
     * @return the action type of the given NotifyModifiers mask
     */
    public static NotifyActionType fromModifier(int modifier)
    {
        // Always builds a new instance, even for a mask equal to a constant's, so callers must
        // compare with equals rather than ==.
        return new NotifyActionType(modifier);
    }

    public boolean equals(Object obj)
    {
        // Equality and the hash code rest on the mask alone. Deserialization also yields new
        // instances, and they compare equal to the constants this way.
        return obj instanceof NotifyActionType && ((NotifyActionType) obj)._modifier == _modifier;
    }

    public int hashCode()
    {
        return _modifier;
    }

    public String toString()
    {
        return "NotifyActionType[" + _modifier + "]";
    }
}
