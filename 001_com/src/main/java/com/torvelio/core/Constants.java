/*
 * Holds String defaults and fixed names in nested interfaces, so every field is implicitly public,
 * static and final. Numeric and boolean defaults are text so they can serve directly as the
 * fallback of getProperty, and JSpaceAttributes then parses the result; for example, "2" becomes
 * serialization type 2. Most values are literals and so compile-time constants that callers
 * inline. The worker queue size and the schema array are computed when the interface is
 * initialized.
 */
package com.torvelio.core;

/**
 * Default values and fixed names of the space server, grouped by the part that reads them.
 * The groups are interfaces so a class can implement one and use its names unqualified.
 */
public interface Constants
{
	/** Defaults of the space engine ("space-config.*" keys of a space schema). */
	public interface Engine
	{
		/** IStubHandler the engine exports the space with when "stub-handler" is not set: plain RMI. */
		String ENGINE_STUB_HANDLER_CLASS_DEFAULT = "com.torvelio.core.StubHandlerImpl";

		/** "serialization-type" when not set: 2, full serialization (0 native, 1 light, 3 compressed). */
		String ENGINE_SERIALIZATION_TYPE_DEFAULT = "2";
	}

	/** Defaults of the LRMI stub handler ("lrmi-stub-handler.*" keys). */
	public interface LRMIStubHandler
	{
		/** Whether calls share one multiplexed connection per peer. */
		String MULTIPLEX_DEFAULT_CONNECTION = "false";

		/** Capacity of the worker threads' request queue: unbounded. */
		String LRMI_DEFAULT_WORKER_THREADS_QUEUE_SIZE = String.valueOf(Integer.MAX_VALUE);
	}

	/** Defaults of the SSL stub handler. */
	public interface SSLStubHandler
	{
		/**
		 * Kept as a class name rather than a class reference, so this interface compiles without
		 * that class.
		 */
		String SSL_STUB_HANDLER_CLASS_DEFAULT = "com.torvelio.core.SSLStubHandlerImpl";
	}

	/** Defaults of persistent spaces. */
	public interface StorageAdapter
	{
		/** Storage adapter used when only a storage URL is given. */
		String DEFAULT_STORAGE_ADAPTER_CLASS = "com.torvelio.sadapter.GenericJDBC.JDBCStorageAdapter";
	}

	/** Defaults of the distributed (local) cache ("dist-cache.*" keys). */
	public interface DCache
	{
		/** "dist-cache.update-mode" when not set: 1 (the local cache is updated by push). */
		String UPDATE_MODE_DEFUALT = "1";
	}

	/** Names of the space schemas a container offers when it cannot be asked. */
	public interface Schemas
	{
		/**
		 * Also the first entry of ALL_SCHEMAS_ARRAY, so both change together.
		 */
		String DEFAULT_SCHEMA = "default";

		/**
		 * One shared array: every reader gets the same object, with the default schema first.
		 */
		String[] ALL_SCHEMAS_ARRAY = { DEFAULT_SCHEMA, "persistent", "cache", "mirror" };
	}

	/** Defaults of space filters. */
	public interface Filter
	{
		/** Class of the security filter a secured space gets by default. */
		String FILTER_SECURITY_CLASSNAME_DEFAULT = "com.torvelio.core.filters.DefaultSecurityFilter";
	}

	/** Defaults of the Jini lookup. */
	public interface LookupManager
	{
		/** Lookup groups used when the container configures none: the public group. */
		String LOOKUP_GROUP_DEFAULT = "public";
	}

	/** Defaults of the storage adapter log file ("sa-log-file.*" keys). */
	public interface LogBuffer
	{
		/**
		 * A name in text like the handler classes above, so there is no compile-time dependency on
		 * the log file class.
		 */
		String LOGFILE_CLASS_IMPL_DEFAULT = "com.torvelio.kernel.logfile.LogFileImpl";
	}

	/** Implemented by the space browser; it declares its own names, so this group holds none. */
	public interface SpaceBrowser
	{
	}
}
