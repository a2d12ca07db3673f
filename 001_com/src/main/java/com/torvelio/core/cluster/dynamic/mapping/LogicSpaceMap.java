package com.torvelio.core.cluster.dynamic.mapping;

import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap;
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

/**
 * Maps logic spaces to physical spaces. _mapsLocks guards each change to the map; _changeLocks
 * orders whole change sequences coming from different sources.
 */
public class LogicSpaceMap implements Serializable{
	
	private final transient ReadWriteLock _mapsLocks = new ReentrantReadWriteLock();
	public final transient ReentrantLock _changeLocks = new ReentrantLock();	
	public final LogicSpace [] _logics;
	public final HashMap /* <String,PhysicalSpace> */ _physicals;
	public final ConcurrentHashMap /*< String, LBProxyHolder> */_LBproxies;
	
	private final int _logical;
	private final int _backup;


	/**
	 * Deep copy of the given logical map (Including LogicSpaces)
	 */
	public LogicSpaceMap(LogicSpaceMap other) {
		LogicSpaceMap dcopy;
		// Writing and reading back through one stream keeps shared references, so the copied logic
		// spaces share the copied proxy map. This object's transient locks are its own new fields.
		try {
			// clone through serialization
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(other);
			oos.flush();
			
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
			dcopy = (LogicSpaceMap)ois.readObject();
		}
		catch (Exception e) {
			throw new InternalSpaceException("Fail to clone LogicSpaceMap.",e);
		}
		
		this._logical = dcopy._logical;
		this._backup = dcopy._backup;
		this._logics = dcopy._logics;
		this._physicals = dcopy._physicals;
		this._LBproxies = dcopy._LBproxies;
	}

	/**
	 * Build a map size of (newPhysicalSpaceName)X(LogicalSpaces) 
	 */
	public LogicSpaceMap(int logicSpaces, int numberOfbackups,
			String newPhysicalSpaceName) {
		_backup = numberOfbackups;
		_logical = logicSpaces;
		_logics = new LogicSpace[logicSpaces];

		_physicals = new HashMap();
		_LBproxies = new ConcurrentHashMap();

		PhysicalSpace myPS = new PhysicalSpace(newPhysicalSpaceName,
				numberOfbackups);

		// Every copy of every logic space starts on the one new physical space. For example, 3
		// logic spaces with 2 backups give lists of [myPS, myPS], and myPS records 6 (logic,
		// backup) pairs.
		for (int i = 0; i < logicSpaces; i++) {
			LinkedList /* <PhysicalSpace> */cows = new LinkedList();
			for (int j = 0; j < numberOfbackups; j++) {// backup
				myPS.addLogic(Integer.valueOf(i), Integer.valueOf(j));
				cows.add(myPS);
			}
			LogicSpace copy = new LogicSpace(_LBproxies,Integer.valueOf(i), cows);
			_logics[i] = copy;
		}

		_physicals.put(newPhysicalSpaceName, myPS);
	}

	/**
	 * 
	 * @return the physical space holding the given backup of the logic space
	 */
	public PhysicalSpace getPhysical(int logicID, int backupNum) {
		try{
			readLock();
			PhysicalSpace ps = _logics[logicID].getPhyical(backupNum);
			return ps;
		}finally{
			readUnlock();
		}
	}

	private PhysicalSpace getPhysical(int logicID) {
		return getPhysical(logicID, 0);
	}


	/**
	 * @param logicID
	 * @return the name of the physical space that owns the logic space 
	 */
	public String getPhysicalName(int logicID) {
		return getPhysical(logicID, 0).getName();
	}

	public void removePhysical(String name) {
		try{
			//If the map doesn't have this space nothing happens
			writeLock();
			PhysicalSpace ps = (PhysicalSpace) _physicals.remove(name);
			// An unknown name leaves the map unchanged.
			if (ps == null) return;
			//Reset all logic ids
			Set/* <EntryKey, PhysicalSpace> */ logics = ps.getLogics();
			for (Iterator iterator = logics.iterator(); iterator.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				// Every occurrence of the space in that logic space's list is removed.
				LogicSpace ls = _logics[((Integer)entry.getKey()).intValue()];
				//Remove all occurrence; a space holding every slot stays, as each removal appends it again
				while (Collections.frequency(ls.getPhysicalSpaces(), ps) < _backup && ls.removePhyical(ps)) ;
			}
		}finally{
			writeUnlock();
		}
	}

	public boolean addPhysical(String name ){
		try{
			//Check if map already have this space if it does, nothing happen
			writeLock();
			if (_physicals.containsKey(name))
				return false;
			_physicals.put(name, new PhysicalSpace(name, _backup));
			return true;
		}finally{
			writeUnlock();
		}
		
	}
	
	public boolean changeMapping(String from, String to, int logicID,int backupNum) {
		try{
			writeLock();
			PhysicalSpace sentFrom = ((PhysicalSpace) _physicals.get(from));
			// Any move requires from to be the owner at position 0, whatever backupNum is.
			LogicSpace space = _logics[logicID];
			//If the owner have changed we can't send it
			if (!space.isOwner(from)) return false; 
			space.getPhyical(backupNum).removeLogic(Integer.valueOf(logicID), Integer.valueOf(backupNum));
			// An unknown target is added first.
			PhysicalSpace sentTo = ((PhysicalSpace) _physicals.get(to));
			if (sentTo == null) {
				addPhysical(to);
				sentTo = ((PhysicalSpace) _physicals.get(to));
			}
			sentTo.addLogic(Integer.valueOf(logicID),Integer.valueOf(backupNum));
			// The target replaces whatever space held that position.
			space.setPhyical(backupNum, sentTo);
	
			return true;
		}finally{
			writeUnlock();
		}
	}

	public int logicalSize() {
		return _logical;
	}
	public int backupSize() {
		return _backup;
	}
	public int physicalSize() {
		try{
			// physicalSize takes the read lock itself. physicals() and getProxies() return live
			// views without locking, so callers should hold readLock.
			_mapsLocks.readLock().lock();
			return _physicals.size();
		}finally{
			_mapsLocks.readLock().unlock();
		}
	}

	public Set physicals() {
		return _physicals.entrySet();
	}

	public ConcurrentHashMap getProxies() {
		return _LBproxies;
	}

	public void readLock(){
		_mapsLocks.readLock().lock();
	}

	public void readUnlock(){
		_mapsLocks.readLock().unlock();
	}

	/**
	 * Should be called to ensure there is no
	 *  multiple change to the logic map from a different source
	 */
	public void mightWriteLock(){
		// Separate from the read/write lock: it serializes callers that may change the map without
		// blocking readers.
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
