/*
 * Serializable holder pairing an entry UID string with an object index, reachable both as public
 * fields and through getters and setters.
 */
package com.torvelio.jdbc.driver;

import java.io.Serializable;

public class ObjectWithUID implements Serializable {

	public String entryUID;
	public int objectIndex;
	
	public String getEntryUID() {
		return entryUID;
	}
	public void setEntryUID(String entryUID) {
		this.entryUID = entryUID;
	}
	public int getObjectIndex() {
		return objectIndex;
	}
	public void setObjectIndex(int objectIndex) {
		this.objectIndex = objectIndex;
	}
	
	
}
