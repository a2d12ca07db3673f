package com.torvelio.lookup.entry;

import net.jini.entry.AbstractEntry;
import net.jini.lookup.entry.ServiceControlled;
import net.sf.retrotranslator.runtime.java.lang.Enum_;
import net.sf.retrotranslator.runtime.java.lang._Integer;

public class JoinState extends AbstractEntry implements ServiceControlled {

	public static final class State extends Enum_ {

		private State(String name, int ordinal) {
			super(name, ordinal);
		}

		public static final State None = new State("None", 0);

		public static final State Pending = new State("Pending", 1);

		public static final State Prepare = new State("Prepare", 2);

		public static final State Active = new State("Active", 3);

		private static final State[] VALUES = { None, Pending, Prepare, Active };

		static {
			Enum_.setEnumConstants(State.class, values());
		}

		public static final State[] values() {
			return (State[]) VALUES.clone();
		}

		public static State valueOf(String name) {
			return (State) Enum_.valueOf(State.class, name);
		}

	}

	/**
	 * A null value, as left by the no-arg constructor, matches any join state in a lookup
	 * template.
	 */
	public Integer _state;

	public JoinState() {
		super();
	}

	public JoinState(State state) {
		super();
		// Only the ordinal is stored, so reordering the State constants would make stored entries
		// map to a different state.
		_state = _Integer.valueOf(state.ordinal());
	}
}
