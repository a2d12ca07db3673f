package com.torvelio.tools;

/**
 * For Internal usage (Tool Framework).
 */
public interface IRefreshable  {
    /**
     * Contract for tool components that can be refreshed, started and stopped.
     */
    public void refresh();
    public boolean isRunning();
    public void stop();
    public void start();
}
