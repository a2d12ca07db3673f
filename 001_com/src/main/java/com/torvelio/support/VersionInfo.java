/*
 * Builds fixed version strings at class load from the platform version number, a literal build
 * suffix, and a patch and minor level.
 */
package com.torvelio.support;

import com.torvelio.kernel.PlatformVersion;

public final class VersionInfo
{

	private static final char VERSION_SEPARATOR = '.';

	/* The build number. */
	private static final String BUILD_VERSION =
	new StringBuffer().append(
							  PlatformVersion.V_NUM
							   ).append("-"
										 ).append(
												  "1708"
												  ).toString();

	/* The patch level. */
	private static final String PATCH_LEVEL = "0";
	private static final String MINOR_LEVEL = "2";

	/* The version level. */
	public static final String VERSION_STRING = PATCH_LEVEL + VERSION_SEPARATOR + MINOR_LEVEL;

	/**
	 * Made of the platform number, a dash, the literal suffix, a space and VERSION_STRING.
	 * VERSION_STRING is "0.2" because a char added after a String is appended as a character.
	 */
	public static final String FULL_VERSION_STRING =
		new StringBuffer().append(
								  BUILD_VERSION
								   ).append(
											" "
											).append(
													 VERSION_STRING
													  ).toString();
}
