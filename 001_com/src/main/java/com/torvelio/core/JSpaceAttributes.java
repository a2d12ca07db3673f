/*
 * Stores a space's settings as string entries of the inherited property table and gives typed
 * access to them. Every getter reads its key on each call and parses it through getInt, getLong or
 * getBoolean. When the key is absent it falls back to a default string, so nothing is cached and a
 * later setter or setCustomProperties call shows at once. Setters go through put, where a null
 * value removes the key and so brings the default back. The cluster policy, filter array and
 * nested distributed-cache attributes live in plain fields outside the table, untouched by putAll,
 * remove or property lookups.
 */
package com.torvelio.core;

import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.filters.FiltersInfo;

import java.util.Properties;

/**
 * The configuration of a space, as properties with the keys of the space schema: a space schema
 * (root element &lt;space-config&gt;) flattened into dotted keys gives "space-config.engine.cache_size",
 * "space-config.persistent.StorageAdapterURL" and so on, the keys the engine reads through
 * JProperties.getSpaceProperty. The typed getters read those keys and give the schema default
 * when a key is not set; the setters write them. The cluster policy, the filters and the
 * distributed-cache properties are objects and are held beside the properties.
 */
public class JSpaceAttributes extends Properties
{
	/**
	 * Fixed serialization version id; Properties is Serializable through Hashtable, and without an
	 * explicit id the JVM derives one from the class's members.
	 */
	private static final long serialVersionUID = 1L;

	/** Prefix of every key of a space's properties. */
	private static final String SPACE_CONFIG_PREFIX = "space-config.";

	/**
	 * Each key is the prefix plus a dotted schema path and is matched by exact string. If a key's
	 * spelling changes, values stored under the old spelling are no longer found and the getter
	 * returns its default.
	 */
	private static final String PERSISTENT_PROP = SPACE_CONFIG_PREFIX + "persistent.enabled";
	private static final String STORAGE_ADAPTER_URL_PROP = SPACE_CONFIG_PREFIX + "persistent.StorageAdapterURL";
	private static final String STORAGE_ADAPTER_CLASS_PROP = SPACE_CONFIG_PREFIX + "persistent.StorageAdapterClass";
	private static final String DB_NAME_PROP = SPACE_CONFIG_PREFIX + "persistent.DataBaseName";
	private static final String DB_USER_NAME_PROP = SPACE_CONFIG_PREFIX + "persistent.userName";
	private static final String DB_PASSWORD_PROP = SPACE_CONFIG_PREFIX + "persistent.password";
	private static final String CHECK_POINT_PERIOD_PROP = SPACE_CONFIG_PREFIX + "persistent.Check_Point_Period";
	private static final String NUMBER_SYNC_OBJECTS_PROP = SPACE_CONFIG_PREFIX + "persistent.Number_Sync_Objects";
	private static final String PAGE_POOL_SIZE_PROP = SPACE_CONFIG_PREFIX + "persistent.Page_Pool_Size";
	private static final String ADAPTER_TYPE_PROP = SPACE_CONFIG_PREFIX + "persistent.AdapterType";
	private static final String CACHE_LOADER_CLASS_PROP = SPACE_CONFIG_PREFIX + "persistent.CacheLoaderClass";
	private static final String ENTITY_CLASS_PROP = SPACE_CONFIG_PREFIX + "persistent.entity-class";
	private static final String SYNC_ON_COMMIT_PROP = SPACE_CONFIG_PREFIX + "persistent.Sync_On_Commit";
	private static final String INIT_SA_CONNECTIONS_PROP = SPACE_CONFIG_PREFIX + "init_sa_connections";
	private static final String MAX_SA_CONNECTIONS_PROP = SPACE_CONFIG_PREFIX + "max_sa_connections";
	private static final String RESET_ON_FAILURE_PROP = SPACE_CONFIG_PREFIX + "sa_reset_on_failure";
	private static final String SPACE_NAME_PROP = SPACE_CONFIG_PREFIX + "space-name";
	private static final String SCHEMA_NAME_PROP = SPACE_CONFIG_PREFIX + "schema";
	private static final String PRIVATE_PROP = SPACE_CONFIG_PREFIX + "private";
	private static final String LOAD_ON_STARTUP_PROP = SPACE_CONFIG_PREFIX + "load-on-startup";
	private static final String CLUSTERED_PROP = SPACE_CONFIG_PREFIX + "cluster.enabled";
	private static final String CLUSTER_CONFIG_URL_PROP = SPACE_CONFIG_PREFIX + "cluster.config-url";
	private static final String MIRROR_SERVICE_ENABLED_PROP = SPACE_CONFIG_PREFIX + "mirror-service.enabled";
	private static final String ENGINE_MIN_THREADS_PROP = SPACE_CONFIG_PREFIX + "engine.min_threads";
	private static final String ENGINE_MAX_THREADS_PROP = SPACE_CONFIG_PREFIX + "engine.max_threads";
	private static final String CACHE_MANAGER_SIZE_PROP = SPACE_CONFIG_PREFIX + "engine.cache_size";
	private static final String CACHE_POLICY_PROP = SPACE_CONFIG_PREFIX + "engine.cache_policy";
	private static final String ENGINE_EXTENDED_MATCH_CLASSES_PROP = SPACE_CONFIG_PREFIX + "engine.extended-match.enabled-classes";
	private static final String ENGINE_MEMORY_USAGE_ENABLED_PROP = SPACE_CONFIG_PREFIX + "engine.memory_usage.enabled";
	private static final String ENGINE_MEMORY_USAGE_HIGH_PERCENTAGE_RATIO_PROP = SPACE_CONFIG_PREFIX + "engine.memory_usage.high_watermark_percentage";
	private static final String ENGINE_MEMORY_USAGE_LOW_PERCENTAGE_RATIO_PROP = SPACE_CONFIG_PREFIX + "engine.memory_usage.low_watermark_percentage";
	private static final String ENGINE_MEMORY_USAGE_WRITE_ONLY_BLOCK_PERCENTAGE_RATIO_PROP = SPACE_CONFIG_PREFIX + "engine.memory_usage.write_only_block_percentage";
	private static final String ENGINE_MEMORY_WRITE_ONLY_CHECK_PERCENTAGE_RATIO_PROP = SPACE_CONFIG_PREFIX + "engine.memory_usage.write_only_check_percentage";
	private static final String ENGINE_MEMORY_USAGE_EVICTION_BATCH_SIZE_PROP = SPACE_CONFIG_PREFIX + "engine.memory_usage.eviction_batch_size";
	private static final String ENGINE_MEMORY_USAGE_RETRY_COUNT_PROP = SPACE_CONFIG_PREFIX + "engine.memory_usage.retry_count";
	private static final String EXPIRATION_TIME_INTERVAL_PROP = SPACE_CONFIG_PREFIX + "lease_manager.expiration_time_interval";
	private static final String CONNECTION_RETRIES_PROP = SPACE_CONFIG_PREFIX + "retries";
	private static final String NOTIFY_RETRIES_PROP = SPACE_CONFIG_PREFIX + "notifier-retries";
	private static final String NUMBER_IMPLICIT_INDEXES_PROP = SPACE_CONFIG_PREFIX + "number-implicit-indexes";
	private static final String SERIALIZATION_TYPE_PROP = SPACE_CONFIG_PREFIX + "serialization-type";
	private static final String STUB_HANDLER_PROP = SPACE_CONFIG_PREFIX + "stub-handler";
	private static final String LRMI_SERVER_PORT_PROP = SPACE_CONFIG_PREFIX + "lrmi-stub-handler.server-port";
	private static final String LRMI_CLIENT_PORT_PROP = SPACE_CONFIG_PREFIX + "lrmi-stub-handler.client-port";
	private static final String LRMI_PROTOCOL_NAME_PROP = SPACE_CONFIG_PREFIX + "lrmi-stub-handler.protocol-name";
	private static final String LRMI_MULTIPLEX_CONNECTION_PROP = SPACE_CONFIG_PREFIX + "lrmi-stub-handler.is-multiplex-connection";
	private static final String SSL_ENABLED_PROP = SPACE_CONFIG_PREFIX + "ssl-stub-handler.enabled";
	private static final String SSL_KEY_STORE_PROP = SPACE_CONFIG_PREFIX + "ssl-stub-handler.keystore";
	private static final String SSL_TRUST_STORE_PROP = SPACE_CONFIG_PREFIX + "ssl-stub-handler.truststore";
	private static final String SSL_PASSWORD_PROP = SPACE_CONFIG_PREFIX + "ssl-stub-handler.password";
	private static final String PROXY_CONNECTION_MODE_PROP = SPACE_CONFIG_PREFIX + "proxy-settings.connection-monitor";
	private static final String PROXY_MONITOR_FREQUENCY_PROP = SPACE_CONFIG_PREFIX + "proxy-settings.monitor-frequency";
	private static final String PROXY_DETECTOR_FREQUENCY_PROP = SPACE_CONFIG_PREFIX + "proxy-settings.detector-frequency";
	private static final String JMS_RMI_PORT_PROP = SPACE_CONFIG_PREFIX + "jms.connections.rmi-port";
	private static final String JMS_TOPIC_NAMES_PROP = SPACE_CONFIG_PREFIX + "jms.administrated-destinations.topics.topic-names";
	private static final String JMS_QUEUE_NAMES_PROP = SPACE_CONFIG_PREFIX + "jms.administrated-destinations.queues.queue-names";
	private static final String D_CACHE_CONFIG_NAME_PROP = SPACE_CONFIG_PREFIX + "dist-cache.config-name";
	private static final String QP_MAX_JDBC_CLIENT_CONNECTIONS_PROP = SPACE_CONFIG_PREFIX + "QueryProcessor.max_connections";
	private static final String QP_MIN_JDBC_CLIENT_CONNECTIONS_PROP = SPACE_CONFIG_PREFIX + "QueryProcessor.min_connections";
	private static final String QP_PORT_PROP = SPACE_CONFIG_PREFIX + "QueryProcessor.port";
	private static final String QP_SPACE_READ_LEASE_TIME_PROP = SPACE_CONFIG_PREFIX + "QueryProcessor.space_read_lease_time";
	private static final String QP_SPACE_WRITE_LEASE_TIME_PROP = SPACE_CONFIG_PREFIX + "QueryProcessor.space_write_lease_time";
	private static final String QP_TRANSACTION_TIMEOUT_PROP = SPACE_CONFIG_PREFIX + "QueryProcessor.transaction_timeout";
	private static final String QP_PARSER_CASE_SENSETIVITY_PROP = SPACE_CONFIG_PREFIX + "QueryProcessor.parser_case_sensetivity";
	private static final String QP_AUTO_COMMIT_PROP = SPACE_CONFIG_PREFIX + "QueryProcessor.auto_commit";
	private static final String QP_INIT_JMX_PROP = SPACE_CONFIG_PREFIX + "QueryProcessor.init_jmx";
	private static final String QP_TRACE_EXEC_TIME_PROP = SPACE_CONFIG_PREFIX + "QueryProcessor.trace_exec_time";
	private static final String QP_DATE_FORMAT_PROP = SPACE_CONFIG_PREFIX + "QueryProcessor.date_format";
	private static final String QP_DATE_TIME_FORMAT_PROP = SPACE_CONFIG_PREFIX + "QueryProcessor.datetime_format";
	private static final String QP_TIME_FORMAT_PROP = SPACE_CONFIG_PREFIX + "QueryProcessor.time_format";

	/**
	 * Cluster policy of the space, kept outside the property table so it never appears among the
	 * keys and is not replaced by setCustomProperties; null until setClusterPolicy is called.
	 */
	private ClusterPolicy m_ClusterPolicy;
	/**
	 * Filter descriptions held as given: setFiltersInfo and getFiltersInfo pass the same array
	 * reference, so a change to its elements is seen through every holder.
	 */
	private FiltersInfo[] m_FiltersInfo;
	/**
	 * Nested attributes for the distributed cache, with their own table; a key set there does not
	 * show in this object's getters, and a key set here does not show there.
	 */
	private JSpaceAttributes m_DCacheProperties;

	/**
	 * Empty attributes: every typed getter returns its default, and the String getters without a
	 * default return null.
	 */
	public JSpaceAttributes()
	{
	}

	/**
	 * Attributes of a space to be created from the given space schema.
	 *
	 * @param clusterConfigURL the cluster configuration of the space, or null
	 */
	public JSpaceAttributes(String schemaName, String clusterConfigURL)
	{
		// When clusterConfigURL is null, put removes the key rather than storing it, so
		// getClusterConfigURL returns null; a null schema name is handled the same way.
		setSchemaName(schemaName);
		setClusterConfigURL(clusterConfigURL);
	}

	/**
	 * @param port the port the space is exported on (0: any free port)
	 */
	public JSpaceAttributes(String schemaName, String clusterConfigURL, int port)
	{
		// Runs the two-argument constructor first, so the schema and cluster keys are set before
		// the port.
		this(schemaName, clusterConfigURL);
		// The port is stored as its decimal text, for example 7000 becomes "7000", and is read
		// back through getLRMIServerPort.
		setLRMIServerPort(String.valueOf(port));
	}

	/**
	 * Sets the property, or removes it when the value is null.
	 */
	private void put(String key, String value)
	{
		// Properties inherits Hashtable, which throws NullPointerException on a null value, so a
		// null becomes a removal; afterwards the matching getter returns its default again.
		if (value == null)
			remove(key);
		else
			setProperty(key, value);
	}

	private int getInt(String key, String defaultValue)
	{
		// getProperty returns the default when the key is missing. trim lets " 64 " parse as 64,
		// and a non-numeric value throws NumberFormatException at read time, not when it is set.
		return Integer.parseInt(getProperty(key, defaultValue).trim());
	}

	private long getLong(String key, String defaultValue)
	{
		// Same as getInt but 64-bit, needed for values such as the write lease default
		// Long.MAX_VALUE, which does not fit an int.
		return Long.parseLong(getProperty(key, defaultValue).trim());
	}

	private boolean getBoolean(String key, String defaultValue)
	{
		// Boolean.valueOf accepts "true" in any case, so "TRUE" gives true while "yes" or "1" give
		// false rather than an error.
		return Boolean.valueOf(getProperty(key, defaultValue).trim()).booleanValue();
	}

	/**
	 * Adds the given properties (for example a custom properties file given when the space is
	 * created) over the configured ones.
	 */
	public void setCustomProperties(Properties customProperties)
	{
		// putAll copies every entry, overwriting keys already set, including ones outside the
		// space-config prefix; the object fields stay as they were. A null argument does nothing.
		if (customProperties != null)
			putAll(customProperties);
	}

	public ClusterPolicy getClusterPolicy()
	{
		return m_ClusterPolicy;
	}

	public void setClusterPolicy(ClusterPolicy clusterPolicy)
	{
		m_ClusterPolicy = clusterPolicy;
	}

	public FiltersInfo[] getFiltersInfo()
	{
		return m_FiltersInfo;
	}

	public void setFiltersInfo(FiltersInfo[] filtersInfo)
	{
		m_FiltersInfo = filtersInfo;
	}

	/**
	 * @return the properties of the space's distributed cache ("space-config.dist-cache.*" and
	 *         the engine keys it overrides), or null when none are set
	 */
	public JSpaceAttributes getDCacheProperties()
	{
		return m_DCacheProperties;
	}

	public void setDCacheProperties(JSpaceAttributes dCacheProperties)
	{
		m_DCacheProperties = dCacheProperties;
	}

	public boolean isPersistent()
	{
		// Unset means false; getCachePolicy reads this flag to choose its own default.
		return getBoolean(PERSISTENT_PROP, "false");
	}

	public void setPersistent(boolean value)
	{
		// Boolean setters always store "true" or "false", so unlike the String setters they never
		// remove their key.
		put(PERSISTENT_PROP, String.valueOf(value));
	}

	public String getStorageAdapterURL()
	{
		// Returns null when unset; the storage adapter and database getters here have no default
		// string.
		return getProperty(STORAGE_ADAPTER_URL_PROP);
	}

	public void setStorageAdapterURL(String value)
	{
		put(STORAGE_ADAPTER_URL_PROP, value);
	}

	public String getStorageAdapterClass()
	{
		return getProperty(STORAGE_ADAPTER_CLASS_PROP);
	}

	public void setStorageAdapterClass(String value)
	{
		put(STORAGE_ADAPTER_CLASS_PROP, value);
	}

	public String getDbName()
	{
		return getProperty(DB_NAME_PROP);
	}

	public void setDbName(String value)
	{
		put(DB_NAME_PROP, value);
	}

	public String getDbUserName()
	{
		return getProperty(DB_USER_NAME_PROP);
	}

	public void setDbUserName(String value)
	{
		put(DB_USER_NAME_PROP, value);
	}

	public String getDbPassword()
	{
		return getProperty(DB_PASSWORD_PROP);
	}

	public void setDbPassword(String value)
	{
		put(DB_PASSWORD_PROP, value);
	}

	public int getCheckPointPeriod()
	{
		return getInt(CHECK_POINT_PERIOD_PROP, "-1");
	}

	public void setCheckPointPeriod(int value)
	{
		// Any int is accepted, including negative values such as the -1 default.
		put(CHECK_POINT_PERIOD_PROP, String.valueOf(value));
	}

	public int getNumberSyncObjects()
	{
		return getInt(NUMBER_SYNC_OBJECTS_PROP, "-1");
	}

	public void setNumberSyncObjects(int value)
	{
		put(NUMBER_SYNC_OBJECTS_PROP, String.valueOf(value));
	}

	public int getPagePoolSize()
	{
		return getInt(PAGE_POOL_SIZE_PROP, "4096");
	}

	public void setPagePoolSize(int value)
	{
		put(PAGE_POOL_SIZE_PROP, String.valueOf(value));
	}

	public String getAdapterType()
	{
		return getProperty(ADAPTER_TYPE_PROP);
	}

	public void setAdapterType(String value)
	{
		put(ADAPTER_TYPE_PROP, value);
	}

	public String getCacheLoaderClass()
	{
		return getProperty(CACHE_LOADER_CLASS_PROP);
	}

	public String getEntityClass()
	{
		// Returns an empty string rather than null when unset, unlike getStorageAdapterURL.
		return getProperty(ENTITY_CLASS_PROP, "");
	}

	public boolean isSyncOnCommit()
	{
		return getBoolean(SYNC_ON_COMMIT_PROP, "true");
	}

	public void setSyncOnCommit(boolean value)
	{
		put(SYNC_ON_COMMIT_PROP, String.valueOf(value));
	}

	public int getInitSAConnections()
	{
		return getInt(INIT_SA_CONNECTIONS_PROP, "10");
	}

	/**
	 * Takes the count as text and does not check it; a value such as "ten" is stored and only
	 * fails later in getInitSAConnections with NumberFormatException.
	 */
	public void setInitSAConnections(String value)
	{
		put(INIT_SA_CONNECTIONS_PROP, value);
	}

	public int getMaxSAConnections()
	{
		return getInt(MAX_SA_CONNECTIONS_PROP, "100");
	}

	public void setMaxSAConnections(String value)
	{
		put(MAX_SA_CONNECTIONS_PROP, value);
	}

	public boolean isResetOnFailure()
	{
		return getBoolean(RESET_ON_FAILURE_PROP, "false");
	}

	public void setResetOnFailure(boolean value)
	{
		put(RESET_ON_FAILURE_PROP, String.valueOf(value));
	}

	public String getSpaceName()
	{
		return getProperty(SPACE_NAME_PROP);
	}

	public void setSpaceName(String value)
	{
		// A null name removes the key, after which getSpaceName returns null.
		put(SPACE_NAME_PROP, value);
	}

	public String getSchemaName()
	{
		return getProperty(SCHEMA_NAME_PROP);
	}

	public void setSchemaName(String value)
	{
		put(SCHEMA_NAME_PROP, value);
	}

	public boolean isPrivate()
	{
		return getBoolean(PRIVATE_PROP, "false");
	}

	public void setPrivate(boolean value)
	{
		put(PRIVATE_PROP, String.valueOf(value));
	}

	public boolean isLoadOnStartup()
	{
		return getBoolean(LOAD_ON_STARTUP_PROP, "false");
	}

	public void setLoadOnStartup(boolean value)
	{
		put(LOAD_ON_STARTUP_PROP, String.valueOf(value));
	}

	public boolean isClustered()
	{
		// Reads only this flag; getClusterConfigURL and the ClusterPolicy field are set separately
		// and do not affect it.
		return getBoolean(CLUSTERED_PROP, "false");
	}

	public void setClustered(boolean value)
	{
		put(CLUSTERED_PROP, String.valueOf(value));
	}

	public String getClusterConfigURL()
	{
		return getProperty(CLUSTER_CONFIG_URL_PROP);
	}

	public void setClusterConfigURL(String value)
	{
		put(CLUSTER_CONFIG_URL_PROP, value);
	}

	public boolean isMirrorServiceEnabled()
	{
		return getBoolean(MIRROR_SERVICE_ENABLED_PROP, "false");
	}

	public int getEngineMinThreads()
	{
		// The minimum and maximum thread counts are stored independently, with defaults 4 and 64;
		// neither getter compares them.
		return getInt(ENGINE_MIN_THREADS_PROP, "4");
	}

	public void setEngineMinThreads(String value)
	{
		put(ENGINE_MIN_THREADS_PROP, value);
	}

	public int getEngineMaxThreads()
	{
		return getInt(ENGINE_MAX_THREADS_PROP, "64");
	}

	public void setEngineMaxThreads(String value)
	{
		put(ENGINE_MAX_THREADS_PROP, value);
	}

	public int getCacheManagerSize()
	{
		return getInt(CACHE_MANAGER_SIZE_PROP, "100000");
	}

	public void setCacheManagerSize(String value)
	{
		put(CACHE_MANAGER_SIZE_PROP, value);
	}

	/**
	 * @return "1" (all in cache) or "0" (LRU); a persistent space defaults to LRU
	 */
	public String getCachePolicy()
	{
		// The default is chosen on each call from the current persistent flag. With
		// persistent.enabled "true" and no cache_policy set this returns "0"; with neither set it
		// returns "1". An explicit value wins either way and is returned unparsed.
		return getProperty(CACHE_POLICY_PROP, isPersistent() ? "0" : "1");
	}

	public void setCachePolicy(String value)
	{
		put(CACHE_POLICY_PROP, value);
	}

	public String getEngineExtendedMatchClasses()
	{
		// Unset gives a single space, not null, so the result is never null.
		return getProperty(ENGINE_EXTENDED_MATCH_CLASSES_PROP, " ");
	}

	public void setEngineExtendedMatchClasses(String value)
	{
		put(ENGINE_EXTENDED_MATCH_CLASSES_PROP, value);
	}

	public boolean isEngineMemoryUsageEnabled()
	{
		return getBoolean(ENGINE_MEMORY_USAGE_ENABLED_PROP, "false");
	}

	public void setEngineMemoryUsageEnabled(String value)
	{
		// Stored as text; isEngineMemoryUsageEnabled later treats anything other than "true" in
		// any case as false.
		put(ENGINE_MEMORY_USAGE_ENABLED_PROP, value);
	}

	public int getEngineMemoryUsageHighPercentageRatio()
	{
		// Unset gives 95. The value is not range-checked here, and its order against the low
		// watermark is not compared.
		return getInt(ENGINE_MEMORY_USAGE_HIGH_PERCENTAGE_RATIO_PROP, "95");
	}

	public void setEngineMemoryUsageHighPercentageRatio(String value)
	{
		put(ENGINE_MEMORY_USAGE_HIGH_PERCENTAGE_RATIO_PROP, value);
	}

	public int getEngineMemoryUsageLowPercentageRatio()
	{
		return getInt(ENGINE_MEMORY_USAGE_LOW_PERCENTAGE_RATIO_PROP, "80");
	}

	public void setEngineMemoryUsageLowPercentageRatio(String value)
	{
		put(ENGINE_MEMORY_USAGE_LOW_PERCENTAGE_RATIO_PROP, value);
	}

	public int getEngineMemoryUsageWriteOnlyBlockPercentageRatio()
	{
		return getInt(ENGINE_MEMORY_USAGE_WRITE_ONLY_BLOCK_PERCENTAGE_RATIO_PROP, "85");
	}

	public void setEngineMemoryUsageWriteOnlyBlockPercentageRatio(String value)
	{
		put(ENGINE_MEMORY_USAGE_WRITE_ONLY_BLOCK_PERCENTAGE_RATIO_PROP, value);
	}

	public int getEngineMemoryWriteOnlyCheckPercentageRatio()
	{
		return getInt(ENGINE_MEMORY_WRITE_ONLY_CHECK_PERCENTAGE_RATIO_PROP, "76");
	}

	public void setEngineMemoryWriteOnlyCheckPercentageRatio(String value)
	{
		put(ENGINE_MEMORY_WRITE_ONLY_CHECK_PERCENTAGE_RATIO_PROP, value);
	}

	public int getEngineMemoryUsageEvictionBatchSize()
	{
		return getInt(ENGINE_MEMORY_USAGE_EVICTION_BATCH_SIZE_PROP, "500");
	}

	public void setEngineMemoryUsageEvictionBatchSize(String value)
	{
		put(ENGINE_MEMORY_USAGE_EVICTION_BATCH_SIZE_PROP, value);
	}

	public int getEngineMemoryUsageRetryCount()
	{
		return getInt(ENGINE_MEMORY_USAGE_RETRY_COUNT_PROP, "5");
	}

	public void setEngineMemoryUsageRetryCount(String value)
	{
		put(ENGINE_MEMORY_USAGE_RETRY_COUNT_PROP, value);
	}

	public long getExpirationTimeInterval()
	{
		// Parsed as long; unset gives 60000.
		return getLong(EXPIRATION_TIME_INTERVAL_PROP, "60000");
	}

	public void setExpirationTimeInterval(String value)
	{
		put(EXPIRATION_TIME_INTERVAL_PROP, value);
	}

	public int getConnectionRetries()
	{
		return getInt(CONNECTION_RETRIES_PROP, "10");
	}

	public void setConnectionRetries(String value)
	{
		put(CONNECTION_RETRIES_PROP, value);
	}

	public int getNotifyRetries()
	{
		return getInt(NOTIFY_RETRIES_PROP, "3");
	}

	public void setNotifyRetries(String value)
	{
		put(NOTIFY_RETRIES_PROP, value);
	}

	public int getNumberImplicitIndexes()
	{
		return getInt(NUMBER_IMPLICIT_INDEXES_PROP, "0");
	}

	public void setNumberImplicitIndexes(String value)
	{
		put(NUMBER_IMPLICIT_INDEXES_PROP, value);
	}

	public int getSerializationType()
	{
		// The default comes from Constants.Engine and goes through the same trim-and-parse step,
		// so it must be integer text.
		return getInt(SERIALIZATION_TYPE_PROP, Constants.Engine.ENGINE_SERIALIZATION_TYPE_DEFAULT);
	}

	public void setSerializationType(int value)
	{
		put(SERIALIZATION_TYPE_PROP, String.valueOf(value));
	}

	public String getStubHandler()
	{
		return getProperty(STUB_HANDLER_PROP, Constants.Engine.ENGINE_STUB_HANDLER_CLASS_DEFAULT);
	}

	public void setStubHandler(String value)
	{
		put(STUB_HANDLER_PROP, value);
	}

	public int getLRMIServerPort()
	{
		// 0 when unset, the same value the three-argument constructor writes for port 0.
		return getInt(LRMI_SERVER_PORT_PROP, "0");
	}

	public void setLRMIServerPort(String value)
	{
		put(LRMI_SERVER_PORT_PROP, value);
	}

	public int getLRMIClientPort()
	{
		return getInt(LRMI_CLIENT_PORT_PROP, "0");
	}

	public void setLRMIClientPort(String value)
	{
		put(LRMI_CLIENT_PORT_PROP, value);
	}

	public String getLRMIProtocolName()
	{
		return getProperty(LRMI_PROTOCOL_NAME_PROP, "NIO");
	}

	public void setLRMIProtocolName(String value)
	{
		put(LRMI_PROTOCOL_NAME_PROP, value);
	}

	public boolean isLRMIMultiplexConnection()
	{
		// The default is a string constant parsed by Boolean.valueOf, so it yields true only if it
		// reads "true".
		return getBoolean(LRMI_MULTIPLEX_CONNECTION_PROP, Constants.LRMIStubHandler.MULTIPLEX_DEFAULT_CONNECTION);
	}

	public void setLRMIMultiplexConnection(boolean value)
	{
		put(LRMI_MULTIPLEX_CONNECTION_PROP, String.valueOf(value));
	}

	public boolean isSSLEnabled()
	{
		return getBoolean(SSL_ENABLED_PROP, "false");
	}

	public void setSSLEnabled(String value)
	{
		// Stored as text; isSSLEnabled treats anything but "true" as false.
		put(SSL_ENABLED_PROP, value);
	}

	public String getSSLKeyStore()
	{
		return getProperty(SSL_KEY_STORE_PROP);
	}

	public void setSSLKeyStore(String value)
	{
		put(SSL_KEY_STORE_PROP, value);
	}

	public String getSSLTrustStore()
	{
		return getProperty(SSL_TRUST_STORE_PROP);
	}

	public void setSSLTrustStore(String value)
	{
		put(SSL_TRUST_STORE_PROP, value);
	}

	public String getSSLPassword()
	{
		return getProperty(SSL_PASSWORD_PROP);
	}

	public void setSSLPassword(String value)
	{
		put(SSL_PASSWORD_PROP, value);
	}

	public String getProxyConnectionMode()
	{
		return getProperty(PROXY_CONNECTION_MODE_PROP, "ALL");
	}

	public long getProxyMonitorFrequency()
	{
		// Both proxy frequencies are read as long and have no setter here, so they change only
		// through setCustomProperties or a direct setProperty call.
		return getLong(PROXY_MONITOR_FREQUENCY_PROP, "10000");
	}

	public long getProxyDetectorFrequency()
	{
		return getLong(PROXY_DETECTOR_FREQUENCY_PROP, "5000");
	}

	public String getJMSRmiPort()
	{
		// Returned as text, not parsed, so a non-numeric port passes through here unchecked.
		return getProperty(JMS_RMI_PORT_PROP, "10098");
	}

	public void setJMSRmiPort(String value)
	{
		put(JMS_RMI_PORT_PROP, value);
	}

	public String getJMSTopicNames()
	{
		// One comma-separated string is returned; splitting it into names is left to the reader.
		return getProperty(JMS_TOPIC_NAMES_PROP, "MyTopic,TempTopic");
	}

	public void setJMSTopicNames(String value)
	{
		put(JMS_TOPIC_NAMES_PROP, value);
	}

	public String getJMSQueueNames()
	{
		return getProperty(JMS_QUEUE_NAMES_PROP, "MyQueue,TempQueue");
	}

	public void setJMSQueueNames(String value)
	{
		put(JMS_QUEUE_NAMES_PROP, value);
	}

	public String getDCacheConfigName()
	{
		// Name of the distributed-cache configuration, held as a key, while the cache's own
		// properties are the separate m_DCacheProperties object.
		return getProperty(D_CACHE_CONFIG_NAME_PROP);
	}

	public void setDCacheConfigName(String value)
	{
		put(D_CACHE_CONFIG_NAME_PROP, value);
	}

	public int getQpMaxJDBCClientConnections()
	{
		return getInt(QP_MAX_JDBC_CLIENT_CONNECTIONS_PROP, "64");
	}

	public void setQpMaxJDBCClientConnections(int value)
	{
		// Int setters write decimal text, so the stored value always parses back through getInt.
		put(QP_MAX_JDBC_CLIENT_CONNECTIONS_PROP, String.valueOf(value));
	}

	public int getQpMinJDBCClientConnections()
	{
		return getInt(QP_MIN_JDBC_CLIENT_CONNECTIONS_PROP, "4");
	}

	public void setQpMinJDBCClientConnections(int value)
	{
		put(QP_MIN_JDBC_CLIENT_CONNECTIONS_PROP, String.valueOf(value));
	}

	public int getQpPort()
	{
		return getInt(QP_PORT_PROP, "2872");
	}

	public void setQpPort(int value)
	{
		put(QP_PORT_PROP, String.valueOf(value));
	}

	public int getQpSpaceReadLeaseTime()
	{
		// 0 when unset.
		return getInt(QP_SPACE_READ_LEASE_TIME_PROP, "0");
	}

	public void setQpSpaceReadLeaseTime(int value)
	{
		put(QP_SPACE_READ_LEASE_TIME_PROP, String.valueOf(value));
	}

	public long getQpSpaceWriteLeaseTime()
	{
		// Unset gives Long.MAX_VALUE written out in decimal, which fits getLong but would not
		// parse through getInt.
		return getLong(QP_SPACE_WRITE_LEASE_TIME_PROP, "9223372036854775807");
	}

	public void setQpSpaceWriteLeaseTime(long value)
	{
		put(QP_SPACE_WRITE_LEASE_TIME_PROP, String.valueOf(value));
	}

	public long getQpTransactionTimeout()
	{
		return getLong(QP_TRANSACTION_TIMEOUT_PROP, "30000");
	}

	public void setQpTransactionTimeout(long value)
	{
		put(QP_TRANSACTION_TIMEOUT_PROP, String.valueOf(value));
	}

	public boolean isQPParserCaseSensetivity()
	{
		// Unset means true, as with auto-commit below.
		return getBoolean(QP_PARSER_CASE_SENSETIVITY_PROP, "true");
	}

	public void setQPParserCaseSensetivity(boolean value)
	{
		put(QP_PARSER_CASE_SENSETIVITY_PROP, String.valueOf(value));
	}

	public boolean isQPAutoCommit()
	{
		return getBoolean(QP_AUTO_COMMIT_PROP, "true");
	}

	public void setQPAutoCommit(boolean value)
	{
		put(QP_AUTO_COMMIT_PROP, String.valueOf(value));
	}

	public boolean isQPInitJMX()
	{
		return getBoolean(QP_INIT_JMX_PROP, "false");
	}

	public void setQPInitJMX(boolean value)
	{
		put(QP_INIT_JMX_PROP, String.valueOf(value));
	}

	public boolean isQPTraceExecTime()
	{
		return getBoolean(QP_TRACE_EXEC_TIME_PROP, "false");
	}

	public void setQPTraceExecTime(boolean value)
	{
		put(QP_TRACE_EXEC_TIME_PROP, String.valueOf(value));
	}

	public String getQpDateFormat()
	{
		// Pattern strings are returned as stored, not compiled; a malformed pattern surfaces only
		// where it is applied.
		return getProperty(QP_DATE_FORMAT_PROP, "yyyy-MM-dd");
	}

	public void setQpDateFormat(String value)
	{
		put(QP_DATE_FORMAT_PROP, value);
	}

	public String getQpDateTimeFormat()
	{
		return getProperty(QP_DATE_TIME_FORMAT_PROP, "yyyy-MM-dd HH:mm:ss");
	}

	public void setQpDateTimeFormat(String value)
	{
		put(QP_DATE_TIME_FORMAT_PROP, value);
	}

	public String getQpTimeFormat()
	{
		// Like the other two format getters, unset returns the pattern text shown; setting null
		// restores it through put's removal.
		return getProperty(QP_TIME_FORMAT_PROP, "HH:mm:ss");
	}

	public void setQpTimeFormat(String value)
	{
		put(QP_TIME_FORMAT_PROP, value);
	}
}
