/*
 * Extends the logical-to-physical space map with a read-only list of target groups and a registry
 * of load-balancer proxies keyed by physical name. Removing a physical also drops its proxy.
 */
package com.torvelio.core.cluster.dynamic.mapping;

import com.torvelio.core.cluster.JSpaceClusteredProxy;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;

public class TargetLogicSpaceMap extends LogicSpaceMap{
  private ArrayList<ArrayList<String>> _targetGroups;
  public TargetLogicSpaceMap(LogicSpaceMap map){
      super(map);
      init();
  }
  public TargetLogicSpaceMap(int logical, int backup,String firstSpace){
      super(logical,backup,firstSpace);
      init();
  }

  private void init()
  {
      // The group count is fixed to the logical size read here, at construction.
      _targetGroups = new TargetGroups(super.logicalSize());
  }

  public ArrayList<ArrayList<String>> getTargetGroups()
  {
      return _targetGroups;
  }

    /**
     * Stores no elements: the group count is held in a field and each group is built on demand.
     */
    private static class TargetGroups extends ArrayList<ArrayList<String>>
    {
        private int _size;

        public TargetGroups(int size) {
            _size = size;
        }

        public int size() {
            return _size;
        }
        /** the group of the target: its logical member, which the load balancer maps to its physical */
        public ArrayList<String> get(int index){
           // A new list on every call, so edits to a returned group are not kept; for example,
           // get(3) yields ["3"].
           ArrayList<String> group = new ArrayList<String>();
           group.add(Integer.toString(index));
           return group;
        }
    }

    public final ConcurrentHashMap<String, JSpaceClusteredProxy.LBProxyHolder> setLBproxies(ConcurrentHashMap<String, JSpaceClusteredProxy.LBProxyHolder> lbproxies)
    {
        // Copies the given entries into the inherited registry and returns that registry, not the
        // argument.
        _LBproxies.putAll(lbproxies);
        return _LBproxies;
    }

    @Override
    public void removePhysical(String physicalName) {
        // The mapping is updated first, then the physical's proxy is dropped from the registry.
        super.removePhysical(physicalName);
        _LBproxies.remove(physicalName);
    }
}
