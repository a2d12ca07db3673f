package com.torvelio.core.cluster.dynamic.mapping;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * the class represents a physical space in the map, contains all the logical that are on that
 * physical with the number of their backups (0,1,2...) on that physical.
 */
public class PhysicalSpace implements Serializable {
    private String _name;
    private final HashMap<Integer, LinkedList<Integer>> _logicMap;
    /**
     * One counter per backup number (0 for the primary, 1, 2... for backups), fixed at
     * construction, so every backupID passed in must be within 0..backups-1.
     */
    private final int[] _logicCount;

    public PhysicalSpace(String name, int backups) {
        _logicMap = new HashMap();
        _name = name;
        _logicCount = new int[backups];
    }

    public final String getName() {
        return _name;
    }

    public boolean isOwner(Integer logic) {
        LinkedList<Integer> list = _logicMap.get(logic);
        return (list != null && list.size() > 0);
    }

    public Set<Map.Entry<Integer, LinkedList<Integer>>> getLogics() {
        return _logicMap.entrySet();
    }

    /*
    *
    * return the logic and his all existing replicas (backups) on this physical
    *
    * */
    public LinkedList<Integer> getLogic(Integer logic) {
        return _logicMap.get(logic);
    }

    /*
        *
        * remove logic with the same backup number from this physical
        *
        * */
    public boolean removeLogic(Integer logic, Integer backupID) {
        // The logic must already be mapped here; an unknown logic gives a null list and a
        // NullPointerException.
        LinkedList<Integer> oldList = _logicMap.get(logic);
        // backupID is an Integer, so this removes by value, not by index; an int would remove by
        // position.
        boolean removed = oldList.remove(backupID);
        if (removed) {
            // Dropping the empty list keeps isOwner and numberOfLogics() in step with the replicas
            // actually present.
            if (oldList.size() == 0)//if that logic has 0 replcas so we take the whole mapping
                _logicMap.remove(logic);
            _logicCount[backupID]--;
        }
        return removed;
    }

    public void addLogic(Integer logic, Integer backupID) {
        LinkedList<Integer> list = _logicMap.get(logic);
        if (list == null) {
            list = new LinkedList<Integer>();
            _logicMap.put(logic, list);
        }
        // Duplicates are kept: adding the same backupID twice stores and counts it twice, and each
        // removeLogic takes away one.
        list.add(backupID);
        _logicCount[backupID]++;
    }

    /*
    *
    * Get the number of different logics that exists on this physical
    *
    * */

    public int numberOfLogics() {
        return _logicMap.size();
    }


    public int numberOfLogics(int backupNum) {
        return _logicCount[backupNum];
    }

    public boolean equals(Object o) {
        return this == o || _name.equals(((PhysicalSpace) o)._name);
    }

    public String toString() {
        return _name;
    }
}
