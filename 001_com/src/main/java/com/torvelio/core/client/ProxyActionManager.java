package com.torvelio.core.client;

import com.torvelio.core.client.action.ProxyActionListener;

import java.io.Serializable;

/** 
 * A holder that holds the ActionListeners for the creation of a JavaSpaceProxy 
 * 
 */
public class ProxyActionManager implements Serializable {
	/**
	 * Each array is null until its setter runs, and the getters return that null rather than an
	 * empty array, so callers must check before iterating. Because the holder is Serializable,
	 * these arrays are serialized with it, and every listener in them must itself be serializable.
	 * There is no synchronization, so set the arrays before the holder is shared between threads.
	 */
	private ProxyActionListener[] notifyActionListeners;
	private ProxyActionListener[] readActionListeners;
	private ProxyActionListener[] readIfExistsActionListeners;
	private ProxyActionListener[] takeActionListener;
	private ProxyActionListener[] takeIfExistsActionListener;
	private ProxyActionListener[] snapshotActionListener;
	private ProxyActionListener[] writeActionListeners;
	private ProxyActionListener[] updateActionListeners;
	private ProxyActionListener[] twoEntryUpdateActionListeners;
	private ProxyActionListener[] replaceActionListeners;
	private ProxyActionListener[] readMultipleActionListeners;
	private ProxyActionListener[] takeMultipleActionListeners;
	private ProxyActionListener[] writeMultipleActionListenres;
	private ProxyActionListener[] updateMultipleActionListeners;
	private ProxyActionListener[] clearActionListeners;
	private ProxyActionListener[] countActionListeners;
	private ProxyActionListener[] pingActionListeners;
	private ProxyActionListener[] cleanActionListeners;
	private ProxyActionListener[] contentActionListeners;
	private ProxyActionListener[] renewLeaseActionListeners;
	private ProxyActionListener[] cancelLeaseActionListeners;
	private ProxyActionListener[] renewAllLeaseActionListeners;
	private ProxyActionListener[] cancelAllLeaseActionListeners;

	/**
	 * @return the notify ActionListeners
	 */
	public ProxyActionListener[] getNotifyActionListeners() {
		// Returns the stored array itself, not a copy, so writing into it changes this holder's
		// listeners.
		return notifyActionListeners;
	}

	/**
	 * @param notifyActionListeners the notify ActionListeners
	 */
	public void setNotifyActionListeners(
			ProxyActionListener[] notifyActionListeners) {
		// Keeps the caller's array by reference, so later edits to it show here. Passing null
		// removes all notify listeners.
		this.notifyActionListeners = notifyActionListeners;
	}

	/**
	 * @return the ActionListeners triggered before read
	 */
	public ProxyActionListener[] getReadActionListeners() {
		return readActionListeners;
	}

	/**
	 * @param readActionListeners the ActionListeners triggered before read
	 */
	public void setReadActionListeners(
			ProxyActionListener[] readActionListeners) {
		// Replaces the whole array. There is no way to add or remove a single listener, so callers
		// must build the full set before calling.
		this.readActionListeners = readActionListeners;
	}

	/**
	 * @return the ActionListeners triggered before readIfExists
	 */
	public ProxyActionListener[] getReadIfExistsActionListeners() {
		return readIfExistsActionListeners;
	}

	/**
	 * @param readIfExistsActionListeners the ActionListeners triggered before readIfExists
	 */
	public void setReadIfExistsActionListeners(
			ProxyActionListener[] readIfExistsActionListeners) {
		this.readIfExistsActionListeners = readIfExistsActionListeners;
	}

	/**
	 * @return the ActionListeners triggered before take
	 */
	public ProxyActionListener[] getTakeActionListener() {
		return takeActionListener;
	}

	/**
	 * @param takeActionListener the ActionListeners triggered before take
	 */
	public void setTakeActionListener(ProxyActionListener[] takeActionListener) {
		// Stored by reference like every setter here. Null removes the take listeners.
		this.takeActionListener = takeActionListener;
	}

	/**
	 * @return the ActionListeners triggered before takeIfExists
	 */
	public ProxyActionListener[] getTakeIfExistsActionListener() {
		return takeIfExistsActionListener;
	}

	/**
	 * @param takeIfExistsActionListener the ActionListeners triggered before takeIfExists
	 */
	public void setTakeIfExistsActionListener(
			ProxyActionListener[] takeIfExistsActionListener) {
		this.takeIfExistsActionListener = takeIfExistsActionListener;
	}

	/**
	 * @return the ActionListeners triggered before snapshot
	 */
	public ProxyActionListener[] getSnapshotActionListener() {
		return snapshotActionListener;
	}

	/**
	 * @param snapshotActionListener the ActionListeners triggered before snapshot
	 */
	public void setSnapshotActionListener(
			ProxyActionListener[] snapshotActionListener) {
		this.snapshotActionListener = snapshotActionListener;
	}

	/**
	 * @return the ActionListeners triggered before write
	 */
	public ProxyActionListener[] getWriteActionListeners() {
		return writeActionListeners;
	}

	/**
	 * @param writeActionListeners the ActionListeners triggered before write
	 */
	public void setWriteActionListeners(
			ProxyActionListener[] writeActionListeners) {
		this.writeActionListeners = writeActionListeners;
	}

	/**
	 * @return the ActionListeners triggered before update
	 */
	public ProxyActionListener[] getUpdateActionListeners() {
		return updateActionListeners;
	}

	/**
	 * @param updateActionListeners the ActionListeners triggered before update
	 */
	public void setUpdateActionListeners(
			ProxyActionListener[] updateActionListeners) {
		this.updateActionListeners = updateActionListeners;
	}

	/**
	 * @return the ActionListeners triggered before twoEntryUpdate
	 */
	public ProxyActionListener[] getTwoEntryUpdateActionListeners() {
		return twoEntryUpdateActionListeners;
	}

	/**
	 * @param twoEntryUpdateActionListeners the ActionListeners triggered before twoEntryUpdate
	 */
	public void setTwoEntryUpdateActionListeners(
			ProxyActionListener[] twoEntryUpdateActionListeners) {
		this.twoEntryUpdateActionListeners = twoEntryUpdateActionListeners;
	}

	/**
	 * @return the ActionListeners triggered before replace
	 */
	public ProxyActionListener[] getReplaceActionListeners() {
		return replaceActionListeners;
	}

	/**
	 * @param replaceActionListeners the ActionListeners triggered before replace
	 */
	public void setReplaceActionListeners(
			ProxyActionListener[] replaceActionListeners) {
		this.replaceActionListeners = replaceActionListeners;
	}

	/**
	 * @return the ActionListeners triggered before readMultiple
	 */
	public ProxyActionListener[] getReadMultipleActionListeners() {
		return readMultipleActionListeners;
	}

	/**
	 * @param readMultipleActionListeners the ActionListeners triggered before readMultiple
	 */
	public void setReadMultipleActionListeners(
			ProxyActionListener[] readMultipleActionListeners) {
		this.readMultipleActionListeners = readMultipleActionListeners;
	}

	/**
	 * @return the ActionListeners triggered before takeMultiple
	 */
	public ProxyActionListener[] getTakeMultipleActionListeners() {
		return takeMultipleActionListeners;
	}

	/**
	 * @param takeMultipleActionListeners the ActionListeners triggered before takeMultiple
	 */
	public void setTakeMultipleActionListeners(
			ProxyActionListener[] takeMultipleActionListeners) {
		this.takeMultipleActionListeners = takeMultipleActionListeners;
	}

	/**
	 * @return the ActionListeners triggered before writeMultiple
	 */
	public ProxyActionListener[] getWriteMultipleActionListenres() {
		return writeMultipleActionListenres;
	}

	/**
	 * @param writeMultipleActionListenres the ActionListeners triggered before writeMultiple
	 */
	public void setWriteMultipleActionListenres(
			ProxyActionListener[] writeMultipleActionListenres) {
		this.writeMultipleActionListenres = writeMultipleActionListenres;
	}

	/**
	 * @return the ActionListeners triggered before updateMultiple
	 */
	public ProxyActionListener[] getUpdateMultipleActionListeners() {
		return updateMultipleActionListeners;
	}

	/**
	 * @param updateMultipleActionListeners the ActionListeners triggered before updateMultiple
	 */
	public void setUpdateMultipleActionListeners(
			ProxyActionListener[] updateMultipleActionListeners) {
		this.updateMultipleActionListeners = updateMultipleActionListeners;
	}

	/**
	 * @return the ActionListeners triggered before clear
	 */
	public ProxyActionListener[] getClearActionListeners() {
		return clearActionListeners;
	}

	/**
	 * @param clearActionListeners the ActionListeners triggered before clear
	 */
	public void setClearActionListeners(
			ProxyActionListener[] clearActionListeners) {
		this.clearActionListeners = clearActionListeners;
	}

	/**
	 * @return the ActionListeners triggered before count
	 */
	public ProxyActionListener[] getCountActionListeners() {
		return countActionListeners;
	}

	/**
	 * @param countActionListeners the ActionListeners triggered before count
	 */
	public void setCountActionListeners(
			ProxyActionListener[] countActionListeners) {
		this.countActionListeners = countActionListeners;
	}

	/**
	 * @return the ActionListeners triggered before ping
	 */
	public ProxyActionListener[] getPingActionListeners() {
		return pingActionListeners;
	}

	/**
	 * @param pingActionListeners the ActionListeners triggered before ping
	 */
	public void setPingActionListeners(
			ProxyActionListener[] pingActionListeners) {
		this.pingActionListeners = pingActionListeners;
	}

	/**
	 * @return the ActionListeners triggered before clean
	 */
	public ProxyActionListener[] getCleanActionListeners() {
		return cleanActionListeners;
	}

	/**
	 * @param cleanActionListeners the ActionListeners triggered before clean
	 */
	public void setCleanActionListeners(
			ProxyActionListener[] cleanActionListeners) {
		this.cleanActionListeners = cleanActionListeners;
	}

	/**
	 * @return the ActionListeners triggered before content
	 */
	public ProxyActionListener[] getContentActionListeners() {
		return contentActionListeners;
	}

	/**
	 * @return the ActionListeners triggered before a lease renew
	 */
	public ProxyActionListener[] getRenewLeaseActionListeners() {
		return renewLeaseActionListeners;
	}

	/**
	 * @param renewLeaseActionListeners the ActionListeners triggered before a lease renew
	 */
	public void setRenewLeaseActionListeners(
			ProxyActionListener[] renewLeaseActionListeners) {
		this.renewLeaseActionListeners = renewLeaseActionListeners;
	}

	/**
	 * @return the ActionListeners triggered before a lease cancel
	 */
	public ProxyActionListener[] getCancelLeaseActionListeners() {
		return cancelLeaseActionListeners;
	}

	/**
	 * @param cancelLeaseActionListeners the ActionListeners triggered before a lease cancel
	 */
	public void setCancelLeaseActionListeners(
			ProxyActionListener[] cancelLeaseActionListeners) {
		this.cancelLeaseActionListeners = cancelLeaseActionListeners;
	}

	/**
	 * @return the ActionListeners triggered before a renew of several leases
	 */
	public ProxyActionListener[] getRenewAllLeaseActionListeners() {
		return renewAllLeaseActionListeners;
	}

	/**
	 * @param renewAllLeaseActionListeners the ActionListeners triggered before a renew of several leases
	 */
	public void setRenewAllLeaseActionListeners(
			ProxyActionListener[] renewAllLeaseActionListeners) {
		this.renewAllLeaseActionListeners = renewAllLeaseActionListeners;
	}

	/**
	 * @return the ActionListeners triggered before a cancel of several leases
	 */
	public ProxyActionListener[] getCancelAllLeaseActionListeners() {
		return cancelAllLeaseActionListeners;
	}

	/**
	 * @param cancelAllLeaseActionListeners the ActionListeners triggered before a cancel of several leases
	 */
	public void setCancelAllLeaseActionListeners(
			ProxyActionListener[] cancelAllLeaseActionListeners) {
		this.cancelAllLeaseActionListeners = cancelAllLeaseActionListeners;
	}

}
