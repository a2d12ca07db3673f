/*
 * Lets a settings panel be cleared, filled from an object and read back.
 */
package com.torvelio.tools.cluster;

public interface ISetPanel {    
    public void reset();    
    public  void restoreSettings(Object settings);    
    public Object saveSettings();
}
