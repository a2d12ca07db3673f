/*
 * Wraps a map of class name to description supplied by the caller. The map is used directly, not
 * copied, so additions show up in the caller's map and the caller's changes show up here.
 */
package com.mileren.converter.pojo;

import java.util.Map;

/**
 * The POJO descriptions a configuration holds, keyed by class name; mapping documents are bound
 * into it.
 */
public class Mappings
{
    private final Map<String, POJODescription> _descriptions;

    public Mappings(Map<String, POJODescription> descriptions)
    {
        _descriptions = descriptions;
    }

    /**
     * Adds (or replaces) the description of its class.
     */
    public void addPOJODescription(POJODescription description)
    {
        _descriptions.put(description.getName(), description);
    }
}
