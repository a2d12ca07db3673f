/*
 * Holds a volatile on/off flag for a space's storage I/O handling, so a change made by one thread
 * is seen by the others; shutdown simply clears the flag.
 */
package com.torvelio.support;

/**
 * Switch of the engine's storage I/O handling for a space; shut down with the engine.
 */
public class ConcurrencyControl
{
	private final String spaceName;
	private final CacheEngine storage;
	public volatile boolean enabled;

	public ConcurrencyControl(String spaceName, CacheEngine storage)
	{
		this.spaceName = spaceName;
		this.storage = storage;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void shutdown()
	{
		enabled = false;
	}

	public String toString()
	{
		return "ConcurrencyControl[" + spaceName + ", enabled=" + enabled + "]";
	}
}
