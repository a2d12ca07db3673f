/*
 * Lookup attribute recording a join phase, stored as the ordinal of State; being
 * ServiceControlled, the service itself sets it.
 */
package com.torvelio.lookup.entry;

import net.jini.entry.AbstractEntry;
import net.jini.lookup.entry.ServiceControlled;

public class JoinState extends AbstractEntry implements ServiceControlled {

	public enum State {
		None, Pending, Prepare, Active
	}

	public Integer _state;

	public JoinState() {
		super();
	}

	public JoinState(State state) {
		super();
		// Stores the ordinal, so reordering the enum constants changes the stored numbers.
		_state = Integer.valueOf(state.ordinal());
	}
}
