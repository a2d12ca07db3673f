/*
 * Holds one immutable record, built by ServiceFinder's listener for each discovery or discard
 * event. eventTime and baseTime are both epoch milliseconds, so eventTime minus baseTime gives how
 * long after discovery started the event happened.
 */
package com.mileren.admin.discovery;

/**
 * Statistics of one lookup service (reggie) seen by discovery: where it runs, its groups, when
 * it was discovered or discarded, and the time discovery started from.
 */
public class ReggieStat {
    private final String machine;
    private final String[] groups;
    private final long eventTime;
    private final long baseTime;

    /**
     * @param machine   host[:port] of the lookup service
     * @param groups    its groups
     * @param eventTime when it was discovered or discarded
     * @param baseTime  when discovery started, 0 when not known
     */
    public ReggieStat(String machine, String[] groups, long eventTime, long baseTime) {
        this.machine = machine;
        // Null groups become an empty array so callers can iterate without a null check.
        this.groups = groups == null ? new String[0] : groups;
        this.eventTime = eventTime;
        this.baseTime = baseTime;
    }

    public String getMachine() {
        return machine;
    }

    public String[] getGroups() {
        // Returns the stored array itself, so a change made by one caller is seen by every other
        // holder.
        return groups;
    }

    public long getEventTime() {
        return eventTime;
    }

    public long getBaseTime() {
        return baseTime;
    }
}
