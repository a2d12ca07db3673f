package com.torvelio.map;

import com.torvelio.core.client.IReplicatable;
import com.torvelio.core.client.MetaDataEntry;

import net.jini.core.entry.Entry;
import net.sf.retrotranslator.runtime.java.lang.Enum_;

/**
 * A command represent db operation in the replication process. A Command is one of two: TAKE or
 * UPDATE. It performed on the space and then in replicated into other members.
 * 
 * 
 */

public class Command extends MetaDataEntry implements IReplicatable, Entry {

    public static final class Action extends Enum_ {

        private Action(String name, int ordinal) {
            super(name, ordinal);
        }

        public static final Action ACTION_TAKE = new Action("ACTION_TAKE", 0);

        public static final Action ACTION_UPDATE = new Action("ACTION_UPDATE", 1);

        private static final Action[] VALUES = { ACTION_TAKE, ACTION_UPDATE };

        static {
            // Registers the constants in array order, so ACTION_TAKE has ordinal 0 and
            // ACTION_UPDATE has ordinal 1.
            Enum_.setEnumConstants(Action.class, values());
        }

        public static final Action[] values() {
            // Returns a copy so callers cannot alter the shared array.
            return (Action[]) VALUES.clone();
        }

        public static Action valueOf(String name) {
            return (Action) Enum_.valueOf(Action.class, name);
        }

    }

    /** ActionCode */
    public Action action;

    /** Entry UIDs the command applies to */
    public String uids[];

    public String cacheID;

    public Command() {
        super();
        // Every command is marked transient here, including those built by the other constructors,
        // because they all chain to this one.
        makeTransient();
    }

    public Command(String uid, Action action, String cacheID) {
        // A single uid is wrapped in a one-element array, so uids is always an array for commands
        // built this way.
        this(new String[] { uid }, action, cacheID);
    }

    public Command(String[] uids, Action action, String cacheID) {
        this();

        // The array is stored without copying, so later changes made by the caller show through.
        this.uids = uids;
        this.action = action;
        this.cacheID = cacheID;
    }

	/**
	 * Allocate and return a "TAKE action" Cmd
	 * @param uid
	 * @param cacheID
	 */
    public static Command createTakeCommand(String uid, String cacheID) {
        return new Command(uid, Action.ACTION_TAKE, cacheID);
    }

	/**
	 * Allocate and return a "TAKE action" Cmd
	 * @param uids
	 * @param cacheID
	 */
    public static Command createTakeCommand(String[] uids, String cacheID) {
        return new Command(uids, Action.ACTION_TAKE, cacheID);
    }

	/**
	 * Allocate and return a "UPDATE action" Cmd
	 * @param uid
	 * @param cacheID
	 */
    public static Command createUpdateCommand(String uid, String cacheID) {
        return new Command(uid, Action.ACTION_UPDATE, cacheID);
    }

	/**
	 * Allocate and return a "UPDATE action" Cmd
	 * @param uids
	 * @param cacheID
	 */
    public static Command createUpdateCommand(String[] uids, String cacheID) {
        return new Command(uids, Action.ACTION_UPDATE, cacheID);
    }

    public String getCacheID() {
        return cacheID;
    }

    public static java.lang.String[] __getSpaceIndexedFields() {
        // cacheID is declared as the only indexed field. The string must match the field name
        // exactly.
        return new String[] { "cacheID" };
    }

}
