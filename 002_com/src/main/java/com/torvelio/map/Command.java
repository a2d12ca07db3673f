package com.torvelio.map;

import com.torvelio.core.client.IReplicatable;
import com.torvelio.core.client.MetaDataEntry;

import net.jini.core.entry.Entry;

/**
 * A command entry referring to envelopes of a cache by their uids.
 * 
 */
public class Command extends MetaDataEntry
					 implements IReplicatable, Entry {
	
	/**
	 * Tells the receiver whether the listed envelopes were taken or updated.
	 */
	public static enum Action {ACTION_TAKE, ACTION_UPDATE};
	
	// cache id of the command
	public String cacheID;			
	
	//the uid value array of the corresponding envelops 
	public String[] uids;

	//the command action
	public Action action;

	/**
	 * default constructor
	 */
	public Command() {
		// Every constructor chains here, so every Command is transient.
		makeTransient();
	}
	
	
	public Command(String uid, Action action, String cacheID) {
		// A single uid is wrapped into a one-element array, so uids is always an array.
		this(new String[] {uid}, action, cacheID);
	}
	
	public Command(String[] uids, Action action, String cacheID) {
		this();
		this.uids = uids;
		this.action = action;
		this.cacheID = cacheID;
	}
	
	public static Command createTakeCommand(String uid, String cacheID) {
		return new Command(uid, Action.ACTION_TAKE, cacheID);
	}

	public static Command createTakeCommand(String[] uids, String cacheID) {
		return new Command(uids, Action.ACTION_TAKE, cacheID);
	}

	public static Command createUpdateCommand(String uid, String cacheID) {
		return new Command(uid, Action.ACTION_UPDATE, cacheID);
	}
	
	public static Command createUpdateCommand(String[] uids, String cacheID) {
		return new Command(uids, Action.ACTION_UPDATE, cacheID);
	}
	public String getCacheID() {
		return cacheID;
	}
	
	// Method to return indexed fields names.
	public static String[] __getSpaceIndexedFields() {
		// Only cacheID is reported as indexed. The uids and action fields are not.
		return new String[] {"cacheID"}; 
	}
}
