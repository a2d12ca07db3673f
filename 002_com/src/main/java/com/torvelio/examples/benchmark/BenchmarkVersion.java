/*
 * Builds the benchmark version strings once, at class load. VERSION is the minor and patch parts
 * joined by a dot, and FULL_VERSION puts the platform-based major part and a space before it.
 */
package com.torvelio.examples.benchmark;

import com.torvelio.kernel.PlatformVersion;

public final class BenchmarkVersion {
	private static final char SEP = '.';

	private static final String MAJOR = new StringBuffer().append(PlatformVersion.V_NUM).append("-").append("2040")
			.toString();

	private static final String MINOR = "0";

	private static final String PATCH = "2";

	/**
	 * With MINOR "0" and PATCH "2", this yields "0.2".
	 */
	public static final String VERSION = new StringBuffer().append(MINOR).append(SEP).append(PATCH).toString();
	// major_version + space + minor_version.patch
	public static final String FULL_VERSION = new StringBuffer().append(MAJOR).append(" ").append(VERSION).toString();
}
