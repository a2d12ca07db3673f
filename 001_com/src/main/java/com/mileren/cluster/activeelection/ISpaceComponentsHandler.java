package com.mileren.cluster.activeelection;

/**
 * A part of a space (filters, replication filters...) that is initialized and started according
 * to the space's mode: some parts run only while the space is primary, others in a backup too.
 */
public interface ISpaceComponentsHandler {

	/**
	 * Initializes the components that belong to the given context.
	 *
	 * @param primaryContext true when the space becomes primary, false for a backup
	 */
	void initComponents(boolean primaryContext) throws SpaceComponentsInitializeException;

	/**
	 * Starts the components that belong to the given context, after they were initialized.
	 */
	void startComponents(boolean primaryContext);

	/**
	 * @return true when some components run only while the space is primary
	 */
	boolean hasPrimaryOnlyComponents();

	/**
	 * @return true when the components can be initialized again after a recovery
	 */
	boolean isRecoverySupported();
}
