/*
 * Entry packet carrying a logic ID and a backup slot, which DynamicClusterManager uses as the
 * template of a space copy. It extends the base packet's external form with one trailing int.
 */
package com.torvelio.core.cluster.dynamic.mapping;

import com.torvelio.core.EntryPacket;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class MigrationEntryPacket extends EntryPacket {
	
	private  int _backupNum ;
	

	public MigrationEntryPacket() {

	}
	
	public  MigrationEntryPacket(int logicID, int  backupNum){
		_logicID = logicID;
		_backupNum = backupNum;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torvelio.core.EntryPacket#writeExternal(java.io.ObjectOutput)
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeInt(_backupNum);		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torvelio.core.EntryPacket#readExternal(java.io.ObjectInput)
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		super.readExternal(in);
		// Read in the same order writeExternal wrote it: base fields first, then the backup slot.
		_backupNum = in.readInt();
	}

	/**
	 * @return Returns the _backupNum.
	 */
	public final int getBackupNum() {
		return _backupNum;
	}

}
