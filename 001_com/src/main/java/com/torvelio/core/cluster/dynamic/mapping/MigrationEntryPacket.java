/*
 * Serves as the init packet of a space copy, naming a logic space and one of its copies; the
 * backup number travels after the base packet's external form.
 */
package com.torvelio.core.cluster.dynamic.mapping;

import com.torvelio.core.EntryPacket;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class MigrationEntryPacket extends EntryPacket {
	private int _backupNum;
	
	/**
	 * A public no-argument constructor is needed for Externalizable deserialization.
	 */
	public MigrationEntryPacket() {
		super();
	}
	
	public MigrationEntryPacket(int id, int backupNum) {
		super();
		this._logicID = id;
		this._backupNum = backupNum;
	}
	
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		// Must stay in step with readExternal: the backup number is written after the base fields.
		out.writeInt(_backupNum);
	}
	
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		_backupNum = in.readInt();
	}
	
	/** Return the number of the backup. 0 for the owner logic space */
	public final int getBackupNum() {
		return _backupNum;
	}
}
