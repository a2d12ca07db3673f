/*
 * Value object for a lost container: it only holds the name given at construction, and toString
 * returns that name so the tree shows it as the label.
 */
package com.torvelio.tools.spacebrowser;

/**
 * Represents a lost (stale) container in the browser's tree, identified by its container name.
 */
public class StaleContainerService
{
	private String containerName;

	/**
	 * @param containerName The container name.
	 */
	public StaleContainerService(String containerName)
	{
		this.containerName = containerName;
	}

	/**
	 * Get container name.
	 */
	public String getContainerName()
	{
		return containerName;
	}

	/**
	 * @return the container name, shown by the tree.
	 */
	public String toString()
	{
		return containerName;
	}
}
