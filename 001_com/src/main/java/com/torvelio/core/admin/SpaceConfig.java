package com.torvelio.core.admin;

import com.torvelio.core.JSpaceAttributes;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The configuration of a space as its admin reports it (IRemoteJSpaceAdmin.getConfig) and as a
 * container holds its space schemas.
 */
public class SpaceConfig extends JSpaceAttributes
{
	private static final long serialVersionUID = 1L;

	public SpaceConfig(String spaceName)
	{
		setSpaceName(spaceName);
	}

	/**
	 * Tells whether the other configuration defines the same space: the same properties, filters
	 * and distributed-cache properties, whatever the space name, schema name, private and
	 * load-on-startup flags.
	 */
	public boolean isSpaceDefinitionEqual(SpaceConfig other)
	{
		if (other == null)
			return false;

		SpaceConfig thisDefinition = definitionOf(this);
		SpaceConfig otherDefinition = definitionOf(other);
		if (!thisDefinition.equals(otherDefinition))
			return false;
		if (!Arrays.equals(getFiltersInfo(), other.getFiltersInfo()))
			return false;
		return getDCacheProperties() == null ? other.getDCacheProperties() == null
				: getDCacheProperties().equals(other.getDCacheProperties());
	}

	/**
	 * A copy of the configuration's properties without the space's own identity.
	 */
	private static SpaceConfig definitionOf(SpaceConfig config)
	{
		SpaceConfig definition = new SpaceConfig(null);
		definition.putAll(config);
		definition.setSpaceName(null);
		definition.setSchemaName(null);
		definition.setPrivate(false);
		definition.setLoadOnStartup(false);
		return definition;
	}

	/**
	 * One "key = value" line per property, sorted by key.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		Map sorted = new TreeMap(this);
		for (Iterator iter = sorted.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry entry = (Map.Entry) iter.next();
			sb.append(entry.getKey()).append(" = ").append(entry.getValue()).append('\n');
		}
		return sb.toString();
	}
}
