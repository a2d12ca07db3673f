package com.torvelio.core.cluster.sync_replication;

/**
 * An exception that indicates an sync replication packet was missed. Exposes the following information:
 * <li> lastProcessedKey
 * <li> lastUnConsumedReceivedKey
 * <li> lastMissedKey
 */
public class MissedSequencePacketException extends Exception {
	/* lastProcessedKey */
	private long lastProcessedKey;
	
	/* lastUnConsumedReceivedKey */
	private long lastUnConsumedReceivedKey;
	
	/* lastMissedKey */
	private long lastMissedKey;
	
	/**
	 * Creates a new default exception instance.
	 * 
	 * @param msg
	 */
	public MissedSequencePacketException(String  msg) {
		// All three keys stay 0 with this constructor.
		super(msg);
	}
	
	/**
	 * Creates a new exception instance.
	 * 
	 * @param msg
	 * @param lastProcessedKey
	 * @param lastUnConsumedReceivedKey
	 * @param lastMissedKey
	 */
	public MissedSequencePacketException(String  msg, 
						   long lastProcessedKey, 
						   long lastUnConsumedReceivedKey,
						   long lastMissedKey) {
		// The keys are stored as given; no ordering between them is checked. Callers read them
		// through the getters below.
		super(msg);
		this.lastProcessedKey = lastProcessedKey;
		this.lastUnConsumedReceivedKey = lastUnConsumedReceivedKey;
		this.lastMissedKey = lastMissedKey;
	}
	
	/**
	 * returns last processed sequence number
	 */
	public long getLastProcessedKey()
	{
		return lastProcessedKey;
	}
	
	/**
	 * returns last received sequence number that has not been consumed
	 */
	public long getLastUnConsumedReceivedKey()
	{
		return lastUnConsumedReceivedKey;
	}
	
	/**
	 * returns last missed sequence number
	 */
	public long getLastMissedKey()
	{
		return lastMissedKey;
	}
}
