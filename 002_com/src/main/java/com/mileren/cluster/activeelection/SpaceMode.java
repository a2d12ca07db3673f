/*
 * Lists the three modes a clustered space member can be in.
 */
package com.mileren.cluster.activeelection;

/**
 * Mode of a clustered space member: not yet decided, primary or backup.
 */
public enum SpaceMode {
    NONE,
    PRIMARY,
    BACKUP
}
