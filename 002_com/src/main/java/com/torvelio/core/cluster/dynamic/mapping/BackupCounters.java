/*
 * Counts, per space name, how many times it was added minus removed, and tells an optional
 * MappingListener when a name first gains a count (join) or its count falls to zero (leave).
 */
package com.torvelio.core.cluster.dynamic.mapping;

import java.util.HashMap;

public class BackupCounters {
	
	
	private HashMap<String, Integer> _backupsCounters = new HashMap<String, Integer>();
	private MappingListener _listener;

	public int incBackup(String spaceName)
	{
		Integer counter = _backupsCounters.get(spaceName);
		if (counter == null)
		{
			counter = 1;
			if (_listener != null)
				_listener.backupSpaceJoin(spaceName);
		}
		else
			counter++;
		
		_backupsCounters.put(spaceName, counter);
		return counter;
	}
	
	public int decBackup(String spaceName)
	{
		// Requires an existing count for spaceName; at zero or below the entry stays removed.
		int counter = _backupsCounters.remove(spaceName);
		counter--;
		
		if (counter > 0)
			_backupsCounters.put(spaceName, counter);
		else if (_listener != null)
			_listener.backupSpaceLeave(spaceName);
		
		
		return counter;
	}
	
	public void setMappingListener(MappingListener listener)
	{
		_listener = listener;
	}

}
