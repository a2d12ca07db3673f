/*
 * Builds one report string from system properties and Runtime figures, read afresh on every call.
 */
package com.torvelio.cli;

/**
 * Describes the environment the tools run in, for the reports they print.
 */
public class RuntimeInfo
{
	/**
	 * @return the operating system, the Java runtime, the processors and the memory of this JVM, one per line
	 */
	public static String getEnvironmentInfo()
	{
		Runtime rt = Runtime.getRuntime();
		String nl = System.getProperty("line.separator");
		// Memory figures are bytes divided by 1048576 with integer division, so 1,572,864 bytes
		// shows as 1 MB. The text opens with a line separator and has no trailing one.
		return nl + "    Operating System: " + System.getProperty("os.name") + " " + System.getProperty("os.version")
			+ " (" + System.getProperty("os.arch") + ")" + nl
			+ "    Java: " + System.getProperty("java.vendor") + " " + System.getProperty("java.version") + nl
			+ "    Processors: " + rt.availableProcessors() + nl
			+ "    Memory: max " + rt.maxMemory() / (1024 * 1024) + " MB, total " + rt.totalMemory() / (1024 * 1024)
			+ " MB, free " + rt.freeMemory() / (1024 * 1024) + " MB";
	}
}
