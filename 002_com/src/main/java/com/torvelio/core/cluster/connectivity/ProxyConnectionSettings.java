/*
 * Holds the proxy connection-monitoring mode and its two frequencies, read once from
 * JSpaceAttributes at construction and changeable later through setters.
 */
package com.torvelio.core.cluster.connectivity;

import com.torvelio.core.JSpaceAttributes;

public class ProxyConnectionSettings {
    public enum ConnectionMonitorMode {
        ALL,
        ON_DEMAND,
        NONE}

    private ConnectionMonitorMode _mode;
    private long _monitorFrequency;
    private long _detectionFrequency;

    public ProxyConnectionSettings(JSpaceAttributes spaceAttributes) {
        // The mode text is upper-cased before valueOf, so "on_demand" maps to ON_DEMAND. Text that
        // matches no constant makes valueOf throw IllegalArgumentException, and null text throws
        // NullPointerException.
        _mode = ConnectionMonitorMode.valueOf(spaceAttributes.getProxyConnectionMode().toUpperCase());
        _monitorFrequency = spaceAttributes.getProxyMonitorFrequency();
        _detectionFrequency = spaceAttributes.getProxyDetectorFrequency();
    }

    /*--------  Getters/Setters  -------------------*/
    public ConnectionMonitorMode getMode() {
        return _mode;
    }

    public void setMode(ConnectionMonitorMode mode) {
        _mode = mode;
    }

    public long getMonitorFrequency() {
        return _monitorFrequency;
    }

    public void setMonitorFrequency(long monitorFrequency) {
        _monitorFrequency = monitorFrequency;
    }

    public long getDetectionFrequency() {
        return _detectionFrequency;
    }

    public void setDetectionFrequency(long detectionFrequency) {
        _detectionFrequency = detectionFrequency;
    }
}
