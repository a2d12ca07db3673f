package com.torvelio.core.client;

import net.jini.core.entry.Entry;

/**
 * INTERNAL J-Spaces USAGE !!! Replicatable is implemented as marker. Replicates only the entry fields marked with
 * GigaWholeReplicate or MileRenId to remote GigaSpace spaces ->entry object must be reconstructed later. reduce
 * replicated entry-packet and network usage. The last 2 system replication flags also applied. KEEP IN MIND - object
 * must have an empty (non-argument) constructor!!!!
 * 
 * @see com.mileren.annotation.pojo.GigaSpaceWholeReplicate
 * @see com.mileren.annotation.pojo.GigaSpaceId
 * @see com.torvelio.core.client.IMetaDataEntry
 */
public interface IReplicatable extends Entry {
}
// KEEP IN MIND - object must have an empty constructor!!!!
