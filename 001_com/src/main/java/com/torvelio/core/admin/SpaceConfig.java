/*
 * Space configuration held as the property map inherited from JSpaceAttributes, with a comparison
 * that looks only at the definition. The comparison removes identity properties through
 * definitionOf, then compares only the keys both copies hold. Filters and distributed-cache
 * properties follow the same lenient rule, where a missing side counts as equal. toString prints
 * the properties sorted by key.
 */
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

	/**
	 * Only the name is set; every other property starts out absent.
	 */
	public SpaceConfig(String spaceName)
	{
		setSpaceName(spaceName);
	}

	/**
	 * Tells whether the other configuration defines the same space: the same properties, filters
	 * and distributed-cache properties, whatever the space name, schema name, private and
	 * load-on-startup flags. A property (filters, distributed-cache properties) one side leaves
	 * out takes its default there (a schema holds only its explicit keys, the browser's panel
	 * every value), so only what both sides hold is compared.
	 */
	public boolean isSpaceDefinitionEqual(SpaceConfig other)
	{
		// A null configuration never equals a definition.
		if (other == null)
			return false;

		SpaceConfig thisDefinition = definitionOf(this);
		SpaceConfig otherDefinition = definitionOf(other);
		// Iterating only this side's keys is still symmetric, because a key is checked only when
		// the other side also holds it.
		if (!commonValuesEqual(thisDefinition, otherDefinition))
			return false;
		// Arrays.equals compares the filter arrays element by element, and a null array on either
		// side counts as a match.
		if (getFiltersInfo() != null && other.getFiltersInfo() != null
				&& !Arrays.equals(getFiltersInfo(), other.getFiltersInfo()))
			return false;
		return getDCacheProperties() == null || other.getDCacheProperties() == null
				|| commonValuesEqual(getDCacheProperties(), other.getDCacheProperties());
	}

	/** true when every key both maps hold has the same value in both */
	private static boolean commonValuesEqual(Map one, Map other)
	{
		// Example: {a=1, b=2} against {a=1, c=3} gives true, since a is the only shared key and
		// its values match; {a=1} against {a=2} gives false.
		for (Iterator iter = one.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry entry = (Map.Entry) iter.next();
			if (other.containsKey(entry.getKey()) && !entry.getValue().equals(other.get(entry.getKey())))
				return false;
		}
		return true;
	}

	/**
	 * A copy of the configuration's properties without the space's own identity.
	 */
	private static SpaceConfig definitionOf(SpaceConfig config)
	{
		// Works on a copy so that clearing the identity properties does not change the caller's
		// configuration.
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
		// A TreeMap orders the lines by the natural order of the keys, so all keys must be
		// mutually comparable.
		Map sorted = new TreeMap(this);
		for (Iterator iter = sorted.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry entry = (Map.Entry) iter.next();
			sb.append(entry.getKey()).append(" = ").append(entry.getValue()).append('\n');
		}
		return sb.toString();
	}
}
