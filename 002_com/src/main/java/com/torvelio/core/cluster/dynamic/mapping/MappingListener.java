package com.torvelio.core.cluster.dynamic.mapping;

/**
 * This listener notify when there is change in member ownership
 */
public interface MappingListener {
	
	
		/**
		 * Called when a space is counted as a backup for the first time.
		 */
		public void backupSpaceJoin(String spaceName);
		
		/**
		 * Called when that count drops to zero.
		 */
		public void backupSpaceLeave(String spaceName);

}
