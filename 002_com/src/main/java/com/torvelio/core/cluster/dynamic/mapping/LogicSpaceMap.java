/*
 * Shared map between logics and the physical members holding their slots, with one read-write lock
 * guarding every change. Each LogicSpace keeps its members by backup slot, with slot 0 as the
 * owner. Each PhysicalSpace records the logic and backup slots it holds, and changeMapping updates
 * both sides. _LBproxies, shared with every LogicSpace, maps member names to proxies. Readers wrap
 * lookups in readLock/readUnlock and writers in writeLock/writeUnlock; the write lock is
 * reentrant, so nested calls such as changeMapping into addPhysical work.
 */
package com.torvelio.core.cluster.dynamic.mapping;

import com.torvelio.core.cluster.JSpaceClusteredProxy;

import java.util.concurrent.ConcurrentHashMap;
import edu.emory.mathcs.backport.java.util.concurrent.locks.ReadWriteLock;
import edu.emory.mathcs.backport.java.util.concurrent.locks.ReentrantLock;
import edu.emory.mathcs.backport.java.util.concurrent.locks.ReentrantReadWriteLock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import net.jini.space.InternalSpaceException;

public class LogicSpaceMap  implements Serializable{

	private final transient ReadWriteLock _mapsLocks = new ReentrantReadWriteLock();
	/**
	 * A separate plain lock, independent of the read-write lock.
	 */
	protected final transient ReentrantLock _changeLocks = new ReentrantLock();	
	
	
	protected final LogicSpace[] _logics;
	
	protected final HashMap<String, PhysicalSpace> _physicals;
	
	protected final ConcurrentHashMap<String, JSpaceClusteredProxy.LBProxyHolder> _LBproxies;	
	
	private final int _logical;
	private final int _backup;
	
	/**
	 * Creates a deep copy of the given map by serializing and deserializing it.
	 */
	public LogicSpaceMap(LogicSpaceMap map) {
		LogicSpaceMap cloneMap;
		try{
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream oo = new ObjectOutputStream(bo);
			oo.writeObject(map);
			oo.flush();
		    cloneMap =  (LogicSpaceMap)new ObjectInputStream(new ByteArrayInputStream(bo.toByteArray())).readObject();
		}
		catch (Exception e) {
			throw new InternalSpaceException("Fail to clone LogicSpaceMap.",e);
		}
		
		// Only the data fields are taken from the clone. This instance keeps its own new locks,
		// because transient locks in a deserialized copy are null. References between logics and
		// physicals stay shared, since one stream keeps object identity.
		_logical = cloneMap._logical;
		_backup = cloneMap._backup;
		
		_logics = cloneMap._logics;
		
		_physicals = cloneMap._physicals;
		
		_LBproxies = cloneMap._LBproxies;
		
	}

	public LogicSpaceMap(int logicals, int backups, String firstSpaceName) {
		_backup = backups;
		_logical = logicals;
		
		_logics = new LogicSpace[logicals];
		
		_physicals = new HashMap<String, PhysicalSpace>();
		
		_LBproxies = 	new ConcurrentHashMap();
		
		PhysicalSpace physical = new PhysicalSpace(firstSpaceName, backups);
		
		// Example: 2 logicals and 2 backups give two lists [P, P], and P records (0,0), (0,1),
		// (1,0) and (1,1).
		for(int i = 0; i < logicals; i++){
			LinkedList<PhysicalSpace> physicals = new LinkedList<PhysicalSpace>();
			
			for (int j = 0; j < backups; j++) {
				
				
				physical.addLogic(i, j);
				
				physicals.add(physical);
				
				
			}
			
			LogicSpace logical = new LogicSpace(_LBproxies,(i), physicals);
			
			_logics[i] = logical;	
		}
		_physicals.put(firstSpaceName, physical);
	}
	
	public PhysicalSpace getPhysical(int logicID, int backupNum) {
		try {
			readLock();
			return _logics[logicID].getPhyical(backupNum);
		}finally{
			readUnlock();
		}
	}
	
	private PhysicalSpace getPhysical(int logicID){
		return getPhysical(logicID, 0);
	}


	public String getPhysicalName(int logicID) {
		return getPhysical(logicID, 0).getName();
	}

	public void removePhysical(String physicalName) {
		try {
			writeLock();
			
			PhysicalSpace physical = _physicals.remove(physicalName);

			if (physical == null)
				return;

			Set<Map.Entry<Integer, LinkedList<Integer>>> logics = physical
					.getLogics();

			for (Iterator<Map.Entry<Integer, LinkedList<Integer>>> iter = logics.iterator(); iter
					.hasNext();) {
				Map.Entry<Integer, LinkedList<Integer>> logicEntry = iter.next();
				// Each removal drops one occurrence and appends the current owner, so with backup
				// 2, [P, Q] becomes [Q, Q] and the loop stops once P is gone.
				LogicSpace logic = _logics[logicEntry.getKey()];

				// a physical holding every slot is left in place: removing it would append it again
				while(Collections.frequency(logic.getPhysicalSpaces(), physical) < _backup && logic.removePhyical(physical)){};
			
			}
		}finally{
			writeUnlock();
		}
	}

	public boolean addPhysical(String physicalName) {
		try {
			writeLock();
			
			// A known name is kept as it is, and false tells the caller nothing was added.
			if(_physicals.containsKey(physicalName))
				return false;
			
			_physicals.put(physicalName, new PhysicalSpace(physicalName, _backup));
			return true;
		}finally{
			writeUnlock();
		}
	}
	
	public boolean changeMapping(String oldPhysicalName, String newPhysicalName, int logicalID, int backupID){
		try{
			writeLock();
			
		PhysicalSpace oldPhysical = _physicals.get(oldPhysicalName);
		LogicSpace logic = _logics[logicalID];
		// The old member must own the logic (slot 0) even when backupID points at a backup slot.
		if(!logic.isOwner(oldPhysicalName))
			return false;
		oldPhysical.removeLogic(logicalID, backupID);
		
		PhysicalSpace newPhysical = _physicals.get(newPhysicalName);
		if(newPhysical == null){
			// An unknown target is registered on the fly, re-entering the write lock.
			addPhysical(newPhysicalName);
			newPhysical = _physicals.get(newPhysicalName);
		}
		newPhysical.addLogic(logicalID, backupID);
		// Example: changeMapping("A", "B", 3, 1) with A owning logic 3 puts B in slot 1 while A
		// stays the owner.
		logic.setPhyical(backupID, newPhysical);
		
		return true;
		}finally{
			writeUnlock();
		}
	}
	public int logicalSize(){
		return _logical;
	}
	
	public int backupSize(){
		return _backup;
	}
	
	public int physicalSize(){
		try{
			_mapsLocks.readLock().lock();
			return _physicals.size();
		}finally{
			_mapsLocks.readLock().unlock();
		}
	}
	
	public Set<Map.Entry<String,PhysicalSpace>> physicals(){
		// A live view, not a copy, read without taking a lock.
		return _physicals.entrySet();
	}

	/**
	 * @return Returns the _LBproxies.
	 */
	public ConcurrentHashMap<String, JSpaceClusteredProxy.LBProxyHolder> getProxies() {
		return _LBproxies;
	}
	
	public void readLock(){
		_mapsLocks.readLock().lock();
	}
	
	public void readUnlock(){
		_mapsLocks.readLock().unlock();
	}
	
	public void mightWriteLock(){
		_changeLocks.lock();
	}

	public void mightWriteUnlock(){
		_changeLocks.unlock();
	}
	
	public void writeLock(){
		_mapsLocks.writeLock().lock();
	}

	public void writeUnlock(){
		_mapsLocks.writeLock().unlock();
	}
}
