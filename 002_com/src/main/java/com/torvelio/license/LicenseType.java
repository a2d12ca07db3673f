/*
 * Names the three license tiers that verifySystemInfo limits by member count, and maps the type
 * text in a key to a tier.
 */
package com.torvelio.license;

import java.util.EnumSet;

/**
 * Enumerates license types.
 * 
 */
public enum LicenseType
{
	/**
	 * A license limited to 4 spaces.
	 */
	STANDARD,
	/**
	 * A license limited to 1 space.
	 */
	COMMUNITY,
	/**
	 * A license with no scaling limitation.
	 */
	PREMIUM;
	
	/**
	 * Returns a new {@link LicenseType}.
	 * 
	 * @param value either the constant name, like <code>STANDARD</code>, or short name,
	 *            like <code>SE</code>.
	 */
	public static LicenseType fromString(String value)
	{
		// Accepts the constant name or a short code: SE gives STANDARD, CE gives COMMUNITY and EE
		// gives PREMIUM; any other text, including null, throws IllegalArgumentException.
		if (STANDARD.toString().equals(value) || "SE".equals(value))
			return STANDARD;
		else if (COMMUNITY.toString().equals(value) || "CE".equals(value))
			return COMMUNITY;
		else if (PREMIUM.toString().equals(value) || "CE".equals(value) || "EE".equals(value))
			return PREMIUM;
		else
			throw new IllegalArgumentException(value + " should be one of " + EnumSet.allOf(LicenseType.class));
	}
}
