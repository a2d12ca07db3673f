package com.torvelio.core.client;

import com.mileren.events.ManagedRemoteEventListener;

/**
 * INotifyDelegator for internally used by J-Spaces
 */
public interface INotifyDelegator 
	extends ManagedRemoteEventListener
{
}
