package com.torvelio.tools.spacebrowser;

/**
 * Represents a lost (stale) space in the browser's tree, identified by
 * its space name and the name of its container.
 * 
 */
public class StaleSpaceService
{
	private String spaceName;
	private String containerName;
	
	/**
     * Creates a new service instance object.
     * 
     * @param spaceName The space name.
     * @param containerName The container name.
     */
    public StaleSpaceService(String spaceName, String containerName)
    {
        this.spaceName = spaceName;
        this.containerName  = containerName;
    }

    /**
	 * Get container name.
	 */
    public String getContainerName()
    {
    	return containerName;
    }
    
	/**
	 * Get space name.
	 */
    public String getSpaceName()
    {
    	return spaceName;
    }

    
    /**
     * @return A string that represents the space name.
     */
    public String toString()
    {
        // The tree renders user objects through toString(), so a stale space node shows only the
        // space name, without its container.
        return spaceName;
    } 
    
}
