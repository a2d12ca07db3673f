/*
 * Holds the benchmark settings a user enters, as a plain bean with one getter and one setter per
 * field, and no checks or defaults beyond Java's own. The string constants name the choices for
 * object type, operation and transaction type, but every setter accepts any string, so code that
 * reads these fields has to compare them against the constants itself. Numeric settings are
 * Integer wrappers, so an unset value reads back as null rather than 0, while the boolean flags
 * start as false.
 */
package com.torvelio.tools.spacebrowser.benchmark;

/**
 * 
 * Purpose: the class holds all the values inputed by user.
 */
public class BenchmarkGUIConfiguration {

	//Object type
	public final static String VALUE_JAVA_SPACE = "JavaSpace";
	/**
	 * Compare values read back from this bean with equals rather than ==, since strings built
	 * elsewhere need not be the same objects as these constants.
	 */
	public final static String VALUE_MAP = "Map";

	//Operation type
	//For Java space only
	public final static String VALUE_WRITE = "Write";
	public final static String VALUE_READ = "Read";
	public final static String VALUE_TAKE = "Take";
	public final static String VALUE_WRITE_AND_READ = "WriteAndRead";
	public final static String VALUE_WRITE_AND_TAKE = "WriteAndTake";
	public final static String VALUE_WRITE_AND_NOTIFY = "WriteAndNotify";

	//For Map only
	public final static String VALUE_PUT = "Put";
	public final static String VALUE_GET = "Get";
	public final static String VALUE_REMOVE = "Remove";
	public final static String VALUE_PUT_AND_GET = "PutAndGet";
	public final static String VALUE_PUT_AND_REMOVE = "PutAndRemove";

	//Transaction type
	public final static String VALUE_NONE_TRANSACTION = "None";
	public final static String VALUE_LOCAL_TRANSACTION = "Local";
	public final static String VALUE_DISTRIBUTED_TRANSACTION = "Distributed";
	
	//************* Attributes *************
	private Integer threadsNumber;
	/**
	 * These are null until their setter is called, so unboxing an unset value into an int throws
	 * NullPointerException.
	 */
	private Integer iterationsNumber;
	private Integer entrySize;
	private Integer samplingRate;
	private Integer batchesNumber;	
	/**
	 * Capitalised, unlike the other fields; its setter assigns it without this.
	 */
	private Integer ReadTakeTimeout;
	
	/**
	 * Two lease flags and a lease time are kept side by side, and nothing here stops both flags
	 * being true or a time being set alongside them.
	 */
	private boolean isNoWriteLease;
	private boolean isForeverLease;
	private Integer leaseTime;
	
	/**
	 * Independent flags with no linked value; each starts as false.
	 */
	private boolean isClusteredProxy;
	private boolean isDisplayThreadsThroughput;
	private boolean isCleanSpace;
	
	/**
	 * Operation type and name are separate strings, and the class ties neither to the VALUE_
	 * constants.
	 */
	private String operationType;
	private String operationName;
	private boolean isParallelOperations;//relevant for combination of two operations (WriteAndRead, WriteAndTake, etc.)
	private Integer repeatOperationsNumber;//relevant for combination of two operations (WriteAndRead, WriteAndTake, etc.)
	
	/**
	 * transactionType is a free string that the three transaction constants above spell out;
	 * commitFrequency stays null until it is set.
	 */
	private String transactionType;
	private Integer commitFrequency;
	
	/**
	 * The cache flag and its type string are stored separately, so a type may be present while the
	 * flag is false.
	 */
	private boolean isMasterLocalCache;
	private String masterLocalCacheType;
	
	/**
	 * The same pairing holds for saving: fileName is kept even when isSaveResultsToFile is false.
	 */
	private boolean isSaveResultsToFile;
	private String fileName;
	
	/**
	 * A free string; VALUE_JAVA_SPACE and VALUE_MAP are the two values named above.
	 */
	private String objectType;

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public Integer getBatchesNumber() {
		return batchesNumber;
	}

	public void setBatchesNumber(Integer batchesNumber) {
		this.batchesNumber = batchesNumber;
	}

	public Integer getCommitFrequency() {
		return commitFrequency;
	}

	public void setCommitFrequency(Integer commitFrequency) {
		this.commitFrequency = commitFrequency;
	}

	public Integer getEntrySize() {
		return entrySize;
	}

	public void setEntrySize(Integer entrySize) {
		this.entrySize = entrySize;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isCleanSpace() {
		return isCleanSpace;
	}

	public void setCleanSpace(boolean isCleanSpace) {
		this.isCleanSpace = isCleanSpace;
	}

	public boolean isClusteredProxy() {
		return isClusteredProxy;
	}

	public void setClusteredProxy(boolean isClusteredProxy) {
		this.isClusteredProxy = isClusteredProxy;
	}

	public boolean isDisplayThreadsThroughput() {
		return isDisplayThreadsThroughput;
	}

	public void setDisplayThreadsThroughput(boolean isDisplayThreadsThroughput) {
		this.isDisplayThreadsThroughput = isDisplayThreadsThroughput;
	}

	public boolean isForeverLease() {
		return isForeverLease;
	}

	public void setForeverLease(boolean isForeverLease) {
		this.isForeverLease = isForeverLease;
	}

	public boolean isMasterLocalCache() {
		return isMasterLocalCache;
	}

	public void setMasterLocalCache(boolean isMasterLocalCache) {
		this.isMasterLocalCache = isMasterLocalCache;
	}

	public boolean isNoWriteLease() {
		return isNoWriteLease;
	}

	public void setNoWriteLease(boolean isNoWriteLease) {
		this.isNoWriteLease = isNoWriteLease;
	}

	public boolean isParallelOperations() {
		return isParallelOperations;
	}

	public void setParallelOperations(boolean isParallelOperations) {
		this.isParallelOperations = isParallelOperations;
	}

	public boolean isSaveResultsToFile() {
		return isSaveResultsToFile;
	}

	public void setSaveResultsToFile(boolean isSaveResultsToFile) {
		this.isSaveResultsToFile = isSaveResultsToFile;
	}

	public Integer getIterationsNumber() {
		return iterationsNumber;
	}

	public void setIterationsNumber(Integer iterationsNumber) {
		this.iterationsNumber = iterationsNumber;
	}

	public Integer getLeaseTime() {
		return leaseTime;
	}

	public void setLeaseTime(Integer leaseTime) {
		this.leaseTime = leaseTime;
	}

	public String getMasterLocalCacheType() {
		return masterLocalCacheType;
	}

	public void setMasterLocalCacheType(String masterLocalCacheType) {
		this.masterLocalCacheType = masterLocalCacheType;
	}

	public String getOperationName() {
		return operationName;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public Integer getReadTakeTimeout() {
		return ReadTakeTimeout;
	}

	public void setReadTakeTimeout(Integer readTakeTimeout) {
		// No this. is needed, because the parameter starts in lower case, so the bare name on the
		// left is the field.
		ReadTakeTimeout = readTakeTimeout;
	}

	public Integer getRepeatOperationsNumber() {
		return repeatOperationsNumber;
	}

	public void setRepeatOperationsNumber(Integer repeatOperationsNumber) {
		this.repeatOperationsNumber = repeatOperationsNumber;
	}

	public Integer getSamplingRate() {
		return samplingRate;
	}

	public void setSamplingRate(Integer samplingRate) {
		this.samplingRate = samplingRate;
	}

	public Integer getThreadsNumber() {
		return threadsNumber;
	}

	public void setThreadsNumber(Integer threadsNumber) {
		this.threadsNumber = threadsNumber;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}
}
